/*
 * Touch controller for upward swipes that start on the navigation bar over the launcher. A
 * SingleAxisSwipeDetector drives the drag callbacks: the drag lifts the workspace, hotseat and
 * page indicator in proportion to its length, while a motion pause detector watches for a pause. A
 * pause switches to the overview state; a release without one settles the lift back and either
 * goes home, past the threshold or on an upward fling, or returns to the start state. mStartState
 * is recorded on ACTION_DOWN and read by each later step, and clearState drops the per-gesture
 * fields once a target state is chosen.
 */
package com.coloros.quickstep.gesture.touchcontroller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.SpringProperty;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.touch.SingleAxisSwipeDetector;
import com.android.launcher3.util.TouchController;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.coloros.quickstep.utils.ColorMotionPauseDetector;
import com.coloros.quickstep.utils.LogUtils;
import com.coloros.quickstep.utils.VibrationUtils;
import com.oplus.zoomwindow.OplusZoomWindowManager;
import com.oppo.launcher.R;
import com.oppo.launcher.mode.DisplayDensityUtils;
import com.oppo.launcher.pageindicators.ColorPageIndicator;

import kotlin.Unit;

public class FlingAndToggleTouchController implements SingleAxisSwipeDetector.Listener, TouchController {
    private static final String TAG = "FlingAndToggleTouchController";
    private static final boolean DBG = false;

    /**
     * Slow-pass time in ms handed to the pause detector.
     */
    private static final long SLOW_SPEED_TIMEOUT = 50;

    /**
     * Duration of the settle-back run after release.
     */
    private static final long REST_ANIM_DURATION = 80;

    private static final long SINGLE_FRAME_MS = 16;
    private static final Interpolator PULLBACK_INTERPOLATOR = Interpolators.DEACCEL_3;
    /**
     * Upward shift of workspace, hotseat and page indicator at full pull-back progress.
     */
    private final float mPullbackDistance;

    private LauncherState mStartState;
    /**
     * Target of the pause-triggered transition; only ever assigned here.
     */
    private LauncherState mEndState = LauncherState.OVERVIEW;

    private Launcher mLauncher;
    private SingleAxisSwipeDetector mSwipeDetector;
    /**
     * Decided on ACTION_DOWN; when true, the rest of the gesture is ignored.
     */
    private boolean mNoIntercept;

    /**
     * Controller over the pull-back animation, rebuilt on each drag start and nulled by
     * clearState.
     */
    private AnimatorPlaybackController mCurrentAnimation;
    /**
     * Resets the three translations to 0; only set when the pull-back animation is built.
     */
    private Runnable mEndAction;

    /**
     * True once the overview transition has started, until onDragEnd or clearState resets it;
     * while true, drags no longer move the pull-back.
     */
    private boolean mGoingToOverview;
    /**
     * Set by the overview end callback, so onDragEnd can tell a finished transition from one still
     * running.
     */
    private boolean mOverviewInteractionCompleted;

