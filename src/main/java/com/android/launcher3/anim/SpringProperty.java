package com.android.launcher3.anim;

/**
 * How an animator added to a {@link PendingAnimation} settles: its flags name the values that
 * spring, with the damping ratio and stiffness given here. DEFAULT springs nothing.
 */
public class SpringProperty {

    public static final SpringProperty DEFAULT = new SpringProperty();

    public final int flags;
    public float mDampingRatio = 0.5f;
    public float mStiffness = 1500f;

    public SpringProperty() {
        this(0);
    }

    public SpringProperty(int flags) {
        this.flags = flags;
    }

    public SpringProperty setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        return this;
    }

    public SpringProperty setStiffness(float stiffness) {
        mStiffness = stiffness;
        return this;
    }
}
