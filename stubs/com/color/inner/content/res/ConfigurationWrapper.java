// Stand-in for the vendor framework's ConfigurationWrapper. The vendor's framework carries a
// theme-change counter, theme flags, the flip font and the UX icon configuration in every
// Configuration it hands out; this stand-in keeps the one current set for the process, in the
// configuration extras of the OplusBaseConfiguration stand-in.
package com.color.inner.content.res;

import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;

public class ConfigurationWrapper {
    private static OplusBaseConfiguration.OplusExtraConfiguration extras(Configuration configuration) {
        return OplusBaseConfiguration.of(configuration).mOplusExtraConfiguration;
    }

    public static int getThemeChanged(Configuration configuration) {
        return extras(configuration).mThemeChanged;
    }

    public static long getThemeChangedFlags(Configuration configuration) {
        return extras(configuration).mThemeChangedFlags;
    }

    public static int getFlipFont(Configuration configuration) {
        return extras(configuration).mFlipFont;
    }

    /** The merged UX icon configuration; a new value counts as a theme change. */
    public static void setUxIconConfig(Configuration configuration, long value) {
        OplusBaseConfiguration.OplusExtraConfiguration extras = extras(configuration);
        synchronized (extras) {
            if (extras.mUxIconConfig != value) {
                extras.mUxIconConfig = value;
                extras.mThemeChanged++;
            }
        }
    }
}
