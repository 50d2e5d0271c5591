/*
 * State named "effect" whose only specialization is creating a ToggleBarEffectUIController; all
 * lifecycle and back handling comes from ToggleBarBaseState.
 */
package com.oppo.launcher.toggleBar.state;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.toggleBar.uiController.ToggleBarBaseUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarEffectUIController;

public class ToggleBarEffectState extends ToggleBarBaseState {
    private static final String TAG = "ToggleBarEffectState";
    public static final String EFFECT_STATE = "effect";
    private static final boolean DEBUG_ENABLE = false;

    public ToggleBarEffectState(Launcher launcher) {
        super(launcher, EFFECT_STATE);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        // mLauncher is already set by the base constructor when this runs.
        return new ToggleBarEffectUIController(mLauncher);
    }
}