    /**
     * Main-thread handler for the delayed overview start and the posted home completion.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ColorMotionPauseDetector mMotionPauseDetector;
    private final float mMotionPauseMinDisplacement;

    public FlingAndToggleTouchController(Launcher activity) {
        mLauncher = activity;

        //Overview显示在横屏和竖屏上，必须按照默认屏幕的尺寸来得到暂停检测的最小距离
        Context defaultContext = DisplayDensityUtils.getDefaultDisplayContext(mLauncher.getApplicationContext());
        Resources res = defaultContext.getResources();
        //Context context, SingleAxisSwipeDetector.Listener listener, int swipeDirection
        mSwipeDetector = new SingleAxisSwipeDetector(mLauncher, this, SingleAxisSwipeDetector.VERTICAL);
        //Context context, int minDisplacementPx, long slowPassTime
        mMotionPauseDetector = new ColorMotionPauseDetector(mLauncher, res.getDimensionPixelSize(R.dimen.color_min_pause_detected_length), SLOW_SPEED_TIMEOUT);
        mMotionPauseMinDisplacement = mLauncher.getResources().getDimension(R.dimen.motion_pause_detector_speed_slow);
        mPullbackDistance = mLauncher.getResources().getDimension(R.dimen.home_pullback_distance);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent event) {
        // The start state and the intercept decision are fixed on ACTION_DOWN for the whole
        // gesture, and the detector is armed for the positive direction only.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartState = mLauncher.getStateManager().getState();
            mNoIntercept = !canInterceptTouch(event);
            if (mNoIntercept) {
                return false;
            }
            // Now figure out which direction scroll events the controller will start calling the callbacks.
            int directionsToDetectScroll = SingleAxisSwipeDetector.DIRECTION_POSITIVE;
            boolean ignoreSlopWhenSettling = false;
            mSwipeDetector.setDetectableScrollConditions(directionsToDetectScroll, ignoreSlopWhenSettling);
        }

        if (mNoIntercept) {
            return false;
        }
        // Events reach the detector even before interception, which begins once the detector
        // reports dragging or settling.
        onControllerTouchEvent(event);
        return mSwipeDetector.isDraggingOrSettling();
    }

    protected boolean canInterceptTouch(MotionEvent ev) {
        // Only events flagged as coming from the nav bar edge qualify; from NORMAL, TOGGLE_BAR,
        // PAGE_PREVIEW or ALL_APPS they always do, from any other state only while a floating view
        // is open.
        boolean cameFromNavBar = (ev.getEdgeFlags() & Utilities.EDGE_NAV_BAR) != 0;
        Log.d(TAG, "canInterceptTouch: cameFromNavBar = " + cameFromNavBar + ", mStartState = " + mStartState.ordinal);
        if (cameFromNavBar) {
            if (mStartState != LauncherState.NORMAL && mStartState != ColorBaseLauncherState.TOGGLE_BAR
                    && mStartState != ColorBaseLauncherState.PAGE_PREVIEW && mStartState != LauncherState.ALL_APPS) {
                return AbstractFloatingView.getTopOpenView(mLauncher) != null;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onControllerTouchEvent(MotionEvent ev) {
        return mSwipeDetector.onTouchEvent(ev);
    }

    @Override
    public void onDragStart(boolean start, float startDisplacement) {
        mOverviewInteractionCompleted = false;
        OplusZoomWindowManager.getInstance().hideZoomWindow(12);
        mMotionPauseDetector.clear();
        // A pause starts the overview transition unless one is already under way; on the delayed
        // path mGoingToOverview only turns true when the runnable runs.
        mMotionPauseDetector.setOnMotionPauseListener(hasPaused -> {
            LogUtils.d(TAG, "setOnMotionPauseListener: paused = " + hasPaused + ", mGoingToOverview = " + mGoingToOverview);
            if (hasPaused && !mGoingToOverview) {
                // Runs when the overview state is reached; mEndAction must run before
                // onSwipeInteractionCompleted, because clearState nulls it there.
                Runnable onEnd = () -> {
                    mOverviewInteractionCompleted = true;
                    if (mEndAction != null) {
                        mEndAction.run();
                    }
                    onSwipeInteractionCompleted(mEndState, false);
                    closeTopViewIfNeeded();
                };

                // With the assistant screen shown, page content, hotseat and page indicator are
                // hidden and system windows closed first, and the overview start is delayed 32 ms.
                final boolean isAssistantVisible = (mLauncher instanceof com.oppo.launcher.Launcher) && ((com.oppo.launcher.Launcher) mLauncher).isAssistScreenShown();
                if (isAssistantVisible) {
                    Workspace ws = mLauncher.getWorkspace();
                    Hotseat hs = mLauncher.getHotseat();
                    ColorPageIndicator pageIndicator = ws.getPageIndicator();
                    int count = ws.getChildCount();
                    for (int i = 0; i < count; i++) {
                        CellLayout page = ((CellLayout) ws.getChildAt(i));
                        page.getScrimBackground().setAlpha(0);
                        page.getShortcutsAndWidgets().setAlpha(0);
                    }
                    hs.setVisibility(View.INVISIBLE);
                    pageIndicator.setAlpha(0);
                    ActivityManagerWrapper.getInstance()
                            .closeSystemWindows("recentapps");
                }

                Runnable runnable = () -> {
                    mGoingToOverview = true;
                    mLauncher.getStateManager().goToState(mEndState, true, onEnd);
                    VibrationUtils.vibrate(mLauncher, 0);
                };
                if (isAssistantVisible) {
                    //仅当assist界面显示时延迟显示Overview
                    mHandler.postDelayed(runnable, 32);
                } else {
                    runnable.run();
                }
            }
            // The listener is a Kotlin function type, so it returns Unit.
            return Unit.INSTANCE;
        });

        initCurrentAnimation();
    }

    /**
     * The pull-back is built only from NORMAL with no folder open; otherwise an empty set is
     * wrapped, so onDrag and onDragEnd still find a controller. Both use the screen height as the
     * controller duration, the range drags are measured over.
     */
    private void initCurrentAnimation() {
        AnimatorSet anim = new AnimatorSet();
        Folder openFolder = Folder.getOpen(mLauncher);
        if (mStartState == LauncherState.NORMAL && openFolder == null) {
            PendingAnimation pa = new PendingAnimation(mLauncher.getDeviceProfile().heightPx * 2);
            final Workspace workspace = mLauncher.getWorkspace();
            final Hotseat hotseat = mLauncher.getHotseat();
            final ColorPageIndicator pageIndicator = workspace.getPageIndicator();
            pa.add(ObjectAnimator.ofFloat(workspace, View.TRANSLATION_Y,
                            -mPullbackDistance), PULLBACK_INTERPOLATOR, SpringProperty.DEFAULT);
            pa.add(ObjectAnimator.ofFloat(hotseat, View.TRANSLATION_Y,
                            -mPullbackDistance), PULLBACK_INTERPOLATOR, SpringProperty.DEFAULT);
            pa.add(ObjectAnimator.ofFloat(pageIndicator, View.TRANSLATION_Y,
                    -mPullbackDistance), PULLBACK_INTERPOLATOR, SpringProperty.DEFAULT);
            anim.play(pa.buildAnim());
            anim.setDuration(mLauncher.getDeviceProfile().heightPx * 2);
            // Resets the translations directly; used as the controller's end action and by the
            // overview end callback.
            mEndAction = () -> {
                workspace.setTranslationY(0);
                pageIndicator.setTranslationY(0);
                hotseat.setTranslationY(0);
            };
            mCurrentAnimation = AnimatorPlaybackController.wrap(anim, (long) getShiftRange());
            mCurrentAnimation.setEndAction(mEndAction);
        } else {
            LogUtils.d(TAG, "initCurrentAnimation: no anim, mStartState = " + mStartState + ", openFolder = " + openFolder);
            mCurrentAnimation = AnimatorPlaybackController.wrap(anim, (long) getShiftRange());
        }
    }

