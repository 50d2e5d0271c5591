/*
 * Draws an icon from an optional background and an optional foreground drawable under a mask taken
 * from the config. onBoundsChange scales the config's 150-unit mask path to the bounds, or uses
 * the whole bounds when there is no path, and sizes the background to the bounds and the
 * foreground to the config's foreground-to-icon ratio, centred. draw then paints an optional
 * offset shadow of the mask, the clipped background, and the foreground, clipped or not. Alpha and
 * colour filter pass to both layers.
 */
package com.oplus.uxicon.ui.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon built to the icon style: the background layer fills the icon size and is clipped to the
 * mask; the foreground layer is centred at the foreground size on top, clipped too when the
 * config asks. A shadow, when asked, is drawn under the mask.
 */
public class UxCustomAdaptiveIconDrawable extends Drawable {
    /**
     * Side of the square the config's mask path is drawn in; the scale factors divide by it.
     */
    private static final float MASK_SIZE = 150f;

    private final Drawable mBackground;
    private final Drawable mForeground;
    private final UxCustomAdaptiveIconConfig mConfig;
    private final Path mMask = new Path();
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UxCustomAdaptiveIconDrawable(Drawable background, Drawable foreground,
            UxCustomAdaptiveIconConfig config) {
        mBackground = background;
        mForeground = foreground;
        mConfig = config;
        // The shadow is black at alpha 0x33, about a fifth opaque.
        mShadowPaint.setColor(Color.argb(0x33, 0, 0, 0));
    }

    @Override
    public int getIntrinsicWidth() {
        return mConfig.mIconSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mConfig.mIconSize;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mMask.reset();
        if (mConfig.mMaskPath != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(bounds.width() / MASK_SIZE, bounds.height() / MASK_SIZE);
            matrix.postTranslate(bounds.left, bounds.top);
            mConfig.mMaskPath.transform(matrix, mMask);
        } else {
            mMask.addRect(bounds.left, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);
        }
        if (mBackground != null) {
            mBackground.setBounds(bounds);
        }
        if (mForeground != null) {
            // For example, icon size 144 and foreground size 96 give a scale of 0.667. With 144 px
            // bounds at left 0, w is 96 and left is 72 - 48 = 24. An icon size of 0 keeps the
            // scale at 1, so there is no division by zero.
            float scale = mConfig.mIconSize > 0 ? (float) mConfig.mForegroundSize / mConfig.mIconSize : 1f;
            int w = Math.round(bounds.width() * scale);
            int h = Math.round(bounds.height() * scale);
            int left = bounds.centerX() - w / 2;
            int top = bounds.centerY() - h / 2;
            mForeground.setBounds(left, top, left + w, top + h);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mConfig.mShadow) {
            canvas.save();
            // The shadow is the mask moved down by a fiftieth of the height, e.g. 3 px for a 150
            // px icon.
            canvas.translate(0, getBounds().height() / 50f);
            canvas.drawPath(mMask, mShadowPaint);
            canvas.restore();
        }
        canvas.save();
        canvas.clipPath(mMask);
        if (mBackground != null) {
            mBackground.draw(canvas);
        }
        if (mForeground != null && mConfig.mClip) {
            mForeground.draw(canvas);
        }
        canvas.restore();
        // An unclipped foreground is drawn after the restore, so it may reach past the mask.
        if (mForeground != null && !mConfig.mClip) {
            mForeground.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (mBackground != null) {
            mBackground.setAlpha(alpha);
        }
        if (mForeground != null) {
            mForeground.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mBackground != null) {
            mBackground.setColorFilter(colorFilter);
        }
        if (mForeground != null) {
            mForeground.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
