/*
 * Wraps a spring animation that moves one float property toward a target during the
 * swipe-up-to-home motion. The constructor builds the spring from a start value, the scaled fling
 * velocity and a SpringForce from initSpringForce, then aims it at the target. updatePosition
 * moves the target while the spring runs. start and end then control the running animation.
 */
package com.coloros.quickstep.utils;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.launcher3.ColorLauncherAppTransitionManagerImpl;
import com.android.launcher3.Utilities;
import com.coloros.painteranimation.ColorSpringAnimation;
import com.oppo.launcher.DebugLog;

public class SwipeUpSpringAnim {
    public static final int ANIM_TYPE_SCALE = 1;
    public static final int ANIM_TYPE_TRANS = 0;
    /**
     * Each row is {stiffness, damping ratio} for speed levels 0, 1 and 2. The scale and
     * translation tables are chosen by animation type.
     */
    private static final float[][] SPRING_SCALE_PARAMS = new float[][]{new float[]{508.98f, 0.969f}, new float[]{369.26f, 0.95f}, new float[]{888.22f, 1.235f}};
    private static final float[][] SPRING_TRANS_PARAMS = new float[][]{new float[]{618.76f, 1.126f}, new float[]{449.1f, 1.045f}, new float[]{1000.0f, 1.81f}};
    private static final String TAG = "SwipeUpSpringAnim";
    private float mTargetPosition;
    private ColorSpringAnimation mSpringAnim;

    public @interface SwipeUpSpringAnimType {
    }

    public <K> SwipeUpSpringAnim(K object, FloatPropertyCompat<K> floatPropertyCompat, float startValue, float targetPosition, float velocity, float velocityFactor, DynamicAnimation.OnAnimationEndListener onAnimationEndListener, int endDamping, int animType, boolean isXAxis) {
        this.mTargetPosition = targetPosition;
        // The start velocity is the gesture velocity multiplied by velocityFactor. For example,
        // 2000 × 0.5 starts the spring at 1000.
        this.mSpringAnim = new ColorSpringAnimation(object, floatPropertyCompat).setStartValue(startValue).setStartVelocity(velocity * velocityFactor).setSpring(initSpringForce(this.mTargetPosition, endDamping, animType));
        this.mSpringAnim.addEndListener(onAnimationEndListener);
        this.mSpringAnim.animateToFinalPosition(this.mTargetPosition);
        this.mSpringAnim.setUniquePaintingName(isXAxis ? "X_AnimToHome" : "Y_AnimToHome", isXAxis ? "X" : "Y axis anim");
    }

    /**
     * Retargets the spring. getTargetPosition then reports the new value.
     */
    public void updatePosition(float currentPosition, float targetPosition) {
        this.mTargetPosition = targetPosition;
        if (this.mSpringAnim != null) {
            this.mSpringAnim.animateToFinalPosition(this.mTargetPosition);
        }
    }

    public float getTargetPosition() {
        return this.mTargetPosition;
    }

    /**
     * Stiffness is divided by the square of the global duration scale. A scale of 0 counts as 1.
     * For example, speed 1 with translation and a scale of 0.5 gives 449.1 / 0.25 = 1796.4
     * stiffness at damping 1.045. Any animType other than ANIM_TYPE_TRANS uses the scale table.
     */
    public static SpringForce initSpringForce(float finalPosition, int endDamping, int animType) {
        int speed = Utilities.boundToRange(ColorLauncherAppTransitionManagerImpl.sColorAnimSpeedFlag, 0, 2);
        float springDurationScale = Float.compare(ColorLauncherAppTransitionManagerImpl.sDurationScale, 0.0f) != 0 ? ColorLauncherAppTransitionManagerImpl.sDurationScale * ColorLauncherAppTransitionManagerImpl.sDurationScale : 1.0f;
        DebugLog.d(TAG, "initSpringForce: speed = " + speed + ", animType = " + animType + ", springDurationScale:" + springDurationScale);
        if (animType == ANIM_TYPE_TRANS) {
            return new SpringForce(finalPosition).setStiffness(SPRING_TRANS_PARAMS[speed][0] / springDurationScale).setDampingRatio(SPRING_TRANS_PARAMS[speed][1]);
        }
        return new SpringForce(finalPosition).setStiffness(SPRING_SCALE_PARAMS[speed][0] / springDurationScale).setDampingRatio(SPRING_SCALE_PARAMS[speed][1]);
    }

    public void start() {
        this.mSpringAnim.start();
    }

    /**
     * skipToEnd is called only when the animation reports it can skip. Otherwise end() does
     * nothing and the spring keeps running.
     */
    public void end() {
        if (this.mSpringAnim.canSkipToEnd()) {
            this.mSpringAnim.skipToEnd();
        }
    }
}
