// Stand-in for the gdxlite library's MathUtils: random numbers and clamping.
package com.coloros.gdxlite.math;

import java.util.Random;

public final class MathUtils {
    private static final Random RANDOM = new Random();

    private MathUtils() {
    }

    /** Returns a float in [0, 1). */
    public static float random() {
        return RANDOM.nextFloat();
    }

    /** Returns an int in [0, range]. */
    public static int random(int range) {
        return RANDOM.nextInt(range + 1);
    }

    /** Returns a float in [start, end). */
    public static float random(float start, float end) {
        return start + RANDOM.nextFloat() * (end - start);
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
