package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.PagedView;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.launcher3.util.OverScroller;
import com.android.quickstep.RecentsModel;
import com.android.quickstep.util.RecentsOrientedState;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oppo.launcher.R;

import java.util.ArrayList;

/**
 * Recents: lays out one {@link TaskView} a page for the recent tasks that the model gives, the
 * newest first, each a fraction of the view's size with the neighbours peeking in. Tasks are
 * launched from their views, dismissed one by one, or all at once.
 */
public abstract class RecentsView<T extends StatefulActivity> extends PagedView {
    /** Share of the view's width and height that one task takes. */
    private static final float TASK_SIZE_FRACTION = 0.6f;
    private static final long DISMISS_TASK_DURATION = 300;
    /** Sent by GoogleActionsActivity and the voice assistant: show recents. */
    public static final String ACTION_GA_ENTER = "com.action.GAENTER";
    /** Sent by GoogleActionsActivity and the voice assistant: clear the recent tasks. */
    public static final String ACTION_GA_CLEAN = "com.action.GABREENOCLEAN";

    /** A task's place relative to the centre while recents scrolls. */
    public static class ScrollState {
        public boolean isRtl;
        /** 0 on the centre, 1 a page or more away. */
        public float linearInterpolation;
    }

    /** A page that follows the scrolling: told its place on each scroll. */
    public interface PageCallbacks {

        default void onPageScroll(ScrollState scrollState) {
        }
    }

    private final ScrollState mScrollState = new ScrollState();

    protected final T mActivity;
    protected final RecentsModel mModel;
    protected final RecentsOrientedState mOrientationState;
    protected int mTaskViewStartIndex = 0;
    protected int mRunningTaskId = -1;
    protected int mTaskListChangeId = -1;
    protected boolean mOverviewStateEnabled;
    protected PendingAnimation mPendingAnimation;
    protected int mTaskWidth;
    protected int mTaskHeight;
    /** How far the current task stands out alone (its modal state): 0 not at all, 1 fully. */
    public float mTaskModalness = 0;

