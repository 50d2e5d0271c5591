/*
 * Handles a tap on the pin entry: unless isQucikClick() reports true, it closes the open floating
 * views, launches the task, and asks the system UI to pin the screen to the task's id.
 */
package com.coloros.quickstep.shortcuts

import android.view.View
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.views.TaskView
import com.oppo.launcher.R

/** The task menu's entry that starts the task and pins the screen to it. */
class ColorPinShortcut(target: BaseDraggingActivity, private val taskView: TaskView) :
    SystemShortcut<BaseDraggingActivity>(R.drawable.color_shortcut_ic_pin,
        R.string.color_shortcut_pin, target, taskView.itemInfo) {

    override fun onClick(view: View) {
        if (isQucikClick()) return
        AbstractFloatingView.closeAllOpenViews(mTarget)
        // Pinning waits for the launch callback and is skipped when the launch reports failure.
        taskView.launchTask(true) { success ->
            if (success) {
                SystemUiProxy.INSTANCE[mTarget].startScreenPinning(taskView.task.key.id)
            }
        }
    }
}
