/*
 * Adds a filtering layer to the swipe-up input consumer used over other apps, then hands the
 * remaining events to the base consumer. Construction wires the shared ColorInputInterceptHelper
 * singleton to this consumer's main thread handler, velocity tracker, display rotation and a
 * listener that replays failed swipes into the base class. Each incoming event first updates slop
 * tracking and may be consumed by that helper. ColorGestureHelper can then veto the gesture on
 * DOWN or on the first move past the touch slop. On move, positions and shelf PEEK/HIDE states go
 * to a ColorBaseSwipeUpHandler, which startTouchTrackingForWindowAnimation creates and
 * finishTouchTracking either ends with a fling velocity or tears down.
 */
package com.coloros.quickstep.gesture.inputconsumer

import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.Utilities
import com.android.launcher3.util.DefaultDisplay
import com.android.launcher3.util.TraceHelper
import com.android.quickstep.BaseSwipeUpHandler
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.inputconsumers.OtherActivityInputConsumer
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.util.ShelfPeekAnim.ShelfAnimState
import com.android.systemui.shared.system.InputMonitorCompat
import com.coloros.quickstep.gesture.ColorBaseSwipeUpHandler
import com.coloros.quickstep.gesture.ColorGestureState
import com.coloros.quickstep.gesture.helper.ColorGestureHelper
import com.coloros.quickstep.gesture.helper.ColorInputInterceptHelper
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.views.ColorRecentsView
import com.oplus.common.utils.LogUtil
import java.util.function.Consumer
import kotlin.math.abs

