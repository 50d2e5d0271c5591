/*
 * Rebuilds three app lists when the launcher-data-cleared action arrives: limited start-up apps,
 * deep-protected apps and game-space apps. Any other action is only logged.
 */
package com.oppo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.filter.GameAccelerationBoxHelper;
import com.oppo.launcher.limitedApp.AppLimitedStartUpManager;

public class LauncherDataClearedReceiver extends BroadcastReceiver {
    public static final String OPPO_LAUNCHER_DATA_CLEARED = "coloros.intent.action.OPPO_LAUNCHER_DATA_CLEARED";
    private static final String TAG = "LauncherDataClearedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.d(TAG, "onReceive -- action = " + action);

        // The constant sits on the left, so an intent without an action gives false instead of
        // throwing.
        if (OPPO_LAUNCHER_DATA_CLEARED.equals(action)) {
            AppLimitedStartUpManager.getInstance(context).initLimitAppInWorkHandler();
            DeepProtectedAppsManager.getInstance(context).initProtectedAppList();
            GameAccelerationBoxHelper.getInstance(context).initGameSpaceAppList();
        }
    }
}
