package com.android.launcher3.states;

import com.android.launcher3.Launcher;

/**
 * The launcher behind an app that the user is swiping home: recents' cards follow the app.
 */
public class BackgroundAppState extends OverviewState {

    public BackgroundAppState(int id) {
        super(id, FLAG_DISABLE_RESTORE | FLAG_NON_INTERACTIVE | FLAG_OVERVIEW_UI);
    }

    @Override
    public float getOverviewScrimAlpha(Launcher launcher) {
        return 0f;
    }
}
