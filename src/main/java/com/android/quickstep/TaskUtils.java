package com.android.quickstep;

import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;

/** What recents reads from a task beyond its key. */
public final class TaskUtils {

    private TaskUtils() { }

    /**
     * Whether the task names itself: an applet of a cloned app that runs in a task of its own
     * sets its label in the task's description, and recents shows that title as it is.
     */
    public static boolean isUseMultiAppletsTitle(Task task) {
        return task.taskDescription != null
                && !TextUtils.isEmpty(task.taskDescription.getLabel());
    }
}
