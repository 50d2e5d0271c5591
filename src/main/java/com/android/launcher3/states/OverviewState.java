/*
 * Defines recents as a state entered in 250 ms, with the overview scrim alpha and the depth both
 * at 1 and the workspace pages kept from snapping.
 */
package com.android.launcher3.states;

import android.content.Context;

import com.android.launcher3.Launcher;

/**
 * Recents: the task cards over a dimmed workspace.
 */
public class OverviewState extends ColorBaseLauncherState {

    public OverviewState(int id) {
        this(id, FLAG_DISABLE_RESTORE | FLAG_OVERVIEW_UI);
    }

    /**
     * Lets subclasses pass their own flags while keeping every value below.
     */
    protected OverviewState(int id, int flags) {
        super(id, flags);
    }

    @Override
    public int getTransitionDuration(Context context) {
        return 250;
    }

    @Override
    public float getOverviewScrimAlpha(Launcher launcher) {
        return 1f;
    }

    @Override
    public float getDepth(Context context) {
        return 1f;
    }

    @Override
    public boolean canSnapWorkspacePage(Launcher launcher) {
        return false;
    }
}
