package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.AllAppsState;
import com.android.launcher3.states.BackgroundAppState;
import com.android.launcher3.states.IconFallenDownState;
import com.android.launcher3.states.NormalState;
import com.android.launcher3.states.OverviewState;
import com.android.launcher3.states.PagePreviewState;
import com.android.launcher3.states.QuickSwitchState;
import com.android.launcher3.states.ToggleBarState;
import com.android.launcher3.testing.TestProtocol;

/**
 * A state of the launcher: where its parts stand and how long the move into it takes.
 */
public abstract class LauncherState implements BaseState<LauncherState> {

    public static final float NO_OFFSET = 0;
    public static final float NO_SCALE = 1;

    private static final LauncherState[] sAllStates = new LauncherState[8];

    public static final LauncherState NORMAL =
            new NormalState(TestProtocol.NORMAL_STATE_ORDINAL);
    public static final LauncherState ALL_APPS =
            new AllAppsState(TestProtocol.ALL_APPS_STATE_ORDINAL);
    public static final LauncherState OVERVIEW =
            new OverviewState(TestProtocol.OVERVIEW_STATE_ORDINAL);
    public static final LauncherState BACKGROUND_APP =
            new BackgroundAppState(TestProtocol.BACKGROUND_APP_STATE_ORDINAL);
    public static final LauncherState QUICK_SWITCH =
            new QuickSwitchState(TestProtocol.QUICK_SWITCH_STATE_ORDINAL);
    /** The edit mode: the workspace shrinks above the toggle bar. */
    public static final LauncherState TOGGLE_BAR =
            new ToggleBarState(TestProtocol.TOGGLE_BAR_STATE_ORDINAL);
    /** The pages shown as thumbnails. */
    public static final LauncherState PAGE_PREVIEW =
            new PagePreviewState(TestProtocol.PAGE_PREVIEW_STATE_ORDINAL);
    /** The icons dropped down within the thumb's reach. */
    public static final LauncherState ICON_FALLEN_DOWN =
            new IconFallenDownState(TestProtocol.ICON_FALLEN_DOWN_STATE_ORDINAL);

    /** Shows the recents view. */
    public static final int FLAG_OVERVIEW_UI = 1 << 2;

    public final int ordinal;
    /** Whether the state shows the recents view rather than the workspace. */
    public final boolean overviewUi;
    private final int mFlags;

    public LauncherState(int id, int flags) {
        ordinal = id;
        mFlags = flags;
        overviewUi = (flags & FLAG_OVERVIEW_UI) != 0;
        sAllStates[id] = this;
    }

    public static LauncherState[] values() {
        return sAllStates.clone();
    }

    @Override
    public final boolean hasFlag(int mask) {
        return (mFlags & mask) != 0;
    }

    @Override
    public int getTransitionDuration(Context context) {
        return 300;
    }

    /** Back from any state leads to NORMAL. */
    @Override
    public LauncherState getHistoryForState(LauncherState previousState) {
        return NORMAL;
    }

    /** Back in this state: the launcher moves to the state that back leads to from here. */
    public void onBackPressed(Launcher launcher) {
        if (this != NORMAL) {
            StateManager<LauncherState> stateManager = launcher.getStateManager();
            stateManager.goToState(getHistoryForState(stateManager.getLastState()));
        }
    }

    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, NO_OFFSET);
    }

    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, NO_OFFSET);
    }

    /** The scale and the horizontal offset of the recents view. */
    public float[] getOverviewScaleAndOffset(Launcher launcher) {
        return new float[] {NO_SCALE, NO_OFFSET};
    }

    public float getOverviewScrimAlpha(Launcher launcher) {
        return 0;
    }

    public float getWorkspaceScrimAlpha(Launcher launcher) {
        return 0;
    }

    /** How far the wallpaper zooms out in this state, from 0 (not at all) to 1. */
    public float getDepth(Context context) {
        return 0f;
    }

    /** 0 when all apps fills the screen, 1 when it is hidden below. */
    public float getVerticalProgress(Launcher launcher) {
        return 1f;
    }

    /** Called when the launcher starts moving into this state. */
    public void onStateEnabled(Launcher launcher) { }

    /** Called when the launcher starts moving out of this state. */
    public void onStateDisabled(Launcher launcher) { }

    /** Called when the launcher has settled in this state. */
    public void onStateTransitionEnd(Launcher launcher) { }

    @Override
    public String toString() {
        return TestProtocol.stateOrdinalToString(ordinal);
    }

    /** How a part of the launcher is scaled and moved in a state. */
    public static class ScaleAndTranslation {
        public float scale;
        public float translationX;
        public float translationY;

        public ScaleAndTranslation(float scale, float translationX, float translationY) {
            this.scale = scale;
            this.translationX = translationX;
            this.translationY = translationY;
        }

        @Override
        public String toString() {
            return "scale=" + scale + " translation=(" + translationX + ", " + translationY + ")";
        }
    }
}
