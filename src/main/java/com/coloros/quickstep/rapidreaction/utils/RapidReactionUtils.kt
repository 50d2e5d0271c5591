/*
 * Decides whether rapid reaction can be offered for a package by combining system queries. Zoom
 * windows must be supported both on the device and for the package, and the activity must be
 * neither in multi-window or split-screen mode nor in one-handed screen-offset mode. Each system
 * query is wrapped, so a thrown error counts as a negative answer.
 */
package com.coloros.quickstep.rapidreaction.utils

import android.os.Bundle
import android.os.UserHandle
import android.view.OplusScreenDragUtil
import com.android.launcher3.BaseActivity
import com.coloros.quickstep.utils.LogUtils
import com.oplus.splitscreen.OplusSplitScreenManager
import com.oplus.zoomwindow.OplusZoomWindowManager
import com.oppo.launcher.DebugLog

object RapidReactionUtils {
    private const val TAG = "RapidReactionUtils"

    private var inSingleHandMode = false

    fun updateSingleHandState(singleHandMode: Boolean) {
        inSingleHandMode = singleHandMode
    }

    fun inSingleHandMode(): Boolean {
        return OplusScreenDragUtil.isOffsetState()
    }

    private fun inSplitScreenMode(activity: BaseActivity): Boolean {
        // The device profile's multi-window flag is checked first, with no system call.
        if (activity.deviceProfile.isMultiWindowMode) {
            return true
        }
        try {
            return OplusSplitScreenManager.getInstance().isInSplitScreenMode
        } catch (e: Exception) {
            DebugLog.w(TAG, "inSplitScreenMode failed to get dock side e = $e")
            return false
        }
    }

    fun isSupportedApp(pkg: String, callPkg: String): Boolean {
        // Throwable is caught, so errors as well as exceptions yield false.
        return try {
            OplusZoomWindowManager.getInstance()
                .isSupportZoomMode(pkg, UserHandle.myUserId(), callPkg, Bundle())
        } catch (throwable: Throwable) {
            LogUtils.d(TAG, "isSupportedApp: method error")
            false
        }
    }

    fun isZoomWindowSupported():Boolean{
        return try {
            OplusZoomWindowManager.getInstance()
                .isSupportZoomWindowMode()
        } catch (throwable: Throwable) {
            LogUtils.d(TAG, "isSupportedApp: method error")
            false
        }
    }

    fun isRapidReactionSupported(
        activity: BaseActivity,
        pkg: String,
        callPkg: String
    ): Boolean {
        // && stops at the first failing check, so the later queries are skipped once zoom support
        // or the package check fails.
        return isZoomWindowSupported() && isSupportedApp(pkg, callPkg)
                && !inSplitScreenMode(activity) && !inSingleHandMode()
    }
}
