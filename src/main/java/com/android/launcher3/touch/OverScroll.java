package com.android.launcher3.touch;

/**
 * How far a page view moves beyond its ends when the finger drags past them: less and less
 * the further the finger goes.
 */
public class OverScroll {

    private static final float OVERSCROLL_DAMP_FACTOR = 0.07f;

    private static float overScrollInfluenceCurve(float f) {
        f -= 1.0f;
        return f * f * f + 1.0f;
    }

    /**
     * The damped scroll for a drag of {@code amount} past an end of a view of size {@code max};
     * with {@code freeScroll} the drag is followed a little more loosely.
     */
    public static int dampedScroll(float amount, int max, boolean freeScroll) {
        if (Float.compare(amount, 0) == 0 || max == 0) {
            return 0;
        }
        float f = amount / max;
        f = f / (Math.abs(f)) * (overScrollInfluenceCurve(Math.abs(f)));
        // Clamp this factor, f, to -1 < f < 1
        if (Math.abs(f) >= 1) {
            f /= Math.abs(f);
        }
        float factor = freeScroll ? 2 * OVERSCROLL_DAMP_FACTOR : OVERSCROLL_DAMP_FACTOR;
        return Math.round(factor * f * max);
    }

    public static int dampedScroll(float amount, int max) {
        return dampedScroll(amount, max, false);
    }
}
