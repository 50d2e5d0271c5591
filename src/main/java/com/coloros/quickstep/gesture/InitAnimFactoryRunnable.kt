/*
 * Builds the handler's animation factory by asking the activity interface to prepare the recents
 * UI, then refreshes whether recents is attached.
 */
package com.coloros.quickstep.gesture

import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.views.RecentsView

internal class InitAnimFactoryRunnable<T : StatefulActivity<out BaseState<*>?>, Q : RecentsView<out StatefulActivity<*>?>>(
    private val handler: ColorBaseSwipeUpHandler<T, Q>
) : Runnable {

    override fun run() {
        // The callback routes each AnimatorPlaybackController created for the factory back into
        // the handler.
        handler.mAnimationFactory = handler.mActivityInterface.prepareRecentsUI(
            handler.mDeviceState, handler.mWasLauncherAlreadyVisible
        ) { controller ->
            handler.onAnimatorPlaybackControllerCreated(
                controller)
        }
        handler.maybeUpdateRecentsAttachedState(false)
    }

}
