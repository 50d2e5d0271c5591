/*
 * Reports recents-screen usage to OplusTrack, sending each event under one business category with
 * a string-to-string map of parameters. Launch statistics build up in static fields. setHasCleaned
 * and setHasRemovedTask record activity, and statisticLaunch sends the totals and then clears
 * them, so only setter calls made before a given statisticLaunch count toward it. The locked-app
 * list upload is throttled to at most once per 24 hours by a stored timestamp. Start-activity
 * duration depends on setToggleClickedTime having recorded an uptime value before
 * sendStartActivityDuration runs.
 */
package com.coloros.quickstep.misc;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.Context;
import android.os.SystemClock;

import com.android.launcher3.aer.ColorSharedPreferenceHelper;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.utils.LogUtils;
import com.oplus.statistics.OplusTrack;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class StatisticUtil {
    public static final String EVENTID_LAUNCH = "launch";
    /**
     * Minimum gap between locked-app list uploads: 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long LOCK_INTERVAL_TIME = 24 * 60 * 60 * 1000L;
    /**
     * Joins locked-app strings in sendLockedAppListToDCS; its length of two characters is what the
     * trailing-separator removal there deletes.
     */
    private static final String SEPARATOR_ELEMENT = "&&";

    public static final String LAUNCH_TIME_ANALYSIS_MODULE_NAME = "recents";
    private static final String STATIC_BUSINESS_CATEGORIES_RECENTS = "200583";
    private static final String EVENT_ID_LOCK_APP = "recent_task_locked_apps";
    private static final String KEY_PKG_NAME = "pkg_name";
    private static final String KEY_ACTIVITY_NAME = "activity_name";
    private static final String KEY_FILTER_LOCK = "filter_lock";
    private static final String KEY_LOCKED = "locked";
    private static final String TOUCH_EMPTY_START_HOME = "touch_empty_start_home";
    private static final String EVENT_ID_CLEAR_BUTTON_LONG_CLICK = "clear_button_long_click";
    private static final String START_APP_FROM_TASK = "start_app_from_task";
    private static final String KEY_START_APP_FROM = "from";
    private static final String KEY_START_APP_FROM_TASK = "task";
    private static final String KEY_START_APP_FROM_DOCK = "dock";
    private static final String EVENT_ID_ENTER_LOCK_SETTINGS = "enter_lock_settings";
    public static final String TAG = "StatisticUtil";
    private static final String EVENT_ID_REMOVE_LIGHTNING_START_APP = "remove_lightning_start_app";
    private static final String KEY_QUICK_STARTUP_APP_PKG = "pkg";
    private static final String EVENT_ID_RECENT_MEMO_SWITCH = "recent_task_memo_switch_settings";
    private static final String RECENT_MEMO_SWITCH_STATUS = "recent_memo_switch_status";

    /**
     * Launch statistics gathered between calls to statisticLaunch, which sends them and then
     * resets all three.
     */
    private static boolean sHasCleaned;
    private static boolean sHasRemovedTask;
    private static int sRemovedTasks;

    private static final String LAUNCH_CLEANED = "hasCleaned";
    private static final String LAUNCH_REMOVED = "hasRemoved";
    private static final String LAUNCH_REMOVED_TASKS = "removedTasks";

    private static final String LOCKED_APPS_UPLOADED_TIME = "locked_apps_uploaded_time";
    private static final String EVENT_ID_LOCKED_APP_LIST = "recents_locked_apps";
    private static final String KEY_LOCKED_PKGS = "pkgs";
    private static final String EVENTID_REDUNDANT_TASK = "redundant_tasks";

    public static final String LAUNCH_RECENTS_TOGGLE = "toggle";
    public static final String LAUNCH_RECENTS_SWIPE_UP = "swipe_up";
    public static final String KEY_ID_START_ACTIVITY_DURATION = "start_activity_duration";
    public static final String KEY_ID_START_ACTIVITY_METHOD = "start_activity_method";
    public static final String KEY_ID_START_ACTIVITY_FROM_APP = "start_activity_from_app";
    public static final String EVENT_ID_LAUNCH_RECENTS = "launch_time_consuming";
    public static final String LAUNCH_RECENTS_FOLLOW_GESTURE = "follow_gesture";
    public static final String LOGTAG_LAUNCH_TIME_ANALYSIS = "HM_APP_AVG";
    /**
     * Uptime in ms set by setToggleClickedTime. While it is still -1, sendStartActivityDuration
     * reports the whole uptime plus one.
     */
    private static long sToggleClickedTime = -1;

    /**
     * Sends the values gathered since the previous call as strings, such as "true" and "3", under
     * the launch event id.
     */
    public static void statisticLaunch(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(LAUNCH_CLEANED, sHasCleaned + "");
        map.put(LAUNCH_REMOVED, sHasRemovedTask + "");
        map.put(LAUNCH_REMOVED_TASKS, sRemovedTasks + "");
        DebugLog.d(TAG, "statisticLaunch: " + map);
        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENTID_LAUNCH, map);
        // Resetting after the send makes each launch event cover only the activity since the
        // previous one.
        sHasCleaned = false;
        sHasRemovedTask = false;
        sRemovedTasks = 0;
    }

    public static void sendRecentMemoSwitch(Context context, int status) {
        Map<String, String> map = new HashMap<>();
        map.put(RECENT_MEMO_SWITCH_STATUS, String.valueOf(status));
        DebugLog.d(TAG, "statisticRecentMemoSwitch: " + map);
        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_ID_RECENT_MEMO_SWITCH, map);
    }

    public static void setHasCleaned(boolean hasCleaned) {
        sHasCleaned = hasCleaned;
    }

    /**
     * Every call increments the count, whatever the flag value, so passing false still adds one
     * removal; three calls give removedTasks "3".
     */
    public static void setHasRemovedTask(boolean hasRemovedTask) {
        sHasRemovedTask = hasRemovedTask;
        sRemovedTasks++;
    }

    /**
     * The package name itself is the map key and the lock state is its value, e.g. {pkg: "true"},
     * rather than a fixed key.
     */
    public static void sendLockAppEvent(Context context, String packageName, boolean isLocked) {
        HashMap<String, String> params = new HashMap<>();
        params.put(packageName, String.valueOf(isLocked));
        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_ID_LOCK_APP, params);
    }

    /**
     * Sends the event with a null parameter map, as do the enter-lock-settings and clear-button
     * methods below.
     */
    public static void sendClickBlanckToHome(Context context) {
        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, TOUCH_EMPTY_START_HOME, null);
    }

    public static void sendEnterLockSettings(Context context) {
        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_ID_ENTER_LOCK_SETTINGS, null);
    }

    public static void sendClearButtonLongClick(Context context) {
        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_ID_CLEAR_BUTTON_LONG_CLICK, null);
    }

    public static void sendStartAppFromTask(Context context) {
        sendStartApp(context, KEY_START_APP_FROM_TASK);
    }

    public static void sendStartAppFromDock(Context context) {
        sendStartApp(context, KEY_START_APP_FROM_DOCK);
    }

    /**
     * Shared by the task and dock variants, which report under the same event id and differ only
     * in the "from" value.
     */
    public static void sendStartApp(Context context, String from) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_START_APP_FROM, from);
        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, START_APP_FROM_TASK, params);
    }

    /**
     * Uploads the whole locked-app list, joined by "&&", only when at least 24 hours have passed
     * since the stored upload time. A missing timestamp reads as 0, so the first call uploads.
     */
    public static void sendLockedAppListToDCS(Context context) {
        ColorSharedPreferenceHelper sharedPreferenceHelper = ColorSharedPreferenceHelper.getInstance(context);
        ColorLockManager lkManager = ColorLockManager.getInstance(context);
        long now = System.currentTimeMillis();
        long timeInterval = now - sharedPreferenceHelper.getLongPref(LOCKED_APPS_UPLOADED_TIME, 0);
        if (timeInterval >= LOCK_INTERVAL_TIME) {
            // The timestamp is saved before the list is built and the event is sent, which starts
            // the next 24-hour window from this attempt.
            sharedPreferenceHelper.putLongPref(LOCKED_APPS_UPLOADED_TIME, now);
            StringBuilder builder = new StringBuilder();
            for (String appStr : lkManager.getLockedApps()) {
                builder.append(appStr);
                builder.append(SEPARATOR_ELEMENT);
            }
            // drop the trailing separator
            if (builder.length() > 2) {
                // Deletes the last two characters, the length of "&&"; e.g. "a&&b&&" becomes
                // "a&&b". With no locked apps the builder stays empty and an empty string is sent.
                for (int i = 2; i > 0; i--) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            HashMap<String, String> params = new HashMap<>();
            params.put(KEY_LOCKED_PKGS, builder.toString());
            OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_ID_LOCKED_APP_LIST, params);
        }
    }

    /**
     * Groups tasks by their formatted package-and-user string and collects the distinct top
     * activity class names in each group. It sends one event per activity for every group holding
     * more than one name. For example, two tasks of one app with activities A and B send two
     * events, while two tasks with the same activity collapse to one entry and send nothing.
     */
    public static void sendRedundantTaskInfo(ArrayList<Task> tasks) {
        // No Context is passed in, so the application context is taken from the initial
        // application.
        Context context = AppGlobals.getInitialApplication().getApplicationContext();
        ColorLockManager lkManager = ColorLockManager.getInstance(context);
        ColorSpecialListHelper specialList = ColorSpecialListHelper.getInstance();
        Map<String, HashSet<String>> redTasks = new HashMap<>();
        for (Task task : tasks) {
            String formatLockApp = lkManager.toFormatedLockedAppString(task.getPackageName(), task.key.userId);
            HashSet<String> acts = redTasks.get(formatLockApp);
            if (acts == null) {
                acts = new HashSet<>();
                redTasks.put(formatLockApp, acts);
            }
            acts.add(task.getTopComponentClassName());
        }
        for (Map.Entry<String, HashSet<String>> entry : redTasks.entrySet()) {
            if (entry.getValue() != null && entry.getValue().size() > 1) {
                for (String activityName : entry.getValue()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put(KEY_PKG_NAME, entry.getKey());
                    params.put(KEY_ACTIVITY_NAME, activityName);
                    // filter_lock records whether the special list treats the activity as
                    // redundant. The locked check is looked up with the formatted key rather than
                    // the bare package name.
                    params.put(KEY_FILTER_LOCK, String.valueOf(specialList.isRedundantTask(activityName)));
                    params.put(KEY_LOCKED, String.valueOf(lkManager.isApplocked(entry.getKey())));
                    OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENTID_REDUNDANT_TASK, params);
                    LogUtils.d(TAG, "accept: sendRedundantTaskInfo onCommon eventId:" + EVENTID_REDUNDANT_TASK + ", map:" + params);
                }
            }
        }
    }

    /**
     * Expects a SystemClock.uptimeMillis value, because sendStartActivityDuration subtracts it
     * from that same clock.
     */
    public static void setToggleClickedTime(long toggleClickedTime) {
        sToggleClickedTime = toggleClickedTime;
    }

    /**
     * Reports the time since the recorded toggle together with the launch method and the package
     * of the current top running activity. It writes a line through logP and sends the same data
     * as an event.
     */
    public static void sendStartActivityDuration(Context context, String method) {
        Map<String, String> params = new HashMap<String, String>();
        // Truncated to int; e.g. a toggle at 10,000 ms and now at 10,350 ms give 350.
        int duration = (int)(SystemClock.uptimeMillis() - sToggleClickedTime);
        ActivityManager.RunningTaskInfo taskInfo = ActivityManagerWrapper.getInstance().getRunningTask();
        // Stays empty when there is no running task or top activity, which leaves startMethod
        // ending in "_".
        String startFromApp = "";
        if (taskInfo != null && taskInfo.topActivity != null) {
            startFromApp = taskInfo.topActivity.getPackageName();
        }

        DebugLog.d(TAG, "sendStartActivityDuration:  duration = " + duration + "; launchMode = " + method
                + "; startFromApp = " + startFromApp);

        String startMethod = method + "_" + startFromApp;
        String formatStr = "%s %s";
        // Produces a line such as "recents.toggle_com.example 350" for the launch-time log tag.
        String msg = String.format(formatStr, LAUNCH_TIME_ANALYSIS_MODULE_NAME + "." + startMethod, String.valueOf(duration));
        Utilities.logP(LOGTAG_LAUNCH_TIME_ANALYSIS, msg);

        params.put(KEY_ID_START_ACTIVITY_DURATION, String.valueOf(duration));
        params.put(KEY_ID_START_ACTIVITY_METHOD, method);
        params.put(KEY_ID_START_ACTIVITY_FROM_APP, startFromApp);
        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_ID_LAUNCH_RECENTS, params);
    }

    public static void sendRemoveQuickStartupApp(Context context, String pkg) {
        LogUtils.d(TAG, "sendRemoveQuickStartupApp: pkg = " + pkg);
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_QUICK_STARTUP_APP_PKG, pkg);

        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_ID_REMOVE_LIGHTNING_START_APP, params);
    }

    /**
     * Each of the four deep-clear methods sends this one event with all four keys set and exactly
     * one of them "true", marking which count the event adds to.
     */
    private static final String EVENT_DEEP_CLEAR_COUNT = "deep_clear";
    private static final String KEY_DEEP_CLEAR_ALL_UP_COUNT = "deep_clear_count_up_count";
    private static final String KEY_DEEP_CLEAR_ALL_THIRD_COUNT = "deep_clear_count_third_count";
    private static final String KEY_DEEP_CLEAR_ALL_SYS_COUNT = "deep_clear_count_sys_count";
    private static final String KEY_DEEP_CLEAR_ALL_COUNT = "deep_clear_count_all_count";

    //recent task保留的app
    public static void statsDeepClearUpCount(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_DEEP_CLEAR_ALL_UP_COUNT, "true");
        params.put(KEY_DEEP_CLEAR_ALL_THIRD_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_SYS_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_COUNT, "false");

        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_DEEP_CLEAR_COUNT, params);
    }

    //recent task清理的三方app
    public static void statsDeepClearThirdCount(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_DEEP_CLEAR_ALL_UP_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_THIRD_COUNT, "true");
        params.put(KEY_DEEP_CLEAR_ALL_SYS_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_COUNT, "false");

        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_DEEP_CLEAR_COUNT, params);
    }

    //recent task清理的系统app
    public static void statsDeepClearSysCount(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_DEEP_CLEAR_ALL_UP_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_THIRD_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_SYS_COUNT, "true");
        params.put(KEY_DEEP_CLEAR_ALL_COUNT, "false");

        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_DEEP_CLEAR_COUNT, params);
    }

    //recent task所有任务
    public static void statsDeepClearAllCount(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_DEEP_CLEAR_ALL_UP_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_THIRD_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_SYS_COUNT, "false");
        params.put(KEY_DEEP_CLEAR_ALL_COUNT, "true");

        OplusTrack.onCommon(context, STATIC_BUSINESS_CATEGORIES_RECENTS, EVENT_DEEP_CLEAR_COUNT, params);
    }
}
