package com.calledor.consultant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.consultant.util.SystemInfo;

/**
 * Shown when the user declines the privacy protocol: the app's services need the agreement. The
 * button goes back to the protocol with RESULT_OK; back exits the app.
 */
public class BrowseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        TextView text = new TextView(this);
        text.setText("您需要同意用户协议和隐私政策后才能使用" + SystemInfo.getAppName(this) + "的服务。");
        Button button = new Button(this);
        button.setText("查看协议");
        button.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(text);
        layout.addView(button);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
