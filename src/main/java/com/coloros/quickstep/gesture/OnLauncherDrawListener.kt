/*
 * Acts as a one-time draw hook: on the first draw it ends the trace section and schedules its own
 * removal from the drag layer's observer. It then marks the launcher drawn in the handler's state
 * callback if the activity is still the handler's.
 */
package com.coloros.quickstep.gesture

import android.view.View
import android.view.ViewTreeObserver
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.util.TraceHelper
import com.android.quickstep.BaseSwipeUpHandlerV2
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.views.RecentsView

/**
 * onDraw callback that marks the launcher as drawn on its first draw.
 */
internal class OnLauncherDrawListener<T : StatefulActivity<out BaseState<*>?>, Q : RecentsView<out StatefulActivity<*>?>>
    (private val handler: ColorBaseSwipeUpHandler<T, Q>,
     private val traceToken: Any,
     private val dragLayer: View,
     private val activity: BaseDraggingActivity) : ViewTreeObserver.OnDrawListener {

    /**
     * Guards against repeat work, since onDraw can fire again before the posted removal runs.
     */
    var mHandled: Boolean = false

    override fun onDraw() {
        if (mHandled) {
            return
        }
        mHandled = true
        TraceHelper.INSTANCE.endSection(traceToken)
        // Removal is posted because an OnDrawListener may not be removed while the draw pass that
        // calls it is dispatching.
        dragLayer.post {
            dragLayer.viewTreeObserver.removeOnDrawListener(this@OnLauncherDrawListener)
        }
        // Launcher may not be active, in which case we shouldn't send further callbacks.
        if (activity != handler.mActivity) {
            return
        }
        handler.mStateCallback.setState(BaseSwipeUpHandlerV2.STATE_LAUNCHER_DRAWN)
    }
}
