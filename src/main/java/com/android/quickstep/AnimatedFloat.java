/*
 * Holds a float that an ObjectAnimator drives through the VALUE property, whose setter goes
 * through updateValue. updateValue runs the owner's callback only when Float.compare finds the new
 * value different, so repeated equal frames cost nothing. animateToValue cancels the animator this
 * object last built, then returns a new one that the caller must start.
 */
package com.android.quickstep;

import android.animation.ObjectAnimator;
import android.util.FloatProperty;

/**
 * A float that can be animated, telling its owner each time it changes.
 */
public class AnimatedFloat {

    public static final FloatProperty<AnimatedFloat> VALUE =
            new FloatProperty<AnimatedFloat>("value") {
                @Override
                public void setValue(AnimatedFloat obj, float value) {
                    obj.updateValue(value);
                }

                @Override
                public Float get(AnimatedFloat obj) {
                    return obj.value;
                }
            };

    private final Runnable mUpdateCallback;
    private ObjectAnimator mValueAnimator;

    public float value;

    public AnimatedFloat(Runnable updateCallback) {
        mUpdateCallback = updateCallback;
    }

    public ObjectAnimator animateToValue(float start, float end) {
        // Cancelling first stops two animators from writing the value in turn; animators built
        // before the last one are not tracked.
        cancelAnimation();
        mValueAnimator = ObjectAnimator.ofFloat(this, VALUE, start, end);
        return mValueAnimator;
    }

    /** Sets the value and tells the owner, when it changed. */
    public void updateValue(float v) {
        if (Float.compare(v, value) != 0) {
            value = v;
            mUpdateCallback.run();
        }
    }

    public void cancelAnimation() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }
}
