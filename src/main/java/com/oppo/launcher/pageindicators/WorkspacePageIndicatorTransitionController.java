/*
 * Moves the workspace page indicator to the translation a launcher state asks for, acting as a
 * StateManager handler. The immediate path and the animated path share one method and differ only
 * in the PropertySetter. The no-animation setter applies the values at once, while the
 * PendingAnimation adds them to the running transition. Only ColorBaseLauncherState states supply
 * a target, so any other state leaves the indicator where it is.
 */
package com.oppo.launcher.pageindicators;

import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.states.StateAnimationConfig;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;

public class WorkspacePageIndicatorTransitionController implements StateManager.StateHandler<LauncherState> {
    private static String TAG = "WorkspacePageIndicatorTransitionController";

    private Launcher mLauncher;
    private ColorPageIndicator mPageIndicator;

    public WorkspacePageIndicatorTransitionController(Launcher launcher) {
        mLauncher = launcher;
        // The indicator is fetched once here, so the workspace must already exist when this
        // controller is built.
        mPageIndicator = mLauncher.getWorkspace().getPageIndicator();
    }

    @Override
    public void setState(final LauncherState state) {
        // Jumps straight to the target offsets with no animation.
        setPageIndicatorProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(final LauncherState toState,
            final StateAnimationConfig config, final PendingAnimation animation) {
        // The config is not read; only the target state and the pending animation matter.
        setPageIndicatorProperty(toState, animation);
    }

    private void setPageIndicatorProperty(final LauncherState state, PropertySetter setter) {
        // States of any other type are ignored, so the indicator keeps its current offset.
        if (state instanceof ColorBaseLauncherState) {
            LauncherState.ScaleAndTranslation scaleAndTranslation = ((ColorBaseLauncherState)
                    state).getPageIndicatorScaleAndTranslation(mLauncher);
            // The start values only feed the log line; the setter is given just the end values.
            float startTransX = mPageIndicator.getTranslationX();
            float endTransX = scaleAndTranslation.translationX;
            float startTransY = mPageIndicator.getTranslationY();
            float endTransY = scaleAndTranslation.translationY;
            DebugLog.d(TAG, "setPageIndicatorProperty startTransX = " + startTransX
                    + " , endTransX = " + endTransX + " , startTransY = " + startTransY +
                    " , endTransY = " + endTransY);
            setter.setFloat(mPageIndicator, LauncherAnimUtils.VIEW_TRANSLATE_X,
                    endTransX, null);
            setter.setFloat(mPageIndicator, LauncherAnimUtils.VIEW_TRANSLATE_Y,
                    endTransY, null);
        }
    }
}
