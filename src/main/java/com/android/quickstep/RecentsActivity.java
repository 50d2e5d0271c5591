/*
 * Hosts the recents screen. onCreate builds the device profile, a state manager starting at the
 * default state and the layout, then registers the activity with the tracker. onStart and onStop
 * turn the recents view's overview state on and off, and onDestroy unregisters it. The getters
 * return the fields onCreate fills, so they are null before it runs.
 */
package com.android.quickstep;

import android.os.Bundle;
import android.view.View;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.util.ActivityTracker;
import com.android.quickstep.fallback.FallbackRecentsView;
import com.android.quickstep.fallback.RecentsDragLayer;
import com.android.quickstep.fallback.RecentsState;

import com.oppo.launcher.R;

import java.util.List;

/**
 * The recents screen shown when another app than this launcher is the home app: its recents view
 * shows the recent tasks while it is started. It is tracked while it lives, so that the gestures
 * and the lock manager can reach it.
 */
public class RecentsActivity extends StatefulActivity<RecentsState> {

    /**
     * One tracker shared by every instance: handleCreate in onCreate and onActivityDestroyed in
     * onDestroy bracket each one's registration.
     */
    public static final ActivityTracker<RecentsActivity> ACTIVITY_TRACKER = new ActivityTracker<>();

    private StateManager<RecentsState> mStateManager;
    private RecentsDragLayer mDragLayer;
    private FallbackRecentsView mFallbackRecentsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceProfile = InvariantDeviceProfile.INSTANCE.get(this).getDeviceProfile(this);
        mStateManager = new StateManager<>(this, RecentsState.DEFAULT);
        setContentView(R.layout.fallback_recents_activity);
        mDragLayer = findViewById(R.id.drag_layer);
        // Runs after setContentView, since the drag layer only exists once the layout is inflated.
        mDragLayer.recreateControllers();
        mFallbackRecentsView = findViewById(R.id.overview_panel);
        mFallbackRecentsView.setupDockViewPanel(findViewById(R.id.overview_dock));
        // Registered last, so the activity is reachable through the tracker only once its views
        // are set up.
        ACTIVITY_TRACKER.handleCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The overview state is on only between onStart and onStop.
        mFallbackRecentsView.setOverviewStateEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFallbackRecentsView.setOverviewStateEnabled(false);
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
        // Unchecked cast: a caller whose T does not fit the view gets a ClassCastException at its
        // own call site.
        return (T) mFallbackRecentsView;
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
