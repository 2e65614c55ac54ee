/*
 * Base class for Robolectric tests of the app. Before each test it copies the server data into a
 * fresh temp directory, starts StubServer on that copy, publishes the server's address as a system
 * property and resets static app state. After each test it stops the server and tears down Glide.
 * Subclasses change the server's answers by editing data and calling saveData. They drive
 * asynchronous work with until and use the helpers to start MainActivity, build fake file inputs
 * and click text views.
 */
package com.calledor.consultant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.consultant.server.HomePageInfo;
import com.calledor.consultant.util.Initer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.Launcher;
import stub.StubServer;

/** Runs each test against StubServer on loopback, with its own copy of the data to edit. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected JsonObject data;
    private Path dataFile;

    @Before
    public void startServer() throws Exception {
        Path dir = Files.createTempDirectory("server");
        Files.copy(Paths.get("stubs/server/adv.png"), dir.resolve("adv.png"));
        dataFile = dir.resolve("server.json");
        // data is parsed once here, and edits to it stay in memory until saveData writes them to
        // the file that the server was given.
        data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/server.json"))).getAsJsonObject();
        saveData();
        server = new StubServer(dataFile, 0);
        // This is set before any activity is built in the test, so that each test's activities see
        // this run's server address.
        System.setProperty("consultant.server", server.url());
        // Static state outlives a single test in one JVM, so the first-launch flag, the cached
        // setting and the init info are reset here.
        SplashActivity.m_isFirst = true;
        HomePageInfo.setSetting(null);
        Initer.clearInitingInfo();
    }

    @After
    public void stopServer() {
        server.stop();
        // Glide keeps static state as well, and tearing it down keeps that state from reaching the
        // next test.
        Glide.tearDown();
    }

    protected void saveData() throws Exception {
        Files.writeString(dataFile, data.toString());
    }

    /** Lets the looper, the clock and the network run until the condition holds. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time so background threads can work, then advances the
        // paused main looper by 100 ms. If the condition still fails after 500 rounds (about 10 s
        // real time and 50 s of looper time), the test fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** MainActivity as SplashActivity starts it. */
    protected static MainActivity startMain(String nextUrl) {
        // The extras start at url "/" with withLogin "1". nextUrl may be null, which gives the
        // plain start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", "/").putExtra("withLogin", "1").putExtra("nextUrl", nextUrl);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The system WebView that the X5 view falls back to here. */
    protected static WebView systemWebView(MainActivity activity) {
        // The cast throws ClassCastException if getView ever returns something other than the
        // platform WebView.
        return (WebView) activity.crossWebView.getView();
    }

    /**
     * Builds the params a page's file input hands to onShowFileChooser, using the given capture
     * flag, mode and accept types. Title, filename hint and createIntent all return null.
     */
    protected static WebChromeClient.FileChooserParams fileInput(boolean capture, int mode, String... accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return mode;
            }

            public String[] getAcceptTypes() {
                return accept;
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    /**
     * Returns the root view under the content frame: whatever setContentView put there last, such
     * as the Banner the splash swaps in.
     */
    protected static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Clicks the first text view, in Launcher.texts order, whose text equals the given string
     * exactly. It fails the test when no view matches.
     */
    protected static void click(View root, String text) {
        for (TextView view : Launcher.texts(root)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
