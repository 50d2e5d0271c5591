/*
 * Makes an activity's status bar transparent, with content laid out beneath it, and then picks bar
 * icon styles from the system night mode and theme settings. In night mode the light-icon flags
 * are cleared. Otherwise the flags and the navigation bar color come from ThemeBundleUtils.
 */
package com.coloros.common.util

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.coloros.common.settings.others.ThemeBundleUtils

object StatusBarUtils {

    fun setStatusBarVisibility(activity: Activity) {
        var statusBarVisibility: Int
        val w = activity.window
        val decorView = w.decorView
        // Assigning here replaces any flags already set, so the later read of systemUiVisibility
        // starts from this flag alone.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        w.statusBarColor = Color.TRANSPARENT
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val modeManager = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        decorView.apply {
            statusBarVisibility = systemUiVisibility
            // Clearing both light flags keeps bar icons light on dark backgrounds; in this branch
            // the navigation bar color is left as it was.
            if (modeManager.nightMode == UiModeManager.MODE_NIGHT_YES) {
                statusBarVisibility =
                    statusBarVisibility and (View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()) and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
            } else {
                // When isStatusBarWhite() is true, only LAYOUT_STABLE is added and
                // LIGHT_STATUS_BAR is not, so status icons are not switched to dark.
                statusBarVisibility = if (ThemeBundleUtils.isStatusBarWhite()) {
                    statusBarVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                } else {
                    statusBarVisibility or (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                }
                statusBarVisibility = statusBarVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                w.apply {
                    navigationBarColor = ThemeBundleUtils.getNavBarBackground()
                }
            }
            // The flags are written back once, so all changes above take effect together.
            systemUiVisibility = statusBarVisibility
        }
    }
}
