// Stand-in for the memory manager app's clean service, which recents' clear all asks to clean the
// running apps: it takes every recent task out of the system's list, but the one that the request
// spares (the task the user comes back to) and the apps that the lock settings keep, as the
// launcher pushes them to the system's common config.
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
    private static final String LOCK_LIST = "recent_lock_list";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CLEAN_RUNNING.equals(intent.getAction())
                && intent.getBooleanExtra("clear_task", false)) {
            cleanTasks(intent.getStringExtra("KillAppFilterName"),
                    intent.getIntExtra("KillAppFilterUserId", -1));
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
