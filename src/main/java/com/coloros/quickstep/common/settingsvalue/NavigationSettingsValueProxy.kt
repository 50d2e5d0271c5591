/*
 * Reads the navigation-bar and gesture settings of the calling process's user and narrows each raw
 * integer to the constants declared for that setting. Every getter follows the same path. It takes
 * the user id from the process's user handle, calls getSecureIntValue with a key constant and a
 * default, then returns the value if it is one of that setting's listed constants and a fallback
 * otherwise. The fallback is -1 in every getter except getSwipeUpGestureKeysMode, which falls back
 * to SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK. Callers must therefore treat -1 as unrecognized.
 * The getters share no state, so they can be called in any order.
 */
package com.coloros.quickstep.common.settingsvalue

import android.content.Context
import android.os.Process
import com.coloros.common.settingsvalue.AbsSettingsValueProxy
import com.coloros.quickstep.utils.LogUtils

class NavigationSettingsValueProxy : AbsSettingsValueProxy() {
    companion object {
        /**
         * Holds one of the NAV_STATE_* codes, and getNavState accepts all four of them.
         */
        const val KEY_NAV_STATE = "hide_navigationbar_enable"
        const val KEY_SWIPE_UP_GESTURE_KEYS_MODE = "settings_gesture_keys_mode"
        const val KEY_VIRTUAL_KEY_COMBINATION_TYPE = "settings_navigation_bar_combination"
        const val KEY_NAV_BAR_HIDE_STATE = "manual_hide_navigationbar"
        const val KEY_SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_ENABLE = "gesture_mistouch_prevention_enable"
        const val KEY_SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_ENABLE = "gesture_mistouch_prevention_side_enable"
        const val KEY_SWIPE_SIDE_GESTURE_BACK_VIBRATE_ENABLE = "gesture_side_back_vibrate_enable"
        const val KEY_SWIPE_SIDE_GESTURE_SWITCH_APP_ENABLE = "gesture_mistouch_switch_app_enable"
        /**
         * Holds SWIPE_UP_GESTURE_BAR_SUSPENDED_* values, whose encoding is inverted compared with
         * the other enable flags below.
         */
        const val KEY_SWIPE_UP_GESTURE_BAR_SUSPENDED_ENABLE = "gesture_bar_mode_suspended"

        // GestureBar Type
        const val KEY_SWIPE_UP_GESTURE_BAR_TYPE = "hide_gesture_bar_enable"
        /**
         * Holds SWIPE_SIDE_GESTURE_BAR_TYPE_* values, which have only suspend and hide.
         */
        const val KEY_SWIPE_SIDE_GESTURE_BAR_TYPE = "gesture_side_hide_bar_prevention_enable"

        // Navigation State
        const val NAV_STATE_VIRTUAL_KEY = 0
        const val NAV_STATE_VIRTUAL_KEY_AND_HIDE = 1
        const val NAV_STATE_SWIPE_UP_GESTURE = 2
        const val NAV_STATE_SWIPE_SIDE_GESTURE = 3

        const val NORMAL_STATE_ORDINAL = 0
        const val SPRING_LOADED_STATE_ORDINAL = 1
        const val OVERVIEW_STATE_ORDINAL = 2
        const val OVERVIEW_PEEK_STATE_ORDINAL = 3
        const val QUICK_SWITCH_STATE_ORDINAL = 5
        const val ALL_APPS_STATE_ORDINAL = 6
        const val BACKGROUND_APP_STATE_ORDINAL = 7
        const val HINT_STATE_ORDINAL = 8

        // Gesture Key
        const val SWIPE_UP_GESTURE_KEYS_MODE_RECENT_HOME_BACK = 0
        const val SWIPE_UP_GESTURE_KEYS_MODE_ONLY_HOME_RECENT = 1
        const val SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK = 2
        const val SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_RECENT = 3

        // Gesture Bar Type
        const val SWIPE_UP_GESTURE_BAR_SUSPEND = 0
        const val SWIPE_UP_GESTURE_BAR_HIDE = 1
        const val SWIPE_UP_GESTURE_BAR_OCCUPY = 2
        /**
         * Side bar types reuse 0 and 1 from the swipe-up set but have no occupy value, so a stored
         * 2 reads as -1 for the side bar.
         */
        const val SWIPE_SIDE_GESTURE_BAR_TYPE_SUSPEND = 0
        const val SWIPE_SIDE_GESTURE_BAR_TYPE_HIDE = 1

        // Gesture Bar Suspend
        const val SWIPE_UP_GESTURE_BAR_SUSPENDED_ENABLE = 0
        /**
         * Here 0 means enabled and 1 means disabled, the reverse of the mistouch, switch-app and
         * vibrate flags, where 1 means enabled.
         */
        const val SWIPE_UP_GESTURE_BAR_SUSPENDED_DISABLE = 1

        // Gesture Bar Mistouch Prevention
        const val SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_ENABLE = 1
        const val SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_DISABLE = 0

        const val SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_ENABLE = 1
        const val SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_DISABLE = 0

        // Gesture Side Switch App
        const val SWIPE_SIDE_GESTURE_SWITCH_APP_ENABLE = 1
        const val SWIPE_SIDE_GESTURE_SWITCH_APP_DISABLE = 0

        // Gesture Side Back Vibrate
        const val SWIPE_SIDE_GESTURE_BACK_VIBRATE_ENABLE = 1
        const val SWIPE_SIDE_GESTURE_BACK_VIBRATE_DISABLE = 0

        const val NAV_BAR_HIDE_STATE_SHOW = 0
        const val NAV_BAR_HIDE_STATE_HIDE = 1

        /**
         * Accepted values are 0 to 3. getVirtualKeyCombinationType maps anything else to -1.
         */
        const val VIRTUAL_KEY_COMBINATION_TYPE_RECENT_LEFT_OF_HOME = 0
        const val VIRTUAL_KEY_COMBINATION_TYPE_RECENT_RIGHT_OF_HOME = 1
        const val VIRTUAL_KEY_COMBINATION_TYPE_ORIGINAL_GESTURE_LEFT = 2
        const val VIRTUAL_KEY_COMBINATION_TYPE_ORIGINAL_GESTURE_RIGHT = 3

        /**
         * Logs the raw value before validating it. For example, a stored 4 is logged as 4 but
         * returned as -1. A read that yields the default of -1 also comes back as -1, because -1
         * is not in the accepted set.
         */
        fun getNavState(context: Context): Int {
            // The hash code of the process's user handle is passed as the user id, so each read is
            // scoped to the user the process runs as.
            val userId: Int = Process.myUserHandle().hashCode()
            val navState: Int = getSecureIntValue(
                context, KEY_NAV_STATE, -1, userId
            )
            LogUtils.d("NavigationSettingsValueProxy ", "getNavState value = $navState, userId = $userId")
            // Only the four navigation states 0 to 3 pass through.
            if (navState == NAV_STATE_VIRTUAL_KEY
                || navState == NAV_STATE_VIRTUAL_KEY_AND_HIDE
                || navState == NAV_STATE_SWIPE_UP_GESTURE
                || navState == NAV_STATE_SWIPE_SIDE_GESTURE) {
                return navState
            } else {
                return -1
            }
        }

        /**
         * Returns 0 (show) or 1 (hide). Any other read, including the -1 default, returns -1.
         */
        fun getNavBarHideState(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val keyState: Int = getSecureIntValue(context, KEY_NAV_BAR_HIDE_STATE, -1, userId)
            if (keyState == NAV_BAR_HIDE_STATE_SHOW || keyState == NAV_BAR_HIDE_STATE_HIDE) {
                return keyState
            } else {
                return -1
            }
        }

        /**
         * The when branch passes the four combination types 0 to 3 through and maps everything
         * else to -1.
         */
        fun getVirtualKeyCombinationType(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val keyState: Int = getSecureIntValue(context, KEY_VIRTUAL_KEY_COMBINATION_TYPE, -1,
                userId)
            return when (keyState) {
                VIRTUAL_KEY_COMBINATION_TYPE_RECENT_LEFT_OF_HOME,
                VIRTUAL_KEY_COMBINATION_TYPE_RECENT_RIGHT_OF_HOME,
                VIRTUAL_KEY_COMBINATION_TYPE_ORIGINAL_GESTURE_LEFT,
                VIRTUAL_KEY_COMBINATION_TYPE_ORIGINAL_GESTURE_RIGHT -> keyState
                else -> -1
            }
        }

        /**
         * Unlike the other getters, this one never returns -1. An unset key (default -1) or an
         * unknown value such as 7 both become 2 (BACK_HOME_BACK), so callers always receive a
         * usable mode.
         */
        fun getSwipeUpGestureKeysMode(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val gestureKeyType = getSecureIntValue(context, KEY_SWIPE_UP_GESTURE_KEYS_MODE,
                    -1, userId)
            return when (gestureKeyType) {
                SWIPE_UP_GESTURE_KEYS_MODE_RECENT_HOME_BACK,
                SWIPE_UP_GESTURE_KEYS_MODE_ONLY_HOME_RECENT,
                SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK,
                SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_RECENT -> gestureKeyType
                else -> SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK
            }
        }

        /**
         * Accepts suspend (0), hide (1) and occupy (2). A stored 3 returns -1.
         */
        fun getSwipeUpGestureBarType(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val barType: Int = getSecureIntValue(
                context,KEY_SWIPE_UP_GESTURE_BAR_TYPE,
                -1, userId
            )
            if (barType == SWIPE_UP_GESTURE_BAR_SUSPEND || barType == SWIPE_UP_GESTURE_BAR_HIDE ||
                barType == SWIPE_UP_GESTURE_BAR_OCCUPY) {
                return barType
            } else {
                return -1
            }
        }

        /**
         * Because of the inverted encoding, a result of 0 means suspension is enabled, so callers
         * must not read a nonzero result as enabled. Values other than 0 and 1 return -1.
         */
        fun getSwipeUpGestureBarSuspendEnable(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val suspendState: Int = getSecureIntValue(
                context,
                KEY_SWIPE_UP_GESTURE_BAR_SUSPENDED_ENABLE, -1, userId
            )
            if (suspendState == SWIPE_UP_GESTURE_BAR_SUSPENDED_ENABLE
                || suspendState == SWIPE_UP_GESTURE_BAR_SUSPENDED_DISABLE) {
                return suspendState
            } else {
                return -1
            }
        }

        /**
         * Returns 1 for enabled and 0 for disabled. Any other read, including the -1 default,
         * returns -1.
         */
        fun getSwipeUpGestureMistouchPreventionEnable(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val isEnable: Int = getSecureIntValue(
                context,KEY_SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_ENABLE,
                -1, userId
            )
            if (isEnable == SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_ENABLE
                || isEnable == SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_DISABLE) {
                return isEnable
            } else {
                return -1
            }
        }

        /**
         * Same mapping as the swipe-up flag but with the side-gesture key. Only 0 and 1 pass
         * through, and everything else returns -1.
         */
        fun getSwipeSideGestureMistouchPreventionEnable(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val isSideGestureMistouchEnable: Int = getSecureIntValue(
                context, KEY_SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_ENABLE,
                -1, userId
            )
            if (isSideGestureMistouchEnable == SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_ENABLE
                || isSideGestureMistouchEnable == SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_DISABLE) {
                return isSideGestureMistouchEnable
            } else {
                return -1
            }
        }

        /**
         * Only 0 (disabled) and 1 (enabled) pass through. Other values, including the -1 default,
         * return -1.
         */
        fun getSwipeSideEnableSwitchApp(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val isEnable: Int = getSecureIntValue(
                context, KEY_SWIPE_SIDE_GESTURE_SWITCH_APP_ENABLE,
                -1, userId
            )
            if (isEnable == SWIPE_SIDE_GESTURE_SWITCH_APP_ENABLE
                || isEnable == SWIPE_SIDE_GESTURE_SWITCH_APP_DISABLE) {
                return isEnable
            } else {
                return -1
            }
        }

        /**
         * Passes SWIPE_SIDE_GESTURE_BACK_VIBRATE_DISABLE (0) as the read default instead of -1, so
         * a read that yields the default returns 0 rather than -1. A stored value outside 0 and 1
         * still returns -1.
         */
        fun getSwipeSideEnableBackVibrate(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val isEnable: Int = getSecureIntValue(
                context, KEY_SWIPE_SIDE_GESTURE_BACK_VIBRATE_ENABLE,
                SWIPE_SIDE_GESTURE_BACK_VIBRATE_DISABLE, userId
            )
            if (isEnable == SWIPE_SIDE_GESTURE_BACK_VIBRATE_ENABLE
                || isEnable == SWIPE_SIDE_GESTURE_BACK_VIBRATE_DISABLE) {
                return isEnable
            } else {
                return -1
            }
        }

        /**
         * Accepts only suspend (0) and hide (1), so a stored 2, which is valid for the swipe-up
         * bar, returns -1 here.
         */
        fun getSwipeSideGestureBarType(context: Context): Int {
            val userId: Int = Process.myUserHandle().hashCode()
            val side_bar_type: Int = getSecureIntValue(context, KEY_SWIPE_SIDE_GESTURE_BAR_TYPE,
                    -1, userId)
            if (side_bar_type == SWIPE_SIDE_GESTURE_BAR_TYPE_SUSPEND
                || side_bar_type == SWIPE_SIDE_GESTURE_BAR_TYPE_HIDE) {
                return side_bar_type
            } else {
                return -1
            }
        }
    }

    override fun checkValidity(context: Context) {
        // do nothing
    }

}
