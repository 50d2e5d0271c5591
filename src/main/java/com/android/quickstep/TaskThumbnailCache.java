package com.android.quickstep;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last snapshot of each task, by task id, and whether high-resolution snapshots may be
 * loaded now (not while the list flings fast).
 */
public class TaskThumbnailCache {

    /** Whether high-resolution thumbnails are loaded at the moment. */
    public static class HighResLoadingState {
        private boolean mFlingingFast;

        public void setFlingingFast(boolean flingingFast) {
            mFlingingFast = flingingFast;
        }

        public boolean isEnabled() {
            return !mFlingingFast;
        }
    }

    private final HighResLoadingState mHighResLoadingState = new HighResLoadingState();
    private final Map<Integer, ThumbnailData> mThumbnails = new HashMap<>();

    public HighResLoadingState getHighResLoadingState() {
        return mHighResLoadingState;
    }

    public synchronized void put(int taskId, ThumbnailData thumbnail) {
        mThumbnails.put(taskId, thumbnail);
    }

    /** Sets the task's thumbnail from the cache; a task never shot gets an empty one. */
    public synchronized ThumbnailData updateThumbnail(Task task) {
        ThumbnailData data = mThumbnails.get(task.key.id);
        task.thumbnail = data != null ? data : new ThumbnailData();
        return task.thumbnail;
    }

    public synchronized void remove(int taskId) {
        mThumbnails.remove(taskId);
    }
}
