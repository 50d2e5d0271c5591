/*
 * Pages a RecyclerView one adapter item at a time, scrolling horizontally in portrait and
 * vertically in landscape. RecyclerView scrolls freely under touch. On release or cancel, the
 * fling velocity picks a page from the scroll offset and the page size that onLayout caches in
 * mPageWidth. snapToPage turns a page index into a target offset, sets a scroll duration on the
 * layout manager, smooth-scrolls there and records mCurrentPage, which snapToNextPage and
 * snapToPrePage step from. After each layout pass and each time scrolling settles, registered
 * listeners learn whether items lie beyond the first and last visible ones, and right-to-left
 * layouts mirror page indices.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Utilities;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class VHPageScrollRecyclerView extends RecyclerView implements NestedScrollingChildView {

    private static final String TAG = "VHPageScrollRecyclerView";
    private static final boolean DEBUG_SCROLL = false;

    /**
     * Extent of one page along the scroll axis in pixels; 0 means not yet measured and makes
     * snapToDestination do nothing.
     */
    protected int mPageWidth;

    /**
     * Last seen Configuration orientation, compared in onLayout to detect a rotation.
     */
    private int mOrientation;

    protected boolean mIsRTL;

    /**
     * Fling speed in pixels per second beyond which a release picks the page in the fling's
     * direction instead of the nearest one.
     */
    private static final int SNAP_VELOCITY = 200;
    private static final float ANIMATION_OFFSET_FACTOR = 0.3f;
    private static final int ONE_SECOND = 1000;
    private static final int STABLE_ANIMATION_DURATION = 360;
    /**
     * When set, every animated snap uses STABLE_ANIMATION_DURATION instead of a duration
     * proportional to the distance.
     */
    protected boolean mStableAnimationDuration = false;

    /**
     * Created lazily on the first touch event and recycled on release or cancel, so it holds one
     * gesture at a time.
     */
    private VelocityTracker mVelocityTracker;

    protected VHLinearLayoutManager mLayoutManager;

    private List<OnScrollIdleStateListener> mScrollIdleListener =
            new ArrayList<>();

    /**
     * Page last targeted by snapToPage or set from outside; free scrolling does not update it, nor
     * does a snap that finds the view already on the target.
     */
    private int mCurrentPage;

    public VHPageScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Landscape screens page vertically and portrait screens horizontally; see
        // getViewOrientation.
        mOrientation = context.getResources().getConfiguration().orientation;
        int layoutOrientation = getViewOrientation(mOrientation);
        mLayoutManager = new VHLinearLayoutManager(context, layoutOrientation, false);

        mIsRTL = Utilities.isRtl(context.getResources());
        setLayoutManager(mLayoutManager);
        setHasFixedSize(true);

        // Registered here and again in onAttachedToWindow, which removes it first so it is never
        // added twice.
        addOnScrollListener(mOnScrollListener);
    }

    public VHPageScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeOnScrollListener(mOnScrollListener);
        addOnScrollListener(mOnScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeOnScrollListener(mOnScrollListener);
        super.onDetachedFromWindow();
    }

    public void hide() {
        // Jumps without animation and leaves mCurrentPage unchanged.
        scrollToPosition(0);
    }

    public boolean isScrolledToStart() {
        return mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    /**
     * True only when the final adapter item is fully on screen, not merely partly visible.
     */
    public boolean isScrolledToEnd() {
        int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();
        return lastVisibleItem == (totalItemCount - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change in bounds can follow a rotation, so the orientation check is skipped on
        // ordinary relayouts.
        if (changed) {
            int newOrientation = getResources().getConfiguration().orientation;
            if (DebugLog.DEBUG_LAYOUT) {
                DebugLog.debugLayout(TAG, "onLayout, orientation = " + newOrientation
                        + ", mOrientation = " + mOrientation + ", left = " + left + ", top = " + top
                        + ", right = " + right + ", bottom = " + bottom + ", width = "
                        + getMeasuredWidth() + ", height = " + getMeasuredHeight() +
                        ", this = " + this);
            }
            if (mOrientation != newOrientation) {
                mOrientation = newOrientation;
                int layoutOrientation = getViewOrientation(mOrientation);
                mLayoutManager.setOrientation(layoutOrientation);
                // The page size is measured again below, along the new axis.
                mPageWidth = 0;
            }
        }

        // Measured here because children exist only after super.onLayout has placed them; with no
        // children in vertical mode it stays 0 and is retried on the next layout.
        if (mPageWidth == 0) {
            mPageWidth = getScrollPageDistance();
        }

        if (DebugLog.DEBUG_LAYOUT) {
            DebugLog.debugLayout(TAG, "onLayout, mPageWidth = " + mPageWidth);
        }

        // Runs on every layout pass so listeners learn the edge state after data or size changes,
        // not only after a scroll ends.
        dispatchScrollIdleState();
    }

    private void obtainVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // RecyclerView does the dragging and flinging; this override only adds snapping after the
        // gesture ends.
        super.onTouchEvent(evt);

        obtainVelocityTracker(evt);

        final int action = evt.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Units of 1000 give pixels per second, the same scale as SNAP_VELOCITY.
                velocityTracker.computeCurrentVelocity(ONE_SECOND);

                boolean isLandScape = isLandScape();
                int velocity = (int) getVelocity(isLandScape, velocityTracker);
                // Cancel is treated like a release, so an interrupted gesture still settles on a
                // page.
                snapToDestination(isLandScape, velocity);

                releaseVelocityTracker();
                break;

            default:
                break;
        }

        // Always consumes the event, whatever super returned.
        return true;
    }

    private int getViewOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
    }

    protected boolean isLandScape() {
        return getViewOrientation(
                getResources().getConfiguration().orientation) == LinearLayout.VERTICAL;
    }

    /**
     * A positive velocity, the finger moving right or down, rounds the page down, a negative one
     * rounds up, and a slow release picks the nearest page. Example with mPageWidth 1000 and
     * offset 1300: fast positive gives 1, fast negative gives (1300 + 1000) / 1000 = 2, slow gives
     * (1300 + 500) / 1000 = 1; at offset 1600 a slow release gives 2.
     */
    private void snapToDestination(boolean isVertical, int velocity) {
        if (mPageWidth == 0) {
            DebugLog.w(TAG, "snapToDestination, page width is 0!");
            return;
        }
        int whichPage;
        int scrollX = computeScrollOffset(isVertical);
        if (velocity > SNAP_VELOCITY) {
            whichPage = scrollX / mPageWidth;
        } else if (velocity < -SNAP_VELOCITY) {
            whichPage = (scrollX + mPageWidth) / mPageWidth;
        } else {
            whichPage = (int) ((scrollX + mPageWidth / 2.0f) / mPageWidth);
        }

        // In right-to-left layouts the offset-derived index is mirrored: with 5 pages, 1 becomes
        // 3.
        if (mIsRTL) {
            whichPage = getPageCount() - 1 - whichPage;
        }

        snapToPage(isVertical, whichPage);
    }

    private int computeScrollOffset(boolean isVertical) {
        return isVertical ? computeVerticalScrollOffset() : computeHorizontalScrollOffset();
    }

    /**
     * Returns 0 when no tracker exists, which snapToDestination treats as a slow release.
     */
    private float getVelocity(boolean isVertical, VelocityTracker velocityTracker) {
        float velocity = 0;
        if (velocityTracker == null) {
            DebugLog.w(TAG, "getVelocity, tracker is null!");
        } else {
            velocity = isVertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
        }
        return velocity;
    }

    /**
     * Clamps the index to existing pages, so with no pages it becomes 0. In right-to-left layouts
     * the target offset is mirrored back, undoing the mirroring in snapToDestination.
     * smoothScrollToPosition receives the page index, which relies on one adapter item per page.
     */
    public void snapToPage(boolean isVertical, int whichPage) {
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));

        int scrollX;
        final int scrollOffset = computeScrollOffset(isVertical);
        if (mIsRTL) {
            scrollX = (getPageCount() - 1 - whichPage) * mPageWidth;
        } else {
            scrollX = whichPage * mPageWidth;
        }
        if (scrollOffset != scrollX) {
            mCurrentPage = whichPage;

            final int delta = scrollX - scrollOffset;
            // 0.3 ms per pixel with a 120 ms floor: a 1000 px move takes 300 ms, while a 200 px
            // move would take 60 ms and is raised to 120.
            int duration = Math.max((int) (ANIMATION_OFFSET_FACTOR * Math.abs(delta)), 120);
            if (mStableAnimationDuration) {
                duration = STABLE_ANIMATION_DURATION;
            }
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                ((VHLinearLayoutManager) layoutManager).setScrollTime(duration);
            }

            // mCurrentPage is already set before the animation finishes.
            smoothScrollToPosition(whichPage);

            invalidate();
        } else {
            // Already at the target offset: halt any scroll still running instead of starting a
            // new one.
            if (mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(ONE_SECOND);
            }
            stopScroll();
            invalidate();
        }
    }

    /**
     * The page size is the first child's extent along the scroll axis. With no children it falls
     * back to the layout manager's width when scrolling horizontally, and 0 when vertically.
     */
    private int getScrollPageDistance() {
        int distance;

        if (mLayoutManager.getChildCount() > 0) {
            View child0 = mLayoutManager.getChildAt(0);
            distance = mLayoutManager.getOrientation() == HORIZONTAL
                    ? child0.getWidth() : child0.getHeight();
        } else {
            DebugLog.w(TAG, "getScrollPageDistance no child, this = " + this);
            distance = mLayoutManager.getOrientation() == HORIZONTAL
                    ? mLayoutManager.getWidth() : 0;
        }

        return distance;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    /**
     * One adapter item is one page; returns 0 while no adapter is set.
     */
    public int getPageCount() {
        int count = 0;
        Adapter adapter = getAdapter();
        if (adapter != null) {
            count = adapter.getItemCount();
        }
        return count;
    }

    private RecyclerView.OnScrollListener mOnScrollListener =
            new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Reports the edge state once the view stops moving, whether after a drag,
                        // a fling or a snap.
                        dispatchScrollIdleState();
                    }
                }
            };

    /**
     * Synchronized with dispatch; null and duplicate listeners are ignored.
     */
    public synchronized void addScrolledItemVisibleChangeListener(OnScrollIdleStateListener listener) {
        if (listener != null && !mScrollIdleListener.contains(listener)) {
            mScrollIdleListener.add(listener);
        }
    }

    public synchronized void removeScrolledItemVisibleChangeListener(OnScrollIdleStateListener listener) {
        if (listener != null && mScrollIdleListener.contains(listener)) {
            mScrollIdleListener.remove(listener);
        }
    }

    private synchronized void dispatchScrollIdleState() {
        for (OnScrollIdleStateListener listener : mScrollIdleListener) {
            boolean[] itemsInvisible = checkItemVisibleInfo();
            listener.onScrollIdle(itemsInvisible[0], itemsInvisible[1]);
        }
    }

    /**
     * The first flag is true when the first visible position is past 0, so item 0 is off screen;
     * the second is true when the last visible position is valid and before the final item.
     * Example with 5 items: positions 2 to 3 visible give true and true, positions 0 to 1 give
     * false and true.
     */
    private boolean[] checkItemVisibleInfo() {
        int firstVisibleItemIndex = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemIndex = mLayoutManager.findLastVisibleItemPosition();

        return new boolean[] {
                firstVisibleItemIndex > 0,
                lastVisibleItemIndex >= 0 && lastVisibleItemIndex < getPageCount() - 1};
    }

    public interface OnScrollIdleStateListener {
        void onScrollIdle(boolean firstItemVisible, boolean lastItemVisible);
    }

    /**
     * Steps from mCurrentPage rather than the live offset; in right-to-left layouts the next page
     * has the lower index. The one-pixel scrollBy moves the content in the direction of travel
     * before snapToPage measures the delta, and at the last page the clamp keeps the index in
     * place.
     */
    public void snapToNextPage() {
        int position = mCurrentPage;
        boolean isVertical = isLandScape();
        if (mIsRTL) {
            scrollBy(isVertical ? 0 : -1, isVertical ? -1 : 0);
            snapToPage(isVertical, position - 1);
        } else {
            scrollBy(isVertical ? 0 : 1, isVertical ? 1 : 0);
            snapToPage(isVertical, position + 1);
        }
    }

    /**
     * Mirror of snapToNextPage, stepping one page back with the same one-pixel nudge and clamping
     * at page 0.
     */
    public void snapToPrePage() {
        int position = mCurrentPage;
        boolean isVertical = isLandScape();
        if (mIsRTL) {
            scrollBy(isVertical ? 0 : 1, isVertical ? 1 : 0);
            snapToPage(isVertical, position + 1);
        } else {
            scrollBy(isVertical ? 0 : -1, isVertical ? -1 : 0);
            snapToPage(isVertical, position - 1);
        }
    }
}
