/*
 * Extends GestureState with timing and flag state for a task launch that starts from the gesture
 * and for the finishing of the recents animation, plus end-of-gesture translation, progress and
 * scale values. onStartingNewTask sets the launch flag, clears any earlier cancel and stamps the
 * time. isStartingNewTask reports the flag only within 1000 ms of that stamp, and
 * onStartNewTaskFinished clears both. The recents-animation flag is set by
 * onFinishRecentsAnimation and cleared by onRecentsAnimationFinished.
 */
package com.coloros.quickstep.gesture

import android.os.SystemClock
import com.android.quickstep.GestureState
import com.android.quickstep.OverviewComponentObserver
import com.coloros.quickstep.utils.LogUtils

class ColorGestureState : GestureState {
    companion object {
        /**
         * TAG for log
         */
        private const val TAG: String = "ColorGestureState"
    }

    var hasControllerReceived = false

    var mSystemWindowClosed = false

    private var isStartingNewTask = false
    private var lastStartNewTaskTime: Long = 0
    private var startingNewTaskCanceled = false
    private var finishRecentsAnim = false
    var endTranslationY = 0f
    var endProgress = 0f
    var endScale = 0f

    /**
     * whether the system classify the current gesture as the fallback recents
     */
    var isFallbackRecents: Boolean = false

    constructor(
        componentObserver: OverviewComponentObserver,
        gestureId: Int,
        isFallbackRecents: Boolean
    ) : super(componentObserver, gestureId) {
        this.isFallbackRecents = isFallbackRecents
    }


    constructor() : super()

    fun isStartingNewTask(): Boolean {
        val now = SystemClock.elapsedRealtime()
        LogUtils.d(
            TAG, "isStartingNewTask: " +
                    "\nelapsedRealtime: $now" +
                    "\nlastStartNewTaskTime: $lastStartNewTaskTime"
        )
        // Example: launch stamped at 5000 ms and queried at 5800 ms returns true, but queried at
        // 6000 ms returns false, so the flag goes stale after 1000 ms even if
        // onStartNewTaskFinished never ran.
        return isStartingNewTask && (now - lastStartNewTaskTime) < 1000
    }


    /**
     * callback when will starting new task
     */
    fun onStartingNewTask() {
        LogUtils.d(
            TAG,
            "onStartingNewTask: \nlastStartNewTaskTime: $lastStartNewTaskTime"
        )
        // Clears a cancel from an earlier launch so isStartNewTaskCanceled speaks only for this
        // one.
        startingNewTaskCanceled = false
        isStartingNewTask = true
        lastStartNewTaskTime = SystemClock.elapsedRealtime()
    }

    fun onStartNewTaskFinished() {
        LogUtils.d(TAG, "onStartNewTaskFinished")
        isStartingNewTask = false
        lastStartNewTaskTime = 0L
    }

    fun onStartNewTaskCanceled() {
        LogUtils.d(TAG, "onStartNewTaskCanceled")
        // Leaves the launch flag and timestamp untouched; only the next onStartingNewTask resets
        // this.
        startingNewTaskCanceled = true
    }

    fun onFinishRecentsAnimation() {
        finishRecentsAnim = true
    }

    fun onRecentsAnimationFinished() {
        finishRecentsAnim = false
    }

    fun isStartNewTaskCanceled(): Boolean {
        return startingNewTaskCanceled
    }

    fun isFinishRecentsAnimation(): Boolean {
        return finishRecentsAnim
    }
}
