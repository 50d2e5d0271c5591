/*
 * Gathers animators and listeners that are later joined into one AnimatorSet in which every child
 * gets the same duration. Callers add animators directly, or pass this object wherever a
 * PropertySetter is expected, so the same state-change code can either apply values at once or
 * record them as animations. buildAnim assembles the set once and caches it, and
 * createPlaybackController wraps that set for fraction-driven playback. Each end listener hears at
 * most one EndState, from the set's success or cancel or from a direct finish call.
 */
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Collects animators that play together over one duration. As a {@link PropertySetter} it turns
 * each property change into an animator instead of applying it at once.
 */
public class PendingAnimation extends PropertySetter {

    private final ArrayList<Animator> mAnimators = new ArrayList<>();
    private final ArrayList<Animator.AnimatorListener> mListeners = new ArrayList<>();
    private final ArrayList<Consumer<EndState>> mEndListeners = new ArrayList<>();
    private final long mDuration;
    private AnimatorSet mAnim;

    public PendingAnimation(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void add(Animator anim) {
        add(anim, SpringProperty.DEFAULT);
    }

    public void add(Animator anim, SpringProperty springProperty) {
        mAnimators.add(anim);
    }

    public void add(Animator anim, TimeInterpolator interpolator, SpringProperty springProperty) {
        anim.setInterpolator(interpolator);
        add(anim, springProperty);
    }

    @Override
    public void setViewAlpha(View view, float alpha, TimeInterpolator interpolator) {
        // A null view, or one already at the target alpha, yields no animator, so nothing in the
        // set touches it.
        if (view == null || view.getAlpha() == alpha) {
            return;
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
        // The view is made visible when the fade starts so that a fade-in from INVISIBLE shows; at
        // the end, updateVisibility hides it again if the final alpha is below 0.001.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateVisibility(view);
            }
        });
        add(anim, interpolator, SpringProperty.DEFAULT);
    }

    @Override
    public <T> void setFloat(T target, Property<T, Float> property, float value,
            TimeInterpolator interpolator) {
        // Skips the animator when the property already holds the value; a single-value
        // ObjectAnimator starts from whatever the property holds when the set starts.
        if (property.get(target) == value) {
            return;
        }
        add(ObjectAnimator.ofFloat(target, property, value), interpolator,
                SpringProperty.DEFAULT);
    }

    @Override
    public <T> void setInt(T target, Property<T, Integer> property, int value,
            TimeInterpolator interpolator) {
        if (property.get(target) == value) {
            return;
        }
        add(ObjectAnimator.ofInt(target, property, value), interpolator, SpringProperty.DEFAULT);
    }

    /** Animates {@code property} of {@code target} from {@code from} to {@code to}. */
    public <T> void addFloat(T target, Property<T, Float> property, float from, float to,
            TimeInterpolator interpolator) {
        add(ObjectAnimator.ofFloat(target, property, from, to), interpolator,
                SpringProperty.DEFAULT);
    }

    public void addListener(Animator.AnimatorListener listener) {
        mListeners.add(listener);
    }

    /** Called once, by {@link #finish}, with how the animation ended. */
    public void addEndListener(Consumer<EndState> listener) {
        mEndListeners.add(listener);
    }

    /** Reports the end of the animation to the end listeners. */
    public void finish(boolean isSuccess, int logAction) {
        EndState state = new EndState(isSuccess, logAction);
        // Iterates over a copy so that a listener may add or remove end listeners; clearing
        // afterwards means a second finish call reaches none of the earlier listeners.
        for (Consumer<EndState> listener : new ArrayList<>(mEndListeners)) {
            listener.accept(state);
        }
        mEndListeners.clear();
    }

    /** Builds the animator set of everything added so far; build it only once. */
    public AnimatorSet buildAnim() {
        // Built only once: animators, listeners or end listeners added after the first call are
        // not part of the returned set, and each child's own duration is overwritten with
        // mDuration.
        if (mAnim == null) {
            mAnim = new AnimatorSet();
            for (Animator animator : mAnimators) {
                animator.setDuration(mDuration);
            }
            mAnim.playTogether(mAnimators);
            for (Animator.AnimatorListener listener : mListeners) {
                mAnim.addListener(listener);
            }
            if (!mEndListeners.isEmpty()) {
                // AnimatorSet reports cancel before end, and the success listener's flag then
                // suppresses the end callback, so finish runs once with false or once with true.
                mAnim.addListener(new AnimationSuccessListener() {
                    @Override
                    public void onAnimationSuccess(Animator animator) {
                        finish(true, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        finish(false, 0);
                    }
                });
            }
        }
        return mAnim;
    }

    /** Builds the animation and wraps it in a controller that plays it by fraction. */
    public AnimatorPlaybackController createPlaybackController() {
        // Uses the cached set, so the controller seeks the same animators that any other buildAnim
        // caller holds.
        return AnimatorPlaybackController.wrap(buildAnim(), mDuration);
    }

    /** How a pending animation ended, and what it asks to log. */
    public static class EndState {
        public final boolean isSuccess;
        public final int logAction;

        public EndState(boolean isSuccess, int logAction) {
            this.isSuccess = isSuccess;
            this.logAction = logAction;
        }
    }
}
