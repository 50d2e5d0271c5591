/*
 * Shared, stateless interpolators plus a helper that confines another interpolator to a sub-range
 * of progress. Because none of them keeps state, one constant can serve many animations at once.
 */
package com.android.launcher3.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

/**
 * The launcher's shared interpolators, named after their curve.
 */
public class Interpolators {

    /**
     * Output equals input; the playback controller drives its fraction with this so that the
     * fraction tracks elapsed time.
     */
    public static final Interpolator LINEAR = new LinearInterpolator();

    /**
     * With no factor the curve is t squared; a factor f gives t to the power 2f, so 0.75 gives
     * t^1.5 and 2 gives t^4.
     */
    public static final Interpolator ACCEL = new AccelerateInterpolator();
    public static final Interpolator ACCEL_0_75 = new AccelerateInterpolator(0.75f);
    public static final Interpolator ACCEL_2 = new AccelerateInterpolator(2);

    /**
     * Mirrors the accelerating curves as 1 - (1 - t)^(2f), so a factor of 1.5 uses exponent 3.
     */
    public static final Interpolator DEACCEL = new DecelerateInterpolator();
    public static final Interpolator DEACCEL_1_5 = new DecelerateInterpolator(1.5f);
    public static final Interpolator DEACCEL_2 = new DecelerateInterpolator(2);
    public static final Interpolator DEACCEL_2_5 = new DecelerateInterpolator(2.5f);
    public static final Interpolator DEACCEL_3 = new DecelerateInterpolator(3);

    public static final Interpolator OVERSHOOT_1_2 = new OvershootInterpolator(1.2f);

    public static final Interpolator ACCEL_DEACCEL = new AccelerateDecelerateInterpolator();

    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /** Moves a window along with the finger: quick at first, settling at the end. */
    public static final Interpolator GESTURE_WINDOW_TRANSLATE_INTERPOLATOR =
            new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    /** Maps [lowerBound, upperBound] of the input onto [0, 1], clamped, through {@code i}. */
    public static Interpolator clampToProgress(Interpolator i, float lowerBound, float upperBound) {
        // Below the range the result is 0 and above it 1; inside, the input is rescaled first,
        // e.g. bounds 0.2 and 0.6 turn t = 0.4 into 0.5 before i sees it.
        return t -> {
            if (t < lowerBound) {
                return 0;
            }
            if (t > upperBound) {
                return 1;
            }
            return i.getInterpolation((t - lowerBound) / (upperBound - lowerBound));
        };
    }
}
