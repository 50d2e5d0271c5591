/*
 * Chooses the input consumer for navigation gestures from a bit set of active special scenes
 * (child mode, super power save, focus mode), and decides whether a running task should keep the
 * gesture input consumer. Callers add and remove scene flags as modes change; createInputConsumer
 * and needIgnoreToRecents then read that shared bit set. Each consumer gets a Consumer<Boolean>
 * swipe action that injects a HOME key, toggles overview, or does nothing, then vibrates. The task
 * checks read the window mode, activity type, home component and a force-excluded list.
 */
package com.coloros.quickstep.gesture.helper

import android.app.ActivityManager.RunningTaskInfo
import android.app.WindowConfiguration
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import com.android.quickstep.InputConsumer
import com.android.quickstep.OverviewCommandHelper
import com.android.quickstep.OverviewComponentObserver
import com.android.systemui.shared.system.PackageManagerWrapper
import com.coloros.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.quickstep.gesture.ColorGestureState
import com.coloros.quickstep.gesture.inputconsumer.ChildModeInputConsumer
import com.coloros.quickstep.gesture.inputconsumer.FocusModeInputConsumer
import com.coloros.quickstep.gesture.inputconsumer.NonGestureInputConsumer
import com.coloros.quickstep.gesture.inputconsumer.SuperPowerSaveModeInputConsumer
import com.coloros.quickstep.misc.ColorSpecialListHelper
import com.coloros.quickstep.utils.ColorInputInjectorUtils
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.SingletonHolder
import com.coloros.quickstep.utils.VibrationUtils
import java.util.function.Consumer

class SpecialSceneHelper private constructor() {

    companion object INSTANCE : SingletonHolder<SpecialSceneHelper>(::SpecialSceneHelper) {
        private const val TAG = "SpecialSceneHelper"
    }

    /**
     * Each value is a distinct bit, so several scenes can be active at once; needIgnorRecents is
     * true for every scene except DEFAULT_FLAG.
     */
    enum class SpecialScene(val modeName: String, val value: Int, val needIgnorRecents:Boolean) {
        DEFAULT_FLAG("DEFAULT_FLAG", 0x01, false),
        CHILD_MODE("CHILD_MODE", 0x01 shl 1, true),
        SUPER_POWERSAVE_MODE("SUPER_POWERSAVE_MODE", 0x01 shl 2, true),
        FOCUS_MODE("FOCUS_MODE", 0x01 shl 3, true);

        fun needIgnoreToRecents():Boolean {
            return needIgnorRecents
        }
    }

    /**
     * Starts with only the DEFAULT_FLAG bit (0x01) set, and isUsedSpecialInputConsumer treats that
     * exact value as "no special scene". Example: addFlag(CHILD_MODE) gives 0x01 or 0x02 = 0x03.
     */
    private var mUsedSpecialInputConsumerFlag = SpecialScene.DEFAULT_FLAG.value

    fun addFlag(flag: SpecialScene) {
        LogUtils.d(TAG, "addFlag -> " + flag.modeName)
        mUsedSpecialInputConsumerFlag = mUsedSpecialInputConsumerFlag or flag.value
    }

    fun removeFlag(flag: SpecialScene) {
        LogUtils.d(TAG, "removeFlag -> " + flag.modeName)
        // Clears only this scene's bit; removing a flag that was never added leaves the value
        // unchanged.
        mUsedSpecialInputConsumerFlag = mUsedSpecialInputConsumerFlag and flag.value.inv()
    }

    /**
     * DEFAULT_FLAG reports true for as long as its starting bit stays set.
     */
    fun hasFlag(flag: SpecialScene): Boolean {
        return (mUsedSpecialInputConsumerFlag and flag.value) != 0
    }

    fun isUsedSpecialInputConsumer(): Boolean {
        LogUtils.d(TAG, "isUsedSpecialInputConsumer = $mUsedSpecialInputConsumerFlag")
        return mUsedSpecialInputConsumerFlag != SpecialScene.DEFAULT_FLAG.value
    }

    fun createInputConsumer(context: Context,
                            gestureState: ColorGestureState,
                            overviewCommandHelper: OverviewCommandHelper): InputConsumer {
        var inputConsumer: InputConsumer
        // The checks run in priority order, so with CHILD_MODE and FOCUS_MODE both set (0x0B) the
        // child mode consumer wins.
        if (hasFlag(SpecialScene.CHILD_MODE)) {
            inputConsumer = ChildModeInputConsumer(context, getSwipeActionWithoutRecents(context))
        } else if (hasFlag(SpecialScene.SUPER_POWERSAVE_MODE)) {
            inputConsumer = SuperPowerSaveModeInputConsumer(context, getSwipeActionWithoutRecents(context))
        } else if (hasFlag(SpecialScene.FOCUS_MODE)) {
            inputConsumer = FocusModeInputConsumer(context, getSwipeActionWithoutRecents(context))
        } else {
            // Only the non-special path sets needInject: injection is allowed unless the running
            // task is in the zoom window mode.
            ColorInputInterceptHelper.get().needInject = canInjectedEvent(gestureState)
            inputConsumer = NonGestureInputConsumer(context, getSwipeAction(context, overviewCommandHelper))
        }
        return inputConsumer
    }

    private fun getSwipeActionWithoutRecents(context: Context): Consumer<Boolean> {
        return Consumer {
            // A false argument is ignored, so these scenes never open recents and never vibrate on
            // it.
            if (!it) {
                //do nothing
                return@Consumer
            }
            ColorInputInjectorUtils.notifyInjectKeyEvent(KeyEvent.KEYCODE_HOME)
            VibrationUtils.vibrate(context, 0)
        }
    }

