/*
 * Runs the swipe-up as a bit set of events in mStateCallback: launcher present, recents controller
 * received, gesture started or completed, end target reached, screenshot captured and task
 * finished. Each step is registered with runOnceAtState for a combination of these bits, so it
 * waits for every event it needs in whatever order they arrive. While the finger moves,
 * mCurrentShift drives the window and the launcher's transition. At the end,
 * handleNormalGestureEnd picks a target and a duration, animateToProgressInternal animates there,
 * and onSettledOnEndTarget sets the bits that finish toward home, recents, a new task or the last
 * task. reset sets STATE_HANDLER_INVALIDATED, whose callbacks take down the input proxy,
 * animations and listeners.
 */
package com.android.quickstep;

import static com.android.quickstep.GestureState.GestureEndTarget.HOME;
import static com.android.quickstep.GestureState.GestureEndTarget.LAST_TASK;
import static com.android.quickstep.GestureState.GestureEndTarget.NEW_TASK;
import static com.android.quickstep.GestureState.GestureEndTarget.RECENTS;
import static com.android.quickstep.GestureState.STATE_END_TARGET_ANIMATION_FINISHED;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.GestureState.GestureEndTarget;
import com.android.quickstep.util.ActiveGestureLog;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.util.ShelfPeekAnim.ShelfAnimState;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.coloros.quickstep.rapidreaction.ZoomWindowData;
import com.coloros.quickstep.utils.VibrationUtils;
import com.oppo.launcher.R;

/**
 * The swipe up's states: the launcher coming up behind the app, the gesture, where it ends (home,
 * recents, another task or back to the app), and the finishing of the recents animation there.
 */
