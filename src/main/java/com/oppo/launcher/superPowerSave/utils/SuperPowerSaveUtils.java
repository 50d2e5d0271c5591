/*
 * Static helpers for the super power save screen. They read the battery percentage from the sticky
 * battery broadcast, and build quoted, comma-joined package or title strings and a count from
 * items whose view type is 0. They also turn a remaining-time system setting into a
 * day/hour/minute string, load typefaces with a fallback to the default, check for the system user
 * and toggle rotate suggestions in the status bar. No state is shared:
 * getSuperPowerModeAvailableTime calls checkSystemUser first, then passes the stored value to
 * getAvailableTime.
 */
package com.oppo.launcher.superPowerSave.utils;

import android.annotation.SuppressLint;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveItemInfo;

import java.util.List;

public class SuperPowerSaveUtils {
    private static final String TAG = "SuperPowerSaveUtils";
    private static final String LEVEL = "level";
    private static final String SCALE = "scale";
    private static final int DAY = 24 * 60;
    private static final int HOUR = 60;
    private static final String PERCENT = "%";
    private static final String TIME_TYPE_FACE_PATH = "fonts/" + "OPPOSANS_Number_Regular_1.2.ttf";
    private static final String DATE_TYPE_FACE_NAME = "sans-serif-medium";
    public static final String SETTING_KEY_REMAIN_TIME_ON_SUPER_POWERSAVE = "remain_time_on_super_powersave";

