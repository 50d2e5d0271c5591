/*
 * Binder callback stub that hands overlay scroll-progress and status notifications to an
 * OverlayCallbackProxy.InnerHandler. create must run before either notification arrives, because
 * it builds the handler and gives it the launcher client, window and window manager. destroy
 * clears those three references but keeps the handler object itself.
 */
package com.heytap.assist;

import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.oppo.Overlay.IOverlayCallbackProxy;
import com.oppo.Overlay.OverlayCallbackProxy;

public final class LauncherOverlayCallback extends ILauncherOverlayCallback.Stub implements IOverlayCallbackProxy {

    OverlayCallbackProxy.InnerHandler mInnerHandler;

    @Override
    public final void overlayScrollChanged(float progress) {
        // mInnerHandler is null until create has run, so a notification that arrives earlier
        // throws NullPointerException.
        mInnerHandler.overlayScrollChanged(progress);
    }

    @Override
    public final void overlayStatusChanged(int status) {
        mInnerHandler.overlayStatusChanged(status);
    }

    @Override
    public final void create(LauncherClient launcherClient, WindowManager windowManager, Window window) {
        mInnerHandler = new OverlayCallbackProxy.InnerHandler();
        mInnerHandler.mClient = launcherClient;
        mInnerHandler.mWindow = window;
        mInnerHandler.mWindowManager = windowManager;
        Point point = new Point();
        mInnerHandler.mWindowManager.getDefaultDisplay().getRealSize(point);
        // The shift is minus the larger real display dimension, so it spans the screen in either
        // orientation; for example, a 1080x2400 display gives -2400.
        mInnerHandler.mWindowShift = -Math.max(point.x, point.y);
    }

    @Override
    public final void destroy() {
        // Only the references are dropped, so later notifications still reach the handler, just
        // without a client or window.
        mInnerHandler.mClient = null;
        mInnerHandler.mWindow = null;
        mInnerHandler.mWindowManager = null;
    }
}
