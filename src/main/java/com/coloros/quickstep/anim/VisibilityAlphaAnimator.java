/*
 * Fades a view in or out through a caller-supplied float property, keeping one lazily built
 * animator per direction. start cancels the opposite direction's animator if it has started, then
 * fetches or builds the animator for the requested direction and starts it only if it is not
 * already started, so repeated calls in one direction do not restart the fade. Each cached
 * animator keeps the target and property it was first built with, and always runs the full 0-to-1
 * or 1-to-0 range over 150 ms rather than starting from the current value.
 */
package com.coloros.quickstep.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.FloatProperty;
import android.view.View;

import com.oppo.launcher.animation.AnimationConstant;

public class VisibilityAlphaAnimator {
    private static final float ALPHA_HIDE = 0.0F;
    private static final float ALPHA_SHOW = 1.0F;
    private Animator mHideAnimator;
    private Animator mShowAnimator;

    public <T extends View> void start(T target, boolean show, FloatProperty<T> floatProperty) {
        cancelStartedAnimtor(show ? this.mHideAnimator : this.mShowAnimator);
        Animator animator = initAnimator(target, show, floatProperty);
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /**
     * Returns false when the animator for that direction has never been built, since both fields
     * stay null until the first start in that direction.
     */
    public boolean isRunning(boolean show) {
        Animator animator;
        if (show) {
            animator = this.mShowAnimator;
        } else {
            animator = this.mHideAnimator;
        }
        return animator != null && animator.isRunning();
    }

    public void cancelAll() {
        cancelStartedAnimtor(this.mShowAnimator);
        cancelStartedAnimtor(this.mHideAnimator);
    }

    private <T extends View> Animator initAnimator(T target, boolean show, FloatProperty<T> floatProperty) {
        if (show) {
            Animator animator = this.mShowAnimator;
            if (animator != null) {
                return animator;
            }
        }
        if (!show) {
            Animator animator = this.mHideAnimator;
            if (animator != null) {
                return animator;
            }
        }
        // Show animates from ALPHA_HIDE to ALPHA_SHOW and hide runs the reverse, so an interrupted
        // fade jumps to the start value when the other direction begins.
        float[] values = new float[2];
        values[0] = show ? ALPHA_HIDE : ALPHA_SHOW;
        values[1] = show ? ALPHA_SHOW : ALPHA_HIDE;
        Animator animator = ObjectAnimator.ofFloat(target, floatProperty, values);
        animator.setInterpolator(AnimationConstant.CURVE_OPACITY_IN);
        animator.setDuration(150L);
        if (show) {
            this.mShowAnimator = animator;
        } else {
            this.mHideAnimator = animator;
        }
        return animator;
    }

    private void cancelStartedAnimtor(Animator animator) {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }
}
