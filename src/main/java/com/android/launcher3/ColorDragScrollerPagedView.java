/*
 * Lets a paged view scroll pages from multi-finger moves made while it is the drag scroller,
 * working alongside a drag already in progress. A second pointer going down records the start
 * position and active pointer. Moves scroll by whole pixels while carrying the fractional
 * remainder. The second pointer lifting picks the previous, next or nearest page from distance,
 * travel and velocity. Touch state fields (mLastMotion, mActivePointerId, mVelocityTracker,
 * mIsBeingDragged) are inherited from PagedView and shared with its own touch handling.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.android.launcher3.dragndrop.DragScroller;
import com.android.launcher3.pageindicators.PageIndicator;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.util.TouchEventUtils;

public abstract class ColorDragScrollerPagedView<T extends View & PageIndicator> extends PagedView<T>
        implements DragScroller {

    private static final String TAG = "ColorDragScrollerPagedView";

    /**
     * Velocity is computed per 1000 ms, giving pixels per second to compare with
     * mFlingThresholdVelocity.
     */
    private static final int UNIT_PIXELS_PER_SECOND = 1000;
    private static final boolean DEBUG_EVENTS = false;

    /**
     * Total pixels travelled before a fast release may count as a fling.
     */
    protected static final int MIN_LENGTH_FOR_FLING = 25;

    public ColorDragScrollerPagedView(Context context) {
        super(context);
    }

    public ColorDragScrollerPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorDragScrollerPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean handleMotionEvent( MotionEvent event) {
        // With no pages there is nothing to scroll, so the event is left unhandled; otherwise this
        // always returns true.
        if (getChildCount() <= 0) return false;

        // Every event feeds the velocity tracker, including ones the switch ignores.
        acquireVelocityTrackerAndAddMovement(event);

        if (DebugLog.DEBUG_MORE_FINGER) {
            DebugLog.d(TAG," handleMoveEvent "
                    + " action = " + event.getAction() + ", mScrollX = " + getScrollX());
        }

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (DebugLog.DEBUG_MORE_FINGER) {
                    DebugLog.d(TAG,"handleMoveEvent ACTION_MOVE");
                }

                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    if (DebugLog.DEBUG_MORE_FINGER) {
                        DebugLog.d(TAG,"handleMoveEvent MOVE " + "mActivePointerId: "
                                + mActivePointerId + ", pointerIndex = " + pointerIndex);
                    }

                    // The active pointer is absent from this event, so this frame is skipped.
                    if (pointerIndex < 0) break;

                    final float x = TouchEventUtils.safeGetX(event, pointerIndex);
                    // Example: last 100, remainder 0.4, x 98.2 gives deltaX 2.2; the view scrolls
                    // 2 pixels and keeps 0.2 for the next move.
                    final float deltaX = mLastMotion + mLastMotionRemainder - x;

                    mTotalMotion += Math.abs(deltaX);

                    // Only scroll and update mLastMotion if we have moved some discrete amount.
                    // We keep
                    // the remainder because we are actually testing if we've moved from the last
                    // scrolled position (which is discrete).
                    if (Math.abs(deltaX) >= 1.0f) {
                        scrollBy((int) deltaX, 0);
                        mLastMotion = x;
                        mLastMotionRemainder = deltaX - (int) deltaX;
                    } else {
                        awakenScrollBars();
                    }
                } else {
                    // Not dragging yet: determineScrollingStart, with touch slop scale 1.0, may
                    // start the drag.
                    determineScrollingStart( event, 1.0f);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                DebugLog.debugEvent(TAG,"handleMoveEvent "
                        + "ACTION_POINTER_UP, mIsBeingDragged = " + mIsBeingDragged
                        + ", getScrollX = " + getScrollX() + ", ev = " + event);

                // With three or more pointers, lifting one only reassigns the active pointer and
                // the gesture goes on.
                if (event.getPointerCount() > 2) {
                    onOtherPointerUp(event);
                    break;
                }
                if (mIsBeingDragged) {
                    final int activePointerId = mActivePointerId;
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (DebugLog.DEBUG_MORE_FINGER) {
                        DebugLog.d(TAG,"handleMoveEvent "
                                + "ACTION_POINTER_UP activePointerId = " + activePointerId
                                + ", pointerIndex = " + pointerIndex);
                    }
                    final float x = TouchEventUtils.safeGetX(event, pointerIndex);

                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(UNIT_PIXELS_PER_SECOND, mMaximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    final int deltaX = (int) (x - mDownMotionX);
                    final int pageWidth = getPageAt(mCurrentPage).getMeasuredWidth();
                    // Example: on a 1080-pixel page, a move counts as significant beyond 216
                    // pixels.
                    final boolean isSignificantMove = Math.abs(deltaX) > pageWidth * 0.2f;

                    mTotalMotion += Math.abs(mLastMotion + mLastMotionRemainder - x);
                    // A fling needs both more than 25 pixels of travel and a speed above the
                    // threshold.
                    final boolean isFling = mTotalMotion > MIN_LENGTH_FOR_FLING
                            && Math.abs(velocityX) > mFlingThresholdVelocity;

                    // Beyond a third of the page (360 of 1080) but flung back the other way, the
                    // view stays on the current page.
                    final boolean isPageSnapVelocity = Math.abs(deltaX) > pageWidth * 0.33f
                            && (Math.signum(velocityX) != Math.signum(deltaX) && isFling);

                    // In RTL layouts the signs flip, so "left" means toward the next page either
                    // way.
                    boolean isDeltaXLeft = mIsRtl ? deltaX > 0 : deltaX < 0;
                    boolean isVelocityXLeft = mIsRtl ? velocityX > 0 : velocityX < 0;

                    // Goes back one page on a significant move or fling toward the previous page,
                    // never below page 0.
                    if (((isSignificantMove && !isDeltaXLeft && !isFling) ||
                            (isFling && !isVelocityXLeft)) && mCurrentPage > 0) {
                        final int finalPage = isPageSnapVelocity ?
                            mCurrentPage : mCurrentPage - 1;
                        snapToPageWithVelocity(finalPage, velocityX);
                    } else if (((isSignificantMove && isDeltaXLeft && !isFling) ||
                        (isFling && isVelocityXLeft)) &&
                            mCurrentPage < getChildCount() - 1) {
                        final int finalPage = isPageSnapVelocity ?
                            mCurrentPage : mCurrentPage + 1;
                        snapToPageWithVelocity(finalPage, velocityX);
                    } else {
                        // Neither rule picked a neighbour within range, so it settles on the
                        // nearest page.
                        snapToDestination();
                    }
                }

                // Drag state is reset on every two-pointer release, even when no drag was active.
                mIsBeingDragged = false;
                mActivePointerId = -1;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                DebugLog.debugEvent(TAG,"handleMoveEvent "
                        + "ACTION_POINTER_DOWN, mIsBeingDragged = " + mIsBeingDragged
                        + ", getScrollX = " + getScrollX() + ", ev = " + event);

                // A third finger going down is ignored; only the second pointer starts tracking.
                if (event.getPointerCount() > 2) {
                    break;
                }
                // Catching a page that is still settling while an item drag is active resumes
                // dragging at once, skipping the slop check.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();

                    if (((com.oppo.launcher.Launcher) com.oppo.launcher.Launcher.fromContext(mContext))
                            .getDragController().isDragging()) {
                        mIsBeingDragged = true;
                    }
                }

                // Remember where the motion event started
                final int pointerIndex = event.getActionIndex();
                // For ACTION_POINTER_DOWN the action index is the new finger, so it becomes the
                // active pointer and the start of motion.
                mLastMotion = TouchEventUtils.safeGetX(event, pointerIndex);
                mDownMotionX = mLastMotion;
                mLastMotionRemainder = 0;
                mTotalMotion = 0;
                mActivePointerId = event.getPointerId(pointerIndex);

                if (DebugLog.DEBUG_MORE_FINGER) {
                    DebugLog.d(TAG,"handleMoveEvent original mActivePointerId = "
                            + mActivePointerId
                            + ", pointerIndex = " + pointerIndex
                            + ", mIsBeingDragged = " + mIsBeingDragged);
                }
                break;
            // Each case ends with break, so placing default before ACTION_CANCEL does not change
            // behaviour.
            default:
                break;
            case MotionEvent.ACTION_CANCEL:
                DebugLog.debugEvent(TAG,"handleMoveEvent "
                        + "ACTION_CANCEL, mIsBeingDragged = " + mIsBeingDragged
                        + ", getScrollX = " + getScrollX());

                // Snaps if a drag was active or the view rests between pages.
                if (mIsBeingDragged || getScrollForPage(mCurrentPage) != getScrollX()) {
                    snapToDestination();
                }
                if (mIsBeingDragged) {
                    onScrollInteractionEnd();
                }

                mIsBeingDragged = false;
                mActivePointerId = -1;
                releaseVelocityTracker();
                break;
        }

        return true;
    }

    /**
     * Hands tracking to another pointer only when the lifted one was active: the last pointer in
     * the event, or the one before it if the last is lifting, so with three pointers lifting index
     * 2 selects index 1. The velocity tracker is cleared so the new finger's speed is not mixed
     * with the old one, while mTotalMotion is kept.
     */
    protected void onOtherPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (DebugLog.DEBUG_MORE_FINGER) {
            DebugLog.d(TAG,"onOtherPointerUp ev.getAction() = " + ev.getAction()
                    + ", pointerIndex = " + pointerIndex + ", pointerId = " + pointerId
                    + ", mActivePointerId = " + mActivePointerId);
        }
        if (pointerId == mActivePointerId) {
            // Select a new point to move, and adjust mDownMotionX and mLastMotion
            // accordingly.
            int newPointerIndex = ev.getPointerCount() - 1;
            if (pointerIndex == newPointerIndex) {
                newPointerIndex -= 1;
            }
            if (DebugLog.DEBUG_MORE_FINGER) {
                DebugLog.d(TAG,"onOtherPointerUp newPointerIndex = " + newPointerIndex);
            }
            mDownMotionX = ev.getX(newPointerIndex);
            mLastMotion = mDownMotionX;
            mLastMotionRemainder = 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
            if (DebugLog.DEBUG_MORE_FINGER) {
                DebugLog.d(TAG,"onOtherPointerUp new mActivePointerId = " + mActivePointerId);
            }
        }
    }
}
