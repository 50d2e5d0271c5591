/*
 * Reaches the platform's launcher-apps queries through one lazily created instance per process:
 * getInstance builds a LauncherAppsCompatVO on its first call and returns that same object
 * afterwards. Callers then use the abstract queries on it, each scoped to a package, component or
 * user.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInstaller;
import android.os.UserHandle;

import com.android.launcher3.pm.ShortcutConfigActivityInfo;
import com.android.launcher3.util.PackageUserKey;

import java.util.List;

/**
 * The launcher's view of the system's LauncherApps: the activities, apps and install sessions of
 * each user.
 */
public abstract class LauncherAppsCompat {

    private static LauncherAppsCompat sInstance;
    private static final Object sInstanceLock = new Object();

    /**
     * Locking on sInstanceLock stops two threads that call at once from each building an instance.
     * Only the application context is stored, so the cached object keeps no reference to the
     * caller's own context, which may be an activity.
     */
    public static LauncherAppsCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new LauncherAppsCompatVO(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    LauncherAppsCompat() {
    }

    public abstract List<LauncherActivityInfo> getActivityList(String packageName,
            UserHandle user);

    public abstract ApplicationInfo getApplicationInfo(
            String packageName, int flags, UserHandle user);

    public abstract boolean isPackageEnabledForProfile(String packageName, UserHandle user);

    public abstract boolean isActivityEnabledForProfile(ComponentName component,
            UserHandle user);

    public abstract List<ShortcutConfigActivityInfo> getCustomShortcutActivityList(
            PackageUserKey packageUser);

    public abstract List<PackageInstaller.SessionInfo> getAllPackageInstallerSessions();
}
