package com.calledor.consultant.wbCloudFaceLive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Face-verification pages: recognises them and records the video that their file input asks for.
 */
public class WBH5FaceVerifySDK {
    /** Host of the face-verification service's pages. */
    private static final String FACE_VERIFY_HOST = "kyc.qcloud.com";
    private static final int VIDEO_REQUEST = 0x11;

    private static final WBH5FaceVerifySDK s_instance = new WBH5FaceVerifySDK();
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    public static WBH5FaceVerifySDK getInstance() {
        return s_instance;
    }

    public boolean isTencentH5FaceVerify(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.endsWith(FACE_VERIFY_HOST);
    }

    /** True when a face-verification page's file input asks for a video capture (type, or video/ when null). */
    public boolean isTencentH5FaceVerify(WebView webView, WebChromeClient.FileChooserParams params, String type) {
        if (webView == null || params == null || !params.isCaptureEnabled() || !isTencentH5FaceVerify(webView.getUrl())) {
            return false;
        }
        for (String accept : params.getAcceptTypes()) {
            if (accept.startsWith(type == null ? "video/" : type)) {
                return true;
            }
        }
        return false;
    }

    public void setmUploadCallbackAboveL(ValueCallback<Uri[]> callback) {
        mUploadCallbackAboveL = callback;
    }

    /** Starts the front-camera video capture; true when it started. */
    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> callback, Activity activity, WebChromeClient.FileChooserParams params) {
        mUploadCallbackAboveL = callback;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra("android.intent.extras.CAMERA_FACING", 1);
        try {
            activity.startActivityForResult(intent, VIDEO_REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Hands the recorded video, or null on cancel, to the page's callback; true when the result was ours. */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST || mUploadCallbackAboveL == null) {
            return false;
        }
        Uri video = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mUploadCallbackAboveL.onReceiveValue(video == null ? null : new Uri[]{video});
        mUploadCallbackAboveL = null;
        return true;
    }
}
