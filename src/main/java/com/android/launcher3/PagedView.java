package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.touch.OverScroll;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.launcher3.util.OverScroller;

/**
 * A view group of pages side by side that the user swipes between. It snaps to a page when a
 * swipe ends, and keeps its page indicator told which page is shown.
 */
public abstract class PagedView<T extends View & PageIndicator> extends ViewGroup {
    private static final String TAG = "PagedView";

    public static final int INVALID_PAGE = -1;
    protected static final int INVALID_POINTER = -1;

    public static final int PAGE_SNAP_ANIMATION_DURATION = 750;

    // The minimum velocity, in dp/s, of a swipe that counts as a fling.
    private static final int FLING_THRESHOLD_VELOCITY = 500;
    private static final int MIN_FLING_VELOCITY = 250;
    // A swipe over this part of the page moves to the next page.
    private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
    // A fling faster than this, in dp/s, is fast: what it passes is not worth loading in full.
    private static final int FAST_FLING_VELOCITY = 4000;

    /** Which pages take part in working out the page scrolls. */
    public interface ComputePageScrollsLogic {
        boolean shouldIncludeView(View view);
    }

    /** Every page that is not gone. */
    public static final ComputePageScrollsLogic SIMPLE_SCROLL_LOGIC = (v) -> v.getVisibility() != GONE;

    protected int mFlingThresholdVelocity;
    protected int mMinFlingVelocity;
    protected int mMaximumVelocity;
    protected int mTouchSlop;
    protected int mPageSlop;
    protected int mFastFlingVelocity;

    protected boolean mFirstLayout = true;

    protected int mCurrentPage;
    protected int mNextPage = INVALID_PAGE;
    protected int mMaxScroll;
    protected int mMinScroll;
    protected OverScroller mScroller;
    protected VelocityTracker mVelocityTracker;
    protected int mPageSpacing = 0;

    protected float mDownMotionX;
    protected float mDownMotionY;
    protected float mLastMotion;
    protected float mLastMotionRemainder;
    protected float mTotalMotion;
    protected int[] mPageScrolls;

    protected boolean mIsBeingDragged;
    protected int mActivePointerId = INVALID_POINTER;
    protected boolean mIsPageInTransition = false;
    protected boolean mScrollInteractionBegan = false;
    protected boolean mAllowOverScroll = true;
    /** The scroll as the gesture asks it, beyond the ends too. */
    private int mUnboundedScroll;
    protected boolean mIsRtl;
    /** With free scroll a swipe is not held to one page: it flings on over several. */
    protected boolean mFreeScroll = false;
    /** How far the last scroll went past an end. */
    protected int mSpringOverScroll;

    protected PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.PORTRAIT;
    /** The parts of the view that system bars cover; pages are laid out inside them. */
    protected final Rect mInsets = new Rect();

    protected T mPageIndicator;
    private int mPageIndicatorViewId;

