// Stand-in for the memory manager app's clean service, which recents' clear all asks to clean the
// running apps: it takes every recent task out of the system's list, but the one that the request
// spares (the task the user comes back to) and the apps that the lock settings keep, as the
// launcher pushes them to the system's common config. Asked to clear given apps, it does what the
// request's type names: a plain stop (13, a swipe) ends the app's background processes, a task
// removal (14) takes the listed task out of the system's list, and a kill-or-stop (11, a deep
// swipe) or an untyped request (deep clear all) force-stops each listed package for its user.
package com.coloros.athena;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.util.OplusCommonConfig;

import java.util.ArrayList;

public class AppCleanService extends Service {
    public static final String ACTION_CLEAN_RUNNING = "oppo.intent.action.REQUEST_APP_CLEAN_RUNNING";
    public static final String ACTION_CLEAR_SPEC_APP = "oplus.intent.action.REQUEST_CLEAR_SPEC_APP";
    public static final String ACTION_CLEAR_SPEC_APP_OPPO = "oppo.intent.action.REQUEST_CLEAR_SPEC_APP";
    private static final String LOCK_LIST = "recent_lock_list";
    private static final int REQUEST_TYPE_STOP = 13;
    private static final int REQUEST_TYPE_REMOVE_TASK = 14;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CLEAN_RUNNING.equals(intent.getAction())
                && intent.getBooleanExtra("clear_task", false)) {
            cleanTasks(intent.getStringExtra("KillAppFilterName"),
                    intent.getIntExtra("KillAppFilterUserId", -1));
        } else if (intent != null && (ACTION_CLEAR_SPEC_APP.equals(intent.getAction())
                || ACTION_CLEAR_SPEC_APP_OPPO.equals(intent.getAction()))) {
            stopApps(intent.getStringArrayListExtra("list"), intent.getIntExtra("type", 0));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void cleanTasks(String sparedPackage, int sparedUserId) {
        Bundle locked = OplusCommonConfig.getInstance().getConfigInfo(LOCK_LIST, 1);
        ArrayList<String> lockedApps = locked == null ? null : locked.getStringArrayList(LOCK_LIST);
        ActivityManagerWrapper am = ActivityManagerWrapper.getInstance();
        for (ActivityManager.RecentTaskInfo task : am.getRecentTasks(Integer.MAX_VALUE, -1)) {
            if (task.baseIntent == null || task.baseIntent.getComponent() == null) {
                continue;
            }
            String pkg = task.baseIntent.getComponent().getPackageName();
            boolean spared = TextUtils.equals(pkg, sparedPackage) && task.userId == sparedUserId;
            boolean isLocked = lockedApps != null && lockedApps.contains(pkg + "#" + task.userId);
            if (!spared && !isLocked) {
                am.removeTask(task.taskId);
            }
        }
    }

    /**
     * Each entry is "uid|userId|package|activity", or "taskId|uid|userId|package|activity|type"
     * when it names a task.
     */
    private void stopApps(ArrayList<String> list, int type) {
        if (list == null) {
            return;
        }
        ActivityManager am = getSystemService(ActivityManager.class);
        for (String entry : list) {
            String[] fields = entry.split("\\|");
            int first = fields.length == 6 ? 1 : 0;
            if (fields.length < first + 4) {
                continue;
            }
            if (type == REQUEST_TYPE_STOP) {
                am.killBackgroundProcesses(fields[first + 2]);
            } else if (type == REQUEST_TYPE_REMOVE_TASK) {
                ActivityManagerWrapper.getInstance().removeTask(Integer.parseInt(fields[0]));
            } else {
                am.forceStopPackageAsUser(fields[first + 2], Integer.parseInt(fields[first + 1]));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
