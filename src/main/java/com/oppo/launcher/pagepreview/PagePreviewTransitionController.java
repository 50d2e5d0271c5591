/*
 * Moves the page preview layout to the translation that the target launcher state asks for. Both
 * StateHandler entry points go through one helper. An instant state change writes the values at
 * once through the no-animation setter. An animated change adds the same property changes to the
 * pending animation. The layout is looked up once, in the constructor, and reused for every state
 * change.
 */
package com.oppo.launcher.pagepreview;

import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.states.StateAnimationConfig;
import com.oppo.launcher.Launcher;

public class PagePreviewTransitionController implements StateManager.StateHandler<LauncherState> {
    private Launcher mLauncher;
    private PagePreviewRoot mPagePreviewLayout;

    public PagePreviewTransitionController(Launcher l) {
        mLauncher = l;
        // Reads the layout from the page preview manager once, so that manager must already exist
        // on the launcher when this controller is built.
        mPagePreviewLayout = mLauncher.getPagePreviewManager().getPagePreviewLayout();
    }

    @Override
    public void setState(LauncherState state) {
        // NO_ANIM_PROPERTY_SETTER writes the final values immediately, so this path and the
        // animated path end at the same translation.
        setPagePreviewLayoutProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState,
            StateAnimationConfig config, PendingAnimation setter) {
        // The config is not read here; only the target state decides the end values, and the
        // setter turns them into animations.
        setPagePreviewLayoutProperty(toState, setter);
    }

    private void setPagePreviewLayoutProperty(LauncherState state, PropertySetter setter) {
        // States that are not ColorBaseLauncherState leave the layout wherever it was last placed.
        if (state instanceof ColorBaseLauncherState) {
            ColorBaseLauncherState baseState = (ColorBaseLauncherState) state;
            LauncherState.ScaleAndTranslation scaleAndTranslation =
                    baseState.getPagePreviewScaleAndTranslation(mLauncher);

            // Only translationX and translationY of the returned ScaleAndTranslation are applied;
            // its scale is not used here.
            setter.setFloat(mPagePreviewLayout, LauncherAnimUtils.VIEW_TRANSLATE_X,
                    scaleAndTranslation.translationX, null);
            setter.setFloat(mPagePreviewLayout, LauncherAnimUtils.VIEW_TRANSLATE_Y,
                    scaleAndTranslation.translationY, null);
        }
    }
}
