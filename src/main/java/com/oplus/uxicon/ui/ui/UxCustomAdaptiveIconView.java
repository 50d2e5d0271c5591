/*
 * Draws the mask path set by setMask, taken as a shape in a 150 by 150 box. The path is scaled to
 * the view's size and filled grey, with a blue stroke 3 dp wide on top while the view is selected.
 * With no mask it draws nothing, and the ImageView's own drawable is not drawn because onDraw does
 * not call super.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Preview of the custom square shape: draws its mask, a path in a 150 by 150 box, scaled to the
 * view, and outlines it while selected.
 */
public class UxCustomAdaptiveIconView extends ImageView {
    private static final float MASK_SIZE = 150f;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mScaledMask = new Path();
    private final Matrix mMatrix = new Matrix();
    private Path mMask;

    public UxCustomAdaptiveIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setColor(Color.GRAY);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mStrokePaint.setColor(Color.BLUE);
    }

    public void setMask(Path mask) {
        mMask = mask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMask == null) {
            return;
        }
        // The scale is recomputed on each draw, so a resized view still fits the mask: a 300 by
        // 150 view scales x by 2 and y by 1.
        mMatrix.setScale(getWidth() / MASK_SIZE, getHeight() / MASK_SIZE);
        mMask.transform(mMatrix, mScaledMask);
        canvas.drawPath(mScaledMask, mFillPaint);
        if (isSelected()) {
            canvas.drawPath(mScaledMask, mStrokePaint);
        }
    }
}
