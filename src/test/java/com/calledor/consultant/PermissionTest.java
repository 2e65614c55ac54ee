/*
 * Tests permission handling around the main screen: PmManager's hint dialog and its answers, the
 * geolocation prompt's two buttons, camera grants for the face-verification page, and which
 * capture a page's file input starts. Each test first opens MainActivity and reaches its
 * WebChromeClient through the shadow WebView. Permission answers are delivered by calling
 * onRequestPermissionsResult with PmManager's request code, as the system would after its prompt.
 */
package com.calledor.consultant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.meldara.support.permission.PmManager;
import com.meldara.support.permission.common.PermissionData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionTest extends AppTest {
    private MainActivity activity;
    private WebView web;
    private WebChromeClient chrome;

    @Before
    public void openMainScreen() {
        activity = startMain(null);
        web = systemWebView(activity);
        chrome = shadowOf(web).getWebChromeClient();
    }

    /**
     * Sends one result for one permission under PmManager.REQUEST_CODE. The activity passes it on
     * to PmManager.permissionsResult, which ignores any other code.
     */
    private void answer(String permission, int result) {
        activity.onRequestPermissionsResult(PmManager.REQUEST_CODE, new String[]{permission}, new int[]{result});
    }

    @Test
    public void pmManagerShowsHintAndAnswersGrantDenialAndAlreadyGranted() {
        List<Boolean> answers = new ArrayList<>();
        // The permission is not yet granted, so request shows the hint, keeps the callback and
        // asks the system. The answer waits for the result below.
        PmManager.Companion.single().request(activity, PermissionData.AUDIO, answers::add);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // Clicking the title checks that the showing dialog is this hint. By now the system
        // request has already been made while the hint is up.
        click(hint.getWindow().getDecorView(), PermissionData.AUDIO.getTitle());
        assertEquals(PermissionData.AUDIO.getPermission(), shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        // The grant answers true and dismisses the hint.
        assertFalse(hint.isShowing());

        PmManager.Companion.single().request(activity, PermissionData.AUDIO, answers::add);
        // A denial answers false. Once the app holds the permission, request answers true at once,
        // with no hint and no system request, giving true, false, true.
        answer(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PmManager.Companion.single().request(activity, PermissionData.AUDIO, answers::add);
        assertEquals(List.of(true, false, true), answers);
    }

    @Test
    public void geolocationPromptButtonsDenyOrGrant() {
        List<String> answers = new ArrayList<>();
        // The first pass taps the deny button and the second the grant button, each on a fresh
        // prompt.
        for (String button : new String[]{"不授权", "授权"}) {
            chrome.onGeolocationPermissionsShowPrompt("https://m.company.example", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
            Dialog dialog = ShadowDialog.getLatestDialog();
            click(dialog.getWindow().getDecorView(), button);
            // The looper is idled before the check so that any posted dismiss has run.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        // The callback receives origin, allow and retain. Deny gives false false and grant gives
        // true true, so a grant is also kept.
        assertEquals(List.of("https://m.company.example false false", "https://m.company.example true true"), answers);
    }

    @Test
    public void facePageCameraRequestGrantedOnceCameraIs() {
        List<String[]> granted = new ArrayList<>();
        // The face-verification host asks for video capture while the app does not yet hold the
        // camera permission.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://kyc.qcloud.com");
            }

            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
            }
        });
        // Nothing is granted yet, because the WebView request waits for the app's own camera
        // permission.
        assertTrue(granted.isEmpty());
        // Once the camera permission arrives under PmManager's request code, the pending request
        // is granted exactly the resources it asked for.
        answer(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted.get(0));
    }

    @Test
    public void facePageVideoIsRecordedOtherPagesTakeThePhoto() {
        // The camera permission is granted up front, so the file input goes straight to capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Uri[]> got = new ArrayList<>();
        activity.crossWebView.loadUrl("https://kyc.qcloud.com/face");
        // The input qualifies for video recording: the host ends with the verification host,
        // capture is enabled and an accept type starts with video/. The recorded URI reaches the
        // page as a one-element array.
        chrome.onShowFileChooser(web, got::add, fileInput(true, WebChromeClient.FileChooserParams.MODE_OPEN, "video/*"));
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        Uri video = Uri.parse("content://media/external/video/1");
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, got.get(0));

        activity.crossWebView.loadUrl("https://www.company.example/claim");
        // The same input on another host opens the still camera instead, with a FileProvider URI
        // as EXTRA_OUTPUT. RESULT_OK with no data still answers with that URI, since the photo is
        // written there.
        chrome.onShowFileChooser(web, got::add, fileInput(true, WebChromeClient.FileChooserParams.MODE_OPEN, "video/*"));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.calledor.consultant.fileprovider", photo.getAuthority());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, got.get(1));
    }
}
