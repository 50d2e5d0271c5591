/*
 * Turns a two-finger pinch on the home screen into launcher state changes and workspace scale
 * animations. Touch events with exactly two pointers go to a ScaleGestureDetector, whose callbacks
 * build up a scale in mActualScale. Pinching in from NORMAL shrinks the workspace and switches to
 * TOGGLE_BAR; pinching out from TOGGLE_BAR or PAGE_PREVIEW returns to NORMAL. The callbacks share
 * one ValueAnimator and two flags with the animation helpers: onScaleBegin resets the flags,
 * onScale sets them, and onScaleEnd clears the begin flag so the animator's end listener can tell
 * whether to undo the shrink. As a state listener it cancels the animator when a transition starts
 * and restores full scale when one ends in NORMAL.
 */
package com.android.launcher3.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.util.TouchController;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherAssetManager;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.VibratorUtils;
import com.oppo.launcher.animation.AnimationConstant;

/**
 * 该类用于处理Workspace的缩放手势
 *
 */
public class ColorWorkspaceTouchController implements ScaleGestureDetector.OnScaleGestureListener, StateManager.StateListener<LauncherState>,
        TouchController {
    /**
     * A fraction of the shrink animator (0 to 1), not a workspace scale: an armed gesture switches
     * state once the animation passes it.
     */
    private static final float SCALE_VALUE_TO_TOGGLE_STATE = 0.8f;

    /**
     * Thresholds on mActualScale: at or below 0.9 pinches toward TOGGLE_BAR, at or above 1.1
     * pinches back to NORMAL.
     */
    private static final float SCALE_OF_GESTURE_NORMAL_TO_TOGGLE_STATE = 0.9f;
    private static final float SCALE_OF_GESTURE_TOGGLE_TO_NORMAL_STATE = 1.1f;
    private static final float SCALE_1 = 1f;
    /**
     * Workspace scale reached at the end of the shrink animation.
     */
    private static final float SCALE_MIN_WORKSPACE = 0.93f;

    private static final String TAG = "ColorWorkspaceTouchController";
    private static final boolean DEBUG = false;

    private ColorWorkspace mWorkspace;
    private Hotseat mHotseat;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Product of detector scale factors since onScaleBegin, rounded to two decimals; reset to 1 at
     * the start and end of each gesture.
     */
    private float mActualScale = 1f;
    private Launcher mLauncher;

    /**
     * One animator shared by the shrink and the restore; starting either replaces this reference,
     * so the running checks see whichever started last.
     */
    private ValueAnimator mAnim;
    private static final int WORKSPACE_SCALE_ANIM_TIME = 250;

    /**
     * Set once the shrink has been started during the current gesture, so it starts at most once
     * per pinch; cleared in onScaleEnd.
     */
    private boolean mWorkspaceBeginScale = false;
    //缩放开始时，是否预备进入进入底部工具栏模式
    private boolean mReadyToToggleBarState;

    public ColorWorkspaceTouchController(Launcher launcher) {
        mLauncher = launcher;
        mWorkspace = mLauncher.getWorkspace();
        mHotseat = mLauncher.getHotseat();
        mScaleDetector = new ScaleGestureDetector(launcher, this);
        // Registration is what makes onStateTransitionStart and onStateTransitionComplete get
        // called.
        launcher.getStateManager().addStateListener(this);
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        // Events with any other pointer count never reach the detector; true is returned only
        // while it reports a gesture in progress, which claims the event stream.
        if(ev.getPointerCount() == 2 && !mWorkspace.isHandlingTouch()){
            // 向ScaleGestureDetector输入事件，用以判断手势
            mScaleDetector.onTouchEvent(ev);
            if(mScaleDetector.isInProgress()){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if(ev.getPointerCount() == 2 && !mWorkspace.isHandlingTouch()){
            // 向ScaleGestureDetector输入事件，用以判断手势
            mScaleDetector.onTouchEvent(ev);
            if(mScaleDetector.isInProgress()){
                return true;
            }
        }
        return false;
    }
    /**
     * The user is scaling by a span or scale factor
     * {@link ScaleGestureDetector#getPreviousSpan()}, and
     * {@link ScaleGestureDetector#getCurrentSpan()}.
     *
     * @param detector
     * @return true if the event was handled
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // An early false leaves the event unhandled, so the detector keeps accumulating the factor
        // instead of measuring from this event.
        if(mWorkspace.isSwitchingState()){
            DebugLog.d(TAG, "onScale, is switching state, new state = " + mLauncher.getStateManager().getState());
            return false;
        }
        if(mLauncher.isWorkspaceLoading()){
            DebugLog.d(TAG, "onScale: is workspace loading.");
            return false;
        }
        // 有浮层打开时不处理缩放
        AbstractFloatingView openView = AbstractFloatingView.getTopOpenView(mLauncher);
        if(openView != null){
            DebugLog.w(TAG, "has open view! view = " + openView);
            return false;
        }
        float scaleFactor = detector.getScaleFactor(); // 计算缩放因子
        float tempScale = mActualScale * scaleFactor; // mActualScale 表示缩放的倍数
        // Rounding to two decimals means a change under 0.01 is dropped rather than carried over,
        // e.g. 1.0 × 1.004 = 1.004 rounds to 1.00 and mActualScale stays 1.
        float newScale = (float)(Math.round(tempScale*100)/100.0);
        if(Math.abs(newScale - mActualScale) >= 0.01f){
            // 限制单次缩放的变化幅度
            if(newScale > mActualScale){
                // Each event may move the scale by at most 25%: from 1.0 with a factor of 0.6 the
                // rounded 0.6 is clamped to max(0.6, 0.75) = 0.75.
                mActualScale = Math.min(newScale, mActualScale*1.25f);
            }else{
                mActualScale = Math.max(newScale, mActualScale*0.75f);
            }
        }
        if(mActualScale <= SCALE_OF_GESTURE_NORMAL_TO_TOGGLE_STATE){
            if(mLauncher.isInState(LauncherState.NORMAL)) {
                LauncherAssetManager.getInstance(mLauncher).reloadCategoryMapIfNeeded();
                // The first time past 0.9 the shrink starts already armed, so its update listener
                // performs the switch at fraction 0.8.
                if (!mWorkspaceBeginScale) {
                    mReadyToToggleBarState = true;
                    animWorkspaceAndHotseatOnScale();
                    mWorkspaceBeginScale = true;
                } else if (!mReadyToToggleBarState && !AnimationConstant.isAnimatorRunning(mAnim)) {
                    mLauncher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR);
                    VibratorUtils.vibrate(mLauncher, 69);
                }
                // Arming here also covers a shrink that is still running, because its update
                // listener reads this flag on every frame.
                mReadyToToggleBarState = true;
            }
        }else if(mActualScale >= SCALE_OF_GESTURE_TOGGLE_TO_NORMAL_STATE){
            if(mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR) || mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)){
                mLauncher.getStateManager().goToState(ColorBaseLauncherState.NORMAL);
                VibratorUtils.vibrate(mLauncher, 69);
            }
        }else if(mActualScale < SCALE_1
                && mLauncher.isInState(LauncherState.NORMAL)
                && !mWorkspaceBeginScale){
            animWorkspaceAndHotseatOnScale();
            mWorkspaceBeginScale = true;
        }

        return true;
    }

    /**
     * The user has started a new scaling operation.
     *
     * @param detector The detector reporting the event - use this to
     *                 retrieve extended info about event state.
     * @return Whether or not the detector should consider this event
     * as handled. If an event was not handled, the detector
     * will continue to accumulate movement until an event is
     * handled. This can be useful if an application, for example,
     * only wants to update scaling factors if the change is
     * greater than 0.01.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        DebugLog.debug(TAG, "onScaleBegin!");
        // A pinch must not also count as a long press on the current page.
        mWorkspace.cancelCurrentPageLongPress();
        mActualScale = 1;
        // 重置标记位
        mWorkspaceBeginScale = false;
        mReadyToToggleBarState = false;
        return true;
    }

    /**
     * The user has finished a scaling operation.
     *
     * @param detector
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        DebugLog.debug(TAG, "onScaleEnd -- mActualScale:" + mActualScale + ", mReadyToToggleBarState = " + mReadyToToggleBarState);
        // Armed gestures are left to the animator; otherwise the shrink is either armed at the end
        // or undone.
        if (!mReadyToToggleBarState) {
            if (mActualScale <= SCALE_OF_GESTURE_NORMAL_TO_TOGGLE_STATE
                    && mLauncher.isInState(LauncherState.NORMAL)) {
                mReadyToToggleBarState = true;
                animWorkspaceAndHotseatOnScale();
            } else if (mWorkspaceBeginScale
                    && mLauncher.isInState(LauncherState.NORMAL)) {
                // The restore cancels the running shrink while mWorkspaceBeginScale is still true,
                // so that animation's end listener does not start a second restore.
                animateWorkspaceToNormal();
            }
        }
        mWorkspaceBeginScale = false;
        mActualScale = 1f;
    }

    private void animateWorkspaceToNormal() {
        DebugLog.debug(TAG, "animateWorkspaceToNormal ");
        if (AnimationConstant.isAnimatorRunning(mAnim)) {
            mAnim.cancel();
        }
        // The restore starts from wherever the workspace and hotseat currently are, e.g. from 0.93
        // at v = 0.5 the scale is 0.965.
        final float previousScale = mWorkspace.getScaleX();
        final float previousHotseatTy = mHotseat.getTranslationY();
        // 10 ms shorter than the shrink, with the same interpolator.
        mAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(WORKSPACE_SCALE_ANIM_TIME - 10);
        mAnim.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1);
        mAnim.addUpdateListener((valueAnimator) -> {
            float v = (float) valueAnimator.getAnimatedValue();
            float newScale = SCALE_1 * v + (1-v) * previousScale;
            mWorkspace.setScaleX(newScale);
            mWorkspace.setScaleY(newScale);
            float newHotseatT = 0 * v + previousHotseatTy * (1-v);
            mHotseat.setTranslationY(newHotseatT);
        });
        mAnim.start();
    }


    private void animWorkspaceAndHotseatOnScale() {
        // While any animation on mAnim runs, including a restore, no new shrink starts.
        if(AnimationConstant.isAnimatorRunning(mAnim)){
            DebugLog.d(TAG, "animWorkspaceAndHotseatOnScale -- mAnim running!");
            return;
        }
        DebugLog.d(TAG, "animWorkspaceAndHotseatOnScale");
        mAnim = ValueAnimator.ofFloat(0, 1f).setDuration(WORKSPACE_SCALE_ANIM_TIME);
        mAnim.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1);
        // With system animations off, an armed gesture switches state at once instead of waiting
        // for 0.8 in the update listener.
        if (Utilities.isSystemAnimClosed(mLauncher)
                && mReadyToToggleBarState
                && !mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR)) {
            DebugLog.d(TAG, "animWorkspaceAndHotseatOnScale, system animation has been turned off");
            mLauncher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR);
            VibratorUtils.vibrate(mLauncher, 69);
        }else {
            mAnim.addUpdateListener((valueAnimator) -> {
                float v = (float) valueAnimator.getAnimatedValue();
                // At fraction 0.8 the scale is 0.93 × 0.8 + 0.2 = 0.944; the state check stops
                // repeated switch requests once the launcher reports TOGGLE_BAR.
                if (v >= SCALE_VALUE_TO_TOGGLE_STATE
                        && mReadyToToggleBarState
                        && !mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR)) {
                    mLauncher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR);
                    VibratorUtils.vibrate(mLauncher, 69);
                }
                // Only the workspace scale is animated here, from 1 down to 0.93; the hotseat is
                // not changed.
                float newScale = SCALE_MIN_WORKSPACE * v + SCALE_1 * (1 - v);
                mWorkspace.setScaleX(newScale);
                mWorkspace.setScaleY(newScale);
            });
        }
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the gesture never armed the toggle bar, the shrink is undone once it
                // finishes after the gesture has ended.
                if (!mReadyToToggleBarState && !mWorkspaceBeginScale) {
                    animateWorkspaceToNormal();
                }
            }
        });
        mAnim.start();
    }

    @Override
    public void onStateTransitionStart(LauncherState state) {
        DebugLog.d(TAG, "onStateTransitionStart");
        // Cancelling stops this animator's update listener from writing workspace scale while the
        // state changes.
        if(AnimationConstant.isAnimatorRunning(mAnim)){
            mAnim.cancel();
        }
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
        // Back on the home screen, the shrink that the pinch left is undone.
        if (finalState == LauncherState.NORMAL && mWorkspace.getScaleX() != SCALE_1) {
            animateWorkspaceToNormal();
        }
    }
}
