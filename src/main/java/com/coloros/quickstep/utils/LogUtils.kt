/*
 * Wraps android.util.Log with a fixed module prefix and one debug switch: d, w and e log only
 * while sDebug is true, and i always logs. The switch comes from the app's debuggable flag and a
 * persisted panic property. It is recomputed at init and again whenever the observed setting
 * changes.
 */
package com.coloros.quickstep.utils

import android.annotation.SuppressLint
import android.app.AppGlobals
import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.ContentObserver
import android.os.Handler
import android.os.SystemProperties
import android.provider.Settings
import android.util.Log

@SuppressLint("LongLogTag")
object LogUtils {

    private const val MODULE_QUICKSTEP = "Launcher.Quickstep"
    private const val TAG = "LogUtils"
    /**
     * Starts true, so d, w and e log until init or the settings observer calls updateState to
     * recompute it.
     */
    private var sDebug = true
    const val LOGGING_STATUS_KEY = "log_switch_type"

    /**
     * Handler() binds to the looper of the thread that first touches LogUtils, so onChange runs
     * there, and that thread must have a looper.
     */
    private var sLogObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Log.i(TAG,"mDebugSwitchObserver: selfChange = $selfChange")
            updateState()
        }
    }

    @JvmStatic
    fun i(moduleName: String, msg: String) {
        // Tags take the form Launcher.Quickstep-<module>, for example Launcher.Quickstep-AppUtils.
        Log.i("$MODULE_QUICKSTEP-$moduleName", msg)
    }

    @JvmStatic
    fun d(moduleName: String, msg: String) {
        if (sDebug) {
            Log.d("$MODULE_QUICKSTEP-$moduleName", msg)
        }
    }

    @JvmStatic
    fun d(moduleName: String, msg: String, throwable: Throwable) {
        if (sDebug) {
            Log.d("$MODULE_QUICKSTEP-$moduleName", msg, throwable)
        }
    }

    @JvmStatic
    fun e(moduleName: String, tr: Throwable) {
        if (sDebug) {
            // Falls back to toString when the throwable has no message, so a null message is never
            // logged.
            Log.e("$MODULE_QUICKSTEP-$moduleName", tr.message ?: tr.toString())
        }
    }

    @JvmStatic
    fun e(moduleName: String, msg: String) {
        if (sDebug) {
            Log.e("$MODULE_QUICKSTEP-$moduleName", msg)
        }
    }

    @JvmStatic
    fun w(moduleName: String, msg: String) {
        if (sDebug) {
            Log.w("$MODULE_QUICKSTEP-$moduleName", msg)
        }
    }

    @JvmStatic
    fun init(context: Context) {
        // updateState runs once here, and again on each later change to log_switch_type.
        context.contentResolver.registerContentObserver(
            Settings.System.getUriFor(LOGGING_STATUS_KEY), true, sLogObserver)
        updateState()
    }

    private fun updateState() {
        val flags: Int = AppGlobals.getInitialApplication().applicationInfo.flags
        val debuggable = (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val isPanicOpen = SystemProperties.getBoolean("persist.sys.assert.panic", false)
        Log.i(TAG,"debuggable = $debuggable, isPanicOpen = $isPanicOpen")
        // The setting's own value is never read; a change only triggers re-reading the flag and
        // the property, and either one being set enables logging.
        sDebug = debuggable || isPanicOpen
    }
}
