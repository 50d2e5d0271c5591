// Stand-in for the vendor framework's ConfigurationWrapper. The vendor's framework carries a
// theme-change counter, theme flags, the flip font and the UX icon configuration in every
// Configuration it hands out; this stand-in keeps the one current set for the process.
package com.color.inner.content.res;

import android.content.res.Configuration;

public class ConfigurationWrapper {
    private static int sThemeChanged = 1;
    private static long sThemeChangedFlags;
    private static int sFlipFont;
    private static long sUxIconConfig;

    public static int getThemeChanged(Configuration configuration) {
        return sThemeChanged;
    }

    public static long getThemeChangedFlags(Configuration configuration) {
        return sThemeChangedFlags;
    }

    public static int getFlipFont(Configuration configuration) {
        return sFlipFont;
    }

    /** The merged UX icon configuration; a new value counts as a theme change. */
    public static void setUxIconConfig(Configuration configuration, long value) {
        if (sUxIconConfig != value) {
            sUxIconConfig = value;
            sThemeChanged++;
        }
    }
}
