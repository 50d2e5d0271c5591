// Stand-in for the vendor UI library's ColorChangeTextUtil: limits how far the user's font scale
// may enlarge text, by size level (1 smallest cap to 5 largest).
package com.color.support.util;

public class ColorChangeTextUtil {
    private static final float[] MAX_SCALE = {1.0f, 1.15f, 1.3f, 1.45f, 1.6f};

    /**
     * size is a pixel size that already carries the font scale fontScale; the result carries at
     * most the scale that the level allows.
     */
    public static float getSuitableFontSize(float size, float fontScale, int level) {
        if (fontScale <= 0) {
            return size;
        }
        int index = Math.max(1, Math.min(level, MAX_SCALE.length)) - 1;
        float base = size / fontScale;
        return base * Math.min(fontScale, MAX_SCALE[index]);
    }
}
