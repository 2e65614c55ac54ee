/*
 * Wraps the com.tencent.smtt SDK WebView so the host can follow page events through listener
 * interfaces: history changes, titles, URL loads, file choosing, load finish and load errors.
 * Navigation goes through one WebViewClient. It hands non-web schemes to the system as VIEW
 * intents, adds a Referer for one payment host, and lets the URL listener consume web loads, while
 * resource requests go to CrossWebViewJsBridge for possible interception. For face-verification
 * pages, the WebChromeClient asks MainActivity for camera permission and parks the request,
 * callback and params in fields that enterTrtcFaceVerify and enterOldModeFaceVerify read later.
 * Two flags hold shared state: m_isLoadError gates the delayed finish callbacks, and m_isClampedY
 * feeds shouldPullRefresh.
 */
package com.calledor.consultant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.meldara.support.permission.common.PermissionData;
import com.meldara.support.permission.dialog.PermissionHintDialog;
import com.meldara.support.permission.dialog.PermissionLocationDialog;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.calledor.consultant.MainActivity;
import com.calledor.consultant.util.FinishListener;
import com.calledor.consultant.util.SystemInfo;
import com.calledor.consultant.wbCloudFaceLive.WBH5FaceVerifySDK;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class CrossWebView extends WebView {

    private OkHttpClient m_httpClient;
    /**
     * Built around this view in initialize; it answers resource interception and JS confirm
     * messages.
     */
    private CrossWebViewJsBridge m_jsBridge;
    private OnTitleChangeListener m_titleChangeListener;
    private OnHistoryChangeListener m_historyChangeListener;
    private OnUrlLoadingListener m_urlLoadingListener;
    private OnFileChooserListener m_fileChooseListener;
    private onFinishListener m_finishListener;
    private onErrorListener m_errorListener;

    /**
     * True while the latest over-scroll hit a vertical limit; cleared on touch release, reload and
     * goBack, and read only by shouldPullRefresh.
     */
    private boolean m_isClampedY;
    /**
     * Set by onReceivedError and cleared on page start, reload and goBack; the delayed finish
     * runnables check it when they run, so an error during the delay cancels the finish callback.
     */
    private boolean m_isLoadError;

    /**
     * Face-verify permission request held here until enterTrtcFaceVerify grants it after the
     * camera permission step in MainActivity.
     */
    private PermissionRequest mRequest;

    private static String TAG = "CrossWebView";

    /**
     * These three fields are saved by onShowFileChooser for face-verify pages and handed to
     * recordVideoForApi21 by enterOldModeFaceVerify; they stay null until such a chooser has
     * opened.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private WebView mWebView;
    private WebChromeClient.FileChooserParams mFileChooserParams;

    /**
     * Both constructors run initialize, so views built in code and views inflated from layout get
     * the same setup.
     */
    public CrossWebView(Context context) {
        super(context);
        initialize();
    }

    public CrossWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Requires the view's context to be an Activity, because the cast fails for any other context.
     */
    private void runOnUiThread(Runnable r) {
        ((Activity)getContext()).runOnUiThread(r);
    }

    private void initialize() {
        m_httpClient = new OkHttpClient();
        m_jsBridge = new CrossWebViewJsBridge(this);
        m_isClampedY = false;
        m_isLoadError = false;
        setWebViewClientExtension(new CrossWebViewEventHandler(this));
        setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (m_historyChangeListener != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_historyChangeListener.onChange();
                        }
                    });
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-empty scheme that does not start with "http" or "ftp" goes to the system
                // as ACTION_VIEW. For example, "mailto:a@b" opens an external app, while "https"
                // and "ftp" stay in the view. If no activity accepts the intent, the exception is
                // logged and the URL falls through to the checks below.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                if (scheme != null && !scheme.isEmpty() && !scheme.startsWith("http") && !scheme.startsWith("ftp")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Log.e("TAG", e.getLocalizedMessage());
                    }
                }else if(uri.getScheme().equals("tel")){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(uri.toString()));
                    getContext().startActivity(intent);
                    return  true;
                }

                // For the payment host checked here, the URL is reloaded with a Referer header set
                // to the current page URL, and the navigation is consumed.
                if(url.startsWith("http://wx.tenpay.com/") || url.startsWith("https://wx.tenpay.com/")){
                    Map<String, String> header = new HashMap<>();
                    header.put("Referer", view.getUrl());
                    view.loadUrl(url, header);
                    return  true;
                }

                // Web and file URLs first let the URL listener consume the load by returning true.
                // Otherwise the history listener gets onForward and then onChange on the UI thread
                // before the default handling runs.
                if (uri.getScheme().equals("http") || uri.getScheme().equals("https") || uri.getScheme().equals("file")) {
                    if (m_urlLoadingListener != null && m_urlLoadingListener.onUrlLoading(url)) {
                        return true;
                    }
                    if (m_historyChangeListener != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_historyChangeListener.onForward();
                                m_historyChangeListener.onChange();
                            }
                        });
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // This string overload and the two request overloads below all pass the URL to the
            // bridge; a null response lets the engine fetch the resource itself.
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.d(TAG, "shouldInterceptRequest " + url);
                return m_jsBridge.shouldInterceptLoadRequest(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldInterceptRequest " + request.getUrl().toString());
                return m_jsBridge.shouldInterceptLoadRequest(request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle extra) {
                Log.d(TAG, "shouldInterceptRequest " + request.getUrl().toString());
                return m_jsBridge.shouldInterceptLoadRequest(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared at every page start, so an error from the previous page cannot block
                // this page's finish callback.
                m_isLoadError = false;
                // 5000 ms fallback: onFinish fires five seconds after the page starts, even if
                // onPageFinished never arrives, unless an error has been recorded by then.
                // Together with the 300 ms timer after a finish, one page load can call onFinish
                // twice.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(m_isLoadError){
                            return;
                        }
                        m_finishListener.onFinish();
                    }
                }, 5000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that finished after an error gets no finish callback.
                if (m_isLoadError) {
                    return;
                }
                // The 300 ms delay rechecks the flag when it runs, so an error reported just after
                // onPageFinished still cancels onFinish.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(m_isLoadError){
                            return;
                        }
                        m_finishListener.onFinish();
                    }
                }, 300);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String url) {
                // The flag is set before the error listener runs, so any pending finish runnable
                // sees it; the error listener is called without a null check and must be set
                // before loading.
                m_isLoadError = true;
                m_errorListener.onError(errorCode);
            }
        });


        // Only a MainActivity host gets this reference, and the same instanceof checks guard every
        // permission call below, so under any other host face-verify requests reach no permission
        // prompt.
        if (getContext() != null && getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).crossWebView = this;
        }
        setWebChromeClient(new WebChromeClient() {


            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only requests whose origin the face-verify SDK recognizes are stored; any other
                // request is neither granted nor denied here.
                if (request != null && request.getOrigin() != null) {
                    if(WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(request.getOrigin().toString())) {
                        mRequest = request;
                        // The grant itself waits for enterTrtcFaceVerify, which is expected to run
                        // once the activity's camera permission step completes.
                        if (getContext() != null && getContext() instanceof MainActivity) {
                            ((MainActivity) getContext()).requestCameraPermission(true, false);
                        }
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                Log.e("koma", "onGeolocationPermissionsShowPrompt");
                PermissionHintDialog mConfirmDialog = new PermissionHintDialog(getContext(), PermissionData.LOCATION.getTitle(), PermissionData.LOCATION.getContent());
                mConfirmDialog.show();
                PermissionLocationDialog dialog = new PermissionLocationDialog(getContext(),"授权提醒","获取定位权限","不授权","授权");
                //取消或者拒绝授权
                dialog.onBackListener(view -> {
                    //回到主线程
                    Handler handler = new Handler(Looper.getMainLooper());
                    //将任务放入队列中
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //拒绝授权
                            callback.invoke(origin, false, false);
                            dialog.dismiss();
                            mConfirmDialog.dismiss();
                        }
                    });
                });


                // Approval calls invoke(origin, true, true): access is allowed and kept for that
                // origin.
                dialog.onSettingListener(view -> {
                    //回到主线程
                    Handler handler = new Handler(Looper.getMainLooper());
                    //将任务放入队列中
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //允许授权
                            callback.invoke(origin,true,true);
                            dialog.dismiss();
                            mConfirmDialog.dismiss();
                        }
                    });
                });
                dialog.show();
            }


            // A popup request creates a child WebView with its own navigation rules, hands it back
            // through the WebViewTransport in resultMsg.obj, and returns true to say a window was
            // supplied.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                //isDialog indicates whether the new window should be a dialog, rather than a full-size
                //window.
                //isUserGesture indicates whether the new window was requested by the user from UI, or
                //indicates whether the new window was created programmatically
                WebView childView = new WebView(view.getContext());
                // Same rules as the main client, but the Referer reload targets the child view,
                // while the URL and history listeners are still this outer view's, so child
                // navigations report to the same listeners.
                childView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView v, String url) {

                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();

                        if (scheme != null && !scheme.isEmpty() && !scheme.startsWith("http") && !scheme.startsWith("ftp")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                getContext().startActivity(intent);
                                return true;
                            } catch (Exception e) {
                                Log.e("TAG", e.getLocalizedMessage());
                            }
                        }else if(uri.getScheme().equals("tel")){
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(uri.toString()));
                            getContext().startActivity(intent);
                            return  true;
                        }
                        if(url.startsWith("http://wx.tenpay.com/") || url.startsWith("https://wx.tenpay.com/")){
                            Map<String, String> header = new HashMap<>();
                            header.put("Referer", v.getUrl());
                            v.loadUrl(url, header);
                            return  true;
                        }

                        if (uri.getScheme().equals("http") || uri.getScheme().equals("https") || uri.getScheme().equals("file")) {
                            if (m_urlLoadingListener != null && m_urlLoadingListener.onUrlLoading(url)) {
                                return true;
                            }
                            if (m_historyChangeListener != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_historyChangeListener.onForward();
                                        m_historyChangeListener.onChange();
                                    }
                                });
                            }
                        }
                        return super.shouldOverrideUrlLoading(v, url);
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                // Sending the message is what delivers the child view to the engine; setting the
                // transport alone does not complete the request.
                resultMsg.sendToTarget();
                return true;


            }

            // Older single-file chooser entry point, with no @Override. It returns without
            // answering the callback when no listener is set, always passes 0 as maxNum, and sets
            // the camera flag whenever a capture attribute is present.
            public void openFileChooser(final ValueCallback<Uri> callback, String[] acceptTypes, String capture) {
                Log.i(TAG, "openFileChooser");

                if (m_fileChooseListener == null) {
                    return;
                }

                m_fileChooseListener.onChoose(new FinishListener<Uri[]>() {
                    @Override
                    public void onFinish(int code, String message, Uri[] uris) {
                        Log.i(TAG, "openFileChooser code:" + code + ",message:" + message);
                        // A non-zero code or an empty array completes the request with null; on
                        // success only the first URI is delivered.
                        if (code != 0 || uris.length == 0) {
                            callback.onReceiveValue(null);
                        } else {
                            Log.d(TAG, "onChoose " + uris[0]);
                            callback.onReceiveValue(uris[0]);
                        }
                    }
                }, acceptTypes, 0, capture != null);
            }

            @Override
            public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                int mode = 0;
                
                // Logs the first accept type, or notes that there is none.
                if (null==fileChooserParams || null==fileChooserParams.getAcceptTypes() || fileChooserParams.getAcceptTypes().length <=0){
                    Log.d(TAG,"onShowFileChooser-------acceptType=null");
                }else{
                    Log.d(TAG,"onShowFileChooser-------acceptType="+fileChooserParams.getAcceptTypes()[0]);
                }

                // On a face-verify page, the callback goes to the SDK and MainActivity is asked
                // for camera permission; returning true means the callback is answered later by
                // enterOldModeFaceVerify's flow, not here.
                if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(webView,fileChooserParams,null)) {
                    mWebView = webView;
                    mFilePathCallback = filePathCallback;
                    mFileChooserParams = fileChooserParams;
                    WBH5FaceVerifySDK.getInstance().setmUploadCallbackAboveL(mFilePathCallback);
                    if (getContext() != null && getContext() instanceof MainActivity) {
                        ((MainActivity) getContext()).requestCameraPermission(false, false);
                    }
                    return true;
                }

                Log.i(TAG, "onShowFileChooser mode:" + fileChooserParams.getMode());
                // With no listener, answering null right away still completes the chooser request.
                if (m_fileChooseListener == null) {
                    filePathCallback.onReceiveValue(null);
                    return true;
                }
                final String[] acceptTypes = fileChooserParams.getAcceptTypes();
                boolean isMultiple = false;
                // MODE_OPEN_MULTIPLE passes 1 as maxNum and every other mode passes 0, matching
                // the 0 that openFileChooser uses.
                if (fileChooserParams.getMode() ==  WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                    isMultiple = true;
                }
                m_fileChooseListener.onChoose(new FinishListener<Uri[]>() {
                    @Override
                    public void onFinish(int code, String message, Uri[] uris) {
                        // The whole URI array goes to the page on success; failure or an empty
                        // pick delivers null.
                        if (code != 0 || uris.length == 0) {
                            Log.i(TAG, "onShowFileChooser code:" + code + ",message:" + message);
                            filePathCallback.onReceiveValue(null);
                        } else {
                            Log.d(TAG, "onChoose " + uris);
                            filePathCallback.onReceiveValue(uris);
                        }
                    }
                }, acceptTypes, isMultiple?1:0, fileChooserParams.isCaptureEnabled());
                // True tells the engine that this client owns the callback and will answer it
                // through the listener.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Messages the bridge accepts are confirmed silently with no dialog; all others
                // get the engine's default confirm handling.
                if (m_jsBridge.onJsConfirm(message)) {
                    result.confirm();
                    return true;
                }
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called on the engine's thread and not posted to the UI thread, unlike the
                // history notifications.
                if (m_titleChangeListener != null) {
                    m_titleChangeListener.onChange(title);
                }
            }


            @Override
            public Bitmap getDefaultVideoPoster() {
                // A single blank pixel replaces the engine's default poster shown before a video
                // plays.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File URLs may load, but scripts on file pages cannot read other files or other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With this mode, secure pages never load plain-http subresources; the KITKAT check
            // gates the call.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The suffix carries app, SDK and market details for servers to read from the user agent.
        String market = SystemInfo.getMarket(getContext());
        String userAgentSuffix = " MucCalledor/2.3.6 MucConsultant/"+SystemInfo.getVersion(getContext())+" AndroidSdk/"+SystemInfo.getSdkVersion(getContext())+" AndroidMarket/"+market+";kyc/h5face;kyc/2.0";
        // The empty branch means the TDID prefix goes onto every market except the two names
        // checked. For example, market "X" gives a suffix beginning " TDID/ MucCalledor/".
        if(market.equals("GoogleMarket") || market.equals("GooglePlayMarket")){
        }else{
            userAgentSuffix = " TDID/" + userAgentSuffix;
        }

        // The suffix is appended to the engine's default string, so the default fields stay in
        // place.
        settings.setUserAgent(settings.getUserAgentString() + userAgentSuffix);
        Log.d(TAG, "userAgent " + settings.getUserAgentString());

        setAcceptThirdPartyCookies();

        //兼容RN
        addJavascriptInterface(new XysJsInterface(this), "xysReactNative");
    }

    /**
     * Bridge object for page scripts; it holds the outer view so invoke can reach m_jsBridge.
     */
    protected class XysJsInterface {
        CrossWebView mContext;

        XysJsInterface(CrossWebView context) {
            mContext = context;
        }

        /**
         * Forwards the script's string to the bridge's confirm handler and drops the boolean
         * result, so the page gets no return value.
         */
        @JavascriptInterface
        public void invoke(String params) {
            mContext.m_jsBridge.onJsConfirm(params);
        }
    }

    /**
     * Registration is delegated to the bridge, not to addJavascriptInterface, so these callbacks
     * go through the bridge's own dispatch.
     */
    public void importJavascriptInterface(String jsName, Object callback) {
        m_jsBridge.importJavascriptInterface(jsName, callback);
    }

    /**
     * Each setter replaces the single listener of its kind; m_finishListener and m_errorListener
     * are called without null checks, so both must be set before the first page load.
     */
    public void setOnTitleChangeListener(OnTitleChangeListener listener) {
        m_titleChangeListener = listener;
    }

    public void setOnHistoryChangeListener(OnHistoryChangeListener listener) {
        m_historyChangeListener = listener;
    }

    public void setOnUrlLoadingListener(OnUrlLoadingListener listener) {
        m_urlLoadingListener = listener;
    }

    public void setOnFileChooserListener(OnFileChooserListener listener) {
        m_fileChooseListener = listener;
    }

    public void setOnFinishListener(onFinishListener listener) {
        m_finishListener = listener;
    }

    public void setOnErrorListener(onErrorListener listener) {
        m_errorListener = listener;
    }

    /**
     * Runs the script by loading a javascript: URL through super.loadUrl, which bypasses this
     * class's loadUrl and its history notification; no result comes back.
     */
    public void evaluateJavascript(final String script) {
        super.loadUrl("javascript:" + script);
    }

    /**
     * From LOLLIPOP up, pages in this view may set and send third-party cookies.
     */
    private void setAcceptThirdPartyCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this,true);
        }
    }

    @Override
    public void loadUrl(final String url) {
        super.loadUrl(url);
        if (m_historyChangeListener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url.startsWith("javascript")) {
                        return;
                    }

                    m_historyChangeListener.onLoad();
                    m_historyChangeListener.onChange();
                }
            });
        }
    }

    /**
     * These overloads pass straight through and, unlike the single-argument loadUrl, send no
     * history notification.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void reload() {
        // Clearing both flags before reloading keeps a stale error from suppressing the new load's
        // finish callbacks.
        m_isLoadError = false;
        m_isClampedY = false;
        super.reload();
        if (m_historyChangeListener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onReload is posted, then onChange, on the UI thread after the reload starts.
                    m_historyChangeListener.onReload();
                    m_historyChangeListener.onChange();
                }
            });
        }
    }

    @Override
    public void goBack() {
        // Same reset as reload, so the previous page's error or clamp state does not carry over.
        m_isLoadError = false;
        m_isClampedY = false;
        super.goBack();
        if (m_historyChangeListener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_historyChangeListener.onBack();
                    m_historyChangeListener.onChange();
                }
            });
        }
    }

    /**
     * Fires the finish listener after 300 ms unless an error is recorded by then, the same rule
     * onPageFinished follows.
     */
    public void stopLoadAnimate() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(m_isLoadError){
                    return;
                }
                m_finishListener.onFinish();
            }
        }, 300);
    }

    /**
     * Each tbs_ hook passes the event to the matching super_ method of the SDK WebView, and some
     * record scroll state on the way.
     */
    public boolean tbs_dispatchTouchEvent(MotionEvent motionEvent, View view) {
        return super.super_dispatchTouchEvent(motionEvent);
    }

    public boolean tbs_onInterceptTouchEvent(MotionEvent motionEvent, View view) {
        return super.super_onInterceptTouchEvent(motionEvent);
    }

    protected void tbs_onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY, View view) {
        super.super_onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
    }

    protected void tbs_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        // The latest over-scroll decides the flag: true when it was clamped vertically, false
        // otherwise.
        if (clampedY) {
            m_isClampedY = true;
        } else {
            m_isClampedY = false;
        }

        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    protected void tbs_computeScroll(View view) {
        super_computeScroll();
    }

    protected boolean tbs_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    protected boolean tbs_onTouchEvent(MotionEvent motionEvent, View view) {
        // Lifting the finger ends any pull, so the clamp flag is cleared before the event is
        // passed on.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            m_isClampedY = false;
        }
        return super.super_onTouchEvent(motionEvent);
    }

    /**
     * True only at the top of the page while the current gesture is still over-scrolling
     * vertically. For example, scrollY 0 with a downward drag past the top returns true, and the
     * next ACTION_UP makes it false.
     */
    public boolean shouldPullRefresh() {
        return (getWebScrollY() == 0) && m_isClampedY;
    }

    /**
     * Runs only above LOLLIPOP. A stored request from a face-verify origin is granted; with no
     * stored request, the view saved by the face-verify chooser goes back one page if it can; a
     * stored request with a null origin does nothing.
     */
    public void enterTrtcFaceVerify(){
        //如果允许相机权限，则继续网页上的操作
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (mRequest != null && mRequest.getOrigin() != null ){
                if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(mRequest.getOrigin().toString())) {
                    // Grants every resource the page asked for in the original request.
                    mRequest.grant(mRequest.getResources());
                    mRequest.getOrigin();
                }

            }else if(mRequest == null){
                Log.d(TAG,"enterTrtcFaceVerify request==null");
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        }
    }

    /**
     * Hands the saved view, callback and chooser params, plus the host activity, to
     * recordVideoForApi21 and returns its result; all three fields must have been set by a
     * face-verify chooser first.
     */
    public boolean enterOldModeFaceVerify(boolean allow) {
        Log.d(TAG, "enterOldFaceVerify");
        if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(mWebView, mFilePathCallback,  (Activity) getContext(), mFileChooserParams)) {
            return true;
        } else {
            return  false;
        }
    }

    public interface OnTitleChangeListener {
        void onChange(String title);
    }

    /**
     * Each navigation calls one specific method (onReload, onLoad, onForward or onBack) and then
     * onChange, both posted to the UI thread.
     */
    public interface OnHistoryChangeListener {
        void onChange();

        void onReload();

        void onLoad();

        void onForward();

        void onBack();
    }

    /**
     * Returning true consumes the navigation, so the view neither loads the URL nor sends history
     * notifications for it.
     */
    public interface OnUrlLoadingListener {
        boolean onUrlLoading(String url);
    }

    public interface OnFileChooserListener {
        /**
         * The chooser must call the FinishListener once: code 0 with a non-empty array means
         * success, and anything else is treated as no file.
         */
        void onChoose(FinishListener<Uri[]> listener, String[] acceptTypes, int maxNum, boolean isImageCaptureWithCameraPreferred);
    }

    public interface onFinishListener {
        void onFinish();
    }

    public interface onErrorListener {
        void onError(int errorCode);
    }
}
