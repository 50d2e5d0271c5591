/*
 * Maps voice-assistant action IDs to handlers, runs the handler that matches a skill session and
 * reports completion back to that session. initMap must run first: it stores the context, creates
 * a main-looper handler, registers four handlers and copies their IDs into actions. handleAction
 * looks up the session's actionID, resets the shared completion flag, runs the handler, and calls
 * the no-argument completeAction only if the handler did not set the flag itself. Handlers send
 * broadcasts or start activities through startPage and toToggleBar, and reply with a text card
 * built from a string resource. The private switch helpers change launcher settings by calling
 * named methods on the launcher content provider through callProvider, which retries once after a
 * RemoteException.
 */
package com.android.launcher3.breeno

import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.launcher3.R
import com.android.launcher3.util.LauncherModeUtil
import com.oplus.ovoicecommon.bean.ISkillCard
import com.oplus.ovoicecommon.bean.OVoiceSkillCardFactory
import com.oplus.ovoiceskillservice.ISkillSession
import com.oppo.launcher.DebugLog
import com.oppo.launcher.LauncherMode
import com.oppo.launcher.LauncherModeManager
import com.oppo.launcher.Utilities

object BreenoExecutor {

    const val TAG = "BreenoExecutor"
    /**
     * Set by initMap. Helpers that use !! throw NullPointerException if they run before initMap or
     * after a null context was stored.
     */
    private var mContext: Context? = null
    /**
     * Shared between handleAction and the handlers. A handler sets it after replying so that
     * handleAction does not complete the session a second time.
     */
    private var mIsComplete = false
    /**
     * Prefix of the state extra built in toToggleBar.
     */
    const val TOGGLE_BAR = "ToggleBar"

    const val LAUNCHER_CLASS_NAME = "com.oppo.launcher.Launcher"
    const val LAUNCHER_PACKAGE_NAME = "com.oppo.launcher"
    const val INTENT_EXTRA_STATE = "state"
    const val IS_ICON_FALLEN_DISABLED_STRING = "oppo.launcher.icon_fallen.disable"
    const val LAUNCHER_ICON_FALLEN_CLASSNAME =
        "com.oppo.launcher.settings.LauncherIconFallenSettingActivity"
    const val LAUNCHER_SETTINGS_CLASSNAME =
        "com.android.wallpaper.livepicker.ColorWallpaperCategorySettings"

    const val ACTION_CLOSE_ACTIVITY = "com.oppo.launcher.intent.action.CLOSE_ACTIVITY"
    const val ACTION_LAUNCHER_SETTINGS =
        "com.color.intent.action.WALLPAPER_CATEGORY_SETTINGS"
    const val ACTION_LAUNCHER_MODE_SETTINGS =
        "com.oppo.launcher.intent.action.LAUNCHER_MODE_SETTINGS"
    const val ACTION_LAUNCHER_ICON_FALLEN =
        "com.oppo.launcher.intent.action.LAUNCHER_ICON_FALLEN"
    private val LAUNCHER_PROVIDER_URI =
        Uri.parse("content://com.oppo.launcher.settings")
    const val CLASS_NAME = "className"

    /**
     * Action ID to handler, rebuilt from scratch on every initMap call.
     */
    private val mActionMap = HashMap<String, IBreenoAction>()
    private var mHandler: Handler? = null
    /**
     * A copy of the registered IDs taken at the end of initMap, so later changes to mActionMap do
     * not show up here.
     */
    var actions: List<String> = ArrayList()



