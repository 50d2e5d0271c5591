package com.coloros.quickstep.utils

import android.content.Context
import com.android.launcher3.Alarm
import com.android.launcher3.OnAlarmListener
import com.oppo.launcher.R
import kotlin.math.abs
import kotlin.math.max

/**
 * Detector which determines when the motion event pauses. "Pause" means that the velocity is
 * relatively low so the motion could should be cancelled. If the motion has paused, [isPaused]
 * will return true.
 * [onMotionPauseListener] is notified when [isPaused] changes.
 */
class ColorMotionPauseDetector @JvmOverloads constructor(
    context: Context,
    private val mMinPauseDisplacement: Int,
    private val mSlowSpeedTimeOut: Long
) {
    private val mForcePauseTimeout: Alarm
    private val mSpeedSlow: Float
    private val mSpeedFast: Float
    private val mSpeedVerySlow: Float
    private val mSpeedSomeWhatFast: Float

    // These three values lag behind by one event.
    private var mPreviousTime: Long? = null
    private var mPreviousPosition: Float? = null
    private var mPreviousVelocity: Float? = null

    // If there's been a sequence of VERY_SLOW MotionEvents long enough.
    private var mSlowStartTime = 0L

    // There's just one position value used here; move events are guaranteed to be relative to the
    // starting touch
    private var mFirstPosition: Float? = null

    /** Whether the motion has paused, so we should disallow targets that are "in the direction"  */
    var isPaused = false
    /**
     * Once set, the rapid-deceleration branch in checkMotionPaused is skipped until clear(), so
     * later pauses need the slow-speed timer.
     */
    private var mHasEverBeenPaused = false

    /** Notifies with the same boolean that is returned by [.isPaused] when it changes.  */
    var onMotionPauseListener: ((Boolean) -> Unit)

    init {
        val resources = context.resources
        mSpeedVerySlow = resources.getDimension(R.dimen.motion_pause_detector_speed_very_slow)
        mSpeedSlow = resources.getDimension(R.dimen.motion_pause_detector_speed_slow)
        mSpeedSomeWhatFast =
            resources.getDimension(R.dimen.motion_pause_detector_speed_somewhat_fast)
        mSpeedFast = resources.getDimension(R.dimen.motion_pause_detector_speed_fast)
        mForcePauseTimeout = Alarm()
        // addPosition re-arms this alarm on every call, so it fires only after mSlowSpeedTimeOut
        // passes with no new position, forcing a pause.
        mForcePauseTimeout.setOnAlarmListener { updatePaused(true) }
        onMotionPauseListener = {}
    }

    /**
     * Adds a position and computes a new paused state based on it.
     */
    fun addPosition(currentPosition: Float, time: Long) {
        var willPause: Boolean
        if (mFirstPosition == null) {
            mFirstPosition = currentPosition
        }

        // Detect if we've paused and should force-disallow the "in the direction" direction targets.
        // When a pause is detected manually (when finger is moving really slowly) or when there
        // is a sharp deceleration (using cheap velocity calculations summarized below):
        // - Moving really slowly for some time (to allow detecting pauses in the middle)
        // - Slowing at least DECEL_FACTOR per position. Note that in order to be well-formed, it's
        //   important that the factors used are such that factor^n is monotonically decreasing.
        //   This guarantees that any faster pause in the user's velocity profile is always picked
        //   up, which avoids a cyclic effect where an "in the direction" target can block its hit
        //   region for the other directions, which can exclude the "in the direction" target from
        //   the user's profile etc.
        mForcePauseTimeout.setAlarm(mSlowSpeedTimeOut)

        val previousTime = mPreviousTime
        val previousPosition = mPreviousPosition
        if (previousTime != null && previousPosition != null) {
            // Clamping to 1 avoids dividing by zero when two events share a timestamp; positions
            // 100 then 130 at the same time give velocity 30.
            val timeDiff = max(1L, time - previousTime)
            val velocity = (currentPosition - previousPosition) / timeDiff
            // The first position only seeds time and position, and the second only seeds velocity;
            // pause state is first evaluated on the third.
            mPreviousVelocity?.let { previousVelocity ->
                val minDisplacementReached = checkMinDisplacementReached(currentPosition)
                willPause = if (minDisplacementReached) {
                    checkMotionPaused(velocity, previousVelocity, time)
                } else {
                    // Not in the appropriate direction, so no need to "pause"
                    false
                }
                // The alarm stays armed once the swipe is far enough, so the forced pause can
                // still fire when no further position arrives.
                if (!minDisplacementReached) {
                    mForcePauseTimeout.cancelAlarm()
                }
                updatePaused(willPause)
            }
            mPreviousVelocity = velocity
        }
        mPreviousTime = time
        mPreviousPosition = currentPosition
    }

    /**
     * Given a velocity and the previous velocity, determines if the motion has paused (slowed to a
     * near-stop or start decelerating very rapidly).
     */
    private fun checkMotionPaused(
        velocity: Float,
        predictedVelocity: Float,
        time: Long
    ): Boolean {
        // While paused, both speeds must reach mSpeedFast to resume; either one below it keeps the
        // pause.
        val speed = abs(velocity)
        // Rapid deceleration example: previous speed 10, current 2.5 is below 0.3 × 10 = 3, unless
        // both are under mSpeedVerySlow.
        val predictedSpeed = abs(predictedVelocity)

        // The speed at which we assume the user has stopped
        return if (isPaused) {
            // If we're already paused, resume only if speed increases a lot. It feels as if
            // speed can vary a lot and we will get mixed signals when someone pauses, so we
            // resume only when we reach a speed that is clearly intended.
            mSlowStartTime = 0
            speed < mSpeedFast || predictedSpeed < mSpeedFast
        } else if (speed < RAPID_DECELERATION_FACTOR * predictedSpeed &&
            !(speed < mSpeedVerySlow && predictedSpeed < mSpeedVerySlow) &&
            !mHasEverBeenPaused
        ) {
            // Rapid deceleration; pause once the speed drops below the somewhat fast threshold
            speed < mSpeedSomeWhatFast
        } else if (speed < mSpeedSlow) {
            // The user has been moving their finger at a speed that equates to a stop for a consistent
            // period of time. This should be considered as the user "resting"
            if (mSlowStartTime == 0L) {
                // Start timing
                mSlowStartTime = time
            }
            // Slow speed first seen at time 1000 with a timeout of 300 pauses only on an event
            // after 1300. Zero marks "not timing", so a slow sample at time 0 restarts timing on
            // the next one.
            time - mSlowStartTime > mSlowSpeedTimeOut
        } else {
            // Reset timer
            mSlowStartTime = 0
            false
        }
    }

    /**
     * Returns whether the user has dragged far enough so that a pause would be valid.
     */
    private fun checkMinDisplacementReached(currentPosition: Float): Boolean {
        // Make sure that we've travelled far enough
        return abs(currentPosition) >= abs(mMinPauseDisplacement)
    }

    /**
     * The listener and mHasEverBeenPaused are updated only on a real change, so repeated equal
     * results never re-notify.
     */
    private fun updatePaused(willPause: Boolean) {
        if (willPause != isPaused) {
            isPaused = willPause
            if (isPaused) {
                mHasEverBeenPaused = true
            }

            // Notify the listener that the pause has changed
            LogUtils.d(TAG, "updatePaused: isPaused = $isPaused")
            onMotionPauseListener(isPaused)
        }
    }

    /**
     * Restores the pre-gesture state and drops the listener, which must be set again after each
     * clear().
     */
    fun clear() {
        mPreviousTime = null
        mPreviousPosition = null
        mPreviousVelocity = null
        mFirstPosition = null
        onMotionPauseListener = {}
        isPaused = false
        mHasEverBeenPaused = false
        mSlowStartTime = 0
        mForcePauseTimeout.cancelAlarm()
    }

    companion object {

        private const val TAG = "ColorMotionPauseDetector"

        private const val DBG = false
        /**
         * A new speed below 30% of the previous one counts as rapid deceleration.
         */
        private const val RAPID_DECELERATION_FACTOR = 0.3f
    }
}
