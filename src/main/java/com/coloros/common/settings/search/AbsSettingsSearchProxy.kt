package com.coloros.common.settings.search

import android.content.Context
import com.color.settingslib.provider.ColorSearchIndexableResource

/**
 * This class helps to show the search items.
 */
abstract class AbsSettingsSearchProxy {
    /**
     * Gets target action.
     */
    abstract fun getTargetAction(): String

    /**
     * Gets the screen title ids.
     */
    abstract fun getScreenTitle(): IntArray

    /**
     * Gets class which will open the target ui.
     */
    abstract fun getTargetClass(): String

    /**
     * Gets xml data.
     */
    abstract fun getResData(rank: Int): ColorSearchIndexableResource

    /**
     * Gets key map data that should be filtered.
     */
    abstract fun getKeyMap(context: Context): Map<String, Boolean>

    /**
     * If not overide, it returns true.
     */
    open fun isEnable(context: Context): Boolean {
        // Returning false drops this proxy's XML row from queryXmlResources. Its key map is still
        // reported by queryNonIndexableKeys.
        return true
    }
}
