package cn.jiguang.verifysdk.api;

import android.content.Context;

/**
 * Stand-in for the JVerification one-click sign-in SDK, which no registry serves: no
 * verification service runs here, and init says so through its callback.
 */
public class JVerificationInterface {
    public static final int CODE_NO_SERVICE = -1;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        callback.onResult(CODE_NO_SERVICE, "no verification service here (stand-in)");
    }
}
