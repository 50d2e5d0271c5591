package com.coloros.quickstep.dock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.ViewPool;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.recents.model.Task;

/**
 * One recent task's icon in the dock. The icon is shown only while the dock says it is near the
 * centre; icons farther from the centre are drawn smaller.
 */
public class DockIconView extends ImageView implements ViewPool.Reusable,
        RecentsView.PageCallbacks {
    // An icon a page or more from the centre is drawn at this scale.
    private static final float EDGE_SCALE = 0.8f;

    private Task mTask;

    public DockIconView(Context context) {
        this(context, null);
    }

    public DockIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Task task) {
        mTask = task;
        setContentDescription(task.titleDescription != null ? task.titleDescription : task.title);
    }

    public void unbind() {
        mTask = null;
        setImageDrawable(null);
        setContentDescription(null);
    }

    public Task getTask() {
        return mTask;
    }

    /** Shows the task's icon while the icon is in the dock's visible range, and drops it after. */
    public void onIconListVisibilityChanged(boolean visible) {
        if (mTask == null) {
            return;
        }
        setImageDrawable(visible ? mTask.icon : null);
    }

    /** Puts back the transforms that a dismiss or scroll left. */
    public void resetViewStatus() {
        setTranslationX(0f);
        setTranslationZ(0f);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }

    @Override
    public void onPageScroll(RecentsView.ScrollState scrollState) {
        float scale = 1f - Interpolators.ACCEL_2.getInterpolation(scrollState.linearInterpolation)
                * (1f - EDGE_SCALE);
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onRecycle() {
        resetViewStatus();
    }
}