    @Override
    public boolean onDrag(float displacement, MotionEvent event) {
        mMotionPauseDetector.addPosition(displacement, event.getEventTime());
        return onDrag(displacement);
    }

    @Override
    public boolean onDrag(float displacement) {
        if (!mGoingToOverview && mCurrentAnimation != null) {
            // Only upward displacement counts, as a fraction of the screen height: -600 px on a
            // 2400 px screen gives 0.25, and downward movement gives 0.
            float playbackFraction = Utilities.getProgress(Math.min(0, displacement), 0, getShiftRange());
            mCurrentAnimation.setPlayFraction(playbackFraction);
        }
        return true;
    }

    @Override
    public void onDragEnd(float velocity) {
        // Only a negative, upward velocity can count as a fling.
        boolean isFling = velocity < 0 && mSwipeDetector.isFling(velocity);
        LogUtils.d(TAG, "onDragEnd: velocity = " + velocity + ", isFling = " + isFling + ", mGoingToOverview = " + mGoingToOverview +
                ", mOverviewInteractionCompleted = " + mOverviewInteractionCompleted);
        // If the overview transition already started, a slow release or a finished transition only
        // clears the flags and leaves the state change alone; an upward fling falls through and
        // sends the launcher home.
        if (mGoingToOverview && (mOverviewInteractionCompleted || !isFling)) {
            mGoingToOverview = false;
            mOverviewInteractionCompleted = false;
            mMotionPauseDetector.clear();
            return;
        }
        float progress = mCurrentAnimation.getProgressFraction();
        // The interpolated progress is compared, so with the decelerating curve the threshold is
        // met before half the drag. Either way the player is retargeted to run from the current
        // fraction back to 0 in 80 ms.
        boolean pullBack = PULLBACK_INTERPOLATOR.getInterpolation(progress) >= 0.5f || isFling;
        ValueAnimator anim = mCurrentAnimation.getAnimationPlayer();
        anim.setDuration(REST_ANIM_DURATION).setFloatValues(mCurrentAnimation.getProgressFraction(), 0);
        if (pullBack) {
            closeTopViewOrMovePageIfNeeded();
            boolean triggerHaptic = mStartState != LauncherState.NORMAL;
            // Posted so it runs after the settle run has started; the move home is animated only
            // when the gesture did not start in NORMAL.
            mHandler.post(() -> onSwipeInteractionCompleted(LauncherState.NORMAL, triggerHaptic));
        } else {
            anim.addListener(new AnimationSuccessListener() {
                @Override
                public void onAnimationSuccess(Animator animator) {
                    // Only a settle that ends without cancel returns to the start state, with no
                    // animation.
                    onSwipeInteractionCompleted(mStartState, false);
                }
            });
        }
        anim.start();
        mMotionPauseDetector.clear();
    }