    private final BroadcastReceiver mAssistantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_GA_ENTER.equals(intent.getAction())) {
                showRecents();
            } else if (ACTION_GA_CLEAN.equals(intent.getAction())) {
                mTaskListChangeId = mModel.getTasks(tasks -> {
                    applyLoadPlan(tasks);
                    dismissAllTasks(null);
                });
            }
        }
    };

    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = BaseActivity.fromContext(context);
        mModel = RecentsModel.INSTANCE.get(context);
        mOrientationState = new RecentsOrientedState(context);
        setPageSpacing(getResources().getDimensionPixelSize(R.dimen.recents_page_spacing));
    }

    public PagedOrientationHandler getPagedOrientationHandler() {
        return mOrientationState.getOrientationHandler();
    }

    public RecentsOrientedState getPagedViewOrientedState() {
        return mOrientationState;
    }

    public OverScroller getScroller() {
        return mScroller;
    }

    /** Leaves home for its state, e.g. when the user taps outside the tasks. */
    public abstract void startHome();

    /** Brings recents up, as the assistant asks. */
    protected abstract void showRecents();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(ACTION_GA_ENTER);
        filter.addAction(ACTION_GA_CLEAN);
        getContext().registerReceiver(mAssistantReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mAssistantReceiver);
    }

    /** Called while the launcher moves to or from the recents state: entering loads the tasks. */
    public void setOverviewStateEnabled(boolean enabled) {
        mOverviewStateEnabled = enabled;
        if (enabled) {
            reloadIfNeeded();
        }
    }

    /** Loads the tasks again unless the shown list is still the model's latest. */
    public void reloadIfNeeded() {
        if (!mModel.isTaskListValid(mTaskListChangeId)) {
            mTaskListChangeId = mModel.getTasks(this::applyLoadPlan);
        }
    }

    /** Shows the given tasks, oldest first in the list, newest on the first page. */
    protected void applyLoadPlan(ArrayList<Task> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            removeTasksViewsAndClearAllButton();
            onTaskStackUpdated();
            return;
        }
        int taskCount = tasks.size();
        while (getTaskViewCount() < taskCount) {
            addView(createTaskView());
        }
        while (getTaskViewCount() > taskCount) {
            removeView(getTaskViewAt(getTaskViewCount() - 1));
        }
        for (int i = taskCount - 1; i >= 0; --i) {
            TaskView tv = getTaskViewAt(taskCount - i - 1);
            tv.bind(tasks.get(i), mOrientationState);
            tv.resetViewTransforms();
        }
        onTaskStackUpdated();
    }

    protected TaskView createTaskView() {
        return (TaskView) LayoutInflater.from(getContext()).inflate(R.layout.task, this, false);
    }

    /** Called after the shown tasks changed. */
    protected void onTaskStackUpdated() {
        if (mCurrentPage >= getChildCount()) {
            setCurrentPage(Math.max(0, getChildCount() - 1));
        }
        for (int i = 0; i < getTaskViewCount(); i++) {
            getTaskViewAt(i).onTaskListVisibilityChanged(true);
        }
    }

    public int getTaskViewCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TaskView) {
                count++;
            }
        }
        return count;
    }

    public TaskView getTaskViewAt(int index) {
        int seen = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TaskView) {
                if (seen == index) {
                    return (TaskView) child;
                }
                seen++;
            }
        }
        return null;
    }

    public TaskView getTaskView(int taskId) {
        for (int i = 0; i < getTaskViewCount(); i++) {
            TaskView tv = getTaskViewAt(i);
            if (tv.getTask() != null && tv.getTask().key.id == taskId) {
                return tv;
            }
        }
        return null;
    }

    /** The page of the task's view, or -1 when it isn't shown. */
    public int getTaskIndexForId(int taskId) {
        TaskView tv = getTaskView(taskId);
        return tv == null ? -1 : indexOfChild(tv);
    }

    public void setCurrentTask(int runningTaskId) {
        mRunningTaskId = runningTaskId;
    }

    public TaskView getRunningTaskView() {
        return getTaskView(mRunningTaskId);
    }

    public int getRunningTaskIndex() {
        TaskView tv = getRunningTaskView();
        return tv == null ? -1 : indexOfChild(tv);
    }

    /** Called by a task view after it asked the framework to start its task. */
    public void onTaskLaunched(boolean success) {
        if (success) {
            mTaskListChangeId = -1;
        }
    }

    /** Takes the task out of recents: with animate, it slides up and fades first. */
    public void dismissTask(TaskView taskView, boolean animate, boolean removeTask) {
        PendingAnimation anim = createTaskDismissAnimation(taskView, removeTask,
                animate ? DISMISS_TASK_DURATION : 0);
        runDismissAnimation(anim);
    }

    public PendingAnimation createTaskDismissAnimation(TaskView taskView, boolean removeTask,
            long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        anim.add(ObjectAnimator.ofFloat(taskView, View.TRANSLATION_Y, -taskView.getHeight()));
        anim.add(ObjectAnimator.ofFloat(taskView, View.ALPHA, 0f));
        anim.addEndListener(endState -> {
            if (endState.isSuccess) {
                if (removeTask) {
                    removeTask(taskView, indexOfChild(taskView), endState);
                }
                removeView(taskView);
                onTaskStackUpdated();
            } else {
                taskView.resetViewTransforms();
            }
        });
        return anim;
    }

    /** Asks the framework to drop the task; subclasses may keep some tasks. */
    protected void removeTask(TaskView taskView, int taskViewIndex,
            PendingAnimation.EndState endState) {
        if (taskView.getTask() != null) {
            ActivityManagerWrapper.getInstance().removeTask(taskView.getTask().key.id);
        }
    }

    /** The Clear All button: dismisses every task. */
    public void dismissAllTasks(View view) {
        runDismissAnimation(createAllTasksDismissAnimation(DISMISS_TASK_DURATION));
    }

    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        ArrayList<TaskView> taskViews = new ArrayList<>();
        for (int i = 0; i < getTaskViewCount(); i++) {
            TaskView tv = getTaskViewAt(i);
            taskViews.add(tv);
            anim.add(ObjectAnimator.ofFloat(tv, View.ALPHA, 0f));
        }
        anim.addEndListener(endState -> {
            if (endState.isSuccess) {
                for (TaskView tv : taskViews) {
                    removeTask(tv, indexOfChild(tv), endState);
                }
                removeTasksViewsAndClearAllButton();
                onTaskStackUpdated();
            }
        });
        return anim;
    }

    protected void runDismissAnimation(PendingAnimation pendingAnim) {
        mPendingAnimation = pendingAnim;
        AnimatorSet set = pendingAnim.buildAnim();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPendingAnimation = null;
            }
        });
        set.start();
    }

    /** Removes every task view. */
    protected void removeTasksViewsAndClearAllButton() {
        for (int i = getTaskViewCount() - 1; i >= 0; i--) {
            removeView(getTaskViewAt(i));
        }
    }

    /** Clears the shown tasks, e.g. when recents is left. */
    public void reset() {
        mRunningTaskId = -1;
        mTaskListChangeId = -1;
        for (int i = 0; i < getTaskViewCount(); i++) {
            getTaskViewAt(i).resetViewTransforms();
        }
        setCurrentPage(0);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        updateCurveProperties();
    }

    /** Scales and dims each task by its distance from the centre of the screen. */
    protected void updateCurveProperties() {
        if (mPageScrolls == null || getChildCount() == 0) {
            return;
        }
        int step = mTaskWidth + mPageSpacing;
        mScrollState.isRtl = mIsRtl;
        for (int i = 0; i < getTaskViewCount() && i < mPageScrolls.length; i++) {
            TaskView tv = getTaskViewAt(i);
            int index = indexOfChild(tv);
            float distance = step == 0 ? 0 : Math.abs(getScrollX() - mPageScrolls[index])
                    / (float) step;
            mScrollState.linearInterpolation = Math.min(1f, distance);
            tv.onPageScroll(mScrollState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mTaskWidth = Math.round((width - getPaddingLeft() - getPaddingRight()) * TASK_SIZE_FRACTION);
        mTaskHeight = Math.round((height - getPaddingTop() - getPaddingBottom())
                * TASK_SIZE_FRACTION);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mTaskWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mTaskHeight, MeasureSpec.EXACTLY));
        }
    }

    /** Tasks sit side by side, centred, one page a task, the current one in the middle. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        if (mPageScrolls == null || mPageScrolls.length != count) {
            mPageScrolls = new int[count];
        }
        int width = right - left;
        int height = bottom - top;
        int startLeft = (width - mTaskWidth) / 2;
        int childTop = (height - mTaskHeight) / 2;
        int step = mTaskWidth + mPageSpacing;
        for (int i = 0; i < count; i++) {
            int index = mIsRtl ? count - 1 - i : i;
            int childLeft = startLeft + i * step;
            getChildAt(index).layout(childLeft, childTop, childLeft + mTaskWidth,
                    childTop + mTaskHeight);
            mPageScrolls[index] = i * step;
        }
        mMinScroll = 0;
        mMaxScroll = count == 0 ? 0 : (count - 1) * step;
        if (mScroller.isFinished()) {
            updateCurrentPageScroll();
        }
        mFirstLayout = false;
    }
}
