/*
 * Decides whether a configuration change should force the launcher to relaunch. It combines two
 * bit tests on the diff of the old and new Configuration with a density flag whose setter
 * remembers the value it replaces.
 */
package com.coloros.quickstep.utils

import android.content.res.Configuration

object ConfigurationUtils {

    private const val TAG = "ConfigurationUtils"

    private var lastIsDensityDefault = false

    var isDensityDefault = false
        set(value) {
            // Keeps the replaced value so isDensityChanged compares the last two writes: false
            // then true reports a change, and a second write of true reports none.
            lastIsDensityDefault = field
            field = value
        }

    /**
     * 当皮肤更换时
     */
    private fun isOldSkinChanged(oldConfig: Configuration, newConfig: Configuration) =
        (oldConfig.diff(newConfig) and 0x08000000) != 0

    /**
     * 当ui模式改变时
     */
    private fun isUiModeChanged(oldConfig: Configuration, newConfig: Configuration) =
        (oldConfig.diff(newConfig) and 0x0200) != 0

    /**
     * 当密度改变时
     */
    private fun isDensityChanged() = lastIsDensityDefault != isDensityDefault

    /**
     * 是否可以强制ui重绘
     */
    fun forceRelaunchLauncher(oldConfig: Configuration, newConfig: Configuration): Boolean {
        val isDensityChanged = isDensityChanged()
        val isOldSkinChanged = isOldSkinChanged(oldConfig, newConfig)
        val isUiModeChanged = isUiModeChanged(oldConfig, newConfig)
        LogUtils.d(TAG, "forceRelaunchLauncher: densityChanged = $isDensityChanged" +
                ", oldSkinChanged = $isOldSkinChanged" +
                ", uiModeChanged = $isUiModeChanged")
        return isDensityChanged || isOldSkinChanged || isUiModeChanged
    }
}
