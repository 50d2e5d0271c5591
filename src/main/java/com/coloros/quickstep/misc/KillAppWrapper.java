/*
 * Sends app-clearing requests from the recents screen to a separate cleaner service through
 * explicit service intents, and gathers running-app data for a deep-clear list. The public
 * clearing entry points set a statistic flag on the caller's thread and move the rest of the work
 * onto the shared background executor. That work builds ForceStopInfo or DeepForceStopInfo
 * records, turns each into a pipe-separated string, and starts the one service that
 * getExplicitIntent resolves for the action. getDeepClearAllTasks queries running processes,
 * groups them by package and uid, filters them by system flag, launcher entry, user and input
 * method, and sums memory per package. canRemoveTask decides which recents tasks may be removed.
 */
package com.coloros.quickstep.misc;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.coloros.quickstep.utils.Constants;
import com.coloros.quickstep.utils.LogUtils;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.util.AppFeatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and constant fields, so it keeps no per-instance state between calls.
 */
public class KillAppWrapper {
    private static final String TAG = "KillAppWrapper";
    /**
     * Target package and action for the scene notice that clearCacheForCamera sends; the
     * clear-spec-app and clean-running requests resolve their service from the action instead.
     */
    private static final String CLEANER_PACKAGE = "com.coloros.athena";
    private static final String RECENTS_APP_PKG_NAME = "com.coloros.recents";
    private static final String CALL_CLEANER_ACTION = "oplus.intent.action.SCENE_CHANGE_NOTIFY";
    /**
     * Extras that name one package, user and activity for the clean-running request to spare; only
     * clearAllTasksExcept sets them.
     */
    private static final String EXTRA_CLEAR_FILTER_PKG_NAME = "KillAppFilterName";
    private static final String EXTRA_CLEAR_FILTER_USERID = "KillAppFilterUserId";
    private static final String EXTRA_CLEAR_FILTER_ACTIVITY_NAME = "KillAppFilterActivityName";
    /**
     * Boolean extras that clearAllTasksExcept sets to true on every request it sends.
     */
    private static final String EXTRA_CLEAR_NEED_CLEAR_TASK = "clear_task";
    private static final String EXTRA_CLEAR_NEED_CLEAR_SYS_TASK = "clear_system";
    private static final String EXTRA_CLEAR_NEED_CLEAN_TRASH = "clean_trash";
    private static final String EXTRA_CLEAR_NEED_SHOW_TOAST = "IsShowCleanFinishToast";
    private static final String EXTRA_CLEAR_CALLER_PKG = "caller_package";
    private static final String BUNDLE_SCENE = "scene";

    // Request types passed to the clear-spec-app service
    private static final int REQUEST_TYPE_KILL_OR_STOP = 11;
    /**
     * Sent by forceStopAppList when checkKillOrStop is false; REQUEST_TYPE_KILL_OR_STOP is sent
     * when it is true.
     */
    private static final int REQUEST_TYPE_STOP = 13;
    /**
     * Tags each entry built by deepForceStopFront, and deepForceStopAppList sends it as the
     * request type.
     */
    private static final int REQUEST_TYPE_REMOVE_TASK = 14;