    fun initMap(context: Context?) {
        mContext = context
        // Clearing drops handlers left from an earlier initMap call before the four current ones
        // are added.
        mActionMap.clear()
        mHandler = Handler(Looper.getMainLooper())
        //清理
        mActionMap["LockSetting.Clean"] = object : IBreenoAction {
            override fun handle(skillSession: ISkillSession?) {
                // Broadcast restricted to the launcher package, carrying an extra that names the
                // calling package, followed by a card with result code 0.
                val cleanIntent = Intent("com.action.GABREENOCLEAN")
                cleanIntent.putExtra("CALL_PKG", "com.heytap.speechassist")
                cleanIntent.setPackage("com.oppo.launcher")
                mContext?.sendBroadcast(cleanIntent)
                val card = createTtsCard(R.string.clean_breeno)
                skillSession?.completeAction(0, card)
                mIsComplete = true
            }
        }
        //最近
        mActionMap["GoToRecent"] = object : IBreenoAction {
            override fun handle(skillSession: ISkillSession?) {
                val recentIntent = Intent("com.action.GAENTER")
                recentIntent.setPackage("com.oppo.launcher")
                mContext?.sendBroadcast(recentIntent)
                val handler = Handler(Looper.getMainLooper())
                // The card is sent one second later on the main looper. mIsComplete is still set
                // right away, so handleAction skips its own completeAction call.
                handler.postDelayed(Runnable {
                    val card = createTtsCard(R.string.go_to_recent_breeno)
                    skillSession?.completeAction(0, card)
                }, 1000)
                mIsComplete = true
            }
        }

        mActionMap["ToToggleBarIcon"] = object : IBreenoAction {
            override fun handle(skillSession: ISkillSession?) {
                // Starts the launcher activity with state "ToggleBar_icon".
                toToggleBar("icon")
                val card = createTtsCard(R.string.icon_breeno)
                skillSession?.completeAction(0, card)
                mIsComplete = true
            }
        }

        mActionMap["OpenLauncherLockAodPage"] = object : IBreenoAction {
            override fun handle(skillSession: ISkillSession?) {
                // Opens the wallpaper category settings screen by intent action.
                startPage(ACTION_LAUNCHER_SETTINGS)
                val card = createTtsCard(R.string.opened_breeno)
                skillSession?.completeAction(0, card)
                mIsComplete = true
            }
        }
        actions = ArrayList(mActionMap.keys)
    }


    /**
     * A null session, or an actionID with no registered handler, returns without completing the
     * session.
     */
    fun handleAction(skillSession: ISkillSession?) {
        if (skillSession == null) {
            return
        }
        val iBreenoAction = mActionMap[skillSession.actionID]
        if (iBreenoAction != null) {
            // Reset before each handler runs so that a flag left over from the previous action
            // cannot suppress completion.
            mIsComplete = false
            iBreenoAction.handle(skillSession)
            if (!mIsComplete) {
                Log.i("breeno", "completeAction")
                skillSession.completeAction()
            }
        }
    }

    fun startPage(action: String) {
        val launcherSettings = Intent()
        launcherSettings.action = action
        // NEW_TASK is required when starting an activity from a non-Activity context. CLEAR_TASK
        // replaces any existing task of the target.
        launcherSettings.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        mContext!!.startActivity(launcherSettings)
    }

    //创建气泡文案，和tts message
    fun createTtsCard(textId: Int): ISkillCard {
        // The same resource string is passed as both arguments, so the bubble text and the tts
        // message are identical.
        val res = mContext!!.resources
        val content = res.getString(textId)
        return OVoiceSkillCardFactory.createTextCard(content, res.getString(textId))
    }


    fun toToggleBar(extra: String) {
        val intent = Intent()
        intent.setClassName(LAUNCHER_PACKAGE_NAME, LAUNCHER_CLASS_NAME)
        // Worked example: an extra of "icon" gives "ToggleBar_icon", and an empty extra gives
        // "ToggleBar" with no underscore.
        intent.putExtra(INTENT_EXTRA_STATE, "$TOGGLE_BAR${if (TextUtils.isEmpty(extra)) "" else "_"}$extra")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext!!.startActivity(intent)
    }

