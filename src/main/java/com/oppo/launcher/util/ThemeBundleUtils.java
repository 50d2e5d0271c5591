/*
 * Reads two theme booleans, immersive theme and white status bar, straight from the current
 * resources, so they follow resource qualifiers.
 */
package com.oppo.launcher.util;

import android.content.Context;

import com.oppo.launcher.R;

public class ThemeBundleUtils {
    public static boolean getImmersiveTheme(Context context) {
        return context.getResources().getBoolean(R.bool.is_immsersive_theme);
    }

    public static boolean getStatusWhite(Context context) {
        return context.getResources().getBoolean(R.bool.is_status_white);
    }
}
