package com.android.launcher3;

import android.os.Bundle;

import com.android.launcher3.statehandlers.DepthController;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.SysUINavigationMode.Mode;
import com.coloros.quickstep.views.ColorRecentsView;

import java.util.List;

/**
 * The launcher with recents built in: the base that the gesture navigation and the recents view
 * work with.
 */
public abstract class BaseQuickstepLauncher extends Launcher
        implements SysUINavigationMode.NavigationModeChangeListener {

    private DepthController mDepthController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysUINavigationMode.INSTANCE.get(this).addModeChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysUINavigationMode.INSTANCE.get(this).removeModeChangeListener(this);
    }

    /** The home screen's swipes follow the navigation mode: its touch controllers are made anew. */
    @Override
    public void onNavigationModeChanged(Mode newMode) {
        getDragLayer().recreateControllers();
    }

    @Override
    protected void collectStateHandlers(List<StateHandler> out) {
        super.collectStateHandlers(out);
        out.add(getDepthController());
    }

    @Override
    protected void beforeLauncherViewsSetup() {
        super.beforeLauncherViewsSetup();
        // The dock of task icons under recents follows the overview panel.
        ColorRecentsView recentsView = findViewById(R.id.overview_panel);
        recentsView.setupDockViewPanel(findViewById(R.id.overview_dock));
    }

    public DepthController getDepthController() {
        if (mDepthController == null) {
            mDepthController = new DepthController(this);
        }
        return mDepthController;
    }
}
