/*
 * Draws an icon bitmap stretched into the drawable's bounds, using a paint whose color filter
 * greys it while disabled and whose alpha follows setAlpha. Presses come in through the drawable
 * state: onStateChange starts an ObjectAnimator on the SCALE property, whose setter stores mScale
 * and repaints. draw then scales the canvas about the bounds' center by that value. setScale
 * cancels any running press animation, so the animator does not overwrite the value the caller
 * set.
 */
package com.android.launcher3;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;

/**
 * The drawable of an app icon: its bitmap, scaled down a little while pressed, and greyed out
 * while the app is disabled.
 */
public class FastBitmapDrawable extends Drawable {

    /**
     * Scale the press animation runs to when the pressed style is 1; for example, 100 px bounds
     * are drawn about 110 px wide, centered on the same point.
     */
    private static final float PRESSED_SCALE = 1.1f;
    /**
     * Subtracted from full saturation in updateFilter, so 1 gives saturation 0 and a disabled icon
     * is drawn fully grey.
     */
    private static final float DISABLED_DESATURATION = 1f;
    /**
     * Length in milliseconds of each press or release scale animation.
     */
    private static final int CLICK_FEEDBACK_DURATION = 200;

    /** The filter of an app whose start is limited: its icon is drawn grey. */
    protected static final ColorFilter sLimitColorFilter;
    static {
        ColorMatrix limit = new ColorMatrix();
        limit.setSaturation(0f);
        sLimitColorFilter = new ColorMatrixColorFilter(limit);
    }

    /**
     * Bitmap filtering and anti-aliasing start on, and setFilterBitmap always switches both flags
     * together.
     */
    protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    protected Bitmap mBitmap;
    protected int mIconColor;

    private boolean mIsPressed;
    private boolean mIsDisabled;
    private float mScale = 1;
    /**
     * Kept beside the paint's alpha, in the range 0 to 255, so setAlpha can skip the repaint when
     * the value is unchanged.
     */
    private int mAlpha = 255;
    // Style of the pressed animation: 1 scales the icon while pressed, 2 keeps it at full size.
    private int mPressedAnimStyle = 1;
    /**
     * The last press animation started; it is cleared only when setScale or a new press change
     * cancels it.
     */
    private ObjectAnimator mScaleAnimation;

    /**
     * Lets ObjectAnimator drive mScale; each set repaints, so every animation frame redraws the
     * icon at the new scale.
     */
    private static final Property<FastBitmapDrawable, Float> SCALE =
            new Property<FastBitmapDrawable, Float>(Float.TYPE, "scale") {
                @Override
                public Float get(FastBitmapDrawable fastBitmapDrawable) {
                    return fastBitmapDrawable.mScale;
                }

                @Override
                public void set(FastBitmapDrawable fastBitmapDrawable, Float value) {
                    fastBitmapDrawable.mScale = value;
                    fastBitmapDrawable.invalidateSelf();
                }
            };

    public FastBitmapDrawable(Bitmap b) {
        this(b, 0);
    }

    public FastBitmapDrawable(BitmapInfo info) {
        this(info.icon, info.color);
    }

    protected FastBitmapDrawable(Bitmap b, int iconColor) {
        mBitmap = b;
        mIconColor = iconColor;
        setFilterBitmap(true);
    }

    /** The drawable for an item's icon, greyed out when the item is disabled. */
    public static FastBitmapDrawable newIcon(Context context, ItemInfoWithIcon info) {
        FastBitmapDrawable drawable = new FastBitmapDrawable(info.bitmap);
        drawable.setIsDisabled(info.isDisabled());
        return drawable;
    }

    @Override
    public final void draw(Canvas canvas) {
        // At scale 1 the save, scale and restore are skipped; otherwise the canvas is restored to
        // its saved count so the scale does not carry into later drawing.
        if (mScale != 1f) {
            int count = canvas.save();
            Rect bounds = getBounds();
            canvas.scale(mScale, mScale, bounds.exactCenterX(), bounds.exactCenterY());
            drawInternal(canvas, bounds);
            canvas.restoreToCount(count);
        } else {
            drawInternal(canvas, getBounds());
        }
    }

    protected void drawInternal(Canvas canvas, Rect bounds) {
        // A null source rect draws the whole bitmap, stretched to fill the bounds.
        canvas.drawBitmap(mBitmap, null, bounds, mPaint);
    }

    public int getIconColor() {
        return mIconColor;
    }

    /** Shows another bitmap, as after the icon was redrawn. */
    public void updateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidateSelf();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        if (mAlpha != alpha) {
            mAlpha = alpha;
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        mPaint.setFilterBitmap(filterBitmap);
        mPaint.setAntiAlias(filterBitmap);
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    public void setScale(float scale) {
        // A running press animation is cancelled first, or its next frame would replace the value
        // set here.
        if (mScaleAnimation != null) {
            mScaleAnimation.cancel();
            mScaleAnimation = null;
        }
        mScale = scale;
        invalidateSelf();
    }

    public float getAnimatedScale() {
        // Reports 1 unless a press animation is still held, so a scale set directly through
        // setScale reads as 1 here.
        return mScaleAnimation == null ? 1 : mScale;
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view hand this drawable its state, so onStateChange sees
        // presses.
        return true;
    }

    public void setPressedAnimStyle(int style) {
        mPressedAnimStyle = style;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean isPressed = false;
        // The icon counts as pressed if state_pressed appears anywhere in the array; all other
        // states are ignored.
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                isPressed = true;
                break;
            }
        }
        // Only a change between pressed and not pressed starts an animation; a repeated state
        // returns false and leaves the current one running.
        if (mIsPressed != isPressed) {
            mIsPressed = isPressed;

            if (mScaleAnimation != null) {
                mScaleAnimation.cancel();
                mScaleAnimation = null;
            }

            // Style 1 grows to PRESSED_SCALE while pressed. Any other style, and every release,
            // animates to 1 from the current scale, so an interrupted press still ends at full
            // size.
            float target = (mIsPressed && mPressedAnimStyle == 1) ? PRESSED_SCALE : 1f;
            mScaleAnimation = ObjectAnimator.ofFloat(this, SCALE, target);
            mScaleAnimation.setDuration(CLICK_FEEDBACK_DURATION);
            mScaleAnimation.start();
            return true;
        }
        return false;
    }

    public void setIsDisabled(boolean isDisabled) {
        if (mIsDisabled != isDisabled) {
            mIsDisabled = isDisabled;
            updateFilter();
        }
    }

    public boolean isDisabled() {
        return mIsDisabled;
    }

    /** Whether the icon is of an app whose start is limited. */
    protected boolean isLimitType() {
        return false;
    }

    /**
     * Updates the paint to reflect the current brightness and saturation.
     */
    protected void updateFilter() {
        if (mIsDisabled) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 1 - 1 = 0 turns the icon grey; a new filter is built each time the icon
            // becomes disabled.
            matrix.setSaturation(1f - DISABLED_DESATURATION);
            mPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            mPaint.setColorFilter(null);
        }
        invalidateSelf();
    }
}
