package com.android.quickstep.views;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.quickstep.util.RecentsOrientedState;
import com.oppo.launcher.R;

import java.util.function.Consumer;

/**
 * One recent task in recents: its snapshot and icon. A tap starts the task again; a dismiss takes
 * it out of recents.
 */
public class TaskView extends FrameLayout implements RecentsView.PageCallbacks {

    /** How the scale and dim follow a task's distance from the centre while recents scrolls. */
    protected static final Interpolator CURVE_INTERPOLATOR = Interpolators.ACCEL_2;
    /** Scale of a task one page away from the centre. */
    private static final float EDGE_SCALE_DOWN_FACTOR = 0.03f;

    protected final BaseDraggingActivity mActivity;
    protected Task mTask;
    /** The open menu of the task, if any. */
    protected View mMenuView;
    /** 0 in the list, 1 while the task is shown alone (its menu open). */
    protected float mModalness;
    /** Puts the task back in the list when its menu closes. */
    protected final OnAttachStateChangeListener mTaskMenuStateListener =
            new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) { }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (v == mMenuView) {
                        mMenuView = null;
                        mModalness = 0;
                    }
                }
            };
    private float mCurveScale = 1;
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
        mActivity = BaseDraggingActivity.fromContext(context);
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
        setTitle(task);
        setContentDescription(task.titleDescription);
    }

    /** Shows the task's label; the base view shows it only to accessibility. */
    public void setTitle(Task task) {
        setContentDescription(task == null ? null : task.titleDescription);
    }

    /** The task as a launcher item, e.g. for the shortcuts of its menu. */
    public WorkspaceItemInfo getItemInfo() {
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        if (mTask != null) {
            info.intent = new Intent(mTask.key.baseIntent);
            info.title = mTask.title;
            info.user = android.os.UserHandle.of(mTask.key.userId);
        }
        return info;
    }

    /** Opens the task's menu; true when it opened. The base view has none. */
    protected boolean showTaskMenu(int x) {
        return false;
    }

    /** Follows recents' scrolling: the farther from the centre, the smaller. */
    @Override
    public void onPageScroll(RecentsView.ScrollState scrollState) {
        float curveInterpolation =
                CURVE_INTERPOLATOR.getInterpolation(scrollState.linearInterpolation);
        setCurveScale(getCurveScaleForCurveInterpolation(curveInterpolation));
        if (mSnapshotView != null) {
            mSnapshotView.setDimAlpha(curveInterpolation * 0.4f);
        }
    }

    protected static float getCurveScaleForCurveInterpolation(float curveInterpolation) {
        return 1 - curveInterpolation * EDGE_SCALE_DOWN_FACTOR;
    }

    public void setCurveScale(float curveScale) {
        mCurveScale = curveScale;
        setScaleX(curveScale);
        setScaleY(curveScale);
    }

    public float getCurveScale() {
        return mCurveScale;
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
        setCurveScale(1f);
    }
}
