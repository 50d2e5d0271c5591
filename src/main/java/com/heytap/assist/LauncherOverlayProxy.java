/*
 * Local IOverlayProxy implementation that forwards scroll, window-attachment, lifecycle, voice and
 * profile calls to a remote ILauncherOverlay obtained from a binder. Every forwarding method
 * checks launcherOverlay first, so with no remote interface each call quietly does nothing. The
 * two window-attach calls pass the remote side the object returned by getHeytapOverlayCallBack
 * instead of the local OverlayCallbackProxy. A few query methods never contact the remote side and
 * return fixed answers. RemoteException from the remote side passes straight through to the
 * caller.
 */
package com.heytap.assist;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.WindowManager;

import com.oppo.Overlay.IOverlayProxy;
import com.oppo.Overlay.OverlayCallbackProxy;

public final class LauncherOverlayProxy implements IOverlayProxy {
    /**
     * Set once in the constructor and never changed; null when the binder given was null.
     */
    ILauncherOverlay launcherOverlay;
    @Override
    public final void startScroll() throws RemoteException {
        if(launcherOverlay != null) {
            launcherOverlay.startScroll();
        }
    }

    @Override
    public final void onScroll(float progress) throws RemoteException {
        if(launcherOverlay != null) {
            launcherOverlay.onScroll(progress);
        }
    }

    @Override
    public final void endScroll() throws RemoteException {
        if(launcherOverlay != null) {
            launcherOverlay.endScroll();
        }
    }

    @Override
    public final void windowAttached(WindowManager.LayoutParams layoutParams, OverlayCallbackProxy overlayCallbackProxy, int flags) throws RemoteException {
        if(launcherOverlay != null) {
            // The remote interface receives the callback from getHeytapOverlayCallBack, not the
            // proxy object itself; a null overlayCallbackProxy throws NullPointerException once
            // launcherOverlay is set.
            launcherOverlay.windowAttached(layoutParams, overlayCallbackProxy.getHeytapOverlayCallBack(), flags);
        }
    }

    @Override
    public final void windowDetached(boolean changingConfigurations) throws RemoteException {
        if(launcherOverlay != null) {
            launcherOverlay.windowDetached(changingConfigurations);
        }
    }

    @Override
    public final void closeOverlay(int mode) throws RemoteException {
        if(launcherOverlay != null) {
            launcherOverlay.closeOverlay(mode);
        }
    }

    @Override
    public final void onPause() throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.onPause();
        }
    }

    @Override
    public final void onResume() throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.onResume();
        }
    }

    @Override
    public final void onStart() throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.onStart();
        }
    }

    @Override
    public final void onStop() throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.onStop();
        }
    }

    @Override
    public final void onDestory() throws RemoteException {
        if (launcherOverlay != null) {
            // Forwards to the remote method of the same spelling, so this name has to match
            // ILauncherOverlay exactly.
            launcherOverlay.onDestory();
        }
    }

    @Override
    public final boolean hasOverlayContent() throws RemoteException {
        // Answered locally: the remote overlay is never asked, so callers always see no content.
        return false;
    }

    @Override
    public final void openOverlay(int mode) throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.openOverlay(mode);
        }
    }

    @Override
    public final void requestVoiceDetection(boolean start) throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.requestVoiceDetection(start);
        }
    }

    @Override
    public final void windowAttached2(Bundle bundle, OverlayCallbackProxy overlayCallbackProxy) throws RemoteException {
        if(launcherOverlay != null) {
            // Bundle-based attach variant; the bundle is passed on unchanged, with the same
            // callback conversion as windowAttached.
            launcherOverlay.windowAttached2(bundle, overlayCallbackProxy.getHeytapOverlayCallBack());
        }
    }

    @Override
    public final boolean isVoiceDetectionRunning() throws RemoteException {
        // Fixed answer; the remote overlay is never asked, even while requestVoiceDetection(true)
        // has been forwarded.
        return false;
    }

    @Override
    public final boolean startSearch(byte[] data, Bundle optional) throws RemoteException {
        // Always false: neither the data nor the bundle is read or passed on.
        return false;
    }

    @Override
    public final void unusedMethod() throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.unusedMethod();
        }
    }

    @Override
    public final void setActivityState(int mode) throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.setActivityState(mode);
        }
    }

    @Override
    public final void onProfileChanged(boolean current, boolean onMainProfile) throws RemoteException {
        if (launcherOverlay != null) {
            launcherOverlay.onProfileChanged(current, onMainProfile);
        }
    }

    @Override
    public final String getVoiceSearchLanguage() throws RemoteException {
        // Always null, meaning no language is reported.
        return null;
    }

    public LauncherOverlayProxy(IBinder iBinder) {
        // AIDL asInterface gives null for a null binder, the local object when the stub runs in
        // the same process, and a proxy otherwise.
        launcherOverlay = ILauncherOverlay.Stub.asInterface(iBinder);
    }
}
