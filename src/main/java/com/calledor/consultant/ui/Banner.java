/*
 * Shows a list of image URLs one page at a time in a single ImageView, with skip and login buttons
 * laid over it. m_index holds the current page; taps and flings go through a GestureDetector to
 * show(), which ignores any index outside the list, so paging stops at both ends. Nothing shows
 * until setData is called, and the buttons only report to the listener set by setOnClickListener.
 */
package com.calledor.consultant.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pages shown one at a time. A tap or a swipe to the left moves on, a swipe to the right
 * goes back. Skip shows on every page, login on the last.
 */
public class Banner extends FrameLayout {
    public interface OnClickListener {
        void onSkipClick();

        void onLoginClick();
    }

    private final ImageView m_image;
    private final TextView m_login;
    private final GestureDetector m_detector;
    /**
     * Starts empty, so gestures before setData fall outside the range and do nothing.
     */
    private List<String> m_data = new ArrayList<>();
    private int m_index;
    private OnClickListener m_listener;

    public Banner(Context context) {
        super(context);
        m_image = new ImageView(context);
        m_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(m_image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Skip is added once and never hidden, so it shows on every page.
        addButton("跳过", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
            if (m_listener != null) {
                m_listener.onSkipClick();
            }
        });
        m_login = addButton("登录", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        m_login.setOnClickListener(v -> {
            if (m_listener != null) {
                m_listener.onLoginClick();
            }
        });
        m_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Answering true for the down event keeps the detector receiving the rest of the
                // gesture; with false, taps and flings would never be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on the last page does nothing, since show rejects the index past the end.
                show(m_index + 1);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The sign of the horizontal speed picks the direction, whatever the vertical
                // speed: on page 2, velocityX -800 shows page 3, and velocityX 0 counts as a swipe
                // back to page 1.
                show(m_index + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    private TextView addButton(String text, int gravity) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // Semi-transparent black behind the white text, so the buttons stay readable over any
        // image.
        button.setBackgroundColor(0x99000000);
        button.setPadding(32, 16, 32, 16);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(48, 48, 48, 48);
        addView(button, params);
        return button;
    }

    public void setOnClickListener(OnClickListener listener) {
        m_listener = listener;
    }

    public void setData(List<String> data) {
        // The list is kept as given and its size is read on every show, so it bounds paging from
        // here on.
        m_data = data;
        show(0);
    }

    private void show(int index) {
        // Also covers an empty list, where every index is out of range.
        if (index < 0 || index >= m_data.size()) {
            return;
        }
        m_index = index;
        Glide.with(getContext()).load(m_data.get(index)).into(m_image);
        // Login shows only on the last page; with a one-image list it shows at once.
        m_login.setVisibility(index == m_data.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, whose answer decides whether this view keeps the
        // gesture.
        return m_detector.onTouchEvent(event);
    }
}
