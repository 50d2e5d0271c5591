/*
 * Base class for one backup-restore proxy. A subclass declares its keys, returns string values for
 * them on backup, and gets back a string map on restore. Protected helpers read typed values from
 * that map, with fixed fallbacks.
 */
package com.coloros.systemui.backuprestore.proxy

import android.content.Context
import android.text.TextUtils
import android.util.ArraySet

import java.util.HashMap

/**
 * 备份恢复功能 proxy 基类
 */
abstract class AbsBackupRestoreProxy {
    /**
     * Holds the simple name of the concrete subclass at runtime, not the name of this base class.
     */
    private val TAG = this::class.java.simpleName
    /**
     * 返回该 proxy 包含的备份恢复 key
     */
    abstract fun loadKeys(): ArraySet<String>

    /**
     * 备份回调，将所有包含的 key 的值返回给调用方
     */
    abstract fun onBackup(context: Context): HashMap<String, String>

    /**
     * 恢复回调，传入根据 key 区分的值
     */
    abstract fun onRestore(context: Context, dataMap: HashMap<String, String>)

    /**
     * 获取 TAG，方便子类使用
     */
    protected fun getTAG() = TAG

    /**
     * Returns -1 when the map is null or the value is missing, empty or not an integer. For
     * example "12" gives 12 and "abc" gives -1, so a stored -1 looks the same as a failure.
     */
    protected open fun getSafeIntValue(dataMap: HashMap<String, String>?, key: String): Int {
        var value = -1
        dataMap?.let {
            val valueString = it.get(key)
            if (!TextUtils.isEmpty(valueString)) {
                try {
                    value = valueString!!.toInt()
                } catch (e: NumberFormatException) {}
            }
        }
        return value
    }

    protected open fun getSafeBooleanValue(dataMap: HashMap<String, String>?, key: String): Boolean {
        var value = false
        dataMap?.let {
            // Kotlin's String?.toBoolean is true only for "true" in any letter case. A missing key
            // gives false.
            value = it.get(key).toBoolean()
        }
        return value
    }

    /**
     * Returns the empty string when the map is null or the key is missing.
     */
    protected open fun getSafeStringValue(dataMap: HashMap<String, String>?, key: String): String {
        var value = ""
        dataMap?.let {
            val valueString = it.get(key)
            if (valueString != null) {
                value = valueString
            }
        }
        return value
    }
}
