/*
 * Connects the launcher to a voice skill SDK. init stores the context and builds the executor's
 * action map at once, then waits five seconds and connects to the service only if it reports a
 * version name. On connect, the executor's actions are registered so that each incoming skill
 * session goes to BreenoExecutor.handleAction. On disconnect those actions are unregistered, and
 * destory tears the SDK down.
 */
package com.android.launcher3.breeno

import android.content.Context
import android.os.Handler
import com.oplus.ovoiceskillservice.ISkillSession
import com.oplus.ovoiceskillservice.OVoiceConnectionCallback
import com.oplus.ovoiceskillservice.OVoiceSkillSDK
import com.oplus.ovoiceskillservice.SkillActionListener
import com.oppo.launcher.DebugLog

object OplusBreenoController {
    /**
     * Set by init and read later by the delayed task and by the connection callbacks, so init must
     * run before either of them.
     */
    private var mContext: Context? = null
    fun init(context: Context?, handler: Handler) {
        mContext = context
        BreenoExecutor.initMap(mContext)
        // 延迟5秒初始化语音技能SDK
        handler.postDelayed({
            // A null version name skips initialization entirely, so no connection is made and no
            // actions are ever registered.
            val version = OVoiceSkillSDK.getVersionName(mContext)
            if (version != null) {
                DebugLog.d(TAG, "initialize")
                OVoiceSkillSDK.initialize(mContext, object : OVoiceConnectionCallback {
                    override fun onServiceConnected() {
                        DebugLog.d(TAG, "onServiceConnected: ")
                        // Registration runs on every connect, so a reconnect after
                        // onServiceDisconnected registers the same action list again.
                        registerActions()
                    }

                    override fun onServiceDisconnected() {
                        DebugLog.d(TAG, "onServiceDisconnected: ")
                        OVoiceSkillSDK.unregisterActionExecutionCallback(BreenoExecutor.actions)
                    }
                })
            }
        }, 5000)
    }

    fun destory() {
        OVoiceSkillSDK.unregisterActionExecutionCallback()
        OVoiceSkillSDK.deinitialize()
    }

    private fun registerActions() {
        val actions = BreenoExecutor.actions
        DebugLog.d(TAG, "registerActions:" + actions.size)
        OVoiceSkillSDK.registerActionExecutionCallback(
            actions,
            object : SkillActionListener() {
                override fun onActionExecution(skillSession: ISkillSession, jsonParam: String?) {
                    DebugLog.d(TAG, "onActionExecution:" + skillSession.actionID)
                    BreenoExecutor.handleAction(skillSession)
                } // onActionExecution
            }

        ) // registerActionExecutionCallback
    }

    private const val TAG = "OplusBreenoController"
}
