/*
 * Decides, one touch stream at a time, whether to take a vertical swipe, and reports the result
 * through mSwipeAction. On a down, mCondition chooses whether this gesture is intercepted, and
 * onMotionEvent returns that choice. Once the movement passes three times the quickstep drag slop,
 * MotionPauseDetector watches for a pause, which reports false. ColorGestureHelper can instead
 * mark the swipe as a mistouch. A fling on up or cancel reports true. The velocity tracker and
 * pause detector are shared between onMotionEvent, isFling and the pause listener, and are cleared
 * when a gesture ends.
 */
package com.coloros.quickstep.gesture.inputconsumer

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import com.android.quickstep.util.MotionPauseDetector
import com.android.systemui.shared.system.QuickStepContract
import com.coloros.quickstep.gesture.helper.ColorGestureHelper
import com.oppo.launcher.R
import java.util.function.Consumer
import java.util.function.Supplier
import kotlin.math.abs

/**
 * mCondition is read once per down and holds for that whole gesture.
 */
class LandscapeInputConsumer(private val mContext: Context,
                             private val mSwipeAction: Consumer<Boolean>,
                             private val mCondition: Supplier<Boolean>) {

    /** For onMotionEvent  */
    private val mSlop = QuickStepContract.getQuickStepDragSlopPx() * 3
    /**
     * mDownPos is the anchor of the active pointer, and mLastPos is its newest position. Both are
     * used to re-anchor the swipe when that pointer lifts.
     */
    private val mDownPos = PointF()
    private val mLastPos = PointF()
    private val mMotionPauseMinDisplacement: Float
    private val mFlingThreshold: Float
    private val mMotionPauseDetector: MotionPauseDetector
    private var mActivePointerId = -1
    private var mPassedDragSlop = false
    private var mStartDisplacement = 0f
    /**
     * The tracker is obtained only in init. After endTouchTracking sets it to null, the null check
     * in onMotionEvent makes every later call return false.
     */
    private var mVelocityTracker: VelocityTracker?

    /** State trackers  */
    private var mGoingToOverview = false
    /**
     * mGoingToOverview is set only by the pause listener and is never cleared, so after one pause
     * every later event is dropped.
     */
    private var mInterceptTouches = false
    /**
     * mMistouch is set after the slop, when ColorGestureHelper asks to intercept. It stays set
     * until the next down.
     */
    private var mMistouch = false

    init {
        mMotionPauseMinDisplacement = mContext.resources.getDimension(
                R.dimen.motion_pause_detector_min_displacement_from_app)
        mFlingThreshold = mContext.resources.getDimension(
                R.dimen.quickstep_fling_threshold_velocity)
        mMotionPauseDetector = MotionPauseDetector(mContext)
        // Only the first pause counts: the listener removes itself before reporting false.
        mMotionPauseDetector.setOnMotionPauseListener(object : MotionPauseDetector.OnMotionPauseListener {
            override fun onMotionPauseChanged(isPaused: Boolean) {
                if (isPaused) {
                    // pause changed as it is going to overview
                    mGoingToOverview = true
                    mMotionPauseDetector.setOnMotionPauseListener(null)
                    mSwipeAction.accept(false)
                }
            }
        })
        mVelocityTracker = VelocityTracker.obtain()
    }

    private fun endTouchTracking() {
        mVelocityTracker?.recycle()
        mVelocityTracker = null
        mMotionPauseDetector.clear()
    }

    private fun onDropEvents(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endTouchTracking()
        }
    }

    fun onMotionEvent(ev: MotionEvent): Boolean {
        // A down starts a new gesture, so the slop and mistouch state from the previous one is
        // reset here.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            mInterceptTouches = mCondition.get()
            mMistouch = false
            mPassedDragSlop = false
            mStartDisplacement = 0f
        } else if (mMistouch) {
            // After a mistouch, every event up to the next down is taken without being tracked.
            return true
        }
        // When the gesture is not intercepted, events are not tracked, but an up or cancel still
        // ends tracking.
        if (!mInterceptTouches || mGoingToOverview || mVelocityTracker == null) {
            onDropEvents(ev)
            return false
        }
        mVelocityTracker?.addMovement(ev)
        // When any pointer lifts, the stored samples are dropped so older samples do not mix with
        // those of the pointer that remains.
        if (ev.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            mVelocityTracker?.clear()
            mMotionPauseDetector.clear()
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mActivePointerId = ev.getPointerId(0)
                mDownPos[ev.x] = ev.y
                mLastPos[mDownPos.x] = mDownPos.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val ptrIdx = ev.actionIndex
                val ptrId = ev.getPointerId(ptrIdx)
                if (ptrId == mActivePointerId) {
                    // Only pointers 0 and 1 are considered. The down position moves so the drag
                    // already made carries over: with down y 100, last y 300 and the new pointer
                    // at 500, down becomes 300, so the displacement stays 200.
                    val newPointerIdx = if (ptrIdx == 0) 1 else 0
                    mDownPos[ev.getX(newPointerIdx) - (mLastPos.x
                            - mDownPos.x)] = ev.getY(newPointerIdx) -
                            (mLastPos.y - mDownPos.y)
                    mLastPos[ev.getX(newPointerIdx)] = ev.getY(newPointerIdx)
                    mActivePointerId = ev.getPointerId(newPointerIdx)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                run {
                    val pointerIndex = ev.findPointerIndex(
                            mActivePointerId)
                    // If the active pointer is not in this event, the event is skipped but the
                    // intercept choice is still returned.
                    if (pointerIndex == -1) {

                        // Gracefully bail out in case we receive unexpected events.
                        return mInterceptTouches
                    }
                    mLastPos[ev.getX(pointerIndex)] = ev.getY(pointerIndex)
                    // Displacement is read from the active pointer at pointerIndex.
                    val displacement = ev.getY(pointerIndex) - mDownPos.y

                    // Decide if we are going to pass the drag slop region (though at an arbitrary angle).
                    if (!mPassedDragSlop && abs(displacement) > mSlop) {
                        // Only the vertical distance counts. mStartDisplacement stores where the
                        // slop was crossed, so pause checks measure from that point.
                        mPassedDragSlop = true
                        mStartDisplacement = displacement
                        // Marks a mistouch the first time the slop is crossed. This return stops
                        // the pause detector from seeing that move.
                        if (ColorGestureHelper.shouldInterceptGesture(mContext, true)) {
                            mMistouch = true
                            return mInterceptTouches
                        }
                    }
                    if (mPassedDragSlop) {
                        // Only allow a pause once the swipe has moved far enough.
                        val shiftedDisplacement = -(displacement - mStartDisplacement)
                        // Upward movement counts as positive here: start at -35 and now at -135
                        // gives 100. A pause is allowed only once this is at least
                        // mMotionPauseMinDisplacement.
                        mMotionPauseDetector.setDisallowPause(
                                shiftedDisplacement < mMotionPauseMinDisplacement)
                        mMotionPauseDetector.addPosition(ev, pointerIndex)
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A fling is checked only after the slop, and only when no pause has already
                // reported false.
                if (mPassedDragSlop && !mGoingToOverview) {
                    if (isFling()) {
                        mSwipeAction.accept(true)
                    }
                }
                onDropEvents(ev)
            }
        }
        return mInterceptTouches
    }

    private fun isFling(): Boolean {
        // Speed is in pixels per second, capped at the system's maximum fling speed. abs means a
        // fast move either up or down counts as a fling.
        mVelocityTracker?.computeCurrentVelocity(
                1000, ViewConfiguration.get(mContext).scaledMaximumFlingVelocity.toFloat())
        val velocity = mVelocityTracker?.getYVelocity(mActivePointerId) ?: 0f
        return abs(velocity) > mFlingThreshold
    }
}
