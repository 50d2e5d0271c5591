package com.android.quickstep;

import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.Display;
import android.view.MotionEvent;

import com.android.launcher3.statemanager.StatefulActivity;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.coloros.quickstep.common.observers.SpecialSceneObserverManager;
import com.coloros.quickstep.gesture.ColorGestureState;
import com.coloros.quickstep.gesture.ColorInputManager;
import com.coloros.quickstep.gesture.helper.ColorInputInterceptHelper;
import com.coloros.quickstep.gesture.helper.PhoneStateMonitorHelper;
import com.coloros.quickstep.gesture.helper.SpecialSceneHelper;
import com.coloros.quickstep.gesture.inputconsumer.ColorOtherActivityInputConsumer;
import com.coloros.quickstep.gesture.inputconsumer.ColorOverviewInputConsumer;
import com.coloros.quickstep.gesture.inputconsumer.ColorResetGestureInputConsumer;

/**
 * The service that SystemUI binds to for the navigation gestures. SystemUI hands its proxy in
 * through the binder; the touches of the gesture area come from the system's extra input service
 * through {@link ColorInputManager}. At each touch down the service picks the input consumer that
 * takes the gesture: one of a special scene (children mode, super power save, focus mode, or a
 * task over which no recents animation runs), the launcher's own activity when it is on top, or
 * the app below.
 */
public class TouchInteractionService extends Service {

    private final TISBinder mTISBinder = new TISBinder();
    private TaskAnimationManager mTaskAnimationManager;
    private OverviewComponentObserver mOverviewComponentObserver;
    private OverviewCommandHelper mOverviewCommandHelper;
    private RecentsAnimationDeviceState mDeviceState;
    private InputMonitorCompat mInputMonitorCompat;
    private InputConsumer mConsumer = InputConsumer.NO_OP;
    private int mGestureId;
    /** Makes the handler that moves the app's window with a swipe over it, one a gesture. */
    private final BaseSwipeUpHandler.Factory mSwipeUpHandlerFactory =
            (gestureState, touchTimeMs, continuingLastGesture) -> new LauncherSwipeHandlerV2(this,
                    mDeviceState, mTaskAnimationManager, gestureState, touchTimeMs,
                    continuingLastGesture,
                    InputConsumerController.getRecentsAnimationInputConsumer());
    /** The same, when another app is the default home and recents is {@link RecentsActivity}. */
    private final BaseSwipeUpHandler.Factory mFallbackSwipeHandlerFactory =
            (gestureState, touchTimeMs, continuingLastGesture) -> new FallbackSwipeHandler(this,
                    mDeviceState, mTaskAnimationManager, gestureState, touchTimeMs,
                    continuingLastGesture,
                    InputConsumerController.getRecentsAnimationInputConsumer());

    /** The binder that SystemUI gets. */
    public class TISBinder extends Binder {

        /** SystemUI hands in its proxy, through which the launcher injects touches and keys. */
        public void onInitialize(ISystemUiProxy proxy) {
            SystemUiProxy.INSTANCE.get(TouchInteractionService.this).setProxy(proxy);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDeviceState = new RecentsAnimationDeviceState(this);
        mTaskAnimationManager = new TaskAnimationManager();
        mOverviewComponentObserver = new OverviewComponentObserver(this);
        mOverviewCommandHelper = new OverviewCommandHelper(this);
        mInputMonitorCompat = new InputMonitorCompat("swipe-up", Display.DEFAULT_DISPLAY);
        SpecialSceneObserverManager.INSTANCE.get().registerObserver(this);
        PhoneStateMonitorHelper.INSTANCE.get().registerPhoneStateListener(this);
        ColorInputManager.INSTANCE.get().setMConsumer(this::onInputEvent);
        ColorInputManager.INSTANCE.get().registerInputEvent();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mTISBinder;
    }

    @Override
    public void onDestroy() {
        ColorInputManager.INSTANCE.get().unregisterInputEvent();
        ColorInputManager.INSTANCE.get().setMConsumer(null);
        PhoneStateMonitorHelper.INSTANCE.get().unregisterPhoneStateListener(this);
        SpecialSceneObserverManager.INSTANCE.get().unregisterObserver(this);
        SystemUiProxy.INSTANCE.get(this).setProxy(null);
        mInputMonitorCompat.dispose();
        super.onDestroy();
    }

    private void onInputEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mConsumer.onConsumerAboutToBeSwitched();
            ColorGestureState gestureState = new ColorGestureState(mOverviewComponentObserver,
                    mGestureId++, !mOverviewComponentObserver.isHomeAndOverviewSame());
            gestureState.updateRunningTask(ActivityManagerWrapper.getInstance().getRunningTask());
            PhoneStateMonitorHelper.INSTANCE.get().setMGestureState(gestureState);
            mConsumer = newConsumer(gestureState, event);
        }
        mConsumer.onMotionEvent(event);
    }

    private InputConsumer newConsumer(ColorGestureState gestureState, MotionEvent event) {
        if (mTaskAnimationManager.isRecentsAnimationRunning()) {
            return new ColorResetGestureInputConsumer(mTaskAnimationManager);
        }
        RunningTaskInfo runningTask = gestureState.getRunningTask();
        SpecialSceneHelper sceneHelper = SpecialSceneHelper.INSTANCE.get();
        if (sceneHelper.isUsedSpecialInputConsumer() || (runningTask != null
                && sceneHelper.canUseGestureInputConsumer(runningTask, mOverviewComponentObserver,
                getPackageName()))) {
            return sceneHelper.createInputConsumer(this, gestureState, mOverviewCommandHelper);
        }
        StatefulActivity activity = gestureState.getActivityInterface().getCreatedActivity();
        if (activity != null && runningTask != null && runningTask.topActivity != null
                && getPackageName().equals(runningTask.topActivity.getPackageName())) {
            return new ColorOverviewInputConsumer<>(gestureState, activity, mInputMonitorCompat,
                    false, mDeviceState);
        }
        if (runningTask != null) {
            // The app's window follows the swipe, to this launcher's home and recents, or to
            // another default home and RecentsActivity. A touch that turns out to be no swipe is
            // given back to the app.
            ColorInputInterceptHelper.INSTANCE.get().setNeedInject(true);
            return new ColorOtherActivityInputConsumer(this, mDeviceState, mTaskAnimationManager,
                    gestureState, gestureState.getActivityInterface().deferStartingActivity(
                            mDeviceState, event), this::onConsumerInactive, mInputMonitorCompat,
                    false, mOverviewComponentObserver.isHomeAndOverviewSame()
                            ? mSwipeUpHandlerFactory : mFallbackSwipeHandlerFactory);
        }
        return InputConsumer.NO_OP;
    }

    /** The gesture of {@code caller} has ended: touches go nowhere until the next down. */
    private void onConsumerInactive(InputConsumer caller) {
        if (mConsumer == caller) {
            mConsumer = InputConsumer.NO_OP;
        }
    }
}
