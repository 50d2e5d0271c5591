package com.android.quickstep;

import android.os.Bundle;
import android.view.View;

import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.util.ActivityTracker;
import com.android.quickstep.fallback.RecentsDragLayer;
import com.android.quickstep.fallback.RecentsState;

import java.util.List;

/**
 * The recents screen shown when another app than this launcher is the home app. It is tracked
 * while it lives, so that the gestures and the lock manager can reach it.
 */
public class RecentsActivity extends StatefulActivity<RecentsState> {

    public static final ActivityTracker<RecentsActivity> ACTIVITY_TRACKER = new ActivityTracker<>();

    private StateManager<RecentsState> mStateManager;
    private RecentsDragLayer mDragLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStateManager = new StateManager<>(this, RecentsState.DEFAULT);
        mDragLayer = new RecentsDragLayer(this, null);
        mDragLayer.recreateControllers();
        setContentView(mDragLayer);
        ACTIVITY_TRACKER.handleCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ACTIVITY_TRACKER.onActivityDestroyed(this);
    }

    @Override
    public StateManager<RecentsState> getStateManager() {
        return mStateManager;
    }

    @Override
    protected void collectStateHandlers(List<StateHandler> out) {
    }

    @Override
    public <T extends View> T getOverviewPanel() {
        return (T) mDragLayer;
    }

    @Override
    public View getRootView() {
        return mDragLayer;
    }

    @Override
    public RecentsDragLayer getDragLayer() {
        return mDragLayer;
    }
}