public abstract class BaseSwipeUpHandlerV2<T extends StatefulActivity<?>, Q extends RecentsView>
        extends BaseSwipeUpHandler<T, Q> implements View.OnApplyWindowInsetsListener {

    private static final String TAG = "BaseSwipeUpHandlerV2";

    /**
     * Each event is its own power of two, so the masks in initStateCallbacks can combine them with
     * OR.
     */
    public static final int STATE_LAUNCHER_PRESENT = 1 << 0;
    public static final int STATE_LAUNCHER_STARTED = 1 << 1;
    public static final int STATE_LAUNCHER_DRAWN = 1 << 2;
    public static final int STATE_APP_CONTROLLER_RECEIVED = 1 << 3;
    public static final int STATE_SCALED_CONTROLLER_HOME = 1 << 4;
    public static final int STATE_SCALED_CONTROLLER_RECENTS = 1 << 5;
    public static final int STATE_HANDLER_INVALIDATED = 1 << 6;
    public static final int STATE_GESTURE_STARTED = 1 << 7;
    public static final int STATE_GESTURE_CANCELLED = 1 << 8;
    public static final int STATE_GESTURE_COMPLETED = 1 << 9;
    public static final int STATE_CAPTURE_SCREENSHOT = 1 << 10;
    public static final int STATE_SCREENSHOT_CAPTURED = 1 << 11;
    public static final int STATE_RESUME_LAST_TASK = 1 << 12;
    public static final int STATE_START_NEW_TASK = 1 << 13;
    public static final int STATE_CURRENT_TASK_FINISHED = 1 << 14;

    /** The longest that the window takes to its end, in ms. */
    private static final long MAX_SWIPE_DURATION = 350;
    /** Recents comes in with an overshoot that takes at least this long, in ms. */
    private static final long MIN_OVERSHOOT_DURATION = 120;
    /** The home spring's damping type; its springs take their damping from the speed setting. */
    private static final int SPRING_END_DAMPING = 0;
    /** Past this progress the system bars take the launcher's look. */
    private static final float UPDATE_SYSUI_FLAGS_THRESHOLD = 0.85f;

    /**
     * The state shared by every step of the handler; the events below set its bits.
     */
    public final MultiStateCallback mStateCallback = new MultiStateCallback();
    protected final TaskAnimationManager mTaskAnimationManager;
    /**
     * True when this swipe follows one before it; maybeUpdateRecentsAttachedState then attaches
     * recents when another page than the running task is current.
     */
    private final boolean mContinuingLastGesture;

    /** The launcher's part of the move to recents, played by the gesture's progress. */
    public AnimatorPlaybackController mLauncherTransitionController;
    /** The window's part of the move to recents, played by the gesture's progress. */
    public AnimatorPlaybackController mWindowTransitionController;
    /**
     * Does nothing until another factory is assigned, so calls made before that, such as an early
     * attach update, have no effect.
     */
    public BaseActivityInterface.AnimationFactory mAnimationFactory =
            new BaseActivityInterface.AnimationFactory() {
                @Override
                public void createActivityInterface(long transitionLength) { }

                @Override
                public void setRecentsAttachedToAppWindow(boolean attached, boolean animate) { }
            };
    /**
     * Set once the launcher controller plays on its own toward recents;
     * updateLauncherTransitionProgress then stops setting its fraction from the finger.
     */
    public boolean mHasLauncherTransitionControllerStarted;
    public boolean mWasLauncherAlreadyVisible;
    protected boolean mGestureStarted;
    protected boolean mIsShelfPeeking;
    protected boolean mIsLikelyToStartNewTask;
    protected RunningWindowAnim mRunningWindowAnim;
    /**
     * Filled from a cancel's thumbnail or from the controller's screenshot; invalidateHandler
     * clears it.
     */
    protected ThumbnailData mTaskSnapshot;
    /** Whether the window goes into a zoom window instead of home. */
    protected boolean mAnimateToZoom;
    protected ZoomWindowData mZoomWindowData;

    protected BaseSwipeUpHandlerV2(Context context, RecentsAnimationDeviceState deviceState,
            TaskAnimationManager taskAnimationManager, GestureState gestureState,
            long touchTimeMs, boolean continuingLastGesture,
            InputConsumerController inputConsumer) {
        super(context, deviceState, gestureState, inputConsumer);
        mTaskAnimationManager = taskAnimationManager;
        mContinuingLastGesture = continuingLastGesture;
        // The callbacks are registered in the constructor, before any event can set a bit.
        initStateCallbacks();
    }

    private void initStateCallbacks() {
        // When the gesture state reports that the end-target animation finished, the end target is
        // turned into this handler's bits.
        mGestureState.runOnceAtState(STATE_END_TARGET_ANIMATION_FINISHED,
                this::onSettledOnEndTarget);
        // The launcher controller is built only when both the activity exists and the gesture
        // started, whichever happens first.
        mStateCallback.runOnceAtState(STATE_LAUNCHER_PRESENT | STATE_GESTURE_STARTED,
                this::initializeLauncherAnimationController);
        mStateCallback.runOnceAtState(STATE_RESUME_LAST_TASK | STATE_APP_CONTROLLER_RECEIVED,
                this::resumeLastTask);
        // A new task launches only once the snapshot step is done; a failed launch resets the
        // handler.
        mStateCallback.runOnceAtState(STATE_START_NEW_TASK | STATE_SCREENSHOT_CAPTURED,
                () -> startNewTask(success -> {
                    if (!success) {
                        reset();
                    }
                }));
        // The snapshot needs the launcher drawn and the controller in hand, and it runs only after
        // onSettledOnEndTarget asks for it.
        mStateCallback.runOnceAtState(STATE_LAUNCHER_PRESENT | STATE_APP_CONTROLLER_RECEIVED
                | STATE_LAUNCHER_DRAWN | STATE_CAPTURE_SCREENSHOT, this::switchToScreenshot);
        // Recents and home each finish the recents animation after the snapshot step and the
        // lifted finger.
        mStateCallback.runOnceAtState(STATE_SCREENSHOT_CAPTURED | STATE_GESTURE_COMPLETED
                | STATE_SCALED_CONTROLLER_RECENTS, this::finishCurrentTransitionToRecents);
        mStateCallback.runOnceAtState(STATE_SCREENSHOT_CAPTURED | STATE_GESTURE_COMPLETED
                | STATE_SCALED_CONTROLLER_HOME, this::finishCurrentTransitionToHome);
        // On the home path, the handler is done once the current task has finished.
        mStateCallback.runOnceAtState(STATE_SCALED_CONTROLLER_HOME | STATE_CURRENT_TASK_FINISHED,
                this::reset);
        // On the recents path, the launcher is set up only when all five events have happened.
        mStateCallback.runOnceAtState(STATE_LAUNCHER_PRESENT | STATE_APP_CONTROLLER_RECEIVED
                | STATE_SCALED_CONTROLLER_RECENTS | STATE_CURRENT_TASK_FINISHED
                | STATE_GESTURE_COMPLETED, this::setupLauncherUiAfterSwipeUpToRecentsAnimation);
        // Invalidation is split: the work without the launcher always runs, and the work that uses
        // mActivity runs only if the launcher came.
        mStateCallback.runOnceAtState(STATE_HANDLER_INVALIDATED, this::invalidateHandler);
        mStateCallback.runOnceAtState(STATE_LAUNCHER_PRESENT | STATE_HANDLER_INVALIDATED,
                this::invalidateHandlerWithLauncher);
        // A resume that ends in invalidation lets the factory undo what it did to the activity.
        mStateCallback.runOnceAtState(STATE_HANDLER_INVALIDATED | STATE_RESUME_LAST_TASK,
                () -> mAnimationFactory.onTransitionCancelled());
    }

    @Override
    protected boolean onActivityInit(Boolean alreadyOnHome) {
        final T activity = mActivityInterface.getCreatedActivity();
        // A null activity, or the one already held, changes nothing; returning true keeps the
        // listener waiting for a new activity.
        if (activity == null || mActivity == activity) {
            return true;
        }
        mWasLauncherAlreadyVisible = alreadyOnHome;
        mActivity = activity;
        mRecentsView = activity.getOverviewPanel();
        mRecentsView.setCurrentTask(mGestureState.getRunningTaskId());
        linkRecentsViewScroll();
        // The fields and the scroll link are set before this bit, so callbacks waiting on it find
        // mActivity and mRecentsView ready.
        mStateCallback.setState(STATE_LAUNCHER_PRESENT);
        // When the launcher was already showing, onLauncherStart runs now; otherwise it waits for
        // the activity's start.
        if (alreadyOnHome) {
            onLauncherStart();
        } else {
            activity.runOnceOnStart(this::onLauncherStart);
        }
        return true;
    }

    /** The launcher started behind the app: its recents UI is readied. */
    protected abstract void onLauncherStart();

    /** Called with the launcher's part of the move to recents, once it is built. */
    public void onAnimatorPlaybackControllerCreated(AnimatorPlaybackController anim) {
        mLauncherTransitionController = anim;
        // After the start is dispatched, the controller is set at once to the current progress, so
        // a controller built mid-gesture jumps to the finger.
        mLauncherTransitionController.dispatchOnStart();
        updateLauncherTransitionProgress();
    }

    private void initializeLauncherAnimationController() {
        initTransitionEndpoints(mActivity.getDeviceProfile());
        mAnimationFactory.createActivityInterface(mTransitionDragLength);
        maybeUpdateRecentsAttachedState();
    }

    @Override
    protected void initTransitionEndpoints(DeviceProfile dp) {
        super.initTransitionEndpoints(dp);
        // Progress runs from 0 to mDragLengthFactor and is written to mTransformParams; with
        // mTransitionDragLength 600 the duration is 1200 ms, and max keeps it at least 1 when the
        // length is 0.
        ValueAnimator progressAnim = ValueAnimator.ofFloat(0, mDragLengthFactor);
        progressAnim.addUpdateListener(anim ->
                mTransformParams.setProgress((float) anim.getAnimatedValue()));
        AnimatorSet windowAnim = new AnimatorSet();
        windowAnim.play(progressAnim);
        mWindowTransitionController = AnimatorPlaybackController.wrap(windowAnim,
                Math.max(1, mTransitionDragLength * 2));
    }

    /** The launcher's insets changed: the drag's length and the task card are worked out anew. */
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // The view's own inset handling runs first and its result is returned as is; the endpoints
        // are worked out again only once the activity is known.
        WindowInsets result = view.onApplyWindowInsets(windowInsets);
        if (mActivity != null) {
            initTransitionEndpoints(mActivity.getDeviceProfile());
        }
        return result;
    }

    /** Shows recents next to the app's window when the gesture is likely to end there. */
    public void maybeUpdateRecentsAttachedState() {
        maybeUpdateRecentsAttachedState(true);
    }

    public void maybeUpdateRecentsAttachedState(boolean animate) {
        // Attaching applies only in fully gestural navigation and only once recents exists.
        if (!mDeviceState.isFullyGesturalNavMode() || mRecentsView == null) {
            return;
        }
        final boolean recentsAttachedToAppWindow;
        // A known end target decides; before one is set, a continued gesture on another page
        // attaches, and otherwise a peeking shelf or a likely new task does.
        if (mGestureState.getEndTarget() != null) {
            recentsAttachedToAppWindow = mGestureState.getEndTarget().recentsAttachedToAppWindow;
        } else if (mContinuingLastGesture
                && mRecentsView.getRunningTaskIndex() != mRecentsView.getNextPage()) {
            recentsAttachedToAppWindow = true;
        } else {
            recentsAttachedToAppWindow = mIsShelfPeeking || mIsLikelyToStartNewTask;
        }
        mAnimationFactory.setRecentsAttachedToAppWindow(recentsAttachedToAppWindow, animate);
    }

    /** Moves the shelf, with a haptic tick where the state asks for one. */
    public void setShelfState(ShelfAnimState shelfState, Interpolator interpolator,
            long duration) {
        mAnimationFactory.setShelfState(shelfState, interpolator, duration);
        // The attach state is worked out again only when peeking turns on or off.
        boolean wasShelfPeeking = mIsShelfPeeking;
        mIsShelfPeeking = shelfState == ShelfAnimState.PEEK;
        if (mIsShelfPeeking != wasShelfPeeking) {
            maybeUpdateRecentsAttachedState();
        }
        if (shelfState.shouldPreformHaptic) {
            VibrationUtils.vibrate(mContext, 0);
        }
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationController controller,
            RecentsAnimationTargets targets) {
        super.onRecentsAnimationStart(controller, targets);
        // With the activity known, the endpoints are redone now; otherwise
        // initializeLauncherAnimationController does it once the activity comes.
        if (mActivity != null) {
            initTransitionEndpoints(mActivity.getDeviceProfile());
        }
        // The bit is set last, so callbacks waiting on the controller find it stored by the
        // superclass.
        mStateCallback.setState(STATE_APP_CONTROLLER_RECEIVED);
    }

    @Override
    public void onRecentsAnimationCanceled(ThumbnailData thumbnailData) {
        super.onRecentsAnimationCanceled(thumbnailData);
        mTaskSnapshot = thumbnailData;
        // A cancelled recents animation marks the gesture cancelled and invalidates the handler at
        // the same time.
        mStateCallback.setStateOnUiThread(STATE_GESTURE_CANCELLED | STATE_HANDLER_INVALIDATED);
    }

    /** Takes a switch to another task as done once that task's window appears. */
    protected boolean handleTaskAppeared(RemoteAnimationTargetCompat appearedTaskTarget) {
        // Once invalidated, no appearing task is handled.
        if (mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)) {
            return false;
        }
        // Only the task that this handler launched counts; its appearing ends the handler.
        if (mStateCallback.hasStates(STATE_START_NEW_TASK)
                && appearedTaskTarget.taskId == mGestureState.getLastStartedTaskId()) {
            reset();
            return true;
        }
        return false;
    }

    /** The task that the gesture switched to had already appeared: it comes up again. */
    protected void onRestartPreviouslyAppearedTask() {
        // Finishes the recents animation, if it still runs, before the handler resets.
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController.finish(false, null);
        }
        reset();
    }

    @Override
    public void updateFinalShift() {
        // Window first, then the launcher, then the system bars, from the same mCurrentShift
        // value.
        applyWindowTransform();
        updateLauncherTransitionProgress();
        if (mRecentsAnimationController != null) {
            updateSysUiFlags(mCurrentShift.value);
        }
    }

    private void updateLauncherTransitionProgress() {
        if (mLauncherTransitionController == null || mHasLauncherTransitionControllerStarted) {
            return;
        }
        // The fraction scales the shift to the controller's range: shift 0.6 with
        // mDragLengthFactor 1.2 plays at 0.5.
        mLauncherTransitionController.setPlayFraction(mCurrentShift.value / mDragLengthFactor);
    }

    /** Past the threshold the system bars take the launcher's look. */
    protected void updateSysUiFlags(float windowProgress) {
        if (mRecentsAnimationController == null) {
            return;
        }
        // The flags switch at progress above 1 - 0.85, about 0.15: at 0.2 the launcher's bar look
        // applies and split screen is minimized, at 0.1 neither does.
        boolean swipeUpThresholdPassed = windowProgress > 1 - UPDATE_SYSUI_FLAGS_THRESHOLD;
        mRecentsAnimationController.setUseLauncherSystemBarFlags(swipeUpThresholdPassed);
        mRecentsAnimationController.setSplitScreenMinimized(swipeUpThresholdPassed);
    }

    /** Hook for each move of the finger, before the window follows it. */
    protected void onDisplacementUpdate(float displacement) { }

    @Override
    public void onGestureStarted(boolean isLikelyToStartNewTask) {
        mIsLikelyToStartNewTask = isLikelyToStartNewTask;
        mGestureStarted = true;
        mStateCallback.setStateOnUiThread(STATE_GESTURE_STARTED);
    }

    @Override
    public void onGestureCancelled() {
        // A cancel puts the window back to no displacement and ends as a slow gesture with zero
        // velocity, with isCancel telling calculateEndTarget.
        updateDisplacement(0);
        mStateCallback.setStateOnUiThread(STATE_GESTURE_COMPLETED);
        handleNormalGestureEnd(0, false, new PointF(), true);
    }

    @Override
    public void onGestureEnded(float endVelocity, PointF velocity, PointF downPos) {
        float flingThreshold = mContext.getResources()
                .getDimension(R.dimen.quickstep_fling_threshold_velocity);
        // A fling needs a started gesture and a speed past the threshold dimension, in either
        // direction.
        boolean isFling = mGestureStarted && Math.abs(endVelocity) > flingThreshold;
        mStateCallback.setStateOnUiThread(STATE_GESTURE_COMPLETED);
        handleNormalGestureEnd(endVelocity, isFling, velocity, false);
    }

    @Override
    public void onConsumerAboutToBeSwitched() {
        // With a known non-launcher target, the window animation jumps to its end and the app
        // comes back; with no target or a launcher target the handler just resets.
        if (mGestureState.getEndTarget() != null && !mGestureState.getEndTarget().isLauncher) {
            endRunningWindowAnim(true);
            resumeLastTask();
        } else {
            reset();
        }
    }

    private void handleNormalGestureEnd(float endVelocity, boolean isFling, PointF velocity,
            boolean isCancel) {
        // From px/s to px/ms, which the fling step and the animations use.
        PointF velocityPxPerMs = new PointF(velocity.x / 1000, velocity.y / 1000);
        float currentShift = mCurrentShift.value;
        GestureEndTarget endTarget = calculateEndTarget(velocity, endVelocity, isFling, isCancel);
        // Launcher targets (home, recents) end at progress 1; task targets end at 0.
        float endShift = endTarget.isLauncher ? 1 : 0;
        long duration;
        float startShift;
        Interpolator interpolator;
        if (!isFling) {
            // The time is in proportion to the distance left: from 0.4 to 1 it is 0.6 × 350 = 210
            // ms, never more than 350.
            duration = Math.min(MAX_SWIPE_DURATION,
                    Math.abs(Math.round((endShift - currentShift) * MAX_SWIPE_DURATION)));
            startShift = currentShift;
            interpolator = endTarget == RECENTS ? Interpolators.OVERSHOOT_1_2
                    : Interpolators.DEACCEL;
        } else {
            // A fling keeps its speed: the window goes on from where it would be a frame later.
            startShift = mTransitionDragLength <= 0 ? currentShift : Utilities.boundToRange(
                    currentShift - velocityPxPerMs.y * 16 / mTransitionDragLength,
                    0, mDragLengthFactor);
            // For example, start 0.5, end 1 and drag length 800 give 400 px; at 2 px/ms that takes
            // 200 ms; speed never counts below 1 px/ms, and the 350 ms cap still holds.
            float distanceToTravel = Math.abs(endShift - startShift) * mTransitionDragLength;
            float speed = Math.max(Math.abs(velocityPxPerMs.y), 1f);
            duration = Math.min(MAX_SWIPE_DURATION, Math.round(distanceToTravel / speed));
            interpolator = endTarget == RECENTS ? Interpolators.OVERSHOOT_1_2
                    : Interpolators.DEACCEL;
        }
        if (endTarget == RECENTS) {
            // Recents gets at least 120 ms, so its overshoot stays visible even after a fast
            // fling.
            duration = Math.max(MIN_OVERSHOOT_DURATION, duration);
        }
        animateToProgress(startShift, endShift, duration, interpolator, endTarget,
                velocityPxPerMs);
    }

    /** Works out where the gesture ends. */
    protected abstract GestureEndTarget calculateEndTarget(PointF velocity, float endVelocity,
            boolean isFling, boolean isCancel);

    /** Moves the window from start to end progress, to the end target. */
    protected void animateToProgress(float start, float end, long duration,
            Interpolator interpolator, GestureEndTarget target, PointF velocityPxPerMs) {
        animateToProgressInternal(start, end, duration, interpolator, target, velocityPxPerMs);
    }

    protected void animateToProgressInternal(float start, float end, long duration,
            Interpolator interpolator, GestureEndTarget target, PointF velocityPxPerMs) {
        // The target is stored first, so the attach update below goes by it.
        mGestureState.setEndTarget(target);
        maybeUpdateRecentsAttachedState();
        if (target == HOME) {
            // Home takes the spring path instead of animating mCurrentShift.
            createAnimateToHome(start, velocityPxPerMs, createHomeAnimationFactory(duration));
        } else {
            // animateToValue cancels any earlier animation of mCurrentShift before this one.
            ValueAnimator windowAnim = mCurrentShift.animateToValue(start, end);
            windowAnim.setDuration(duration).setInterpolator(interpolator);
            windowAnim.addListener(new AnimationSuccessListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    onWindowAnimationStart();
                }

                @Override
                public void onAnimationSuccess(Animator animator) {
                    onWindowAnimationEnd();
                    // The controller is null once the recents animation was cancelled or finished,
                    // and then no end state is set.
                    if (mRecentsAnimationController == null) {
                        // The animation was cancelled on the way.
                        return;
                    }
                    if (mRecentsView != null) {
                        int taskToLaunch = mRecentsView.getNextPage();
                        int runningTask = mRecentsView.getRunningTaskIndex();
                        // This turns the target into LAST_TASK, so onSettledOnEndTarget resumes
                        // the app instead of launching it again.
                        if (target == NEW_TASK && taskToLaunch == runningTask) {
                            // The page that the gesture ends on is the running task's own.
                            mGestureState.setEndTarget(LAST_TASK);
                        }
                    }
                    // This gesture state fires onSettledOnEndTarget, registered in
                    // initStateCallbacks.
                    mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED);
                }
            });
            windowAnim.start();
            mRunningWindowAnim = RunningWindowAnim.wrap(windowAnim);
        }
        // The launcher controller now plays by itself toward recents, and the flag stops the
        // finger's progress from setting it.
        if (target == RECENTS && mLauncherTransitionController != null) {
            mLauncherTransitionController.start();
            mHasLauncherTransitionControllerStarted = true;
        }
    }

    /** The window goes home: it springs onto the launcher's target while the launcher comes. */
    protected void createAnimateToHome(float startProgress, PointF velocityPxPerMs,
            HomeAnimationFactory homeAnimationFactory) {
        RectFSpringAnim windowAnim = createWindowAnimationToHome(startProgress,
                homeAnimationFactory);
        windowAnim.addAnimatorListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                onWindowAnimationStart();
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                onWindowAnimationEnd();
                if (mRecentsAnimationController == null) {
                    // The animation was cancelled on the way.
                    return;
                }
                mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED);
            }
        });
        // The spring starts with the finger's velocity, and the launcher's animation gets its
        // vertical part.
        windowAnim.start(mContext, velocityPxPerMs, SPRING_END_DAMPING);
        homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y);
        mRunningWindowAnim = RunningWindowAnim.wrap(windowAnim);
        // Dropping the controller stops updateLauncherTransitionProgress from driving the launcher
        // on the home path.
        mLauncherTransitionController = null;
    }

    /** The launcher's part of the animation to home, and where the window goes. */
    protected abstract HomeAnimationFactory createHomeAnimationFactory(long duration);

    /** The window animation to the gesture's end started. */
    public abstract void onWindowAnimationStart();

    /** The window animation to the gesture's end ended. */
    public abstract void onWindowAnimationEnd();

    /** Called once the window has reached the gesture's end. */
    protected void onSettledOnEndTarget() {
        // Home, recents and a new task ask for a snapshot first; the last task only resumes, which
        // waits for the controller.
        switch (mGestureState.getEndTarget()) {
            case HOME:
                mStateCallback.setState(STATE_SCALED_CONTROLLER_HOME | STATE_CAPTURE_SCREENSHOT);
                break;
            case RECENTS:
                mStateCallback.setState(STATE_SCALED_CONTROLLER_RECENTS
                        | STATE_CAPTURE_SCREENSHOT);
                break;
            case NEW_TASK:
                mStateCallback.setState(STATE_START_NEW_TASK | STATE_CAPTURE_SCREENSHOT);
                break;
            case LAST_TASK:
            default:
                mStateCallback.setState(STATE_RESUME_LAST_TASK);
                break;
        }
        ActiveGestureLog.INSTANCE.addLog("onSettledOnEndTarget " + mGestureState.getEndTarget());
    }

    /** Takes the task's snapshot for its card before the app's window goes away. */
    private void switchToScreenshot() {
        // Without a window or a controller no snapshot can be taken, so the step is marked done at
        // once and nothing waiting on it stalls.
        if (!hasTargets() || mRecentsAnimationController == null) {
            mStateCallback.setStateOnUiThread(STATE_SCREENSHOT_CAPTURED);
            return;
        }
        int runningTaskId = mGestureState.getRunningTaskId();
        // A snapshot kept from earlier is used instead of asking for a new one.
        if (mTaskSnapshot == null) {
            mTaskSnapshot = mRecentsAnimationController.screenshotTask(runningTaskId);
        }
        // Home shows no card, so there is none to update.
        TaskView taskView = mGestureState.getEndTarget() == HOME || mRecentsView == null ? null
                : mRecentsView.getTaskView(runningTaskId);
        if (taskView == null || taskView.getTask() == null) {
            mStateCallback.setStateOnUiThread(STATE_SCREENSHOT_CAPTURED);
            return;
        }
        taskView.getThumbnail().setThumbnail(taskView.getTask(), mTaskSnapshot);
        // The animation finishes once the card has drawn with the new snapshot, or after a
        // timeout.
        deferSetCapturedState();
        // The post runs after the view's pending work, so the card has taken the snapshot before
        // the step is marked done.
        taskView.post(() -> {
            setScreenshotCaptured();
            mStateCallback.setStateOnUiThread(STATE_SCREENSHOT_CAPTURED);
        });
    }

    /** The card has drawn with the task's snapshot. */
    protected abstract void setScreenshotCaptured();

    /** Sets the snapshot as taken after a timeout, should the card not draw. */
    protected abstract void deferSetCapturedState();

    /** Finishes the recents animation to the launcher in recents. */
    protected void finishCurrentTransitionToRecents() {
        // With nothing to finish, the task is marked finished at once; otherwise it is marked in
        // the controller's finish callback.
        if (!hasTargets() || mRecentsAnimationController == null) {
            mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED);
        } else {
            mRecentsAnimationController.finish(true,
                    () -> mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED));
        }
        ActiveGestureLog.INSTANCE.addLog("finishRecentsAnimation", true);
    }

    /** Finishes the recents animation to home, or into a zoom window. */
    protected void finishCurrentTransitionToHome() {
        // Each branch is given this same callback that marks the current task finished.
        Runnable onFinished = () -> mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED);
        if (mRecentsAnimationController == null) {
            onFinished.run();
        } else if (mAnimateToZoom && mZoomWindowData != null) {
            finishRecentsControllerToZoom(onFinished, mZoomWindowData);
        } else {
            finishRecentsControllerToHome(onFinished);
        }
        doLogGesture(HOME);
    }

    protected abstract void finishRecentsControllerToHome(Runnable callback);

    protected abstract void finishRecentsControllerToZoom(Runnable callback,
            ZoomWindowData data);

    private void setupLauncherUiAfterSwipeUpToRecentsAnimation() {
        // Order matters: the launcher's transition ends, the activity reapplies its state and the
        // gesture is logged before the handler resets.
        endLauncherTransitionController();
        mActivityInterface.onSwipeUpToRecentsComplete();
        doLogGesture(RECENTS);
        reset();
    }

    /** The window goes back to the app. */
    protected abstract void resumeLastTask();

    /** Ends the launcher's part of the move to recents where it is. */
    protected abstract void endLauncherTransitionController();

    /** Ends the window's running animation: to its end, or cancelled where it is. */
    protected void endRunningWindowAnim(boolean end) {
        // end jumps to the final frame, which runs the success listeners; cancel stops where the
        // window is.
        if (mRunningWindowAnim != null) {
            if (end) {
                mRunningWindowAnim.end();
            } else {
                mRunningWindowAnim.cancel();
            }
        }
    }

    /** Live tiles are off here, so no overlay stands in for the app's window. */
    public void removeLiveTileOverlay() {
    }

    /** Logs where the gesture ended and where from. */
    protected void doLogGesture(GestureEndTarget endTarget) {
        ActiveGestureLog.INSTANCE.addLog("gesture to " + endTarget + " from container "
                + mActivityInterface.getContainerType());
    }

    /** The handler is done. */
    public void reset() {
        // Only the bit is set here; the teardown runs from the callbacks registered for
        // STATE_HANDLER_INVALIDATED.
        mStateCallback.setStateOnUiThread(STATE_HANDLER_INVALIDATED);
    }

    private void invalidateHandler() {
        // The input proxy stops first, then the window animation is cancelled, the owner hears the
        // gesture ended, activity events are dropped and the snapshot is released.
        destroyInputProxy();
        endRunningWindowAnim(false);
        if (mGestureEndCallback != null) {
            mGestureEndCallback.run();
        }
        mActivityInitListener.unregister();
        mTaskSnapshot = null;
    }

    private void invalidateHandlerWithLauncher() {
        endLauncherTransitionController();
        // The root view stops sending insets here, and recents' scroll no longer moves the window.
        mActivity.getRootView().setOnApplyWindowInsetsListener(null);
        if (mRecentsView != null) {
            mRecentsView.setOnScrollChangeListener(null);
        }
        mRecentsViewScrollLinked = false;
    }
}
