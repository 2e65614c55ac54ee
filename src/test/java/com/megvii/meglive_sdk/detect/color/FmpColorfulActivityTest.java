/*
 * Runs FmpColorfulActivity for 3 seconds of Robolectric clock in 20 ms ticks. It checks that the
 * step number counts down 3, 2, 1, and that the activity is finishing from the tick
 * finishedFlashes reaches 2 on. It also checks that the activity ends with RESULT_OK, three
 * finished flashes and 3/3 on its first content view.
 */
package com.megvii.meglive_sdk.detect.color;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FmpColorfulActivityTest {
    @Test
    public void stepsRunInOrderAndDetectionFinishesOnceAfterSecondFlash() {
        // With the choreographer paused, animation frames run only as idleFor advances the clock.
        ShadowChoreographer.setPaused(true);
        FmpColorfulActivity activity = Robolectric.buildActivity(FmpColorfulActivity.class).setup().get();
        List<Integer> steps = new ArrayList<>();
        for (int time = 0; time < 3000; time += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A step number is recorded only when it differs from the last one recorded, so each
            // step appears once however many ticks it lasts.
            if (activity.step != null && (steps.isEmpty() || steps.get(steps.size() - 1) != activity.step.number)) {
                steps.add(activity.step.number);
            }
            assertEquals(activity.finishedFlashes >= 2, activity.isFinishing());
        }
        assertEquals(List.of(3, 2, 1), steps);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, activity.finishedFlashes);
        TextView screen = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("3/3", screen.getText().toString());
    }
}