    protected final int[] mTmpIntPair = new int[2];

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHapticFeedbackEnabled(false);
        mIsRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        init();
    }

    /**
     * Initializes various states for this workspace.
     */
    protected void init() {
        mScroller = new OverScroller(getContext(), new DecelerateInterpolator());
        mCurrentPage = 0;

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mPageSlop = mTouchSlop;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        float density = getResources().getDisplayMetrics().density;
        mFlingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * density);
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        mFastFlingVelocity = (int) (FAST_FLING_VELOCITY * density);
    }

    public void setEnableFreeScroll(boolean freeScroll) {
        mFreeScroll = freeScroll;
    }

    public OverScroller getScroller() {
        return mScroller;
    }

    /** Sets the id of the page indicator view, found in the parent when attached. */
    public void setPageIndicatorViewId(int viewId) {
        mPageIndicatorViewId = viewId;
    }

    public void initParentViews(View parent) {
        if (mPageIndicatorViewId > -1) {
            mPageIndicator = parent.findViewById(mPageIndicatorViewId);
            if (mPageIndicator != null) {
                mPageIndicator.setMarkersCount(getChildCount());
            }
        }
    }

    public T getPageIndicator() {
        return mPageIndicator;
    }

    public void setPageIndicator(T pageIndicator) {
        mPageIndicator = pageIndicator;
        if (mPageIndicator != null) {
            mPageIndicator.setMarkersCount(getChildCount());
            mPageIndicator.setActiveMarker(getNextPage());
        }
    }

    /**
     * Returns the index of the currently displayed page. When in free scroll mode, this is the
     * page that the user was on before entering free scroll mode (e.g. the home screen page they
     * long-pressed on to enter the overview). Try using {@link #getDestinationPage()}
     * to get the page the user is currently scrolling over.
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Returns the index of page to be shown immediately afterwards.
     */
    public int getNextPage() {
        return (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
    }

    public int getDestinationPage() {
        return getNextPage();
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    protected int indexToPage(int index) {
        return index;
    }

    public int getPageSpacing() {
        return mPageSpacing;
    }

    public void setPageSpacing(int pageSpacing) {
        mPageSpacing = pageSpacing;
        requestLayout();
    }

    public boolean isPageInTransition() {
        return mIsPageInTransition;
    }

    /** Whether the user's finger is moving the pages. */
    public boolean isHandlingTouch() {
        return mIsBeingDragged;
    }

    protected int validateNewPage(int newPage) {
        return Math.max(0, Math.min(newPage, getPageCount() - 1));
    }

    /**
     * Sets the current page.
     */
    public void setCurrentPage(int currentPage) {
        if (!mScroller.isFinished()) {
            abortScrollerAnimation(true);
        }
        // don't introduce any checks like mCurrentPage == currentPage here-- if we change the
        // the default
        if (getChildCount() == 0) {
            return;
        }
        int prevPage = mCurrentPage;
        mCurrentPage = validateNewPage(currentPage);
        updateCurrentPageScroll();
        notifyPageSwitchListener(prevPage);
        invalidate();
    }

    /** Scrolls to the current page at once. */
    protected void updateCurrentPageScroll() {
        int newX = 0;
        if (0 <= mCurrentPage && mCurrentPage < getPageCount()) {
            newX = getScrollForPage(mCurrentPage);
        }
        scrollTo(newX, 0);
        mScroller.startScroll(mScroller.getCurrX(), 0, newX - mScroller.getCurrX(), 0, 0);
        forceFinishScroller(true);
    }

    public void abortScrollerAnimation(boolean resetNextPage) {
        mScroller.abortAnimation();
        // We need to clean up the next page here to avoid computeScrollHelper from
        // updating current page on the pass.
        if (resetNextPage) {
            mNextPage = INVALID_PAGE;
            pageEndTransition();
        }
    }

    private void forceFinishScroller(boolean resetNextPage) {
        mScroller.forceFinished(true);
        // We need to clean up the next page here to avoid computeScrollHelper from
        // updating current page on the pass.
        if (resetNextPage) {
            mNextPage = INVALID_PAGE;
            pageEndTransition();
        }
    }

    /**
     * Called when the center screen changes during scrolling.
     */
    protected void notifyPageSwitchListener(int prevPage) {
        updatePageIndicator();
    }

    private void updatePageIndicator() {
        if (mPageIndicator != null) {
            mPageIndicator.setActiveMarker(getNextPage());
        }
    }

    protected void pageBeginTransition() {
        if (!mIsPageInTransition) {
            mIsPageInTransition = true;
            onPageBeginTransition();
        }
    }

    protected void pageEndTransition() {
        if (mIsPageInTransition && !mIsBeingDragged && mScroller.isFinished()) {
            mIsPageInTransition = false;
            onPageEndTransition();
        }
    }

    /**
     * Called when the page starts moving as part of the scroll. Subclasses can override this
     * to provide custom behavior during animation.
     */
    protected void onPageBeginTransition() {
    }

    /**
     * Called when the page ends moving as part of the scroll. Subclasses can override this
     * to provide custom behavior during animation.
     */
    protected void onPageEndTransition() {
    }

    /** The scroll at which the page is shown. */
    public int getScrollForPage(int index) {
        if (mPageScrolls == null || index >= mPageScrolls.length || index < 0) {
            return 0;
        } else {
            return mPageScrolls[index];
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        mUnboundedScroll = x;
        super.scrollTo(Math.max(mMinScroll, Math.min(x, mMaxScroll)), y);
        if (mPageIndicator != null) {
            mPageIndicator.setScroll(getScrollX(), mMaxScroll);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Past an end the scroll adds up from where the gesture would be, so the over-scroll
        // grows with it rather than restarting from the end at each move.
        int newX = mUnboundedScroll + x;
        int clampedX = Math.max(mMinScroll, Math.min(newX, mMaxScroll));
        super.scrollTo(clampedX, getScrollY() + y);
        mUnboundedScroll = newX;
        if (mPageIndicator != null) {
            mPageIndicator.setScroll(getScrollX(), mMaxScroll);
        }
        if (newX != clampedX && mAllowOverScroll) {
            overScroll(newX - clampedX);
        }
    }

    /** Told how far a scroll went past the first or last page. */
    protected void overScroll(int amount) {
    }

    /** Lets the pages follow a scroll past an end, less and less the further it goes. */
    protected void dampedOverScroll(int amount) {
        if (amount == 0) {
            return;
        }
        int overScrollAmount = getOverScrollAmount(amount, mOrientationHandler.getMeasuredSize(this));
        super.scrollTo((amount < 0 ? mMinScroll : mMaxScroll) + overScrollAmount, getScrollY());
        invalidate();
    }

    /** How far the pages follow a scroll of deltaDistance past an end of a view of the size. */
    protected int getOverScrollAmount(float deltaDistance, int size) {
        return OverScroll.dampedScroll(deltaDistance, size);
    }

    protected boolean computeScrollHelper() {
        return computeScrollHelper(true);
    }

    /** Moves the pages one frame on; at the end of a scroll the page it went to becomes current. */
    protected boolean computeScrollHelper(boolean shouldInvalidate) {
        if (mScroller.computeScrollOffset()) {
            // Don't bother scrolling if the page does not need to be moved
            int oldPos = getScrollX();
            int newPos = mScroller.getCurrX();
            if (oldPos != newPos) {
                scrollTo(newPos, 0);
            }
            if (shouldInvalidate) {
                // Keep on drawing until the animation has finished.
                postInvalidateOnAnimation();
            }
            return true;
        } else if (mNextPage != INVALID_PAGE && shouldInvalidate) {
            pageUpdate(mNextPage);
            return true;
        }
        return false;
    }

    /** The scroll to the page ended: it becomes the current page. */
    protected void pageUpdate(int newPage) {
        int prevPage = mCurrentPage;
        mCurrentPage = validateNewPage(newPage);
        mNextPage = INVALID_PAGE;
        notifyPageSwitchListener(prevPage);
        pageEndTransition();
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        int childWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int childHeight = heightSize - getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        if (mPageScrolls == null || mPageScrolls.length != childCount) {
            mPageScrolls = new int[childCount];
        }
        getPageScrolls(mPageScrolls, true, SIMPLE_SCROLL_LOGIC);
        mMinScroll = computeMinScroll();
        mMaxScroll = computeMaxScroll();
        if (mScroller.isFinished()) {
            if (mNextPage != INVALID_PAGE) {
                pageUpdate(mNextPage);
            }
            updateCurrentPageScroll();
        }
        mFirstLayout = false;
    }

    /**
     * Works out each page's scroll: the pages that the logic includes follow each other along the
     * primary axis, a page spacing apart, the first at the start (the last in RTL). With
     * layoutChildren they are also laid out there. True when a scroll changed.
     */
    protected boolean getPageScrolls(int[] outPageScrolls, boolean layoutChildren,
            ComputePageScrollsLogic scrollLogic) {
        final int childCount = getChildCount();
        final int startIndex = mIsRtl ? childCount - 1 : 0;
        final int endIndex = mIsRtl ? -1 : childCount;
        final int delta = mIsRtl ? -1 : 1;
        final int pageCenter = mOrientationHandler.getCenterForPage(this, mInsets);
        final int scrollOffsetStart = mOrientationHandler.getScrollOffsetStart(this, mInsets);
        final int scrollOffsetEnd = mOrientationHandler.getScrollOffsetEnd(this, mInsets);
        boolean pageScrollChanged = false;
        int childStart = scrollOffsetStart;
        for (int i = startIndex; i != endIndex; i += delta) {
            final View child = getPageAt(i);
            if (scrollLogic.shouldIncludeView(child)) {
                PagedOrientationHandler.ChildBounds bounds = mOrientationHandler.getChildBounds(
                        child, childStart, pageCenter, layoutChildren);
                // A page is shown when its end meets the end of the view; in RTL when its start
                // meets the start.
                final int pageScroll = mIsRtl ? childStart - scrollOffsetStart
                        : Math.max(0, bounds.childPrimaryEnd - scrollOffsetEnd);
                if (outPageScrolls[i] != pageScroll) {
                    pageScrollChanged = true;
                    outPageScrolls[i] = pageScroll;
                }
                childStart += bounds.primaryDimension + mPageSpacing + getChildGap();
            }
        }
        return pageScrollChanged;
    }

    /** Extra room between two pages, beyond the page spacing. */
    protected int getChildGap() {
        return 0;
    }

    /** The size of a page: the view less its padding. */
    public int getNormalChildWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int computeMinScroll() {
        int min = 0;
        for (int i = 0; i < getPageCount() && i < mPageScrolls.length; i++) {
            min = Math.min(min, mPageScrolls[i]);
        }
        return min;
    }

    protected int computeMaxScroll() {
        int max = 0;
        for (int i = 0; i < getPageCount() && i < mPageScrolls.length; i++) {
            max = Math.max(max, mPageScrolls[i]);
        }
        return max;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        dispatchPageCountChanged();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mCurrentPage = validateNewPage(mCurrentPage);
        dispatchPageCountChanged();
    }

    protected void dispatchPageCountChanged() {
        if (mPageIndicator != null) {
            mPageIndicator.setMarkersCount(getChildCount());
        }
        // This ensures that when children are added, they get the correct transforms / alphas
        // in accordance with any scroll effects.
        invalidate();
    }

    /** The first and last page that are on screen now. */
    public int[] getVisibleChildrenRange() {
        int current = getNextPage();
        mTmpIntPair[0] = Math.max(0, current - 1);
        mTmpIntPair[1] = Math.min(getChildCount() - 1, current + 1);
        return mTmpIntPair;
    }

    /** How far the page is from the center of the screen: 0 on it, -1 or 1 a page away. */
    public float getScrollProgress(int screenCenter, View v, int page) {
        final int halfScreenSize = getMeasuredWidth() / 2;
        int delta = screenCenter - (getScrollForPage(page) + halfScreenSize);
        int totalDistance = v.getMeasuredWidth() + mPageSpacing;
        if (totalDistance == 0) {
            return 0;
        }
        float scrollProgress = delta / (totalDistance * 1.0f);
        scrollProgress = Math.min(scrollProgress, 1);
        scrollProgress = Math.max(scrollProgress, -1);
        return scrollProgress;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Skip touch handling if there are no pages to swipe
        if (getChildCount() <= 0) return false;

        acquireVelocityTrackerAndAddMovement(ev);
        final int action = ev.getAction();

        // Shortcut the most recurring case: the user is in the dragging
        // state and he is moving his finger.  We want to intercept this
        // motion.
        if ((action == MotionEvent.ACTION_MOVE) && mIsBeingDragged) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId != INVALID_POINTER) {
                    determineScrollingStart(ev, 1.0f);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                mDownMotionX = x;
                mDownMotionY = y;
                mLastMotion = x;
                mLastMotionRemainder = 0;
                mTotalMotion = 0;
                mActivePointerId = ev.getPointerId(0);

                updateIsBeingDraggedOnTouchDown();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                releaseVelocityTracker();
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return mIsBeingDragged;
    }

    /** If the scroll is still going, touching stops it and starts a drag. */
    protected void updateIsBeingDraggedOnTouchDown() {
        final int xDist = Math.abs(mScroller.getFinalPos() - mScroller.getCurrPos());
        final boolean finishedScrolling = (mScroller.isFinished() || xDist < mTouchSlop);
        if (finishedScrolling) {
            mIsBeingDragged = false;
            if (!mScroller.isFinished()) {
                setCurrentPage(getNextPage());
                pageEndTransition();
            }
        } else {
            mIsBeingDragged = true;
        }
    }

    /** Starts a drag of the pages once the finger moved far enough sideways. */
    protected void determineScrollingStart(MotionEvent ev, float touchSlopScale) {
        // Disallow scrolling if we don't have a valid pointer index
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1) return;

        final float x = ev.getX(pointerIndex);
        final int xDiff = (int) Math.abs(x - mLastMotion);
        final int touchSlop = Math.round(touchSlopScale * mTouchSlop);
        boolean xMoved = xDiff > touchSlop;

        if (xMoved) {
            // Scroll if the user moved far enough along the X axis
            mIsBeingDragged = true;
            mTotalMotion += Math.abs(mLastMotion - x);
            mLastMotion = x;
            mLastMotionRemainder = 0;
            onScrollInteractionBegin();
            pageBeginTransition();
            // Stop listening for things like pinches.
            requestDisallowInterceptTouchEvent(true);
        }
    }

    public void cancelCurrentPageLongPress() {
        // Try canceling the long press. It could also have been scheduled
        // by a distant descendant, so use the mAllowLongPress flag to block
        // everything
        final View currentPage = getPageAt(mCurrentPage);
        if (currentPage != null) {
            currentPage.cancelLongPress();
        }
    }

    protected void onScrollInteractionBegin() {
        mScrollInteractionBegan = true;
    }

    protected void onScrollInteractionEnd() {
        mScrollInteractionBegan = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Skip touch handling if there are no pages to swipe
        if (getChildCount() <= 0) return false;

        acquireVelocityTrackerAndAddMovement(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    abortScrollerAnimation(false);
                }
                // Remember where the motion event started
                mDownMotionX = mLastMotion = ev.getX();
                mDownMotionY = ev.getY();
                mLastMotionRemainder = 0;
                mTotalMotion = 0;
                mActivePointerId = ev.getPointerId(0);
                if (mIsBeingDragged) {
                    onScrollInteractionBegin();
                    pageBeginTransition();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex == -1) return true;

                    final float x = ev.getX(pointerIndex);
                    final float deltaX = mLastMotion + mLastMotionRemainder - x;

                    mTotalMotion += Math.abs(deltaX);

                    // Only scroll and update mLastMotionX if we have moved some discrete amount.
                    // We keep the remainder because we are actually testing if we've moved from
                    // the last scrolled position (which is discrete).
                    if (Math.abs(deltaX) >= 1.0f) {
                        scrollBy((int) deltaX, 0);
                        mLastMotion = x;
                        mLastMotionRemainder = deltaX - (int) deltaX;
                    } else {
                        awakenScrollBars();
                    }
                } else {
                    determineScrollingStart(ev, 1.0f);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    final int activePointerId = mActivePointerId;
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = pointerIndex >= 0 ? ev.getX(pointerIndex) : mLastMotion;
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    final int deltaX = (int) (x - mDownMotionX);
                    final int pageWidth = getPageAt(mCurrentPage).getMeasuredWidth();
                    boolean isSignificantMove = Math.abs(deltaX) > pageWidth
                            * SIGNIFICANT_MOVE_THRESHOLD;

                    mTotalMotion += Math.abs(mLastMotion + mLastMotionRemainder - x);
                    boolean isFling = mTotalMotion > mTouchSlop
                            && Math.abs(velocityX) > mFlingThresholdVelocity;

                    boolean isDeltaXLeft = mIsRtl ? deltaX > 0 : deltaX < 0;
                    boolean isVelocityXLeft = mIsRtl ? velocityX > 0 : velocityX < 0;

                    if (mFreeScroll) {
                        // Past an end the pages spring back; else they go where the swipe aims.
                        if (needFlingWhenTouchUp(isFling, true) || !allowFlingWhenFreeScroll()) {
                            snapToDestination();
                        } else {
                            snapToPageWithVelocity(getSlideTargetPage(
                                    mOrientationHandler.getPrimaryScroll(this), -velocityX,
                                    mDownMotionX, x), velocityX);
                        }
                    } else if (((isSignificantMove && !isDeltaXLeft && !isFling)
                            || (isFling && !isVelocityXLeft)) && mCurrentPage > 0) {
                        snapToPageWithVelocity(mCurrentPage - 1, velocityX);
                    } else if (((isSignificantMove && isDeltaXLeft && !isFling)
                            || (isFling && isVelocityXLeft)) && mCurrentPage < getPageCount() - 1) {
                        snapToPageWithVelocity(mCurrentPage + 1, velocityX);
                    } else {
                        snapToDestination();
                    }
                    onScrollInteractionEnd();
                }
                resetTouchState();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged && allowSnapWhenCancelEvent()) {
                    snapToDestination();
                    onScrollInteractionEnd();
                }
                resetTouchState();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                releaseVelocityTracker();
                break;
        }

        return true;
    }

    private void resetTouchState() {
        releaseVelocityTracker();
        mIsBeingDragged = false;
        mActivePointerId = INVALID_POINTER;
    }

    protected void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    protected void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotion = mDownMotionX = ev.getX(newPointerIndex);
            mLastMotionRemainder = 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /** The page whose scroll is nearest the current scroll. */
    public int getPageNearestToCenterOfScreen() {
        return getPageNearestToCenterOfScreen(getScrollX());
    }

    /** The page whose scroll is nearest the given scroll. */
    public int getPageNearestToCenterOfScreen(int scaledScrollX) {
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        final int childCount = getPageCount();
        for (int i = 0; i < childCount; ++i) {
            int distanceFromScreenCenter = Math.abs(getScrollForPage(i) - scaledScrollX);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    protected void snapToDestination() {
        snapToPage(getPageNearestToCenterOfScreen(), getPageSnapDuration());
    }

    protected int getPageSnapDuration() {
        return PAGE_SNAP_ANIMATION_DURATION;
    }

    /** With free scroll, whether the pages, past an end when the finger lifts, spring back. */
    protected boolean needFlingWhenTouchUp(boolean fling, boolean isTouch) {
        int scroll = mOrientationHandler.getPrimaryScroll(this);
        return scroll > mMaxScroll || scroll < mMinScroll;
    }

    /** Whether a free scroll may follow the swipe on; else it settles on the nearest page. */
    protected boolean allowFlingWhenFreeScroll() {
        return true;
    }

    /** Whether a cancelled drag settles on the nearest page. */
    protected boolean allowSnapWhenCancelEvent() {
        return true;
    }

    /**
     * With free scroll, the page a swipe ends on: the page nearest the scroll, one further when
     * the swipe was a fling that way. velocityX is the scroll's, against the finger's.
     */
    public int getSlideTargetPage(int scroll, int velocityX, float touchDownX, float touchUpX) {
        int page = getPageNearestToCenterOfScreen(scroll);
        if (Math.abs(velocityX) > mFlingThresholdVelocity && page == mCurrentPage) {
            boolean forward = mIsRtl ? velocityX < 0 : velocityX > 0;
            page += forward ? 1 : -1;
        }
        return validateNewPage(page);
    }

    /** How long a snap over the distance, at the swipe's velocity, takes. */
    protected int calculateScrollDuration(float distance, int velocity) {
        // we want the page's snap velocity to approximately match the velocity at which the
        // user flings, so we scale the duration by a value near to the derivative of the scroll
        // interpolator at zero, ie. 5. We use 4 to make it a little slower.
        return 4 * Math.round(1000 * Math.abs(distance / velocity));
    }

    protected boolean snapToPageWithVelocity(int whichPage, int velocity) {
        whichPage = validateNewPage(whichPage);
        int halfScreenSize = getMeasuredWidth() / 2;
        final int newLoc = getScrollForPage(whichPage);
        int delta = newLoc - getScrollX();
        if (Math.abs(velocity) < mMinFlingVelocity) {
            // If the velocity is low enough, then treat this more as an automatic page advance
            // as opposed to an apparent physical response to flinging
            return snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
        }
        // Here we compute a "distance" that will be used in the computation of the overall
        // snap duration. This is a function of the actual distance that needs to be traveled;
        // we keep this value close to half screen size in order to reduce the variance in snap
        // duration as a function of the distance the page needs to travel.
        float distance = halfScreenSize + halfScreenSize
                * Math.min(1f, Math.abs(delta) / (2f * Math.max(halfScreenSize, 1)));
        velocity = Math.abs(velocity);
        velocity = Math.max(mMinFlingVelocity, velocity);
        int duration = calculateScrollDuration(distance, velocity);
        return snapToPage(whichPage, delta, duration);
    }

    public boolean snapToPage(int whichPage) {
        return snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
    }

    public boolean snapToPageImmediately(int whichPage) {
        return snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION, true);
    }

    public boolean snapToPage(int whichPage, int duration) {
        return snapToPage(whichPage, duration, false);
    }

    protected boolean snapToPage(int whichPage, int duration, boolean immediate) {
        whichPage = validateNewPage(whichPage);
        int newLoc = getScrollForPage(whichPage);
        final int delta = newLoc - getScrollX();
        return snapToPage(whichPage, delta, duration, immediate);
    }

    protected boolean snapToPage(int whichPage, int delta, int duration) {
        return snapToPage(whichPage, delta, duration, false);
    }

    protected boolean snapToPage(int whichPage, int delta, int duration, boolean immediate) {
        whichPage = validateNewPage(whichPage);
        mNextPage = whichPage;
        // An immediate snap begins no transition: its end would be heard before the page is set.
        if (!immediate) {
            pageBeginTransition();
        }

        if (!mScroller.isFinished()) {
            abortScrollerAnimation(false);
        }
        mScroller.startScroll(getScrollX(), 0, delta, 0, immediate ? 0 : duration);
        updatePageIndicator();

        // Trigger a compute() to finish switching pages if necessary
        if (immediate) {
            computeScroll();
            pageEndTransition();
        }
        invalidate();
        return Math.abs(delta) > 0;
    }

    public boolean scrollLeft() {
        if (getNextPage() > 0) {
            snapToPage(getNextPage() - 1);
            return true;
        }
        return false;
    }

    public boolean scrollRight() {
        if (getNextPage() < getChildCount() - 1) {
            snapToPage(getNextPage() + 1);
            return true;
        }
        return false;
    }
}
