/*
 * Plays haptic feedback by trying each backend in turn: linear vibrator, linear motor, then the
 * plain Vibrator. It stops at the first one that accepts the request. Nothing plays when the
 * haptic feedback setting is off. Services are looked up lazily and cached in the object's fields,
 * which persist across calls. The actual vibration is submitted to BackgroundExecutor, so the
 * caller never waits on the vibrator.
 */
package com.coloros.quickstep.utils

import android.content.Context
import android.os.Vibrator
import android.os.VibrationEffect
import android.provider.Settings

import com.android.systemui.shared.system.BackgroundExecutor
import com.coloros.quickstep.common.FeatureOption
import com.heytap.compat.b.b
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect

object VibrationUtils {

    private var sVibrator: Vibrator? = null

    private var sLinearVibrator: LinearmotorVibrator? = null

    private const val DEFAULT_DURATION = 65L

    @JvmStatic
    @JvmOverloads
    fun vibrate(context: Context, type: Int, duration: Long = DEFAULT_DURATION) {
        if (isVibratorDisable(context)) {
            return
        }
        if (performLinearVibrator(context, type)) {
            return
        }
        if (performLinearMotor(context)) {
            return
        }
        performVibrator(context, duration)
    }

    private fun isVibratorDisable(context: Context): Boolean {
        // The default of 0 means that a missing setting counts as disabled.
        return Settings.System.getInt(context.contentResolver, "haptic_feedback_enabled", 0) == 0
    }

    private fun performLinearVibrator(context: Context, type: Int): Boolean {
        if (!FeatureOption.sIsLinearVibratorSupport) {
            return false
        }
        if (sLinearVibrator == null) {
            sLinearVibrator =
                context.applicationContext.getSystemService("linearmotor") as? LinearmotorVibrator
            // A failed lookup is not cached, so it is retried on every call.
            if (sLinearVibrator == null) {
                return false
            }
        }
        BackgroundExecutor.get().submit(Runnable {
            sLinearVibrator?.run {
                val waveformEffect =
                    WaveformEffect.Builder().setEffectType(type).build()
                vibrate(waveformEffect)
            }
        })
        // Returns true once the work is submitted, whatever the background vibration then does.
        return true
    }

    private fun performLinearMotor(context: Context) : Boolean {
        if(!FeatureOption.sIsLinearMotorSupport) {
            return false
        }
        if (sVibrator == null) {
            // This shares sVibrator with performVibrator, so whichever path runs first fills the
            // cache for both.
            sVibrator = context.applicationContext.getSystemService("vibrator") as? Vibrator
        }
        if(sVibrator == null || !sVibrator!!.hasVibrator()) {
            return false
        }

        BackgroundExecutor.get().submit(Runnable {
            val effect = VibrationEffect.createOneShot(b.RAPID_MIDDLE_ONESHOT_TIME, b.MIDDLE_AMPLITUDE)
            b.a(sVibrator, effect)
        })
        return true
    }

    private fun performVibrator(context: Context, duration: Long) {
        if (sVibrator == null) {
            sVibrator = context.applicationContext.getSystemService("vibrator") as? Vibrator
        }
        // A device without vibrator hardware makes this fallback do nothing, without any error.
        if (sVibrator?.hasVibrator() == true) {
            BackgroundExecutor.get().submit(Runnable {
                sVibrator?.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
            })
        }
    }

}
