/*
 * Caches the display density; it stays 1 until init runs.
 */
package com.calledor.consultant.util;

import android.content.Context;

public class DensityUtil {
    public static float density = 1;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}
