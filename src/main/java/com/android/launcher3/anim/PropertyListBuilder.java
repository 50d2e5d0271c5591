/*
 * Accumulates one PropertyValuesHolder per call and turns the list into a single ObjectAnimator,
 * so several view properties share one timing and one interpolator.
 */
package com.android.launcher3.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;

/**
 * Collects the view properties that one animator animates together.
 */
public class PropertyListBuilder {

    private final ArrayList<PropertyValuesHolder> mProperties = new ArrayList<>();

    public PropertyListBuilder translationX(float value) {
        mProperties.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_X, value));
        return this;
    }

    public PropertyListBuilder translationY(float value) {
        mProperties.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, value));
        return this;
    }

    public PropertyListBuilder scaleX(float value) {
        mProperties.add(PropertyValuesHolder.ofFloat(View.SCALE_X, value));
        return this;
    }

    public PropertyListBuilder scaleY(float value) {
        mProperties.add(PropertyValuesHolder.ofFloat(View.SCALE_Y, value));
        return this;
    }

    /** Scales on both axes. */
    public PropertyListBuilder scale(float value) {
        // Adds two holders, one per axis, both ending at the same value.
        return scaleX(value).scaleY(value);
    }

    public PropertyListBuilder alpha(float value) {
        mProperties.add(PropertyValuesHolder.ofFloat(View.ALPHA, value));
        return this;
    }

    public ObjectAnimator build(View view) {
        // Each holder carries only an end value, so the animator starts from the view's property
        // values at the moment it starts.
        return ObjectAnimator.ofPropertyValuesHolder(view,
                mProperties.toArray(new PropertyValuesHolder[mProperties.size()]));
    }
}
