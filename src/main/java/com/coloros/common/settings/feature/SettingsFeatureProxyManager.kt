/*
 * Holds one process-wide list of feature proxies and does its work on a background thread from
 * ThreadManager. sendMsgs sends each available proxy's message entry through MessageEntryAgent
 * unless the proxy's shown flag is already set. deleteMsg deletes the matching message. init must
 * run first, or both calls have nothing to act on; it appends, so calling it twice adds every
 * proxy twice. A successful delete sets the proxy's shown flag and drops the proxy from the list,
 * so later sends skip it, and the stored flag keeps them skipping it after a restart.
 */
package com.coloros.common.settings.feature

import android.content.Context
import android.text.TextUtils
import com.android.settingslib.messageentry.MessageEntryAgent
import com.coloros.common.util.CommonLog
import com.coloros.common.util.ThreadManager

/**
 * This class manages all of the {AbsSettingsFeatureProxy}, such as sending messages,
 * deleting messages and so on.
 */
class SettingsFeatureProxyManager private constructor() {

    private val mProxies = ArrayList<AbsSettingsFeatureProxy>()

    /**
     * Inits some necessary params.
     */
    fun init(proxies: ArrayList<AbsSettingsFeatureProxy>) {
        mProxies.addAll(proxies)
    }

    /**
     * Sends the messages wrapped in all of the {AbsSettingsFeatureProxy}.
     */
    fun sendMsgs(context: Context) {
        ThreadManager.getInstance().postInThread {
            mProxies.forEach { proxy ->
                if (proxy.isAvailable(context)) {
                    // The flag is true only after a successful deleteMsg, so a deleted message is
                    // not sent again even while the proxy stays available.
                    if (proxy.getShownState(context)) {
                        return@forEach
                    }
                    // Failures are caught for each proxy, so one proxy that throws does not stop
                    // the rest of the loop.
                    try {
                        val entry = proxy.buildMessageEntry(context)
                        // A null result is only logged: nothing is retried and the shown flag
                        // stays false, so the next sendMsgs call tries again.
                        if (MessageEntryAgent.sendMessage(context, entry) == null) {
                            CommonLog.warning(TAG, "sendMsgs", "Illegal entry: $entry")
                        }
                    } catch (e: Exception) {
                        CommonLog.error(TAG, "sendMsgs", e)
                    }
                }
            }
        }
    }

    /**
     * Deletes message for some cases.
     */
    fun deleteMsg(context: Context, msgId: String, pkgName: String) {
        ThreadManager.getInstance().postInThread {
            // Only a proxy whose msgId and package name both match is touched, and only a
            // successful delete removes it from the list.
            mProxies.removeIf { proxy ->
                if (TextUtils.equals(proxy.msgId, msgId)
                        && TextUtils.equals(proxy.getPkgName(context), pkgName)) {
                    try {
                        // A count above zero counts as success. Zero or less leaves the proxy in
                        // the list and its flag unchanged, so a later call can retry.
                        if (MessageEntryAgent.deleteMessage(context, msgId, pkgName) > 0) {
                            CommonLog.normal(TAG, "deleteMsg",
                                    "msgId = $msgId, pkgName = $pkgName")
                            proxy.updateShownState(context, true)
                            return@removeIf true
                        } else {
                            CommonLog.warning(TAG, "deleteMsg",
                                    "Illegal value: msgId = $msgId, pkgName = $pkgName")
                        }
                    } catch (e: Exception) {
                        CommonLog.error(TAG, "deleteMsg", e)
                    }
                }
                false
            }
        }
    }

    companion object {
        private const val TAG = "SettingsFeatureProxyManager"
        private const val DEBUG = false
        @Volatile
        private var sInstance: SettingsFeatureProxyManager? = null

        /**
         * Gets the instance.
         */
        fun getInstance(): SettingsFeatureProxyManager {
            // Double-checked locking on the class object, with the field marked volatile, creates
            // the instance at most once.
            if (sInstance == null) {
                synchronized(SettingsFeatureProxyManager::class.java) {
                    if (sInstance == null) {
                        sInstance = SettingsFeatureProxyManager()
                    }
                }
            }
            return sInstance!!
        }
    }
}
