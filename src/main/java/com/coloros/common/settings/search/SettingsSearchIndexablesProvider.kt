/*
 * Answers settings search queries from the proxies held by SettingsSearchProxyManager, so that
 * manager's init must run first or both cursors come back empty. queryXmlResources adds one row
 * for each enabled proxy, and queryNonIndexableKeys adds one row for each key map entry.
 * queryRawData always returns an empty cursor.
 */
package com.coloros.common.settings.search

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import com.color.settingslib.provider.ColorSearchIndexablesContract
import com.color.settingslib.provider.ColorSearchIndexablesProvider
import com.coloros.common.util.CommonLog

/**
 * This class is used to present search items.
 */
class SettingsSearchIndexablesProvider : ColorSearchIndexablesProvider() {

    override fun queryRawData(projection: Array<String>?): Cursor? {
        return MatrixCursor(ColorSearchIndexablesContract.INDEXABLES_RAW_COLUMNS)
    }

    override fun queryXmlResources(projection: Array<String>?): Cursor? {
        // Without a Context no string can be resolved, so the query returns null instead of a
        // cursor.
        val context: Context = context ?: return null
        val cursor = MatrixCursor(ColorSearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS)
        val cnt = SettingsSearchProxyManager.getInstance().getDataSize()
        (0 until cnt).forEach {
            val proxy = SettingsSearchProxyManager.getInstance().getProxy(it)
            if (proxy.isEnable(context)) {
                // The row must match the column count of the contract.
                val row = arrayOfNulls<Any>(ColorSearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.size)
                // The first column is the proxy's position plus one, and that position is also
                // passed to getResData as its rank. Disabled proxies leave gaps: if only proxies 0
                // and 2 are enabled, the rows get 1 and 3.
                row[0] = it + 1
                row[1] = proxy.getResData(it).xmlResId
                row[2] = getArrayScreenTitle(context, proxy.getScreenTitle())
                row[3] = proxy.getResData(it).iconResId
                row[4] = proxy.getTargetAction()
                row[5] = context.packageName
                row[6] = proxy.getTargetClass()
                cursor.addRow(row)
            }
        }
        return cursor
    }

    override fun queryNonIndexableKeys(projection: Array<String>?): Cursor? {
        CommonLog.normal(TAG, "queryNonIndexableKeys")

        val cursor = MatrixCursor(ColorSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS)
        SettingsSearchProxyManager.getInstance().getProxies().forEach {
            // Keys come from every proxy, whether or not isEnable returns true. For example, the
            // key "wifi" mapped to true becomes the row "wifi;enable".
            it.getKeyMap(context!!).forEach { entry ->
                cursor.addRow(arrayOf<Any>(getSpecialKey(entry.key, entry.value)))
            }
        }

        return cursor
    }

    private fun getArrayScreenTitle(context: Context, resId: IntArray): String {
        val sb = StringBuilder()
        val len = resId.size
        // Each title id is resolved and joined with ";". Ids for "Display" and "Sound" give
        // "Display;Sound", and an empty array gives an empty string.
        resId.forEachIndexed { index, id ->
            sb.append(context.getString(id))
            if (index != len - 1) {
                sb.append(";")
            }
        }
        return sb.toString()
    }

    /**
     * Builds the key in the form "key;enable" or "key;disable".
     */
    private fun getSpecialKey(key: String, enable: Boolean): String {
        return StringBuilder(key)
                .append(";")
                .append(if (enable) SPECIAL_VARIABLE_ENABLE else SPECIAL_VARIABLE_DISABLE)
                .toString()
    }

    override fun onCreate(): Boolean = true

    companion object {
        const val TAG = "SettingsSearchIndexablesProvider"
        var SPECIAL_VARIABLE_ENABLE = "enable"
        var SPECIAL_VARIABLE_DISABLE = "disable"
    }
}
