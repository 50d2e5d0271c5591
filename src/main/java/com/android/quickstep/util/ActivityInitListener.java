package com.android.quickstep.util;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.util.ActivityTracker;

import java.util.function.BiPredicate;

/**
 * Tells a gesture when the activity that recents lives in exists, and whether it was already
 * shown.
 */
public class ActivityInitListener<T extends BaseActivity> implements
        ActivityTracker.SchedulerCallback<T> {

    private final BiPredicate<T, Boolean> mOnInitListener;
    private final ActivityTracker<T> mActivityTracker;
    private boolean mIsRegistered = false;

    /**
     * @param onInitListener gets the activity and whether it was already started; returns true to
     *                       hear about the next one too.
     */
    public ActivityInitListener(BiPredicate<T, Boolean> onInitListener,
            ActivityTracker<T> tracker) {
        mOnInitListener = onInitListener;
        mActivityTracker = tracker;
    }

    @Override
    public final boolean init(T activity) {
        if (!mIsRegistered) {
            return false;
        }
        return mOnInitListener.test(activity, activity.isStarted());
    }

    public void register() {
        mIsRegistered = true;
        mActivityTracker.schedule(this);
    }

    public void unregister() {
        mIsRegistered = false;
        mActivityTracker.clearReference(this);
    }
}
