/*
 * Recovery hook that logs the call and returns MemoryInfoManager's recoveryDisplaySwitch result as
 * the outcome of the recovery operation.
 */
package com.coloros.quickstep.locksetting;

import android.content.Context;

import com.coloros.commons.service.RecoveryService;
import com.coloros.quickstep.misc.MemoryInfoManager;
import com.coloros.quickstep.utils.LogUtils;

public class LockSettingRecoveryService extends RecoveryService {
    public static final String TAG = "LockSettingRecoveryService";

    @Override
    public boolean doRecoveryOperation(Context context) {
        LogUtils.d(TAG, "doRecoveryOperation: ");
        return MemoryInfoManager.getInstance(context).recoveryDisplaySwitch();
    }
}
