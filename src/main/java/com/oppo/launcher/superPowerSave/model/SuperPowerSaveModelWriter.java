package com.oppo.launcher.superPowerSave.model;

import android.content.Context;

import com.oppo.launcher.LauncherSharedPrefs;

/**
 * Reads and writes the super power save grid in the launcher preferences: one entry per cell
 * (x, y), the number of apps placed, and whether the mode has been entered before.
 */
public class SuperPowerSaveModelWriter {
    private static final String KEY_PREFIX = "super_power_save_item_";
    /** Key of a cell before the items were stored as JSON. */
    private static final String PRE_KEY_PREFIX = "energy_save_item_";
    private static final String KEY_APP_COUNT = "super_power_save_launcher_app_count";
    private static final String KEY_HAD_ENTERED = "super_power_save_had_entered";

    public static String buildKey(int x, int y) {
        return KEY_PREFIX + x + "_" + y;
    }

    public static String buildPreKey(int x, int y) {
        return PRE_KEY_PREFIX + x + "_" + y;
    }

    public static SuperPowerSaveModelItemInfo getItemFromSp(Context context, int x, int y) {
        return LauncherSharedPrefs.getSuperpowerSaveModelWriterItemInfo(context, buildKey(x, y));
    }

    /** Stores the item in its own cell. */
    public static void addOrUpdateItemToSp(Context context, SuperPowerSaveModelItemInfo item) {
        LauncherSharedPrefs.saveSuperPowerSaveModelItemInfo(context, buildKey(item.cellX, item.cellY), item);
    }

    public static void removeSharedPrefsItem(Context context, int x, int y) {
        removeSharedPrefsItem(context, buildKey(x, y));
    }

    public static void removeSharedPrefsItem(Context context, String key) {
        LauncherSharedPrefs.getLauncherPrefs(context).edit().remove(key).commit();
    }

    public static int getSuperPowerSaveAppCount(Context context) {
        return LauncherSharedPrefs.getLauncherPrefs(context).getInt(KEY_APP_COUNT, 0);
    }

    public static void setSuperPowerSaveAppCount(Context context, int count) {
        LauncherSharedPrefs.putIntCommit(context, KEY_APP_COUNT, count);
    }

    public static boolean isFirstEnterSuperPowerMode(Context context) {
        return !LauncherSharedPrefs.getLauncherPrefs(context).getBoolean(KEY_HAD_ENTERED, false);
    }

    public static void setHadEnterSuperPowerModeFlag(Context context) {
        LauncherSharedPrefs.getLauncherPrefs(context).edit().putBoolean(KEY_HAD_ENTERED, true).commit();
    }
}
