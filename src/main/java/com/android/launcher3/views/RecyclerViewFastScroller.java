package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.allapps.ColorAllAppsContainerView;

/**
 * The scroll bar beside the all-apps list: it draws a thumb at the list's scroll position, and a
 * drag that starts on it scrolls the list to the matching position.
 */
public class RecyclerViewFastScroller extends View
        implements ColorAllAppsContainerView.DrawAppSortUpdateListener {

    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private int mWidth;
    private int mThumbHeight;
    private RecyclerView mRv;
    private boolean mIsDragging;
    private int mDownY;
    private int mThumbOffsetY;

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbPaint.setColor(Color.GRAY);
        mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.fastscroll_thumb_height);
        updateWidth();
    }

    /** Re-reads the bar's width, after the launcher's grid changed. */
    public void updateWidth() {
        mWidth = getResources().getDimensionPixelSize(R.dimen.fastscroll_width);
        invalidate();
    }

    public void setRecyclerView(RecyclerView rv) {
        mRv = rv;
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateThumb();
            }
        });
    }

    private int getScrollRange() {
        return mRv == null ? 0 : Math.max(0,
                mRv.computeVerticalScrollRange() - mRv.computeVerticalScrollExtent());
    }

    private int getTrackLength() {
        return Math.max(0, getHeight() - mThumbHeight);
    }

    private void updateThumb() {
        int range = getScrollRange();
        mThumbOffsetY = range == 0 ? 0
                : (int) ((long) mRv.computeVerticalScrollOffset() * getTrackLength() / range);
        invalidate();
    }

    /** The list was sorted again: the thumb follows its new scroll position. */
    @Override
    public void drawAppSortUpdate(int updateValue) {
        if (mRv != null) {
            updateThumb();
        }
    }

    /**
     * Whether a point of the parent, shifted by this bar's offset in it, lies on the bar.
     */
    public boolean isHitInParent(float x, float y, Point outOffset) {
        outOffset.set(getLeft(), getTop());
        float localX = x - outOffset.x;
        float localY = y - outOffset.y;
        return getVisibility() == VISIBLE && getScrollRange() > 0
                && localX >= getWidth() - mWidth && localX <= getWidth()
                && localY >= 0 && localY <= getHeight();
    }

    /**
     * Handles a touch given in the parent's coordinates; returns true while the bar drags the
     * list.
     */
    public boolean handleTouchEvent(MotionEvent ev, Point offset) {
        int y = (int) ev.getY() - offset.y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mIsDragging) {
                    scrollTo(y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUpEvent();
                break;
        }
        return mIsDragging;
    }

    /** Ends a drag of the bar. */
    public void handleUpEvent() {
        mIsDragging = false;
    }

    private void scrollTo(int y) {
        int track = getTrackLength();
        if (mRv == null || track == 0) {
            return;
        }
        float progress = Math.max(0f, Math.min(1f, (y - mThumbHeight / 2f) / track));
        int target = (int) (progress * getScrollRange());
        mRv.scrollBy(0, target - mRv.computeVerticalScrollOffset());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getScrollRange() == 0) {
            return;
        }
        canvas.drawRect(getWidth() - mWidth, mThumbOffsetY, getWidth(),
                mThumbOffsetY + mThumbHeight, mThumbPaint);
    }
}
