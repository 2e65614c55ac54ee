/*
 * Colour-flash sequence driven entirely by animator callbacks on the main thread. The opening
 * fade's listener starts the first flash, and each flash's listener updates the progress text and
 * chooses the next step, so the steps only ever run one after another. The listeners reach back
 * into the activity's package-private state (step, finishedFlashes, progress, screen) through the
 * static helpers.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.megvii.meglive_sdk.g.ColorStep;

/**
 * Colour-flash liveness: after an opening animation the screen flashes the steps 3, 2 and 1 one
 * after another; detection finishes with RESULT_OK once the last step has begun. The opening
 * animation ends in OpeningEndListener, and each flash in FlashEndListener.
 */
public class FmpColorfulActivity extends Activity {
    /**
     * Used both as the first step's number and as the progress text's denominator; ColorStep
     * indexes its three colours by number minus one, so this must stay between 1 and 3.
     */
    static final int STEPS = 3;
    private static final long FLASH_MILLIS = 600;

    /** Finished flashes. */
    int finishedFlashes;
    /** The step now flashing. */
    ColorStep step;
    private int progress;
    private TextView screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new TextView(this);
        screen.setGravity(Gravity.CENTER);
        screen.setTextColor(Color.BLACK);
        screen.setTextSize(24);
        screen.setBackgroundColor(Color.WHITE);
        screen.setText("0/" + STEPS);
        setContentView(screen);
        // The fade from transparent to opaque lasts one flash length, and no step starts until it
        // ends.
        ObjectAnimator opening = ObjectAnimator.ofFloat(screen, View.ALPHA, 0f, 1f).setDuration(FLASH_MILLIS);
        opening.addListener(new OpeningEndListener(this));
        opening.start();
    }

    static void prepareStep(FmpColorfulActivity activity) {
        startStep(activity, ColorStep.of(STEPS));
    }

    static void startStep(FmpColorfulActivity activity, ColorStep step) {
        activity.step = step;
        // ObjectAnimator drives the "backgroundColor" property through the TextView's
        // setBackgroundColor, interpolating as ARGB from white to the step's colour and back to
        // white; for step 3, ColorStep gives blue.
        ObjectAnimator flash = ObjectAnimator.ofArgb(activity.screen, "backgroundColor", Color.WHITE, step.color, Color.WHITE)
                .setDuration(FLASH_MILLIS);
        flash.addListener(new FlashEndListener(activity));
        flash.start();
    }

    /** Moves the shown progress one step on. */
    static void advanceAnimationStep(FmpColorfulActivity activity) {
        activity.progress++;
        activity.screen.setText(activity.progress + "/" + STEPS);
    }

    static void finishDetection(FmpColorfulActivity activity) {
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    static final class OpeningEndListener extends AnimatorListenerAdapter {
        final FmpColorfulActivity activity;

        OpeningEndListener(FmpColorfulActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            FmpColorfulActivity.prepareStep(this.activity);
        }
    }

    static final class FlashEndListener extends AnimatorListenerAdapter {
        final FmpColorfulActivity activity;

        FlashEndListener(FmpColorfulActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            FmpColorfulActivity.advanceAnimationStep(this.activity);
            // Counts finished animations; the second one also ends detection
            activity.finishedFlashes = activity.finishedFlashes + 1;
            // Trace: the step-3 flash ends, so the text shows 1/3, the count is 1, and step 2
            // starts; when that ends, the text shows 2/3 and step 1 starts, with the result set in
            // the same call while its flash is still running.
            if (activity.finishedFlashes == 1) {
                FmpColorfulActivity.startStep(this.activity, ColorStep.of(2));
            } else if (activity.finishedFlashes == 2) {
                FmpColorfulActivity.startStep(this.activity, ColorStep.of(1));
                FmpColorfulActivity.finishDetection(this.activity);
            }
        }
    }
}
