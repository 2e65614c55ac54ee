package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.g.d;

final class FmpColorfulActivity$15 extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    FmpColorfulActivity$15(FmpColorfulActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        FmpColorfulActivity.advanceAnimationStep(this.activity);
        // Counts finished animations; the second one also ends detection
        activity.aJ = activity.aJ + 1;
        // Counts above 2 match neither branch, so any later end only advances the animation step.
        if (activity.aJ == 1) {
            FmpColorfulActivity.startStep(this.activity, d.a(2));
        } else if (activity.aJ == 2) {
            FmpColorfulActivity.startStep(this.activity, d.a(1));
            // Runs after startStep, so the last step has begun before detection finishes.
            FmpColorfulActivity.finishDetection(this.activity);
        }
    }
}
