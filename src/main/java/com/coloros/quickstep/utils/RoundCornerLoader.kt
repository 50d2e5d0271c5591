/*
 * Reads the display's rounded-corner radius in pixels from system properties and caches it for
 * callers. The getter reads the property once, using -1 as the not-yet-loaded marker. On each read
 * it also checks whether the display's shorter side has changed, and if so rescales the radius
 * against the stable display width. The result is multiplied by cornerScale. The single instance
 * comes from the companion's SingletonHolderWithParam, so the Context passed to the first get call
 * is the one kept.
 */
package com.coloros.quickstep.utils

import android.app.AppGlobals
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.SystemProperties
import android.text.TextUtils

import com.oppo.launcher.FeatureOption

/**
 * Loads the screen round corner radius from system properties.
 */
class RoundCornerLoader private constructor(
    context: Context
) {
    /**
     * Keeps the application context so the long-lived singleton does not hold on to the caller's
     * Activity or other short-lived context.
     */
    private val context: Context = context.applicationContext
    private var cornerScale : Float = 1f
    private var width: Int = 0
    private var scaledCornerRadiusPx: Int = 0
    val screenCornerRadiusFraction = 7f / 80

    /**
     * RoundCornerLoader.get(context) builds the instance on the first call only, and later calls
     * ignore their argument.
     */
    companion object INSTANCE : SingletonHolderWithParam<RoundCornerLoader, Context>(::RoundCornerLoader) {
        private const val TAG = "RoundCornerLoader"
        @Suppress("SpellCheckingInspection")
        private const val ROUND_CORNER_PROPERTY = "ro.display.rc.size"
        @Suppress("SpellCheckingInspection")
        private const val ROUND_CORNER_PROPERTY_OPLUS = "ro.oplus.display.rc.size"
        private const val ROUND_CORNER_PROPERTY_SPLITTER = ","
    }

    var screenRoundCornerRadiusPx : Int = -1
        get() {
            // -1 means not yet read; the property is parsed once and the unscaled radius stays in
            // field.
            if (field == -1) {
                field = readCornerRadiusFromProperty()
                scaledCornerRadiusPx = field
            }
            // The scaled result is kept apart from the stored value, so each resolution change
            // scales from the property value.
            val lastWidth = width
            val scaled = updateScaleRatioIfNeeded(field)
            // updateScaleRatioIfNeeded changes width only when it has rescaled, so a changed width
            // shows that scaled holds a new value worth keeping.
            if (width != lastWidth) {
                scaledCornerRadiusPx = scaled
            }
            return (scaledCornerRadiusPx * cornerScale).toInt()
        }
        private set

    override fun toString(): String {
        return "screenRoundCornerRadiusPx = $screenRoundCornerRadiusPx, " +
                "screenCornerRadiusFraction = $screenCornerRadiusFraction, cornerScale = $cornerScale"
    }

    /**
     * 从系统属性里读取圆角的值。
     * 系统属性获取的圆角大小是一个逗号分隔的字符串，内部有多个值，这里取其中最小的值直接使用。
     */
    private fun readCornerRadiusFromProperty(): Int {
        // The primary property wins, and the second one is tried only when the first is empty; if
        // both are empty the radius is 0.
        var cornerProperty = SystemProperties.get(ROUND_CORNER_PROPERTY)
        if (TextUtils.isEmpty(cornerProperty)) {
            cornerProperty = SystemProperties.get(ROUND_CORNER_PROPERTY_OPLUS)
            if (TextUtils.isEmpty(cornerProperty)) {
                return 0
            }
        }
        val cornerSizes = cornerProperty.split(ROUND_CORNER_PROPERTY_SPLITTER)
        // For "100,96,98" the loop keeps 96. Any part that is not an integer, such as the empty
        // part after a trailing comma, throws, and the whole read yields 0.
        try {
            var sysRoundCornerRadius = Int.MAX_VALUE
            for (size in cornerSizes) {
                val value = size.toInt()
                if (value < sysRoundCornerRadius) {
                    sysRoundCornerRadius = value
                }
            }
            return sysRoundCornerRadius
        } catch (e: Exception) {
            LogUtils.e(TAG, "getRoundCornerRadius e: $e")
            return 0
        }
    }

    /**
     * When the resolution has changed, scales the corner radius by the ratio of the
     * current display width to the stable display width.
     */
    private fun updateScaleRatioIfNeeded(cornerRadiusPx : Int) : Int {
        var updatedCornerRadius = cornerRadiusPx
        val application = AppGlobals.getInitialApplication()
        val metrics = application.resources.displayMetrics
        if (FeatureOption.isSupportResolutionSwitch()
            && width != metrics.widthPixels.coerceAtMost(metrics.heightPixels)) {
            width = metrics.widthPixels.coerceAtMost(metrics.heightPixels)
            val displayManager = application.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val currentSize = displayManager.stableDisplaySize.x
            // For example, radius 96, shorter side 1080 and stable width 1440 give 96 × 0.75 = 72.
            updatedCornerRadius = (updatedCornerRadius * (width.toFloat() / currentSize)).toInt()
            LogUtils.d(TAG, "updatedCornerRadius: $updatedCornerRadius")
        }
        return updatedCornerRadius
    }
}
