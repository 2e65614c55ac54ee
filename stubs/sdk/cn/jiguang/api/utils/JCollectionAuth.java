package cn.jiguang.api.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush family's collection settings, which no registry serves. Holds only what
 * the app calls, and logs each call.
 */
public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
        Log.d("JCollectionAuthStandIn", "setAuth " + auth);
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
        Log.d("JCollectionAuthStandIn", "enableAutoWakeup " + enable);
    }
}
