package com.android.launcher3;

import static com.android.launcher3.anim.Interpolators.LINEAR;

import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.graphics.WorkspaceAndHotseatScrim;

/** Moves the parts of the workspace to what a state of the launcher shows. */
public class WorkspaceStateTransitionAnimation {

    private final Launcher mLauncher;

    public WorkspaceStateTransitionAnimation(Launcher launcher) {
        mLauncher = launcher;
    }

    /** Sets the tint over the workspace and hotseat to that of {@code state}. */
    public void setScrim(PropertySetter propertySetter, LauncherState state) {
        WorkspaceAndHotseatScrim scrim = mLauncher.getDragLayer().getScrim();
        propertySetter.setFloat(scrim, WorkspaceAndHotseatScrim.SCRIM_PROGRESS,
                state.getWorkspaceScrimAlpha(mLauncher), LINEAR);
    }
}
