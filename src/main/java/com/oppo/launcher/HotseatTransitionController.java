/*
 * Moves the hotseat for each launcher state, either setting it at once through the no-animation
 * setter or adding the change to a pending animation; both paths share one helper.
 */
package com.oppo.launcher;

import com.android.launcher3.Hotseat;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.states.StateAnimationConfig;

public class HotseatTransitionController implements StateManager.StateHandler<LauncherState> {

    private static final String TAG = "HotseatTransitionController";
    private Launcher mLauncher;
    private Hotseat mHotseat;

    public HotseatTransitionController(Launcher l) {
        mLauncher = l;
        mHotseat = l.getHotseat();
    }

    @Override
    public void setState(LauncherState state) {
        setHotseatProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState,
                                      StateAnimationConfig config, PendingAnimation animation) {
        setHotseatProperty(toState, animation);
    }

    private void setHotseatProperty(LauncherState state, PropertySetter propertySetter) {
        // Only ColorBaseLauncherState supplies a translation; for any other state the hotseat
        // keeps its current position and a warning is logged.
        if (state instanceof ColorBaseLauncherState) {
            LauncherState.ScaleAndTranslation hotseatScale = state.getHotseatScaleAndTranslation(mLauncher);
            // The state's translationX goes to the view's X translation and translationY to its Y;
            // the scale in the same value is not applied here.
            float ltrIntent = hotseatScale.translationX;
            float rtlIntent = hotseatScale.translationY;
            propertySetter.setFloat(mHotseat, LauncherAnimUtils.VIEW_TRANSLATE_X, ltrIntent,null);
            propertySetter.setFloat(mHotseat, LauncherAnimUtils.VIEW_TRANSLATE_Y, rtlIntent, null);
        } else {
            DebugLog.w(TAG, "do not support this state: " + state);
        }
    }
}
