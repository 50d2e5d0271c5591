/*
 * Receives broadcasts about pending events and passes a package name and a count to
 * LauncherModel.dealUnsettleEvent. The time spent on each broadcast is logged.
 */
package com.oppo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.launcher3.LauncherModel;

public class UnsettleEventReceiver extends BroadcastReceiver {
    private static final boolean DEBUG_NORMAL = true;

    private static final String TAG = "Launcher.UnsettleEventReceiver";
    
    public static final String ACTION_UNSETTLEDEVENT = "com.oppo.unsettledevent";

    public static final String ACTION_OPPO_OTA_UPDATE_SUCCESSED = "android.intent.action.OPPO_OTA_UPDATE_SUCCESSED";
    
    /**
     * Extra key for the package name; senders must use this exact string.
     */
    public static final String PACKAGE_NAME = "pakeageName";
    
    public static final String NUMBER = "number";
   

    @Override
    public void onReceive(Context context, Intent intent) {
        long start = System.currentTimeMillis();
        int number = 0;
        String packageName;
        // Assumes the application context is a LauncherApplication, or the cast throws. If no
        // model is available, the event is dropped.
        LauncherModel model = ((LauncherApplication)context.getApplicationContext()).getModel();
        if (ACTION_UNSETTLEDEVENT.equals(intent.getAction())) {
            packageName = intent.getStringExtra(PACKAGE_NAME);
            Log.i(TAG, "onReceive ACTION_UNSETTLEDEVENT  packageName = " + packageName);
            // Three listed packages supply their own count from the extra, with 0 as the default.
            // The package in the else branch always gets 1, and any other package gets 0.
            if (packageName != null && (packageName.equals("com.oppo.market") || packageName.equals("com.nearme.feedback") || packageName.equals("com.nearme.gamecenter"))) {
                number = intent.getIntExtra(NUMBER, 0);
            } else {
                if (packageName != null && packageName.equals("com.oppo.ota")) {
                    number = 1;
                }
            }
            if (model != null) {
                model.dealUnsettleEvent(context, packageName, number);
            }
        } else if (ACTION_OPPO_OTA_UPDATE_SUCCESSED.equals(intent.getAction())) {
            Log.i(TAG, "onReceive ACTION_UNSETTLEDEVENT");
            packageName = "com.oppo.ota";
            if (model != null) {
                model.dealUnsettleEvent(context, packageName, number);
            }
        }
        long end = System.currentTimeMillis();
        Log.d(TAG, " UnsettleEventReceiver : cost time = " + (end - start) + " ms");
    }
}
