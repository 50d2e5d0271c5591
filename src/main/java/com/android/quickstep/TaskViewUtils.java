package com.android.quickstep;

import android.view.View;

import com.android.launcher3.BaseDraggingActivity;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/** What the launch of a task from recents works with. */
public final class TaskViewUtils {

    private TaskViewUtils() { }

    /**
     * The task view of recents that {@code v} launches: {@code v} itself when it is one, else the
     * task view of the task that opens among {@code targets}; null when no task view launches.
     */
    public static TaskView findTaskViewToLaunch(BaseDraggingActivity activity, View v,
            RemoteAnimationTargetCompat[] targets) {
        if (v instanceof TaskView) {
            return (TaskView) v;
        }
        if (targets == null || !(activity.getOverviewPanel() instanceof RecentsView)) {
            return null;
        }
        RecentsView recentsView = activity.getOverviewPanel();
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                return recentsView.getTaskView(target.taskId);
            }
        }
        return null;
    }
}
