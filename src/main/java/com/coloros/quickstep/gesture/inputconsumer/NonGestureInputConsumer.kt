/*
 * Handles touches as an InputConsumer when no gesture navigation applies, and reports a vertical
 * swipe through mSwipeAction: false when the finger pauses after the slop, true for a fling on up
 * or cancel. Before its own tracking runs, each event goes to the shared
 * ColorInputInterceptHelper, which is given this consumer's handler, velocity tracker and display
 * rotation at construction. It can consume the event. The velocity tracker, pause detector and
 * pointer anchors are shared by onMotionEvent, isFling and the pause listener, and are cleared
 * when a gesture ends. Subclasses only change the reported type and name.
 */
package com.coloros.quickstep.gesture.inputconsumer

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import com.android.launcher3.util.DefaultDisplay
import com.android.quickstep.InputConsumer
import com.android.quickstep.util.MotionPauseDetector
import com.android.systemui.shared.system.QuickStepContract
import com.coloros.quickstep.gesture.helper.ColorGestureHelper
import com.coloros.quickstep.gesture.helper.ColorInputInterceptHelper
import com.coloros.quickstep.utils.LogUtils
import com.oppo.launcher.R
import java.util.function.Consumer
import kotlin.math.abs

open class NonGestureInputConsumer(private val mContext: Context,
                                   private val mSwipeAction: Consumer<Boolean>) : InputConsumer {

    companion object {
        private const val TAG = "NonGestureInputConsumer"
    }

    /** For onMotionEvent  */
    private val mSlop: Float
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
     * The tracker is obtained only in init. After endTouchTracking sets it to null, every later
     * event is dropped.
     */
    private var mVelocityTracker: VelocityTracker?

    /** State trackers  */
    private var mGoingToOverview = false
    /**
     * mInMistouch is set after the slop when ColorGestureHelper asks to intercept. It is cleared
     * on the next down.
     */
    private var mInMistouch = false
    private var mMainThreadHandler: Handler

    init {
        mSlop = QuickStepContract.getQuickStepDragSlopPx()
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
        mMainThreadHandler = Handler(Looper.getMainLooper())
        // The helper is a single shared instance, so each new consumer replaces the handler,
        // tracker and rotation the previous one gave it.
        ColorInputInterceptHelper.INSTANCE.get().handler = mMainThreadHandler
        ColorInputInterceptHelper.INSTANCE.get().velocityTracker = mVelocityTracker
        ColorInputInterceptHelper.INSTANCE.get().displayRotation = DefaultDisplay.INSTANCE.get(mContext).info.rotation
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

    override fun onMotionEvent(ev: MotionEvent) {
        // mGoingToOverview is never cleared, so after one pause every event only ends tracking on
        // up or cancel.
        if (mGoingToOverview) {
            onDropEvents(ev)
            return
        }
        if (mVelocityTracker == null) {
            onDropEvents(ev)
            return
        }
        mVelocityTracker?.addMovement(ev)
        // The helper sees every event, including downs, after it is added to the velocity tracker.
        // It is told whether the slop was passed. When it consumes an event, none of the state
        // below changes for that event.
        if (ColorInputInterceptHelper.INSTANCE.get().interceptAndInjectMotionEvent(ev, mPassedDragSlop)) {
            return
        }
        if (ev.actionMasked != MotionEvent.ACTION_DOWN) {
            // During a mistouch, non-down events are dropped, but an up or cancel still ends
            // tracking.
            if (mInMistouch) {
                LogUtils.d(TAG, "drop motion event except DOWN " + ev.actionMasked)
                onDropEvents(ev)
                return
            }
        }
        // When any pointer lifts, the stored samples are dropped so older samples do not mix with
        // those of the pointer that remains.
        if (ev.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            mVelocityTracker?.clear()
            mMotionPauseDetector.clear()
        }
        when (ev.actionMasked) {
            // A down resets the slop and mistouch state from the previous gesture and anchors at
            // the first pointer.
            MotionEvent.ACTION_DOWN -> {
                mInMistouch = false
                mPassedDragSlop = false
                mStartDisplacement = 0f
                mActivePointerId = ev.getPointerId(0)
                mDownPos[ev.x] = ev.y
                mLastPos[mDownPos.x] = mDownPos.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val ptrIdx = ev.actionIndex
                val ptrId = ev.getPointerId(ptrIdx)
                if (ptrId == mActivePointerId) {
                    // Only pointers 0 and 1 are considered. With down y 100, last y 300 and the
                    // new pointer at 500, down becomes 300, so the 200 px drag carries over.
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
                    // If the active pointer is not in this event, the event is skipped.
                    if (pointerIndex == -1) {

                        // Gracefully bail out in case we receive unexpected events.
                        return
                    }
                    mLastPos[ev.getX(pointerIndex)] = ev.getY(pointerIndex)
                    // Measured from the active pointer at pointerIndex, and vertical only.
                    val displacement = ev.getY(pointerIndex) - mDownPos.y

                    // Decide if we are going to pass the drag slop region (though at an arbitrary angle).
                    if (!mPassedDragSlop && abs(displacement) > mSlop) {
                        // The slop here is the plain quickstep drag slop. mStartDisplacement
                        // stores where it was crossed, so pause checks measure from that point.
                        mPassedDragSlop = true
                        mStartDisplacement = displacement
                        // This return keeps the first move after the slop away from the pause
                        // detector.
                        if (ColorGestureHelper.shouldInterceptGesture(mContext, true)) {
                            mInMistouch = true
                            return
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
                // A fling is checked only after the slop, and only when no pause has reported
                // false.
                if (mPassedDragSlop && !mGoingToOverview) {
                    if (isFling()) {
                        mSwipeAction.accept(true)
                    }
                }
                onDropEvents(ev)
            }
        }
    }

    private fun isFling(): Boolean {
        // Speed is in pixels per second, capped at the system's maximum fling speed. A null
        // tracker gives speed 0, which is never a fling.
        mVelocityTracker?.computeCurrentVelocity(
                1000, ViewConfiguration.get(mContext).scaledMaximumFlingVelocity.toFloat())
        val velocity = mVelocityTracker?.getYVelocity(mActivePointerId) ?: 0f
        return abs(velocity) > mFlingThreshold
    }

    /**
     * The type value and name are the only things subclasses override.
     */
    override fun getType() = 2097152

    override fun getName() = "TYPE_NON_GESTURE_HOME"

}
