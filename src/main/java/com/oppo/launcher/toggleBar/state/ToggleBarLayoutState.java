/*
 * State named "layout" that creates a ToggleBarLayoutUIController, keeps a typed reference to it,
 * and reports that workspace pages cannot snap while it is active.
 */
package com.oppo.launcher.toggleBar.state;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.toggleBar.uiController.ToggleBarBaseUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarLayoutUIController;

public class ToggleBarLayoutState extends ToggleBarBaseState {
    /**
     * Filled in by createUIController while the base constructor runs; because there is no
     * initializer, the assignment survives the rest of construction.
     */
    private ToggleBarLayoutUIController mUiController;

    public static final String LAYOUT_STATE = "layout";

    public ToggleBarLayoutState(Launcher launcher) {
        super(launcher, LAYOUT_STATE);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        mUiController = new ToggleBarLayoutUIController(mLauncher);
        return mUiController;
    }

    public ToggleBarBaseUIController getUiController() {
        return mUiController;
    }

    @Override
    public boolean canSnapWorkspacePage() {
        return false;
    }

}
