/*
 * Coordinates launcher mode switches with a scene-mode content provider. A switch records the new
 * mode at once, converts workspace data on an IO coroutine under a mutex, and reports the outcome
 * on the main thread, rolling back the mode on failure. Other methods ask the provider whether
 * simple mode is enabled, ask it to change state, or tell it that a switch finished, and
 * refreshLauncherMode reconciles the provider's flag with the current mode. A pending notification
 * is recorded by beforeSceneModeChangeState and sent once by
 * notifySceneModeToChangeState(Context?).
 */
package com.android.launcher3.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.oppo.launcher.DebugLog
import com.oppo.launcher.FeatureOption
import com.oppo.launcher.LauncherMode
import com.oppo.launcher.LauncherModeManager
import com.oppo.launcher.LauncherSharedPrefs
import com.oppo.launcher.layoutArrangement.LauncherLayoutUtils
import com.oppo.launcher.mode.FontManager
import com.oppo.launcher.operators.VersionInfo
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object LauncherModeUtil {
    private const val TAG = "LauncherModeUtil"

    private const val SIMPLE_MODE_PROVIDER_URI = "content://com.coloros.scenemode.provider"
    private const val METHOD_SWITCH_SIMPLE_MODE = "notifyLauncherMode"
    private const val METHOD_SWITCH_COMPLETE = "loadFinishedLauncher"
    private const val METHOD_NOTIFY_CHANGE_SIMPLE_MODE = "notifySimpleMode"
    private const val METHOD_OTA_NOTIFY_SIMPLE_MODE = "otaNotifySimpleMode"
    private const val KEY_NOTIFY_SIMPLE_MODE_ENABLED = "launcherSimpleEnabled"
    private const val KEY_NOTIFY_SIMPLE_MODE_RESTORE = "launcherSimpleRestore"

    private const val NOT_NOTIFY = 0
    private const val NOTIFY_TO_SIMPLE_MODE = 1
    private const val NOTIFY_EXIT_SIMPLE_MODE = 2

    /**
     * Holds which notification notifySceneModeToChangeState(Context?) sends next, as one of the
     * three constants above, and is reset to NOT_NOTIFY after each use with a non-null context.
     */
    private var mIsToNotifySceneMode = NOT_NOTIFY

    /**
     * Serializes the background work of overlapping switches so that two layout conversions never
     * interleave, while each switch still updates the current mode before it waits.
     */
    private val mutex = Mutex()

    /**
     * Counts switches whose callbacks have not yet run, so that the changing-mode flag stays set
     * until the count returns to zero. For example, two quick switches raise it to 2, the first
     * callback leaves 1 with the flag still set, and the second leaves 0 and clears it.
     */
    private val pendingSwitchCount = AtomicInteger(0)

    /**
     * 切换桌面模式时操作
     * 桌面栅格互转
     */
    fun switchLauncherMode(context: Context?, launcherMode: LauncherMode, postExecute: (Boolean) -> Unit) {
        // When the requested mode is already current, the callback gets false synchronously and
        // neither the flag nor the counter is touched.
        if (launcherMode == LauncherModeManager.getInstance().curLauncherMode) {
            DebugLog.d(TAG, "Same Mode,Don't need Change")
            postExecute(false)
            return
        }
        LauncherModeManager.getInstance().setChangingMode(true)
        pendingSwitchCount.incrementAndGet()
        // Captured before the mode is overwritten so that a failed conversion can restore it.
        val previousMode = LauncherModeManager.getInstance().curLauncherMode
        // Setting the mode before the background work means that a second call made during the
        // switch compares against the new mode.
        LauncherModeManager.getInstance().setCurLauncherMode(launcherMode, false)
        GlobalScope.launch(Dispatchers.IO) {
            mutex.withLock {
                val weakContext = WeakReference(context)
                // With a null context the apply block is skipped, so gridX and gridY stay 0 and
                // res stays true; changedMode still runs, but no layout is saved.
                val context = weakContext.get()
                var gridX = 0
                var gridY = 0
                var res = true
                context?.apply {
                    LauncherModeManager.getInstance().initTargetIdpGrid()
                    LauncherLayoutUtils.syncDataForLauncherMode(this, launcherMode)
                    val globalLayoutSettings = LauncherModeManager.getInstance().globalLayoutSettings
                    // Only the first two entries of the global layout settings are used, as the
                    // grid's x and y sizes.
                    gridX = globalLayoutSettings[0]
                    gridY = globalLayoutSettings[1]
                    if (LauncherModeManager.getInstance().needSwitchDataWhenModeChanged()) {
                        val defaultPrefs = LauncherSharedPrefs.getLauncherPrefs(this)
                        // Mode values 0, 3 and 2 select the last cell counts saved for the
                        // standard, simple and draw modes; any other value, or a missing key,
                        // gives 0.
                        val cellsLayout = when (launcherMode.value) {
                            0 -> intArrayOf(defaultPrefs.getInt("LastStandardModeCellX", 0),
                                defaultPrefs.getInt("LastStandardModeCellY", 0))
                            3 -> intArrayOf(defaultPrefs.getInt("LastSimpleModeCellX", 0),
                                defaultPrefs.getInt("LastSimpleModeCellY", 0))
                            2 -> intArrayOf(defaultPrefs.getInt("LastDrawModeCellX", 0),
                                defaultPrefs.getInt("LastDrawModeCellY", 0))
                            else -> intArrayOf(0, 0)
                        }
                        //此处需注意直接将简洁模式转换为 所有模式时  需要直接order排序 此处未做处理
                        res = LauncherLayoutUtils.switchCellsLayout(this, globalLayoutSettings, cellsLayout)
                    }
                }
                if (res) {
                    // The layout is saved only when both sizes are nonzero, which the null-context
                    // path never reaches.
                    if (gridX != 0 && gridY != 0)
                        LauncherModeManager.getInstance().saveCurrentModeLayout(gridX, gridY)
                    LauncherModeManager.getInstance().changedMode()
                } else {
                    DebugLog.d(TAG, "switch LauncherMode fail")
                    // The rollback happens only if no later switch has replaced the mode in the
                    // meantime; otherwise the newer mode is kept.
                    if (LauncherModeManager.getInstance().curLauncherMode == launcherMode) {
                        LauncherModeManager.getInstance().setCurLauncherMode(previousMode, false)
                    }
                }
                // The callback runs on the main thread, and the changing flag is cleared only
                // after the callback of the last pending switch returns.
                launch(Dispatchers.Main) {
                    postExecute(res)
                    // The count is decremented after the callback, so the changing flag remains
                    // set while the callback runs.
                    if (pendingSwitchCount.decrementAndGet() == 0) {
                        LauncherModeManager.getInstance().setChangingMode(false)
                    }
                }
            }
        }
    }

    /**
     * 通过URI获取场景模式返回的Bundle
     * 失败时返回null
     */
    fun getIfNeedSwitchModeFromSceneMode(context: Context, uri: Uri?): Bundle? {
        // Returns null both when the provider call throws IllegalArgumentException and when it
        // returns null; other exceptions reach the caller.
        var bundle: Bundle? = null
        try {
            bundle = context.contentResolver.call(uri, METHOD_SWITCH_SIMPLE_MODE, null, null)
        } catch (e: IllegalArgumentException) {
            DebugLog.e(TAG, "getIfNeedSwitchModeFromSceneMode:$e")
        }
        return bundle
    }

    /**
     * 模式转换
     */
    fun switchLauncherMode(context: Context, uri: Uri?, result: Boolean) {
        // A null uri does nothing. A true result switches into Simple unless the launcher is
        // already there, and a false result leaves Simple for the mode saved before Simple was
        // entered.
        if (uri != null) {
            // The callback ignores its argument, so the provider is told of completion whether the
            // switch succeeded or failed.
            val postExecute: (Boolean) -> Unit = { notifyLauncherModeChanged(context) }
            if (result) {
                if (LauncherModeManager.getInstance().curLauncherMode != LauncherMode.Simple) {
                    switchLauncherMode(context, LauncherMode.Simple, postExecute)
                }
            } else {
                if (LauncherModeManager.getInstance().curLauncherMode == LauncherMode.Simple) { //目前是简洁模式
                    switchLauncherMode(context, LauncherModeManager.getInstance().lastModeBeforeChangeToSimpleMode, postExecute)
                }
            }
        }
    }

    /**
     * isEnabled false:恢复到上一个模式
     * isEnabled true:简洁模式
     */
    fun notifySceneModeToChangeState(context: Context, isEnabled: Boolean, isRestore: Boolean) {
        // The provider receives both flags, and the completion call follows only if this call does
        // not throw. On IllegalArgumentException, when all three feature checks hold, the system
        // font and density are changed locally instead.
        val bundle = Bundle()
        bundle.putBoolean(KEY_NOTIFY_SIMPLE_MODE_ENABLED, isEnabled)
        bundle.putBoolean(KEY_NOTIFY_SIMPLE_MODE_RESTORE, isRestore)
        try {
            DebugLog.d(TAG, " notifySceneModeToChangeState, isEnabled: " + isEnabled
                    + "isRestore: " + isRestore)
            context.contentResolver.call(Uri.parse(SIMPLE_MODE_PROVIDER_URI), METHOD_NOTIFY_CHANGE_SIMPLE_MODE, null, bundle)
            // An exception thrown by this completion call is caught by the same handlers as the
            // first call.
            notifyLauncherModeChanged(context)
        } catch (exception: NullPointerException) {
            DebugLog.e(TAG, "LauncherModeFragment getContentResolver is null:$exception")
        } catch (exception: SecurityException) {
            DebugLog.e(TAG, "LauncherModeFragment call SceneMode error:$exception")
        } catch (exception: UnsupportedOperationException) {
            DebugLog.e(TAG, "LauncherModeFragment call SceneMode error:$exception")
        } catch (exception: IllegalArgumentException) {
            DebugLog.e(TAG, "LauncherModeFragment call SceneMode error:$exception")
            if (VersionInfo.IS_REALME_BRAND && FeatureOption.isExp() && FeatureOption.isLightWeightOS()) {
                changSystemFontAndDensity(context, isEnabled)
            }
        }
    }

    /**
     * isEnabled false:恢复到上一个模式
     * isEnabled true:简洁模式
     */
    private fun notifySceneModeToChangeStateForOta(context: Context, isEnabled: Boolean) {
        // Sends only the enabled flag, through a separate provider method, and does not send the
        // completion notification.
        DebugLog.d(TAG, "notifySceneModeToChangeStateForOta isEnabled = $isEnabled")
        val bundle = Bundle()
        bundle.putBoolean(KEY_NOTIFY_SIMPLE_MODE_ENABLED, isEnabled)
        try {
            context.contentResolver.call(Uri.parse(SIMPLE_MODE_PROVIDER_URI), METHOD_OTA_NOTIFY_SIMPLE_MODE, null, bundle)
        } catch (exception: NullPointerException) {
            DebugLog.e(TAG, "getContentResolver is null:$exception")
        } catch (exception: SecurityException) {
            DebugLog.e(TAG, "call SceneMode error:$exception")
        } catch (exception: UnsupportedOperationException) {
            DebugLog.e(TAG, "call SceneMode error:$exception")
        } catch (exception: IllegalArgumentException) {
            DebugLog.e(TAG, "call SceneMode error:$exception")
        }
    }

    /**
     * 获取简洁模式的状态 不判断场景模式本身是否打开
     */
    fun refreshLauncherMode(context: Context) {
        // Compares the provider's "enabled" flag with the current mode, and does nothing when they
        // agree or when no bundle comes back. For example, provider true with the current mode
        // Standard is a mismatch: after an OTA update the provider is told false, and otherwise
        // the launcher switches into Simple.
        val isEnabledScene = getIfNeedSwitchModeFromSceneMode(context, Uri.parse(SIMPLE_MODE_PROVIDER_URI))
        isEnabledScene?.let {
            val result = it.getBoolean("enabled")
            val isBothInSimpleMode = result && LauncherModeManager.getInstance().curLauncherMode == LauncherMode.Simple
            val isBothNotInSimpleMode = !result && LauncherModeManager.getInstance().curLauncherMode != LauncherMode.Simple
            DebugLog.d(TAG, "refreshLauncherMode result = $result" +
                    " ,isBothInSimpleMode = $isBothInSimpleMode" +
                    " ,isBothNotInSimpleMode = $isBothNotInSimpleMode")
            if (isBothInSimpleMode || isBothNotInSimpleMode) {
                return
            }
            if (LauncherModeManager.isOtaVersionUpdate()) {
                // Passing !result tells the provider to adopt the launcher's state, rather than
                // the launcher adopting the provider's.
                notifySceneModeToChangeStateForOta(context, !result)
            } else {
                switchLauncherMode(context, Uri.parse(SIMPLE_MODE_PROVIDER_URI), result)
            }
        }
    }


    private fun changSystemFontAndDensity(context: Context, isSimple: Boolean) {
        FontManager.INSTANCE.get(context).changSystemFontAndDensity(isSimple)
    }

    fun isInSimpleMode(context: Context): Boolean {
        // A missing bundle and a missing key both give false.
        val bundle = getIfNeedSwitchModeFromSceneMode(context, Uri.parse(SIMPLE_MODE_PROVIDER_URI))
        bundle?.let {
            return it.getBoolean("enabled")
        }
        return false
    }

    /**
     * 通知系统 桌面模式已经切换完成
     */
    internal fun notifyLauncherModeChanged(context: Context) {
        // This call catches no exceptions, so any error from the provider reaches the caller.
        context.contentResolver.call(Uri.parse(SIMPLE_MODE_PROVIDER_URI), METHOD_SWITCH_COMPLETE, null, null)
        DebugLog.i(TAG, "simple mode switch complete.")
    }

    /**
     * 返回桌面时通知系统模式转换
     */
    fun notifySceneModeToChangeState(context: Context?) {
        if (context != null) {
            // Sends at most one notification and then clears the pending value, so repeated calls
            // do nothing; with a null context the pending value is kept.
            if (mIsToNotifySceneMode == NOTIFY_TO_SIMPLE_MODE) {
                notifySceneModeToChangeState(context, true, false)
            } else if (mIsToNotifySceneMode == NOTIFY_EXIT_SIMPLE_MODE) {
                notifySceneModeToChangeState(context, false, false)
            }
            mIsToNotifySceneMode = NOT_NOTIFY
        } else {
            DebugLog.e(TAG, "LauncherModeFragment notifySceneModeToChangeState getActivity = null")
        }
    }

    /**
     * 将要进入场景模式
     */
    fun beforeSceneModeChangeState(lastSaveMode: LauncherMode, applyingMode: LauncherMode) {
        // The exit check runs second, so when both modes are Simple the exit notification wins;
        // when neither is Simple the pending value is left unchanged.
        if (applyingMode == LauncherMode.Simple) {
            mIsToNotifySceneMode = NOTIFY_TO_SIMPLE_MODE
        }
        if (lastSaveMode == LauncherMode.Simple) {
            mIsToNotifySceneMode = NOTIFY_EXIT_SIMPLE_MODE
        }
    }
}
