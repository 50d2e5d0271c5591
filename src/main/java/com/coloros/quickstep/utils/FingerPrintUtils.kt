/*
 * Shows or hides the on-screen fingerprint icon off the calling thread. Both entry points use the
 * same gate: they return at once when the on-screen fingerprint feature option is off or when the
 * keyguard bit is set in the passed flags. Otherwise they queue the fingerprint service call on a
 * background executor.
 */
package com.coloros.quickstep.utils

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.util.Log

import com.android.systemui.shared.system.BackgroundExecutor
import com.coloros.quickstep.common.FeatureOption
import com.color.inner.hardware.fingerprint.FingerprintManagerWrapper

object FingerPrintUtils {

    private const val TAG = "FingerPrintUtil"

    // Bit 0x40 of the system UI state flags marks the keyguard as showing
    private fun isKeyguardShowing(systemUiStateFlags: Int) =
        (systemUiStateFlags and 0x40) != 0

    fun showFingerPrintIcon(context: Context, systemUiStateFlags: Int) {
        if (!FeatureOption.sIsOnScreenFingerPrintSupport) return
        val isKeyguardShowing = isKeyguardShowing(systemUiStateFlags)
        if (isKeyguardShowing) {
            LogUtils.d(TAG, "showFingerPrintIcon: keyguard showing, do nothing")
            return
        }
        // The lookup and icon call run later on the background thread, so this returns before the
        // icon changes, and the captured context must stay usable until the task runs.
        BackgroundExecutor.get().submit(Runnable {
            LogUtils.d(TAG, "showFingerPrintIcon")
            val fm = context.getSystemService(Context.FINGERPRINT_SERVICE)
                    as FingerprintManager
            try {
                FingerprintManagerWrapper.showFingerprintIcon(fm)
            } catch (e: Throwable) {
                Log.e("FingerprintManagerNative", e.toString())
            }
        })
    }

    fun hideFingerPrintIcon(context: Context, systemUiStateFlags: Int) {
        if (!FeatureOption.sIsOnScreenFingerPrintSupport) return
        val isKeyguardShowing = isKeyguardShowing(systemUiStateFlags)
        if (isKeyguardShowing) {
            LogUtils.d(TAG, "hideFingerPrintIcon keyguard showing, do nothing")
            return
        }
        // Same deferred path as showFingerPrintIcon, differing only in the wrapper call.
        BackgroundExecutor.get().submit(Runnable {
            LogUtils.d(TAG, "hideFingerPrintIcon")
            val fm = context.getSystemService(Context.FINGERPRINT_SERVICE)
                    as FingerprintManager
            try {
                FingerprintManagerWrapper.hideFingerprintIcon(fm)
            } catch (e: Throwable) {
                Log.e("FingerprintManagerNative", e.toString())
            }
        })
    }
}
