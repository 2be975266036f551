package com.android.launcher3;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Makes the animators of the launcher's views.
 */
public final class AnimatorFactory {
    private AnimatorFactory() {
    }

    /** An animator that runs through the progress values for the view. */
    public static ValueAnimator createProgressAnimator(View view, float[] values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setTarget(view);
        return animator;
    }
}
