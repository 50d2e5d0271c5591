// Stand-in for the vendor icon library's IconConfigParser: packs an IconConfig into the long value
// kept in the system configuration and unpacks it, and converts its sizes between dp and px.
// Layout of the value (low bits first): theme 4 bits, shape 4, art plus 1, dark icons 1, foreign 1,
// then 5 spare bits, icon size 16 bits, foreground size 16, corner radius 16. Sizes are in
// hundredths of a dp (the panel's foreground sizes are 4800 and 6000, that is 48 and 60 dp).
// A value of 0 means the user chose nothing: the default theme with the default sizes.
package com.oplus.uxicon.helper;

import android.content.res.Resources;

public class IconConfigParser {
    public static final int THEME_DEFAULT = 1;
    public static final int DEFAULT_ICON_SIZE = 5600;
    public static final int DEFAULT_FOREGROUND_SIZE = 4000;
    public static final int DEFAULT_ICON_RADIUS = 16;

    private static final int SIZE_MASK = 0xFFFF;

    public static IconConfig parserConfig(Resources res, long value) {
        IconConfig config = new IconConfig();
        if (value == 0) {
            config.setTheme(THEME_DEFAULT);
            config.setIconSize(DEFAULT_ICON_SIZE);
            config.setForegroundSize(DEFAULT_FOREGROUND_SIZE);
            config.setIconRadius(DEFAULT_ICON_RADIUS);
            return config;
        }
        config.setTheme((int) (value & 0xF));
        config.setIconShape((int) ((value >> 4) & 0xF));
        config.setArtPlusOn((int) ((value >> 8) & 0x1));
        config.setDarkModeIcon(((value >> 9) & 0x1) != 0);
        config.setForeign(((value >> 10) & 0x1) != 0);
        config.setIconSize((int) ((value >> 16) & SIZE_MASK));
        config.setForegroundSize((int) ((value >> 32) & SIZE_MASK));
        config.setIconRadius((int) ((value >> 48) & SIZE_MASK));
        return config;
    }

    public static long mergeConfig(IconConfig config) {
        return (config.getTheme() & 0xFL)
                | ((config.getIconShape() & 0xFL) << 4)
                | ((config.getArtPlusOn() & 0x1L) << 8)
                | ((config.isDarkModeIcon() ? 1L : 0L) << 9)
                | ((config.getForeign() ? 1L : 0L) << 10)
                | ((config.getIconSize() & (long) SIZE_MASK) << 16)
                | ((config.getForegroundSize() & (long) SIZE_MASK) << 32)
                | ((config.getIconRadius() & (long) SIZE_MASK) << 48);
    }

    /** The icon size (1/100 dp) that the config shows; the default theme always has the default size. */
    public static int getCurrentIconSize(IconConfig config) {
        if (config.getTheme() == THEME_DEFAULT || config.getIconSize() <= 0) {
            return DEFAULT_ICON_SIZE;
        }
        return config.getIconSize();
    }

    /** A config size (1/100 dp) in px. */
    public static int getPxFromIconConfigDp(float density, float dp) {
        return Math.round(dp * density / 100f);
    }

    /** A size in px as a config size (1/100 dp). */
    public static int getDpFromIconConfigPx(float density, int px) {
        return density <= 0 ? px * 100 : Math.round(px * 100f / density);
    }
}
