/*
 * Tracks the activity's life-cycle state as bits in one int, which the start, resume, pause, stop,
 * user-leave and focus callbacks set and clear. A separate set of bits holds reasons to treat the
 * activity as invisible, and onStop clears it. Runnables queued with runOnceOnStart run once, at
 * the next onStart. Multi-window listeners are told of each mode change. fromContext walks
 * ContextWrapper base contexts until it reaches the activity.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.android.launcher3.logging.UserEventDispatcher;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;

/**
 * Base of the launcher's activities: keeps the device profile, the started / resumed flags and
 * the listeners for multi-window changes.
 */
public abstract class BaseActivity extends ColorBaseActivity implements ActivityContext {

    /**
     * Reasons kept in mForceInvisible. Each has its own bit, so they can be set and cleared
     * independently, and INVISIBLE_ALL (value 7) works as a mask for hasSomeInvisibleFlag.
     */
    public static final int INVISIBLE_BY_STATE_HANDLER = 1 << 0;
    public static final int INVISIBLE_BY_APP_TRANSITIONS = 1 << 1;
    public static final int INVISIBLE_BY_PENDING_FLAGS = 1 << 2;
    public static final int INVISIBLE_ALL = INVISIBLE_BY_STATE_HANDLER
            | INVISIBLE_BY_APP_TRANSITIONS | INVISIBLE_BY_PENDING_FLAGS;

    /**
     * Bits of mActivityFlags; the callbacks below set and clear them, and each is/has getter tests
     * one bit.
     */
    private static final int ACTIVITY_STATE_STARTED = 1 << 0;
    private static final int ACTIVITY_STATE_RESUMED = 1 << 1;
    private static final int ACTIVITY_STATE_DEFERRED_RESUMED = 1 << 2;
    private static final int ACTIVITY_STATE_WINDOW_FOCUSED = 1 << 3;
    private static final int ACTIVITY_STATE_USER_ACTIVE = 1 << 4;

    protected DeviceProfile mDeviceProfile;
    protected UserEventDispatcher mUserEventDispatcher;

    private final ArrayList<MultiWindowModeChangedListener> mMultiWindowModeChangedListeners =
            new ArrayList<>();
    private final ArrayList<Runnable> mOnStartCallbacks = new ArrayList<>();
    /**
     * Bitwise OR of the ACTIVITY_STATE_* bits now in force. It starts at 0, so nothing counts as
     * started or resumed before onStart and onResume run.
     */
    private int mActivityFlags;
    /**
     * Bitwise OR of the INVISIBLE_BY_* reasons; any non-zero value means force-invisible.
     */
    private int mForceInvisible;
    /**
     * Starts true and changes only through setActivityStopped; the life-cycle callbacks here never
     * touch it.
     */
    private boolean mActivityStopped = true;

    @Override
    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    public UserEventDispatcher getUserEventDispatcher() {
        // Created on the first request and reused afterwards.
        if (mUserEventDispatcher == null) {
            mUserEventDispatcher = UserEventDispatcher.newInstance(this);
        }
        return mUserEventDispatcher;
    }

    @Override
    protected void onStart() {
        // The started bit is set before super.onStart and the queued callbacks, so isStarted is
        // already true while they run.
        addActivityFlags(ACTIVITY_STATE_STARTED);
        super.onStart();
        // The queue is copied and cleared before running. A callback that calls runOnceOnStart
        // again is therefore kept for the next start, instead of running now or changing the list
        // while it is iterated.
        ArrayList<Runnable> callbacks = new ArrayList<>(mOnStartCallbacks);
        mOnStartCallbacks.clear();
        for (Runnable r : callbacks) {
            r.run();
        }
    }

    /** Runs the action the next time the activity starts. */
    public void runOnceOnStart(Runnable action) {
        mOnStartCallbacks.add(action);
    }

