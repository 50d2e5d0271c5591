/*
 * Starts the window's animation back to its current position when the handler needs one and the
 * interrupt rectangle is not empty, cancelling the interrupted icon launch animation as it begins.
 * The handler's currentAnimateRectF is emptied at once on every path that leaves no animation
 * running, and otherwise when that animation ends.
 */
package com.coloros.quickstep.gesture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.views.RecentsView

internal class RecentsAnimationStartRunnable<T : StatefulActivity<out BaseState<*>?>, Q : RecentsView<out StatefulActivity<*>?>>(
    private val handler : ColorBaseSwipeUpHandler<T, Q>
) : Runnable {

    override fun run() {
        if (handler.needAnimateToCurrent() && !handler.isInterruptRectEmpty) {
            // Requires interruptParam to be non-null here; the !! throws otherwise, including when
            // appTransitionManager is null.
            val interruptRectF = handler.appTransitionManager
                                        ?.interruptParam!!
                                        .interruptRectF
            handler.animToCurrent = handler.createWindowAnimateToCurrent(interruptRectF)
            // With no animation created, no start callback will run, so the rect is cleared and
            // the icon launch animation is cancelled right away.
            if (handler.animToCurrent == null) {
                handler.currentAnimateRectF.setEmpty()
                handler.appTransitionManager
                       ?.interruptParam
                       ?.iconLaunchAnimation?.cancel()
                return
            }
            handler.animToCurrent!!.animator.addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    handler.appTransitionManager
                           ?.interruptParam
                           ?.iconLaunchAnimation
                           ?.cancel()
                }

                override fun onAnimationEnd(animation: Animator) {
                    handler.currentAnimateRectF.setEmpty()
                }

            })
            handler.animToCurrent!!.animator.start()
        } else {
            handler.currentAnimateRectF.setEmpty()
        }
    }

}
