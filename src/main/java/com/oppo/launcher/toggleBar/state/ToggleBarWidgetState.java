/*
 * State named "widget" that creates a ToggleBarWidgetUIController and, after the base create
 * builds the view, calls setWaitingForResult(null) on the launcher. Its resume and back overrides
 * only delegate to the base class.
 */
package com.oppo.launcher.toggleBar.state;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.toggleBar.uiController.ToggleBarBaseUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarWidgetUIController;

public class ToggleBarWidgetState extends ToggleBarBaseState {
    private static final boolean DEBUG_ENABLE = false;
    private static final String TAG = "ToggleBarWidgetState";

    public static final String WIDGET_STATE = "widget";

    public ToggleBarWidgetState(Launcher launcher) {
        super(launcher, WIDGET_STATE);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        return new ToggleBarWidgetUIController(mLauncher);
    }

    @Override
    public void create() {
        super.create();
        // Runs after super.create(), so the controller's view is built before this launcher call.
        mLauncher.setWaitingForResult(null);
    }

    @Override
    public void resume(boolean backResume) {
        super.resume(backResume);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
