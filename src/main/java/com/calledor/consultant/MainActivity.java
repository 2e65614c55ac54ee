/*
 * Hosts the web app in one CrossWebView and serves the page's native requests. onCreate wires the
 * view's title, finish, error and file-chooser listeners, then loads nextUrl or a server URL built
 * from the extras. chooseFile starts a camera or picker activity and keeps the page's listener and
 * the capture URI in fields until onActivityResult, which first offers every result to the
 * face-verification SDK. Camera permission gates both face-verification modes, and back walks the
 * page history before leaving.
 */
package com.calledor.consultant;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.calledor.consultant.ui.CrossWebView;
import com.calledor.consultant.util.Constant;
import com.calledor.consultant.util.FinishListener;
import com.calledor.consultant.util.Network;
import com.calledor.consultant.wbCloudFaceLive.WBH5FaceVerifySDK;
import com.meldara.support.permission.PmManager;
import com.meldara.support.permission.common.PermissionData;

import java.io.File;

/**
 * Main screen: the web app in a CrossWebView. Extras: url (path on the server), withLogin ("1" or
 * "0", passed on to the page) and nextUrl, which is opened instead when given.
 */
public class MainActivity extends Activity {
    /** Set by CrossWebView's constructor. */
    public CrossWebView crossWebView;

    /**
     * Request code that marks results of chooseFile's activity, told apart from the
     * face-verification SDK's own results.
     */
    private static final int REQUEST_CHOOSE_FILE = 2001;
    /**
     * Listener of the pending file choice; null when no choice is waiting, and cleared before it
     * is called so it runs at most once.
     */
    private FinishListener<Uri[]> m_chooseListener;
    /**
     * Set only for a camera capture, so onActivityResult knows to answer this URI instead of
     * reading the result intent.
     */
    private Uri m_captureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The CrossWebView must be built here before the calls below, since crossWebView is
        // assigned only by its constructor.
        setContentView(new CrossWebView(this));
        crossWebView.setOnTitleChangeListener(this::setTitle);
        // Nothing to hide once the page has loaded: the page shows its own progress.
        crossWebView.setOnFinishListener(() -> Log.d("MainActivity", "page finished"));
        // The error code is shown in the toast text, for example "页面加载失败(404)".
        crossWebView.setOnErrorListener(code -> Toast.makeText(this, "页面加载失败(" + code + ")", Toast.LENGTH_SHORT).show());
        crossWebView.setOnFileChooserListener(this::chooseFile);

        Intent intent = getIntent();
        String nextUrl = intent.getStringExtra("nextUrl");
        // nextUrl wins over url and withLogin; it is only resolved against the consultant.server
        // setting, not rebuilt.
        if (!TextUtils.isEmpty(nextUrl)) {
            crossWebView.loadUrl(Network.resolve(nextUrl));
        } else {
            String path = intent.getStringExtra("url");
            // The server's scheme and host are kept and its path replaced: url "/user/info" with
            // withLogin "1" gives the server's host with /user/info?withLogin=1, and a missing url
            // gives the path "/".
            Uri uri = Uri.parse(Network.resolve(Constant.SERVER)).buildUpon()
                    .path(path == null ? "/" : path)
                    .appendQueryParameter("withLogin", intent.getStringExtra("withLogin"))
                    .build();
            crossWebView.loadUrl(uri.toString());
        }
    }

    /** Camera capture into a FileProvider file when preferred, else a picker for the types. */
    private void chooseFile(FinishListener<Uri[]> listener, String[] acceptTypes, int maxNum, boolean capture) {
        m_chooseListener = listener;
        Intent intent;
        if (capture) {
            // A new time-stamped file in the cache directory per capture; the URI is kept because,
            // with EXTRA_OUTPUT set, the camera writes to it rather than returning the image in
            // the result intent.
            m_captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    new File(getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg"));
            // The write grant lets the camera app write to this FileProvider URI.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, m_captureUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // Cleared so a URI left from an earlier capture is not answered for a picker result.
            m_captureUri = null;
            String type = acceptTypes != null && acceptTypes.length > 0 && !acceptTypes[0].isEmpty() ? acceptTypes[0] : "*/*";
            // Any maxNum other than 0 allows multiple selection.
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxNum != 0);
        }
        startActivityForResult(intent, REQUEST_CHOOSE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The face-verification SDK sees every result first; if it takes it, or the result is not
        // a file choice, or no choice is waiting, nothing more happens.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)
                || requestCode != REQUEST_CHOOSE_FILE || m_chooseListener == null) {
            return;
        }
        FinishListener<Uri[]> listener = m_chooseListener;
        m_chooseListener = null;
        if (resultCode != RESULT_OK) {
            // Any result other than RESULT_OK, including a back press in the camera or picker,
            // reports code 1 with "cancel".
            listener.onFinish(1, "cancel", null);
        } else if (m_captureUri != null) {
            listener.onFinish(0, "", new Uri[]{m_captureUri});
        } else {
            // Multiple picks come in ClipData, a single pick in getData(); with neither, the page
            // gets an empty array with code 0.
            ClipData clip = data == null ? null : data.getClipData();
            Uri[] uris;
            if (clip != null) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
            } else {
                uris = data == null || data.getData() == null ? new Uri[0] : new Uri[]{data.getData()};
            }
            listener.onFinish(0, "", uris);
        }
    }

    /**
     * Asks for the camera; once granted, trtc chooses the face-verification mode: the page's own
     * camera request, or a recorded video. allow is handed on to the recorded-video mode.
     */
    public void requestCameraPermission(boolean trtc, boolean allow) {
        // On a denial the callback returns and the page is not told.
        PmManager.Companion.single().request(this, PermissionData.CAMERA, granted -> {
            if (!granted) {
                return;
            }
            if (trtc) {
                crossWebView.enterTrtcFaceVerify();
            } else {
                crossWebView.enterOldModeFaceVerify(allow);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission answer is passed on to PmManager, the same manager
        // requestCameraPermission asks through.
        PmManager.Companion.single().permissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and only leaves the screen when there is none
        // left.
        if (crossWebView.canGoBack()) {
            crossWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
