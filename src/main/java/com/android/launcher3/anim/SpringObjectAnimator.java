package com.android.launcher3.anim;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;

/**
 * Moves a float property of an object from its first value to its last the way a damped spring
 * does (a unit mass with the given damping ratio and stiffness): it may overshoot, then settles
 * on the last value when the animator ends. The spring gives the motion, so an interpolator set
 * on it is not used.
 */
public class SpringObjectAnimator<T> extends ValueAnimator {

    private final float mDampingRatio;
    private final float mStiffness;

    public SpringObjectAnimator(T object, Property<T, Float> property, float minimumVisibleChange,
            float damping, float stiffness, float... values) {
        mDampingRatio = damping;
        mStiffness = stiffness;
        setFloatValues(values);
        super.setInterpolator(this::getSpringPosition);
        addUpdateListener(animation -> property.set(object, (Float) animation.getAnimatedValue()));
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
    }

    /** The spring's way from 0 to 1 at the fraction of the duration. */
    private float getSpringPosition(float fraction) {
        if (fraction >= 1f) {
            return 1f;
        }
        double omega = Math.sqrt(mStiffness);
        double t = fraction * getDuration() / 1000d;
        if (mDampingRatio < 1f) {
            double dampedOmega = omega * Math.sqrt(1 - mDampingRatio * mDampingRatio);
            return (float) (1 - Math.exp(-mDampingRatio * omega * t)
                    * (Math.cos(dampedOmega * t)
                    + mDampingRatio * omega / dampedOmega * Math.sin(dampedOmega * t)));
        } else if (mDampingRatio > 1f) {
            double root = omega * Math.sqrt(mDampingRatio * mDampingRatio - 1);
            double r1 = -mDampingRatio * omega + root;
            double r2 = -mDampingRatio * omega - root;
            return (float) (1 - (r2 * Math.exp(r1 * t) - r1 * Math.exp(r2 * t)) / (r2 - r1));
        }
        return (float) (1 - Math.exp(-omega * t) * (1 + omega * t));
    }
}