    @Override
    protected void onResume() {
        // Resuming also marks the user active again, after onUserLeaveHint or onStop cleared it.
        addActivityFlags(ACTIVITY_STATE_RESUMED | ACTIVITY_STATE_USER_ACTIVE);
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        removeActivityFlags(ACTIVITY_STATE_USER_ACTIVE);
        super.onUserLeaveHint();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Iterates from the end, so a listener that removes itself during its callback does not
        // make the loop skip the next one.
        for (int i = mMultiWindowModeChangedListeners.size() - 1; i >= 0; i--) {
            mMultiWindowModeChangedListeners.get(i).onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    protected void onStop() {
        // Stopping clears the started and user-active bits but leaves the resumed bit, which
        // onPause clears.
        removeActivityFlags(ACTIVITY_STATE_STARTED | ACTIVITY_STATE_USER_ACTIVE);
        // Every force-invisible reason is dropped on stop, so the next start begins visible unless
        // a reason is added again.
        mForceInvisible = 0;
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Clears both the resumed bit and the deferred-resume bit, so hasBeenResumed is false
        // after a pause either way.
        removeActivityFlags(ACTIVITY_STATE_RESUMED | ACTIVITY_STATE_DEFERRED_RESUMED);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            addActivityFlags(ACTIVITY_STATE_WINDOW_FOCUSED);
        } else {
            removeActivityFlags(ACTIVITY_STATE_WINDOW_FOCUSED);
        }
    }

    public boolean isStarted() {
        return (mActivityFlags & ACTIVITY_STATE_STARTED) != 0;
    }

    /** True once resumed, also when the resume work was deferred. */
    public boolean hasBeenResumed() {
        return (mActivityFlags & ACTIVITY_STATE_RESUMED) != 0;
    }

    public boolean isUserActive() {
        return (mActivityFlags & ACTIVITY_STATE_USER_ACTIVE) != 0;
    }

    /** The user is about to be back in the activity, as when a gesture goes home. */
    public void setHintUserWillBeActive() {
        addActivityFlags(ACTIVITY_STATE_USER_ACTIVE);
    }

    public boolean hasWindowFocus() {
        return (mActivityFlags & ACTIVITY_STATE_WINDOW_FOCUSED) != 0;
    }

    public int getActivityFlags() {
        return mActivityFlags;
    }

    protected void addActivityFlags(int flags) {
        // Sets the given bits with OR; bits already set stay set, so adding the same bits twice
        // changes nothing.
        mActivityFlags |= flags;
    }

    protected void removeActivityFlags(int flags) {
        // Clears the given bits with AND NOT and leaves the others: removing 0b00011 from 0b11011
        // leaves 0b11000.
        mActivityFlags &= ~flags;
    }

    /** Whether the activity counts as stopped, which the launcher sets around start and stop. */
    public boolean isActivityStopped() {
        return mActivityStopped;
    }

    public void setActivityStopped(boolean stopped) {
        mActivityStopped = stopped;
    }

    public void addMultiWindowModeChangedListener(MultiWindowModeChangedListener listener) {
        mMultiWindowModeChangedListeners.add(listener);
    }

    public void removeMultiWindowModeChangedListener(MultiWindowModeChangedListener listener) {
        mMultiWindowModeChangedListeners.remove(listener);
    }

    /** Marks the activity invisible for the reason in {@code flag}, while it still shows. */
    public void addForceInvisibleFlag(int flag) {
        // Adding the same reason twice still sets one bit, so one clear undoes it.
        mForceInvisible |= flag;
    }

    public void clearForceInvisibleFlag(int flag) {
        mForceInvisible &= ~flag;
    }

    public boolean isForceInvisible() {
        return mForceInvisible != 0;
    }

    /** Whether any of the reasons in {@code mask} keeps the activity invisible. */
    public boolean hasSomeInvisibleFlag(int mask) {
        // With mForceInvisible = INVISIBLE_BY_APP_TRANSITIONS (2), a mask of
        // INVISIBLE_BY_STATE_HANDLER (1) gives false, while INVISIBLE_ALL (7) gives true.
        return (mForceInvisible & mask) != 0;
    }

    /** Finds the BaseActivity behind {@code context}, unwrapping context wrappers. */
    public static <T extends BaseActivity> T fromContext(Context context) {
        // Recurses through the base context of each wrapper until it reaches the activity; a chain
        // that ends in a context that is not a wrapper throws. The cast to T is unchecked, so a
        // wrong T fails only where the caller uses the result.
        if (context instanceof BaseActivity) {
            return (T) context;
        } else if (context instanceof ContextWrapper) {
            return fromContext(((ContextWrapper) context).getBaseContext());
        } else {
            throw new IllegalArgumentException("Cannot find BaseActivity in parent tree");
        }
    }

    /** Told when the activity enters or leaves multi-window mode. */
    public interface MultiWindowModeChangedListener {
        void onMultiWindowModeChanged(boolean isInMultiWindowMode);
    }
}
