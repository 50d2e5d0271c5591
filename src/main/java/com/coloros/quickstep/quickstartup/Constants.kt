/*
 * Shared quick-startup values: lightning frames are drawable resources named by the prefix plus a
 * number.
 */
package com.coloros.quickstep.quickstartup

object Constants {

    const val SOURCE_FILE = "drawable"

    const val MIN_FRAME = 0

    const val MAX_FRAME = 99

    const val LIGHTNING_SOURCE_NAME = "lightning_"

    const val KEY_QUICK_STARTUP_LIST = "HeatGameConfig"

}
