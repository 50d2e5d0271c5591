/*
 * Keeps two process-wide caches, keyed by ComponentKey, for ordering the app drawer: per-app click
 * counts and each package's first install time. Click counts are mirrored into the launcher
 * SharedPreferences under componentKey.toString(), and install times are read from PackageManager.
 * The load methods clear a cache and rebuild it from a full app list, the bind methods add or drop
 * entries as apps are installed, updated or removed, and handleAppInfoClick adds one to a count
 * and writes it back. The get methods read the cache and fill a missing entry lazily from
 * preferences or the package manager.
 */
package com.oppo.launcher.allapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherSharedPrefs;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DrawAppSortManagerUtil {
    private static final String TAG = "DrawAppSortManagerUtil";
    //<componentKey, clickTimes>
    private static final ConcurrentHashMap<ComponentKey, Integer> sAllAppUserFreqSortMap =
            new ConcurrentHashMap<ComponentKey, Integer>();
    //<componentKey, firstInstallTime> sort
    private static final ConcurrentHashMap<ComponentKey, Long> sAllAppInstallTimeSortMap =
            new ConcurrentHashMap<ComponentKey, Long>();

    /**
     * Save app click times to sp
     *
     * @param context      DrawApp context
     * @param componentKey App ComponentKey
     * @param times        App click times
     */
    private static void addOrUpdateAppClickTimesToSp(Context context,
            ComponentKey componentKey, int times) {

        if (context == null) {
            DebugLog.e(TAG, "addOrUpdateAppClickTimesToSp context is null");
            return;
        }
        if (componentKey == null) {
            DebugLog.e(TAG, "addOrUpdateAppClickTimesToSp componentKey is null");
            return;
        }

        final SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // The key is the ComponentKey string, the same key that loadClickTimesFromSP and
        // getClickTimes read back, so one app's count lives in a single preference entry.
        editor.putInt(componentKey.toString(), times);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the caller does not wait on storage.
        editor.apply();
    }

    private static void removeAppClickTimeItem(Context context,
            ComponentKey componentKey) {
        if (context == null) {
            DebugLog.e(TAG, "removeAppClickTimeItem context is null");
            return;
        }
        if (componentKey == null) {
            DebugLog.e(TAG, "removeAppClickTimeItem componentKey is null");
            return;
        }

        // The cache entry and the stored value are both dropped; dropping only the cache would let
        // getClickTimes reload the old count from preferences.
        sAllAppUserFreqSortMap.remove(componentKey);

        final SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(componentKey.toString());
        editor.apply();
    }

    /**
     * Handle App click, record times
     *
     * @param context      DrawAppView context
     * @param componentKey App ComponentKey
     */
    public static void handleAppInfoClick(Context context, ComponentKey componentKey) {

        if (context == null) {
            DebugLog.e(TAG, "handleAppInfoClick context is null");
            return;
        }
        if (componentKey == null) {
            DebugLog.e(TAG, "handleAppInfoClick componentKey is null");
            return;
        }

        // compute runs atomically for the key: an absent entry becomes 1, and an existing entry
        // grows by one, for example 4 becomes 5, and that 5 is what gets persisted.
        int times = sAllAppUserFreqSortMap.compute(componentKey,
                (k, v) -> v == null ? 1 : 1 + v);
        DebugLog.e(TAG, "handleAppInfoClick times=" + times);
        addOrUpdateAppClickTimesToSp(context, componentKey, times);
    }

    /**
     * Bind new installed app, get install time
     *
     * @param context DrawApp context
     * @param bindApps Bind AppInfo list
     */
    public static void bindAppAddOrUpdate(Context context, ArrayList<AppInfo> bindApps) {
        if (context == null) {
            DebugLog.e(TAG, "bindAppAddOrUpdate context is null");
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        // A null or empty list does nothing.
        if (bindApps != null && bindApps.size() > 0) {
            for (AppInfo appInfo : bindApps) {
                final ComponentKey componentKey = new ComponentKey(appInfo.componentName, appInfo.user);
                // An app that is being updated keeps its existing count; a newly added app is
                // seeded with 0. Either way the value is written back to preferences.
                Integer clickTimes = sAllAppUserFreqSortMap.computeIfAbsent(componentKey, k -> 0);
                // This re-reads the install time from the system and overwrites the cached value,
                // so an added or updated app gets a fresh entry.
                loadFirstInstallTimeFromSystem(packageManager, componentKey);
                addOrUpdateAppClickTimesToSp(context, componentKey,
                        clickTimes != null ? clickTimes : 0);
            }
        }
    }

    /**
     * Bind removed app, clear sp
     *
     * @param context DrawApp context
     */
    public static void bindAppRemove(Context context, ArrayList<AppInfo> bindApps) {
        if (context == null) {
            return;
        }

        if (bindApps != null && bindApps.size() > 0) {
            for (AppInfo appInfo : bindApps) {
                final ComponentKey componentKey = new ComponentKey(appInfo.componentName, appInfo.user);
                // The click count is removed from both cache and preferences, while the install
                // time only lives in memory and is dropped on the next line.
                removeAppClickTimeItem(context, componentKey);
                sAllAppInstallTimeSortMap.remove(componentKey);
            }
        }
    }

    public static void loadAllAppsClickTimes(Context context, ArrayList<AppInfo> apps) {
        if (context == null) {
            DebugLog.e(TAG, "loadAllAppsClickTimes context is null");
            return;
        }
        if (apps == null) {
            DebugLog.e(TAG, "loadAllAppsClickTimes apps is null");
            return;
        }

        // Clearing first means apps missing from the new list lose their cached counts. Every
        // listed app then gets its stored count, or 0 if it has none.
        sAllAppUserFreqSortMap.clear();
        final SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        apps.forEach(info -> loadClickTimesFromSP(prefs, info));
    }

    private static void loadClickTimesFromSP(SharedPreferences prefs, AppInfo appInfo) {
        if (appInfo == null || appInfo.componentName == null || appInfo.user == null) {
            DebugLog.e(TAG, "loadClickTimesFromSP: appInfo=" + appInfo);
            return;
        }

        if (prefs == null) {
            DebugLog.e(TAG, "loadClickTimesFromSP prefs is null");
            return;
        }

        ComponentKey componentKey = new ComponentKey(appInfo.componentName, appInfo.user);
        // 0 is the default for an app that has never been clicked or whose entry was removed.
        int times = prefs.getInt(componentKey.toString(), 0);
        sAllAppUserFreqSortMap.put(componentKey, times);
    }

    public static int getClickTimes(SharedPreferences prefs, AppInfo appInfo) {
        if (appInfo == null || appInfo.componentName == null || appInfo.user == null) {
            DebugLog.e(TAG, "getClickTimes: appInfo=" + appInfo);
            return 0;
        }

        ComponentKey componentKey = new ComponentKey(appInfo.componentName, appInfo.user);
        // A cache hit returns without touching prefs. On a miss the stored count, or 0, is read
        // and cached, so later calls skip preferences.
        int ret = sAllAppUserFreqSortMap.computeIfAbsent(componentKey,
                k -> prefs.getInt(k.toString(), 0));
        return ret;
    }

    public static void loadAllAppsFirstInstallTime(Context context, ArrayList<AppInfo> apps) {
        if (context == null) {
            DebugLog.e(TAG, "loadAllAppsFirstInstallTime context is null");
            return;
        }
        if (apps == null) {
            DebugLog.e(TAG, "loadAllAppsFirstInstallTime apps is null");
            return;
        }

        // Same rebuild pattern as for click counts: clear, then query the package manager for
        // every listed app.
        sAllAppInstallTimeSortMap.clear();
        PackageManager packageManager = context.getPackageManager();
        // An app whose package cannot be found gets no entry, so getFirstInstallTime queries the
        // system again on every call for it.
        apps.forEach(info -> loadFirstInstallTimeFromSystem(packageManager, info));
    }

    public static long getFirstInstallTime(PackageManager pm, AppInfo appInfo) {
        if (appInfo == null) {
            DebugLog.e(TAG, "getFirstInstallTime: appInfo is null");
            return 0;
        }

        // An app that is still installing returns the largest long without caching it, so it
        // compares greater than any real install time. This check runs before the component and
        // user checks.
        if (appInfo.mInstallState.isNewInstallingType()) {
            DebugLog.i(TAG, "getFirstInstallTime: New appInfo=" + appInfo);
            return Long.MAX_VALUE;
        }

        if (appInfo.componentName == null || appInfo.user == null) {
            DebugLog.e(TAG, "getFirstInstallTime: appInfo=" + appInfo);
            return 0;
        }

        ComponentKey componentKey = new ComponentKey(appInfo.componentName, appInfo.user);
        // The cached value is returned when present; otherwise the system is queried, and a found
        // value is cached for the next call.
        Long ret = sAllAppInstallTimeSortMap.get(componentKey);
        if (ret != null) {
            return ret;
        }

        return loadFirstInstallTimeFromSystem(pm, componentKey);
    }

    private static void loadFirstInstallTimeFromSystem(PackageManager pm, AppInfo appInfo) {
        if (appInfo == null || appInfo.componentName == null || appInfo.user == null) {
            DebugLog.e(TAG, "loadFirstInstallTimeFromSystem: appInfo=" + appInfo);
            return;
        }

        final ComponentKey componentKey = new ComponentKey(appInfo.componentName, appInfo.user);
        loadFirstInstallTimeFromSystem(pm, componentKey);
    }

    private static long loadFirstInstallTimeFromSystem(PackageManager pm, ComponentKey componentKey) {
        // New apps and load apps
        if (pm == null) {
            DebugLog.e(TAG, "loadFirstInstallTimeFromSystem packageManager is null");
            return 0;
        }

        try {
            // The lookup uses only the package name with flags 0, so every component of one
            // package gets that package's first install time.
            PackageInfo packageInfo = pm.getPackageInfo(componentKey.componentName.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            sAllAppInstallTimeSortMap.put(componentKey, firstInstallTime);
            return firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "loadFirstInstallTimeFromSystem: "
                    + componentKey + " is " + e.getMessage());
            return 0;
        }
    }
}
