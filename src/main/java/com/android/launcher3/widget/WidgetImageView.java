/*
 * Draws a bitmap scaled to fit inside the view's padding, centred and never enlarged, with an
 * optional badge drawable whose bottom-right corner sits a margin past the bitmap's. setBitmap
 * stores both and redraws. onDraw recomputes the target rectangle on each pass, so size or padding
 * changes need no extra call. getBitmapBounds returns that same rectangle rounded to whole pixels.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.R;

/**
 * Shows a widget's preview bitmap scaled into the view, with an optional badge at its corner.
 */
public class WidgetImageView extends View {

    /**
     * Bitmap filtering smooths the preview when it is drawn smaller than its pixel size.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected final RectF mDstRectF = new RectF();
    protected final int mBadgeMargin;

    protected Bitmap mBitmap;
    protected Drawable mBadge;

    public WidgetImageView(Context context) {
        this(context, null);
    }

    public WidgetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBadgeMargin = context.getResources().getDimensionPixelSize(R.dimen.profile_badge_margin);
    }

    public void setBitmap(Bitmap bitmap, Drawable badge) {
        mBitmap = bitmap;
        mBadge = badge;
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            updateDstRectF();
            canvas.drawBitmap(mBitmap, null, mDstRectF, mPaint);
            if (mBadge != null) {
                mBadge.draw(canvas);
            }
        }
    }

    /** Fits the bitmap into the padded area, centred, never scaled up. */
    protected void updateDstRectF() {
        float myWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float myHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, a 200x100 content area and a 400x100 bitmap give min(1, min(0.5, 1)) = 0.5,
        // so the bitmap is drawn 200x50 with top = (100 - 50) / 2 = 25. A 50x50 bitmap keeps scale
        // 1 and is centred.
        float scale = Math.min(1f, Math.min(myWidth / mBitmap.getWidth(),
                myHeight / mBitmap.getHeight()));
        float width = mBitmap.getWidth() * scale;
        float height = mBitmap.getHeight() * scale;
        mDstRectF.left = getPaddingLeft() + (myWidth - width) / 2;
        mDstRectF.right = mDstRectF.left + width;
        mDstRectF.top = getPaddingTop() + (myHeight - height) / 2;
        mDstRectF.bottom = mDstRectF.top + height;
        if (mBadge != null) {
            Rect bounds = mBadge.getBounds();
            // The badge keeps its own size. With right 150, margin 4 and badge width 24, left =
            // 150 + 4 - 24 = 130.
            int left = (int) (mDstRectF.right + mBadgeMargin - bounds.width());
            int top = (int) (mDstRectF.bottom + mBadgeMargin - bounds.height());
            mBadge.setBounds(left, top, left + bounds.width(), top + bounds.height());
        }
    }

    /** Where the bitmap is drawn, in this view's coordinates. */
    public Rect getBitmapBounds() {
        // updateDstRectF reads the bitmap's size, so this needs a bitmap to be set; onLongClick in
        // the sheet checks for one before calling.
        updateDstRectF();
        Rect rect = new Rect();
        mDstRectF.round(rect);
        return rect;
    }
}
