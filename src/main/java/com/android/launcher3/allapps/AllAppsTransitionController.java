package com.android.launcher3.allapps;

import android.util.FloatProperty;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.states.StateAnimationConfig;

/**
 * Moves the all-apps drawer up and down with the launcher's state: at progress 0 the drawer
 * fills the screen over the faded-out home screen, at 1 it sits a shift range lower, out of
 * sight.
 */
public class AllAppsTransitionController implements StateHandler<LauncherState> {

    public static final FloatProperty<AllAppsTransitionController> ALL_APPS_PROGRESS =
            new FloatProperty<AllAppsTransitionController>("allAppsProgress") {
                @Override
                public void setValue(AllAppsTransitionController controller, float progress) {
                    controller.setProgress(progress);
                }

                @Override
                public Float get(AllAppsTransitionController controller) {
                    return controller.mProgress;
                }
            };

    private final Launcher mLauncher;
    private AllAppsContainerView mAppsView;
    private float mScrollRangeDelta;
    private float mShiftRange;
    private float mProgress = 1f;

    public AllAppsTransitionController(Launcher launcher) {
        mLauncher = launcher;
        mShiftRange = launcher.getDeviceProfile().heightPx;
    }

    /** Takes the drawer that this controller moves. */
    public void setupViews(AllAppsContainerView appsView) {
        mAppsView = appsView;
        setProgress(mProgress);
    }

    /** How far the drawer travels between fully open and hidden, in pixels. */
    public float getShiftRange() {
        return mShiftRange;
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Moves the drawer to {@code progress} of the shift range; it is hidden at 1. The home screen
     * and its dock fade out as the drawer comes up.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        if (mAppsView != null) {
            mAppsView.setTranslationY(progress * mShiftRange);
            mAppsView.setVisibility(progress >= 1f ? View.GONE : View.VISIBLE);
            mLauncher.getWorkspace().setAlpha(progress);
            mLauncher.getHotseat().setAlpha(progress);
        }
    }

    /** The part of the screen height that the drawer's search bar keeps out of the range. */
    public void setScrollRangeDelta(float delta) {
        mScrollRangeDelta = delta;
        mShiftRange = mLauncher.getDeviceProfile().heightPx - mScrollRangeDelta;
        setProgress(mProgress);
    }

    @Override
    public void setState(LauncherState state) {
        setProgress(state.getVerticalProgress(mLauncher));
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        animation.setFloat(this, ALL_APPS_PROGRESS, toState.getVerticalProgress(mLauncher),
                Interpolators.LINEAR);
    }
}