    private fun switchLauncherModel(
        lastSaveLauncherMode: LauncherMode,
        assignLauncherMode: LauncherMode
    ) {
        val instance = LauncherModeManager.getInstance()
        // When the layout is locked, only the toast is posted to the main thread and the mode is
        // left unchanged.
        if (instance.isLauncherLayoutLocked()) {
            DebugLog.d(TAG, "return switchLauncherModel because isLauncherLayoutLocked")
            mHandler?.post {
                Utilities.checkLauncherLockedAndToast(
                    mContext
                )
            }
            return
        }
        // On success the callback waits one second, then returns to the home screen and notifies
        // the scene mode. On failure it shows a toast.
        LauncherModeUtil.switchLauncherMode(mContext, assignLauncherMode) { result ->
            if (result) {
                mHandler?.postDelayed({
                    startLauncherActivity()
                    LauncherModeUtil.notifySceneModeToChangeState(mContext)
                }, 1000)
            } else {
                Toast.makeText(mContext, R.string.layout_apply_change_failed, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // Called as soon as switchLauncherMode returns, not from its callback.
        LauncherModeUtil.beforeSceneModeChangeState(
            lastSaveLauncherMode,
            assignLauncherMode
        )
    }

    fun startLauncherActivity() {
        val homeIntent = Intent("android.intent.action.MAIN")
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        homeIntent.setPackage(LAUNCHER_PACKAGE_NAME)
        homeIntent.addCategory("android.intent.category.HOME")
        try {
            // The catch covers the case where mContext is null.
            mContext!!.startActivity(homeIntent)
        } catch (e: NullPointerException) {
            DebugLog.e(TAG, "startLauncherActivity can't startActivity : $e")
        }
    }

    private fun switchAutoFill(isAutoFill: Boolean) {
        try {
            val extras = Bundle()
            // Sends the value to the provider method "launcher_arrangement_mode". Exceptions are
            // logged, never thrown.
            extras.putBoolean("launcher_is_compact", isAutoFill)
            callProvider(mContext, "launcher_arrangement_mode", null, extras)
            DebugLog.i(TAG, "switchAutoFill isAutoFill = $isAutoFill")
        } catch (e: Exception) {
            DebugLog.d(TAG, "switchAutoFill,Exception :$e")
        }
    }

    private fun switchLayoutLock(isLock: Boolean) {
        try {
            val extras = Bundle()
            // Each setter below sends method_is_get = false together with its value under a key
            // specific to the method.
            extras.putBoolean("method_is_get", false)
            extras.putBoolean("is_layout_locked", isLock)
            callProvider(mContext, "isLayoutLocked", null, extras)
        } catch (e: Exception) {
            DebugLog.d(TAG, "switchLayoutLock,Exception :$e")
        }
    }

    private fun switchLauncherSlideDownWorkSpace(newValue: String) {
        try {
            val extras = Bundle()
            extras.putBoolean("method_is_get", false)
            extras.putInt(
                "launcher_slide_down_type",
                if (mContext!!.resources.getString(R.string.notification_center) == newValue) 1 else 0
            )
            callProvider(mContext, "launcher_slide_down_settings", null, extras)
        } catch (e: Exception) {
            DebugLog.d(TAG, "switchLauncherSlideDownWorkSpace,Exception :$e")
        }
    }

    private fun switchShowIndicateApp(isShow: Boolean) {
        try {
            val extras = Bundle()
            extras.putBoolean("method_is_get", false)
            extras.putBoolean("is_show_indicated_app", isShow)
            callProvider(mContext, "isShowIndicatedApp", null, extras)
        } catch (e: Exception) {
            DebugLog.d(TAG, "switchShowIndicateApp,Exception :$e")
        }
    }

    private fun switchAddAppToWorkSpace(isAdd: Boolean) {
        try {
            val extras = Bundle()
            extras.putBoolean("method_is_get", false)
            extras.putBoolean("is_add_app_to_workspace", isAdd)
            callProvider(mContext, "isAddAppToWorkspace", null, extras)
        } catch (e: Exception) {
            DebugLog.d(TAG, "syncAddAppToWorkSpaceStatus,Exception :$e")
        }
    }

    fun hasFeature(feature: String): Boolean {
        // Throws if initMap has not set a context.
        return mContext!!.packageManager.hasSystemFeature(feature)
    }

    fun callProvider(
        context: Context?,
        methodName: String,
        arg: String?,
        bundle: Bundle?
    ): Bundle? {
        // Returns null without contacting the provider when there is no context or no method name.
        if (context == null || TextUtils.isEmpty(methodName)) {
            DebugLog.e(
                TAG,
                "callProvider context = $context, methodName = $methodName"
            )
            return null
        }
        var result: Bundle? = null
        var ret: RemoteException? = null
        var remoteExceptionAgain: RemoteException? = null
        var cpc: ContentProviderClient? = null
        var cpcAgain: ContentProviderClient? = null
        try {
            try {
                cpc =
                    context.contentResolver.acquireUnstableContentProviderClient(
                        LAUNCHER_PROVIDER_URI
                    )
                if (cpc != null) {
                    // If no client can be acquired, result stays null and the method returns null
                    // without a retry.
                    result = cpc.call(methodName, arg, bundle)
                }
            } catch (e: RemoteException) {
                ret = e
            }
            // Only a RemoteException triggers the retry. Any other exception propagates after the
            // finally block.
            if (ret == null) {
                return result
            }
            DebugLog.e(
                TAG,
                "callProvider try again, remoteException = $ret"
            )
            // Retry once with a freshly acquired client and no argument
            try {
                cpcAgain = context.contentResolver
                    .acquireUnstableContentProviderClient(LAUNCHER_PROVIDER_URI)
                if (cpcAgain != null) {
                    // If this call also throws, result is still null from the failed first
                    // attempt, so the method returns null.
                    result = cpcAgain.call(methodName, null, bundle)
                }
            } catch (e2: RemoteException) {
                remoteExceptionAgain = e2
                DebugLog.e(
                    TAG,
                    "callProvider remoteExceptionAgain = $remoteExceptionAgain"
                )
            }
        } finally {
            // Both clients are closed on every path, including the early return after a successful
            // first call.
            cpc?.close()
            cpcAgain?.close()
        }
        return result
    }

}
