/*
 * Shared animation timing values, easing curves and small static helpers for building View
 * animators. The factory methods return an animator that has a duration and an interpolator but
 * has not been started, so the caller starts it, cancels it and adds any listeners. Each factory
 * returns null when the view is null. dispatchChildrenAlpha works differently: it writes alpha
 * straight onto a view tree.
 */
package com.oppo.launcher.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OplusBezierInterpolator;
import android.view.animation.PathInterpolator;

public class AnimationConstant {
    /**
     * Scales multiply the view's size: 1.0 is full size, and the press animation shrinks the view
     * toward 0.9, which is 90 percent.
     */
    public static final float NORMAL_SCALE = 1.0f;
    public static final float PRESSED_MIN_SCALE = 0.9f;
    public static final long TEXT_ALPHA_ANIMATION = 150;
    public static final int TIME_DELAY = 33;
    public static final int TIME_FLASHING = 66;
    /**
     * Integer alpha bounds of 0 to 255, for APIs that take integer alpha, unlike the 0.0 to 1.0
     * float alpha used by the animators here.
     */
    public static final int INTEGER_MAX_ALPHA = 255;
    public static final int INTEGER_MIN_ALPHA = 0;
    public static final int TIME_ICON_FALLEN_RESET = 330;
    public static final int TIME_MOMENT = 100;
    public static final int TIME_MOVE = 330;
    public static final int TIME_MOVE_FAST = 240;
    public static final int TIME_MOVE_SLOW = 420;
    public static final int TIME_MOVE_VERY_FAST = 150;
    public static final int TIME_MOVE_VERY_SLOW = 540;
    /**
     * Used as the millisecond duration of the press scale animation.
     */
    public static final int TIME_PRESS_SCALE = 200;
    public static final int TIME_REFRESH_AFTER_TOUCH_FAST = 182;
    public static final int TIME_TOUCH_END = 300;
    public static final int TIME_TOUCH_FAST = 66;
    public static final int TIME_TOUCH_START = 66;
    public static final int TIME_UNINSTALL_DIALOG_CLOSE_DELAY = 450;
    public static final Float DELETEVIEW_ANIM_SPEECH = Float.valueOf(1.8f);
    /**
     * Each curve here is a cubic Bézier easing from (0,0) to (1,1), set by its two control points
     * x1, y1, x2, y2, and every one passes true as the fifth argument. Some curves share points:
     * CURVE_EASE and CURVE_TOUCH_END are both 0.25, 0.1, 0.25, 1.0.
     */
    public static final OplusBezierInterpolator CURVE_MOVE_IN = new OplusBezierInterpolator(0.0d, 0.0d, 0.05d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_MOVE_OUT = new OplusBezierInterpolator(0.2d, 0.0d, 1.0d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_OPACITY_IN = new OplusBezierInterpolator(0.0d, 0.0d, 0.33d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_OPACITY_INOUT = new OplusBezierInterpolator(0.33d, 0.0d, 0.67d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_EASE = new OplusBezierInterpolator(0.25d, 0.1d, 0.25d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_EASE_IN = new OplusBezierInterpolator(0.0d, 0.0d, 0.58d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_MOVE_EASE = new OplusBezierInterpolator(0.35d, 0.62d, 0.2d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_EASE_OUT = new OplusBezierInterpolator(0.42d, 0.0d, 1.0d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_TOUCH_START = new OplusBezierInterpolator(0.25d, 0.1d, 0.1d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_TOUCH_END = new OplusBezierInterpolator(0.25d, 0.1d, 0.25d, 1.0d, true);
    public static final OplusBezierInterpolator PAGE_POINT_UP = new OplusBezierInterpolator(0.4d, 0.0d, 0.42d, 1.0d, true);
    public static final OplusBezierInterpolator PAGE_POINT_DOWN = new OplusBezierInterpolator(0.33d, 0.0d, 0.3d, 1.0d, true);
    public static final OplusBezierInterpolator FOLDER_CLOSE = new OplusBezierInterpolator(0.33d, 0.0d, 0.1d, 1.0d, true);
    public static final OplusBezierInterpolator ICON_SCALE_FOR_FOLDER_OPEN = new OplusBezierInterpolator(0.35d, 0.62d, 0.03d, 1.0d, true);
    /**
     * Platform PathInterpolator curves take the same four control points; PATH_INTERPOLATOR_5
     * drives the press scale animation below.
     */
    public static final Interpolator TOUCH_ICON_FALLEN_INTERPOLATOR = new PathInterpolator(0.4f, 0.0f, 1.0f, 1.0f);
    public static final Interpolator TOUCH_ICON_FALLEN_RESET_INTERPOLATOR = new PathInterpolator(0.3f, 0.0f, 0.15f, 1.0f);
    public static final Interpolator PATH_INTERPOLATOR_1 = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    public static final Interpolator PATH_INTERPOLATOR_2 = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public static final Interpolator PATH_INTERPOLATOR_3 = new PathInterpolator(0.3f, 0.0f, 1.0f, 1.0f);
    public static final Interpolator PATH_INTERPOLATOR_4 = new PathInterpolator(0.0f, 0.0f, 0.1f, 1.0f);
    public static final Interpolator PATH_INTERPOLATOR_5 = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    public static final Interpolator PATH_INTERPOLATOR_6 = new PathInterpolator(0.33f, 0.0f, 0.25f, 1.0f);
    public static final OplusBezierInterpolator CURVE_MOVE_HOME_TO_OVERVIEW = new OplusBezierInterpolator(0.1d, 0.0d, 0.1d, 1.0d, true);
    public static final OplusBezierInterpolator CURVE_MOVE_OVERVIEW_TO_HOME = new OplusBezierInterpolator(0.33d, 0.0d, 0.67d, 1.0d, true);

    /**
     * A null animator counts as not running, so callers can check an animator field before it has
     * been created.
     */
    public static boolean isAnimatorRunning(Animator animator) {
        if (animator != null) {
            return animator.isRunning();
        }
        return false;
    }

    public static ObjectAnimator createTranslationAnimator(View view, boolean isVertical, int sourcePosition, int targetPosition, int durationMs, Interpolator interpolator) {
        if (view == null) {
            return null;
        }
        // The flag picks the property: translationY when vertical, translationX otherwise. The int
        // positions widen to float offsets from the view's layout position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, isVertical ? "translationY" : "translationX", sourcePosition, targetPosition).setDuration(durationMs);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public static ObjectAnimator createAlphaAnimator(View view, boolean isFadeIn, int durationMs, Interpolator interpolator) {
        if (view == null) {
            return null;
        }
        // For fade-in the alpha is set to 0 at once, so the view stays invisible until the caller
        // starts the animator instead of showing at full opacity first.
        if (isFadeIn) {
            view.setAlpha(0.0f);
        }
        // Both directions run the full range, 0 to 1 or 1 to 0, whatever the current alpha is; the
        // press scale animation instead starts from the current value.
        ObjectAnimator animator = isFadeIn ? ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(durationMs) : ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f).setDuration(durationMs);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public static ValueAnimator createPressChangedScaleAnimation(View view, boolean isPressed) {
        if (view == null) {
            return null;
        }
        // Starts from the current scaleX, so reversing in mid-press carries on from where the last
        // animation stopped.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(view.getScaleX(), isPressed ? PRESSED_MIN_SCALE : NORMAL_SCALE);
        valueAnimator.setDuration(TIME_PRESS_SCALE);
        valueAnimator.setInterpolator(PATH_INTERPOLATOR_5);
        // Only scaleX is read for the start value, but the animated value is written to both axes,
        // so the view scales evenly. For example, releasing at 0.95 animates from 0.95 to 1.0 over
        // 200 ms.
        valueAnimator.addUpdateListener(
                animation -> {
                    float scale = (Float) animation.getAnimatedValue();
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
        );
        return valueAnimator;
    }

    /**
     * Only leaf views get the alpha. Groups keep their own, so a parent's alpha never multiplies
     * into its children. Views that are not VISIBLE, and their whole subtrees, keep their
     * alpha. A null view throws.
     */
    public static void dispatchChildrenAlpha(View view, float alpha) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    dispatchChildrenAlpha(child, alpha);
                }
            }
            return;
        }
        view.setAlpha(alpha);
    }
}
