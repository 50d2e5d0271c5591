/*
 * Holds the settings of one state change animation: its duration, whether the user drives it, a
 * bit mask of the parts to play and one optional interpolator per animated property. Callers test
 * the mask through the helpers below and fetch interpolators with a fallback, so an unset slot
 * defers to the caller's default.
 */
package com.android.launcher3.states;

import android.view.animation.Interpolator;

/**
 * How a state change animates: its duration, which parts it animates and their interpolators.
 */
public class StateAnimationConfig {

    /** Animates the state's property changes. */
    public static final int PLAY_ANIMATION = 1 << 0;
    /** Plays the state's non-interruptible atomic changes. */
    public static final int PLAY_ATOMIC_OVERVIEW_SCALE = 1 << 1;
    public static final int PLAY_ATOMIC_OVERVIEW_PEEK = 1 << 2;
    public static final int SKIP_OVERVIEW = 1 << 3;
    public static final int SKIP_DEPTH_CONTROLLER = 1 << 4;
    /**
     * The default mask is 0b111 = 7: all three play bits are on and both skip bits are off.
     */
    public static final int ANIM_ALL_COMPONENTS = PLAY_ANIMATION | PLAY_ATOMIC_OVERVIEW_SCALE
            | PLAY_ATOMIC_OVERVIEW_PEEK;

    /**
     * These are array indices, not bits, so they must not be OR-ed together; slot 0 has no
     * constant.
     */
    public static final int ANIM_WORKSPACE_SCALE = 1;
    public static final int ANIM_WORKSPACE_TRANSLATE = 2;
    public static final int ANIM_WORKSPACE_FADE = 3;
    public static final int ANIM_HOTSEAT_SCALE = 4;
    public static final int ANIM_HOTSEAT_TRANSLATE = 5;
    public static final int ANIM_OVERVIEW_SCALE = 6;
    public static final int ANIM_OVERVIEW_TRANSLATE_X = 7;
    public static final int ANIM_OVERVIEW_TRANSLATE_Y = 8;
    public static final int ANIM_OVERVIEW_FADE = 9;
    public static final int ANIM_ALL_APPS_FADE = 10;
    public static final int ANIM_OVERVIEW_SCRIM_FADE = 11;
    public static final int ANIM_ALL_APPS_HEADER_FADE = 12;
    public static final int ANIM_OVERVIEW_MODAL = 13;
    public static final int ANIM_DEPTH = 14;
    /**
     * Sizes the interpolator array, so it must stay above the highest id, 14.
     */
    private static final int ANIM_TYPES_COUNT = 15;

    public long duration;
    public boolean userControlled;
    public int animFlags = ANIM_ALL_COMPONENTS;

    private final Interpolator[] mInterpolators = new Interpolator[ANIM_TYPES_COUNT];

    /**
     * Overwrites every field of target; interpolators are copied as references into target's own
     * array, so a later setInterpolator call on either object does not change the other.
     */
    public void copyTo(StateAnimationConfig target) {
        target.duration = duration;
        target.animFlags = animFlags;
        target.userControlled = userControlled;
        System.arraycopy(mInterpolators, 0, target.mInterpolators, 0, ANIM_TYPES_COUNT);
    }

    /** The interpolator set for {@code animId}, else {@code fallback}. */
    public Interpolator getInterpolator(int animId, Interpolator fallback) {
        return mInterpolators[animId] == null ? fallback : mInterpolators[animId];
    }

    public void setInterpolator(int animId, Interpolator interpolator) {
        mInterpolators[animId] = interpolator;
    }

    public boolean playAtomicOverviewScaleComponent() {
        return hasAnimationFlag(PLAY_ATOMIC_OVERVIEW_SCALE);
    }

    public boolean playAtomicOverviewPeekComponent() {
        return hasAnimationFlag(PLAY_ATOMIC_OVERVIEW_PEEK);
    }

    public boolean playNonAtomicComponent() {
        return hasAnimationFlag(PLAY_ANIMATION);
    }

    /**
     * True when any bit of flag is set: with animFlags = 1, hasAnimationFlag(ANIM_ALL_COMPONENTS)
     * gives 1 & 7 = 1, so it returns true.
     */
    public boolean hasAnimationFlag(int flag) {
        return (animFlags & flag) != 0;
    }
}
