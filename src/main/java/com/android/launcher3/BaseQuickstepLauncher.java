package com.android.launcher3;

import com.android.launcher3.statehandlers.DepthController;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.coloros.quickstep.views.ColorRecentsView;

import java.util.List;

/**
 * The launcher with recents built in: the base that the gesture navigation and the recents view
 * work with.
 */
public abstract class BaseQuickstepLauncher extends Launcher {

    private DepthController mDepthController;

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
