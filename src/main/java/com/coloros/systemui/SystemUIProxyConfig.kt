/*
 * During initConfig this config asks the subclass for its backup-restore and recovery proxy sets,
 * and passes each non-null set to its singleton manager.
 */
package com.coloros.systemui

import android.content.Context

import androidx.collection.ArraySet

import com.coloros.common.ProxyConfig
import com.coloros.common.recovery.AbsRecoveryProxy
import com.coloros.systemui.backuprestore.proxy.AbsBackupRestoreProxy
import com.coloros.systemui.backuprestore.proxy.BackupRestoreProxyManager
import com.coloros.systemui.recovery.SystemUIRecoveryProxyManager

abstract class SystemUIProxyConfig : ProxyConfig() {
    override fun initConfig(context: Context) {
        super.initConfig(context)
        // 注册不同的 proxy
        initBackupRestoreProxy()?.let {
            // If a set is null, that registration is skipped. The manager's init adds to its
            // existing proxies, so calling this again adds more proxies and does not replace them.
            BackupRestoreProxyManager.getInstance().init(it)
        }
        initRecoveryProxy()?.let {
            SystemUIRecoveryProxyManager.getInstance().init(it)
        }
    }

    /**
     * 备份恢复 proxy
     */
    abstract fun initBackupRestoreProxy(): ArraySet<AbsBackupRestoreProxy>?

    /**
     * 免疫恢复 proxy
     */
    abstract fun initRecoveryProxy(): ArraySet<AbsRecoveryProxy>?
}
