/*
 * Clips everything the children draw to a rounded rectangle covering the whole view, with a fixed
 * 16 dp corner radius. The layout's own background is drawn before dispatchDraw, so it stays
 * outside the clip.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout whose content is clipped to a rounded rectangle.
 */
public class ColorRoundBorderLayout extends RelativeLayout {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public ColorRoundBorderLayout(Context context) {
        this(context, null);
    }

    public ColorRoundBorderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRoundBorderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts 16 dp to pixels; at density 3.0 the radius is 48 px.
        mRadius = 16 * getResources().getDisplayMetrics().density;
    }

    /** The height of the content inside the border. */
    public int getContentViewHeight() {
        // Meaningful only after a measure pass; for example, a measured height of 400 with 20 px
        // top and 20 px bottom padding gives 360.
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt from the current size on each draw, so a resize needs no extra call,
        // and reusing the two fields avoids allocating while drawing.
        mClipPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Restoring to the returned count keeps the clip from reaching whatever the parent draws
        // after this view.
        int count = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }
}
