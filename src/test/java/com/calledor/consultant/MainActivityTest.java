/*
 * Tests MainActivity's web screen through the Robolectric shadow of the platform WebView. Covers
 * the start URL and WebView settings, page titles, load-error handling, the JavaScript bridge,
 * file choosing, pull-to-refresh and handing other schemes to apps. Most tests call the
 * WebViewClient or WebChromeClient that the activity installed, the way the WebView would. They
 * then check what the activity loaded, started or reported.
 */
package com.calledor.consultant;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.consultant.ui.CrossWebView;
import com.calledor.consultant.ui.CrossWebViewEventHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {
    /**
     * Object exposed to pages through the bridge. calls records each argument in arrival order, so
     * the test can see that both the confirm path and the invoke path reached it.
     */
    public static class Native {
        final List<String> calls = new ArrayList<>();

        public String echo(String text) {
            calls.add(text);
            return text + "!";
        }
    }

    @Test
    public void loadsStartOrNextUrlAndShowsPageTitle() {
        MainActivity activity = startMain(null);
        WebView web = systemWebView(activity);
        // With no nextUrl, the server root is loaded with withLogin=1 added as a query.
        assertEquals(server.url() + "?withLogin=1", shadowOf(web).getLastLoadedUrl());
        // The settings the activity must keep: pages loaded from file URLs get no cross-origin
        // access, and mixed content is never allowed.
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Calls the chrome client as the WebView would when a page title arrives, and the activity
        // title follows it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的保单");
        assertEquals("我的保单", activity.getTitle());
        // An absolute nextUrl keeps only its path, which is loaded against this test's server: a
        // nextUrl whose path is /activity loads server.url() plus "activity".
        assertEquals(server.url() + "activity", shadowOf(systemWebView(startMain("https://www.company.example/activity"))).getLastLoadedUrl());
    }

    @Test
    public void pageAfterALoadErrorReportsItsFinish() {
        MainActivity activity = startMain(null);
        WebView web = systemWebView(activity);
        List<String> finished = new ArrayList<>();
        activity.crossWebView.setOnFinishListener(() -> finished.add("finished"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A host-lookup error (ERROR_HOST_LOOKUP, -2, shown in the toast) marks the load as
        // failed. The finish that follows it must then not reach the finish listener, even after
        // six seconds of looper time.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", server.url());
        assertEquals("页面加载失败(-2)", ShadowToast.getTextOfLatestToast());
        client.onPageFinished(web, server.url());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(finished.isEmpty());

        // A new page start clears the failure, and that page's finish reaches the listener within
        // one second.
        client.onPageStarted(web, server.url() + "activity", null);
        client.onPageFinished(web, server.url() + "activity");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("finished"), finished);
    }

    @Test
    public void bridgeServesScriptAndRunsCallsFromConfirmAndInvoke() throws Exception {
        MainActivity activity = startMain(null);
        WebView web = systemWebView(activity);
        Native object = new Native();
        activity.crossWebView.importJavascriptInterface("native", object);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A request for xys_jsbridge.js on the server is answered locally with a generated script.
        // In it the imported object becomes window.native, whose echo forwards to __xys.c. Other
        // files, such as app.js, get null and so load normally.
        String script = new String(client.shouldInterceptRequest(web, server.url() + "xys_jsbridge.js").getData().readAllBytes(), UTF_8);
        assertTrue(script, script.contains("window.native={echo:function(){__xys.c('native','echo',arguments)},"));
        assertNull(client.shouldInterceptRequest(web, server.url() + "app.js"));

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A confirm message starting with xysbridge: carries a JSON call with o the object name, m
        // the method, a the arguments and i the call id. The confirm is consumed (returns true).
        // After the looper runs, the return value "a!" goes back by loading __xys.r with id 1.
        assertTrue(chrome.onJsConfirm(web, server.url(), "xysbridge:{\"o\":\"native\",\"m\":\"echo\",\"a\":[\"a\"],\"i\":1}", new JsResult(r -> { })));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:__xys.r(1,\"a!\")", shadowOf(web).getLastLoadedUrl());
        // The same JSON also arrives through the xysReactNative interface. Its invoke is called by
        // reflection with setAccessible, since the test holds only the object.
        Object reactNative = shadowOf(web).getJavascriptInterface("xysReactNative");
        Method invoke = reactNative.getClass().getMethod("invoke", String.class);
        invoke.setAccessible(true);
        invoke.invoke(reactNative, "xysbridge:{\"o\":\"native\",\"m\":\"echo\",\"a\":[\"b\"],\"i\":2}");
        assertEquals(List.of("a", "b"), object.calls);
        // A plain confirm without the prefix is not handled, and returning false leaves the
        // WebView to show its own dialog.
        assertFalse(chrome.onJsConfirm(web, server.url(), "确定删除吗？", new JsResult(r -> { })));
    }

    @Test
    public void pickedFilesReachThePageAndCancelGivesNull() {
        MainActivity activity = startMain(null);
        WebView web = systemWebView(activity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        chrome.onShowFileChooser(web, got::add, fileInput(false, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/*"));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));

        // An empty accept type followed by a cancelled result gives the page's callback null, not
        // an empty array. Two chooser calls give exactly two answers.
        chrome.onShowFileChooser(web, got::add, fileInput(false, WebChromeClient.FileChooserParams.MODE_OPEN, ""));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertArrayEquals(new Uri[]{file}, got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void overScrollAtTopSignalsPullRefreshUntilTouchUp() {
        CrossWebView view = startMain(null).crossWebView;
        CrossWebViewEventHandler handler = new CrossWebViewEventHandler(view);
        assertFalse(view.shouldPullRefresh());
        // With scrollY 0 and clampedY true the page is over-scrolled at its top, which sets the
        // pull-refresh flag. The touch up below clears it.
        handler.onOverScrolled(0, 0, false, true, view.getView());
        assertTrue(view.shouldPullRefresh());
        handler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0), view.getView());
        assertFalse(view.shouldPullRefresh());
    }

    @Test
    public void otherSchemesGoToAnApp() {
        MainActivity activity = startMain(null);
        WebView web = systemWebView(activity);
        // A non-web scheme is kept out of the WebView (the method returns true) and started as an
        // activity with the URL as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?id=1"));
        assertEquals("weixin://wap/pay?id=1", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
