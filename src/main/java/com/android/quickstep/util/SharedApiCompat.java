/*
 * Passes two recents-related calls unchanged to the given controller and SystemUI proxy through
 * static methods; the proxy call can throw RemoteException to the caller.
 */
package com.android.quickstep.util;

import android.os.RemoteException;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;

/**
 * Static wrappers around SharedAPI calls.
 */
public final class SharedApiCompat {

    public static void setWillFinishToHome(RecentsAnimationControllerCompat controller,
            boolean willFinishToHome) {
        controller.setWillFinishToHome(willFinishToHome);
    }

    public static void setShelfHeight(ISystemUiProxy systemUiProxy, boolean visible, int shelfHeight)
            throws RemoteException {
        systemUiProxy.setShelfHeight(visible, shelfHeight);
    }
}
