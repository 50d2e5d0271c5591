/*
 * Queries system services about the foreground app: whether it is fullscreen and which package
 * owns the top activity. Each query catches RemoteException, logs it and returns a fallback value.
 */
package com.coloros.quickstep.utils

import android.app.OplusActivityManager
import android.app.OplusStatusBarManager
import android.content.ComponentName
import android.os.RemoteException

class AppUtils {
    companion object {
        private const val TAG = "AppUtils"

        fun isTopAppFullscreen(): Boolean {
            val statusBarManager: OplusStatusBarManager
            try {
                statusBarManager = OplusStatusBarManager()
                return statusBarManager.topIsFullscreen
            } catch (e: RemoteException) {
                LogUtils.e(TAG, " getTopIsFullscreen error e = $e")
                // A failed query reads as not fullscreen, so callers cannot tell a remote failure
                // from a real non-fullscreen app.
                return false
            }
        }

        fun getTopAppPkg(): String {
            val activityManager: OplusActivityManager = OplusActivityManager()
            var componentName: ComponentName? = null
            try {
                componentName = activityManager.getTopActivityComponentName()
            } catch (e: RemoteException) {
                LogUtils.e(TAG, "getCurrentTopAppPackageName error")
            }
            // An empty string covers both a failed call and a missing top component.
            return componentName?.packageName ?: ""
        }
    }
}
