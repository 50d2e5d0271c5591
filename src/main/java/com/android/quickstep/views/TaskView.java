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
import com.android.launcher3.util.ViewPool;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.quickstep.util.RecentsOrientedState;
import com.coloros.quickstep.views.ColorTaskMenuView;
import com.oppo.launcher.R;

import java.util.function.Consumer;

/**
 * One recent task in recents: its snapshot and icon. A tap starts the task again; a dismiss takes
 * it out of recents.
 */
public class TaskView extends FrameLayout implements RecentsView.PageCallbacks,
        ViewPool.Reusable {

    /** How the scale and dim follow a task's distance from the centre while recents scrolls. */
    protected static final Interpolator CURVE_INTERPOLATOR = Interpolators.ACCEL_2;
    /** Scale of a task one page away from the centre. */
    private static final float EDGE_SCALE_DOWN_FACTOR = 0.03f;

    protected final BaseDraggingActivity mActivity;
    protected Task mTask;
    /** The open menu of the task, if any. */
    protected ColorTaskMenuView mMenuView;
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
    /** The alpha that recents gives the task, e.g. as it fades in. */
    private float mStableAlpha = 1;
    protected float mFullscreenProgress;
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

    /** The task is the one that ran when recents came up. */
    public boolean isRunningTask() {
        RecentsView rv = getRecentsView();
        return rv != null && rv.getRunningTaskView() == this;
    }

    public void setStableAlpha(float parentAlpha) {
        mStableAlpha = parentAlpha;
        setAlpha(mStableAlpha);
    }

    /** As the task grows to the whole screen its icon fades. */
    public void setFullscreenProgress(float progress) {
        mFullscreenProgress = progress;
        if (getIconView() != null) {
            getIconView().setAlpha(1 - progress);
        }
    }

    /** Whether the snapshot shows; it is hidden while the task's own window stands in for it. */
    public void setShowScreenshot(boolean showScreenshot) {
        if (mSnapshotView != null) {
            mSnapshotView.setVisibility(showScreenshot ? VISIBLE : INVISIBLE);
        }
    }

    /** Shows the mark of a task that starts quickly; the base view has none. */
    public void showLightningAnimation() {
    }

    public void cancelLightningAnimation() {
    }

    /** Tells that the app's quick start goes off as its task goes; the base view doesn't. */
    public void showQuickStartupExitToastIfNeed() {
    }

    @Override
    public void onRecycle() {
        resetViewTransforms();
        setShowScreenshot(true);
        onTaskListVisibilityChanged(false);
    }

    /** Puts back the transforms that a dismiss or launch animation left. */
    protected void resetViewTransforms() {
        setTranslationX(0f);
        setTranslationY(0f);
        setAlpha(mStableAlpha);
        setCurveScale(1f);
        setFullscreenProgress(0);
    }
}
