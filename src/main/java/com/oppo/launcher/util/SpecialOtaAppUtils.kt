/*
 * Decides whether a listed special package may be added to the launcher once. The package must be
 * in the fixed package list, must not have its per-package added flag set in LauncherSharedPrefs,
 * and must not already have a favorites row whose intent targets it. Callers mark a package with
 * setSpecialAppAdded after adding it, and canAdded then returns false for that package from then
 * on, since nothing here clears the flag.
 */
package com.oppo.launcher.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.android.launcher3.LauncherSettings
import com.oppo.launcher.DebugLog
import com.oppo.launcher.LauncherSharedPrefs
import java.net.URISyntaxException

class SpecialOtaAppUtils {
    companion object {
        private const val TAG = "SpecialOtaAppUtils"
        private val specialApps = arrayOf(
            "com.orange.update"
        )
        /**
         * Per-package flag key, for example ota_need_special_app_added_com.orange.update.
         */
        private const val PREF_KEY_OTA_SPECIAL_APP_ADDED_PREFIX = "ota_need_special_app_added_"

        @JvmStatic
        fun canAdded(context: Context, packageName: String): Boolean {
            // The checks run cheapest first and short-circuit, so the favorites query runs only
            // for a listed package whose flag is still unset.
            val result =
                isSpecialApp(packageName) && !isSpecialAppAdded(context, packageName) && !inDatabase(context, packageName)
            if (result) {
                DebugLog.d(TAG, "$packageName canAdded = $result")
            }
            return result
        }

        @JvmStatic
        fun isSpecialApp(pkg: String): Boolean {
            return specialApps.contains(pkg)
        }

        @JvmStatic
        private fun isSpecialAppAdded(context: Context, packageName: String): Boolean {
            return LauncherSharedPrefs.getBoolean(
                context,
                PREF_KEY_OTA_SPECIAL_APP_ADDED_PREFIX + packageName,
                false
            )
        }

        @JvmStatic
        fun setSpecialAppAdded(context: Context, packageName: String) {
            DebugLog.d(TAG, "setSpecialAppAdded $packageName ")
            LauncherSharedPrefs.putBoolean(context, PREF_KEY_OTA_SPECIAL_APP_ADDED_PREFIX + packageName, true)
        }

        private fun inDatabase(context: Context, packageName: String): Boolean {
            var inDb = false
            // LIKE with %pkg% is only a coarse filter: it also matches intents that merely contain
            // the name, and an underscore in the pattern matches any character, so each row is
            // parsed below; a null cursor counts as not in the database.
            val cursor = context.contentResolver.query(
                LauncherSettings.Favorites.CONTENT_URI, arrayOf("intent"),
                "intent like ?", arrayOf("%$packageName%"), null
            ) ?: return false
            try {
            if (cursor.moveToFirst()) {
                do {
                    val intentDecs = cursor.getString(0)
                    DebugLog.d(TAG, "intentDesc = $intentDecs")
                    try {
                        if (!TextUtils.isEmpty(intentDecs)) {
                            val launchIntent = Intent.parseUri(intentDecs, 0)
                            val component = launchIntent.component
                            // Only an exact match on the component's package counts; an intent
                            // with no component yields null here and does not match.
                            if (TextUtils.equals(component?.packageName, packageName)) {
                                inDb = true
                                break
                            }
                        }
                    } catch (e: URISyntaxException) {
                        // A row that fails to parse is skipped, and the scan continues with the
                        // next row.
                        Log.e(TAG, "Error parsing Intent")
                    }
                } while (cursor.moveToNext())
            }
            } finally {
                // Runs after the break, after the last row, or on an exception, so the cursor is
                // closed on every path.
                cursor.close()
            }
            DebugLog.d(TAG, "$packageName is pom app, inDatabase = $inDb")
            return inDb
        }
    }
}
