package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Plays an animator set by fraction, for example following a finger: {@link #setPlayFraction}
 * seeks it, and {@link #getAnimationPlayer} animates the fraction to finish it.
 */
public class AnimatorPlaybackController implements ValueAnimator.AnimatorUpdateListener {

    /** Wraps {@code anim}, which lasts {@code duration} ms, in a controller. */
    public static AnimatorPlaybackController wrap(AnimatorSet anim, long duration) {
        return new AnimatorPlaybackController(anim, duration);
    }

    private final AnimatorSet mAnim;
    private final long mDuration;
    private final ValueAnimator mAnimationPlayer;
    private float mCurrentFraction;
    private Runnable mEndAction;
    private boolean mTargetCancelled = false;

    public AnimatorPlaybackController(AnimatorSet anim, long duration) {
        mAnim = anim;
        mDuration = duration;
        mAnimationPlayer = ValueAnimator.ofFloat(0, 1);
        mAnimationPlayer.setInterpolator(Interpolators.LINEAR);
        mAnimationPlayer.setDuration(duration);
        mAnimationPlayer.addUpdateListener(this);
        mAnimationPlayer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mTargetCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mTargetCancelled) {
                    mTargetCancelled = false;
                    return;
                }
                dispatchOnEnd();
                if (mEndAction != null) {
                    mEndAction.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mTargetCancelled = false;
                dispatchOnStart();
            }
        });
    }

    public AnimatorSet getTarget() {
        return mAnim;
    }

    public long getDuration() {
        return mDuration;
    }

    /** The animator that moves the fraction; its float values say from where to where. */
    public ValueAnimator getAnimationPlayer() {
        return mAnimationPlayer;
    }

    public void setEndAction(Runnable runnable) {
        mEndAction = runnable;
    }

    /** Starts playing from the current fraction to the end. */
    public void start() {
        mAnimationPlayer.setFloatValues(mCurrentFraction, 1);
        mAnimationPlayer.setDuration(Math.max(0, (long) ((1 - mCurrentFraction) * mDuration)));
        mAnimationPlayer.start();
    }

    public void pause() {
        mAnimationPlayer.cancel();
    }

    public float getProgressFraction() {
        return mCurrentFraction;
    }

    /** Seeks the wrapped animation to {@code fraction}, clamped to [0, 1]. */
    public void setPlayFraction(float fraction) {
        mCurrentFraction = fraction;
        float clamped = Math.max(0, Math.min(1, fraction));
        seek(mAnim, (long) (clamped * mDuration));
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setPlayFraction((float) animation.getAnimatedValue());
    }

    /** Tells the wrapped animation's listeners that it started. */
    public void dispatchOnStart() {
        for (Animator.AnimatorListener l : listeners(mAnim)) {
            l.onAnimationStart(mAnim);
        }
    }

    public void dispatchOnCancel() {
        for (Animator.AnimatorListener l : listeners(mAnim)) {
            l.onAnimationCancel(mAnim);
        }
    }

    private void dispatchOnEnd() {
        for (Animator.AnimatorListener l : listeners(mAnim)) {
            l.onAnimationEnd(mAnim);
        }
    }

    private static ArrayList<Animator.AnimatorListener> listeners(Animator anim) {
        ArrayList<Animator.AnimatorListener> listeners = anim.getListeners();
        return listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
    }

    /** Sets every value animator in {@code anim} to its value at {@code time} ms. */
    private static void seek(Animator anim, long time) {
        if (anim instanceof AnimatorSet) {
            long delay = anim.getStartDelay();
            for (Animator child : ((AnimatorSet) anim).getChildAnimations()) {
                seek(child, time - delay);
            }
        } else if (anim instanceof ValueAnimator) {
            ValueAnimator va = (ValueAnimator) anim;
            long local = time - va.getStartDelay();
            long duration = va.getDuration();
            va.setCurrentPlayTime(Math.max(0, Math.min(duration, local)));
        }
    }
}
