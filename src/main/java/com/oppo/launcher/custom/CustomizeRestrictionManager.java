/*
 * Keeps, in static fields, the device-policy package lists that block uninstalling and hide icons
 * in the launcher or the recent-task list, and answers launcher checks against them.
 * initCustomizeRestrictionManager must run first: it stores the model, fetches the three lists
 * once and registers policy observers that replace each list on update. Until then the uninstall,
 * icon and wallpaper checks return false. A launcher-list update is compared with the previous
 * list and handed to the model before the stored list is replaced.
 */
package com.oppo.launcher.custom;

import android.content.Context;
import android.os.customize.OplusCustomizePackageManager;
import android.os.customize.OplusCustomizeRestrictionManager;
import android.os.oplusdevicepolicy.OplusDevicepolicyManager;
import android.text.TextUtils;

import com.android.launcher3.LauncherModel;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.util.AppFeatureUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomizeRestrictionManager {
    /**
     * Policy keys for the three observers below; updates under each key replace exactly one of the
     * static lists.
     */
    private static final String DISALLOW_UNINSTALL_APPS_FIELD = "disallow_uninstalled-app-list.txt";
    private static final String LAUNCHER_BANNED_PKGS_FIELD = "desktop_icon_banned_pkgs";
    private static final String RECENTS_BANNED_PKGS_FIELD = "recents_banned_pkgs";

    /**
     * Selector values for getApplicationDisabledInLauncherOrRecentTask; the first result is stored
     * as the launcher list and the second as the recent-task list.
     */
    private static final int DISABLE_APP_IN_LAUNCHER_FLAG = 0x1001;
    private static final int DISABLE_APP_IN_RECENT_TASK_FLAG = 0x10010000;

    private static final String TAG = "CustomizeRestrictionManager";

    /**
     * Null before init; the check methods treat a null or empty list as nothing restricted.
     */
    private static List<String> sDisallowUninstallPackages;
    private static List<String> sHideIconInLauncherPackages;
    private static List<String> sHideIconInRecentTaskPackages;

    private static OplusCustomizePackageManager sOplusCustomizePackageManager;
    private static OplusCustomizeRestrictionManager sOplusDeviceRestrictionManager;
    /**
     * Set by init before the observers are registered; the launcher-list observer calls into it
     * directly.
     */
    private static LauncherModel mLauncherModel;

    public static void initCustomizeRestrictionManager(Context context, LauncherModel model) {
        DebugLog.d(TAG, "initCustomizeRestrictionManager");
        mLauncherModel = model;
        sOplusCustomizePackageManager = OplusCustomizePackageManager.getInstance(context);
        sOplusDeviceRestrictionManager = OplusCustomizeRestrictionManager.getInstance(context);
        sDisallowUninstallPackages = sOplusCustomizePackageManager.getDisallowUninstallPackageList();
        sHideIconInLauncherPackages = sOplusDeviceRestrictionManager.getApplicationDisabledInLauncherOrRecentTask(DISABLE_APP_IN_LAUNCHER_FLAG);
        sHideIconInRecentTaskPackages = sOplusDeviceRestrictionManager.getApplicationDisabledInLauncherOrRecentTask(DISABLE_APP_IN_RECENT_TASK_FLAG);
        // Registered after the initial fetch, so every later update replaces the lists just read.
        registRestrictionDataObserver();
    }

    public static boolean isCustomizeDisAllowUninstall(String pkgName) {
        // A null or empty package name returns false without searching; the lookup is a linear
        // contains over the current list.
        if (sDisallowUninstallPackages != null && sDisallowUninstallPackages.size() > 0 && !TextUtils.isEmpty(pkgName)) {
            return sDisallowUninstallPackages.contains(pkgName);
        }
        return false;
    }

    public static boolean isCustomizeIconBannedInLauncher(String packageName) {
        if (sHideIconInLauncherPackages != null && sHideIconInLauncherPackages.size() > 0 && !TextUtils.isEmpty(packageName)) {
            return sHideIconInLauncherPackages.contains(packageName);
        }
        return false;
    }

    public static boolean isCustomizeIconBannedInRecentTask(String packageName) {
        if (sHideIconInRecentTaskPackages != null && sHideIconInRecentTaskPackages.size() > 0 && !TextUtils.isEmpty(packageName)) {
            return sHideIconInRecentTaskPackages.contains(packageName);
        }
        return false;
    }

    public static boolean isCustomizeChangeWallpaperDisabled() {
        // Before init there is no restriction manager, so wallpaper changes are reported as
        // allowed.
        if (sOplusDeviceRestrictionManager == null) {
            return false;
        }
        return sOplusDeviceRestrictionManager.isChangeWallpaperDisabled(null);
    }

    public static boolean isCustomizeSearchBoxDisabled() {
        // Read from app feature flags rather than device policy, so this works with or without
        // init.
        return AppFeatureUtils.INSTANCE.isCustomizeSearchBoxDisabled();
    }

    private static void registRestrictionDataObserver() {
        // Only the list-valued callback acts; string-valued updates for this key are ignored.
        OplusDevicepolicyManager.getInstance().registerOplusDevicepolicyObserver(LAUNCHER_BANNED_PKGS_FIELD, new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
            @Override
            public void onOplusDevicePolicyUpdate(String tag, String value) {
            }

            @Override
            public void onOplusDevicePolicyUpdate(String tag, List<String> packages) {
                DebugLog.d(TAG, "hide Icon In Launcher packages updated");
                // Must run before the assignment below, because the comparison reads the list
                // still stored in sHideIconInLauncherPackages.
                mLauncherModel.onNewBannedAppsStarted(getAddAndHidePkgs(packages));
                sHideIconInLauncherPackages = packages;
            }
        });
        OplusDevicepolicyManager.getInstance().registerOplusDevicepolicyObserver(RECENTS_BANNED_PKGS_FIELD, new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
            @Override
            public void onOplusDevicePolicyUpdate(String tag, String value) {
            }

            @Override
            public void onOplusDevicePolicyUpdate(String tag, List<String> packages) {
                DebugLog.d(TAG, "hide Icon In RecentTask packages updated");
                // Replaced without notifying the model; later checks simply see the new list.
                sHideIconInRecentTaskPackages = packages;
            }
        });
        OplusDevicepolicyManager.getInstance().registerOplusDevicepolicyObserver(DISALLOW_UNINSTALL_APPS_FIELD, new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
            @Override
            public void onOplusDevicePolicyUpdate(String tag, String value) {
            }

            @Override
            public void onOplusDevicePolicyUpdate(String tag, List<String> packages) {
                DebugLog.d(TAG, "disallow uninstall packages updated");
                sDisallowUninstallPackages = packages;
            }
        });
    }

    /**
     * Returns {packages to show again, packages to newly hide}. For example, old [a, b] and new
     * [b, c] give add [a] and hide [c]. A null list counts as empty.
     */
    private static List<String>[] getAddAndHidePkgs(List<String> newHidePkgs) {
        List<String> addPkgs = new ArrayList<>();
        List<String> hidePkgs = new ArrayList<>();
        if (sHideIconInLauncherPackages != null) {
            for (String pkg : sHideIconInLauncherPackages) {
                // Both loops use List.contains, so the cost grows with the product of the two list
                // sizes.
                if (newHidePkgs != null && newHidePkgs.contains(pkg)) {
                    continue;
                }
                addPkgs.add(pkg);
            }
        }
        if (newHidePkgs != null) {
            for (String pkg : newHidePkgs) {
                if (sHideIconInLauncherPackages != null && sHideIconInLauncherPackages.contains(pkg)) {
                    continue;
                }
                hidePkgs.add(pkg);
            }
        }
        DebugLog.d(TAG,"addPkgs: " + addPkgs);
        DebugLog.d(TAG,"hidePkgs: " + hidePkgs);
        // Java does not allow creating a generic array, so a raw List array is built and converted
        // unchecked to List<String>[].
        return new List[] {addPkgs, hidePkgs};
    }
}
