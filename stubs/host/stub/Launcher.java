/*
 * Keeps its own stack of started activities. An intent the top activity starts for the app's own
 * package is built and pushed, while one for another package is only printed. A finishing top is
 * popped, and its result code and intent go to the activity below unless that one is finishing
 * too. The loop ends when the stack empties or after 40 rounds of 250 ms with no new screen,
 * start, finish or click.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the Android host, which does not run here: Robolectric is the host, and this does
 * its part. It starts StubServer and points the app at it (consultant.server), launches
 * SplashActivity as the launcher icon would (or -Dactivity=class), lets the looper and clock run,
 * starts the app's activities that are asked for, prints each screen (activity, dialog, visible
 * texts) and clicks the texts of -Dclick=a,b,... in order. -Ddata=file swaps the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ShadowChoreographer.setPaused(true); // animation frames follow the clock, as on a device
        StubServer server = new StubServer(Paths.get(System.getProperty("data", "stubs/server/server.json")), 0);
        System.setProperty("consultant.server", server.url());
        Deque<String> clicks = new ArrayDeque<>();
        for (String text : System.getProperty("click", "").split(",")) {
            if (!text.isEmpty()) {
                clicks.add(text);
            }
        }
        Deque<Activity> stack = new ArrayDeque<>();
        stack.push(start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(
                RuntimeEnvironment.getApplication(), System.getProperty("activity", "com.calledor.consultant.SplashActivity"))));
        String shown = "";
        for (int quiet = 0; quiet < 40 && !stack.isEmpty(); quiet++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Activity top = stack.peek();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean inDialog = dialog != null && dialog.isShowing();
            View root = inDialog ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            List<TextView> texts = texts(root);
            StringBuilder screen = new StringBuilder(top.getClass().getSimpleName() + (inDialog ? " + dialog" : "") + ":");
            for (TextView text : texts) {
                screen.append("\n  | ").append(text.getText());
            }
            if (!screen.toString().equals(shown)) {
                System.out.println(shown = screen.toString());
                quiet = 0;
            }
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                quiet = 0;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                    stack.push(start(next));
                } else {
                    System.out.println("  -> outside the app: " + next);
                }
                continue;
            }
            if (top.isFinishing()) {
                stack.pop();
                System.out.println("[" + top.getClass().getSimpleName() + " finished]");
                if (!stack.isEmpty() && !stack.peek().isFinishing()) {
                    shadowOf(stack.peek()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                continue;
            }
            for (TextView text : texts) {
                if (!clicks.isEmpty() && text.getText().toString().startsWith(clicks.peek())) {
                    System.out.println("  click " + clicks.pop());
                    text.performClick();
                    quiet = 0;
                    break;
                }
            }
        }
        if (!clicks.isEmpty()) {
            System.out.println("not clicked, never shown: " + clicks);
        }
        server.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("[start " + intent.getComponent().getClassName() + "]");
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The visible TextViews with text under root, in layout order. */
    public static List<TextView> texts(View root) {
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<TextView> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
