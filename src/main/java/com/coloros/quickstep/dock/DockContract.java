package com.coloros.quickstep.dock;

import android.graphics.Rect;

import com.android.quickstep.views.TaskView;

/**
 * The dock under recents and the recents view that it follows: the two scroll together, and a
 * task dismissed in recents takes its dock icon with it.
 */
public interface DockContract {

    /** The dock: a row of the recent tasks' icons. */
    interface Dock {
        /** Shows or hides the dock, fading when animated. */
        void show(boolean show, boolean isAnimate);

        /** Removes the task's icon, sliding its neighbours into its place. */
        void playDockIconDismissAnimation(TaskView taskView);

        /** Hides the dock in multi-window mode. */
        void onMultiWindowModeChanged(boolean isInMultiWindowMode);

        /** Follows a scroll of recents to the given position. */
        void scrollDock(int x, int y);

        /** Sizes the icons and centres the dock on targetY, one recents page to one icon. */
        void calculateLocation(Rect insets, int targetY, int recentsPageSpacing);
    }

    /** The recents view that a dock follows. */
    interface Recent {
    }
}
