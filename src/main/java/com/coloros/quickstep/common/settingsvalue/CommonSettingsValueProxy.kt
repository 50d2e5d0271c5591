/*
 * Reads the child mode, focus mode and super power-save mode settings through the base proxy's
 * integer read helpers, each keyed by one of the string constants declared here. Callers use the
 * companion functions directly, without an instance.
 */
package com.coloros.quickstep.common.settingsvalue

import android.content.Context
import android.os.Process
import com.coloros.common.settingsvalue.AbsSettingsValueProxy

class CommonSettingsValueProxy : AbsSettingsValueProxy() {
    companion object {
        const val KEY_CHILD_MODE_STATE = "children_mode_on"
        const val KEY_FOCUS_MODE_STATE = "focusmode_switch"
        const val KEY_SUPER_POWERSAVE_MODE_STATE = "super_powersave_mode_state"

        const val SUPER_POWERSAVE_MODE_STATE_OFF = 0
        const val SUPER_POWERSAVE_MODE_STATE_ON = 1

        const val CHILD_MODE_STATE_OFF = 0
        const val CHILD_MODE_STATE_ON = 1

        const val FOCUS_MODE_PKG = "com.coloros.focusmode"
        const val FOCUS_MODE_STATE_DEFAULT = 0
        const val FOCUS_MODE_STATE_ON = 1

        /**
         * Passes the off value both as the default and as the last argument of getSystemIntValue.
         * The result is returned without a range check, so stored values other than 0 and 1 reach
         * the caller unchanged.
         */
        fun getSuperPowerSaveModeState(context: Context): Int {
            return getSystemIntValue(context,
                    KEY_SUPER_POWERSAVE_MODE_STATE, SUPER_POWERSAVE_MODE_STATE_OFF,
                            SUPER_POWERSAVE_MODE_STATE_OFF)
        }

        /**
         * The literal 0 default equals CHILD_MODE_STATE_OFF, and the result is not range-checked.
         */
        fun getChildModeState(context: Context): Int {
            return getGlobalIntValue(context, KEY_CHILD_MODE_STATE, 0)
        }

        /**
         * True only for exactly 1, so an unset state or any other stored number counts as not in
         * child mode.
         */
        fun inChildMode(context: Context): Boolean {
            return getChildModeState(context) == CHILD_MODE_STATE_ON
        }

        /**
         * Reads the setting for the current process's user, with FOCUS_MODE_STATE_DEFAULT (0) as
         * the default.
         */
        fun getFocusModeState(context: Context): Int {
            val userId:Int = Process.myUserHandle().hashCode()
            return getSecureIntValue(context, KEY_FOCUS_MODE_STATE, FOCUS_MODE_STATE_DEFAULT, userId)
        }
    }

    override fun checkValidity(context: Context) {
        // do nothing
    }
}
