package com.oppo.launcher.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.android.launcher3.R;
import com.oppo.launcher.animation.AnimationConstant;

/**
 * Scales up while pressed or focused, and fades a foreground in while selected. Each reversal
 * starts from the current animated value.
 */
public class AdaptiveRotateStateAnimatorImageView extends AdaptiveScreenRotateImageView {
    private static final int MAX_ALPHA = 255;
    private static final float MAX_SCALE = 1.1f;
    private static final int MIN_ALPHA = 0;
    private static final float MIN_SCALE = 1.0f;
    private ValueAnimator mAlphaAnimator;
    private int mCurrDrawableAlpha;
    private float mCurrentScale = 1.0f;
    private boolean mHasAlpha = false;
    private boolean mHasScale = false;
    private ValueAnimator mScaleAnimator;
    private float mStateListMaxScale = 1.1f;

    public AdaptiveRotateStateAnimatorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveRotateStateAnimatorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateListAnimatorView);
        // The maximum pressed scale comes from the first StateListAnimatorView attribute and
        // defaults to 1.1.
        this.mStateListMaxScale = a.getFloat(0, 1.1f);
        a.recycle();
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A view that is disabled and neither pressed nor focused keeps its current scale.
        if (isFocused() || isPressed()) {
            animateToPress();
        } else if (isEnabled()) {
            animateToNormal();
        }
    }

    private void animateToPress() {
        // mHasScale stops repeated state callbacks from restarting the scale-up. It is cleared
        // only by animateToNormal.
        if (!this.mHasScale) {
            if (AnimationConstant.isAnimatorRunning(this.mScaleAnimator)) {
                // Capturing the value before cancel lets a reversal continue smoothly. For
                // example, a press released at 1.05 shrinks 1.05→1.0 instead of jumping.
                this.mCurrentScale = ((Float) this.mScaleAnimator.getAnimatedValue()).floatValue();
                this.mScaleAnimator.cancel();
            }
            // Runs from wherever the last animation stopped to the configured maximum, over 66 ms.
            this.mScaleAnimator = ValueAnimator.ofFloat(new float[]{this.mCurrentScale, this.mStateListMaxScale});
            this.mScaleAnimator.setDuration(66);
            this.mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_START);
            this.mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    AdaptiveRotateStateAnimatorImageView.this.mCurrentScale = ((Float) animation.getAnimatedValue()).floatValue();
                    AdaptiveRotateStateAnimatorImageView.this.setScaleX(AdaptiveRotateStateAnimatorImageView.this.mCurrentScale);
                    AdaptiveRotateStateAnimatorImageView.this.setScaleY(AdaptiveRotateStateAnimatorImageView.this.mCurrentScale);
                }
            });
            this.mScaleAnimator.start();
            this.mHasScale = true;
        }
    }

    private void animateToNormal() {
        // Only reverses after a scale-up has been started, so an unpressed view is never animated.
        if (this.mHasScale) {
            if (AnimationConstant.isAnimatorRunning(this.mScaleAnimator)) {
                this.mCurrentScale = ((Float) this.mScaleAnimator.getAnimatedValue()).floatValue();
                this.mScaleAnimator.cancel();
            }
            this.mScaleAnimator = ValueAnimator.ofFloat(new float[]{this.mCurrentScale, MIN_SCALE});
            this.mScaleAnimator.setDuration(66);
            this.mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_END);
            this.mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    AdaptiveRotateStateAnimatorImageView.this.mCurrentScale = ((Float) animation.getAnimatedValue()).floatValue();
                    AdaptiveRotateStateAnimatorImageView.this.setScaleX(AdaptiveRotateStateAnimatorImageView.this.mCurrentScale);
                    AdaptiveRotateStateAnimatorImageView.this.setScaleY(AdaptiveRotateStateAnimatorImageView.this.mCurrentScale);
                }
            });
            this.mScaleAnimator.start();
            this.mHasScale = false;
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
            // mCurrDrawableAlpha starts at 0, so a foreground is hidden until the first selection
            // animates it in.
            foregroundDrawable.setAlpha(this.mCurrDrawableAlpha);
            // mHasAlpha prevents a second fade-in while already selected.
            if (!this.mHasAlpha) {
                if (AnimationConstant.isAnimatorRunning(this.mAlphaAnimator)) {
                    this.mCurrDrawableAlpha = ((Integer) this.mAlphaAnimator.getAnimatedValue()).intValue();
                    this.mAlphaAnimator.cancel();
                }
                // Fades from the current alpha to fully opaque (255) over 150 ms.
                this.mAlphaAnimator = ValueAnimator.ofInt(new int[]{this.mCurrDrawableAlpha, 255});
                this.mAlphaAnimator.setDuration(150);
                this.mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
                this.mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (foregroundDrawable != null) {
                            AdaptiveRotateStateAnimatorImageView.this.mCurrDrawableAlpha = ((Integer) animation.getAnimatedValue()).intValue();
                            foregroundDrawable.setAlpha(AdaptiveRotateStateAnimatorImageView.this.mCurrDrawableAlpha);
                        }
                    }
                });
                this.mAlphaAnimator.start();
                this.mHasAlpha = true;
            }
        }
    }

    private void foregroundAnimateToNormal() {
        final Drawable foregroundDrawable = getForeground();
        if (foregroundDrawable != null) {
            foregroundDrawable.setAlpha(this.mCurrDrawableAlpha);
            // StateListDrawable foregrounds are never faded out. mHasAlpha then stays true, so
            // later selections do not fade in again.
            if (this.mHasAlpha && !(foregroundDrawable instanceof StateListDrawable)) {
                if (AnimationConstant.isAnimatorRunning(this.mAlphaAnimator)) {
                    this.mCurrDrawableAlpha = ((Integer) this.mAlphaAnimator.getAnimatedValue()).intValue();
                    this.mAlphaAnimator.cancel();
                }
                // Fades from the current alpha to fully transparent (0).
                this.mAlphaAnimator = ValueAnimator.ofInt(new int[]{this.mCurrDrawableAlpha, 0});
                this.mAlphaAnimator.setDuration(150);
                this.mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
                this.mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (foregroundDrawable != null) {
                            AdaptiveRotateStateAnimatorImageView.this.mCurrDrawableAlpha = ((Integer) animation.getAnimatedValue()).intValue();
                            foregroundDrawable.setAlpha(AdaptiveRotateStateAnimatorImageView.this.mCurrDrawableAlpha);
                        }
                    }
                });
                this.mAlphaAnimator.start();
                this.mHasAlpha = false;
            }
        }
    }
}
