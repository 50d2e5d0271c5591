/*
 * Handles a tap on the split screen entry: unless isQucikClick() reports true, it closes the open
 * floating views, turns split screen mode on and then starts the task from recents by its key.
 */
package com.coloros.quickstep.shortcuts

import android.app.ActivityOptions
import android.view.View
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.splitscreen.OplusSplitScreenManager
import com.oppo.launcher.R

/** The task menu's entry that splits the screen and starts the task in it. */
class ColorSplitScreenShortcut(target: BaseDraggingActivity, private val taskView: TaskView) :
    SystemShortcut<BaseDraggingActivity>(R.drawable.color_shortcut_ic_split_screen,
        R.string.color_shortcut_split_screen, target, taskView.itemInfo) {

    override fun onClick(view: View) {
        if (isQucikClick()) return
        AbstractFloatingView.closeAllOpenViews(mTarget)
        OplusSplitScreenManager.getInstance().setSplitScreenMode(true)
        // Unlike the pin entry, this start goes by the task key and has no callback, so its result
        // is not checked.
        ActivityManagerWrapper.getInstance().startActivityFromRecents(taskView.task.key,
            ActivityOptions.makeBasic())
    }
}
