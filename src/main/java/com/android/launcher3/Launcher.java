package com.android.launcher3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.views.ActivityContext;

import java.util.List;

/**
 * The home screen activity: it shows the workspace and the hotseat and moves between the
 * launcher's states.
 */
public class Launcher extends StatefulActivity<LauncherState> {

    public final Handler mHandler = new Handler(Looper.getMainLooper());

    protected StateManager<LauncherState> mStateManager;
    private ModelWriter mModelWriter;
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
    public DragLayer getDragLayer() {
        return findViewById(R.id.drag_layer);
    }

    /** The launcher behind a view's activity context. */
    public static Launcher cast(ActivityContext activityContext) {
        return (Launcher) activityContext;
    }

    public ModelWriter getModelWriter() {
        if (mModelWriter == null) {
            mModelWriter = new ModelWriter(this);
        }
        return mModelWriter;
    }

    public static Launcher getLauncher(android.content.Context context) {
        return fromContext(context);
    }
}
