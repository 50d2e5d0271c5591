/*
 * Reacts to a task appearing by moving to the main thread and reporting the launch as successful
 * to the activity interface. If the launcher transition controller has not started and a state
 * manager exists, it then forces the launcher to its rest state.
 */
package com.coloros.quickstep.gesture

import com.android.launcher3.util.Executors
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.views.RecentsView
import com.coloros.quickstep.utils.LogUtils

internal class TaskAppearedRunnable<T : StatefulActivity<out BaseState<*>?>, Q : RecentsView<out StatefulActivity<*>?>>(
    private val handler: ColorBaseSwipeUpHandler<T, Q>
) : Runnable {

    override fun run() {
        Executors.MAIN_EXECUTOR.execute {
            LogUtils.d("ColorBaseSwipeUpHandler", "onTaskAppeared: onLaunchTaskSuccess")
            handler.mActivityInterface.onLaunchTaskSuccess()
            if (!handler.mHasLauncherTransitionControllerStarted
                    && handler.mActivity != null && handler.mActivity.stateManager != null) {
                handler.mActivity.stateManager.forceMoveToRestState()
            }
        }
    }

}
