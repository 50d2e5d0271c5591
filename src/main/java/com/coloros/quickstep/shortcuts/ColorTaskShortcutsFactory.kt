/*
 * Supplies the recents task-menu entries as TaskShortcutFactory singletons, each of which inspects
 * a TaskView's task and either builds a concrete shortcut or returns null so that entry is left
 * out of the menu. Lock and unlock ask ColorLockManager the same two questions and differ only in
 * whether the app must already be locked. Split screen, pinning and the two floating-window
 * entries query system state on every call, so nothing is cached between menus. The lock-settings
 * entry has no condition.
 */
package com.coloros.quickstep.shortcuts

import android.os.customize.OplusCustomizeRestrictionManager
import android.provider.Settings
import android.view.Display
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TaskShortcutFactory
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.coloros.quickstep.applock.ColorLockManager
import com.coloros.quickstep.rapidreaction.utils.RapidReactionUtils
import com.coloros.quickstep.utils.LogUtils
import com.oplus.splitscreen.OplusSplitScreenManager

object ColorTaskShortcutsFactory {
    private const val TAG: String = "ColorTaskShortcutsFactory"

    /**
     * SystemShortcut builder of lock app
     */
    @JvmField
    val LOCK_APP: TaskShortcutFactory = object : TaskShortcutFactory {
        override fun getShortcut(
            activity: BaseDraggingActivity,
            view: TaskView
        ): SystemShortcut<BaseDraggingActivity>? {
            val lockManager = ColorLockManager.getInstance(activity)
            // Lock state is looked up by package and user id, while lockability below uses package
            // and base intent; an app that is not lockable gets neither the lock nor the unlock
            // entry.
            val isLocked = lockManager.isApplocked(
                view.task.key.packageName,
                view.task.key.userId
            )
            val isLockable = lockManager.isAppLockable(
                view.task.key.packageName,
                view.task.key.baseIntent
            )
            // Offers Lock only for an app that is lockable but not yet locked; the locked case
            // goes to UNLOCK_APP, so at most one of the two entries appears for a task.
            return if (!isLocked && isLockable) {
                ColorLockAppShortcut(activity, view)
            } else {
                null
            }
        }
    }

    /**
     * SystemShortcut builder of unlock app
     */
    @JvmField
    val UNLOCK_APP: TaskShortcutFactory = object : TaskShortcutFactory {
        override fun getShortcut(
            activity: BaseDraggingActivity,
            view: TaskView
        ): SystemShortcut<BaseDraggingActivity>? {
            val lockManager = ColorLockManager.getInstance(activity)
            val isLocked = lockManager.isApplocked(
                view.task.key.packageName,
                view.task.key.userId
            )
            val isLockable = lockManager.isAppLockable(
                view.task.key.packageName,
                view.task.key.baseIntent
            )
            return if (isLocked && isLockable) {
                ColorUnLockAppShortcut(activity, view)
            } else {
                null
            }
        }
    }

    /**
     * SystemShortcut builder of split screen
     */
    @JvmField
    val SPLIT_SCREEN: TaskShortcutFactory = object : TaskShortcutFactory {
        override fun getShortcut(
            activity: BaseDraggingActivity,
            taskview: TaskView
        ): SystemShortcut<*>? {
            val task = taskview.task
            // Non-dockable tasks are rejected first, so the system queries in isAvailable are
            // skipped for them.
            return if (!task.isDockable) {
                null
            } else if (!isAvailable(activity, task.key)) {
                null
            } else {
                ColorSplitScreenShortcut(activity, taskview)
            }
        }

        // All six conditions must hold: the secure setting equals 1 (a missing setting reads as 0,
        // meaning off), the launcher is not in multi-window mode, the task's display is the
        // default or invalid one, the split-screen state is 1001, the restriction is not set, and
        // the top window is not zoomed.
        private fun isAvailable(activity: BaseDraggingActivity, taskKey: Task.TaskKey): Boolean {
            val isOn = Settings.Secure.getInt(
                activity.contentResolver, SPLIT_SCREEN_SWITCH_SETTINGS, 0
            ) == 1
            val displayId = taskKey.displayId
            // Starts at the accepted value, so if the state query throws, this condition alone
            // does not hide split screen.
            var state = 1001
            try {
                state = OplusSplitScreenManager.getInstance().getSplitScreenState(
                    taskKey.baseIntent
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, e)
            }
            // Defaults to not disabled. NoSuchMethodError is an Error rather than an Exception, so
            // it needs its own catch or it would escape when the restriction manager lacks this
            // method.
            var isSplitScreenDisable = false
            try {
                isSplitScreenDisable = OplusCustomizeRestrictionManager.getInstance(
                    activity
                ).getSplitScreenDisable(null)
            } catch (e: Exception) {
                LogUtils.e(TAG, e)
            } catch (e: NoSuchMethodError) {
                LogUtils.e(TAG, e)
            }
            val isTopWindowZoom = ActivityManagerWrapper.getInstance().isTopWindowZoom
            LogUtils.d(
                TAG,
                "SPLIT_SCREEN#isAvailable: isSplitScreenSwitchOn = " + isOn
                        + ", isMultiWindowMode = " + activity.deviceProfile.isMultiWindowMode
                        + ", displayId = " + displayId
                        + ", splitScreenState = " + state
                        + ", isSplitScreenDisable = " + isSplitScreenDisable
                        + ", isTopWindowZoom = " + isTopWindowZoom
            )
            return isOn &&
                    !activity.deviceProfile.isMultiWindowMode &&
                    (displayId == Display.DEFAULT_DISPLAY || displayId == Display.INVALID_DISPLAY) &&
                    1001 == state &&
                    !isSplitScreenDisable &&
                    !isTopWindowZoom
        }
    }

