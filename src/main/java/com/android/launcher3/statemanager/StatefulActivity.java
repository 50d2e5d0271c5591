package com.android.launcher3.statemanager;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.statemanager.StateManager.StateHandler;

import java.util.List;

/**
 * An activity that moves between states of {@code STATE_TYPE} through a {@link StateManager}.
 */
public abstract class StatefulActivity<STATE_TYPE extends BaseState<STATE_TYPE>>
        extends BaseDraggingActivity {

    public abstract StateManager<STATE_TYPE> getStateManager();

    /** Adds the handlers that apply a state to this activity's views. */
    protected abstract void collectStateHandlers(List<StateHandler> out);

    /** Called when a move to {@code state} starts. */
    public void onStateSetStart(STATE_TYPE state) { }

    /** Called when the activity has settled in {@code state}. */
    public void onStateSetEnd(STATE_TYPE state) { }

    /** State changes animate only while the activity is started and shown. */
    public boolean shouldAnimateStateChange() {
        return !isForceInvisible() && isStarted();
    }

    /** Whether the activity is in {@code state}. */
    public boolean isInState(STATE_TYPE state) {
        return getStateManager().getState() == state;
    }

    /** Applies the current state again, for example after the device profile changed. */
    public void reapplyUi() {
        getStateManager().reapplyState(true);
    }
}
