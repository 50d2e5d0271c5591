/*
 * Heights are in pixels and are 0 for a null activity; the app bar height is the status bar height
 * plus the theme's action bar size.
 */
package com.coloros.common.util

import android.app.Activity
import android.util.TypedValue

/**
 * Heights of the system bars and of a settings screen's app bar (status bar strip plus toolbar).
 */
object WindowInsetsUtil {

    @JvmStatic
    fun getStatusBarHeight(activity: Activity?): Int {
        activity ?: return 0
        val res = activity.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the framework has no such dimension, so the height falls
        // back to 0.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getAppBarHeight(activity: Activity?): Int {
        activity ?: return 0
        val value = TypedValue()
        val toolbarHeight = if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics)
        } else {
            0
        }
        return getStatusBarHeight(activity) + toolbarHeight
    }
}
