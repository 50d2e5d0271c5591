package com.android.quickstep.inputconsumers;

import static android.view.MotionEvent.INVALID_POINTER_ID;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.DefaultDisplay;
import com.android.quickstep.BaseSwipeUpHandler;
import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationCallbacks;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TaskAnimationManager;
import com.android.quickstep.util.CachedEventDispatcher;
import com.android.quickstep.util.MotionPauseDetector;
import com.android.quickstep.util.NavBarPosition;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.android.systemui.shared.system.QuickStepContract;
import com.oppo.launcher.R;

import java.util.function.Consumer;

/**
 * Takes the touches of a swipe from the navigation bar over another app: it starts the recents
 * animation, hands the swipe's displacement to the swipe handler while the app's window follows
 * the finger, and at the end tells the handler how fast it was released, which decides whether
 * the gesture ends at home, in recents or back in the app.
 */
public class OtherActivityInputConsumer extends ContextWrapper implements InputConsumer {

    private static final String INTENT_EXTRA_LOG_TRACE_ID = "INTENT_EXTRA_LOG_TRACE_ID";

    protected final RecentsAnimationDeviceState mDeviceState;
    protected final NavBarPosition mNavBarPosition;
    protected final TaskAnimationManager mTaskAnimationManager;
    protected final GestureState mGestureState;
    protected RecentsAnimationCallbacks mActiveCallbacks;
    protected final CachedEventDispatcher mRecentsViewDispatcher = new CachedEventDispatcher();
    private final InputMonitorCompat mInputMonitorCompat;
    protected final BaseSwipeUpHandler.Factory mHandlerFactory;
    private final Consumer<OtherActivityInputConsumer> mOnCompleteCallback;
    protected final MotionPauseDetector mMotionPauseDetector;
    protected final float mMotionPauseMinDisplacement;
    protected final boolean mIsDeferredDownTarget;
    private final boolean mDisableHorizontalSwipe;

    protected final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /** Ends a recents animation that a swipe started without moving the app's window. */
    protected final Runnable mCancelRecentsAnimationRunnable;

    protected VelocityTracker mVelocityTracker;
    protected BaseSwipeUpHandler mInteractionHandler;

    protected final PointF mDownPos = new PointF();
    protected final PointF mLastPos = new PointF();
    protected int mActivePointerId = INVALID_POINTER_ID;

    /** How far the swipe must go before the app's window follows it. */
    protected final float mTouchSlop;
    /** The squared distance from the down point past which the touch counts as a move. */
    protected final float mSquaredMinimumTouchSlop;
    /** The squared distance past which the touches are taken from the app below. */
    private final float mSquaredTouchSlop;
    /** Whether the touch has moved past the minimum slop from its down point. */
    protected boolean mPassedMinimumMoveSlop;
    /** The displacement at which the window started to follow, so that it moves without a jump. */
    protected float mStartDisplacement;
    protected boolean mPassedWindowMoveSlop;
    protected boolean mPassedPilferInputSlop;

    public OtherActivityInputConsumer(Context base, RecentsAnimationDeviceState deviceState,
            TaskAnimationManager taskAnimationManager, GestureState gestureState,
            boolean isDeferredDownTarget, Consumer<OtherActivityInputConsumer> onCompleteCallback,
            InputMonitorCompat inputMonitorCompat, boolean disableHorizontalSwipe,
            BaseSwipeUpHandler.Factory handlerFactory) {
        super(base);
        mDeviceState = deviceState;
        mTaskAnimationManager = taskAnimationManager;
        mGestureState = gestureState;
        mIsDeferredDownTarget = isDeferredDownTarget;
        mOnCompleteCallback = onCompleteCallback;
        mInputMonitorCompat = inputMonitorCompat;
        mDisableHorizontalSwipe = disableHorizontalSwipe;
        mHandlerFactory = handlerFactory;
        mCancelRecentsAnimationRunnable =
                () -> mTaskAnimationManager.finishRunningRecentsAnimation(false);

        mMotionPauseDetector = new MotionPauseDetector(base);
        mMotionPauseMinDisplacement = base.getResources().getDimension(
                R.dimen.motion_pause_detector_min_displacement_from_app);
        mVelocityTracker = VelocityTracker.obtain();
        mNavBarPosition = new NavBarPosition(SysUINavigationMode.getMode(base),
                DefaultDisplay.INSTANCE.get(base).getInfo());

        mTouchSlop = QuickStepContract.getQuickStepTouchSlopPx();
        float minimumTouchSlop = ViewConfiguration.get(base).getScaledTouchSlop();
        mSquaredMinimumTouchSlop = minimumTouchSlop * minimumTouchSlop;
        float pilferSlop = QuickStepContract.getQuickStepDragSlopPx();
        mSquaredTouchSlop = pilferSlop * pilferSlop;

        // A gesture that continues a running recents animation moves the window at once.
        boolean continuingPreviousGesture = mTaskAnimationManager.isRecentsAnimationRunning();
        mPassedPilferInputSlop = mPassedWindowMoveSlop = continuingPreviousGesture;
    }

