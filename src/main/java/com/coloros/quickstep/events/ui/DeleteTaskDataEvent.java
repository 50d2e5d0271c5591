/*
 * Event that carries the Task to be removed from the UI; the task is fixed when the event is
 * built.
 */
package com.coloros.quickstep.events.ui;

import com.android.systemui.shared.recents.model.Task;
import com.coloros.quickstep.events.EventBus;

/**
 * @Description 通知将该任务从UI中移除
 **/
public class DeleteTaskDataEvent extends EventBus.Event {
    public final Task task;

    public DeleteTaskDataEvent(Task task) {
        this.task = task;
    }
}
