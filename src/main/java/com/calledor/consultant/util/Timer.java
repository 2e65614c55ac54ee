package com.calledor.consultant.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Timer {
    /**
     * Calls back on the main thread after the delay, unless the activity is finishing or destroyed
     * by then.
     */
    public static void sleepNoDestroy(final Activity activity, long millis, final FinishListener<Object> listener) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                listener.onFinish(0, "", null);
            }
        }, millis);
    }
}
