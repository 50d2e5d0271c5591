package com.android.quickstep;

import android.app.ActivityManager;
import android.content.Intent;

import com.android.systemui.shared.recents.model.ThumbnailData;

/**
 * The state of one gesture: the task it started over, the activity interface of the launcher that
 * it goes to, where it ends, and how far its recents animation got.
 */
public class GestureState implements RecentsAnimationCallbacks.RecentsAnimationListener {

    /** Where a gesture ends. */
    public enum GestureEndTarget {
        HOME(true, 1, false),
        RECENTS(true, 12, true),
        NEW_TASK(false, 13, true),
        LAST_TASK(false, 13, false);

        /** Whether the launcher is shown at the end. */
        public final boolean isLauncher;
        /** The container logged for the end. */
        public final int containerType;
        /** Whether recents stays attached to the app's window while it animates there. */
        public final boolean recentsAttachedToAppWindow;

        GestureEndTarget(boolean isLauncher, int containerType,
                boolean recentsAttachedToAppWindow) {
            this.isLauncher = isLauncher;
            this.containerType = containerType;
            this.recentsAttachedToAppWindow = recentsAttachedToAppWindow;
        }
    }

    public static final int STATE_END_TARGET_SET = 1 << 0;
    public static final int STATE_END_TARGET_ANIMATION_FINISHED = 1 << 1;
    public static final int STATE_RECENTS_ANIMATION_STARTED = 1 << 3;
    public static final int STATE_RECENTS_ANIMATION_CANCELED = 1 << 4;
    public static final int STATE_RECENTS_ANIMATION_FINISHED = 1 << 5;
    public static final int STATE_RECENTS_ANIMATION_ENDED =
            STATE_RECENTS_ANIMATION_CANCELED | STATE_RECENTS_ANIMATION_FINISHED;

    /** Where the gesture before this one ended, for the next one to read. */
    private static GestureEndTarget sLastEndTarget;

    private final BaseActivityInterface mActivityInterface;
    private final Intent mOverviewIntent;
    private final int mGestureId;
    private final boolean mPreviousGestureToNewTask;
    private final MultiStateCallback mStateCallback = new MultiStateCallback();

    private ActivityManager.RunningTaskInfo mRunningTask;
    private GestureEndTarget mEndTarget;
    private int mLastStartedTaskId = -1;

    public GestureState(OverviewComponentObserver componentObserver, int gestureId) {
        // Overview is this launcher's own state when it is the home app, else its own activity.
        mActivityInterface = componentObserver.isHomeAndOverviewSame()
                ? LauncherActivityInterface.INSTANCE : FallbackActivityInterface.INSTANCE;
        mOverviewIntent = componentObserver.getOverviewIntent();
        mGestureId = gestureId;
        mPreviousGestureToNewTask = sLastEndTarget == GestureEndTarget.NEW_TASK;
    }

    /** A gesture that no launcher takes, e.g. one that only resets the previous one. */
    public GestureState() {
        mActivityInterface = null;
        mOverviewIntent = new Intent();
        mGestureId = -1;
        mPreviousGestureToNewTask = false;
    }

    public BaseActivityInterface getActivityInterface() {
        return mActivityInterface;
    }

    public Intent getOverviewIntent() {
        return mOverviewIntent;
    }

    public int getGestureId() {
        return mGestureId;
    }

    /** Whether the gesture before this one switched to another task. */
    public boolean isPreviousGestureToNewTask() {
        return mPreviousGestureToNewTask;
    }

    public ActivityManager.RunningTaskInfo getRunningTask() {
        return mRunningTask;
    }

    public int getRunningTaskId() {
        return mRunningTask != null ? mRunningTask.taskId : -1;
    }

    /** Sets the task that the gesture started over. */
    public void updateRunningTask(ActivityManager.RunningTaskInfo runningTask) {
        mRunningTask = runningTask;
    }

    /** Notes the task that the gesture started, when it switched to another one. */
    public void updateLastStartedTaskId(int lastStartedTaskId) {
        mLastStartedTaskId = lastStartedTaskId;
    }

    public int getLastStartedTaskId() {
        return mLastStartedTaskId;
    }

    public GestureEndTarget getEndTarget() {
        return mEndTarget;
    }

    public void setEndTarget(GestureEndTarget target) {
        mEndTarget = target;
        sLastEndTarget = target;
        mStateCallback.setState(STATE_END_TARGET_SET);
    }

    public void setState(int stateFlag) {
        mStateCallback.setState(stateFlag);
    }

    public boolean hasState(int stateMask) {
        return mStateCallback.hasStates(stateMask);
    }

    /** Runs the callback once the states are all reached. */
    public void runOnceAtState(int stateMask, Runnable callback) {
        mStateCallback.runOnceAtState(stateMask, callback);
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationController controller,
            RecentsAnimationTargets targets) {
        mStateCallback.setState(STATE_RECENTS_ANIMATION_STARTED);
    }

    @Override
    public void onRecentsAnimationCanceled(ThumbnailData thumbnailData) {
        mStateCallback.setState(STATE_RECENTS_ANIMATION_CANCELED);
    }

    @Override
    public void onRecentsAnimationFinished(RecentsAnimationController controller) {
        mStateCallback.setState(STATE_RECENTS_ANIMATION_FINISHED);
    }
}
