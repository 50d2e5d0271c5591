package com.android.quickstep;

import android.content.Intent;
import android.os.SystemClock;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;

/**
 * Owns the recents animation that a gesture starts: starting it, handing it on to the next gesture
 * while it runs, and finishing it.
 */
public class TaskAnimationManager implements RecentsAnimationCallbacks.RecentsAnimationListener {
    private RecentsAnimationControllerCompat mController;
    private RecentsAnimationController mRecentsController;
    private RecentsAnimationTargets mTargets;
    private RecentsAnimationCallbacks mCallbacks;
    /** The state of the gesture that the running animation belongs to, which hears of it. */
    private RecentsAnimationCallbacks.RecentsAnimationListener mLastGestureState;

    /**
     * Starts the recents animation for the gesture; its state and the listener hear when it runs.
     */
    public RecentsAnimationCallbacks startRecentsAnimation(
            RecentsAnimationCallbacks.RecentsAnimationListener gestureState, Intent intent,
            RecentsAnimationCallbacks.RecentsAnimationListener listener) {
        if (mCallbacks != null) {
            finishRunningRecentsAnimation(false);
        }
        mLastGestureState = gestureState;
        mCallbacks = new RecentsAnimationCallbacks();
        mCallbacks.addListener(this);
        mCallbacks.addListener(gestureState);
        mCallbacks.addListener(listener);
        ActivityManagerWrapper.getInstance().startRecentsActivity(intent,
                SystemClock.uptimeMillis(), mCallbacks, null, null);
        return mCallbacks;
    }

    /** Hands the running animation on to a new gesture, whose state hears of it from then. */
    public RecentsAnimationCallbacks continueRecentsAnimation(
            RecentsAnimationCallbacks.RecentsAnimationListener gestureState) {
        mCallbacks.removeListener(mLastGestureState);
        mLastGestureState = gestureState;
        mCallbacks.addListener(gestureState);
        if (mRecentsController != null) {
            gestureState.onRecentsAnimationStart(mRecentsController, mTargets);
        }
        return mCallbacks;
    }

    /** Tells a listener that joins late about the running animation. */
    public void notifyRecentsAnimationState(
            RecentsAnimationCallbacks.RecentsAnimationListener listener) {
        if (isRecentsAnimationRunning() && mRecentsController != null) {
            listener.onRecentsAnimationStart(mRecentsController, mTargets);
        }
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationController controller,
            RecentsAnimationTargets targets) {
        mRecentsController = controller;
        mTargets = targets;
        onRecentsAnimationStarted(controller.getController());
    }

    @Override
    public void onRecentsAnimationCanceled(ThumbnailData thumbnailData) {
        cleanUpRecentsAnimation();
    }

    @Override
    public void onRecentsAnimationFinished(RecentsAnimationController controller) {
        cleanUpRecentsAnimation();
    }

    /** Called when the window manager hands over the controller of a started animation. */
    public void onRecentsAnimationStarted(RecentsAnimationControllerCompat controller) {
        mController = controller;
    }

    public boolean isRecentsAnimationRunning() {
        return mController != null && !mController.isFinished();
    }

    /** Finishes a running animation, leaving home on top with toHome, else the app. */
    public void finishRunningRecentsAnimation(boolean toHome) {
        if (mRecentsController != null) {
            mRecentsController.finish(toHome, null);
        } else if (isRecentsAnimationRunning()) {
            mController.finish(toHome, false);
        }
        cleanUpRecentsAnimation();
    }

    /** Ends a running animation back in the app, e.g. when a new touch starts. */
    public void cancelRecentsAniamtionIfNeed() {
        finishRunningRecentsAnimation(false);
    }

    private void cleanUpRecentsAnimation() {
        if (mCallbacks != null) {
            mCallbacks.removeListener(mLastGestureState);
            mCallbacks.removeListener(this);
        }
        mController = null;
        mRecentsController = null;
        mTargets = null;
        mCallbacks = null;
        mLastGestureState = null;
    }
}
