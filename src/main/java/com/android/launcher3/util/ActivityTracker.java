package com.android.launcher3.util;

import static com.android.launcher3.util.Executors.MAIN_EXECUTOR;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Remembers the last created activity of a kind, without keeping it alive, and runs the callbacks
 * that wait for it.
 */
public final class ActivityTracker<T> {

    private WeakReference<T> mCurrentActivity = new WeakReference<>(null);
    private final ArrayList<SchedulerCallback<T>> mPendingCallbacks = new ArrayList<>();

    public <R extends T> R getCreatedActivity() {
        return (R) mCurrentActivity.get();
    }

    /** Called from the activity's onCreate. */
    public void handleCreate(T activity) {
        mCurrentActivity = new WeakReference<>(activity);
        initIfPending();
    }

    /** Called from the activity's onDestroy; a newer activity of the kind stays tracked. */
    public void onActivityDestroyed(T activity) {
        if (mCurrentActivity.get() == activity) {
            mCurrentActivity.clear();
        }
    }

    /** Runs the callback, on the main thread, once the activity exists. */
    public void schedule(SchedulerCallback<T> callback) {
        mPendingCallbacks.add(callback);
        MAIN_EXECUTOR.execute(this::initIfPending);
    }

    public void clearReference(SchedulerCallback<T> callback) {
        mPendingCallbacks.remove(callback);
    }

    private void initIfPending() {
        T activity = mCurrentActivity.get();
        if (activity == null) {
            return;
        }
        for (SchedulerCallback<T> callback : new ArrayList<>(mPendingCallbacks)) {
            if (mPendingCallbacks.remove(callback) && callback.init(activity)) {
                mPendingCallbacks.add(callback);
            }
        }
    }

    /** Waits for the activity. */
    public interface SchedulerCallback<T> {
        /** Called with the activity; returns true to be called again for the next one. */
        boolean init(T activity);
    }
}
