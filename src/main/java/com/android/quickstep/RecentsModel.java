package com.android.quickstep;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.coloros.quickstep.misc.ColorSpecialListHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The recent tasks: loaded from the framework through ActivityManagerWrapper off the main thread,
 * with their labels and icons from the package manager, and handed to the caller on the main
 * thread, oldest first.
 */
public class RecentsModel {
    public static final MainThreadInitializedObject<RecentsModel> INSTANCE =
            new MainThreadInitializedObject<>(RecentsModel::new);

    private static final int MAX_TASKS = 100;

    private final Context mContext;
    private final TaskThumbnailCache mThumbnailCache = new TaskThumbnailCache();
    private int mChangeId;
    private volatile ArrayList<Task> mLastLoadedTasks = new ArrayList<>();

    private RecentsModel(Context context) {
        mContext = context;
    }

    public TaskThumbnailCache getThumbnailCache() {
        return mThumbnailCache;
    }

    /**
     * Loads the tasks and hands them to the callback on the main thread. Returns the id of this
     * load; a later load or forceReloadedTasks gives a new id.
     */
    public int getTasks(Consumer<ArrayList<Task>> callback) {
        final int changeId = ++mChangeId;
        Executors.UI_HELPER_EXECUTOR.execute(() -> {
            ArrayList<Task> tasks = loadTasks();
            Executors.MAIN_EXECUTOR.execute(() -> {
                mLastLoadedTasks = tasks;
                if (callback != null) {
                    callback.accept(tasks);
                }
            });
        });
        return changeId;
    }

    /** Drops what was loaded, so that the next getTasks reads the framework again. */
    public void forceReloadedTasks() {
        mChangeId++;
    }

    public boolean isTaskListValid(int changeId) {
        return changeId == mChangeId;
    }

    public List<Task> getLastLoadedTask() {
        return mLastLoadedTasks;
    }

    /** The key of the running (top) task, or null when none runs. */
    public Task.TaskKey getCurrentTaskKey() {
        ActivityManager.RunningTaskInfo running = ActivityManagerWrapper.getInstance().getRunningTask();
        if (running == null) {
            return null;
        }
        return new Task.TaskKey(running.taskId, 0, running.baseIntent,
                running.topActivity, running.userId, 0);
    }

    /** Keeps a snapshot that arrived before the task's view asked for it. */
    public void preLoadTaskThumbnail(int taskId, ThumbnailData thumbnailData) {
        mThumbnailCache.put(taskId, thumbnailData);
    }

    /** Replaces the task's snapshot, e.g. with the one taken as a gesture went home. */
    public void forceUpdateTaskSnapShot(Task.TaskKey key, ThumbnailData thumbnailData) {
        mThumbnailCache.put(key.id, thumbnailData);
    }

    private ArrayList<Task> loadTasks() {
        int userId = Process.myUserHandle().getIdentifier();
        List<ActivityManager.RecentTaskInfo> infos =
                ActivityManagerWrapper.getInstance().getRecentTasks(MAX_TASKS, userId);
        ArrayList<Task> tasks = new ArrayList<>();
        // The framework gives the newest first; the list here is oldest first.
        for (int i = infos.size() - 1; i >= 0; i--) {
            ActivityManager.RecentTaskInfo info = infos.get(i);
            // A task that a clear all just cleaned may still be in the framework's list.
            if (info.baseIntent == null
                    || ColorSpecialListHelper.getInstance().isCleanedTask(info.taskId)) {
                continue;
            }
            Task task = Task.from(new Task.TaskKey(info), info, false);
            loadLabelAndIcon(task);
            mThumbnailCache.updateThumbnail(task);
            tasks.add(task);
        }
        return tasks;
    }

    private void loadLabelAndIcon(Task task) {
        PackageManager pm = mContext.getPackageManager();
        ComponentName cn = task.getTopComponent();
        try {
            if (cn != null) {
                ActivityInfo ai = pm.getActivityInfo(cn, 0);
                task.title = String.valueOf(ai.loadLabel(pm));
                task.icon = ai.loadIcon(pm);
            } else {
                task.title = String.valueOf(pm.getApplicationLabel(
                        pm.getApplicationInfo(task.getPackageName(), 0)));
                task.icon = pm.getApplicationIcon(task.getPackageName());
            }
        } catch (PackageManager.NameNotFoundException e) {
            task.title = task.getPackageName();
            task.icon = pm.getDefaultActivityIcon();
        }
        task.titleDescription = task.title;
    }
}
