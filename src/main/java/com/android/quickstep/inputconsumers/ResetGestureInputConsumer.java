package com.android.quickstep.inputconsumers;

import android.view.MotionEvent;

import com.android.quickstep.InputConsumer;
import com.android.quickstep.TaskAnimationManager;

/**
 * Takes a touch that starts while a recents animation still runs: the animation ends in the app,
 * so that the touch reaches it.
 */
public class ResetGestureInputConsumer implements InputConsumer {

    private final TaskAnimationManager mTaskAnimationManager;

    public ResetGestureInputConsumer(TaskAnimationManager taskAnimationManager) {
        mTaskAnimationManager = taskAnimationManager;
    }

    @Override
    public int getType() {
        return TYPE_RESET_GESTURE;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && mTaskAnimationManager.isRecentsAnimationRunning()) {
            mTaskAnimationManager.finishRunningRecentsAnimation(false);
        }
    }
}
