/*
 * Receives scroll and status callbacks from the remote overlay through the Binder stub and passes
 * each one to an OverlayCallbackProxy.InnerHandler. create must run before any callback arrives,
 * because that is where the handler is built and given its client, window and shift. destroy drops
 * those references but keeps the handler.
 */
package com.google.android.libraries.gsa.launcherclient;

import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;
import com.oppo.Overlay.IOverlayCallbackProxy;
import com.oppo.Overlay.OverlayCallbackProxy;

public class GoogleOverlayCallback extends ILauncherOverlayCallback.Stub
    implements IOverlayCallbackProxy
{

    public GoogleOverlayCallback()
    {
    }

    public void overlayScrollChanged(float progress)
    {
        mInnerHandler.overlayScrollChanged(progress);
    }

    public void overlayStatusChanged(int status)
    {
        mInnerHandler.overlayStatusChanged(status);
    }

    public void create(LauncherClient launcherClient, WindowManager windowManager, Window window)
    {
        mInnerHandler = new OverlayCallbackProxy.InnerHandler();
        mInnerHandler.mClient = launcherClient;
        mInnerHandler.mWindow = window;
        mInnerHandler.mWindowManager = windowManager;
        Point point = new Point();
        // getRealSize gives the full display size. For example, 1080x2340 yields a shift of -2340.
        mInnerHandler.mWindowManager.getDefaultDisplay().getRealSize(point);
        // Shift by the longest display side so the window is fully off-screen
        mInnerHandler.mWindowShift = -Math.max(point.x, point.y);
    }

    public void destroy()
    {
        // The handler object itself is kept; only the references it holds are cleared.
        mInnerHandler.mClient = null;
        mInnerHandler.mWindow = null;
        mInnerHandler.mWindowManager = null;
    }

    OverlayCallbackProxy.InnerHandler mInnerHandler;
}
