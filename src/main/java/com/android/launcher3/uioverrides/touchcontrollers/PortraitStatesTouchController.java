/*
 * Turns a vertical swipe in portrait into a launcher state change that follows the finger. On
 * ACTION_DOWN the intercept method decides whether the gesture may be taken and which directions
 * lead to another state, and sets up the single-axis detector. Every later event goes to that
 * detector, which calls onDragStart, onDrag and onDragEnd on this listener. onDrag builds a state
 * animation toward the target and scrubs it by displacement, and onDragEnd settles it forward or
 * back and then tells the detector that scrolling finished. The start state, target, animation and
 * progress are shared by these callbacks and reset at each drag start.
 */
package com.android.launcher3.uioverrides.touchcontrollers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.touch.SingleAxisSwipeDetector;
import com.android.launcher3.util.TouchController;

/**
 * Moves the launcher between states with a vertical swipe in portrait: the move follows the
 * finger, and on release it completes when dragged past half way or flung, else goes back.
 */
public class PortraitStatesTouchController implements TouchController,
        SingleAxisSwipeDetector.Listener {

    /**
     * A release without a fling completes only past this fraction of the shift range, so a
     * progress of 0.6 completes and one of 0.5 goes back.
     */
    private static final float SUCCESS_TRANSITION_PROGRESS = 0.5f;
    private static final long SETTLE_DURATION_MS = 200;

    protected final Launcher mLauncher;
    protected final SingleAxisSwipeDetector mDetector;
    private final boolean mAllowDragToOverview;

    /**
     * Decided on ACTION_DOWN and kept for the whole gesture, so the later events of a refused
     * gesture are dropped without checking again.
     */
    private boolean mNoIntercept;
    private LauncherState mStartState;
    private LauncherState mToState;
    private AnimatorPlaybackController mCurrentAnimation;
    private float mProgress;

    public PortraitStatesTouchController(Launcher l, boolean allowDragToOverview) {
        mLauncher = l;
        mAllowDragToOverview = allowDragToOverview;
        mDetector = new SingleAxisSwipeDetector(l, this, SingleAxisSwipeDetector.VERTICAL);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mNoIntercept = !canInterceptTouch(ev);
            if (mNoIntercept) {
                return false;
            }
            // Only directions whose target differs from the current state are armed: with this
            // class's getTargetState, NORMAL arms just the positive direction and ALL_APPS just
            // the negative one.
            LauncherState state = mLauncher.getStateManager().getState();
            int directions = 0;
            if (getTargetState(state, true) != state) {
                directions |= SingleAxisSwipeDetector.DIRECTION_POSITIVE;
            }
            if (getTargetState(state, false) != state) {
                directions |= SingleAxisSwipeDetector.DIRECTION_NEGATIVE;
            }
            // No direction leads anywhere, so every event of this gesture is refused.
            if (directions == 0) {
                mNoIntercept = true;
                return false;
            }
            mDetector.setDetectableScrollConditions(directions, false);
        }
        if (mNoIntercept) {
            return false;
        }
        // Events go through the detector even before interception, so it sees the drag begin; the
        // gesture is claimed only once the detector reports dragging or settling.
        onControllerTouchEvent(ev);
        return mDetector.isDraggingOrSettling();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    /** Swipes are taken in NORMAL and ALL_APPS, with nothing floating over the workspace. */
    protected boolean canInterceptTouch(MotionEvent ev) {
        if (AbstractFloatingView.getTopOpenView(mLauncher) != null) {
            return false;
        }
        return mLauncher.isInState(LauncherState.NORMAL)
                || mLauncher.isInState(LauncherState.ALL_APPS);
    }

    /**
     * The state that a swipe from {@code fromState} leads to: up from NORMAL to all apps (or to
     * recents when that is allowed), down from all apps back to NORMAL.
     */
    protected LauncherState getTargetState(LauncherState fromState, boolean isDragTowardPositive) {
        if (fromState == LauncherState.NORMAL && isDragTowardPositive) {
            return mAllowDragToOverview ? LauncherState.OVERVIEW : LauncherState.ALL_APPS;
        } else if (fromState == LauncherState.ALL_APPS && !isDragTowardPositive) {
            return LauncherState.NORMAL;
        }
        return fromState;
    }

    /** Whether the touch falls on the hotseat, at the bottom of the drag layer. */
    public static boolean isTouchOverHotseat(Launcher launcher, MotionEvent ev) {
        // The hotseat's top is the drag layer height minus the hotseat bar size; with a height of
        // 2000 and a bar of 300 it is 1700, so y = 1700 counts as over the hotseat.
        int hotseatTop = launcher.getDragLayer().getHeight()
                - launcher.getDeviceProfile().hotseatBarSizePx;
        return ev.getY() >= hotseatTop;
    }

    private float getShiftRange() {
        // Half the screen height, and at least 1 so the division in onDrag never divides by zero;
        // a heightPx of 2000 gives 1000.
        return Math.max(1, mLauncher.getDeviceProfile().heightPx / 2f);
    }

    @Override
    public void onDragStart(boolean start, float startDisplacement) {
        mStartState = mLauncher.getStateManager().getState();
        mToState = null;
        mCurrentAnimation = null;
        mProgress = 0;
    }

    @Override
    public boolean onDrag(float displacement) {
        // A negative displacement counts as the positive direction when getTargetState is asked.
        boolean towardPositive = displacement < 0;
        LauncherState target = getTargetState(mStartState, towardPositive);
        // When the drag reverses, the target changes: the old animation is rewound to 0 and a new
        // one is built, and dragging back to the start state leaves no animation at all.
        if (target != mToState) {
            mToState = target;
            if (mCurrentAnimation != null) {
                mCurrentAnimation.setPlayFraction(0);
            }
            mCurrentAnimation = target == mStartState ? null
                    : mLauncher.getStateManager().createAnimationToNewWorkspace(target,
                            (long) (getShiftRange() * 2), StateAnimationConfig.ANIM_ALL_COMPONENTS);
        }
        // Progress is the displacement over the shift range, capped at 1; 600 px on a 1000 px
        // range gives 0.6.
        mProgress = Math.min(1, Math.abs(displacement) / getShiftRange());
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setPlayFraction(mProgress);
        }
        return true;
    }

    @Override
    public void onDragEnd(float velocity) {
        boolean fling = mDetector.isFling(velocity);
        boolean complete;
        // No animation means the drag ended on the start state, so there is nothing to complete.
        if (mCurrentAnimation == null) {
            complete = false;
        } else if (fling) {
            // A fling completes the move only when it goes the same way as the drag.
            complete = (velocity < 0) == (getTargetState(mStartState, true) == mToState);
        } else {
            complete = mProgress > SUCCESS_TRANSITION_PROGRESS;
        }
        final LauncherState targetState = complete ? mToState : mStartState;
        // With no animation there is nothing to settle, so the detector is released at once.
        if (mCurrentAnimation == null) {
            mDetector.finishedScrolling();
            return;
        }
        ValueAnimator player = mCurrentAnimation.getAnimationPlayer();
        // The player resumes from the current progress; a progress of 0.3 without a fling animates
        // from 0.3 to 0 over 200 ms.
        player.setFloatValues(mProgress, complete ? 1 : 0);
        player.setDuration(SETTLE_DURATION_MS);
        // Captured because mCurrentAnimation is cleared below, before the settle animation ends.
        final AnimatorPlaybackController controller = mCurrentAnimation;
        player.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationSuccess(Animator animator) {
                if (!complete) {
                    // Back to the start: the controller's end action is not reached.
                    mLauncher.getStateManager().goToState(targetState, false);
                }
                mDetector.finishedScrolling();
            }
        });
        // When going back, the end action is cleared so it does not run; the listener's goToState
        // restores the start state instead.
        if (!complete) {
            controller.setEndAction(null);
        }
        player.start();
        mCurrentAnimation = null;
    }
}
