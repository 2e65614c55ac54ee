/*
 * Keeps the Java objects the page may call, in import order, and serves them both ways.
 * shouldInterceptLoadRequest builds the script on each request from the objects imported so far,
 * so objects imported after the page loaded the script are not in it. onJsConfirm decodes a call,
 * picks a public method by name and argument count, converts the JSON arguments with Gson, invokes
 * it and posts any result back through __xys.r. Calls and answers are matched by the numeric id
 * the script assigns.
 */
package com.calledor.consultant.ui;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Page-to-native bridge. The page loads SCRIPT, which defines each imported object with its
 * methods. A call reaches onJsConfirm as PREFIX + {"o":object,"m":method,"a":[args],"i":id},
 * through confirm() or xysReactNative.invoke; a result that is not void goes back to the page's
 * callback, the call's last argument when it is a function.
 */
public class CrossWebViewJsBridge {
    public static final String SCRIPT = "xys_jsbridge.js";
    static final String PREFIX = "xysbridge:";
    private static final String TAG = "CrossWebViewJsBridge";

    private final CrossWebView m_webView;
    /**
     * Import order decides the order of definitions in the script; importing the same name again
     * replaces the earlier object.
     */
    private final Map<String, Object> m_objects = new LinkedHashMap<>();
    private final Gson m_gson = new Gson();

    public CrossWebViewJsBridge(CrossWebView webView) {
        m_webView = webView;
    }

    public void importJavascriptInterface(String jsName, Object callback) {
        m_objects.put(jsName, callback);
    }

    /** Answers the bridge's script, and null for every other URL. */
    public WebResourceResponse shouldInterceptLoadRequest(String url) {
        // Any host serving a path ending in "/xys_jsbridge.js" gets the generated script.
        if (url == null || !url.endsWith("/" + SCRIPT)) {
            return null;
        }
        // __xys.n numbers the calls; a trailing function argument is popped and stored on __xys
        // under that number, and r deletes it before calling it, so each callback runs at most
        // once.
        StringBuilder js = new StringBuilder("window.__xys={n:0,r:function(i,v){var f=this[i];delete this[i];if(f)f(v)},"
                + "c:function(o,m,a){a=[].slice.call(a);var i=++this.n;if(typeof a[a.length-1]=='function')this[i]=a.pop();"
                + "var s='" + PREFIX + "'+JSON.stringify({o:o,m:m,a:a,i:i});"
                + "if(window.xysReactNative)xysReactNative.invoke(s);else confirm(s)}};\n");
        for (Map.Entry<String, Object> entry : m_objects.entrySet()) {
            js.append("window.").append(entry.getKey()).append("={");
            // getMethods lists public methods, inherited ones included; those declared by Object
            // are left out.
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.getDeclaringClass() != Object.class) {
                    // For an object "app" with a method close this writes
                    // close:function(){__xys.c('app','close',arguments)}, inside window.app={...}.
                    js.append(method.getName()).append(":function(){__xys.c('").append(entry.getKey())
                            .append("','").append(method.getName()).append("',arguments)},");
                }
            }
            js.append("};\n");
        }
        return new WebResourceResponse("application/javascript", "UTF-8",
                new ByteArrayInputStream(js.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Runs a bridge call and answers true; any other message answers false. */
    public boolean onJsConfirm(String message) {
        // Returning false leaves ordinary confirm() messages to the normal dialog handling.
        if (message == null || !message.startsWith(PREFIX)) {
            return false;
        }
        try {
            JsonObject call = JsonParser.parseString(message.substring(PREFIX.length())).getAsJsonObject();
            // An unknown object name leaves target null, and the call ends in the catch below.
            Object target = m_objects.get(call.get("o").getAsString());
            JsonArray args = call.getAsJsonArray("a");
            for (Method method : target.getClass().getMethods()) {
                // The callback was already popped by the script, so app.getName(cb) sends an empty
                // array and matches a no-argument getName; the first public method with the right
                // name and count wins.
                if (method.getName().equals(call.get("m").getAsString()) && method.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    for (int k = 0; k < values.length; k++) {
                        // Each JSON argument is converted to the method's declared generic type,
                        // so List<String> parameters get typed lists.
                        values[k] = m_gson.fromJson(args.get(k), method.getGenericParameterTypes()[k]);
                    }
                    Object result = method.invoke(target, values);
                    if (method.getReturnType() != void.class) {
                        // A null result is sent as null; the id is written back as the JSON number
                        // the script sent.
                        String script = "__xys.r(" + call.get("i") + "," + m_gson.toJson(result) + ")";
                        // Posted to the view's queue, so the answer runs on the view's thread
                        // after this call returns.
                        m_webView.post(() -> m_webView.evaluateJavascript(script));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bridge call failed: " + message, e);
        }
        // Any message with the prefix is treated as handled, even when the call failed.
        return true;
    }
}
