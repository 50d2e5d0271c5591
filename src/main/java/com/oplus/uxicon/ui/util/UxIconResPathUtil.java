package com.oplus.uxicon.ui.util;

import android.util.DisplayMetrics;

/**
 * Where the system keeps the common theme icon files: one directory per density bucket.
 */
final class UxIconResPathUtil {
    static final String MY_COMMON_ICON_THEME_FILE_PATH = "/my_product/media/theme/uxicons/common/";

    private UxIconResPathUtil() {
    }

    /** The density bucket's name, such as "xxhdpi" for 480 dpi. */
    static String getDensityName(int density) {
        if (density <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
