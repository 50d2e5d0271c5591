// Stand-in for the SystemUI library's recovery proxy manager: the one set of recovery proxies
// that the SystemUI-side config registers, run by RecoveryProxyManager.handleRecovery.
package com.coloros.systemui.recovery;

import androidx.collection.ArraySet;

import com.coloros.common.recovery.AbsRecoveryProxy;
import com.coloros.common.recovery.RecoveryProxyManager;

public class SystemUIRecoveryProxyManager extends RecoveryProxyManager {
    private static volatile SystemUIRecoveryProxyManager sInstance;

    public static SystemUIRecoveryProxyManager getInstance() {
        if (sInstance == null) {
            synchronized (SystemUIRecoveryProxyManager.class) {
                if (sInstance == null) {
                    sInstance = new SystemUIRecoveryProxyManager();
                }
            }
        }
        return sInstance;
    }

    public void init(ArraySet<AbsRecoveryProxy> proxies) {
        getMProxies().addAll(proxies);
    }
}
