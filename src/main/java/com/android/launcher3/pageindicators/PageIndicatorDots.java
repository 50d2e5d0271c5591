/*
 * Draws one circle per page, with the active page's circle in the active color and the rest in the
 * inactive color. setMarkersCount stores the page count and asks for a new layout, and
 * setActiveMarker redraws only when the page changes. onMeasure and onDraw both size everything
 * from one dot radius, so the measured width and the dot positions stay consistent.
 */
package com.android.launcher3.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A page indicator of one dot a page, the active page's dot filled, the others faint.
 */
public class PageIndicatorDots extends View implements PageIndicator {

    private static final int ACTIVE_COLOR = Color.WHITE;
    private static final int INACTIVE_COLOR = 0x80FFFFFF;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private int mNumPages;
    private int mActivePage;

    public PageIndicatorDots(Context context) {
        this(context, null);
    }

    public PageIndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius is 3 dp converted to pixels; for example, a density of 2 gives a 6 px radius.
        mDotRadius = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setScroll(int currentScroll, int totalScroll) {
    }

    @Override
    public void setActiveMarker(int activePage) {
        if (mActivePage != activePage) {
            mActivePage = activePage;
            invalidate();
        }
    }

    @Override
    public void setMarkersCount(int numMarkers) {
        mNumPages = numMarkers;
        // With zero or one page, the view is INVISIBLE rather than GONE, so it still takes its
        // space in the layout.
        setVisibility(numMarkers > 1 ? VISIBLE : INVISIBLE);
        requestLayout();
    }

    public int getActivePage() {
        return mActivePage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unconstrained width fits each dot plus its gap (3 radii per page) and a 2-radius
        // margin; for example, 4 pages at r = 6 give (12 + 2) × 6 = 84 px.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : (int) ((mNumPages * 3 + 2) * mDotRadius);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (4 * mDotRadius);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float circleGap = 3 * mDotRadius;
        // This centers the row of dots. For example, with width 84, 4 pages and r = 6 (gap 18),
        // startX = (84 − 72 + 6) / 2 = 9. The first center is then 15 and the last is 69, leaving
        // 9 px on each side.
        float startX = (getWidth() - mNumPages * circleGap + mDotRadius) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mNumPages; i++) {
            mCirclePaint.setColor(i == mActivePage ? ACTIVE_COLOR : INACTIVE_COLOR);
            canvas.drawCircle(startX + i * circleGap + mDotRadius, y, mDotRadius, mCirclePaint);
        }
    }
}
