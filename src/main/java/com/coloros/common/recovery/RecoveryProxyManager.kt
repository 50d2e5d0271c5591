/*
 * Holds a set of recovery proxies that subclasses fill through getMProxies. handleRecovery runs
 * each proxy once, in set order, and returns true after they all finish.
 */
package com.coloros.common.recovery

import android.content.Context
import androidx.collection.ArraySet

abstract class RecoveryProxyManager {
    private val mProxies = ArraySet<AbsRecoveryProxy>()

    protected fun getMProxies(): ArraySet<AbsRecoveryProxy> {
        return mProxies
    }

    fun handleRecovery(context: Context): Boolean {
        mProxies.forEach {
            it.doRecoveryOperation(context)
        }
        return true
    }
}
