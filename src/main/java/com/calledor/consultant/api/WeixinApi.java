/*
 * Registers the app's WeChat id with the WeChat SDK.
 */
package com.calledor.consultant.api;

import android.content.Context;

import com.calledor.consultant.util.Constant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinApi {
    /** Registers the app with WeChat. */
    public static void initWxSdk(Context context) {
        // true asks the SDK to check the WeChat app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID, true);
        api.registerApp(Constant.WX_APP_ID);
    }
}
