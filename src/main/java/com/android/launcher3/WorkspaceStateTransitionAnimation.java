/*
 * Puts the workspace into the look of a launcher state by setting its scale, its X and Y
 * translation, the workspace-and-hotseat scrim and the overview scrim. setState and
 * setStateWithAnimation both go through setWorkspaceProperty and differ only in the PropertySetter
 * they pass. That setter decides whether the same target values are written at once or added as
 * animated changes, each with a linear interpolator.
 */
package com.android.launcher3;

import static com.android.launcher3.anim.Interpolators.LINEAR;

import com.android.launcher3.LauncherState.ScaleAndTranslation;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.graphics.OverviewScrim;
import com.android.launcher3.graphics.WorkspaceAndHotseatScrim;

/** Moves the parts of the workspace to what a state of the launcher shows. */
public class WorkspaceStateTransitionAnimation {

    private final Launcher mLauncher;

    public WorkspaceStateTransitionAnimation(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setState(LauncherState toState) {
        // The no-animation setter writes each target value straight onto its view, so the
        // workspace jumps to the state with nothing left to play.
        setWorkspaceProperty(toState, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    public void setStateWithAnimation(LauncherState toState, PendingAnimation animation) {
        // The PendingAnimation is passed as the PropertySetter, so each target value is added to
        // it as an animated change rather than written at once.
        setWorkspaceProperty(toState, animation);
    }

    /** Gives the workspace the scale, the translation and the scrims of {@code state}. */
    private void setWorkspaceProperty(LauncherState state, PropertySetter propertySetter) {
        ScaleAndTranslation scaleAndTranslation = state.getWorkspaceScaleAndTranslation(mLauncher);
        Workspace workspace = mLauncher.getWorkspace();
        propertySetter.setFloat(workspace, LauncherAnimUtils.SCALE_PROPERTY,
                scaleAndTranslation.scale, LINEAR);
        propertySetter.setFloat(workspace, LauncherAnimUtils.VIEW_TRANSLATE_X,
                scaleAndTranslation.translationX, LINEAR);
        propertySetter.setFloat(workspace, LauncherAnimUtils.VIEW_TRANSLATE_Y,
                scaleAndTranslation.translationY, LINEAR);
        setScrim(propertySetter, state);
        // The overview scrim's progress takes the state's overview scrim alpha and goes through
        // the same setter, so it changes together with the workspace.
        propertySetter.setFloat(mLauncher.getDragLayer().getOverviewScrim(),
                OverviewScrim.SCRIM_PROGRESS, state.getOverviewScrimAlpha(mLauncher), LINEAR);
    }

    /** Sets the tint over the workspace and hotseat to that of {@code state}. */
    public void setScrim(PropertySetter propertySetter, LauncherState state) {
        WorkspaceAndHotseatScrim scrim = mLauncher.getDragLayer().getScrim();
        propertySetter.setFloat(scrim, WorkspaceAndHotseatScrim.SCRIM_PROGRESS,
                state.getWorkspaceScrimAlpha(mLauncher), LINEAR);
    }
}
