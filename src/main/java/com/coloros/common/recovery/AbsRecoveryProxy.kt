/*
 * Base for one recovery step run by RecoveryProxyManager; getTAG gives subclasses their simple
 * class name for logging.
 */
package com.coloros.common.recovery

import android.content.Context

abstract class AbsRecoveryProxy {
    private val TAG = this.javaClass.simpleName

    /**
     * 恢复操作
     */
    abstract fun doRecoveryOperation(context: Context)

    protected fun getTAG(): String {
        return TAG
    }
}
