/*
 * Works out and draws the disc behind a folder icon's previews. setup fixes the unscaled square:
 * its size comes from the device profile, it is centred across the available width and it sits
 * below the top padding. setup must run before drawing, because previewSize stays 0 until then.
 * The offset and radius getters derive the drawn circle from that square and mScale. setScale or
 * the short accept and rest animation change mScale, and each change invalidates the delegate view
 * so the disc is redrawn.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.views.ActivityContext;

/**
 * The disc behind a folder icon's previews: where it is in the icon, how big, and its scale while
 * an item hovers over the folder.
 */
public class PreviewBackground {

    /**
     * Partly transparent white fill; the stroke uses opaque white.
     */
    private static final int BG_COLOR = 0xCCFFFFFF;
    private static final int STROKE_COLOR = Color.WHITE;

    /**
     * View redrawn whenever the geometry or scale changes; it may be null, and invalidate then
     * does nothing.
     */
    protected View mInvalidateDelegate;
    protected float mScale = 1f;
    protected float mStrokeWidth;
    public int previewSize;
    public int basePreviewOffsetX;
    public int basePreviewOffsetY;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setup(Context context, ActivityContext activity, View invalidateDelegate,
            int availableSpaceX, int topPadding) {
        mInvalidateDelegate = invalidateDelegate;

        DeviceProfile grid = activity.getDeviceProfile();
        previewSize = grid.folderIconSizePx;

        // Centres the disc horizontally: 200 px of space and a 120 px preview give 40. Integer
        // division drops the half pixel when the difference is odd.
        basePreviewOffsetX = (availableSpaceX - previewSize) / 2;
        basePreviewOffsetY = topPadding + grid.folderIconOffsetYPx;

        // Stroke width is 1dp
        mStrokeWidth = context.getResources().getDisplayMetrics().density;
        // Redraws with the new geometry if a delegate was given.
        invalidate();
    }

    /**
     * Gives only the unscaled square; mScale does not change it.
     */
    void getBounds(Rect outBounds) {
        int top = basePreviewOffsetY;
        int left = basePreviewOffsetX;
        int right = left + previewSize;
        int bottom = top + previewSize;
        outBounds.set(left, top, right, bottom);
    }

    int getRadius() {
        return previewSize / 2;
    }

    int getScaledRadius() {
        // The cast truncates, e.g. 1.1 × 60 = 66.
        return (int) (mScale * getRadius());
    }

    int getOffsetX() {
        // Shifts left by however much the radius grew, so the centre stays put. With base offset
        // 40, radius 60 and scale 1.2, the scaled radius is 72, giving 40 − 12 = 28; then 28 + 72
        // = 100, the same as the unscaled centre 40 + 60.
        return basePreviewOffsetX - (getScaledRadius() - getRadius());
    }

    int getOffsetY() {
        return basePreviewOffsetY - (getScaledRadius() - getRadius());
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    public float getScale() {
        return mScale;
    }

    void invalidate() {
        if (mInvalidateDelegate != null) {
            mInvalidateDelegate.invalidate();
        }
    }

    public void drawBackground(Canvas canvas) {
        // The one paint is shared with the stroke, so style and colour are set again on every
        // call.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(BG_COLOR);
        float radius = getScaledRadius();
        canvas.drawCircle(getOffsetX() + radius, getOffsetY() + radius, radius, mPaint);
    }

    public void drawBackgroundStroke(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(STROKE_COLOR);
        mPaint.setStrokeWidth(mStrokeWidth);
        float radius = getScaledRadius();
        // The circle is drawn 1 px inside the scaled radius, using the stroke width set in setup.
        canvas.drawCircle(getOffsetX() + radius, getOffsetY() + radius, radius - 1, mPaint);
    }

    private static final float ACCEPT_SCALE_FACTOR = 1.2f;
    private android.animation.ValueAnimator mScaleAnimator;
    private float mScaleProgress;

    /** Grows the background as an item hovers over the folder, to say it will be taken. */
    public void animateToAccept(com.android.launcher3.CellLayout cl, int cellX, int cellY) {
        animateScale(ACCEPT_SCALE_FACTOR);
    }

    /** Shrinks the background back once the item left. */
    public void animateToRest() {
        animateScale(1f);
    }

    private void animateScale(float toScale) {
        // Cancelling first stops an older animation from writing mScale alongside the new one.
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
        }
        // Starts from the current scale, so a reversal mid-way continues without a jump.
        final float fromScale = mScale;
        mScaleAnimator = android.animation.ValueAnimator.ofFloat(0f, 1f);
        mScaleAnimator.setDuration(100);
        mScaleAnimator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            mScale = fromScale + (toScale - fromScale) * f;
            // Maps scale 1 to 0 and 1.2 to 1, e.g. scale 1.1 gives 0.5.
            mScaleProgress = (mScale - 1f) / (ACCEPT_SCALE_FACTOR - 1f);
            invalidate();
        });
        mScaleAnimator.start();
    }

    /** How far the background grew toward its accepting size, 0 to 1. */
    public float getScaleProgress() {
        return mScaleProgress;
    }

    /** The drawable that the background draws; the plain disc has none. */
    public Drawable getBgDrawable() {
        return null;
    }
}
