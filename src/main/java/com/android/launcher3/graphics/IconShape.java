package com.android.launcher3.graphics;

/**
 * The shape in which the current icon theme draws the icons' backgrounds, decided again each time
 * the theme's icon config is read: the theme's background scale against the standard size.
 */
public final class IconShape {

    private static IconShape sShape = new IconShape(1f);

    private final float mScale;

    private IconShape(float scale) {
        mScale = scale;
    }

    public static IconShape getShape() {
        return sShape;
    }

    /** Takes the background scale of the theme just read (1 for the standard size). */
    public static void decideCurrentShape(float backgroundScale) {
        sShape = new IconShape(backgroundScale);
    }

    @Override
    public String toString() {
        return "IconShape(scale=" + mScale + ")";
    }
}