class ColorOtherActivityInputConsumer(
    base: Context,
    deviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: ColorGestureState,
    isDeferredDownTarget: Boolean,
    onCompleteCallback: Consumer<OtherActivityInputConsumer>,
    inputMonitorCompat: InputMonitorCompat,
    disableHorizontalSwipe: Boolean,
    handlerFactory: BaseSwipeUpHandler.Factory
) : OtherActivityInputConsumer(
    base,
    deviceState,
    taskAnimationManager,
    gestureState,
    isDeferredDownTarget,
    onCompleteCallback,
    inputMonitorCompat,
    disableHorizontalSwipe,
    handlerFactory
) {

    companion object {
        private const val TAG = "ColorOtherActivityInputConsumer"
    }

    /**
     * Set from the onSwipeFailed callback. When true, finishTouchTracking runs the recents cancel
     * runnable at once as well as posting it with a delay.
     */
    private var finishRecentsAnimImmediately = false
    /**
     * Becomes true after the first motion pause peeks the shelf and is not reset anywhere in this
     * class. From then on, move events change the shelf without feedback.
     */
    private var hadBeenPeeked = false
    /**
     * Both flags are reset on every DOWN. mHasBeenInMove makes the move-time mistouch check run at
     * most once per gesture, and mInMistouch makes later events be dropped.
     */
    private var mHasBeenInMove = false
    private var mInMistouch = false
    /**
     * These are local copies, kept apart from the base class's mDownPos and mLastPos, and used
     * only to decide mPassedMinimumMoveSlop before the intercept helper sees the event.
     */
    private var downPos = PointF()
    private var lastPos = PointF()

    private var mGestureStateChangeListener :  ColorInputInterceptHelper.IGestureStateChangeListener? = null
    /**
     * Snapshot taken at construction. If a recents animation was already running, both
     * ColorGestureHelper mistouch checks are skipped for this consumer's lifetime.
     */
    private var forceNotInterceptEvent = false
    /**
     * When true, the intercept helper is bypassed entirely for this consumer.
     */
    private var lastGestureToNewTask = false

    init {
        // The helper is a process-wide singleton, so each new consumer overwrites the handler,
        // tracker and listener left there by the previous one.
        ColorInputInterceptHelper.INSTANCE.get().handler = mMainThreadHandler
        ColorInputInterceptHelper.INSTANCE.get().velocityTracker = mVelocityTracker
        ColorInputInterceptHelper.INSTANCE.get().displayRotation = DefaultDisplay.INSTANCE[base].info.rotation
        mGestureStateChangeListener = object :  ColorInputInterceptHelper.IGestureStateChangeListener {
            // The helper calls this for a swipe it gave up on. The event is replayed into the base
            // class so its state is reset.
            override fun onSwipeFailed(ev:MotionEvent, finishAnimBeforeInject:Boolean) {
                LogUtils.d(TAG, "onSwipeFailed event: $ev, finishAnimBeforeInject = $finishAnimBeforeInject")
                finishRecentsAnimImmediately = finishAnimBeforeInject
                superMotionEvent(ev)
            }
        }
        ColorInputInterceptHelper.INSTANCE.get().listener = mGestureStateChangeListener

        // Both values are read once here and are not refreshed during later gestures handled by
        // this instance.
        forceNotInterceptEvent = taskAnimationManager.isRecentsAnimationRunning
        lastGestureToNewTask = mGestureState.isPreviousGestureToNewTask
        LogUtils.d(TAG, "init: forceNotInterceptEvent = $forceNotInterceptEvent, lastGestureToNewTask = $lastGestureToNewTask" )
    }

    /**
     * Any action other than UP or CANCEL is rewritten to CANCEL before it reaches super, so a
     * failed MOVE ends the base gesture rather than continuing it. For example, MOVE becomes
     * CANCEL, the recents animation is cancelled, super runs, and the action is set back to MOVE.
     */
    private fun superMotionEvent(ev : MotionEvent) {
        // we need build a cancel event to super class for reset state.
        val action: Int = ev.action
        ev.action = if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            action
        } else {
            MotionEvent.ACTION_CANCEL
        }
        if (ev.action == MotionEvent.ACTION_CANCEL) {
            // Cancel the recents animation before the super class resets the state of this consumer.
            mTaskAnimationManager.cancelRecentsAniamtionIfNeed()
        }
        super.onMotionEvent(ev)
        // The event object belongs to the caller, so its original action is restored after the
        // base class has seen the rewritten one.
        ev.action = action
    }

    override fun onMotionEvent(ev: MotionEvent?) {
        // finishTouchTracking nulls mVelocityTracker, so events that arrive after a gesture has
        // finished return here.
        if (mVelocityTracker == null || ev == null) {
            return
        }
        // Track the down and latest positions to know whether the minimum move slop was passed
        mVelocityTracker.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downPos.set(ev.x, ev.y)
            MotionEvent.ACTION_MOVE -> {
                // findPointerIndex gives -1 when the active pointer is not in this event, and the
                // slop state is then left unchanged.
                val moveIndex = ev.findPointerIndex(mActivePointerId)
                if (moveIndex != -1) {
                    lastPos.set(ev.getX(moveIndex), ev.getY(moveIndex))
                    // Comparing squared lengths avoids a square root. With dx 3 and dy 4 the value
                    // is 25, which passes when mSquaredMinimumTouchSlop is 25 or less. The result
                    // is recomputed on every move, so it can go back to false.
                    val distance: Float = Utilities.squaredHypot(
                            lastPos.x - downPos.x, lastPos.y - downPos.y)
                    mPassedMinimumMoveSlop = distance >= mSquaredMinimumTouchSlop
                }
            }
        }

        // Let the intercept helper consume or inject the event, unless the previous gesture went to a new task
        if (!lastGestureToNewTask
                && ColorInputInterceptHelper.INSTANCE.get().interceptAndInjectMotionEvent(ev, mPassedMinimumMoveSlop)) {
            // A true return means the helper took the event. It has already been added to the
            // velocity tracker but does not reach the base class.
            return
        }

        // used for work around long swipe mistouch prevention
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            mInMistouch = false
            mHasBeenInMove = false
            // When the helper vetoes a DOWN, only the pointer id and base positions are recorded
            // and super is skipped, so the base class never starts this gesture.
            if (!forceNotInterceptEvent && ColorGestureHelper.shouldInterceptGesture(this, false)) {
                LogUtils.d(TAG, "onMotionEvent: DOWN, intercepted for mistouc-prevention")
                mActivePointerId = ev.getPointerId(0)
                mDownPos.set(ev.x, ev.y)
                mLastPos.set(mDownPos)
                return
            }
        }

        // DOWN and POINTER_DOWN still get through during a mistouch, so a new gesture or the
        // pointer-down cancel check can still run.
        if (ev.actionMasked != MotionEvent.ACTION_DOWN && ev.actionMasked != MotionEvent.ACTION_POINTER_DOWN && mInMistouch) {
            LogUtil.i("QuickStep", TAG, "in mistouch, drop action: ${ev.actionMasked}")
            return
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_UP -> mLastPos.set(ev.x, ev.y)
            MotionEvent.ACTION_MOVE -> {
                // check for mistouch once, on the first move past the touch slop
                if (!mHasBeenInMove && !forceNotInterceptEvent && ev.findPointerIndex(mActivePointerId) != -1 && abs(getDisplacement(ev)) > mTouchSlop) {
                    mHasBeenInMove = true
                    if (ColorGestureHelper.shouldInterceptGesture(this, true)) {
                        mInMistouch = true
                        return
                    }
                }
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                if (pointerIndex != -1) {
                    // Position and shelf updates apply only in fully gestural navigation and only
                    // with a ColorBaseSwipeUpHandler. Other handlers get the event through super
                    // alone.
                    if (mInteractionHandler != null &&  mDeviceState.isFullyGesturalNavMode
                            && mInteractionHandler is ColorBaseSwipeUpHandler<*, *>) {
                        if (mPassedWindowMoveSlop) {
                            // Move
                            (mInteractionHandler as ColorBaseSwipeUpHandler<*, *>).updateCurrentPosition(ev.getX(pointerIndex).toInt(), ev.getY(pointerIndex).toInt())
                        }
                        // Handle shelf peeking
                        val displacement = -getDisplacement(ev)
                        if (mInteractionHandler != null &&  mDeviceState.isFullyGesturalNavMode) {
                            // With a threshold of 50, a displacement of 30 hides the shelf, with
                            // feedback only if no pause has peeked it yet. After a peek, rising
                            // back above 50 restores PEEK without feedback.
                            if (displacement < mMotionPauseMinDisplacement) {
                                if (!hadBeenPeeked) {
                                    (mInteractionHandler as ColorBaseSwipeUpHandler<*, *>).setShelfState(ShelfAnimState.HIDE)
                                } else {
                                    (mInteractionHandler as ColorBaseSwipeUpHandler<*, *>).setShelfStateWithoutFeedback(ShelfAnimState.HIDE)
                                }
                            } else if (hadBeenPeeked) {
                                (mInteractionHandler as ColorBaseSwipeUpHandler<*, *>).setShelfStateWithoutFeedback(ShelfAnimState.PEEK)
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> mLastPos.set(ev.x, ev.y)
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger outside the swipe-up touch region cancels the whole gesture
                // through the helper. This applies before the pilfer slop is passed, or at any
                // time while a created dragging activity is not started.
                if (!mPassedPilferInputSlop || needPointerDownCancelGesture()) {
                    val pointerIndex = ev.actionIndex
                    val isInSwipeUpTouchRegion = mDeviceState.isInSwipeUpTouchRegion(ev, pointerIndex)
                    if (!isInSwipeUpTouchRegion) {
                        ColorInputInterceptHelper.INSTANCE.get().forceCancelGesture()
                    }
                }
            }
        }
        super.onMotionEvent(ev)
    }

    /**
     * Builds the interaction handler and either joins the running recents animation or starts a
     * new one. The same running-and-started condition chooses both the handler mode and the branch
     * below.
     */
    override fun startTouchTrackingForWindowAnimation(touchTimeMs: Long) { //  throws NullPointerException
        LogUtil.d("QuickStep", TAG, "startTouchTrackingForWindowAnimation(), isRecentsAnimRunning=${mTaskAnimationManager.isRecentsAnimationRunning}, mIsDeferredDownTarget=$mIsDeferredDownTarget")
        ActiveGestureLog.INSTANCE.addLog("startRecentsAnimation")

        val activity = mGestureState.activityInterface.createdActivity as BaseDraggingActivity?

        val canContinueRecentsAnimation =
            mTaskAnimationManager.isRecentsAnimationRunning && (activity != null) && activity.isStarted

        mInteractionHandler = mHandlerFactory.newHandler(mGestureState, touchTimeMs, canContinueRecentsAnimation)

        // The handler calls back into this consumer when the gesture ends, so that the consumer's
        // own cleanup runs.
        mInteractionHandler.setGestureEndCallback(Runnable { this@ColorOtherActivityInputConsumer.onInteractionGestureFinished() })

        // handle shelf: peek while the motion is paused
        mMotionPauseDetector.setOnMotionPauseListener { isPaused ->
            if (mInteractionHandler != null && mInteractionHandler is ColorBaseSwipeUpHandler<*, *>) {
                val targetState = if (isPaused) ShelfAnimState.PEEK else ShelfAnimState.HIDE
                (mInteractionHandler as ColorBaseSwipeUpHandler<*, *>).setShelfState(targetState)
                if (isPaused) {
                    LogUtils.d(TAG, "show adjacent task, so clear listener")
                    hadBeenPeeked = true
                    mMotionPauseDetector.setOnMotionPauseListener { }
                }
            }
        }

        val intent = Intent(mInteractionHandler.launchIntent)
        mInteractionHandler.initWhenReady(intent)
        // Remove any existing cancel runnable from a previous swipe up
        mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable)

        // Continuing reuses the existing animation callbacks and announces the gesture at once.
        // Otherwise a new recents animation is started and tagged with the gesture id.
        if (mTaskAnimationManager.isRecentsAnimationRunning && activity != null && activity.isStarted) {
            mActiveCallbacks = mTaskAnimationManager.continueRecentsAnimation(mGestureState)
            mActiveCallbacks.addListener(mInteractionHandler)
            // Notify when the input consumer is active and the gesture hasn't already ended
            mTaskAnimationManager.notifyRecentsAnimationState(mInteractionHandler)
            notifyGestureStarted(true)
        } else {
            val launchIntent = mInteractionHandler.launchIntent
            launchIntent.putExtra("INTENT_EXTRA_LOG_TRACE_ID", mGestureState.gestureId)
            mActiveCallbacks = mTaskAnimationManager.startRecentsAnimation(mGestureState, launchIntent, mInteractionHandler)
        }
    }

    /**
     * Handlers that are not ColorBaseSwipeUpHandler keep the base class behaviour unchanged.
     */
    override fun finishTouchTracking(ev: MotionEvent?) { // throws NullPointerException
        if (mInteractionHandler !is ColorBaseSwipeUpHandler<*, *>) {
            super.finishTouchTracking(ev)
            return
        }

        LogUtil.d("QuickStep", TAG, "finishTouchTracking(), mPassedWindowMoveSlop=$mPassedWindowMoveSlop, mInteractionHandler null ? ${mInteractionHandler == null}")
        val traceToken = TraceHelper.INSTANCE.beginSection("OtherActivityInputConsumer.UP", 4)
        // A real swipe needs both the window move slop and a handler. Otherwise the touch is only
        // consumed and its state is torn down.
        if (mPassedWindowMoveSlop && mInteractionHandler != null) {
            if (ev == null) {
                throw NullPointerException()
            }
            if (ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                // Send a cancel error if we get a cancel motion event
                mInteractionHandler!!.onGestureCancelled()
            } else {
                // Otherwise, compute the velocity.
                mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(this).getScaledMaximumFlingVelocity().toFloat())
                // computeCurrentVelocity(1000, ...) gives velocities in pixels per second, capped
                // at the system maximum fling velocity.
                val velX = mVelocityTracker.getXVelocity(mActivePointerId)
                val velY = mVelocityTracker.getYVelocity(mActivePointerId)
                // The velocity is taken along the swipe axis. A right-edge nav bar uses velX, a
                // left-edge one uses the negated velX (for example -800 becomes 800), and all
                // other positions use velY.
                val velToUse: Float = when {
                    mNavBarPosition.isRightEdge -> velX
                    mNavBarPosition.isLeftEdge -> -velX
                    else -> velY
                }

                // The displacement is measured from mStartDisplacement rather than from the raw
                // down point.
                val displacement = getDisplacement(ev) - mStartDisplacement
                mInteractionHandler!!.updateDisplacement(displacement)
                (mInteractionHandler as ColorBaseSwipeUpHandler<*, *>).onGestureEnded(velToUse, PointF(velX, velY), mDownPos, mLastPos)
            }
        } else {
            // The window move slop was not passed, restore the handler state if needed
            if (mInteractionHandler != null && mInteractionHandler is ColorBaseSwipeUpHandler<*, *>) {
                (mInteractionHandler as ColorBaseSwipeUpHandler<*, *>).restoreStateIfNeed()
            }

            // Just consume the input, we will reset all the states in onConsumerAboutToBeSwitched()
            onConsumerAboutToBeSwitched()
            onInteractionGestureFinished()

            // Defer clearing the mActiveCallbacks, but cancel the recents animation just to be sure
            mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable)
            // After a failed swipe the cancel runs immediately. The delayed post below is still
            // queued, so the runnable can run twice.
            if (finishRecentsAnimImmediately) {
                mCancelRecentsAnimationRunnable.run()
            }
            mMainThreadHandler.postDelayed(mCancelRecentsAnimationRunnable, 100)
        }
        // The tracker is recycled and cleared here, which makes later onMotionEvent calls return
        // at their null check.
        mVelocityTracker.recycle()
        mVelocityTracker = null
        mMotionPauseDetector.clear()
        TraceHelper.INSTANCE.endSection(traceToken)
    }

    /**
     * Acts only on CANCEL, and only while the recents view dispatcher has a consumer. It then
     * tells a ColorRecentsView that the dispatcher cancelled the event. Other view types are left
     * alone by the safe cast.
     */
    override fun onPreDispatchEvent(action: Int) {
        if (action != MotionEvent.ACTION_CANCEL) {
            return
        }

        if (!mRecentsViewDispatcher.hasConsumer()) {
            return
        }

        LogUtil.d("QuickStep", TAG, "onPreDispatchEvent(), mInteractionHandler null ? ${mInteractionHandler == null}, recentsView null ? ${mInteractionHandler?.recentsView == null}")
        val recentsView = mInteractionHandler?.recentsView
        (recentsView as? ColorRecentsView<*>)?.cancelEventFromDispatcher()
    }

    /**
     * Returns false when there is no created activity or it is not a BaseDraggingActivity. It
     * returns true only for a dragging activity that exists but is not started.
     */
    private fun needPointerDownCancelGesture() : Boolean {
        // True when the created activity is a dragging activity that is not started.
        val isSpecificDraggingState = (mGestureState?.activityInterface?.
                createdActivity as? BaseDraggingActivity)?.let { draggingActivity ->
            !draggingActivity.isStarted
        } ?: false
        return isSpecificDraggingState
    }

}