    /**
     * Clears the per-gesture fields first, moves only when the target differs from the current
     * state, then reports the state ordinal for accessibility tests.
     */
    private void onSwipeInteractionCompleted(LauncherState targetState, boolean isFromSwipe) {
        LogUtils.d(TAG, "onSwipeInteractionCompleted: targetState = " + targetState.ordinal);
        clearState();

        if (targetState != mLauncher.getStateManager().getState()) {
            mLauncher.getStateManager().goToState(targetState, isFromSwipe /* animated */);
        }
        AccessibilityManagerCompat.sendStateEventToTest(mLauncher, targetState.ordinal);
    }

    private void clearState() {
        mCurrentAnimation = null;
        mSwipeDetector.finishedScrolling();
        // With no detectable directions the detector stays idle until the next ACTION_DOWN arms
        // it; mOverviewInteractionCompleted is left for onDragEnd to clear.
        mSwipeDetector.setDetectableScrollConditions(0, false);
        mGoingToOverview = false;
        mEndAction = null;
    }

    private void closeTopViewIfNeeded() {
        if (AbstractFloatingView.getTopOpenView(mLauncher) != null) {
            AbstractFloatingView.closeAllOpenViews(mLauncher);
        }
    }

    /**
     * Screen height in pixels, the full range of a drag.
     */
    private float getShiftRange() {
        return mLauncher.getDeviceProfile().heightPx;
    }

    private void closeTopViewOrMovePageIfNeeded() {
        // In NORMAL with nothing floating open, the workspace returns to its default page.
        boolean isNormal = mLauncher.isInState(LauncherState.NORMAL) && AbstractFloatingView.getTopOpenView(mLauncher) == null;
        if (isNormal) {
            mLauncher.getWorkspace().moveToDefaultScreen();
        }
        if (AbstractFloatingView.getTopOpenView(mLauncher) != null) {
            // In the toggle-bar or page-preview states an open folder is closed without animation,
            // before the rest are closed with animation and system windows closed for the home
            // key.
            boolean isInToggleState = mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR) || mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW);
            Folder openFolder = Folder.getOpen(mLauncher);
            if (openFolder != null && isInToggleState) {
                openFolder.close(false);
            }
        }
        AbstractFloatingView.closeAllOpenViews(mLauncher, true);
        ActivityManagerWrapper.getInstance()
                .closeSystemWindows("homekey"
        );
    }

}
