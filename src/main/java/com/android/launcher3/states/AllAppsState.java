/*
 * Defines the app drawer state: it takes 320 ms to enter, reports a vertical progress of 0 and
 * keeps the workspace pages from snapping while it is shown.
 */
package com.android.launcher3.states;

import android.content.Context;

import com.android.launcher3.Launcher;

/**
 * The app drawer, drawn up over the workspace.
 */
public class AllAppsState extends ColorBaseLauncherState {

    public AllAppsState(int id) {
        super(id, 0);
    }

    @Override
    public int getTransitionDuration(Context context) {
        return 320;
    }

    @Override
    public float getVerticalProgress(Launcher launcher) {
        return 0f;
    }

    @Override
    public boolean canSnapWorkspacePage(Launcher launcher) {
        return false;
    }
}
