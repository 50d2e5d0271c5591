// Stand-in for the vendor UI library's ColorRoundRectUtil: builds rounded rectangle paths.
package com.color.support.util;

import android.graphics.Path;
import android.graphics.RectF;

public class ColorRoundRectUtil {
    private static final ColorRoundRectUtil INSTANCE = new ColorRoundRectUtil();
    private final Path mPath = new Path();

    public static ColorRoundRectUtil getInstance() {
        return INSTANCE;
    }

    /** A path round the rectangle with the given corner radius; reused by the next call. */
    public Path getPath(RectF rect, float radius) {
        mPath.reset();
        mPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return mPath;
    }
}
