/*
 * Buffers the touch events of one gesture and decides whether the gesture is a swipe or should be
 * handed to ColorInputInjectorUtils for injection. interceptAndInjectMotionEvent copies the DOWN,
 * pointer and UP/CANCEL events, and on each MOVE checks elapsed time, velocity and the caller's
 * move-slop flag to move the state from detecting to success or fail. A runnable posted on DOWN
 * also fails the gesture if it is still detecting 300 ms later. On failure the buffered events are
 * injected at most once per gesture, and only while needInject is true. interceptInjectEvent
 * recognises DOWN events that come back after injection, and resetState recycles the copies and
 * starts a new gesture.
 */
package com.coloros.quickstep.gesture.helper

import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.VelocityTracker
import com.coloros.quickstep.utils.ColorInputInjectorUtils
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.SingletonHolder

/**
 * 用来处理输入事件的分发
 */

class ColorInputInterceptHelper private constructor() {
    /**
     * Starts as SWIPE_DETECTING; only detectSwipe and the timeout change it, and resetState puts
     * it back.
     */
    private var gestureState = State.SWIPE_DETECTING
    private var passedMinimumVelocitySlop = false

    /**
     * Cleared by resetState, so the caller must set it again for each gesture that may need
     * injection.
     */
    var needInject: Boolean = false
    var downEvent: MotionEvent? = null
        private set
    private var upEvent: MotionEvent? = null
    /**
     * Copies made with MotionEvent.obtain; this class owns them and recycles them in resetState.
     */
    private var pointerEvent = ArrayList<MotionEvent>()
    var velocityTracker: VelocityTracker? = null
    var handler: Handler? = null

    var displayRotation: Int = 0
    private var downTime: Long = 0L
    private var activePointerId = -1
    var listener: IGestureStateChangeListener? = null
    /**
     * Keeps injectAllEvent to one injection per gesture until resetState.
     */
    private var hasInjectEvent: Boolean = false

    // swipe detecting timeout when no swipe is detected after down
    private val timeoutRunnable = object : Runnable {
        override fun run() {
            // Posted 300 ms after DOWN; it has no effect once a MOVE has already settled the
            // gesture.
            if (gestureState == State.SWIPE_DETECTING) {
                LogUtils.d(TAG, "swipe fail, time out")
                gestureState = State.SWIPE_FAIL
                onGestureStateChange(downEvent)
            }
        }
    }

    private fun onGestureStateChange(ev: MotionEvent?) {
        if (ev == null || gestureState == State.SWIPE_DETECTING) {
            return
        } else if (gestureState == State.SWIPE_FAIL) {
            injectAllEvent()
        }
    }

    /**
     * 注入本次手势缓存的全部事件，每次手势只注入一次
     */
    private fun injectAllEvent() {
        // Setting the flag before injecting means a second call in the same gesture returns here.
        if (!needInject || hasInjectEvent) {
            // we have inject this event
            return
        } else {
            hasInjectEvent = true
        }
        if (pointerEvent.isEmpty()) {
            ColorInputInjectorUtils.notifyInjectEvent(downEvent, upEvent)
        } else {
            ColorInputInjectorUtils.notifyInjectAllEvent(downEvent, upEvent, pointerEvent)
        }
    }

    private fun injectUpEventIfNeed() {
        if (upEvent == null) {
            return
        } else {
            LogUtils.d(TAG, "injectUpEventIfNeed: inject up event")
            // The down and pointer events were already injected when the gesture failed, so only
            // the UP is sent.
            ColorInputInjectorUtils.notifyInjectEvent(null, upEvent)
        }
    }

    /**
     * Example: a MOVE 150 ms after DOWN with x velocity 350 px/s sets the velocity flag, and the
     * state becomes SWIPE_SUCCESS once the caller also reports move slop; a MOVE at 210 ms with
     * nothing passed fails.
     */
    private fun detectSwipe(passedMinimumMoveSlop: Boolean) {
        if (SystemClock.uptimeMillis() - downTime > SWIPE_TIMEOUT_MS) {
            LogUtils.d(TAG, "swipe fail")
            gestureState = State.SWIPE_FAIL
            return
        }
        if (velocityTracker == null) {
            gestureState = State.SWIPE_FAIL
            return
        }
        // Units of 1000 give pixels per second, which is what the 200 threshold is compared
        // against.
        velocityTracker!!.computeCurrentVelocity(1000)
        if (Math.abs(velocityTracker!!.getXVelocity(activePointerId)) > VELOCITY_MINIMUM_THRESHOLD
            || Math.abs(velocityTracker!!.getYVelocity(activePointerId)) > VELOCITY_MINIMUM_THRESHOLD) {
            // The velocity flag is sticky, so one fast MOVE is enough even if later moves slow
            // down.
            if (!passedMinimumVelocitySlop) {
                passedMinimumVelocitySlop = true
                LogUtils.d(TAG, "detectSwipe -> velocity greater than 200px/s")
            }
        }

        if (passedMinimumMoveSlop && passedMinimumVelocitySlop) {
            LogUtils.d(TAG, "detectSwipe -> set gestureState to SWIPE_SUCCESS")
            gestureState = State.SWIPE_SUCCESS
        }
    }

