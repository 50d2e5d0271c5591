/*
 * Lets a task in recents be dragged up and dismissed. On ACTION_DOWN the intercept method checks
 * that the launcher is in OVERVIEW with swiping allowed and no floating view open, then finds the
 * first visible task under the touch and arms the detector for the negative direction only. The
 * detector then drives onDragStart, onDrag and onDragEnd, which share the dragged task and the
 * displacement. onDragEnd either dismisses the task or animates it back, and on each path it tells
 * the detector that scrolling finished.
 */
package com.android.launcher3.uioverrides.touchcontrollers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.FloatProperty;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.touch.SingleAxisSwipeDetector;
import com.android.launcher3.touch.TaskViewSwipeDetector;
import com.android.launcher3.util.TouchController;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.coloros.quickstep.views.ColorRecentsView;

/**
 * Swipes a task up out of recents: the task follows the finger, and on release it is dismissed
 * when it went half its height or was flung, else it goes back. Recents may turn swiping off, e.g.
 * while a task launches.
 */
public class TaskViewTouchController implements TouchController,
        SingleAxisSwipeDetector.Listener {

    /**
     * A release without a fling dismisses the task when it moved up more than this fraction of its
     * height; on a 500 px task, 300 px dismisses and 250 px does not.
     */
    private static final float SUCCESS_TRANSITION_PROGRESS = 0.5f;
    private static final long SETTLE_DURATION_MS = 200;

    private final Launcher mLauncher;
    private final RecentsView mRecentsView;
    private final TaskViewSwipeDetector mDetector;

    private boolean mNoIntercept;
    /**
     * Switched by ColorRecentsView through the listener set in the constructor; it starts true, so
     * swiping works when recents is of another type.
     */
    private boolean mCanSwipe = true;
    private TaskView mTaskBeingDragged;
    private float mDisplacement;

    public TaskViewTouchController(Launcher launcher) {
        mLauncher = launcher;
        mRecentsView = launcher.getOverviewPanel();
        mDetector = new TaskViewSwipeDetector(launcher, this, SingleAxisSwipeDetector.VERTICAL,
                mRecentsView);
        if (mRecentsView instanceof ColorRecentsView) {
            ((ColorRecentsView<?>) mRecentsView).setTaskViewSwipeListener(
                    canEnable -> mCanSwipe = canEnable);
        }
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mNoIntercept = !canInterceptTouch();
            if (mNoIntercept) {
                return false;
            }
            mTaskBeingDragged = null;
            // Takes the first visible task, in index order, whose bounds contain the event.
            for (int i = 0; i < mRecentsView.getTaskViewCount(); i++) {
                TaskView view = mRecentsView.getTaskViewAt(i);
                if (view.getVisibility() == View.VISIBLE
                        && mLauncher.getDragLayer().isEventOverView(view, ev)) {
                    mTaskBeingDragged = view;
                    break;
                }
            }
            // A touch that lands on no task refuses the whole gesture.
            if (mTaskBeingDragged == null) {
                mNoIntercept = true;
                return false;
            }
            // Only the negative direction is armed, which matches onDrag clamping the displacement
            // to zero or below.
            mDetector.setDetectableScrollConditions(SingleAxisSwipeDetector.DIRECTION_NEGATIVE,
                    false);
        }
        if (mNoIntercept) {
            return false;
        }
        onControllerTouchEvent(ev);
        return mDetector.isDraggingOrSettling();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    private boolean canInterceptTouch() {
        return mCanSwipe && mLauncher.isInState(LauncherState.OVERVIEW)
                && AbstractFloatingView.getTopOpenView(mLauncher) == null;
    }

    /**
     * The translation along the secondary axis of recents, taken from its orientation handler, so
     * the drag follows the current layout.
     */
    private FloatProperty<View> getTranslate() {
        return mRecentsView.getPagedOrientationHandler().getSecondaryViewTranslate();
    }

    @Override
    public void onDragStart(boolean start, float startDisplacement) {
        mDisplacement = 0;
    }

    @Override
    public boolean onDrag(float displacement) {
        if (mTaskBeingDragged == null) {
            return false;
        }
        // Clamped to at most 0, so the task moves only the negative way, and a drag the other way
        // leaves it at rest.
        mDisplacement = Math.min(0, displacement);
        getTranslate().set(mTaskBeingDragged, mDisplacement);
        return true;
    }

    @Override
    public void onDragEnd(float velocity) {
        TaskView taskView = mTaskBeingDragged;
        // Cleared before the outcome is handled, so a stray onDrag after release returns false and
        // moves nothing.
        mTaskBeingDragged = null;
        if (taskView == null) {
            mDetector.finishedScrolling();
            return;
        }
        boolean fling = mDetector.isFling(velocity);
        // A fling decides by its sign alone; otherwise the distance decides, so -mDisplacement of
        // 300 on a 500 px task exceeds 250 and dismisses.
        boolean dismiss = fling ? velocity < 0
                : -mDisplacement > taskView.getHeight() * SUCCESS_TRANSITION_PROGRESS;
        if (dismiss) {
            mRecentsView.dismissTask(taskView, true, true);
            // Posted: the detector enters its settling state only after this call returns.
            mRecentsView.post(mDetector::finishedScrolling);
            return;
        }
        // The task slides back to a translation of 0, and the detector is released only when that
        // animation succeeds.
        Animator back = ObjectAnimator.ofFloat(taskView, getTranslate(), 0)
                .setDuration(SETTLE_DURATION_MS);
        back.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationSuccess(Animator animator) {
                mDetector.finishedScrolling();
            }
        });
        back.start();
    }
}
