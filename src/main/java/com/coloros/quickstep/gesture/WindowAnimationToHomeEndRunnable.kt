/*
 * Wraps a RectFSpringAnim so that running it ends the spring animation at once, letting that end
 * step be passed wherever a Runnable is expected.
 */
package com.coloros.quickstep.gesture

import com.android.launcher3.views.FloatingIconView
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.RectFSpringAnim

/**
 * Runnable to end the RectFSpringAnim of the home animation.
 */
internal class WindowAnimationToHomeEndRunnable(
        private val anim: RectFSpringAnim,
        private val floatingView: FloatingIconView,
        private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
) : Runnable {

    override fun run() {
        anim.end()
    }
}