    /**
     * 检测滑动手势，滑动失败时注入缓存的事件，返回是否拦截该事件
     */
    fun interceptAndInjectMotionEvent(ev: MotionEvent, passedMinimumMoveSlop: Boolean): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downTime = SystemClock.uptimeMillis()
                activePointerId = ev.getPointerId(0)
                // A copy is kept because the caller's event object can be reused after this call
                // returns.
                downEvent = MotionEvent.obtain(ev)
                // With no handler set, no timeout is posted and only MOVE events can fail the
                // gesture.
                handler?.postDelayed(timeoutRunnable, SWIPE_TIMEOUT_MS_WITHOUT_MOVE)
                passedMinimumVelocitySlop = false
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                LogUtils.d(TAG, "interceptAndInjectMotionEvent: event finished, and action is ${ev.actionMasked}")
                upEvent = MotionEvent.obtain(ev)
                // Still detecting at UP or CANCEL, so the whole buffered gesture, including this
                // event, is injected.
                if (gestureState == State.SWIPE_DETECTING) {
                    if (velocityTracker != null) {
                        listener?.onSwipeFailed(ev, true)
                    }
                    injectAllEvent()
                } else if (gestureState == State.SWIPE_FAIL) {
                    // After a failure only an UP is injected; a CANCEL is not passed on.
                    if (ev.actionMasked == MotionEvent.ACTION_UP) {
                        injectUpEventIfNeed()
                    }
                    if (velocityTracker != null) {
                        listener?.onSwipeFailed(ev, false)
                    }
                }
                resetState()
            }
            MotionEvent.ACTION_MOVE -> {
                if (gestureState == State.SWIPE_DETECTING) {
                    detectSwipe(passedMinimumMoveSlop)
                }
                onGestureStateChange(ev)
                // True only for SWIPE_FAIL; every other action, and a detecting or succeeded MOVE,
                // returns false.
                return gestureState == State.SWIPE_FAIL
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> pointerEvent.add(
                MotionEvent.obtain(ev))
            else -> {
                // ignore
            }
        }
        return false
    }


    /**
     * 过滤注入的DOWN事件，通过valid回调告知事件是否有效，返回是否为注入的事件
     */
    fun interceptInjectEvent(ev: MotionEvent, valid: (Boolean) -> Unit): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            val lastEventTime = lastActionDownEventTime
            lastActionDownEventTime = ev.eventTime
            // valid is called with true first; for an injected DOWN it is then called again with
            // false.
            valid(true)

            // Example: downTime 1000 and eventTime 1001 mark the DOWN as injected, unless its
            // eventTime repeats the previous DOWN's.
            if (ev.eventTime - ev.downTime == 1L && lastEventTime != lastActionDownEventTime) {
                LogUtils.d(TAG, "interceptInjectEvent -> the event is injected event")
                valid(false)
                return true
            }

            // A DOWN with the same eventTime as the previous DOWN is also treated as injected.
            if (lastEventTime == lastActionDownEventTime) {
                LogUtils.d(TAG, "interceptInjectEvent -> the event is injected event")
                valid(false)
                return true
            }
        }
        return false
    }

    /**
     * Shared across gestures; resetState does not clear it.
     */
    private var lastActionDownEventTime: Long = 0L

    /**
     * 强制取消手势：注入缓存的事件并重置状态
     */
    fun forceCancelGesture() {
        LogUtils.d(TAG, "forceCancelGesture()")
        injectAllEvent()
        resetState()
    }

    fun resetState() {
        LogUtils.d(TAG, "resetState()")
        downEvent?.recycle()
        upEvent?.recycle()
        pointerEvent.forEach {
            it.recycle()
        }

        downEvent = null
        upEvent = null
        pointerEvent.clear()
        passedMinimumVelocitySlop = false
        hasInjectEvent = false
        needInject = false
        gestureState = State.SWIPE_DETECTING
        // If a handler is set and the timeout is no longer pending, handler, tracker and listener
        // are kept; with a null handler, or with the timeout still pending, they are all cleared.
        if (handler?.hasCallbacks(timeoutRunnable) == false) {
            return
        }
        handler?.removeCallbacks(timeoutRunnable)
        velocityTracker = null
        handler = null
        listener = null
    }

    fun isDownEventValid(): Boolean {
        return downEvent != null
    }

    interface IGestureStateChangeListener {
        fun onSwipeFailed(ev: MotionEvent, finishAnimBeforeInject: Boolean)
    }

    /**
     * Single shared instance provided through SingletonHolder; the constructor is private.
     */
    companion object INSTANCE : SingletonHolder<ColorInputInterceptHelper>(::ColorInputInterceptHelper) {
        private const val SWIPE_TIMEOUT_MS = 200L
        private const val SWIPE_TIMEOUT_MS_WITHOUT_MOVE = 300L
        private const val VELOCITY_MINIMUM_THRESHOLD = 200
        private const val TAG = "ColorInputInterceptHelper"

    }

    /**
     * SWIPE_SUCCESS and SWIPE_FAIL stay in place until resetState.
     */
    enum class State {
        SWIPE_DETECTING, SWIPE_SUCCESS, SWIPE_FAIL
    }
}
