package com.oppo.Overlay;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.WindowManager;

import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The -1 screen app's overlay, for tests: the Google app's, which the launcher binds when the
 * assistant screen app was not installed at its start. It records what the launcher tells it
 * (scroll progress, open and close) and, once the launcher's window is attached, reports itself
 * attached and shows as far as the launcher scrolled.
 */
public class OverlayStandIn extends ILauncherOverlay.Stub {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final List<Float> scrolls = Collections.synchronizedList(new ArrayList<>());
    public ILauncherOverlayCallback callback;

    @Override
    public void windowAttached(WindowManager.LayoutParams lp, ILauncherOverlayCallback cb, int flags) throws RemoteException {
        calls.add("windowAttached");
        callback = cb;
        cb.overlayStatusChanged(1);
    }

    @Override
    public void windowAttached2(Bundle bundle, ILauncherOverlayCallback cb) throws RemoteException {
        windowAttached(null, cb, 0);
    }

    @Override public void startScroll() { calls.add("startScroll"); }

    @Override
    public void onScroll(float progress) throws RemoteException {
        scrolls.add(progress);
        if (callback != null) {
            callback.overlayScrollChanged(progress);
        }
    }

    @Override public void endScroll() { calls.add("endScroll"); }
    @Override public void windowDetached(boolean changing) { calls.add("windowDetached"); }

    @Override
    public void closeOverlay(int options) throws RemoteException {
        calls.add("closeOverlay");
        if (callback != null) {
            callback.overlayScrollChanged(0f);
        }
    }

    @Override
    public void openOverlay(int options) throws RemoteException {
        calls.add("openOverlay");
        if (callback != null) {
            callback.overlayScrollChanged(1f);
        }
    }

    @Override public void onPause() { calls.add("onPause"); }
    @Override public void onResume() { calls.add("onResume"); }
    @Override public void requestVoiceDetection(boolean start) { }
    @Override public void unusedMethod() { }
    @Override public void setActivityState(int flags) { }
}
