/*
 * Singleton that holds the registered AbsSettingsValueProxy instances and runs checkValidity on
 * all of them, either on demand or when MultiUserManager reports a user switch. Switch handling
 * only works after registerMultiUserListener has stored the context the listener uses.
 */
package com.coloros.common.settingsvalue

import android.app.ActivityManager
import android.content.Context
import android.os.UserHandle

import androidx.collection.ArraySet

import com.coloros.common.multiuser.IMultiUserListener
import com.coloros.common.multiuser.MultiUserContentHelper
import com.coloros.common.multiuser.MultiUserManager
import com.coloros.common.util.CommonLog

import java.lang.ref.WeakReference

class SettingsValueProxyManager private constructor() {

    companion object {
        private const val TAG = "SettingsValueProxyManager"

        @Volatile
        private var sInstance: SettingsValueProxyManager? = null

        fun getInstance(): SettingsValueProxyManager {
            // Double-checked locking: @Volatile lets the unlocked first check see a fully built
            // instance, and the second check inside the lock stops two threads from each creating
            // one.
            if (sInstance == null) {
                synchronized(SettingsValueProxyManager::class.java) {
                    if (sInstance == null) {
                        sInstance = SettingsValueProxyManager()
                    }
                }
            }
            return sInstance!!
        }
    }

    private var mWeakCtx: WeakReference<Context>? = null
    private val mProxies = ArraySet<AbsSettingsValueProxy>()

    private val mListener = object : IMultiUserListener {
        override fun onSwitched(currentUserId: Int) {
            mWeakCtx?.get()?.let {
                // Switches to the system user are ignored, and nothing runs once the weakly held
                // context has been collected.
                if (ActivityManager.getCurrentUser() != UserHandle.USER_SYSTEM) {
                    MultiUserContentHelper.getCurrentUserContext(it)?.apply {
                        checkValidity(this)
                    }
                }
            }
        }
    }

    /**
     * Adds to the current set rather than replacing it; adding the same proxy object again has no
     * effect.
     */
    fun init(proxies: ArraySet<AbsSettingsValueProxy>) {
        mProxies.addAll(proxies)
    }

    fun registerMultiUserListener(context: Context) {
        mWeakCtx = WeakReference(context)
        MultiUserManager.getInstance()
            .addListener(mListener)
    }

    fun checkValidity(context: Context) {
        CommonLog.normal(TAG, "checkValidity", "mProxies.size:${mProxies.size}")
        mProxies.forEach {
            it.checkValidity(context)
        }
    }
}