    /**
     * SystemShortcut builder of pin app
     */
    @JvmField
    val PIN: TaskShortcutFactory = object : TaskShortcutFactory {
        override fun getShortcut(
            activity: BaseDraggingActivity,
            view: TaskView
        ): SystemShortcut<BaseDraggingActivity>? {
            val systemUiProxy = SystemUiProxy.INSTANCE[activity]
            // Pinning is offered only when the SystemUI proxy is active, screen pinning is
            // enabled, and no app is already pinned; the !! throws if the proxy lookup returns
            // null.
            return if (!systemUiProxy!!.isActive || !ActivityManagerWrapper.getInstance()
                    .isScreenPinningEnabled || ActivityManagerWrapper.getInstance()
                    .isLockToAppActive
            ) {
                null
            } else {
                ColorPinShortcut(activity, view)
            }
        }
    }

    @JvmField
    val LOCK_SETTINGS: TaskShortcutFactory = object : TaskShortcutFactory {
        override fun getShortcut(
            activity: BaseDraggingActivity,
            view: TaskView
        ): ColorLockSettingsShortcut {
            // Built for every task, with no lock-state or lockability check.
            return ColorLockSettingsShortcut(activity, view)
        }
    }

    /**
     * SystemShortcut builder of float window
     */
    @JvmField
    val FLOAT_WINDOW: TaskShortcutFactory = object : TaskShortcutFactory {
        override fun getShortcut(
            activity: BaseDraggingActivity,
            taskView: TaskView
        ): SystemShortcut<*>? {
            val task = taskView.task
            // Both floating-window entries call isUnSupported, so for a given task they appear or
            // are hidden together.
            return if (isUnSupported(activity, task.key)) {
                null
            } else {
                ColorFloatWindowShortcut(activity, taskView)
            }
        }
    }

    /**
     * SystemShortcut builder of mini float window
     */
    @JvmField
    val MINI_FLOAT_WINDOW: TaskShortcutFactory = object : TaskShortcutFactory {
        override fun getShortcut(
            activity: BaseDraggingActivity,
            taskView: TaskView
        ): SystemShortcut<*>? {
            val task = taskView.task
            return if (isUnSupported(activity, task.key)) {
                null
            } else {
                ColorMiniWindowShortcut(activity, taskView)
            }
        }
    }

    /**
     * check if target app supports rapid reaction
     */
    fun isUnSupported(activity: BaseDraggingActivity, taskKey: Task.TaskKey): Boolean {
        // A task with no source component counts as unsupported without calling
        // RapidReactionUtils; otherwise the component is passed in its short flattened
        // package/class form together with this launcher's own package name, and the result is
        // negated.
        return if (null == taskKey.sourceComponent) {
            true
        } else { !RapidReactionUtils.isRapidReactionSupported(
                activity,
                taskKey.sourceComponent.flattenToShortString(),
                activity.packageName
            )
        }
    }

    /**
     * constants
     */
    private const val SPLIT_SCREEN_SWITCH_SETTINGS = "allow_resizeable_screen"
}
