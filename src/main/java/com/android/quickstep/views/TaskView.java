package com.android.quickstep.views;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.quickstep.util.RecentsOrientedState;
import com.oppo.launcher.R;

import java.util.function.Consumer;

/**
 * One recent task in recents: its snapshot and icon. A tap starts the task again; a dismiss takes
 * it out of recents.
 */
public class TaskView extends FrameLayout {

    protected Task mTask;
    protected TaskThumbnailView mSnapshotView;
    protected IconView mIconView;
    protected RecentsOrientedState mOrientationState;

    public TaskView(Context context) {
        this(context, null);
    }

    public TaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> launchTask(true));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSnapshotView = findViewById(R.id.snapshot);
        mIconView = findViewById(R.id.icon);
    }

    /** Shows the task: its snapshot, icon and label. */
    public void bind(Task task, RecentsOrientedState orientedState) {
        mTask = task;
        mOrientationState = orientedState;
        if (mSnapshotView != null) {
            mSnapshotView.bind(task);
        }
        setIcon(task.icon);
        setContentDescription(task.titleDescription);
    }

    public Task getTask() {
        return mTask;
    }

    public TaskThumbnailView getThumbnail() {
        return mSnapshotView;
    }

    public IconView getIconView() {
        return mIconView;
    }

    protected void setIcon(Drawable icon) {
        if (mIconView != null) {
            mIconView.setDrawable(icon);
        }
    }

    public void setOrientationState(RecentsOrientedState orientationState) {
        mOrientationState = orientationState;
    }

    public RecentsView getRecentsView() {
        return (RecentsView) getParent();
    }

    public void launchTask(boolean animate) {
        launchTask(animate, null);
    }

    /** Starts the task again; the callback is told whether the framework took the start. */
    public void launchTask(boolean animate, Consumer<Boolean> resultCallback) {
        if (mTask == null) {
            return;
        }
        ActivityOptions opts = animate
                ? ActivityOptions.makeScaleUpAnimation(this, 0, 0, getWidth(), getHeight())
                : ActivityOptions.makeCustomAnimation(getContext(), 0, 0);
        boolean success = ActivityManagerWrapper.getInstance().startActivityFromRecents(mTask.key,
                opts);
        if (!success) {
            Toast.makeText(getContext(), R.string.activity_not_available, Toast.LENGTH_SHORT)
                    .show();
        }
        if (resultCallback != null) {
            resultCallback.accept(success);
        }
        RecentsView rv = getRecentsView();
        if (rv != null) {
            rv.onTaskLaunched(success);
        }
    }

    /** Called when the task list shows or hides this view; a shown view loads its snapshot. */
    public void onTaskListVisibilityChanged(boolean visible) {
        if (mTask == null) {
            return;
        }
        if (mSnapshotView != null) {
            mSnapshotView.setThumbnail(mTask, visible ? mTask.thumbnail : null);
        }
    }

    /** Puts back the transforms that a dismiss or launch animation left. */
    protected void resetViewTransforms() {
        setTranslationX(0f);
        setTranslationY(0f);
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
    }
}
