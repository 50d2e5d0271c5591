/*
 * Records the ids of recent tasks removed by a clear-all so that, for five seconds afterwards,
 * callers can tell whether a task id belongs to that batch. onCleanAllTask snapshots the last
 * loaded recents list into the id set, and isCleanedTask answers from that set only inside the
 * time window, never for the id last passed to setRunningTaskId.
 */
package com.coloros.quickstep.misc;

import android.app.AppGlobals;
import android.content.Context;
import android.os.SystemClock;

import com.android.quickstep.RecentsModel;
import com.android.systemui.shared.recents.model.Task;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that helps to keep the cleaned tasks when responding to clear all event.
 */
public class CleanedTaskRecorder {
    /**
     * Refilled on each clear-all; ids outlive the window but isCleanedTask ignores them once it
     * closes.
     */
    private ArrayList<Integer> mCleanedTaskids = new ArrayList<>();
    private long mLastCleanAllTime;
    private static final String TAG = "CleanedTaskRecorder";
    private Context mContext;
    private int mRunningTaskId = -1;
    /**
     * Window length in milliseconds after a clear-all during which recorded ids count.
     */
    private static final long REMOVETASK_DELAY_TORLERANCE = 5000;

    public CleanedTaskRecorder() {
        mContext = AppGlobals.getInitialApplication();
    }

    /**
     * elapsedRealtime is unaffected by wall-clock changes; clear-all at 10000 ms gives true at
     * 14999 and false at 15000. Before any clear-all the stamp is 0, so this is true only in the
     * first five seconds after boot.
     */
    public boolean isNeedCheck() {
        long currentTime = SystemClock.elapsedRealtime();
        boolean needCheck =
                (currentTime - mLastCleanAllTime) < REMOVETASK_DELAY_TORLERANCE;
        return needCheck;
    }

    public boolean isCleanedTask(int id) {
        boolean isCleanedTask = false;
        if (isNeedCheck()) {
            // The running task is never reported as cleaned, even if its id was recorded.
            if (mRunningTaskId != id) {
                isCleanedTask = mCleanedTaskids.contains(id);
            }
        }
        return isCleanedTask;
    }

    public void onCleanAllTask(Task foregroundTask) {
        mLastCleanAllTime = SystemClock.elapsedRealtime();
        ColorLockManager colorLockManager = ColorLockManager.getInstance(mContext);
        // Cleared before reading the list, so a null or empty list leaves no stale ids.
        mCleanedTaskids.clear();
        List<Task> tasks = RecentsModel.INSTANCE.get(mContext).getLastLoadedTask();
        if (tasks != null && tasks.size() > 0) {
            for (Task task : tasks) {
                // Kept only if not app-locked and, when a foreground task is given, different from
                // it in both id and package; with a null foreground every unlocked task is
                // recorded.
                if (!colorLockManager.isApplocked(task.getPackageName(), task.key.userId) &&
                        (foregroundTask == null || (task.key.id != foregroundTask.key.id)) &&
                        (foregroundTask == null
                        || (!task.getPackageName().equals(foregroundTask.getPackageName())))) {
                    // add not locked tasks
                    mCleanedTaskids.add(task.key.id);
                }
            }
            LogUtils.d(TAG, "onCleanAllTask: mCleanedTaskIds = " + mCleanedTaskids);
        }  else {
            LogUtils.d(TAG, "onCleanAllTask: mCleanedTaskIds empty.");
        }
    }

    public void setRunningTaskId(int taskId) {
        mRunningTaskId = taskId;
    }
}