    @Override
    public int getType() {
        return TYPE_OTHER_ACTIVITY;
    }

    /** Called with each touch's action before the recents view gets it. */
    protected void onPreDispatchEvent(int action) { }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            return;
        }

        // Once the window follows, the recents view gets the touches too, to scroll its tasks.
        if (mPassedWindowMoveSlop && mInteractionHandler != null
                && !mRecentsViewDispatcher.hasConsumer()) {
            RecentsView recentsView = mInteractionHandler.getRecentsView();
            if (recentsView != null) {
                mRecentsViewDispatcher.setConsumer(recentsView::onTouchEvent);
            }
        }
        onPreDispatchEvent(ev.getAction());
        int edgeFlags = ev.getEdgeFlags();
        ev.setEdgeFlags(edgeFlags | Utilities.EDGE_NAV_BAR);
        mRecentsViewDispatcher.dispatchEvent(ev);
        ev.setEdgeFlags(edgeFlags);

        mVelocityTracker.addMovement(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            mVelocityTracker.clear();
            mMotionPauseDetector.clear();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                mDownPos.set(ev.getX(), ev.getY());
                mLastPos.set(mDownPos);
                // Starting at the down gives the launcher time to draw before the window moves.
                if (!mIsDeferredDownTarget) {
                    startTouchTrackingForWindowAnimation(ev.getEventTime());
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger outside the swipe-up region cancels the gesture.
                if (!mPassedPilferInputSlop
                        && !mDeviceState.isInSwipeUpTouchRegion(ev, ev.getActionIndex())) {
                    forceCancelGesture(ev);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int ptrIdx = ev.getActionIndex();
                int ptrId = ev.getPointerId(ptrIdx);
                if (ptrId == mActivePointerId) {
                    // The other pointer takes over, with the down point shifted so that the
                    // displacement goes on without a jump.
                    int newPointerIdx = ptrIdx == 0 ? 1 : 0;
                    mDownPos.set(ev.getX(newPointerIdx) - (mLastPos.x - mDownPos.x),
                            ev.getY(newPointerIdx) - (mLastPos.y - mDownPos.y));
                    mLastPos.set(ev.getX(newPointerIdx), ev.getY(newPointerIdx));
                    mActivePointerId = ev.getPointerId(newPointerIdx);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == INVALID_POINTER_ID) {
                    break;
                }
                mLastPos.set(ev.getX(pointerIndex), ev.getY(pointerIndex));
                float displacement = getDisplacement(ev);
                float displacementX = mLastPos.x - mDownPos.x;
                float displacementY = mLastPos.y - mDownPos.y;

                if (!mPassedWindowMoveSlop && !mIsDeferredDownTarget
                        && Math.abs(displacement) > mTouchSlop) {
                    mPassedWindowMoveSlop = true;
                    mStartDisplacement = Math.min(displacement, -mTouchSlop);
                }

                float upDist = -displacement;
                boolean isLikelyToStartNewTask = Math.abs(displacementX) > upDist;
                if (!mPassedPilferInputSlop && displacementX * displacementX
                        + displacementY * displacementY >= mSquaredTouchSlop) {
                    if (mDisableHorizontalSwipe
                            && Math.abs(displacementX) > Math.abs(displacementY)) {
                        // A sideways swipe is not taken here.
                        forceCancelGesture(ev);
                        break;
                    }
                    mPassedPilferInputSlop = true;
                    if (mIsDeferredDownTarget) {
                        startTouchTrackingForWindowAnimation(ev.getEventTime());
                    }
                    if (!mPassedWindowMoveSlop) {
                        mPassedWindowMoveSlop = true;
                        mStartDisplacement = Math.min(displacement, -mTouchSlop);
                    }
                    notifyGestureStarted(isLikelyToStartNewTask);
                }

                if (mInteractionHandler != null) {
                    if (mPassedWindowMoveSlop) {
                        mInteractionHandler.updateDisplacement(displacement - mStartDisplacement);
                    }
                    if (mDeviceState.isFullyGesturalNavMode()) {
                        mMotionPauseDetector.setDisallowPause(
                                upDist < mMotionPauseMinDisplacement || isLikelyToStartNewTask);
                        mMotionPauseDetector.addPosition(ev, pointerIndex);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                finishTouchTracking(ev);
                break;
            }
        }
    }

    /** The swipe's displacement away from the navigation bar's edge; negative is inwards. */
    protected float getDisplacement(MotionEvent ev) {
        if (mNavBarPosition.isRightEdge()) {
            return ev.getX() - mDownPos.x;
        } else if (mNavBarPosition.isLeftEdge()) {
            return mDownPos.x - ev.getX();
        } else {
            return ev.getY() - mDownPos.y;
        }
    }

    protected void notifyGestureStarted(boolean isLikelyToStartNewTask) {
        if (mInteractionHandler == null) {
            return;
        }
        // The app below gets no more of these touches.
        mInputMonitorCompat.pilferPointers();
        mInteractionHandler.onGestureStarted(isLikelyToStartNewTask);
    }

    /** Makes the swipe handler and starts the recents animation, or joins the running one. */
    protected void startTouchTrackingForWindowAnimation(long touchTimeMs) {
        boolean continuingLastGesture = mTaskAnimationManager.isRecentsAnimationRunning();
        mInteractionHandler = mHandlerFactory.newHandler(mGestureState, touchTimeMs,
                continuingLastGesture);
        mInteractionHandler.setGestureEndCallback(this::onInteractionGestureFinished);
        Intent intent = new Intent(mInteractionHandler.getLaunchIntent());
        mInteractionHandler.initWhenReady(intent);

        if (continuingLastGesture) {
            mActiveCallbacks = mTaskAnimationManager.continueRecentsAnimation(mGestureState);
            mActiveCallbacks.addListener(mInteractionHandler);
            mTaskAnimationManager.notifyRecentsAnimationState(mInteractionHandler);
            notifyGestureStarted(true);
        } else {
            intent.putExtra(INTENT_EXTRA_LOG_TRACE_ID, mGestureState.getGestureId());
            mActiveCallbacks = mTaskAnimationManager.startRecentsAnimation(mGestureState, intent,
                    mInteractionHandler);
        }
    }

    /** Ends the swipe: the handler hears the release, or, if the window never moved, it ends. */
    protected void finishTouchTracking(MotionEvent ev) {
        if (mPassedWindowMoveSlop && mInteractionHandler != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mInteractionHandler.onGestureCancelled();
            } else {
                mVelocityTracker.computeCurrentVelocity(1000,
                        ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
                float velocityX = mVelocityTracker.getXVelocity(mActivePointerId);
                float velocityY = mVelocityTracker.getYVelocity(mActivePointerId);
                float velocity = mNavBarPosition.isRightEdge() ? velocityX
                        : mNavBarPosition.isLeftEdge() ? -velocityX : velocityY;
                mInteractionHandler.updateDisplacement(getDisplacement(ev) - mStartDisplacement);
                mInteractionHandler.onGestureEnded(velocity, new PointF(velocityX, velocityY),
                        mDownPos);
            }
        } else {
            // The touches are only taken; the states reset in onConsumerAboutToBeSwitched.
            onConsumerAboutToBeSwitched();
            onInteractionGestureFinished();
            // The animation ends a little later, after the cleared callbacks.
            mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable);
            mMainThreadHandler.postDelayed(mCancelRecentsAnimationRunnable, 100);
        }
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mMotionPauseDetector.clear();
    }

    private void forceCancelGesture(MotionEvent ev) {
        int action = ev.getAction();
        ev.setAction(MotionEvent.ACTION_CANCEL);
        finishTouchTracking(ev);
        ev.setAction(action);
    }

    @Override
    public void onConsumerAboutToBeSwitched() {
        if (mInteractionHandler != null) {
            // The next gesture's consumer takes over the running animation.
            removeListener();
            mInteractionHandler.onConsumerAboutToBeSwitched();
        }
    }

    protected void onInteractionGestureFinished() {
        removeListener();
        mInteractionHandler = null;
        mOnCompleteCallback.accept(this);
    }

    private void removeListener() {
        if (mActiveCallbacks != null) {
            mActiveCallbacks.removeListener(mInteractionHandler);
        }
    }
}
