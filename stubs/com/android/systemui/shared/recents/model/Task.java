// Stand-in for SystemUI's shared library Task: a recent task as a plain value holder, built from the
// framework's RecentTaskInfo.
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.Objects;

public class Task {

    /** What identifies a task: its id, its intent and its user. */
    public static class TaskKey {
        public final int id;
        public final int windowingMode;
        public final Intent baseIntent;
        public final ComponentName sourceComponent;
        public final int userId;
        public long lastActiveTime;
        public final int displayId;

        public TaskKey(int id, int windowingMode, Intent intent, ComponentName sourceComponent,
                int userId, long lastActiveTime) {
            this(id, windowingMode, intent, sourceComponent, userId, lastActiveTime, 0);
        }

        public TaskKey(int id, int windowingMode, Intent intent, ComponentName sourceComponent,
                int userId, long lastActiveTime, int displayId) {
            this.id = id;
            this.windowingMode = windowingMode;
            this.baseIntent = intent;
            this.sourceComponent = sourceComponent;
            this.userId = userId;
            this.lastActiveTime = lastActiveTime;
            this.displayId = displayId;
        }

        /**
         * The windowing mode is fixed at 0 here, whereas the library's constructor reads it from
         * the task's configuration. Keys made this way therefore compare equal, and hash alike, by
         * id and user alone.
         */
        public TaskKey(ActivityManager.RecentTaskInfo t) {
            this(t.taskId, 0, t.baseIntent,
                    t.origActivity != null ? t.origActivity : t.baseIntent.getComponent(),
                    t.userId, t.lastActiveTime, t.displayId);
        }

        public ComponentName getComponent() {
            return baseIntent.getComponent();
        }

        public String getPackageName() {
            if (baseIntent.getComponent() != null) {
                return baseIntent.getComponent().getPackageName();
            }
            return baseIntent.getPackage();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TaskKey)) {
                return false;
            }
            TaskKey other = (TaskKey) o;
            return id == other.id && windowingMode == other.windowingMode && userId == other.userId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, windowingMode, userId);
        }

        @Override
        public String toString() {
            return "id=" + id + " user=" + userId + " component=" + sourceComponent;
        }
    }

    public TaskKey key;
    public Drawable icon;
    public ThumbnailData thumbnail;
    public String title;
    public String titleDescription;
    public int colorPrimary;
    public int colorBackground;
    public boolean isLaunchTarget;
    public boolean isStackTask;
    public boolean isSystemApp;
    public boolean isDockable;
    public ActivityManager.TaskDescription taskDescription;
    public int resizeMode;
    public ComponentName topActivity;
    public boolean isLocked;
    /** Set when the app can be started from its saved state (quick start-up). */
    public boolean isSupportQuickStartup;

    public Task(TaskKey key) {
        this.key = key;
        this.taskDescription = new ActivityManager.TaskDescription();
    }

    public Task(TaskKey key, Drawable icon, ThumbnailData thumbnail, String title,
            String titleDescription, int colorPrimary, int colorBackground, boolean isLaunchTarget,
            boolean isStackTask, boolean isSystemApp, boolean isDockable,
            ActivityManager.TaskDescription taskDescription, int resizeMode,
            ComponentName topActivity, boolean isLocked) {
        this.key = key;
        this.icon = icon;
        this.thumbnail = thumbnail;
        this.title = title;
        this.titleDescription = titleDescription;
        this.colorPrimary = colorPrimary;
        this.colorBackground = colorBackground;
        this.isLaunchTarget = isLaunchTarget;
        this.isStackTask = isStackTask;
        this.isSystemApp = isSystemApp;
        this.isDockable = isDockable;
        this.taskDescription = taskDescription;
        this.resizeMode = resizeMode;
        this.topActivity = topActivity;
        this.isLocked = isLocked;
    }

    /** A task for a framework RecentTaskInfo, with no icon, label or thumbnail loaded yet. */
    public static Task from(TaskKey key, ActivityManager.RecentTaskInfo info, boolean isLocked) {
        ActivityManager.TaskDescription td = info.taskDescription != null
                ? info.taskDescription : new ActivityManager.TaskDescription();
        return new Task(key, null, null, "", "", td.getPrimaryColor(), td.getBackgroundColor(),
                false, true, false, info.supportsMultiWindow, td, info.resizeMode,
                info.topActivity, isLocked);
    }

    public TaskKey getKey() {
        return key;
    }

    public ComponentName getTopComponent() {
        return topActivity != null ? topActivity : key.baseIntent.getComponent();
    }

    public String getTopComponentClassName() {
        ComponentName top = getTopComponent();
        return top == null ? "" : top.getClassName();
    }

    public String getPackageName() {
        return key.getPackageName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Task && key.equals(((Task) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "[" + key + "] " + title;
    }
}
