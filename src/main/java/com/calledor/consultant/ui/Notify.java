/*
 * Creates the app's one notification channel, with id "consultant", named after the app label, at
 * default importance.
 */
package com.calledor.consultant.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.calledor.consultant.util.SystemInfo;

public class Notify {
    public static final String CHANNEL_ID = "consultant";

    /** Creates the app's notification channel. */
    public static void init(Context context) {
        // Channels exist only from Android 8.0 (API 26); older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, SystemInfo.getAppName(context), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
