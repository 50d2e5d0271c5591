package com.android.launcher3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.views.BaseDragLayer;

import java.util.List;

/**
 * The home screen activity: it shows the workspace and the hotseat and moves between the
 * launcher's states.
 */
public class Launcher extends StatefulActivity<LauncherState> {

    public final Handler mHandler = new Handler(Looper.getMainLooper());

    protected StateManager<LauncherState> mStateManager;
    private LauncherState mPrevLauncherState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStateManager = new StateManager<>(this, LauncherState.NORMAL);
        mPrevLauncherState = LauncherState.NORMAL;
    }

    @Override
    public StateManager<LauncherState> getStateManager() {
        return mStateManager;
    }

    @Override
    protected void collectStateHandlers(List<StateHandler> out) {
    }

    @Override
    public void onStateSetStart(LauncherState state) {
        super.onStateSetStart(state);
        if (mPrevLauncherState != state) {
            mPrevLauncherState.onStateDisabled(this);
            state.onStateEnabled(this);
        }
    }

    @Override
    public void onStateSetEnd(LauncherState state) {
        super.onStateSetEnd(state);
        state.onStateTransitionEnd(this);
        mPrevLauncherState = state;
    }

    @Override
    public <T extends View> T getOverviewPanel() {
        return findViewById(R.id.overview_panel);
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.launcher);
    }

    @Override
    public BaseDragLayer getDragLayer() {
        return findViewById(R.id.drag_layer);
    }

    public static Launcher getLauncher(android.content.Context context) {
        return fromContext(context);
    }
}
