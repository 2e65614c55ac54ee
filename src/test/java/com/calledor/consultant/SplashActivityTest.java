/*
 * Tests the splash flow against the server data. It covers the privacy dialog for a new protocol
 * version and its agree, link and disagree paths, and going on without a dialog when the version
 * is already agreed, unparsable or unfetchable. It also covers the guide Banner and its exits, the
 * ad countdown, forced updates and the phone-state sample. Each test builds a fresh SplashActivity
 * and waits with until for work that runs on other threads or timers. Tests preset values in
 * Store, or edit the server data, to pick a path.
 */
package com.calledor.consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calledor.consultant.server.HomePageInfo;
import com.calledor.consultant.ui.Banner;
import com.calledor.consultant.util.Constant;
import com.calledor.consultant.util.Store;
import com.sina.weibo.sdk.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTest {
    /**
     * The guide flag is stored under a key with a version suffix, so each version has its own
     * flag.
     */
    private static final String GUIDE_KEY = Constant.STORE_HASGUIDE + "_1.0.0";

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The dialog appears asynchronously, so this waits until it is showing rather than merely
     * created.
     */
    private static AlertDialog privacyDialog() throws InterruptedException {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void agreed() {
        // Stores the protocol version that the server data offers, so the app treats it as already
        // agreed.
        Store.set(RuntimeEnvironment.getApplication(), Constant.USER_PROTOCOL_VERSION, "2026.1");
    }

    private static Intent started(Activity activity) throws InterruptedException {
        // Peeks first so that waiting consumes nothing, then takes the intent off the queue.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newProtocolVersionAskedOnceAgreeStoresItAndGoesOn() throws Exception {
        SplashActivity activity = start();
        AlertDialog dialog = privacyDialog();
        String text = ((TextView) dialog.getWindow().findViewById(R.id.tv_1)).getText().toString();
        assertTrue(text, text.contains("《用户协议》、《隐私政策》"));
        assertFalse(SplashActivity.isAgreePrivacy());

        // Agreeing stores the offered version, counts as agreement, creates notification channels
        // and moves on to the guide Banner.
        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        assertEquals("2026.1", Store.get(activity, Constant.USER_PROTOCOL_VERSION));
        assertTrue(SplashActivity.isAgreePrivacy());
        assertTrue(activity.getSystemService(NotificationManager.class).getNotificationChannels().size() > 0);
        until(() -> content(activity) instanceof Banner);
    }

    @Test
    public void protocolLinkOpensBrowserElseWebActivity() throws Exception {
        SplashActivity activity = start();
        TextView tv1 = privacyDialog().getWindow().findViewById(R.id.tv_1);
        // Index 1 picks the second clickable span, the privacy link.
        ClickableSpan link = ((Spanned) tv1.getText()).getSpans(0, tv1.length(), ClickableSpan.class)[1];
        link.onClick(tv1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.browser", browser.getPackage());
        assertEquals("https://www.company.example/protocol/privacy.html", browser.getDataString());

        // checkActivities makes starts that resolve to no activity throw, so the same link then
        // falls back to WebActivity with the URL as an extra.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        link.onClick(tv1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.company.example/protocol/privacy.html", web.getStringExtra("url"));
    }

    @Test
    public void disagreeOpensBrowseWhoseOkAsksAgain() throws Exception {
        SplashActivity activity = start();
        AlertDialog first = privacyDialog();
        // Disagreeing opens BrowseActivity instead of going on. Its button finishes it, and its
        // result brings up a new privacy dialog.
        first.getWindow().findViewById(R.id.tv_cancel).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());

        BrowseActivity browseActivity = Robolectric.buildActivity(BrowseActivity.class, browse).setup().get();
        click(content(browseActivity), "查看协议");
        assertTrue(browseActivity.isFinishing());
        // The result is delivered by hand with the code BrowseActivity set, because Robolectric
        // does not pass results between the two activities.
        shadowOf(activity).receiveResult(browse, shadowOf(browseActivity).getResultCode(), null);
        AlertDialog again = privacyDialog();
        assertNotSame(first, again);
    }

    @Test
    public void sameVersionUnparsableOrFailedFetchGoOnWithoutDialog() throws Exception {
        // Three launches in turn: the stored version matches, the server's protocol field cannot
        // be parsed, and the server is stopped. Each reaches the Banner without a dialog.
        agreed();
        SplashActivity same = start();
        until(() -> content(same) instanceof Banner);

        // Between launches the guide flag is emptied and the first-launch flag reset, so each
        // start runs the full flow up to the guide again.
        Store.set(same, GUIDE_KEY, "");
        SplashActivity.m_isFirst = true;
        data.addProperty("protocol", "not a protocol");
        saveData();
        SplashActivity unparsable = start();
        until(() -> content(unparsable) instanceof Banner);

        Store.set(same, GUIDE_KEY, "");
        SplashActivity.m_isFirst = true;
        server.stop();
        SplashActivity failed = start();
        until(() -> content(failed) instanceof Banner);
        // No alert dialog was created in any of the three launches.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void guideSkipAndLoginOpenMainOnceAVersion() throws Exception {
        agreed();
        SplashActivity activity = start();
        until(() -> content(activity) instanceof Banner);
        // Reaching the guide stores its flag as "true" for this version.
        assertEquals("true", Store.get(activity, GUIDE_KEY));
        Banner banner = (Banner) content(activity);
        // Skip opens MainActivity at the root with withLogin "0".
        click(banner, "跳过");
        Intent skip = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), skip.getComponent().getClassName());
        assertEquals("/", skip.getStringExtra("url"));
        assertEquals("0", skip.getStringExtra("withLogin"));

        // Two taps on the banner, each a down and then an up 10 ms later at one point, bring up
        // the page that has the login text.
        for (int page = 0; page < 2; page++) {
            long now = SystemClock.uptimeMillis();
            banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        click(banner, "登录");
        // Login opens MainActivity with withLogin "1".
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("withLogin"));
    }

    @Test
    public void adCountsDownAndItsTapOpensItsUrl() throws Exception {
        agreed();
        // With the version agreed and the guide flag set, the splash shows the ad and counts down
        // on the skip view.
        Store.set(RuntimeEnvironment.getApplication(), GUIDE_KEY, "true");
        SplashActivity tapped = start();
        TextView skip = tapped.findViewById(R.id.skip);
        // Waits until the count reads 3, then taps the image, which opens MainActivity with the
        // ad's URL as nextUrl.
        until(() -> skip.getText().toString().equals("跳过3"));
        tapped.findViewById(R.id.splash_image).performClick();
        Intent next = shadowOf(tapped).getNextStartedActivity();
        assertEquals("https://www.company.example/activity", next.getStringExtra("nextUrl"));

        // A second launch left alone reaches a count of 1 while still open. When the count runs
        // out, it starts MainActivity with no nextUrl.
        SplashActivity.m_isFirst = true;
        SplashActivity waited = start();
        TextView countdown = waited.findViewById(R.id.skip);
        until(() -> countdown.getText().toString().equals("跳过1"));
        assertFalse(waited.isFinishing());
        Intent after = started(waited);
        assertEquals(MainActivity.class.getName(), after.getComponent().getClassName());
        assertNull(after.getStringExtra("nextUrl"));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndEndsSplash() throws Exception {
        agreed();
        // A minimum of 2.0.0 makes the update forced. The dialog's negative button is not shown,
        // and ok finishes the splash and opens the download URL.
        data.getAsJsonObject("update").addProperty("minimum", "2.0.0");
        saveData();
        SplashActivity activity = start();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(activity::isFinishing);
        assertEquals("https://www.company.example/download/consultant.apk", started(activity).getDataString());
    }

    @Test
    public void sampledUserWhoDeniesPhoneStateStillSeesGuide() throws Exception {
        agreed();
        // A rate of 100 puts this user in the sample (isWhiteUser is true), so the app requests a
        // permission before going on.
        data.getAsJsonObject("setting").addProperty("m_phoneStateRate", 100);
        saveData();
        SplashActivity activity = start();
        until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertTrue(activity.isWhiteUser());
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        // The denial arrives under the app's phone-state request code, and the flow still reaches
        // the guide and stores its flag.
        activity.onRequestPermissionsResult(Constant.INTENT_REQUEST_READ_PHONE_STATE, perms, new int[]{PackageManager.PERMISSION_DENIED});
        until(() -> content(activity) instanceof Banner);
        assertEquals("true", Store.get(activity, GUIDE_KEY));

        // Setting the cached setting's rate to 0 makes the same activity report false.
        HomePageInfo.getSetting().m_phoneStateRate = 0;
        assertFalse(activity.isWhiteUser());
    }
}
