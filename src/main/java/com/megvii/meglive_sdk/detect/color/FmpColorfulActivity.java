package com.megvii.meglive_sdk.detect.color;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.megvii.meglive_sdk.g.d;

/**
 * Colour-flash liveness: after an opening animation the screen flashes the steps 3, 2 and 1 one
 * after another; detection finishes with RESULT_OK once the last step has begun. Listeners are
 * FmpColorfulActivity$8 (opening) and FmpColorfulActivity$15 (each flash); no anonymous classes
 * here, so javac's own names cannot clash with theirs.
 */
public class FmpColorfulActivity extends Activity {
    static final int STEPS = 3;
    private static final long FLASH_MILLIS = 600;

    /** Finished flashes. */
    int aJ;
    /** The step now flashing. */
    d step;
    private int progress;
    private TextView screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new TextView(this);
        screen.setGravity(Gravity.CENTER);
        screen.setTextColor(Color.BLACK);
        screen.setTextSize(24);
        screen.setBackgroundColor(Color.WHITE);
        screen.setText("0/" + STEPS);
        setContentView(screen);
        ObjectAnimator opening = ObjectAnimator.ofFloat(screen, View.ALPHA, 0f, 1f).setDuration(FLASH_MILLIS);
        opening.addListener(new FmpColorfulActivity$8(this));
        opening.start();
    }

    static void prepareStep(FmpColorfulActivity activity) {
        startStep(activity, d.a(STEPS));
    }

    static void startStep(FmpColorfulActivity activity, d step) {
        activity.step = step;
        ObjectAnimator flash = ObjectAnimator.ofArgb(activity.screen, "backgroundColor", Color.WHITE, step.color, Color.WHITE)
                .setDuration(FLASH_MILLIS);
        flash.addListener(new FmpColorfulActivity$15(activity));
        flash.start();
    }

    /** Moves the shown progress one step on. */
    static void advanceAnimationStep(FmpColorfulActivity activity) {
        activity.progress++;
        activity.screen.setText(activity.progress + "/" + STEPS);
    }

    static void finishDetection(FmpColorfulActivity activity) {
        activity.setResult(RESULT_OK);
        activity.finish();
    }
}
