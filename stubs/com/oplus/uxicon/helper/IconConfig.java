// Stand-in for the vendor icon library's IconConfig: the user's icon style (theme, shape, sizes,
// corner radius, art plus and dark icons). IconConfigParser packs it into the one long value that
// the system keeps in its configuration.
package com.oplus.uxicon.helper;

/**
 * Holds the icon style as plain fields, with no checks on the values it is given. copy() builds a
 * new config through setPropertyTo. hasChanged compares every field, art plus through
 * isArtChanged, and a null config always counts as changed. isOnlySizeChanged copies the other
 * config, gives the copy this icon size, and is true only when the sizes differ and nothing else
 * does.
 */
public class IconConfig {
    private int mTheme;
    private int mIconShape;
    private int mIconSize;
    private int mForegroundSize;
    private int mIconRadius;
    private int mArtPlusOn;
    private boolean mDarkModeIcon;
    private boolean mForeign;

    public int getTheme() {
        return mTheme;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    public int getIconShape() {
        return mIconShape;
    }

    public void setIconShape(int iconShape) {
        mIconShape = iconShape;
    }

    public int getIconSize() {
        return mIconSize;
    }

    public void setIconSize(int iconSize) {
        mIconSize = iconSize;
    }

    public int getForegroundSize() {
        return mForegroundSize;
    }

    public void setForegroundSize(int foregroundSize) {
        mForegroundSize = foregroundSize;
    }

    public int getIconRadius() {
        return mIconRadius;
    }

    public void setIconRadius(int iconRadius) {
        mIconRadius = iconRadius;
    }

    public int getArtPlusOn() {
        return mArtPlusOn;
    }

    public void setArtPlusOn(int artPlusOn) {
        mArtPlusOn = artPlusOn;
    }

    public boolean isDarkModeIcon() {
        return mDarkModeIcon;
    }

    public void setDarkModeIcon(boolean darkModeIcon) {
        mDarkModeIcon = darkModeIcon;
    }

    public boolean getForeign() {
        return mForeign;
    }

    public void setForeign(boolean foreign) {
        mForeign = foreign;
    }

    public IconConfig copy() {
        IconConfig copy = new IconConfig();
        copy.setPropertyTo(this);
        return copy;
    }

    /** Takes every property of the given config. */
    public void setPropertyTo(IconConfig config) {
        mTheme = config.mTheme;
        mIconShape = config.mIconShape;
        mIconSize = config.mIconSize;
        mForegroundSize = config.mForegroundSize;
        mIconRadius = config.mIconRadius;
        mArtPlusOn = config.mArtPlusOn;
        mDarkModeIcon = config.mDarkModeIcon;
        mForeign = config.mForeign;
    }

    public boolean hasChanged(IconConfig config) {
        return config == null || mTheme != config.mTheme || mIconShape != config.mIconShape
                || mIconSize != config.mIconSize || mForegroundSize != config.mForegroundSize
                || mIconRadius != config.mIconRadius || isArtChanged(config)
                || mDarkModeIcon != config.mDarkModeIcon || mForeign != config.mForeign;
    }

    public boolean isArtChanged(IconConfig config) {
        return config == null || mArtPlusOn != config.mArtPlusOn;
    }

    /** True when only the icon size differs from the given config. */
    public boolean isOnlySizeChanged(IconConfig config) {
        if (config == null || mIconSize == config.mIconSize) {
            return false;
        }
        IconConfig sameSize = config.copy();
        sameSize.mIconSize = mIconSize;
        return !hasChanged(sameSize);
    }

    @Override
    public String toString() {
        return "IconConfig{theme=" + mTheme + ", shape=" + mIconShape + ", iconSize=" + mIconSize
                + ", foregroundSize=" + mForegroundSize + ", radius=" + mIconRadius
                + ", artPlusOn=" + mArtPlusOn + ", darkModeIcon=" + mDarkModeIcon
                + ", foreign=" + mForeign + "}";
    }
}
