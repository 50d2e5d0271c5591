// Stand-in for the vendor framework's split screen manager: whether the screen is split, kept in
// memory, and the observers that hear when it changes.
package com.oplus.splitscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.oplus.app.IOplusSplitScreenObserver;

import java.util.ArrayList;
import java.util.List;

public class OplusSplitScreenManager {
    public static final String ACTION_SPLIT_SCREEN_MODE_CHANGE = "splitScreenModeChange";
    /** The state of an app that can go into split screen. */
    public static final int STATE_SUPPORT = 1001;
    /** The state of an app that can't. */
    public static final int STATE_UNSUPPORTED = 1002;

    private static final OplusSplitScreenManager sInstance = new OplusSplitScreenManager();

    private final List<IOplusSplitScreenObserver> mObservers = new ArrayList<>();
    private boolean mInSplitScreenMode;

    public static OplusSplitScreenManager getInstance() {
        return sInstance;
    }

    public boolean isInSplitScreenMode() {
        return mInSplitScreenMode;
    }

    /** Splits the screen or joins it again (what the system does on the user's gesture). */
    public void setSplitScreenMode(boolean inSplitScreenMode) {
        if (mInSplitScreenMode == inSplitScreenMode) {
            return;
        }
        mInSplitScreenMode = inSplitScreenMode;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isInSplitScreenMode", inSplitScreenMode);
        List<IOplusSplitScreenObserver> observers;
        synchronized (mObservers) {
            observers = new ArrayList<>(mObservers);
        }
        for (IOplusSplitScreenObserver observer : observers) {
            try {
                observer.onStateChanged(ACTION_SPLIT_SCREEN_MODE_CHANGE, bundle);
            } catch (RemoteException e) {
                synchronized (mObservers) {
                    mObservers.remove(observer);
                }
            }
        }
    }

    public boolean dismissSplitScreenMode(int type) {
        boolean wasSplit = mInSplitScreenMode;
        setSplitScreenMode(false);
        return wasSplit;
    }

    public int getSplitScreenState(Intent intent) {
        return intent == null || intent.getComponent() == null ? STATE_UNSUPPORTED : STATE_SUPPORT;
    }

    public boolean registerSplitScreenObserver(IOplusSplitScreenObserver observer) {
        synchronized (mObservers) {
            if (observer == null || mObservers.contains(observer)) {
                return false;
            }
            return mObservers.add(observer);
        }
    }

    public boolean unregisterSplitScreenObserver(IOplusSplitScreenObserver observer) {
        synchronized (mObservers) {
            return mObservers.remove(observer);
        }
    }
}
