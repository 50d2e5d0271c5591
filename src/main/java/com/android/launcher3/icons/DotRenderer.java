package com.android.launcher3.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Draws the notification dot at the top corner of an icon.
 */
public class DotRenderer {

    private static final float SIZE_PERCENTAGE = 0.228f;

    private final float mCircleRadius;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DotRenderer(int iconSizePx, Path iconShapePath, int pathSize) {
        int size = Math.round(SIZE_PERCENTAGE * iconSizePx);
        if (size <= 0) {
            size = 1;
        }
        mCircleRadius = size / 2f;
    }

    public DotRenderer(int iconSizePx) {
        this(iconSizePx, null, iconSizePx);
    }

    /**
     * Draw a circle on top of the canvas according to the given params.
     */
    public void draw(Canvas canvas, DrawParams params) {
        if (params == null) {
            return;
        }
        canvas.save();
        Rect iconBounds = params.iconBounds;
        float cx = params.leftAlign ? iconBounds.left : iconBounds.right;
        float cy = iconBounds.top;
        canvas.translate(cx, cy);
        canvas.scale(params.scale, params.scale);
        mCirclePaint.setColor(params.color);
        canvas.drawCircle(0, 0, mCircleRadius, mCirclePaint);
        canvas.restore();
    }

    public static class DrawParams {
        /** The color (possibly based on the icon) to use for the dot. */
        public int color = Color.RED;
        /** The bounds of the icon that the dot is drawn on top of. */
        public Rect iconBounds = new Rect();
        /** The progress of the animation, from 0 to 1. */
        public float scale;
        /** Whether the dot should align to the top left of the icon rather than the top right. */
        public boolean leftAlign;
    }
}
