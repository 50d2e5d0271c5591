/*
 * Wraps a remote launcher-overlay binder behind the IOverlayProxy interface and forwards
 * lifecycle, window, scroll and voice calls to it. Every forwarding method does nothing when the
 * binder gave no interface. Scroll calls share state: startScroll resets it, each onScroll records
 * progress and its signed change, and endScroll opens the overlay when the gesture ended moving
 * forward at or above a small threshold. onProfileChanged reuses the last recorded change to open
 * or close the overlay. Several query methods return fixed values without contacting the remote
 * side.
 */
package com.google.android.libraries.gsa.launcherclient;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.WindowManager;

import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.oppo.Overlay.IOverlayProxy;
import com.oppo.Overlay.OverlayCallbackProxy;
import com.oppo.launcher.DebugLog;

public class GoogleOverlay
    implements IOverlayProxy
{

    public GoogleOverlay(IBinder binder)
    {
        // An AIDL asInterface call returns null for a null binder, which leaves mOverlay null and
        // turns every forwarding method into a no-op.
        mOverlay = ILauncherOverlay.Stub.asInterface(binder);
    }

    public void startScroll()
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            // Clearing both values stops a delta left by an earlier gesture from deciding how this
            // one ends.
            mScrollProgressDelta = 0F;
            mScrollProgress = 0F;
            mOverlay.startScroll();
            return;
        }
    }

    public void onScroll(float progress)
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            // The delta is the signed change since the previous onScroll; for example, 0.10
            // followed by 0.08 gives -0.02, meaning the scroll is moving back.
            mScrollProgressDelta = progress - mScrollProgress;
            mScrollProgress = progress;
            mOverlay.onScroll(progress);
            return;
        }
    }

    public void endScroll()
        throws RemoteException
    {
        if(mOverlay == null)
            return;
        mOverlay.endScroll();
        // Only a strictly positive delta counts as forward, so a last onScroll that repeats the
        // previous value gives 0 and does not open.
        boolean scrolledForward = Float.compare(mScrollProgressDelta, 0.0F) > 0;
        DebugLog.debug("LauncherClient", (new StringBuilder()).append("GoogleOverlay endScroll delta: ").append(mScrollProgressDelta).append(", mScrollProgress: ").append(mScrollProgress).toString());
        // The remote endScroll is sent before the open. For example, progress 0.04 with delta 0.01
        // stays closed, while 0.05 with any positive delta opens.
        if(scrolledForward && Float.compare(mScrollProgress, MIN_PROGRESS_SHOW_OVERLAY) >= 0)
            openOverlay(1);
        // Only the delta is cleared; mScrollProgress keeps the last value until the next
        // startScroll.
        mScrollProgressDelta = 0F;
    }

    public void onDestory()
        throws RemoteException
    {
    }

    public void onStart()
        throws RemoteException
    {
    }

    public void onStop()
        throws RemoteException
    {
    }

    public void windowAttached(WindowManager.LayoutParams lp, OverlayCallbackProxy overlayCallback, int flags)
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            // The callback passed to the remote side is the Google-specific one taken from the
            // proxy, so overlayCallback must be non-null whenever mOverlay is set.
            mOverlay.windowAttached(lp, overlayCallback.getGoogleOverlayCallback(), flags);
            return;
        }
    }

    public void windowDetached(boolean changingConfigurations)
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.windowDetached(changingConfigurations);
            return;
        }
    }

    public void closeOverlay(int mode)
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.closeOverlay(mode);
            return;
        }
    }

    public void onPause()
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.onPause();
            return;
        }
    }

    public void onResume()
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.onResume();
            return;
        }
    }

    public void openOverlay(int mode)
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.openOverlay(mode);
            return;
        }
    }

    public void requestVoiceDetection(boolean start)
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.requestVoiceDetection(start);
            return;
        }
    }

    public String getVoiceSearchLanguage()
        throws RemoteException
    {
        // The methods that return fixed values never reach the remote side, even when connected.
        return null;
    }

    public boolean isVoiceDetectionRunning()
        throws RemoteException
    {
        return false;
    }

    public boolean startSearch(byte data[], Bundle optional)
        throws RemoteException
    {
        return false;
    }

    public void windowAttached2(Bundle bundle, OverlayCallbackProxy overlayCallback)
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.windowAttached2(bundle, overlayCallback.getGoogleOverlayCallback());
            return;
        }
    }

    public void unusedMethod()
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.unusedMethod();
            return;
        }
    }

    public boolean hasOverlayContent()
        throws RemoteException
    {
        return false;
    }

    public void setActivityState(int flags)
        throws RemoteException
    {
        if(mOverlay == null)
        {
            return;
        } else
        {
            mOverlay.setActivityState(flags);
            return;
        }
    }

    public void onProfileChanged(boolean current, boolean onMainProfile)
        throws RemoteException
    {
        // Returns only when both flags are false; if either one is true, the method goes on.
        if(!current)
        {
            if(!onMainProfile)
                return;
        }
        DebugLog.d("LauncherClient", (new StringBuilder()).append("onProfileChanged ").append(current).append(", ").append(onMainProfile).append(", delta ").append(mScrollProgressDelta).toString());
        // Uses the delta left by the last onScroll: positive opens, negative closes, and zero does
        // nothing, which is always the case after startScroll or endScroll.
        int deltaSign = Float.compare(mScrollProgressDelta, 0.0F);
        if(deltaSign > 0)
            openOverlay(1);
        else
        if(deltaSign < 0)
            closeOverlay(1);
    }

    private static final float MIN_OVERLAY_PROGRESS = 0F;
    /** The progress at or above which a forward scroll opens the overlay when it ends. */
    private static final float MIN_PROGRESS_SHOW_OVERLAY = 0.05F;
    /**
     * This is null when the binder gave no interface.
     */
    private ILauncherOverlay mOverlay;
    /**
     * The last progress passed to onScroll; startScroll resets it to 0.
     */
    private float mScrollProgress;
    /**
     * The change between the last two onScroll values; startScroll and endScroll reset it to 0.
     */
    private float mScrollProgressDelta;
}
