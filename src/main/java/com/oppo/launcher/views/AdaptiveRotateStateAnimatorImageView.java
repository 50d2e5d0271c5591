/*
 * Adds touch feedback on top of AdaptiveScreenRotateImageView. Pressing or focusing scales the
 * view up to a configurable maximum, and releasing scales it back to 1, while selection fades its
 * foreground drawable in and out. Each effect keeps its current value in a field and a flag for
 * the state it is heading to. This stops repeated state callbacks from restarting an animation,
 * and makes a reversed animation start from wherever the previous one stopped.
 */
package com.oppo.launcher.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.android.launcher3.R;
import com.oppo.launcher.animation.AnimationConstant;

public class AdaptiveRotateStateAnimatorImageView extends AdaptiveScreenRotateImageView {
    private static final int MAX_ALPHA = 255;
    private static final float MAX_SCALE = 1.1f;
    private static final int MIN_ALPHA = 0;
    private static final float MIN_SCALE = 1.0f;
    private ValueAnimator mAlphaAnimator;
    /**
     * Last applied foreground alpha. It starts at 0, so the first selection fades in from
     * transparent.
     */
    private int mCurrDrawableAlpha;
    /**
     * Last applied scale, used as the start value of the next scale animation.
     */
    private float mCurrentScale = MIN_SCALE;
    private boolean mHasAlpha = false;
    /**
     * True once the press animation has started and false once the release animation has; it keeps
     * either from restarting.
     */
    private boolean mHasScale = false;
    private ValueAnimator mScaleAnimator;
    private float mStateListMaxScale = MAX_SCALE;

    public AdaptiveRotateStateAnimatorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveRotateStateAnimatorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateListAnimatorView);
        // The maximum pressed scale comes from the stateListMaxScale attribute and defaults to 1.1.
        mStateListMaxScale = a.getFloat(R.styleable.StateListAnimatorView_stateListMaxScale, MAX_SCALE);
        a.recycle();
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A view that is neither focused, pressed nor enabled keeps its current scale, since
        // neither branch runs.
        if (isFocused() || isPressed()) {
            animateToPress();
        } else if (isEnabled()) {
            animateToNormal();
        }
    }

    private void animateToPress() {
        if (!mHasScale) {
            // Taking the running animator's value before cancelling makes the new one start there,
            // e.g. a release cut off at 1.04 restarts as 1.04 to the max scale.
            if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
                mCurrentScale = (Float) mScaleAnimator.getAnimatedValue();
                mScaleAnimator.cancel();
            }
            mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, mStateListMaxScale);
            mScaleAnimator.setDuration(66);
            mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_START);
            mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentScale = (Float) animation.getAnimatedValue();
                    setScaleX(mCurrentScale);
                    setScaleY(mCurrentScale);
                }
            });
            mScaleAnimator.start();
            // Set when the animator starts, not when it ends, so further state changes during the
            // press do nothing.
            mHasScale = true;
        }
    }

    private void animateToNormal() {
        if (mHasScale) {
            if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
                mCurrentScale = (Float) mScaleAnimator.getAnimatedValue();
                mScaleAnimator.cancel();
            }
            // Always returns to MIN_SCALE, not to any scale the view had before the press.
            mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, MIN_SCALE);
            mScaleAnimator.setDuration(66);
            mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_END);
            mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentScale = (Float) animation.getAnimatedValue();
                    setScaleX(mCurrentScale);
                    setScaleY(mCurrentScale);
                }
            });
            mScaleAnimator.start();
            mHasScale = false;
        }
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            foregroundAnimateToSelected();
        } else {
            foregroundAnimateToNormal();
        }
    }

    private void foregroundAnimateToSelected() {
        final Drawable foregroundDrawable = getForeground();
        if (foregroundDrawable != null) {
            // Reapplies the stored alpha first, so the current foreground shows it even when no
            // animation starts.
            foregroundDrawable.setAlpha(mCurrDrawableAlpha);
            if (!mHasAlpha) {
                if (AnimationConstant.isAnimatorRunning(mAlphaAnimator)) {
                    mCurrDrawableAlpha = (Integer) mAlphaAnimator.getAnimatedValue();
                    mAlphaAnimator.cancel();
                }
                // Fades from the stored alpha to 255 over 150 ms; on a fresh view that is 0 to
                // 255.
                mAlphaAnimator = ValueAnimator.ofInt(mCurrDrawableAlpha, MAX_ALPHA);
                mAlphaAnimator.setDuration(150);
                mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
                mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (foregroundDrawable != null) {
                            mCurrDrawableAlpha = (Integer) animation.getAnimatedValue();
                            foregroundDrawable.setAlpha(mCurrDrawableAlpha);
                        }
                    }
                });
                mAlphaAnimator.start();
                mHasAlpha = true;
            }
        }
    }

    private void foregroundAnimateToNormal() {
        final Drawable foregroundDrawable = getForeground();
        if (foregroundDrawable != null) {
            foregroundDrawable.setAlpha(mCurrDrawableAlpha);
            // A StateListDrawable foreground never fades back: mHasAlpha stays true and its alpha
            // keeps the value reached while selected.
            if (mHasAlpha && !(foregroundDrawable instanceof StateListDrawable)) {
                if (AnimationConstant.isAnimatorRunning(mAlphaAnimator)) {
                    mCurrDrawableAlpha = (Integer) mAlphaAnimator.getAnimatedValue();
                    mAlphaAnimator.cancel();
                }
                // The reverse fade ends at fully transparent, so a fade-in interrupted at, say,
                // 128 fades out from 128.
                mAlphaAnimator = ValueAnimator.ofInt(mCurrDrawableAlpha, MIN_ALPHA);
                mAlphaAnimator.setDuration(150);
                mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
                mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (foregroundDrawable != null) {
                            mCurrDrawableAlpha = (Integer) animation.getAnimatedValue();
                            foregroundDrawable.setAlpha(mCurrDrawableAlpha);
                        }
                    }
                });
                mAlphaAnimator.start();
                mHasAlpha = false;
            }
        }
    }
}
