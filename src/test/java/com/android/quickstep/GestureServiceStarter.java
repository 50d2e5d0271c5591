package com.android.quickstep;

import android.content.Intent;
import android.os.IBinder;
import android.os.IOplusExInputCallBack;
import android.os.IOplusExService;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.android.systemui.shared.recents.ISystemUiProxy;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the gesture service as SystemUI does, for tests: the touches of the gesture area come
 * from the system's extra input service, and what the launcher injects goes to SystemUI.
 */
public final class GestureServiceStarter {

    /** The system's extra input service: it hands the gesture area's touches to its receiver. */
    private static class InputService implements IOplusExService {
        IOplusExInputCallBack mReceiver;

        @Override
        public boolean registerInputEvent(IOplusExInputCallBack callBack) {
            mReceiver = callBack;
            return true;
        }

        @Override
        public void unregisterInputEvent(IOplusExInputCallBack callBack) {
            mReceiver = null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** SystemUI: keeps the keys that the launcher injects, and the touches it gives back to the app. */
    public static class SystemUi implements ISystemUiProxy {
        public final List<Integer> mKeys = new ArrayList<>();
        public final List<MotionEvent> mInjected = new ArrayList<>();

        @Override
        public void setShelfHeight(boolean visible, int shelfHeight) { }

        @Override
        public void notifyInjectAllEvent(MotionEvent down, MotionEvent up, List<MotionEvent> m) {
            notifyInjectEvent(down, up);
        }

        @Override
        public void notifyInjectEvent(MotionEvent down, MotionEvent up) {
            if (down != null) {
                mInjected.add(down);
            }
            if (up != null) {
                mInjected.add(up);
            }
        }

        @Override
        public void notifyKeyEvent(int keyCode) {
            mKeys.add(keyCode);
        }

        @Override
        public void startScreenPinning(int taskId) { }
    }

    /** One for the process, as the gesture service's input manager looks it up once. */
    private static final InputService INPUT = new InputService();

    private GestureServiceStarter() {
    }

    /** SystemUI starts the service and hands it its proxy. */
    public static ServiceController<TouchInteractionService> start(ISystemUiProxy systemUi) {
        ShadowServiceManager.addBinderService("OPPOExService", IOplusExService.class, INPUT);
        ServiceController<TouchInteractionService> service =
                Robolectric.buildService(TouchInteractionService.class).create();
        IBinder binder = service.get().onBind(new Intent("android.intent.action.QUICKSTEP_SERVICE"));
        ((TouchInteractionService.TISBinder) binder).onInitialize(systemUi);
        return service;
    }

    /** The extra input service hands the service a touch of the gesture area. */
    public static void send(MotionEvent event) throws RemoteException {
        INPUT.mReceiver.onInputEvent(event);
    }
}
