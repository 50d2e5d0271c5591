// Stand-in for the vendor UI library's ColorThemeOverlay: lays the library's theme colours
// (the colorTintControl* attributes) over a context's theme, keeping what the theme already sets.
package com.color.support.util;

import android.content.Context;
import android.util.TypedValue;

import color.support.v7.appcompat.R;

public class ColorThemeOverlay {
    private static final ColorThemeOverlay INSTANCE = new ColorThemeOverlay();

    public static ColorThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
        if (context != null) {
            context.getTheme().applyStyle(R.style.ColorSupportThemeOverlay, false);
        }
    }

    /** Whether the context's theme carries the library's theme colours. */
    public boolean isColorTheme(Context context) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(R.attr.colorTintControlNormal, value, true);
    }
}
