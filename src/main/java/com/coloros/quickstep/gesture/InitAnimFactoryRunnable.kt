package com.coloros.quickstep.gesture

import com.android.launcher3.BaseDraggingActivity
import com.android.quickstep.views.RecentsView

internal class InitAnimFactoryRunnable<T : BaseDraggingActivity, Q : RecentsView<T>>(
    private val handler: ColorBaseSwipeUpHandler<T, Q>
) : Runnable {

    /**
     * The factory reports its playback controller back to the handler through the callback once it
     * has been created.
     */
    override fun run() {
        handler.mAnimationFactory = handler.mActivityInterface.prepareRecentsUI(
            handler.mDeviceState, handler.mWasLauncherAlreadyVisible
        ) { controller ->
            handler.onAnimatorPlaybackControllerCreated(
                controller)
        }
        handler.maybeUpdateRecentsAttachedState(false)
    }

}
