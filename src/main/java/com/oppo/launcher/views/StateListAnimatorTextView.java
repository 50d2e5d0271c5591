/*
 * Enlarges the text view to 1.1x over 66 ms while it is focused or pressed and shrinks it back to
 * 1.0x when it is neither, driving both directions from drawable-state changes. mHasScale records
 * which target the last animation headed for, so repeated state changes in the same direction do
 * not restart it. mCurrentScale tracks the live scale, so a reversal starts from wherever the
 * previous animation stopped.
 */
package com.oppo.launcher.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oppo.launcher.animation.AnimationConstant;

public class StateListAnimatorTextView extends TextView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 1.1f;

    /**
     * Updated on every frame, so it holds the last scale shown even mid-animation.
     */
    private float mCurrentScale = MIN_SCALE;

    /**
     * Set to true as soon as an enlarge starts, not when it finishes.
     */
    private boolean mHasScale = false;

    private ValueAnimator mScaleAnimator;


    public StateListAnimatorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateListAnimatorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs on any drawable-state change, including ones unrelated to focus or press; the
        // mHasScale checks turn those into no-ops.
        if (isFocused() || isPressed()) {
            animateToPress();
        } else {
            animateToNormal();
        }
    }

    private void animateToPress() {
        if (mHasScale) {
            return;
        }

        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            // Read the value before cancel so the new animation continues from it rather than
            // jumping.
            mCurrentScale = (float) mScaleAnimator.getAnimatedValue();
            mScaleAnimator.cancel();
        }

        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, MAX_SCALE);
        mScaleAnimator.setDuration(66);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_START);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentScale = (float) animation.getAnimatedValue();
                setScaleX(mCurrentScale);
                setScaleY(mCurrentScale);
            }
        });
        mScaleAnimator.start();

        mHasScale = true;
    }

    private void animateToNormal() {
        if (!mHasScale) {
            return;
        }

        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            // Example: releasing when the scale has reached 1.05 cancels the enlarge and animates
            // from 1.05 down to 1.0.
            mCurrentScale = (float) mScaleAnimator.getAnimatedValue();
            mScaleAnimator.cancel();
        }

        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, MIN_SCALE);
        mScaleAnimator.setDuration(66);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_END);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentScale = (float) animation.getAnimatedValue();
                setScaleX(mCurrentScale);
                setScaleY(mCurrentScale);
            }
        });
        mScaleAnimator.start();

        mHasScale = false;
    }
}
