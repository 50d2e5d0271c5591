// Stand-in for the launcher client library's LauncherClient: the launcher's end of the -1 screen.
// It connects to the overlay app through LauncherClientService, attaches the launcher's window to
// the overlay, passes on the activity's lifecycle and the scroll of the workspace past its first
// page, and opens and closes the overlay. The overlay's answers come back through
// OverlayCallbackProxy into mScrollCallback and setServiceState.
package com.google.android.libraries.gsa.launcherclient;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import com.oppo.Overlay.OverlayCallbackProxy;
import com.oppo.Overlay.OverlayProxy;

import java.lang.ref.WeakReference;

public class LauncherClient {
    private static final String TAG = "LauncherClient";

    /** Activity states told to the overlay. */
    private static final int STATE_STARTED = 1;
    private static final int STATE_RESUMED = 2;

    public final Activity mActivity;
    public final ISerializableScrollCallback mScrollCallback;
    public final LauncherClientService mLauncherService;
    public OverlayCallbackProxy mOverlayCallback;
    public int mServiceState;
    public boolean mDestroyed;
    public boolean mAssistScreenShowing;

    private final int mFlags;
    private OverlayProxy mOverlay;
    private WindowManager.LayoutParams mLayoutParams;
    private int mActivityState = STATE_STARTED;

    public LauncherClient(Activity activity, ISerializableScrollCallback scrollCallback, StaticInteger flags) {
        mActivity = activity;
        mScrollCallback = scrollCallback;
        mFlags = flags.value;
        mOverlayCallback = new OverlayCallbackProxy();
        mLauncherService = LauncherClientService.getInstance(activity);
        mLauncherService.mClient = new WeakReference<>(this);
        mOverlay = mLauncherService.mOverlay;
        connectIfNecessary(false, false);
    }

    /** Connects to the overlay app unless already connected or destroyed. */
    public void connectIfNecessary(boolean isImmediate, boolean force) {
        if (mDestroyed) {
            return;
        }
        if (force || !mLauncherService.isConnected()) {
            mLauncherService.connect(isImmediate);
        }
    }

    public boolean isConnected() {
        return mOverlay != null;
    }

    /** Whether an overlay app that the launcher can attach to is installed. */
    public boolean isAssistScreenEnable(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.resolveService(OverlayProxy.getIntent(context), 0) != null;
    }

    /** The overlay service connected (or went away, with null). */
    public void setOverlay(OverlayProxy overlay) {
        mOverlay = overlay;
        if (overlay == null) {
            setServiceState(0);
        } else if (mLayoutParams != null) {
            attachWindow();
        }
    }

    public void setServiceState(int state) {
        if (mServiceState == state) {
            return;
        }
        mServiceState = state;
        mScrollCallback.onServiceStateChanged((state & 1) != 0);
    }

    public void setAssistScreenShowing(boolean showing) {
        mAssistScreenShowing = showing;
    }

    public void onAttachedToWindow() {
        if (mDestroyed) {
            return;
        }
        mLayoutParams = mActivity.getWindow().getAttributes();
        attachWindow();
    }

    public void onDetachedFromWindow() {
        if (mDestroyed) {
            return;
        }
        mLayoutParams = null;
        if (mOverlay != null) {
            try {
                mOverlay.windowDetached(mActivity.isChangingConfigurations());
            } catch (RemoteException e) {
                Log.w(TAG, "windowDetached: " + e);
            }
        }
    }

    private void attachWindow() {
        if (mOverlay == null || mLayoutParams == null) {
            return;
        }
        try {
            mOverlayCallback.setup(this, mActivity.getWindowManager(), mActivity.getWindow());
            mOverlay.windowAttached(mLayoutParams, mOverlayCallback, mFlags);
            mOverlay.setActivityState(mActivityState);
        } catch (RemoteException e) {
            Log.w(TAG, "windowAttached: " + e);
        }
    }

    public void startScroll() {
        if (isConnected()) {
            try {
                mOverlay.startScroll();
            } catch (RemoteException e) {
                Log.w(TAG, "startScroll: " + e);
            }
        }
    }

    public void setScroll(float progress) {
        if (isConnected()) {
            try {
                mOverlay.onScroll(progress);
            } catch (RemoteException e) {
                Log.w(TAG, "onScroll: " + e);
            }
        }
    }

    public void endScroll() {
        if (isConnected()) {
            try {
                mOverlay.endScroll();
            } catch (RemoteException e) {
                Log.w(TAG, "endScroll: " + e);
            }
        }
    }

    /** Closes the overlay, animated or at once. */
    public void hideOverlay(boolean animate) {
        if (isConnected()) {
            try {
                mOverlay.closeOverlay(animate ? 1 : 0);
            } catch (RemoteException e) {
                Log.w(TAG, "closeOverlay: " + e);
            }
        }
    }

    public void onStart() {
        if (mDestroyed) {
            return;
        }
        connectIfNecessary(false, false);
        mActivityState |= STATE_STARTED;
        try {
            if (isConnected()) {
                mOverlay.onStart();
                mOverlay.setActivityState(mActivityState);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "onStart: " + e);
        }
    }

    public void onResume() {
        if (mDestroyed) {
            return;
        }
        mActivityState |= STATE_RESUMED;
        try {
            if (isConnected()) {
                mOverlay.onResume();
                mOverlay.setActivityState(mActivityState);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "onResume: " + e);
        }
    }

    public void onPause() {
        if (mDestroyed) {
            return;
        }
        mActivityState &= ~STATE_RESUMED;
        try {
            if (isConnected()) {
                mOverlay.onPause();
                mOverlay.setActivityState(mActivityState);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "onPause: " + e);
        }
    }

    public void onStop() {
        if (mDestroyed) {
            return;
        }
        mActivityState &= ~STATE_STARTED;
        try {
            if (isConnected()) {
                mOverlay.onStop();
                mOverlay.setActivityState(mActivityState);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "onStop: " + e);
        }
    }

    public void onDestory() {
        mDestroyed = true;
        try {
            if (isConnected()) {
                mOverlay.onDestory();
            }
        } catch (RemoteException e) {
            Log.w(TAG, "onDestory: " + e);
        }
        mOverlay = null;
    }
}
