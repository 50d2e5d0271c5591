/*
 * Holds one instance per process through MainThreadInitializedObject, and stores the remote
 * interface handed to setProxy. Each forwarding method checks that interface for null and then
 * makes the call. A RemoteException is logged as a warning under TAG instead of being thrown, so
 * callers get neither a result nor an error back. Passing null to setProxy brings back the state
 * in which every call is dropped.
 */
package com.android.quickstep;

import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;

import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.systemui.shared.recents.ISystemUiProxy;

import java.util.List;

/**
 * The launcher's side of SystemUI's proxy: forwards the calls while SystemUI has handed its proxy
 * in, and drops them while it has not.
 */
public class SystemUiProxy {
    private static final String TAG = "SystemUiProxy";

    public static final MainThreadInitializedObject<SystemUiProxy> INSTANCE =
            new MainThreadInitializedObject<>(c -> new SystemUiProxy());

    /**
     * Null until setProxy receives a non-null proxy; isActive reports exactly this.
     */
    private ISystemUiProxy mSystemUiProxy;

    public void setProxy(ISystemUiProxy proxy) {
        mSystemUiProxy = proxy;
    }

    public boolean isActive() {
        return mSystemUiProxy != null;
    }

    /**
     * Both arguments are passed on unchanged; with no proxy the call does nothing.
     */
    public void setShelfHeight(boolean visible, int shelfHeight) {
        if (mSystemUiProxy != null) {
            try {
                mSystemUiProxy.setShelfHeight(visible, shelfHeight);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call setShelfHeight", e);
            }
        }
    }

    /**
     * The down event, the up event and the list of moves are sent together in one remote call.
     */
    public void notifyInjectAllEvent(MotionEvent down, MotionEvent up, List<MotionEvent> moves) {
        if (mSystemUiProxy != null) {
            try {
                mSystemUiProxy.notifyInjectAllEvent(down, up, moves);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call notifyInjectAllEvent", e);
            }
        }
    }

    /**
     * Sends only the down and up pair, with no moves between them.
     */
    public void notifyInjectEvent(MotionEvent down, MotionEvent up) {
        if (mSystemUiProxy != null) {
            try {
                mSystemUiProxy.notifyInjectEvent(down, up);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call notifyInjectEvent", e);
            }
        }
    }

    /**
     * The key code goes to the proxy unchanged; the launcher does no key handling here.
     */
    public void notifyKeyEvent(int keyCode) {
        if (mSystemUiProxy != null) {
            try {
                mSystemUiProxy.notifyKeyEvent(keyCode);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call notifyKeyEvent", e);
            }
        }
    }

    /**
     * The task id is forwarded as given; any failure is only logged.
     */
    public void startScreenPinning(int taskId) {
        if (mSystemUiProxy != null) {
            try {
                mSystemUiProxy.startScreenPinning(taskId);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call startScreenPinning", e);
            }
        }
    }
}
