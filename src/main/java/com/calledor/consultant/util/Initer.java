/*
 * Fetches the app settings from the server, stores them in HomePageInfo and then tells the
 * listener. It also keeps one static object for the main screen to pick up, set and cleared by
 * other code.
 */
package com.calledor.consultant.util;

import android.content.Context;

import com.calledor.consultant.net.BaseBean;
import com.calledor.consultant.server.HomePageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Initer {
    private static final String URL = Constant.SERVER + "Appbase/getSetting";

    /** A URL to open once the main screen starts: the ad's link, for example. */
    private static Object s_initingInfo;

    public static Object getInitingInfo() {
        return s_initingInfo;
    }

    public static void setInitingInfo(Object info) {
        s_initingInfo = info;
    }

    public static void clearInitingInfo() {
        s_initingInfo = null;
    }

    /**
     * Carries nothing; its arrival with code 0 is the signal of success.
     */
    public static class InitResult {
    }

    /**
     * Loads the settings into HomePageInfo and answers an InitResult, or a non-zero code.
     */
    public static void init(Context context, final FinishListener<InitResult> listener) {
        Network.getAsync(context, URL, null, (code, message, data) -> {
            // HTTP and network failures pass their code and message through unchanged.
            if (code != 0) {
                listener.onFinish(code, message, null);
                return;
            }
            try {
                BaseBean<HomePageInfo.Setting> bean = new Gson().fromJson(data, new TypeToken<BaseBean<HomePageInfo.Setting>>() {}.getType());
                if (!bean.isSuccess()) {
                    // The server's own ret code and error message are passed on.
                    listener.onFinish(bean.getRet(), bean.getErrorMsg(), null);
                    return;
                }
                // Stored before the listener runs, so the listener can already read
                // HomePageInfo.getSetting().
                HomePageInfo.setSetting(bean.data);
            } catch (Exception e) {
                // A body that does not parse, or parses to null, reports 9997 with the exception
                // text.
                listener.onFinish(9997, e.toString(), null);
                return;
            }
            listener.onFinish(0, "", new InitResult());
        });
    }
}
