package com.coloros.quickstep.shortcuts

import android.view.View
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.TaskView
import com.oppo.launcher.R

/**
 * The task menu's entry that opens the task in a float window; offered only where the system
 * supports such windows for the app, and then the system puts the started task in one.
 */
class ColorFloatWindowShortcut(target: BaseDraggingActivity, private val taskView: TaskView) :
    SystemShortcut<BaseDraggingActivity>(R.drawable.rapid_reaction_float_win_icon,
        R.string.color_rapid_reach_float_window, target, taskView.itemInfo) {

    override fun onClick(view: View) {
        if (isQucikClick()) return
        AbstractFloatingView.closeAllOpenViews(mTarget)
        taskView.launchTask(true)
    }
}
