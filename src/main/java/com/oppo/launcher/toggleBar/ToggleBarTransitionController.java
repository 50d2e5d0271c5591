/*
 * Sets the toggle bar's translation for each launcher state, both for instant state changes and as
 * part of animated transitions. setState and setStateWithAnimation both go through
 * setToggleBarProperty, which asks the state for its toggle bar scale-and-translation and writes
 * only the X and Y translations to the root view. The no-animation setter applies them at once,
 * while a PendingAnimation records them as animated properties eased by the same interpolator.
 */
package com.oppo.launcher.toggleBar;

import android.view.View;

import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.testing.TestProtocol;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.animation.AnimationConstant;

public class ToggleBarTransitionController implements StateManager.StateHandler<LauncherState> {

    private static final String TAG = "ToggleBarTransitionController";

    private Launcher mLauncher;
    private ToggleBarRootView mToggleBarView;
    private View mToggleBarRootView;

    public ToggleBarTransitionController(Launcher launcher) {
        mLauncher = launcher;
        // Views are taken from the toggle bar manager once, so the manager must have created them
        // before this controller is built.
        mToggleBarView = mLauncher.getToggleBarManager().getToggleBarView();
        mToggleBarRootView = mLauncher.getToggleBarManager().getToggleBarRootView();
    }

    @Override
    public void setState(LauncherState state) {
        setToggleBarProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState state, StateAnimationConfig config,
            PendingAnimation anim) {
        setToggleBarProperty(state, anim);
    }

    private void setToggleBarProperty(LauncherState state, PropertySetter setter) {
        // Only ColorBaseLauncherState supplies toggle bar values; any other state is logged and
        // leaves the view as it is.
        if (state instanceof ColorBaseLauncherState) {
            float finalX, finalY;
            LauncherState.ScaleAndTranslation scaleAndTranslation =
                    ((ColorBaseLauncherState) state).getToggleBarScaleAndTranslation(mLauncher);
            // set translationX
            finalX = scaleAndTranslation.translationX;
            // set translationY
            finalY = scaleAndTranslation.translationY;
            // The scale part of scaleAndTranslation is not applied.
            setter.setFloat(mToggleBarRootView, LauncherAnimUtils.VIEW_TRANSLATE_X,
                    finalX, AnimationConstant.PATH_INTERPOLATOR_4);
            setter.setFloat(mToggleBarRootView, LauncherAnimUtils.VIEW_TRANSLATE_Y,
                    finalY, AnimationConstant.PATH_INTERPOLATOR_4);
            DebugLog.debug(TAG, "setToggleBarProperty -- scaleAndTranslation = " +
                    scaleAndTranslation + ", state" +
                    TestProtocol.stateOrdinalToString(state.ordinal));
        } else {
            DebugLog.w(TAG, "do not support this state: " + state);
        }
    }

}
