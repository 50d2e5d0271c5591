/*
 * Recents task-menu entry that removes the app lock from the task's package for its user and then
 * closes the open menu.
 */
package com.coloros.quickstep.shortcuts

import android.view.View
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.TaskView
import com.coloros.quickstep.applock.ColorLockManager
import com.coloros.quickstep.utils.LogUtils
import com.oppo.launcher.R

class ColorUnLockAppShortcut(target: BaseDraggingActivity, taskView: TaskView) :
    SystemShortcut<BaseDraggingActivity>(R.drawable.color_shortcut_ic_locked_app, R.string.color_shortcut_locked_app,
        target, taskView.itemInfo) {

    private val taskView: TaskView = taskView

    override fun onClick(view: View) {
        if (isQucikClick()) return
        val manager = ColorLockManager.getInstance(
            mTarget
        )
        // Uses the same package and user id pair that UNLOCK_APP passed to isApplocked.
        val pkgName = taskView.task.key.packageName
        val uid = taskView.task.key.userId
        LogUtils.d(
            "ColorLockAppShortcut",
            ("unlock app pkgName = $pkgName, uid = $uid")
        )
        // Unlock failures are only logged, and the finally block closes all floating views,
        // including this menu, whether or not unlockApp threw.
        try {
            manager.unlockApp(pkgName, uid)
        } catch (e: Exception) {
            LogUtils.d("ColorLockAppShortcut", "unlock app error = $e")
        } finally {
            AbstractFloatingView.closeAllOpenViews(mTarget)
        }
    }
}
