/*
 * Compile-time constants for the Color build, where icon normalization is switched off exactly
 * when IS_COLOR_VERSION is true.
 */
package com.android.launcher3.color;

public class ColorConfig {
    public static final boolean IS_COLOR_VERSION = true;
    public static final boolean DISABLE_NORMALIZER_ICON = IS_COLOR_VERSION ? true : false;
}
