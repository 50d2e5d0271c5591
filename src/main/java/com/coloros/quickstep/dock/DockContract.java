package com.coloros.quickstep.dock;

import android.graphics.Rect;

import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;

/**
 * How recents and the dock of task icons below it keep in step: the dock follows recents' pages,
 * scrolling and dismissals, and a tap or scroll on the dock moves recents.
 */
public interface DockContract {

    /** Recents, as the dock sees it. */
    interface Recent {
        /** Makes the page current without scrolling, as the dock settled on it. */
        void updateCurrentPage(int index);

        /** The task view that shows the task, or null. */
        TaskView findTaskView(Task task);
    }

    /** The dock, as recents sees it. */
    interface Dock {
        /** Takes the icon of the dismissed task out of the dock. */
        void playDockIconDismissAnimation(TaskView taskView);

        void show(boolean show, boolean isAnimate);

        /** Follows recents' scroll. */
        void scrollDock(int x, int y);

        /** Puts the dock at targetY, its pages as wide as recents' tasks. */
        void calculateLocation(Rect insets, int targetY, int recentsPageSpacing);

        void onMultiWindowModeChanged(boolean isInMultiWindowMode);
    }
}
