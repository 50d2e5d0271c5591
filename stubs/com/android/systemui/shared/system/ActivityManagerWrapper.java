// Stand-in for SystemUI's shared library ActivityManagerWrapper: answers running and recent tasks from
// the framework's ActivityManager; a removed task is kept out of the recent list from then on; a recents
// animation hands over the running task's window at once.
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class ActivityManagerWrapper {
    private static final ActivityManagerWrapper sInstance = new ActivityManagerWrapper();

    private final Set<Integer> mRemovedTaskIds = Collections.synchronizedSet(new HashSet<>());

    public static ActivityManagerWrapper getInstance() {
        return sInstance;
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private static ActivityManager am() {
        return context().getSystemService(ActivityManager.class);
    }

    /** The top running task, or null when none runs. */
    public ActivityManager.RunningTaskInfo getRunningTask() {
        List<ActivityManager.RunningTaskInfo> tasks = am().getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    /** Up to numTasks recent tasks of the user, newest first, without the removed ones. */
    public List<ActivityManager.RecentTaskInfo> getRecentTasks(int numTasks, int userId) {
        List<ActivityManager.RecentTaskInfo> all = am().getRecentTasks(Integer.MAX_VALUE, 0);
        List<ActivityManager.RecentTaskInfo> out = new ArrayList<>();
        if (all == null) {
            return out;
        }
        for (ActivityManager.RecentTaskInfo t : all) {
            if (out.size() >= numTasks) {
                break;
            }
            if (!mRemovedTaskIds.contains(t.taskId) && (t.userId == userId || userId < 0)) {
                out.add(t);
            }
        }
        return out;
    }

    /** Starts the task's activity again; true when the start was handed to the framework. */
    public boolean startActivityFromRecents(Task.TaskKey key, ActivityOptions options) {
        if (key.baseIntent == null) {
            return false;
        }
        Intent intent = new Intent(key.baseIntent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context().startActivity(intent, options == null ? null : options.toBundle());
        return true;
    }

    /**
     * Starts the recents animation for a gesture: the intent's activity is started behind the app.
     * With no window manager here, the running task's window is handed over at once, as the one
     * closing target over the whole display.
     */
    public void startRecentsActivity(Intent intent, long eventTime,
            RecentsAnimationListener animationHandler, Consumer<Boolean> resultCallback,
            Handler resultCallbackHandler) {
        context().startActivity(intent);
        ActivityManager.RunningTaskInfo task = getRunningTask();
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        Rect bounds = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        RemoteAnimationTargetCompat[] apps = task == null ? new RemoteAnimationTargetCompat[0]
                : new RemoteAnimationTargetCompat[] {new RemoteAnimationTargetCompat(task.taskId,
                        RemoteAnimationTargetCompat.MODE_CLOSING, bounds,
                        RemoteAnimationTargetCompat.ACTIVITY_TYPE_STANDARD, false)};
        Handler handler = resultCallbackHandler != null ? resultCallbackHandler
                : new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (resultCallback != null) {
                resultCallback.accept(true);
            }
            animationHandler.onAnimationStart(new RecentsAnimationControllerCompat(), apps,
                    new Rect(), null);
        });
    }

    public void removeTask(int taskId) {
        mRemovedTaskIds.add(taskId);
    }

    public void removeAllRecentTasks() {
        for (ActivityManager.RecentTaskInfo t : getRecentTasks(Integer.MAX_VALUE, -1)) {
            mRemovedTaskIds.add(t.taskId);
        }
    }

    /** Asks the system's windows (shade, dialogs) to close, with the given reason. */
    public void closeSystemWindows(String reason) {
        context().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                .putExtra("reason", reason));
    }

    public boolean isScreenPinningEnabled() {
        return android.provider.Settings.System.getInt(context().getContentResolver(),
                "lock_to_app_enabled", 0) != 0;
    }

    public boolean isLockToAppActive() {
        return am().getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /** Whether the top running task belongs to the package. */
    public boolean isInTopPackage(String packageName) {
        ActivityManager.RunningTaskInfo top = getRunningTask();
        return top != null && top.topActivity != null
                && top.topActivity.getPackageName().equals(packageName);
    }

    /** Whether the running task with this id is shown in a zoom window (windowing mode 100). */
    public boolean isRunningTaskWindowZoom(int taskId) {
        ActivityManager.RunningTaskInfo top = getRunningTask();
        return top != null && top.taskId == taskId && isZoom(top);
    }

    public boolean isTopWindowZoom() {
        ActivityManager.RunningTaskInfo top = getRunningTask();
        return top != null && isZoom(top);
    }

    private static boolean isZoom(ActivityManager.RunningTaskInfo info) {
        return info.configuration != null
                && info.configuration.windowConfiguration.getWindowingMode() == WINDOWING_MODE_ZOOM;
    }

    private static final int WINDOWING_MODE_ZOOM = 100;
}
