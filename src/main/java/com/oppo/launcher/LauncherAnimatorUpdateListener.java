/*
 * Splits each float animator update into a rising value and its complement, so subclasses can fade
 * one item in while another fades out.
 */
package com.oppo.launcher;

import android.animation.ValueAnimator;

/**
 * 动画更新监听, 提供正数和反数值, 用以更好的处理alpha等
 *
 */
public abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values, or the cast throws; a value of 0.25 arrives as
        // left 0.75 and right 0.25.
        float animation = (Float) animator.getAnimatedValue();
        onAnimationUpdate(1 - animation, animation);
    }

    /**
     * @param left 反向value = 1 - right
     * @param right 正向value
     */
    public abstract void onAnimationUpdate(float left, float right);
}
