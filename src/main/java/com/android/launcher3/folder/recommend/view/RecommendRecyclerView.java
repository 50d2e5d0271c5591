/*
 * Pages through recommended items in a fixed cycle of five pages and cross-fades the two edge
 * children while scrolling. getCurrentPage folds the raw position into 0..4, snapToPage reports
 * the source and landing page to one registered listener, and showWithAnimation plays the entrance
 * animation of the first visible page. Layout is suppressed each time the view becomes visible and
 * is released only by setScrollEnable(true).
 */
package com.android.launcher3.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.views.VHPageScrollRecyclerView;

public class RecommendRecyclerView extends VHPageScrollRecyclerView {
    private static final String TAG = "RecommendRecyclerView";

    private static final float FLOAT_1 = 1f;

    public interface OnSnapToDestPageListener{
        void onSnapToDestPage(int source, int dest);
    }

    public RecommendRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStableAnimationDuration = true;
    }

    public RecommendRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStableAnimationDuration = true;
    }

    /**
     * Alpha comes from how far the first child's right edge sits into a page; e.g. page width 1000
     * and right edge 1300 give 300 / 1000 = 0.3. In left-to-right layout the first child then gets
     * 0.3 and the last visible child 0.7; right-to-left swaps them.
     */
    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            View beforeView = getChildAt(0);
            View afterView = mLayoutManager.getChildAt(lastVisibleItem - firstVisibleItem);
            if (beforeView != null && beforeView != afterView && afterView != null) {
                float progress = beforeView.getRight()%mPageWidth*FLOAT_1/mPageWidth;
                progress = Math.max(0, Math.min(FLOAT_1, progress));
                if (mIsRTL) {
                    beforeView.setAlpha(FLOAT_1 - progress);
                    afterView.setAlpha(progress);
                } else {
                    beforeView.setAlpha(progress);
                    afterView.setAlpha(FLOAT_1 - progress);
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Page width is read on attach and again by updatePageWidth, which posts the read to the
        // view's message queue.
        mPageWidth = getWidth();
        addOnScrollListener(mOnScrollListener);
        setNestedScrollingEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnScrollListener(mOnScrollListener);
    }
    private OnSnapToDestPageListener mDestPageListener;

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addLastPageListener(OnSnapToDestPageListener listener) {
        mDestPageListener = listener;
    }

    @Override
    public void snapToPage(boolean animation, int destPage) {
        // The source page is read before snapping. No callback fires when the destination equals
        // the source, and the reported destination is the page after the snap, folded into 0..4.
        int source = getCurrentPage();
        super.snapToPage(animation, destPage);
        if (source == destPage) {
            return;
        }
        if (mDestPageListener != null) {
            mDestPageListener.onSnapToDestPage(source, getCurrentPage());
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView,
                                int visibility) {
        // Becoming visible posts suppressLayout(true), which freezes layout and scrolling until
        // setScrollEnable(true) lifts it.
        if (visibility == View.VISIBLE) {
            post(()-> suppressLayout(true));
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public int getPageCount() {
        return 5;
    }

    /**
     * Folds the raw page index into 0..4, so e.g. raw page 7 reports 2; getActualCurrentPage
     * returns the raw index.
     */
    @Override
    public int getCurrentPage() {
        return super.getCurrentPage() % 5;
    }

    public int getActualCurrentPage() {
        return super.getCurrentPage();
    }

    public void updatePageWidth() {
        post(() -> mPageWidth = this.getWidth());
    }

    @Override
    public void snapToNextPage() {
        // Nudges the list by 1 px along the scroll axis, then snaps to the next page, wrapping
        // from 4 back to 0; the landscape flag is also passed as the animate argument.
        boolean landScape = isLandScape();
        scrollBy(landScape ? 0 : 1, landScape ? 1 : 0);
        snapToPage(landScape, (getCurrentPage() + 1)%getPageCount());
    }

    private Animator mOpenedAnimator;
    /**
     * Cancels a running entrance, then animates the first child when it is a RecommendItemsLayout,
     * and runs runnable when that animation ends, including when a later call cancels it. The
     * returned field keeps its earlier value when there is no first visible item, and is null when
     * that page has no children.
     */
    public Animator showWithAnimation(Runnable runnable) {
        if (AnimationConstant.isAnimatorRunning(mOpenedAnimator)) {
            mOpenedAnimator.cancel();
        }

        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        DebugLog.d(TAG, "showWithAnimation, firstVisibleItem = "+firstVisibleItem+", child count = " + getChildCount());
        if (firstVisibleItem >= 0) {
            final View view = getChildAt(0);
            if (view instanceof RecommendItemsLayout) {
                view.setAlpha(FLOAT_1);
                mOpenedAnimator = ((RecommendItemsLayout)view).buildShowAnimatorAfterOpened();
                if (mOpenedAnimator != null) {
                    mOpenedAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                    mOpenedAnimator.start();
                }
            }
        }
        return mOpenedAnimator;
    }

    /**
     * Page 4 of the five is the last one.
     */
    public boolean isLastPage() {
        return getCurrentPage() == getPageCount()-1;
    }

    public void resetCurrentPage(int pageIndex) {
        setCurrentPage(pageIndex);
    }

    /**
     * Passing false leaves the current suppression state unchanged.
     */
    public void setScrollEnable(boolean enableScroll) {
        if (enableScroll) {
            suppressLayout(false);
        }
    }

}
