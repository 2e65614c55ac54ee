package com.calledor.consultant.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Network {
    static final OkHttpClient client = new OkHttpClient();

    /**
     * Points a URL of Constant.SERVER at the consultant.server setting, when it is given.
     */
    public static String resolve(String url) {
        String server = System.getProperty("consultant.server");
        if (server != null && url.startsWith(Constant.SERVER)) {
            return server + url.substring(Constant.SERVER.length());
        }
        return url;
    }

    /**
     * GET with the params as query parameters. The listener runs on the main thread with code 0
     * and the body, or a non-zero code and a message.
     */
    public static void getAsync(Context context, String url, Map<String, String> params, final FinishListener<String> listener) {
        HttpUrl.Builder builder = HttpUrl.get(resolve(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onFinish(-1, e.toString(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                int code = response.isSuccessful() ? 0 : response.code();
                mainHandler.post(() -> listener.onFinish(code, response.message(), body));
            }
        });
    }
}
