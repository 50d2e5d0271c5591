package com.android.quickstep;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.popup.SystemShortcut;
import com.android.quickstep.views.TaskView;

/** Makes one entry of a task's menu, or null when the entry doesn't apply to the task. */
public interface TaskShortcutFactory {

    SystemShortcut getShortcut(BaseDraggingActivity activity, TaskView view);
}
