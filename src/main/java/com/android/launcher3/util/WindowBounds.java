/*
 * Holds a window's bounds and the insets inside them as one value, whose equality and hash both
 * depend on the two rectangles.
 */
package com.android.launcher3.util;

import android.graphics.Rect;

/**
 * The bounds of a window and the insets inside them.
 */
public class WindowBounds {

    public final Rect bounds;
    public final Rect insets;

    public WindowBounds(Rect bounds, Rect insets) {
        // The rectangles are kept as given, not copied.
        this.bounds = bounds;
        this.insets = insets;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WindowBounds)) {
            return false;
        }
        WindowBounds other = (WindowBounds) obj;
        return other.bounds.equals(bounds) && other.insets.equals(insets);
    }

    @Override
    public int hashCode() {
        return bounds.hashCode() * 31 + insets.hashCode();
    }
}
