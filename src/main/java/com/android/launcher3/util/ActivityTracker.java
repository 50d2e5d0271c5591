package com.android.launcher3.util;

import java.lang.ref.WeakReference;

/**
 * Remembers the last created activity of a kind, without keeping it alive.
 */
public final class ActivityTracker<T> {

    private WeakReference<T> mCurrentActivity = new WeakReference<>(null);

    public <R extends T> R getCreatedActivity() {
        return (R) mCurrentActivity.get();
    }

    /** Called from the activity's onCreate. */
    public void handleCreate(T activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    /** Called from the activity's onDestroy; a newer activity of the kind stays tracked. */
    public void onActivityDestroyed(T activity) {
        if (mCurrentActivity.get() == activity) {
            mCurrentActivity.clear();
        }
    }
}
