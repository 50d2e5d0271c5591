package com.android.quickstep;

import com.android.systemui.shared.system.RecentsAnimationControllerCompat;

/**
 * Owns the recents animation that a gesture starts: whether one runs, and finishing it.
 */
public class TaskAnimationManager {
    private RecentsAnimationControllerCompat mController;

    /** Called when the window manager hands over the controller of a started animation. */
    public void onRecentsAnimationStarted(RecentsAnimationControllerCompat controller) {
        mController = controller;
    }

    public boolean isRecentsAnimationRunning() {
        return mController != null && !mController.isFinished();
    }

    /** Finishes a running animation, leaving home on top with toHome, else the app. */
    public void finishRunningRecentsAnimation(boolean toHome) {
        if (isRecentsAnimationRunning()) {
            mController.finish(toHome, false);
        }
        mController = null;
    }

    /** Ends a running animation back in the app, e.g. when a new touch starts. */
    public void cancelRecentsAniamtionIfNeed() {
        finishRunningRecentsAnimation(false);
    }
}
