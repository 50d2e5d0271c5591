/*
 * Clips the image to a rounded rectangle of the view's full size once setRoundRadius has set a
 * positive radius. With a zero or negative radius it draws as a plain ImageView. The radius is in
 * pixels, since it is passed straight to Path.addRoundRect.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose corners are rounded by the given radius.
 */
public class RoundImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private int mRoundRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRoundRadius(int radius) {
        mRoundRadius = radius;
        // Redraws so that the new radius shows at once.
        invalidate();
    }

    public int getRoundRadius() {
        return mRoundRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative radius skips both the path and the save/restore.
        if (mRoundRadius > 0) {
            mClipPath.reset();
            mRect.set(0, 0, getWidth(), getHeight());
            mClipPath.addRoundRect(mRect, mRoundRadius, mRoundRadius, Path.Direction.CW);
            // Restoring to this count removes the clip before anything else is drawn on the
            // canvas.
            int count = canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(count);
        } else {
            super.onDraw(canvas);
        }
    }
}
