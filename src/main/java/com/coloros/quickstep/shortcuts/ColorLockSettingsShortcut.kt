/*
 * When isQucikClick does not stop the click, it closes all open floating views on the target
 * activity. It then starts LockSettingActivity from that activity, using the intent that newIntent
 * marks for a new task.
 */
package com.coloros.quickstep.shortcuts

import android.view.View
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.TaskView
import com.coloros.quickstep.locksetting.ui.LockSettingActivity
import com.oppo.launcher.R

/** The task menu's entry that opens the lock settings: which apps clearing recents keeps. */
class ColorLockSettingsShortcut(target: BaseDraggingActivity, taskView: TaskView) :
    SystemShortcut<BaseDraggingActivity>(R.drawable.color_shortcut_ic_lock_settings,
        R.string.color_shortcut_lock_settings, target, taskView.itemInfo) {

    override fun onClick(view: View) {
        if (isQucikClick()) return
        AbstractFloatingView.closeAllOpenViews(mTarget)
        mTarget.startActivity(LockSettingActivity.newIntent(mTarget))
    }
}