    /***
     * 获取系统电量
     */
    public static String getSystemBattery(Context context) {
        if (context == null) {
            return "";
        }
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // broadcast intent without leaving a receiver registered.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return "";
        }
        int level = batteryIntent.getIntExtra(LEVEL, 0);
        // Integer division gives a whole percent: level 57 with scale 100 gives "57%", and a
        // missing level extra gives "0%".
        int scale = batteryIntent.getIntExtra(SCALE, 100);
        return (level * 100 / scale) + PERCENT;
    }

    /**
     * 获取超级省电模式应用列表
     * @param presetItems 应用数据
     */
    public static String getSuperPowerSaveAppPackages(List<SuperPowerSaveItemInfo> presetItems) {
        StringBuilder superPowerSaveAppPackages = new StringBuilder();
        // presetItems must not be null; only view type 0 items that have a component name are
        // written.
        for (int i = 0; i < presetItems.size(); i++) {
            if (presetItems.get(i).getViewType() == 0 &&
                    presetItems.get(i).componentName != null) {
                superPowerSaveAppPackages.append("\"");
                superPowerSaveAppPackages.append(presetItems.get(i).componentName.getPackageName());
                superPowerSaveAppPackages.append("\",");
            }
        }
        // Each match is written as "pkg", so items a and b give "a","b" once the trailing comma is
        // removed; an empty or all-filtered list gives "".
        String record = superPowerSaveAppPackages.toString();
        if (record.length() > 0) {
            record = record.substring(0, record.length() - 1); // 删除结尾逗号
        }
        return record;
    }

    /**
     * 获取超级省电模式应用列表
     * @param presetItems 应用数据
     */
    public static String getSuperPowerSaveAppNames(List<SuperPowerSaveItemInfo> presetItems) {
        StringBuilder superPowerSaveAppNames = new StringBuilder();
        for (int i = 0; i < presetItems.size(); i++) {
            // Unlike the package list, there is no component-name filter here, and a null title is
            // appended by StringBuilder as the text null.
            if (presetItems.get(i).getViewType() == 0) {
                superPowerSaveAppNames.append("\"");
                superPowerSaveAppNames.append(presetItems.get(i).title);
                superPowerSaveAppNames.append("\",");
            }
        }
        String record = superPowerSaveAppNames.toString();
        if (record.length() > 0) {
            record = record.substring(0, record.length() - 1); // 删除结尾逗号
        }
        return record;
    }

    /**
     * 获取超级省电模式应用数量
     * @param presetItems 应用数据
     */
    public static int getSuperPowerSaveAppCount(List<SuperPowerSaveItemInfo> presetItems) {
        int presetAppCount = 0;
        for (int i = 0; i < presetItems.size(); i++) {
            // Counts the same view type 0 items as the name list, so it can be larger than the
            // number of entries in the package string.
            if (presetItems.get(i).getViewType() == 0) {
                presetAppCount++;
            }
        }
        return presetAppCount;
    }

    /***
     * 获取可用时间
     */
    private static String getAvailableTime(Context context, int time) {
        // A null context returns null, while a non-positive time returns "", so callers can see
        // either one.
        if (context == null) {
            return null;
        }

        if (time <= 0) {
            DebugLog.e(TAG, "getAvailableTime(): time error = " + time);
            return "";
        }

        int day = 0;
        int hour = 0;

        // The value is treated as minutes: 1565 gives day 1 (1565 / 1440), remainder 125 gives
        // hour 2 and 5 minutes, so the format receives (1, 2, 5); under 60 leaves day and hour at
        // 0.
        if (time >= DAY) { // 大于1天
            day = time / DAY;
            time = time % DAY;
        }

        if (time >= HOUR) {
            hour = time / HOUR;
            time = time % HOUR;
        }

        // The format arguments are passed in day, hour, minute order, so the resource string must
        // take them in that order.
        return String.format(context.getResources().getString(
                R.string.super_power_save_available_time), day, hour, time);
    }

    public static Typeface getTextTypeface() {
        Typeface typeface = null;
        try {
            // Creates the font by family name, and falls back to Typeface.DEFAULT if creation
            // throws.
            typeface = Typeface.create(DATE_TYPE_FACE_NAME, Typeface.NORMAL);
        } catch (Exception e) {
            DebugLog.e(TAG, "getTextTypeface(): Exception:" + e);
            typeface = Typeface.DEFAULT;
        }

        return typeface;
    }

    /**
     * 获取时间字体
     */
    public static Typeface geTimeTypeface(Context context) {
        if (context == null) {
            return null;
        }
        Typeface typeface = null;
        try {
            // createFromAsset throws when the asset cannot be loaded; the catch returns DEFAULT,
            // so only a null context yields null.
            typeface = Typeface.createFromAsset(context.getAssets(), TIME_TYPE_FACE_PATH);
        } catch (Exception e) {
            DebugLog.e(TAG, "geTimeTypeface(): This system don't support the tyface - \""
                    + TIME_TYPE_FACE_PATH + "\"");
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /***
     * 获取超级省电模式可用时间
     */
    public static String getSuperPowerModeAvailableTime(Context context) {
        if (context == null) {
            return "";
        }

        // Users other than the system user get "" and never read the setting.
        if (!checkSystemUser(context)) {
            return "";
        }

        // The setting is read for USER_SYSTEM with a default of 0, which getAvailableTime turns
        // into ""; the long is narrowed to int before conversion.
        long time = Settings.System.getLongForUser(context.getContentResolver(),
                SETTING_KEY_REMAIN_TIME_ON_SUPER_POWERSAVE, 0, UserHandle.USER_SYSTEM);
        String superPowerModeAvailableTime = getAvailableTime(context, (int) time);
        DebugLog.d(TAG, "getSuperPowerModeAvailableTime time = " + time);
        return superPowerModeAvailableTime;
    }

    /**
     * Returns true only when the context and UserManager are both present and the calling process
     * runs as the system user.
     */
    public static boolean checkSystemUser(Context context) {
        if (context == null) {
            return false;
        }
        // 检查是不是当前设备的 User，如果不是，则不操作。
        UserManager userManager = context.getSystemService(UserManager.class);
        if (userManager == null) {
            DebugLog.e(TAG, "checkSystemUser: userManager is null");
            return false;
        }
        if (!userManager.isSystemUser()) {
            DebugLog.e(TAG, "checkSystemUser: user error");
            return false;
        }
        return true;
    }

    /**
     * 设置是否禁用旋转建议, isHide为true时禁用
     * @param context
     * @param isHide
     */
    @SuppressLint("WrongConstant")
    public static void disableRotateSuggestions(Context context, boolean isHide) {
        DebugLog.d(TAG, "disableRotateSuggestions: disable=" + isHide);
        // Unlike the other helpers, this one assumes a non-null context.
        StatusBarManager sbm = context.getApplicationContext().getSystemService(StatusBarManager.class);
        if (sbm != null) {
            try {
                if (isHide) {
                    // disable2 replaces the flags for this caller, so DISABLE_NONE in the else
                    // branch clears the rotate-suggestion flag set here; any exception is logged,
                    // not rethrown.
                    sbm.disable2(StatusBarManager.DISABLE2_ROTATE_SUGGESTIONS);
                } else {
                    sbm.disable2(StatusBarManager.DISABLE_NONE);
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "disableRotateSuggesttions failed: " + e);
            }
        }
    }
}
