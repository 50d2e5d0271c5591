package com.oplus.uxicon.ui.util;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * Builds the mask paths of the icon style panel.
 */
public class PathProvider {
    private static final PathProvider INSTANCE = new PathProvider();

    public static PathProvider getInstance() {
        return INSTANCE;
    }

    /** A rounded rectangle from (left, top) to (right, bottom) with the given corner radius. */
    public Path createRoundRectPath(float left, float top, float right, float bottom, float radius) {
        Path path = new Path();
        path.addRoundRect(left, top, right, bottom, radius, radius, Path.Direction.CW);
        return path;
    }

    /** A rounded rectangle over the rect with the given corner radius. */
    public Path getRoundRectPath(Rect rect, float radius) {
        return createRoundRectPath(rect.left, rect.top, rect.right, rect.bottom, radius);
    }
}
