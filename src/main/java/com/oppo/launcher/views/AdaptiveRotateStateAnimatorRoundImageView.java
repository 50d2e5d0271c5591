/*
 * Adds two state-driven animations to the rotation-aware round image view. The first scales the
 * view up on press or focus, and the second fades the foreground in on selection.
 * drawableStateChanged moves the scale between 1.0 and a styled maximum. setSelected moves the
 * foreground alpha between 0 and 255. Each animation keeps its last value in a field plus a
 * boolean target flag, so a new run starts from wherever the previous one stopped, and repeated
 * calls toward the same target do nothing.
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

public class AdaptiveRotateStateAnimatorRoundImageView extends AdaptiveScreenRotateRoundImageView {

    private static final float MAX_SCALE = 1.1f;
    private static final float MIN_SCALE = 1.0f;
    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 0;

    /** Press scale state */
    private float mStateListMaxScale = MAX_SCALE;
    /**
     * Last scale applied through setScaleX/setScaleY; it starts at 1.0 and is the start value of
     * the next scale animation.
     */
    private float mCurrentScale = MIN_SCALE;
    private ValueAnimator mScaleAnimator = null;
    /**
     * True from the moment a press animation starts until a release animation starts, which makes
     * repeated state changes toward the same target no-ops.
     */
    private boolean mHasScale = false;

    /** Foreground alpha state */
    private int mCurrDrawableAlpha;
    private ValueAnimator mAlphaAnimator = null;
    /**
     * Alpha target flag: true once a fade to 255 has started, false once a fade to 0 has started.
     * mCurrDrawableAlpha above starts at 0 and is where the next fade begins.
     */
    private boolean mHasAlpha = false;

    /** {@inheritDoc} */
    public AdaptiveRotateStateAnimatorRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read without defStyle, so a default style passed to this constructor does not supply the
        // press scale; only the XML attributes and their style do.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateListAnimatorView);
        // Falls back to MAX_SCALE (1.1) when the attribute is unset.
        mStateListMaxScale = a.getFloat(R.styleable.StateListAnimatorView_stateListMaxScale, MAX_SCALE);
        a.recycle();
    }

    /** {@inheritDoc} */
    public AdaptiveRotateStateAnimatorRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** {@inheritDoc} */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed or focused scales up. Otherwise the view scales back only while enabled, so a
        // disabled view is left at its current scale.
        if (isFocused() || isPressed()) {
            animateToPress();
        } else {
            if (isEnabled()) {
                animateToNormal();
            }
        }
    }

    private void animateToNormal() {
        // Nothing to undo unless a press scale was started.
        if (!mHasScale) return;
        // When interrupting a running animation, its live value is captured before cancelling. A
        // release caught at 1.05 then runs 1.05→1.0 instead of jumping back from the last target.
        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mCurrentScale = (Float) mScaleAnimator.getAnimatedValue();
            mScaleAnimator.cancel();
        }
        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, MIN_SCALE);
        mScaleAnimator.setDuration(66L);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_END);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentScale = (Float) animation.getAnimatedValue();
                setScaleX(mCurrentScale);
                setScaleY(mCurrentScale);
            }
        });
        mScaleAnimator.start();
        mHasScale = false;
    }

    private void animateToPress() {
        if (mHasScale) return;
        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mCurrentScale = (Float) mScaleAnimator.getAnimatedValue();
            mScaleAnimator.cancel();
        }
        // Targets the styled maximum; with the default of 1.1 a press from rest runs 1.0→1.1 over
        // 66 ms.
        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, mStateListMaxScale);
        mScaleAnimator.setDuration(66L);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_START);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentScale = (Float) animation.getAnimatedValue();
                setScaleX(mCurrentScale);
                setScaleY(mCurrentScale);
            }
        });
        mScaleAnimator.start();
        mHasScale = true;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            foregroundAnimateToSelected();
        } else {
            foregroundAnimateToNormal();
        }
    }

    /** Fades the foreground to MAX_ALPHA */
    private void foregroundAnimateToSelected() {
        // Held in a final local, so the listener keeps animating the drawable captured here even
        // if the foreground is replaced later.
        final Drawable foreground = getForeground();
        if (foreground == null) return;
        // Reapplies the tracked alpha before any early return, so the foreground shows the last
        // animated value even when no new fade starts.
        foreground.setAlpha(mCurrDrawableAlpha);
        // Already fading in or fully faded in.
        if (mHasAlpha) return;
        if (AnimationConstant.isAnimatorRunning(mAlphaAnimator)) {
            // Same capture-then-cancel as the scale path, so the fade continues from the visible
            // alpha.
            mCurrDrawableAlpha = (Integer) mAlphaAnimator.getAnimatedValue();
            mAlphaAnimator.cancel();
        }
        mAlphaAnimator = ValueAnimator.ofInt(mCurrDrawableAlpha, MAX_ALPHA);
        mAlphaAnimator.setDuration(150L);
        mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (foreground != null) {
                    mCurrDrawableAlpha = (Integer) animation.getAnimatedValue();
                    foreground.setAlpha(mCurrDrawableAlpha);
                }
            }
        });
        mAlphaAnimator.start();
        mHasAlpha = true;
    }

    /** Fades the foreground to MIN_ALPHA */
    private void foregroundAnimateToNormal() {
        final Drawable foreground = getForeground();
        if (foreground == null) return;
        foreground.setAlpha(mCurrDrawableAlpha);
        // Skips when no fade-in has started.
        if (!mHasAlpha) return;
        // A StateListDrawable foreground is not faded out here and keeps the alpha set just above.
        if (foreground instanceof StateListDrawable) return;
        if (AnimationConstant.isAnimatorRunning(mAlphaAnimator)) {
            mCurrDrawableAlpha = (Integer) mAlphaAnimator.getAnimatedValue();
            mAlphaAnimator.cancel();
        }
        // For example, deselecting at alpha 120 during a fade-in cancels it and runs 120→0 over
        // 150 ms.
        mAlphaAnimator = ValueAnimator.ofInt(mCurrDrawableAlpha, MIN_ALPHA);
        mAlphaAnimator.setDuration(150L);
        mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (foreground != null) {
                    mCurrDrawableAlpha = (Integer) animation.getAnimatedValue();
                    foreground.setAlpha(mCurrDrawableAlpha);
                }
            }
        });
        mAlphaAnimator.start();
        mHasAlpha = false;
    }

}
