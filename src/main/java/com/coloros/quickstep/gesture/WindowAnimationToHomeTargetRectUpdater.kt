/*
 * Fetches a fresh window target rect from the home animation factory, logs it, and hands it to the
 * RectFSpringAnim before signalling that the target position changed, so the running spring heads
 * for the new rect.
 */
package com.coloros.quickstep.gesture

import android.graphics.RectF
import com.android.launcher3.views.FloatingIconView
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.RectFSpringAnim
import com.coloros.quickstep.utils.LogUtils

/**
 * Runnable to update the home animation's target rect once the global layout is done.
 */
internal class WindowAnimationToHomeTargetRectUpdater(
        private val anim: RectFSpringAnim,
        private val floatingView: FloatingIconView,
        private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
) : Runnable {

    override fun run() {
        val newTargetRect: RectF = homeAnimationFactory.getWindowTargetRect()
        LogUtils.d("ColorBaseSwipeUpHandler", "createWindowAnimationToHome onGlobalLayoutDone new targetRect: $newTargetRect")
        anim.updateTargetRect(newTargetRect)
        // Must follow updateTargetRect, so the notification refers to the rect just set.
        anim.onTargetPositionChanged()
    }


}
