package com.android.quickstep;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.util.ActiveGestureLog;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.util.TransformParams;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.function.Consumer;

/**
 * Handles a swipe up over an app: it takes the gesture's movement from the input consumer and the
 * app's window from the recents animation, and moves that window with the finger.
 */
public abstract class BaseSwipeUpHandler<T extends StatefulActivity<?>, Q extends RecentsView>
        extends SwipeUpAnimationLogic implements
        RecentsAnimationCallbacks.RecentsAnimationListener {

    public final BaseActivityInterface<?, T> mActivityInterface;
    protected final InputConsumerController mInputConsumer;
    protected final ActivityInitListener mActivityInitListener;

    public RecentsAnimationController mRecentsAnimationController;
    public RecentsAnimationTargets mRecentsAnimationTargets;

    /** The activity that recents lives in, once it exists. */
    public T mActivity;
    public Q mRecentsView;

    protected Runnable mGestureEndCallback;
    /** Whether the window follows recents' scroll. */
    protected boolean mRecentsViewScrollLinked = false;
    /** The touch consumer that takes the touches on the app's window after the gesture. */
    private InputConsumer mProxyInputConsumer;

    protected BaseSwipeUpHandler(Context context, RecentsAnimationDeviceState deviceState,
            GestureState gestureState, InputConsumerController inputConsumer) {
        super(context, deviceState, gestureState, new TransformParams());
        mActivityInterface = gestureState.getActivityInterface();
        mActivityInitListener = mActivityInterface.createActivityInitListener(this::onActivityInit);
        mInputConsumer = inputConsumer;
    }

    /** The intent that starts the activity recents lives in, for the recents animation. */
    public Intent getLaunchIntent() {
        return mGestureState.getOverviewIntent();
    }

    /** Waits for the activity that recents lives in. */
    public void initWhenReady(Intent intent) {
        RecentsModel.INSTANCE.get(mContext).getTasks(null);
        mActivityInitListener.register();
    }

    public void setGestureEndCallback(Runnable gestureEndCallback) {
        mGestureEndCallback = gestureEndCallback;
    }

    public Q getRecentsView() {
        return mRecentsView;
    }

    /** Called with the activity that recents lives in; returns true to hear of a new one. */
    protected abstract boolean onActivityInit(Boolean alreadyOnHome);

    /** The finger moved far enough for the gesture to start. */
    public abstract void onGestureStarted(boolean isLikelyToStartNewTask);

    /** The gesture was cancelled: the app comes back. */
    public abstract void onGestureCancelled();

    /** The finger was lifted, with the given velocity in px/s. */
    public abstract void onGestureEnded(float endVelocity, PointF velocity, PointF downPos);

    /** Another consumer takes the touches: the gesture ends where it is. */
    public abstract void onConsumerAboutToBeSwitched();

    /** Makes the window follow recents' scroll. */
    protected void linkRecentsViewScroll() {
        mRecentsView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (moveWindowWithRecentsScroll()) {
                updateFinalShift();
            }
        });
        mRecentsViewScrollLinked = true;
    }

    /** Whether the window follows recents when it scrolls. */
    protected boolean moveWindowWithRecentsScroll() {
        return mGestureState.getEndTarget() != GestureState.GestureEndTarget.HOME;
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationController recentsAnimationController,
            RecentsAnimationTargets targets) {
        mRecentsAnimationController = recentsAnimationController;
        mRecentsAnimationTargets = targets;
        mTransformParams.setTargetSet(targets);
        RemoteAnimationTargetCompat runningTaskTarget =
                targets.findTask(mGestureState.getRunningTaskId());
        if (runningTaskTarget != null) {
            mTaskViewSimulator.setPreview(runningTaskTarget);
        }
        if (mInputConsumer != null) {
            mInputConsumer.setInputListener(ev -> {
                if (!(ev instanceof MotionEvent)) {
                    return false;
                }
                if (mProxyInputConsumer == null) {
                    mProxyInputConsumer = createNewInputProxyHandler();
                }
                mProxyInputConsumer.onMotionEvent((MotionEvent) ev);
                return true;
            });
            mInputConsumer.registerInputConsumer();
        }
        onSetupInputProxy(recentsAnimationController);
    }

    @Override
    public void onRecentsAnimationCanceled(ThumbnailData thumbnailData) {
        mRecentsAnimationController = null;
        mRecentsAnimationTargets = null;
    }

    @Override
    public void onRecentsAnimationFinished(RecentsAnimationController controller) {
        mRecentsAnimationController = null;
        mRecentsAnimationTargets = null;
    }

    /** Stops handing the touches on the app's window on. */
    protected void destroyInputProxy() {
        if (mInputConsumer != null) {
            mInputConsumer.unregisterInputConsumer();
            mInputConsumer.setInputListener(null);
        }
        mProxyInputConsumer = null;
    }

    /** The consumer for touches on the app's window once the gesture has ended. */
    protected abstract InputConsumer createNewInputProxyHandler();

    /** Called when the touches on the app's window start being handed on. */
    protected abstract void onSetupInputProxy(RecentsAnimationController controller);

    /** Whether the recents animation gave any window. */
    public boolean hasTargets() {
        return mRecentsAnimationTargets != null && mRecentsAnimationTargets.hasTargets();
    }

    /** Applies the window's current progress to its surface. */
    protected abstract void applyWindowTransform();

    /** Launches the task on recents' next page, as the gesture switched to it. */
    protected void startNewTask(Consumer<Boolean> resultCallback) {
        View child = mRecentsView.getChildAt(mRecentsView.getNextPage());
        if (!(child instanceof TaskView)) {
            resultCallback.accept(false);
            mActivityInterface.onLaunchTaskFailed();
            if (mRecentsAnimationController != null) {
                mRecentsAnimationController.finish(true, null);
            }
            return;
        }
        TaskView nextTask = (TaskView) child;
        mGestureState.updateLastStartedTaskId(nextTask.getTask().key.id);
        nextTask.launchTask(false, success -> {
            resultCallback.accept(success);
            if (!success) {
                mActivityInterface.onLaunchTaskFailed();
                if (mRecentsAnimationController != null) {
                    mRecentsAnimationController.finish(true, null);
                }
            }
            ActiveGestureLog.INSTANCE.addLog("startNewTask", success);
        });
    }

    /** A factory of handlers, one a gesture. */
    public interface Factory {
        BaseSwipeUpHandler newHandler(GestureState gestureState, long touchTimeMs,
                boolean continuingLastGesture);
    }
}