    /**
     * Does nothing unless the camera fast-clear feature is on and the context is non-null. It then
     * notifies the cleaner package with the camera package as caller and a camera-startup scene. A
     * failed service start is only logged, so the caller never sees the exception.
     */
    public static void clearCacheForCamera(Context context) {
        boolean featureCamera = AppFeatureUtils.INSTANCE.isFastClearForCamera();
        if (!featureCamera)
            return;
        Context sContext = context;
        if (null == sContext)
            return;
        Log.d(TAG, "clearCacheForCamera");
        Intent intent = new Intent(CALL_CLEANER_ACTION);
        intent.setPackage(CLEANER_PACKAGE);
        Bundle bundle = new Bundle();
        // The literal keys here are the same strings as EXTRA_CLEAR_CALLER_PKG and BUNDLE_SCENE.
        bundle.putString("caller_package", "com.oppo.camera");
        bundle.putString("scene", "camera_startup");
        intent.putExtras(bundle);
        try {
            sContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "clearCacheForCamera Exception");
        }
    }

    /**
     * Sets the removed-task flag at once, then reads the task on the background thread and asks
     * for a plain stop (type 13) with uid -1. A task without a key is sent with userId -1.
     */
    public static void forceStopIfNeeded(final Context context, final Task task) {
        Log.d(TAG, "forceStopIfNeeded: task = " + task);
        StatisticUtil.setHasRemovedTask(true);
        BackgroundExecutor.get().submit(() -> {
            int userId = (task.key == null)? -1 : task.key.userId;
            String pkgName = task.getPackageName();
            String activityName = task.getTopComponent().getClassName();
            LogUtils.d(TAG, "forceStopIfNeeded: userId = " + userId + ", pkgName = "
                    + pkgName + ", activityName = " + activityName);
            forceStopApp(context, -1, userId, pkgName, activityName, null, false);
        });
    }

    /**
     * Same flow as the two-argument overload, except that checkKillOrStop picks request type 11
     * instead of 13 and may change the caller package in forceStopAppList.
     */
    public static void forceStopIfNeeded(final Context context, final Task task, final boolean checkKillOrStop) {
        LogUtils.d(TAG, "forceStopIfNeeded: task = " + task + " checkKillOrStop:" + checkKillOrStop);
        StatisticUtil.setHasRemovedTask(true);
        BackgroundExecutor.get().submit(() -> {
            int userId = (task.key == null)? -1 : task.key.userId;
            String pkgName = task.getPackageName();
            String activityName = task.getTopComponent().getClassName();
            LogUtils.d(TAG, "forceStopIfNeeded: userId = " + userId + ", pkgName = "
                    + pkgName + ", activityName = " + activityName);
            forceStopApp(context, -1, userId, pkgName, activityName, null, checkKillOrStop);
        });
    }

    /**
     * Wraps a single app into a one-item list and sends it to the cleaner service.
     */
    private static void forceStopApp(Context context, int uid, int userId, String pkgName,
            String activityName, String subCallerPkg, boolean checkKillOrStop) {
        // Both callers pass a null subCallerPkg, so the caller id sent is the unsuffixed one.
        ForceStopInfo info = new ForceStopInfo();
        info.uid = uid;
        info.userId = userId;
        info.pkgName = pkgName;
        info.activityName = activityName;
        ArrayList<ForceStopInfo> list = new ArrayList<>();
        list.add(info);
        forceStopAppList(context, list, subCallerPkg, checkKillOrStop);
    }

    /**
     * Returns without sending anything when the list is empty or when no single service answers
     * the action. Each item becomes "uid|userId|pkgName|activityName". For example, uid -1, user
     * 0, package "a.b" and activity "a.b.Main" give "-1|0|a.b|a.b.Main".
     */
    private static void forceStopAppList(Context context, ArrayList<ForceStopInfo> list, String subCallerPkg
            , boolean checkKillOrStop) {
        if (list == null || list.isEmpty())
            return;
        String callerPkg = RECENTS_APP_PKG_NAME;
        // Only when VersionInfo.IS_REALME_BRAND is set and a kill-or-stop check is requested does
        // the caller become this app's own package name.
        if ((VersionInfo.IS_REALME_BRAND) && checkKillOrStop){
            callerPkg = context.getPackageName();
        }
        // A non-null suffix is appended after a dot. For example, suffix "x" gives
        // "com.coloros.recents.x".
        if (subCallerPkg != null)
            callerPkg = callerPkg + "." + subCallerPkg;
        Intent targetIntent = new Intent("oppo.intent.action.REQUEST_CLEAR_SPEC_APP");
        targetIntent = getExplicitIntent(context, targetIntent);
        if (targetIntent != null) {
            targetIntent.putExtra(EXTRA_CLEAR_CALLER_PKG, callerPkg);
            targetIntent.putExtra("type",
                    checkKillOrStop? REQUEST_TYPE_KILL_OR_STOP : REQUEST_TYPE_STOP );
            ArrayList<String> strList = new ArrayList<>();
            for (ForceStopInfo item : list) {
                strList.add(item.getInfoString());
            }
            targetIntent.putStringArrayListExtra("list", strList);
            // Unlike clearCacheForCamera, this call is not wrapped in a try block, so a start
            // failure reaches the background task.
            context.startService(targetIntent);
        }
    }

    /**
     * Queries services for the action with no flags and needs exactly one match. Zero matches,
     * several matches or a null result return null, and every caller then drops its request. The
     * copy keeps the caller's implicit intent unchanged, gets the resolved component, and has its
     * package set to this app's own package name.
     */
    private static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> resolveInfoList = context
                .getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfoList == null || resolveInfoList.size() != 1) {
            Log.i(TAG, "getExplicitIntent, resolveInfo == null or more than one service have same intent action," +
                    " return null");
            return null;
        }
        ResolveInfo serviceInfo = resolveInfoList.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName componentName = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(componentName);
        explicitIntent.setPackage(context.getPackageName());
        return explicitIntent;
    }

    /**
     * A null or empty list returns before the flag is set. Each task then becomes a
     * DeepForceStopInfo with its real task id and type 14, so getInfoString uses the six-field
     * form. Unlike forceStopIfNeeded, the task key is read with no null check, so every task must
     * carry one.
     */
    public static void deepForceStopFront(final Context context, final ArrayList<Task> tasks) {
        if (tasks == null || tasks.isEmpty())
            return;
        StatisticUtil.setHasRemovedTask(true);
        BackgroundExecutor.get().submit(() -> {
                ArrayList<DeepForceStopInfo> list = new ArrayList<>();
                for (int index = 0; index < tasks.size(); index ++) {
                    Task task = tasks.get(index);
                    LogUtils.d(TAG, "deepForceStopFront: task = " + task);
                    int taskId = task.key.id;
                    int userId = task.key.userId;
                    String pkgName = task.getPackageName();
                    String activityName = task.getTopComponent().getClassName();
                    LogUtils.d(TAG, "forceStopIfNeeded: userId = " + userId + ", pkgName = "
                            + pkgName + ", activityName = " + activityName);
                    DeepForceStopInfo info = new DeepForceStopInfo();
                    info.taskId = taskId;
                    info.uid = -1;
                    info.userId = userId;
                    info.pkgName = pkgName;
                    info.activityName = activityName;
                    info.forceStop = REQUEST_TYPE_REMOVE_TASK;
                    list.add(info);
                }
                // The list has one entry per task, so it is never empty when this line is reached
                // with a non-empty input.
                if (!list.isEmpty()) {
                    deepForceStopAppList(context, list, null);
                }
        });
    }

    /**
     * Uses a different action string from forceStopAppList. The type extra comes from the first
     * item only, but each string with a taskId other than -1 also carries its own forceStop value.
     * For example, one task 42 for user 0 sends type 14 and "42|-1|0|pkg|act|14".
     */
    public static void deepForceStopAppList(Context context, ArrayList<DeepForceStopInfo> list, String subCallerPkg) {
        if (list == null || list.isEmpty())
            return;
        String callerPkg = RECENTS_APP_PKG_NAME;
        if (subCallerPkg != null)
            callerPkg = callerPkg + "." + subCallerPkg;
        Intent targetIntent = new Intent("oplus.intent.action.REQUEST_CLEAR_SPEC_APP");
        targetIntent = getExplicitIntent(context, targetIntent);
        if (targetIntent != null) {
            targetIntent.putExtra(EXTRA_CLEAR_CALLER_PKG, callerPkg);
            // get(0) cannot fail here, because an empty list returned at the top.
            targetIntent.putExtra("type", list.get(0).forceStop);

            ArrayList<String> strList = new ArrayList<>();
            for (DeepForceStopInfo item : list) {
                strList.add(item.getInfoString());
            }
            targetIntent.putStringArrayListExtra("list", strList);
            context.startService(targetIntent);
        }
    }

    /**
     * Runs synchronously and returns an empty list when the process list is null. Processes are
     * merged into one item per package and uid. Input-method packages are dropped. Third-party
     * apps are kept for the multi-app user or the current user. System apps also need a launcher
     * activity, must not be the excluded stk package, and must not repeat a package already kept
     * for the current user. The PSS of the kept processes is then summed per package.
     */
    public static ArrayList<DeepForceStopInfo> getDeepClearAllTasks(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int userId = ActivityManager.getCurrentUser();
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodList = inputMethodManager.getInputMethodList();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        HashMap<String, RunningApplicationItem> applicationItemHashMap = new HashMap<>();
        ArrayList<DeepForceStopInfo> mArrayDeepForceStop = new ArrayList<>();
        HashMap<String, RunningApplicationItem> runningApplicationItemHashMapSystem = new HashMap<>();
        HashMap<String, RunningApplicationItem> runningApplicationItemHashMapThird = new HashMap<>();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pkgList != null) {
                    for (String pkgName : runningAppProcessInfo.pkgList) {
                        // A package in several processes under one uid shares a key, and its pids
                        // merge into one set. For example, "com.a#10123" collects pids 300 and
                        // 301. The same package under another uid gets its own item.
                        String key = pkgName + "#" + runningAppProcessInfo.uid;
                        RunningApplicationItem runningApplicationItem = applicationItemHashMap.get(key);
                        if (runningApplicationItem == null) {
                            runningApplicationItem = new RunningApplicationItem();
                            runningApplicationItem.mPackageName = pkgName;
                            runningApplicationItem.mUid = runningAppProcessInfo.uid;
                            runningApplicationItem.mKey = key;
                            runningApplicationItem.mPids = new HashSet<>();
                            applicationItemHashMap.put(key, runningApplicationItem);
                        }
                        runningApplicationItem.mPids.add(runningAppProcessInfo.pid);
                    }
                }
            }

            // Collects the pids of every kept item so that memory is queried in one batch call.
            Set<Integer> pids = new HashSet<>();
            PackageManager packageManager = context.getPackageManager();
            for (Map.Entry<String, RunningApplicationItem> entry : applicationItemHashMap.entrySet()) {
                try {
                    boolean inputMethodIsRunning = false;
                    // A package that matches any installed input method is skipped, whether it is
                    // a system app or not.
                    if (inputMethodList != null) {
                        for (InputMethodInfo inputMethodInfo : inputMethodList) {
                            if (inputMethodInfo.getPackageName().equals(entry.getValue().mPackageName)) {
                                inputMethodIsRunning = true;
                                break;
                            }
                        }
                    }
                    if (!inputMethodIsRunning) {
                        // Throws NameNotFoundException if the package is gone by now; the catch
                        // below logs it and moves to the next entry.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(entry.getValue().mPackageName, 0);
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            //是否属于三方软件
                            entry.getValue().mIcon = applicationInfo.loadIcon(packageManager);
                            //是否在多应用
                            int multiApp_userId = UserHandle.getUserId(entry.getValue().mUid);
                            // The multi-app user gets the multi-app alias as its name, the current
                            // user gets the app label, and any other user is skipped before
                            // anything is recorded.
                            if (isMultiApp(multiApp_userId)) {
                                entry.getValue().mAppName = OplusMultiAppManager.getInstance().getMultiAppAlias(entry.getValue().mPackageName);
                            } else if (isCurrentUser(userId, entry.getValue().mUid)) {
                                entry.getValue().mAppName = applicationInfo.loadLabel(packageManager).toString();
                            } else {
                                continue;
                            }
                            LogUtils.d(TAG, "thirdItems getKey " + entry.getKey());
                            LogUtils.d(TAG, "thirdItems getValue" + entry.getValue().toString());
                            runningApplicationItemHashMapThird.put(entry.getKey(), entry.getValue());
                            //add to DeepForceStopInfo
                            DeepForceStopInfo info = new DeepForceStopInfo();
                            info.taskId = -1;
                            info.uid = -1;
                            // The user id comes from the process uid, not from the current user.
                            // With the platform's per-user uid range of 100000, uid 1010123 maps
                            // to user 10.
                            info.userId = multiApp_userId;
                            info.pkgName = entry.getValue().mPackageName;
                            // taskId -1 makes getInfoString use the four-field form, and the
                            // activity is sent as the literal text "null".
                            info.activityName = "null";
                            info.icon = entry.getValue().mIcon;
                            mArrayDeepForceStop.add(info);
                            pids.addAll(entry.getValue().mPids);
                        } else {
                            // A system package counts only if it has an activity that a launch
                            // intent resolves to.
                            if (hasLaunchIcon(context, entry.getValue().mPackageName)) {
                                entry.getValue().mIcon = applicationInfo.loadIcon(packageManager);
                                //是否在多应用
                                int multiApp_userId = UserHandle.getUserId(entry.getValue().mUid);
                                entry.getValue().mAppName = OplusMultiAppManager.getInstance().getMultiAppAlias(entry.getValue().mPackageName);
                                if (isMultiApp(multiApp_userId)) {
                                    entry.getValue().mAppName = OplusMultiAppManager.getInstance().getMultiAppAlias(entry.getValue().mPackageName);
                                } else if (!isCurrentUser(userId, entry.getValue().mUid)) {
                                    continue;
                                } else {
                                    // skip system apps whose package was already collected
                                    boolean alreadyAdded = false;
                                    // Duplicates are checked by package name only in the
                                    // current-user branch, against system items kept so far. Which
                                    // uid wins depends on HashMap iteration order, and the
                                    // multi-app branch skips this check.
                                    for (Map.Entry<String, RunningApplicationItem> selectRunningItem : runningApplicationItemHashMapSystem.entrySet()) {
                                        if (entry.getValue().mPackageName.equals(selectRunningItem.getValue().mPackageName)) {
                                            alreadyAdded = true;
                                            break;
                                        }
                                    }
                                    if (alreadyAdded) {
                                        continue;
                                    }
                                    entry.getValue().mAppName = applicationInfo.loadLabel(packageManager).toString();
                                }
                                // Excluded even after passing the launcher and user checks; by
                                // then its icon and name have already been set on the item.
                                if (entry.getValue().mPackageName.equals("com.android.stk")) {
                                    continue;
                                }
                                LogUtils.d(TAG, "systemItems getKey " + entry.getKey());
                                LogUtils.d(TAG, "systemItems getValue" + entry.getValue().toString());
                                runningApplicationItemHashMapSystem.put(entry.getKey(), entry.getValue());
                                pids.addAll(entry.getValue().mPids);
                                //add to DeepForceStopInfo
                                DeepForceStopInfo info = new DeepForceStopInfo();
                                info.taskId = -1;
                                info.uid = -1;
                                info.userId = multiApp_userId;
                                info.pkgName = entry.getValue().mPackageName;
                                info.activityName = "null";
                                info.icon = entry.getValue().mIcon;
                                mArrayDeepForceStop.add(info);
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e(TAG, "Error occur, e = " + e.toString());
                }
            }
            // getProcessMemoryInfo returns one entry per pid, in array order. The loop below
            // indexes pids.toArray() on the same unchanged HashSet, which iterates in the same
            // order, so memoryInfo[i] belongs to the i-th pid.
            Debug.MemoryInfo[] memoryInfo = manager.getProcessMemoryInfo(pids.stream().mapToInt(Integer::intValue).toArray());
            // For each pid, its total PSS in kilobytes is added to every record whose package owns
            // that pid. For example, pids 300 and 301 of one package with 30000 and 20000 KB give
            // ramUsed 50000.
            for (int i = 0; i < pids.toArray().length; i++) {
                int finalI = i;
                runningApplicationItemHashMapSystem.values().stream().forEach(item -> {
                    if (item.mPids.contains((Integer) pids.toArray()[finalI])) {
                        for (int index = 0; index < mArrayDeepForceStop.size(); index++) {
                            if (mArrayDeepForceStop.get(index).pkgName.equals(item.mPackageName)) {
                                mArrayDeepForceStop.get(index).ramUsed += memoryInfo[finalI].getTotalPss();
                            }
                        }
                    }
                });
                runningApplicationItemHashMapThird.values().stream().forEach(item -> {
                    if (item.mPids.contains((Integer) pids.toArray()[finalI])) {
                        for (int index = 0; index < mArrayDeepForceStop.size(); index++) {
                            if (mArrayDeepForceStop.get(index).pkgName.equals(item.mPackageName)) {
                                mArrayDeepForceStop.get(index).ramUsed += memoryInfo[finalI].getTotalPss();
                            }
                        }
                    }
                });
            }
        }
        return mArrayDeepForceStop;
    }

    /**
     * Compares only the user part of the uid. For example, uid 10123 is user 0, so it matches a
     * current user of 0.
     */
    private static boolean isCurrentUser(int userId, int uid) {
        return userId == UserHandle.getUserId(uid);
    }

    // Whether the package has a launchable activity
    public static boolean hasLaunchIcon(Context context, String pkgName) {
        // Returns false when the package has no launch intent. It returns true only if that intent
        // resolves to at least one activity.
        final PackageManager packageManager = context.getPackageManager();
        final Intent launchIntentTemp = packageManager.getLaunchIntentForPackage(pkgName);
        if (launchIntentTemp != null) {
            final List<ResolveInfo> listTemp = packageManager.queryIntentActivities(launchIntentTemp, 0);
            if (listTemp != null && listTemp.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the total PSS, in kilobytes, of the first running process whose package list
     * contains pkgName; other processes of the same package are not added. Returns 0 when no
     * process matches or the process list is null.
     */
    public static float getAppRam(Context context, String pkgName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pkgList != null) {
                    for (String pkg : runningAppProcessInfo.pkgList) {
                        if (pkg.equals(pkgName)) {
                            //get ram for pkg
                            return manager.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid})[0].getTotalPss();
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Sets the cleaned flag, then on the background thread resolves the clean-running service and
     * returns quietly if none resolves uniquely. The request asks for a toast, task clearing,
     * system-task clearing and trash cleaning, and passes the package filter. The service is
     * started through the application context, and any failure is only logged.
     */
    public static void clearAllTasksExcept(final Context context, final Task runningTask, String extraFilter) {
        StatisticUtil.setHasCleaned(true);
        BackgroundExecutor.get().submit(() -> {
            Intent targetIntent = new Intent("oppo.intent.action.REQUEST_APP_CLEAN_RUNNING");
            targetIntent = getExplicitIntent(context, targetIntent);
            if (targetIntent == null)
                return;
            targetIntent.putExtra(EXTRA_CLEAR_CALLER_PKG, "com.coloros.recents");
            targetIntent.putExtra(EXTRA_CLEAR_NEED_SHOW_TOAST, true);
            targetIntent.putExtra(EXTRA_CLEAR_NEED_CLEAR_TASK, true);
            targetIntent.putExtra(EXTRA_CLEAR_NEED_CLEAR_SYS_TASK, true);
            targetIntent.putExtra(EXTRA_CLEAR_NEED_CLEAN_TRASH, true);
            // A null or empty filter is left out of the request.
            if (!TextUtils.isEmpty(extraFilter)) {
                targetIntent.putExtra(EXTRA_CLEAR_FILTER_PKG_NAME, extraFilter);
            }
            // A non-null running task replaces any extraFilter value in the same package extra and
            // also adds its user and top activity.
            if (runningTask != null) {
                String pkgName = runningTask.getPackageName();
                int userId = runningTask.key.userId;
                String activityName = runningTask.getTopComponent().getClassName();
                targetIntent.putExtra(EXTRA_CLEAR_FILTER_PKG_NAME, pkgName);
                targetIntent.putExtra(EXTRA_CLEAR_FILTER_USERID, userId);
                targetIntent.putExtra(EXTRA_CLEAR_FILTER_ACTIVITY_NAME, activityName);
            }
            try {
                Log.i(TAG, "start to call app clean service except " + runningTask);
                context.getApplicationContext().startService(targetIntent);
            } catch (Exception e) {
                Log.e(TAG, "clearAllTasksExcept Exception:" + e);
            }
        });
    }

    /**
     * Returns true for a null task or an empty package. It returns false in three cases: the
     * backup package while it is the top package, the in-call UI package at any time, and any
     * package on the customized list. The activity manager is consulted only for the backup
     * package.
     */
    public static boolean canRemoveTask(Task task) {
        if (task == null) return true;
        String pkgName = task.getPackageName();
        if (TextUtils.isEmpty(pkgName)) return true;
        if (pkgName.equals("com.coloros.backuprestore")) {
            ActivityManagerWrapper activityManagerWrapper = ActivityManagerWrapper.getInstance();
            if (activityManagerWrapper.isInTopPackage(pkgName)) {
                LogUtils.d(TAG, "cannot remove special foreground task");
                return false;
            }
        }
        if (pkgName.equals("com.android.incallui")) {
            LogUtils.d(TAG, "cannot remove special task");
            return false;
        }

        if (ColorSpecialListHelper.getInstance().isCustomizedPkg(task.getPackageName())) {
            LogUtils.d(TAG, "cannot remove customized task");
            return false;
        }

        return true;
    }

    /**
     * One stop target. Its fields are written in the order uid, userId, pkgName, activityName, and
     * toString returns the same text, so logs show exactly what is sent.
     */
    public static class ForceStopInfo {
        public int uid;
        public int userId;
        public String pkgName;
        public String activityName;
        @Override
        public String toString() {
            return getInfoString();
        }

        String getInfoString() {
            return uid + "|" + userId + "|" + pkgName + "|" + activityName;
        }
    }

    /**
     * One item per package and uid key. The pids are filled for every running package. The icon is
     * set before the user and duplicate checks, so it is also set on some skipped items, and the
     * name is set on every item that passes the user check.
     */
    private static class RunningApplicationItem {
        String mPackageName;
        int mUid;
        Drawable mIcon;
        String mAppName;
        String mKey;
        Set<Integer> mPids;
    }

    /**
     * One deep-clear target. forceStop holds the request type, ramUsed the summed PSS in
     * kilobytes, and icon is filled only by getDeepClearAllTasks.
     */
    public static class DeepForceStopInfo {
        public int forceStop;
        public int taskId;
        public int uid;
        public int userId;
        public String pkgName;
        public String activityName;
        public float ramUsed;
        public Drawable icon;
        @Override
        public String toString() {
            return getInfoString();
        }

        String getInfoString() {
            // Records without a task (-1) omit both the task id and the type. Task 42, uid -1,
            // user 0, package p, activity A and type 14 give "42|-1|0|p|A|14".
            if (taskId == -1) {
                return uid + "|" + userId + "|" + pkgName + "|" + activityName;
            } else {
                return taskId + "|" + uid + "|" + userId + "|" + pkgName + "|" + activityName + "|"
                        + forceStop;
            }

        }
    }

    /**
     * True only when the user id equals Constants.USER_MULTIAPP.
     */
    private static boolean isMultiApp(int multi_userId) {
        return multi_userId == Constants.USER_MULTIAPP;
    }
}