    private fun getSwipeAction(context: Context, overviewCommandHelper: OverviewCommandHelper): Consumer<Boolean> {
        return Consumer {
            // True injects HOME and false toggles overview; the vibration runs after either
            // branch.
            if (it) {
                ColorInputInjectorUtils.notifyInjectKeyEvent(KeyEvent.KEYCODE_HOME)
            } else {
                overviewCommandHelper.onOverviewToggle()
            }
            VibrationUtils.vibrate(context, 0)
        }
    }

    private fun canInjectedEvent(gestureState: ColorGestureState): Boolean {
        val runningTaskInfo = gestureState.runningTask
        return !isZoomWindowShown(runningTaskInfo)
    }

    fun canUseGestureInputConsumer(runningTaskInfo: RunningTaskInfo, observer: OverviewComponentObserver, pkg: String): Boolean {
        // Checked in this order and stops at the first true result, so later checks, including the
        // force-excluded list lookup, run only when earlier ones fail.
        return isDifferentDefaultHome(runningTaskInfo, observer)
                || isZoomWindowShown(runningTaskInfo)
                || isOtherFallbackHome(runningTaskInfo, pkg)
                || isForceExludedTask(runningTaskInfo)
    }

    /**
     * home与overview不是同一应用时，判断当前任务是否为默认桌面
     */
    private fun isDifferentDefaultHome(runningTaskInfo: RunningTaskInfo,
                                       overviewComponentObserver: OverviewComponentObserver): Boolean {
        // When home and overview are the same, the current task is not treated as a different
        // default home.
        if (overviewComponentObserver.isHomeAndOverviewSame) {
            return false
        }
        // The top activity must equal the returned home component exactly for this to be true.
        val homeActivities = PackageManagerWrapper.getInstance().getHomeActivities(ArrayList())
        return homeActivities != null && runningTaskInfo != null
                && homeActivities == runningTaskInfo.topActivity
    }

    /**
     * 是否处于缩放窗口模式
     */
    private fun isZoomWindowShown(runningTaskInfo: RunningTaskInfo): Boolean {
        var runningWindowMode: Int
        //configuration为null时按全屏处理
        try {
            runningWindowMode = runningTaskInfo.configuration.windowConfiguration.windowingMode
        } catch (e: NullPointerException) {
            LogUtils.w(TAG, "isZoomWindowShown: e = NullPointerException")
            // Falling back to fullscreen means a task whose configuration cannot be read never
            // counts as a zoom window.
            runningWindowMode = WindowConfiguration.WINDOWING_MODE_FULLSCREEN
        }
        LogUtils.d(TAG, "isZoomWindowShown: windowMode = $runningWindowMode")
        //100为缩放窗口模式
        return runningWindowMode == 100
    }

    /**
     * 其它桌面的场景
     */
    private fun isOtherFallbackHome(runningTaskInfo: RunningTaskInfo, packageName: String): Boolean {
        var type = -1
        var topActivity: ComponentName
        try {
            type = runningTaskInfo.configuration.windowConfiguration.activityType
            // True only for a home-type activity whose package differs from pkg; any other
            // activity type, or a null configuration or top activity caught below, gives false.
            if (type == WindowConfiguration.ACTIVITY_TYPE_HOME) {
                topActivity = runningTaskInfo.topActivity
                if (!TextUtils.equals(topActivity.packageName, packageName)) {
                    return true
                }
            }
        } catch (e: NullPointerException) {
            LogUtils.w(TAG, "isOtherFallbackHome: e = $e")
        }
        return false
    }

    /**
     * 是否为强制排除的任务
     */
    private fun isForceExludedTask(runningTaskInfo: RunningTaskInfo): Boolean {
        if (runningTaskInfo.baseIntent == null) {
            return false
        }
        val baseIntent = runningTaskInfo.baseIntent
        val component = baseIntent.component
        // The package comes from the base intent's component, falling back to the intent's own
        // package when there is no component.
        var packageHome: String? = component?.packageName
        if (packageHome == null) {
            packageHome = runningTaskInfo.baseIntent.`package`
        }
        val topActivity = runningTaskInfo.topActivity
        // The class comes from the top activity, falling back to the base intent's component
        // class.
        var classHome: String? = topActivity?.className
        if (classHome == null) {
            classHome = runningTaskInfo.baseIntent.component?.className
        }
        // The list is checked only when both a package and a class name were found.
        return if (packageHome.isNullOrEmpty() || classHome.isNullOrEmpty()) {
            false
        } else ColorSpecialListHelper.getInstance().isForceExludedTask(packageHome, classHome)
    }

    fun isInExitFocusMode(homeIntent: Intent, context: Context): Boolean {
        // True when the focus mode setting is not 1 while the home intent points at a fixed
        // package; a home intent without a component never matches.
        return if (CommonSettingsValueProxy.getFocusModeState(context) != 1
                && TextUtils.equals(homeIntent.component?.packageName, "com.coloros.focusmode")) {
            true
        } else false
    }

    fun needIgnoreToRecents():Boolean {
        // Returns true as soon as any set scene ignores recents, so with only DEFAULT_FLAG set the
        // result is false.
        for(scene in SpecialScene.values()) {
            if (hasFlag(scene) && scene.needIgnoreToRecents()) {
                return true
            }
        }
        return false
    }
}
