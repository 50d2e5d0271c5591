/*
 * Forwards every event to ResetGestureInputConsumer first, then replays one gesture's down and up
 * through ColorInputInjectorUtils.notifyInjectEvent, with the down as the first argument and the
 * up as the second. isValidTouchEvent links the two: a down opens the gesture, and later events
 * are only looked at while it stays open.
 */
package com.coloros.quickstep.gesture.inputconsumer

import android.view.MotionEvent
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.inputconsumers.ResetGestureInputConsumer
import com.coloros.quickstep.utils.ColorInputInjectorUtils
import com.coloros.quickstep.utils.LogUtils

class ColorResetGestureInputConsumer(taskAnimationManager: TaskAnimationManager)
    : ResetGestureInputConsumer(taskAnimationManager) {

    companion object {
        private const val TAG = "ColorResetGestureInputConsumer"
    }

    private var isValidTouchEvent = false

    override fun onMotionEvent(ev: MotionEvent) {
        super.onMotionEvent(ev)
        // A plain down always gets through, so a new gesture starts even if the previous one was
        // never closed by an up or cancel.
        if (isValidTouchEvent || ev.action == MotionEvent.ACTION_DOWN) {
            processMotionEvent(ev)
        }
    }

    private fun processMotionEvent(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                LogUtils.d(TAG, "processMotionEvent ACTION_DOWN")
                isValidTouchEvent = true
                // A down whose event time is exactly 1 ms after its down time leaves the gesture
                // closed, so neither it nor its up is injected.
                if (ev.eventTime - ev.downTime == 1L) {
                    isValidTouchEvent = false
                    return
                }
                ColorInputInjectorUtils.notifyInjectEvent(ev, null)
            }
            MotionEvent.ACTION_UP -> {
                LogUtils.d(TAG, "processMotionEvent ACTION_UP inject up event")
                ColorInputInjectorUtils.notifyInjectEvent(null, ev)
                isValidTouchEvent = false
            }
            // Cancel closes the gesture without injecting anything, and moves are never handled
            // here.
            MotionEvent.ACTION_CANCEL -> {
                LogUtils.d(TAG, "processMotionEvent ACTION_CANCEL")
                isValidTouchEvent = false
            }
        }
    }
}
