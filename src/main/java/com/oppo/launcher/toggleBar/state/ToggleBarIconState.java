/*
 * State named "icon" that creates a ToggleBarIconUIController, keeps a typed reference to it, and
 * blocks workspace page snapping while active.
 */
package com.oppo.launcher.toggleBar.state;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.toggleBar.uiController.ToggleBarBaseUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarIconUIController;

public class ToggleBarIconState extends ToggleBarBaseState {
    /**
     * Assigned inside createUIController during the base constructor; because the field has no
     * initializer, that value is not reset afterwards.
     */
    private ToggleBarIconUIController mUiController;

    public static final String ICON_STATE = "icon";

    public ToggleBarIconState(Launcher launcher) {
        super(launcher, ICON_STATE);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        mUiController = new ToggleBarIconUIController(mLauncher);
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
