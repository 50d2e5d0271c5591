/*
 * Copies three theme resource values into static fields so callers can read them without a
 * Context. init must run first; until then the getters return false, false and 0. Calling init
 * again overwrites all three with the new context's values.
 */
package com.coloros.common.settings.others

import android.content.Context
import com.coloros.common.R

/**
 * This class holds some theme bundle params.
 */
class ThemeBundleUtils {

    companion object {
        private var sImmersiveTheme = false
        private var sStatusBarWhite = false
        private var sNavBarBackground = 0

        /**
         * Init some necessary data.
         */
        fun init(context: Context) {
            sImmersiveTheme = context.resources.getBoolean(R.bool.is_immersive_theme)
            sStatusBarWhite = context.resources.getBoolean(R.bool.is_status_bar_white)
            sNavBarBackground = context.resources.getColor(R.color.color_nav_bar_background)
        }

        fun isImmersiveTheme(): Boolean {
            return sImmersiveTheme
        }

        fun isStatusBarWhite(): Boolean {
            return sStatusBarWhite
        }

        fun getNavBarBackground(): Int {
            return sNavBarBackground
        }
    }
}
