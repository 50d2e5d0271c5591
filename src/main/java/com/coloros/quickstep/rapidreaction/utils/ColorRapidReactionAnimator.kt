/*
 * Moves a rectangle from a start rect to a target rect by driving a 0-to-1 ValueAnimator and
 * interpolating width, height, horizontal centre and bottom edge separately, so the box resizes
 * about its bottom-centre point. Each frame rebuilds one shared RectF and passes it, with the
 * progress, to every update listener. Start listeners run when the animator starts, and end
 * listeners run from onAnimationSuccess rather than onAnimationEnd. updateTargetRect can move the
 * target while the animation runs.
 */
package com.coloros.quickstep.rapidreaction.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.RectF
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.oplus.common.utils.LogUtil

class ColorRapidReactionAnimator(start: RectF, end: RectF) {
    interface OnEndListener {
        fun onEnd()
    }

    interface OnStartListener {
        fun onStart()
    }

    interface OnUpdateListener {
        fun onUpdate(currentRect: RectF, progress: Float)
    }

    private var startRect: RectF
    private var targetRect: RectF

    private var currentCenterX = 0f
    private var currentY = 0f
    private var currentWidth = 0f
    private var currentHeight = 0f
    /**
     * One instance is reused for every frame, so a listener that keeps it past onUpdate must copy
     * it.
     */
    private val currentRect = RectF()

    val animator = ValueAnimator.ofFloat(0f, 1f)

    private val onUpdateListeners = arrayListOf<OnUpdateListener>()
    private val onEndListeners = arrayListOf<OnEndListener>()
    private val onStartListeners = arrayListOf<OnStartListener>()

    init {
        currentCenterX = start.centerX()
        // Both fields hold the caller's RectF objects, not copies, so later changes to either
        // object affect the running animation.
        this.startRect = start
        this.targetRect = end
        animator.duration = AnimationUtils.AnimationValue.NORMAL_ANIM_DURATION
        animator.interpolator = AnimationUtils.Interpolator.GESTURE_TO_PREVIEW_WINDOW_INTERPOLATOR
        animator.addUpdateListener { animator ->
            if (onUpdateListeners.isNotEmpty()) {
                val value = animator.animatedValue as Float
                // For example, a width going from 100 to 300 is 200 at progress 0.5.
                currentWidth = Utilities.mapRange(value, this.startRect.width(), this.targetRect.width())
                currentHeight = Utilities.mapRange(value, this.startRect.height(), this.targetRect.height())
                currentCenterX = Utilities.mapRange(value, this.startRect.centerX(), this.targetRect.centerX())
                // The bottom edge is interpolated and the top is derived from it. With a start
                // bottom of 800 and height of 100, and a target bottom of 1000 and height of 300,
                // progress 0.5 gives bottom 900, height 200 and top 700.
                currentY = Utilities.mapRange(value, this.startRect.bottom, this.targetRect.bottom)
                LogUtil.i("QuickStep", TAG, "UpdateListener: currentCenterX = $currentCenterX, " +
                        "targetRect.centerX = ${this.targetRect.centerX()}, " +
                        "startRect.centerX = ${this.startRect.centerX()}, value = $value")
                // Horizontally centred on currentCenterX, bottom edge at currentY
                currentRect.set(
                    currentCenterX - currentWidth / 2,
                    currentY - currentHeight,
                    currentCenterX + currentWidth / 2,
                    currentY
                )
                for (listener in onUpdateListeners) {
                    listener.onUpdate(currentRect, value)
                }
            }
        }
        animator.addListener(object : AnimationSuccessListener() {
            override fun onAnimationStart(animation: Animator) {
                for (listener in onStartListeners) {
                    listener.onStart()
                }
            }

            override fun onAnimationSuccess(animation: Animator) {
                for (listener in onEndListeners) {
                    listener.onEnd()
                }
            }
        })
    }

    val isStarted: Boolean
        get() = animator.isStarted

    fun start() {
        animator.start()
    }

    fun end() {
        // ValueAnimator.end jumps to the final value, so update listeners get progress 1 before
        // the end callbacks.
        animator.end()
    }

    fun cancel() {
        // cancel stops at the current value.
        animator.cancel()
    }

    fun addUpdateListener(listener: OnUpdateListener) {
        // Duplicates are detected with equals, so adding the same listener twice registers it
        // once.
        if (!onUpdateListeners.contains(listener)) {
            onUpdateListeners.add(listener)
        }
    }

    fun addStartListener(listener: OnStartListener) {
        if (!onStartListeners.contains(listener)) {
            onStartListeners.add(listener)
        }
    }

    fun addEndListener(listener: OnEndListener) {
        if (!onEndListeners.contains(listener)) {
            onEndListeners.add(listener)
        }
    }

    fun updateTargetRect(targetRect: RectF) {
        // Values are copied into the object passed as end. Because each frame reads targetRect
        // afresh, the remaining frames head toward the new target from the current progress, and
        // the caller's end RectF changes too.
        this.targetRect.set(targetRect)
    }

    companion object {
        private const val TAG = "ColorRapidReachedAnimator"
    }
}
