/*
 * Handles one broadcast by rechecking, for each user, the packages recorded as missing during a
 * load. A package that LauncherApps reports as not enabled is queued as unavailable when the
 * helper finds it on the SD card, and as removed otherwise. Enabled packages queue nothing. Each
 * user gets at most one remove task and one unavailable task on the model, and the receiver then
 * unregisters itself from the app context.
 */
package com.android.launcher3.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.util.MultiHashMap;

import java.util.ArrayList;
import java.util.Map.Entry;

/**
 * Once the boot completed (and the SD card is there), checks the packages that were missing
 * during the load: the installed ones are updated, the others removed.
 */
public class SdCardAvailableReceiver extends BroadcastReceiver {

    private final LauncherModel mModel;
    private final Context mContext;
    /**
     * Packages to recheck, grouped by user; only read in onReceive.
     */
    private final MultiHashMap<UserHandle, String> mPackages;

    public SdCardAvailableReceiver(LauncherAppState app,
            MultiHashMap<UserHandle, String> packages) {
        mModel = app.getModel();
        mContext = app.getContext();
        mPackages = packages;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        for (Entry<UserHandle, ArrayList<String>> entry : mPackages.entrySet()) {
            UserHandle user = entry.getKey();

            final ArrayList<String> packagesRemoved = new ArrayList<>();
            final ArrayList<String> packagesUnavailable = new ArrayList<>();

            // Loops over a copy, so a change to the shared list during the loop cannot break the
            // iteration.
            for (String pkg : new ArrayList<>(entry.getValue())) {
                if (!launcherApps.isPackageEnabled(pkg, user)) {
                    if (new com.android.launcher3.util.PackageManagerHelper(context)
                            .isAppOnSdcard(pkg, user)) {
                        packagesUnavailable.add(pkg);
                    } else {
                        packagesRemoved.add(pkg);
                    }
                }
            }
            // Empty lists are skipped, so no task is queued for a user with nothing to change.
            if (!packagesRemoved.isEmpty()) {
                mModel.enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_REMOVE,
                        user, packagesRemoved.toArray(new String[0])));
            }
            if (!packagesUnavailable.isEmpty()) {
                mModel.enqueueModelUpdateTask(new PackageUpdatedTask(
                        PackageUpdatedTask.OP_UNAVAILABLE, user,
                        packagesUnavailable.toArray(new String[0])));
            }
        }

        // Unregister the broadcast receiver, just in case
        mContext.unregisterReceiver(this);
    }
}
