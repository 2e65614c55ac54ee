/*
 * Keeps string values in the app's private "store" preferences file. set uses apply, which returns
 * before the value is written to disk.
 */
package com.calledor.consultant.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Store {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("store", Context.MODE_PRIVATE);
    }

    /** "" when the key was never set. */
    public static String get(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void set(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
