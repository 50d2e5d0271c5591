package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.PagedView;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.SpringProperty;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.launcher3.util.ViewPool;
import com.android.quickstep.BaseActivityInterface;
import com.android.quickstep.RecentsModel;
import com.android.quickstep.util.RecentsOrientedState;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.coloros.quickstep.misc.ColorSpecialListHelper;
import com.coloros.quickstep.views.ColorClearAllPanelView;
import com.oppo.launcher.R;
import com.oppo.launcher.operators.VersionInfo;

import java.util.ArrayList;

/**
 * Recents: lays out one {@link TaskView} a page for the recent tasks that the model gives, the
 * newest first, in the task size that the activity's size strategy gives, the neighbours peeking
 * in; the clear all panel follows the tasks. Tasks are launched from their views, dismissed one by
 * one, or all at once.
 */
public abstract class RecentsView<T extends StatefulActivity> extends PagedView
        implements Insettable {
    private static final long DISMISS_TASK_DURATION = 300;
    /** Sent by GoogleActionsActivity and the voice assistant: show recents. */
    public static final String ACTION_GA_ENTER = "com.action.GAENTER";
    /** Sent by GoogleActionsActivity and the voice assistant: clear the recent tasks. */
    public static final String ACTION_GA_CLEAN = "com.action.GABREENOCLEAN";

    /** The alpha of the tasks, as the state animations fade recents in and out. */
    public static final FloatProperty<RecentsView> CONTENT_ALPHA =
            new FloatProperty<RecentsView>("contentAlpha") {
                @Override
                public void setValue(RecentsView view, float v) {
                    view.setContentAlpha(v);
                }

                @Override
                public Float get(RecentsView view) {
                    return view.getContentAlpha();
                }
            };

    /** 0 while the tasks are cards, 1 when the launched or running task fills the screen. */
    public static final FloatProperty<RecentsView> FULLSCREEN_PROGRESS =
            new FloatProperty<RecentsView>("fullscreenProgress") {
                @Override
                public void setValue(RecentsView view, float v) {
                    view.setFullscreenProgress(v);
                }

                @Override
                public Float get(RecentsView view) {
                    return view.mFullscreenProgress;
                }
            };

    /** How far the neighbours of the current task are pushed aside, in view widths. */
    public static final FloatProperty<RecentsView> ADJACENT_PAGE_OFFSET =
            new FloatProperty<RecentsView>("adjacentPageOffset") {
                @Override
                public void setValue(RecentsView view, float v) {
                    if (view.mAdjacentPageOffset != v) {
                        view.mAdjacentPageOffset = v;
                        view.updatePageOffsets();
                    }
                }

                @Override
                public Float get(RecentsView view) {
                    return view.mAdjacentPageOffset;
                }
            };

    /** A task's place relative to the centre while recents scrolls. */
    public static class ScrollState extends PagedOrientationHandler.CurveProperties {
        public boolean isRtl;
        /** 0 on the centre, 1 a page or more away. */
        public float linearInterpolation;
        /** How far the scroll is from the end of the tasks, where the clear all panel is. */
        public int scrollFromEdge;
    }

    /** A page that follows the scrolling: told its place on each scroll. */
    public interface PageCallbacks {

        default void onPageScroll(ScrollState scrollState) {
        }
    }

    protected final ScrollState mScrollState = new ScrollState();
    protected final Rect mTempRect = new Rect();
    private final PointF mTempPointF = new PointF();

    protected final T mActivity;
    protected final BaseActivityInterface mSizeStrategy;
    protected final RecentsModel mModel;
    protected final RecentsOrientedState mOrientationState;
    protected final ViewPool<TaskView> mTaskViewPool;
    protected final ColorClearAllPanelView mClearAllButton;
    protected boolean mIsClearAllButtonAdded;
    /** Whether the clear all panel stays out of the scroll range. */
    protected boolean mDisallowScrollToClearAll;
    protected int mTaskViewStartIndex = 0;
    protected int mRunningTaskId = -1;
    protected boolean mRunningTaskTileHidden;
    /** Stands for the running task until the model's list arrives. */
    protected Task mTmpRunningTask;
    protected int mTaskListChangeId = -1;
    protected boolean mOverviewStateEnabled;
    /** Whether the tasks' thumbnails follow the system's changes: while recents is in use. */
    protected boolean mHandleTaskStackChanges;
    /** A task whose view keeps its transforms while the list is reloaded. */
    protected int mIgnoreResetTaskId = -1;
    protected PendingAnimation mPendingAnimation;
    protected int mTaskWidth;
    protected int mTaskHeight;
    /** The room above a task's thumbnail that its header takes. */
    protected final int mTaskTopMargin;
    protected float mContentAlpha = 1;
    protected float mFullscreenProgress;
    protected float mAdjacentPageOffset;
    /** How far the current task stands out alone (its modal state): 0 not at all, 1 fully. */
    public float mTaskModalness = 0;
    /** While set, a content alpha of 0 leaves the view's visibility alone. */
    protected boolean mFreezeViewVisibility;
    /** Set while the state animation into recents runs. */
    public boolean isEnterStateAnimRunning;
    /** Set while the state animation out of recents runs. */
    public boolean isExitStateAnimRunning;
    /** The task view that a clear all keeps, until the others are removed. */
    protected TaskView mExceptedRemovedTaskView;
    /** Whether a deep clear needs no choice: every task but the running one is locked. */
    protected boolean shouldDeepClearOneKey;

    protected boolean mShowEmptyMessage;
    protected Layout mEmptyTextLayout;
    private final CharSequence mEmptyMessage;
    private final TextPaint mEmptyMessagePaint = new TextPaint();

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

    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr,
            BaseActivityInterface sizeStrategy) {
        super(context, attrs, defStyleAttr);
        mActivity = BaseActivity.fromContext(context);
        mSizeStrategy = sizeStrategy;
        mModel = RecentsModel.INSTANCE.get(context);
        mOrientationState = new RecentsOrientedState(context);
        mOrientationHandler = mOrientationState.getOrientationHandler();
        mTaskViewPool = new ViewPool<>(context, this, R.layout.task, 20, 10);
        mClearAllButton = (ColorClearAllPanelView) LayoutInflater.from(context)
                .inflate(R.layout.overview_clear_all_button, this, false);
        mClearAllButton.setOnClearAllClickListener(this::onClearAllClicked);
        mTaskTopMargin = getResources().getDimensionPixelSize(R.dimen.task_thumbnail_top_margin);
        mEmptyMessage = context.getText(R.string.recents_empty_message);
        mEmptyMessagePaint.setColor(0xFFFFFFFF);
        mEmptyMessagePaint.setAntiAlias(true);
        mEmptyMessagePaint.setTextSize(
                getResources().getDimension(R.dimen.recents_empty_message_text_size));
        setPageSpacing(getResources().getDimensionPixelSize(R.dimen.recents_page_spacing));
        setWillNotDraw(false);
    }

    public PagedOrientationHandler getPagedOrientationHandler() {
        return mOrientationState.getOrientationHandler();
    }

    public RecentsOrientedState getPagedViewOrientedState() {
        return mOrientationState;
    }

    public BaseActivityInterface getSizeStrategy() {
        return mSizeStrategy;
    }

    public ColorClearAllPanelView getClearAllButton() {
        return mClearAllButton;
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
        mHandleTaskStackChanges = enabled;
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
            addView(mTaskViewPool.getView(), mTaskViewStartIndex + getTaskViewCount());
        }
        while (getTaskViewCount() > taskCount) {
            removeView(getTaskViewAt(getTaskViewCount() - 1));
        }
        addClearAllButtonIfNeeded(taskCount);
        for (int i = taskCount - 1; i >= 0; --i) {
            TaskView tv = getTaskViewAt(taskCount - i - 1);
            tv.bind(tasks.get(i), mOrientationState);
        }
        if (mNextPage == INVALID_PAGE) {
            TaskView running = getRunningTaskView();
            setCurrentPage(running != null ? indexOfChild(running) : 0);
        }
        resetTaskVisuals();
        onTaskStackUpdated();
    }

    /** Called after the shown tasks changed. */
    protected void onTaskStackUpdated() {
        if (mCurrentPage >= getPageCount()) {
            setCurrentPage(Math.max(0, getPageCount() - 1));
        }
        updateEmptyMessage();
        loadVisibleTaskData();
    }

    /** The thumbnail of a task changed: its view shows the new one. */
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
        if (mHandleTaskStackChanges) {
            TaskView taskView = getTaskView(taskId);
            if (taskView != null && taskView.getTask() != null) {
                Task task = taskView.getTask();
                task.thumbnail = thumbnailData;
                taskView.getThumbnail().setThumbnail(task, thumbnailData);
                return task;
            }
        }
        return null;
    }

    /** Loads the thumbnails of the task views on screen and the ones next to them. */
    public void loadVisibleTaskData() {
        int[] range = getVisibleChildrenRange();
        for (int i = 0; i < getTaskViewCount(); i++) {
            int index = indexOfChild(getTaskViewAt(i));
            getTaskViewAt(i).onTaskListVisibilityChanged(index >= range[0] && index <= range[1]);
        }
    }

    /** Lets go of the shown tasks' thumbnails, e.g. before the views are bound again. */
    public void unloadVisibleTaskData() {
        for (int i = 0; i < getTaskViewCount(); i++) {
            getTaskViewAt(i).onTaskListVisibilityChanged(false);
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

    /** The task view of the current page, or null when that page is no task. */
    public TaskView getCurrentPageTaskView() {
        View page = getPageAt(getCurrentPage());
        return page instanceof TaskView ? (TaskView) page : null;
    }

    public void setCurrentTask(int runningTaskId) {
        if (mRunningTaskTileHidden) {
            setRunningTaskHidden(false);
        }
        mRunningTaskId = runningTaskId;
        // A clear all keeps the running task, so it never counts as cleaned.
        ColorSpecialListHelper.getInstance().setRunningTaskId(runningTaskId);
    }

    public TaskView getRunningTaskView() {
        return getTaskView(mRunningTaskId);
    }

    public int getRunningTaskIndex() {
        TaskView tv = getRunningTaskView();
        return tv == null ? -1 : indexOfChild(tv);
    }

    /**
     * A gesture brings recents up over the running task: a view stands for it at once, then the
     * model's tasks are loaded.
     */
    public void showCurrentTask(int runningTaskId) {
        if (shouldAddDummyTaskView(runningTaskId)) {
            TaskView taskView = mTaskViewPool.getView();
            addView(taskView, mTaskViewStartIndex);
            addClearAllButtonIfNeeded(getTaskViewCount());
            mTmpRunningTask = new Task(new Task.TaskKey(runningTaskId, 0, new Intent(),
                    null, 0, 0));
            taskView.bind(mTmpRunningTask, mOrientationState);
        }
        boolean wasHidden = mRunningTaskTileHidden;
        setCurrentTask(runningTaskId);
        setCurrentPage(getRunningTaskIndex());
        setRunningTaskViewShowScreenshot(false);
        setRunningTaskHidden(wasHidden);
        mTaskListChangeId = mModel.getTasks(this::applyLoadPlan);
    }

    /** Whether the running task has no view yet, so that one must stand for it. */
    protected boolean shouldAddDummyTaskView(int runningTaskId) {
        return runningTaskId != -1 && getTaskView(runningTaskId) == null;
    }

    /** Whether the running task's view shows its screenshot rather than nothing. */
    public void setRunningTaskViewShowScreenshot(boolean showScreenshot) {
        TaskView runningTaskView = getRunningTaskView();
        if (runningTaskView != null) {
            runningTaskView.setShowScreenshot(showScreenshot);
        }
    }

    /** Hides the running task's view, e.g. while its window itself moves with a gesture. */
    public void setRunningTaskHidden(boolean isHidden) {
        mRunningTaskTileHidden = isHidden;
        TaskView runningTask = getRunningTaskView();
        if (runningTask != null) {
            runningTask.setStableAlpha(isHidden ? 0 : mContentAlpha);
        }
    }

    /** Called by a task view after it asked the framework to start its task. */
    public void onTaskLaunched(boolean success) {
        if (success) {
            mTaskListChangeId = -1;
        }
    }

    /** Takes the task out of recents; with animateTaskView it also slides up and fades. */
    public void dismissTask(TaskView taskView, boolean animateTaskView, boolean removeTask) {
        runDismissAnimation(createTaskDismissAnimation(taskView, animateTaskView, removeTask,
                DISMISS_TASK_DURATION));
    }

    public PendingAnimation createTaskDismissAnimation(TaskView taskView, boolean animateTaskView,
            boolean shouldRemoveTask, long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        if (animateTaskView) {
            addDismissedTaskAnimations(taskView, duration, anim);
        }
        anim.addEndListener(endState -> {
            if (endState.isSuccess) {
                if (shouldRemoveTask) {
                    removeTask(taskView, indexOfChild(taskView), endState);
                }
                removeView(taskView);
                if (getTaskViewCount() == 0) {
                    removeClearAllButtonIfNeeded();
                    startHome();
                }
                onTaskStackUpdated();
            }
            resetTaskVisuals();
            mPendingAnimation = null;
        });
        return anim;
    }

    /** The dismissed task fades and leaves across the pages' axis. */
    protected void addDismissedTaskAnimations(View taskView, long duration, PendingAnimation anim) {
        anim.add(ObjectAnimator.ofFloat(taskView, View.ALPHA, 0f).setDuration(duration),
                Interpolators.ACCEL_2, SpringProperty.DEFAULT);
        int translate = mOrientationHandler.getTaskDismissDirectionFactor()
                * mOrientationHandler.getDismissTaskOffset(taskView);
        anim.add(ObjectAnimator.ofFloat(taskView, mOrientationHandler.getSecondaryViewTranslate(),
                translate).setDuration(duration), Interpolators.LINEAR, SpringProperty.DEFAULT);
    }

    /** Asks the framework to drop the task; subclasses may keep some tasks. */
    protected void removeTask(TaskView taskView, int taskViewIndex,
            PendingAnimation.EndState endState) {
        if (taskView.getTask() != null) {
            ActivityManagerWrapper.getInstance().removeTask(taskView.getTask().key.id);
        }
    }

    /** The clear all button: a deep clear asks first which background apps go too. */
    private void onClearAllClicked(View view) {
        if (VersionInfo.IS_REALME_BRAND && Settings.System.getInt(getContext().getContentResolver(),
                "UltimateCleanup", 0) == 1) {
            showDeepClearAllDialog(view);
        } else {
            dismissAllTasks(view);
        }
    }

    /** Asks which background apps a deep clear stops as well; here it just clears. */
    protected void showDeepClearAllDialog(View view) {
        dismissAllTasks(view);
    }

    /** Tells the clear all panel what a clear would leave. */
    protected void updateClearAllText() {
    }

    /** Dismisses every task. */
    public void dismissAllTasks(View view) {
        runDismissAnimation(createAllTasksDismissAnimation(DISMISS_TASK_DURATION));
    }

    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        ArrayList<TaskView> taskViews = new ArrayList<>();
        for (int i = 0; i < getTaskViewCount(); i++) {
            TaskView tv = getTaskViewAt(i);
            taskViews.add(tv);
            addDismissedTaskAnimations(tv, duration, anim);
        }
        anim.addEndListener(endState -> {
            if (endState.isSuccess) {
                for (TaskView tv : taskViews) {
                    removeTask(tv, indexOfChild(tv), endState);
                }
                removeTasksViewsAndClearAllButton();
                onTaskStackUpdated();
                startHome();
            }
            mPendingAnimation = null;
        });
        return anim;
    }

    protected void runDismissAnimation(PendingAnimation pendingAnim) {
        mPendingAnimation = pendingAnim;
        AnimatorSet set = pendingAnim.buildAnim();
        set.start();
    }

    /** Removes every task view, and the clear all panel with them. */
    protected void removeTasksViewsAndClearAllButton() {
        for (int i = getTaskViewCount() - 1; i >= 0; i--) {
            removeView(getTaskViewAt(i));
        }
        if (getTaskViewCount() == 0) {
            removeClearAllButtonIfNeeded();
        }
    }

    /** Puts the clear all panel after the tasks. */
    public void addClearAllButtonIfNeeded(int taskViewCount) {
        if (!mIsClearAllButtonAdded && taskViewCount > 0) {
            addView(mClearAllButton);
            mIsClearAllButtonAdded = true;
        }
    }

    public void removeClearAllButtonIfNeeded() {
        if (mIsClearAllButtonAdded) {
            removeView(mClearAllButton);
            mIsClearAllButtonAdded = false;
        }
    }

    public void setDisallowScrollToClearAll(boolean disallowScrollToClearAll) {
        if (mDisallowScrollToClearAll != disallowScrollToClearAll) {
            mDisallowScrollToClearAll = disallowScrollToClearAll;
            requestLayout();
        }
    }

    /** Lays the clear all panel out; as the last page it is laid out with the tasks. */
    public void layoutClearAllButton() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCurveProperties();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateTaskStartIndex(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof TaskView && child != mExceptedRemovedTaskView) {
            mTaskViewPool.recycle((TaskView) child);
        }
        updateTaskStartIndex(child);
    }

    /** Keeps the index of the first task view: the views before it are no tasks. */
    protected void updateTaskStartIndex(View affectingView) {
        if (affectingView instanceof TaskView || affectingView == mClearAllButton) {
            return;
        }
        int childCount = getChildCount();
        mTaskViewStartIndex = 0;
        while (mTaskViewStartIndex < childCount
                && !(getChildAt(mTaskViewStartIndex) instanceof TaskView)) {
            ++mTaskViewStartIndex;
        }
    }

    /** Clears the shown tasks' state, e.g. when recents is left. */
    public void reset() {
        setCurrentTask(-1);
        mIgnoreResetTaskId = -1;
        mTaskListChangeId = -1;
        mFullscreenProgress = 0;
        mTaskModalness = 0;
        unloadVisibleTaskData();
        resetTaskVisuals();
        setCurrentPage(0);
    }

    /** Puts back the transforms and alphas that animations left on the tasks. */
    public void resetTaskVisuals() {
        for (int i = getTaskViewCount() - 1; i >= 0; i--) {
            TaskView taskView = getTaskViewAt(i);
            if (mIgnoreResetTaskId != taskView.getTask().key.id) {
                taskView.resetViewTransforms();
                taskView.setStableAlpha(mContentAlpha);
            }
        }
        if (mRunningTaskTileHidden) {
            setRunningTaskHidden(true);
        }
        updateCurveProperties();
    }

    public void setContentAlpha(float alpha) {
        alpha = Utilities.boundToRange(alpha, 0, 1);
        mContentAlpha = alpha;
        for (int i = getTaskViewCount() - 1; i >= 0; i--) {
            TaskView taskView = getTaskViewAt(i);
            if (!mRunningTaskTileHidden || taskView.getTask().key.id != mRunningTaskId) {
                taskView.setStableAlpha(alpha);
            }
        }
        setVisibility(alpha > 0 ? VISIBLE : INVISIBLE);
    }

    public float getContentAlpha() {
        return mContentAlpha;
    }

    /** Grows the running task from its card to the whole screen as the progress goes to 1. */
    public void setFullscreenProgress(float fullscreenProgress) {
        mFullscreenProgress = fullscreenProgress;
        for (int i = 0; i < getTaskViewCount(); i++) {
            getTaskViewAt(i).setFullscreenProgress(fullscreenProgress);
        }
    }

    /** The scale that makes a task card fill the screen. */
    public float getMaxScaleForFullScreen() {
        getTaskSize(mTempRect);
        return mOrientationState.getFullScreenScaleAndPivot(mTempRect,
                mActivity.getDeviceProfile(), mTempPointF);
    }

    /** The rect of a task card, as the size strategy works it out for the activity. */
    public void getTaskSize(Rect outRect) {
        mSizeStrategy.calculateTaskSize(mActivity, mActivity.getDeviceProfile(), outRect,
                mOrientationHandler);
    }

    @Override
    public void setInsets(Rect insets) {
        mInsets.set(insets);
        resetPaddingFromTaskSize();
        updatePageSpacing();
        requestLayout();
    }

    /** The padding leaves the task card's rect for the pages. */
    protected void resetPaddingFromTaskSize() {
        getTaskSize(mTempRect);
        mTaskWidth = mTempRect.width();
        mTaskHeight = mTempRect.height();
        mTempRect.top -= mTaskTopMargin;
        setPadding(mTempRect.left - mInsets.left, mTempRect.top - mInsets.top,
                mActivity.getDeviceProfile().widthPx - mInsets.right - mTempRect.right,
                mActivity.getDeviceProfile().heightPx - mInsets.bottom - mTempRect.bottom);
    }

    /** The spacing between the tasks for the orientation that recents is drawn in. */
    protected void updatePageSpacing() {
    }

    /** Follows a change of the display's or the touch's rotation. */
    public void setLayoutRotation(int touchRotation, int displayRotation) {
        if (mOrientationState.update(touchRotation, displayRotation)) {
            updateOrientationHandler();
        }
    }

    protected void updateOrientationHandler() {
        mOrientationHandler = mOrientationState.getOrientationHandler();
        mIsRtl = mOrientationHandler.getRotation() == 0
                ? getLayoutDirection() == LAYOUT_DIRECTION_RTL : false;
        setLayoutDirection(mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        resetPaddingFromTaskSize();
        requestLayout();
    }

    /** Turns recents in place, when the activity itself does not turn with the display. */
    protected void animateRecentsRotationInPlace(int newRotation) {
        if (mOrientationState.canRecentsActivityRotate()) {
            return;
        }
        setLayoutRotation(newRotation, mOrientationState.getDisplayRotation());
        rotateAllChildTasks();
    }

    protected void rotateAllChildTasks() {
        for (int i = 0; i < getTaskViewCount(); i++) {
            getTaskViewAt(i).setOrientationState(mOrientationState);
        }
    }

    /** How far the running task's page is from the current scroll. */
    public int getScrollOffset() {
        return getScrollForPage(Math.max(getRunningTaskIndex(), 0))
                - mOrientationHandler.getPrimaryScroll(this);
    }

    /** One-shot: whether a gesture should go back to the page it started on. */
    public boolean forceReturnToCurrentPage() {
        return false;
    }

    /** A gesture asks to go back to the page it started on. */
    public void notifyForceReturnToOriginalPage() {
    }

    /** A swipe up from an app ended in recents. */
    public void onSwipeUpAnimationSuccess() {
        setRunningTaskViewShowScreenshot(true);
        setSwipeDownShouldLaunchApp(true);
    }

    /** Whether pulling down the current task starts it; not offered here. */
    public void setSwipeDownShouldLaunchApp(boolean swipeDownShouldLaunchApp) {
    }

    /** The recents animation of a gesture ends; recents has none running, so it is done. */
    public void finishRecentsAnimation(boolean toRecents, Runnable onFinishComplete) {
        if (onFinishComplete != null) {
            onFinishComplete.run();
        }
    }

    /** Shows or hides the overlays of the current task; recents here has none. */
    protected void updateEnabledOverlays() {
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        updateCurveProperties();
    }

    /** Scales and dims each task by its distance from the centre of the screen. */
    public void updateCurveProperties() {
        if (mPageScrolls == null || getPageCount() == 0) {
            return;
        }
        mOrientationHandler.getCurveProperties(this, mInsets, mScrollState);
        mScrollState.isRtl = mIsRtl;
        int count = Math.min(getPageCount(), mPageScrolls.length);
        for (int i = 0; i < count; i++) {
            View page = getPageAt(i);
            if (!(page instanceof PageCallbacks)) {
                continue;
            }
            int step = mOrientationHandler.getMeasuredSize(page) + mPageSpacing;
            float distance = step == 0 ? 0
                    : Math.abs(mScrollState.scroll - mPageScrolls[i]) / (float) step;
            mScrollState.linearInterpolation = Math.min(1f, distance);
            ((PageCallbacks) page).onPageScroll(mScrollState);
        }
    }

    /** Moves the tasks aside by the adjacent page offset, the current one staying. */
    protected void updatePageOffsets() {
        float offset = mAdjacentPageOffset * mOrientationHandler.getPrimaryValue(getWidth(),
                getHeight());
        if (mIsRtl) {
            offset = -offset;
        }
        int midpoint = getCurrentPage();
        for (int i = 0; i < getPageCount(); i++) {
            float translation = i == midpoint ? 0 : (i < midpoint ? -offset : offset);
            mOrientationHandler.setAdjacentTaskViewTranslate(getChildAt(i), translation,
                    mOrientationState.getDisplayRotation());
        }
        updateCurveProperties();
    }

    /** The neighbours of the launched task move aside as it grows to the screen. */
    public AnimatorSet createAdjacentPageAnimForTaskLaunch(TaskView tv) {
        AnimatorSet anim = new AnimatorSet();
        int taskIndex = indexOfChild(tv);
        float displacement = mOrientationHandler.getMeasuredSize(tv);
        for (int i = 0; i < getTaskViewCount(); i++) {
            TaskView other = getTaskViewAt(i);
            int index = indexOfChild(other);
            if (index != taskIndex) {
                float direction = (index < taskIndex) == !mIsRtl ? -1 : 1;
                anim.play(ObjectAnimator.ofFloat(other,
                        mOrientationHandler.getPrimaryViewTranslate(), direction * displacement));
            }
        }
        anim.play(ObjectAnimator.ofFloat(this, FULLSCREEN_PROGRESS, 1));
        return anim;
    }

    /** The animation of recents as the task is launched from it. */
    public PendingAnimation createTaskLaunchAnimation(TaskView taskView, long duration,
            Interpolator interpolator) {
        PendingAnimation anim = new PendingAnimation(duration);
        AnimatorSet adjacent = createAdjacentPageAnimForTaskLaunch(taskView);
        adjacent.setInterpolator(interpolator);
        anim.add(adjacent);
        anim.addEndListener(endState -> onTaskLaunchAnimationEnd(endState.isSuccess));
        return anim;
    }

    protected void onTaskLaunchAnimationEnd(boolean success) {
        if (success) {
            resetTaskVisuals();
        }
    }

    /** Tells whether the list is empty, for the empty message. */
    private void updateEmptyMessage() {
        boolean isEmpty = getTaskViewCount() == 0;
        if (isEmpty != mShowEmptyMessage) {
            mShowEmptyMessage = isEmpty;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = Math.max(0, w - getPaddingLeft() - getPaddingRight());
        mEmptyTextLayout = StaticLayout.Builder.obtain(mEmptyMessage, 0, mEmptyMessage.length(),
                mEmptyMessagePaint, width).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        maybeDrawEmptyMessage(canvas);
        super.dispatchDraw(canvas);
    }

    /** With no tasks, says so in the middle of the task area. */
    protected void maybeDrawEmptyMessage(Canvas canvas) {
        if (mShowEmptyMessage && mEmptyTextLayout != null) {
            getTaskSize(mTempRect);
            canvas.save();
            canvas.translate(getScrollX() + (getWidth() - mEmptyTextLayout.getWidth()) / 2f,
                    mTempRect.centerY() - mEmptyTextLayout.getHeight() / 2f);
            mEmptyTextLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mTaskWidth == 0 || mTaskHeight == 0) {
            resetPaddingFromTaskSize();
        }
        // The task cards take the rect inside the insets and the padding; the header above the
        // thumbnail is in the card.
        int taskWidth = Math.max(0,
                width - mInsets.left - mInsets.right - getPaddingLeft() - getPaddingRight());
        int taskHeight = Math.max(0,
                height - mInsets.top - mInsets.bottom - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TaskView) {
                child.measure(MeasureSpec.makeMeasureSpec(taskWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(taskHeight, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
