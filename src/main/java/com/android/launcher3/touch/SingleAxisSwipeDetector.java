/*
 * Turns a stream of MotionEvents into drag callbacks along one axis chosen by a Direction.
 * onTouchEvent feeds a VelocityTracker and tracks the active pointer's down and last positions. A
 * move past the touch slop that is mostly along the axis, in a direction allowed by
 * setDetectableScrollConditions, moves the state to DRAGGING and reports the start. Each later
 * move reports the displacement less the slop, and an up or cancel moves to SETTLING and reports
 * the end velocity. The listener calls finishedScrolling to return to IDLE, and a touch during
 * SETTLING can re-catch the drag without slop.
 */
package com.android.launcher3.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects a swipe along one axis: once the finger has moved past the touch slop in a direction
 * that the caller allows, it reports the drag's start, each move and its end with the velocity.
 */
public class SingleAxisSwipeDetector {

    /** Positive: up for the vertical axis, right for the horizontal one. */
    public static final int DIRECTION_POSITIVE = 1 << 0;
    /**
     * Down for the vertical axis, left for the horizontal one.
     */
    public static final int DIRECTION_NEGATIVE = 1 << 1;
    public static final int DIRECTION_BOTH = DIRECTION_NEGATIVE | DIRECTION_POSITIVE;

    /** A fling is faster than this, in px per ms. */
    private static final float SCALED_FLING_THRESHOLD_DP_PER_MS = 0.5f;

    /**
     * Vertical axis: y is the measured component, and x is the orthogonal one used to reject
     * mostly sideways moves.
     */
    public static final Direction VERTICAL = new Direction() {
        @Override
        boolean isPositive(float displacement) {
            // The screen's y grows downwards, so a move up is negative.
            return displacement < 0;
        }

        @Override
        boolean isNegative(float displacement) {
            return displacement > 0;
        }

        @Override
        float extractDirection(PointF direction) {
            return direction.y;
        }

        @Override
        float extractOrthogonalDirection(PointF direction) {
            return direction.x;
        }
    };

    public static final Direction HORIZONTAL = new Direction() {
        @Override
        boolean isPositive(float displacement) {
            return displacement > 0;
        }

        @Override
        boolean isNegative(float displacement) {
            return displacement < 0;
        }

        @Override
        float extractDirection(PointF direction) {
            return direction.x;
        }

        @Override
        float extractOrthogonalDirection(PointF direction) {
            return direction.y;
        }
    };

    private enum ScrollState {
        IDLE, DRAGGING, SETTLING
    }

    protected int mScrollDirections;
    protected final boolean mIsRtl;

    private final Listener mListener;
    private final Direction mDir;
    private final float mTouchSlop;
    private final float mFlingThreshold;

    private VelocityTracker mVelocityTracker;
    private final PointF mDownPos = new PointF();
    private final PointF mLastPos = new PointF();
    /**
     * -1 until the first down. It moves to the other pointer when the tracked one lifts.
     */
    private int mActivePointerId = -1;
    private ScrollState mState = ScrollState.IDLE;
    private boolean mIgnoreSlopWhenSettling;
    /**
     * The signed slop taken from each reported displacement; 0 for a re-caught drag.
     */
    private float mSubtractDisplacement;

