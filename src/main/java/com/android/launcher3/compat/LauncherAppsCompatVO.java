/*
 * Answers the launcher's queries through the LauncherApps system service fetched once in the
 * constructor, and adjusts its results. A null activity list becomes an empty list, and an app
 * that is missing, not installed or disabled yields null. Shortcut-config activities are reduced
 * to their component and user. Install sessions come from the package manager's installer instead.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.android.launcher3.pm.ShortcutConfigActivityInfo;
import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link LauncherAppsCompat} on the platform's LauncherApps.
 */
public class LauncherAppsCompatVO extends LauncherAppsCompat {

    protected final LauncherApps mLauncherApps;
    protected final Context mContext;

    LauncherAppsCompatVO(Context context) {
        mContext = context;
        mLauncherApps = context.getSystemService(LauncherApps.class);
    }

    @Override
    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        List<LauncherActivityInfo> list = mLauncherApps.getActivityList(packageName, user);
        // Callers may iterate the result without a null check.
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            ApplicationInfo info = mLauncherApps.getApplicationInfo(packageName, flags, user);
            // An app whose FLAG_INSTALLED bit is clear, or that is disabled, is treated as if it
            // did not exist, giving the same null as the NameNotFoundException case.
            return (info.flags & ApplicationInfo.FLAG_INSTALLED) == 0 || !info.enabled
                    ? null : info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean isPackageEnabledForProfile(String packageName, UserHandle user) {
        return mLauncherApps.isPackageEnabled(packageName, user);
    }

    @Override
    public boolean isActivityEnabledForProfile(ComponentName component, UserHandle user) {
        return mLauncherApps.isActivityEnabled(component, user);
    }

    @Override
    public List<ShortcutConfigActivityInfo> getCustomShortcutActivityList(
            PackageUserKey packageUser) {
        List<ShortcutConfigActivityInfo> result = new ArrayList<>();
        // A null key queries every package of the user this process runs as; otherwise only the
        // key's package and user are queried.
        UserHandle user = packageUser == null ? android.os.Process.myUserHandle() : packageUser.mUser;
        String packageName = packageUser == null ? null : packageUser.mPackageName;
        for (LauncherActivityInfo info : mLauncherApps.getShortcutConfigActivityList(
                packageName, user)) {
            // Each entry keeps just the component and user of its activity.
            result.add(new ShortcutConfigActivityInfo(info.getComponentName(), info.getUser()));
        }
        return result;
    }

    @Override
    public List<PackageInstaller.SessionInfo> getAllPackageInstallerSessions() {
        // The installs of this user, from its package installer.
        return mContext.getPackageManager().getPackageInstaller().getAllSessions();
    }
}
