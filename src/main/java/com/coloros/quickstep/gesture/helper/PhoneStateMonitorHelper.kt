/*
 * Watches the phone call state and mirrors it into the shared ColorGestureState: a ringing call
 * sets mSystemWindowClosed to true, and idle or off-hook sets it back to false. The caller
 * registers and unregisters the listener through TelephonyManager with its own Context.
 * mGestureState must be assigned for these updates to have any effect.
 */
package com.coloros.quickstep.gesture.helper

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.coloros.quickstep.gesture.ColorGestureState
import com.coloros.quickstep.utils.SingletonHolder

class PhoneStateMonitorHelper private constructor() {

    /**
     * While this is null, call state changes are received but ignored.
     */
    var mGestureState: ColorGestureState? = null
    private val mPhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK -> {
                    mGestureState?.mSystemWindowClosed = false
                    super.onCallStateChanged(state, phoneNumber)
                }
                TelephonyManager.CALL_STATE_RINGING -> {
                    mGestureState?.mSystemWindowClosed = true
                    super.onCallStateChanged(state, phoneNumber)
                }
                else -> {
                    super.onCallStateChanged(state, phoneNumber)
                }
            }
        }
    }

    fun registerPhoneStateListener(context: Context) {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    fun unregisterPhoneStateListener(context: Context) {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // LISTEN_NONE stops the callbacks for this same listener instance.
        manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    companion object INSTANCE : SingletonHolder<PhoneStateMonitorHelper>(::PhoneStateMonitorHelper) {
        private const val TAG = "PhoneStateMonitorHelper"
    }
}
