package com.android.launcher3.anim;

import android.animation.TimeInterpolator;
import android.util.Property;
import android.view.View;

/**
 * Sets a view property either at once (this class) or as part of an animation
 * ({@link PendingAnimation}).
 */
public class PropertySetter {

    public static final PropertySetter NO_ANIM_PROPERTY_SETTER = new PropertySetter();

    public void setViewAlpha(View view, float alpha, TimeInterpolator interpolator) {
        if (view != null) {
            view.setAlpha(alpha);
            updateVisibility(view);
        }
    }

    public <T> void setFloat(T target, Property<T, Float> property, float value,
            TimeInterpolator interpolator) {
        property.set(target, value);
    }

    public <T> void setInt(T target, Property<T, Integer> property, int value,
            TimeInterpolator interpolator) {
        property.set(target, value);
    }

    /** A fully transparent view is made INVISIBLE, any other is made VISIBLE. */
    static void updateVisibility(View view) {
        int visibility = view.getAlpha() < 0.001f ? View.INVISIBLE : View.VISIBLE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
