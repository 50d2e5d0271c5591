/*
 * Highlights the child of a RecyclerView that holds keyboard focus. onDraw runs before the items
 * draw, so a translucent grey rounded rectangle over the child's bounds ends up beneath its
 * content.
 */
package com.android.launcher3.keyboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a rounded highlight behind the item of a list that has keyboard focus.
 */
public class FocusedItemDecorator extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final RectF mRect = new RectF();
    private final float mRadius;

    public FocusedItemDecorator(View container) {
        // An alpha of 0x40 out of 0xFF makes the grey about 25% opaque.
        mPaint.setColor(Color.argb(0x40, 0x80, 0x80, 0x80));
        // The radius is 8dp in pixels: at density 2.0 it is 16px.
        mRadius = 8 * container.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View focused = parent.getFocusedChild();
        // Without a focused child, or when that child no longer holds focus, nothing is drawn.
        if (focused == null || !focused.hasFocus()) {
            return;
        }
        mRect.set(focused.getLeft(), focused.getTop(), focused.getRight(), focused.getBottom());
        c.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
