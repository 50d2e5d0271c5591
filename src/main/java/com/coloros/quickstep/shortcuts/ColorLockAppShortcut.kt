package com.coloros.quickstep.shortcuts

import android.view.View
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.TaskView
import com.coloros.quickstep.applock.ColorLockManager
import com.coloros.quickstep.utils.LogUtils
import com.oppo.launcher.R

/**
 * The task menu's lock entry: locks the task's app, so that clearing recents keeps it. Over the
 * limit of locked apps the lock settings popup shows instead.
 */
class ColorLockAppShortcut(target: BaseDraggingActivity, taskView: TaskView) :
    SystemShortcut<BaseDraggingActivity>(R.drawable.color_shortcut_ic_lock_app, R.string.color_shortcut_lock_app,
        target, taskView.itemInfo) {

    private val taskView: TaskView = taskView

    override fun onClick(view: View) {
        if (isQucikClick()) return
        val manager = ColorLockManager.getInstance(mTarget)
        val key = taskView.task.key
        LogUtils.d("ColorLockAppShortcut", "lock app pkgName = ${key.packageName}, uid = ${key.userId}")
        try {
            manager.lockApp(key.packageName, key.userId, key.baseIntent)
        } catch (e: Exception) {
            LogUtils.d("ColorLockAppShortcut", "lock app error = $e")
        } finally {
            AbstractFloatingView.closeAllOpenViews(mTarget)
        }
    }
}
