/*
 * A process-wide singleton that holds the registered backup-restore proxies and sends each
 * operation to all of them. getAllKeys joins their key sets. handleBackup merges their value maps.
 * handleRestore splits an incoming map by each proxy's keys.
 */
package com.coloros.systemui.backuprestore.proxy

import android.content.Context

import androidx.collection.ArraySet

import java.util.HashMap

class BackupRestoreProxyManager {
    private val mProxies = ArraySet<AbsBackupRestoreProxy>()

    fun init(proxies: ArraySet<AbsBackupRestoreProxy>) {
        mProxies.addAll(proxies)
    }

    fun getAllKeys(): ArraySet<String> {
        var keys = ArraySet<String>()
        mProxies.forEach {
            keys.addAll(it.loadKeys())
        }
        return keys
    }

    fun handleBackup(context: Context): HashMap<String, String> {
        var dataMap = HashMap<String, String>()
        mProxies.forEach {
            // If two proxies give the same key, the proxy iterated later overwrites the earlier
            // value.
            dataMap.putAll(it.onBackup(context))
        }
        return dataMap
    }

    fun handleRestore(context: Context, dataMap: HashMap<String, String>?) {
        // A null map means no proxy's onRestore is called.
        if (dataMap == null) return
        mProxies.forEach {
            // Each proxy gets a new map that holds only its own keys. The map may be empty, and
            // onRestore is still called.
            val curDataMap = HashMap<String, String>()
            val keys = it.loadKeys();
            dataMap.forEach {
                if (keys.contains(it.key)) {
                    curDataMap[it.key] = it.value
                }
            }
            it.onRestore(context, curDataMap)
        }
    }

    companion object {
        @Volatile
        private var sInstance: BackupRestoreProxyManager? = null

        /**
         * Double-checked locking on the volatile field means only one instance is created, even
         * when several threads call this at once.
         */
        fun getInstance(): BackupRestoreProxyManager {
            if (sInstance == null) {
                synchronized(BackupRestoreProxyManager::class.java) {
                    if (sInstance == null) {
                        sInstance = BackupRestoreProxyManager()
                    }
                }
            }
            return sInstance!!
        }
    }

}