    public SingleAxisSwipeDetector(Context context, Listener l, Direction dir) {
        mListener = l;
        mDir = dir;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 0.5 px per ms scaled by density: at density 3, a fling needs more than 1.5 px per ms.
        mFlingThreshold = SCALED_FLING_THRESHOLD_DP_PER_MS
                * context.getResources().getDisplayMetrics().density;
        mIsRtl = context.getResources().getConfiguration().getLayoutDirection()
                == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    /** Which directions start a drag, and whether a settling drag is caught without slop. */
    public void setDetectableScrollConditions(int scrollDirectionFlags, boolean ignoreSlop) {
        mScrollDirections = scrollDirectionFlags;
        mIgnoreSlopWhenSettling = ignoreSlop;
    }

    public boolean isIdleState() {
        return mState == ScrollState.IDLE;
    }

    public boolean isSettlingState() {
        return mState == ScrollState.SETTLING;
    }

    public boolean isDraggingState() {
        return mState == ScrollState.DRAGGING;
    }

    public boolean isDraggingOrSettling() {
        return mState == ScrollState.DRAGGING || mState == ScrollState.SETTLING;
    }

    /** Whether {@code velocity} (px per ms) is fast enough to count as a fling. */
    public boolean isFling(float velocity) {
        return Math.abs(velocity) > mFlingThreshold;
    }

    /** Called by the listener when the settling after a drag is over. */
    public void finishedScrolling() {
        setState(ScrollState.IDLE);
    }

    protected boolean canScrollNegative(float displacement) {
        // Needs both the flag bit and a displacement that the axis calls negative.
        return (mScrollDirections & DIRECTION_NEGATIVE) > 0 && mDir.isNegative(displacement);
    }

    protected boolean canScrollPositive(float displacement) {
        return (mScrollDirections & DIRECTION_POSITIVE) > 0 && mDir.isPositive(displacement);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A new gesture clears old samples, so the end velocity reflects only this touch.
        if (action == MotionEvent.ACTION_DOWN && mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mDownPos.set(ev.getX(), ev.getY());
                mLastPos.set(mDownPos);
                // Re-catch: a finger landing while the content still settles starts dragging at
                // once, before any move.
                if (mState == ScrollState.SETTLING && mIgnoreSlopWhenSettling) {
                    setState(ScrollState.DRAGGING);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int ptrIdx = ev.getActionIndex();
                if (ev.getPointerId(ptrIdx) == mActivePointerId) {
                    // With the active pointer gone, the other of the first two pointers takes
                    // over. The down position is shifted so the drag so far is kept: last 300,
                    // down 100 and a new pointer at 500 give a down of 300.
                    int newPointerIdx = ptrIdx == 0 ? 1 : 0;
                    mDownPos.set(ev.getX(newPointerIdx) - (mLastPos.x - mDownPos.x),
                            ev.getY(newPointerIdx) - (mLastPos.y - mDownPos.y));
                    mLastPos.set(ev.getX(newPointerIdx), ev.getY(newPointerIdx));
                    mActivePointerId = ev.getPointerId(newPointerIdx);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // -1 when the active pointer is not in this event, for example before any down;
                // the move is then skipped.
                if (pointerIndex == -1) {
                    break;
                }
                mLastPos.set(ev.getX(pointerIndex), ev.getY(pointerIndex));
                PointF displacement = new PointF(mLastPos.x - mDownPos.x, mLastPos.y - mDownPos.y);
                // Only a move that passes shouldScrollStart starts dragging, and that same event
                // is then reported as the first drag move.
                if (mState != ScrollState.DRAGGING && shouldScrollStart(displacement)) {
                    setState(ScrollState.DRAGGING);
                }
                if (mState == ScrollState.DRAGGING) {
                    reportDragging(ev, mDir.extractDirection(displacement));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mState == ScrollState.DRAGGING) {
                    // setState reports the end velocity from the tracker, so it must run before
                    // the tracker is recycled below.
                    setState(ScrollState.SETTLING);
                }
                // Recycled on every up or cancel; the next event obtains a fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        // Every event is claimed, whatever the state.
        return true;
    }

    private boolean shouldScrollStart(PointF displacement) {
        float main = mDir.extractDirection(displacement);
        // With a slop of 24, a move of 20 never starts a drag, while a move of 30 can.
        if (Math.abs(main) < mTouchSlop) {
            return false;
        }
        // The move must be mostly along the axis.
        if (Math.abs(mDir.extractOrthogonalDirection(displacement)) > Math.abs(main)) {
            return false;
        }
        // Fails when the move's direction was not enabled, for example a downward vertical move
        // when only DIRECTION_POSITIVE is set.
        return canScrollNegative(main) || canScrollPositive(main);
    }

    private void setState(ScrollState newState) {
        // Only a change into DRAGGING reports a start: from IDLE as a new drag, from SETTLING as a
        // re-caught one. DRAGGING to DRAGGING reports nothing.
        if (newState == ScrollState.DRAGGING) {
            if (mState == ScrollState.IDLE) {
                reportDragStart(false);
            } else if (mState == ScrollState.SETTLING) {
                reportDragStart(true);
            }
        }
        if (newState == ScrollState.SETTLING) {
            reportDragEnd();
        }
        mState = newState;
    }

    private void reportDragStart(boolean recatch) {
        // This is the displacement at the moment the state changes. For a new drag, its sign picks
        // which way the slop is taken off: main -30 with a slop of 24 gives -24.
        float main = mDir.extractDirection(
                new PointF(mLastPos.x - mDownPos.x, mLastPos.y - mDownPos.y));
        // The slop already crossed is not counted as displacement.
        mSubtractDisplacement = recatch ? 0 : Math.signum(main) * mTouchSlop;
        mListener.onDragStart(!recatch, mSubtractDisplacement);
    }

    private void reportDragging(MotionEvent event, float displacement) {
        // A move of 40 after a start that subtracted 24 reports 16.
        mListener.onDrag(displacement - mSubtractDisplacement, event);
    }

    private void reportDragEnd() {
        // Units of 1 ms give px per ms, matching mFlingThreshold and isFling.
        mVelocityTracker.computeCurrentVelocity(1);
        float velocity = mDir.extractDirection(new PointF(
                mVelocityTracker.getXVelocity(mActivePointerId),
                mVelocityTracker.getYVelocity(mActivePointerId)));
        mListener.onDragEnd(velocity);
    }

    /** Told of the drag's start, moves and end. */
    public interface Listener {
        /** @param start whether this is a new drag rather than one caught while settling. */
        void onDragStart(boolean start, float startDisplacement);

        boolean onDrag(float displacement);

        /**
         * Implementers that do not need the event can implement only the one-argument form.
         */
        default boolean onDrag(float displacement, MotionEvent event) {
            return onDrag(displacement);
        }

        /** @param velocity in px per ms along the axis. */
        void onDragEnd(float velocity);
    }

    /** The axis along which the swipe is measured. */
    public abstract static class Direction {
        abstract boolean isPositive(float displacement);

        abstract boolean isNegative(float displacement);

        abstract float extractDirection(PointF direction);

        abstract float extractOrthogonalDirection(PointF direction);
    }
}
