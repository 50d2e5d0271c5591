package com.android.launcher3.compat;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The install sessions of the apps being installed.
 */
public class PackageInstallerCompat {

    private final LauncherAppsCompat mLauncherApps;

    public PackageInstallerCompat(Context context) {
        mLauncherApps = LauncherAppsCompat.getInstance(context);
    }

    /** The sessions that name the package they install and the app that installs it. */
    public List<PackageInstaller.SessionInfo> getAllVerifiedSessions() {
        List<PackageInstaller.SessionInfo> result = new ArrayList<>();
        for (PackageInstaller.SessionInfo info : mLauncherApps.getAllPackageInstallerSessions()) {
            if (!TextUtils.isEmpty(info.getAppPackageName())
                    && !TextUtils.isEmpty(info.getInstallerPackageName())) {
                result.add(info);
            }
        }
        return result;
    }
}
