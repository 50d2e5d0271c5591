/*
 * Wraps one overlay service binder behind IOverlayProxy. Builder.create picks GoogleOverlay or
 * LauncherOverlayProxy according to FeatureOption.isSupportGoogleAssistant(). Each instance method
 * forwards to the wrapped proxy and does nothing when it is null; queries then return null or
 * false. Static helpers build the Intent that reaches the overlay service. Its package and action
 * follow the same feature switch, and the Google variant adds a data URI naming this package and
 * uid with v and cv parameters.
 */
package com.oppo.Overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.WindowManager;

import com.google.android.libraries.gsa.launcherclient.GoogleOverlay;
import com.heytap.assist.LauncherOverlayProxy;
import com.oppo.launcher.FeatureOption;

public class OverlayProxy {

    private static final String ASSIST_ACTION_GOOGLE = "com.android.launcher3.WINDOW_OVERLAY";
    private static final String ASSIST_PACKAGE_GOOGLE = "com.google.android.googlequicksearchbox";
    /**
     * Values sent as the v and cv query parameters of the Google overlay URI.
     */
    private static final int ASSIST_PARAM_GOOGLE_V = 7;
    private static final int ASSIST_PARAM_GOOGLE_CV = 9;

    private static final String ASSIST_ACTION_HEYTAP =
            "heytap.intent.action.assistantscreen.window.server";
    public static final String ASSIST_PACKAGE = "com.coloros.assistantscreen";

    private IOverlayProxy mOverlay;

    /**
     * Private, so instances come only from Builder.create.
     */
    private OverlayProxy (IOverlayProxy overlay) {
        mOverlay = overlay;
    }

    public static class Builder {
        /**
         * The implementation is fixed here from the binder. Later calls never switch it.
         */
        public static OverlayProxy create(IBinder binder) {
            IOverlayProxy overlay = null;
            if (FeatureOption.isSupportGoogleAssistant()) {
                overlay = new GoogleOverlay(binder);
            } else {
                overlay = new LauncherOverlayProxy(binder);
            }
            return new OverlayProxy(overlay);
        }
    }

    /**
     * Like every forwarder below, it skips the call when there is no wrapped proxy and lets
     * RemoteException from the service propagate.
     */
    public void startScroll() throws RemoteException {
        if (mOverlay != null) {
            mOverlay.startScroll();
        }
    }

    public void onScroll(float progress) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.onScroll(progress);
        }
    }

     public void endScroll() throws RemoteException {
         if (mOverlay != null) {
             mOverlay.endScroll();
         }
    }

    public void windowAttached(WindowManager.LayoutParams layoutParams,
            OverlayCallbackProxy overlayCallback, int flags) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.windowAttached(layoutParams, overlayCallback, flags);
        }
    }

    public void windowDetached(boolean changingConfigurations) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.windowDetached(changingConfigurations);
        }
    }
    public void closeOverlay(int flags) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.closeOverlay(flags);
        }
    }

    public void onStart() throws RemoteException {
        if (mOverlay != null) {
            mOverlay.onStart();
        }
    }
    public void onPause() throws RemoteException {
        if (mOverlay != null) {
            mOverlay.onPause();
        }
    }
    public void onResume() throws RemoteException {
        if (mOverlay != null) {
            mOverlay.onResume();
        }
    }

    public void onStop() throws RemoteException {
        if (mOverlay != null) {
            mOverlay.onStop();
        }
    }
    public void onDestory() throws RemoteException {
        if (mOverlay != null) {
            mOverlay.onDestory();
        }
    }

    public void openOverlay(int flags) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.openOverlay(flags);
        }
    }
    public void requestVoiceDetection(boolean start) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.requestVoiceDetection(start);
        }
    }

    /**
     * Gives null when there is no wrapped proxy.
     */
    public String getVoiceSearchLanguage() throws RemoteException {
        if (mOverlay != null) {
            return mOverlay.getVoiceSearchLanguage();
        }
        return null;
    }

    /**
     * Both boolean queries below give false when there is no wrapped proxy.
     */
    public boolean isVoiceDetectionRunning() throws RemoteException {
        if (mOverlay != null) {
            return mOverlay.isVoiceDetectionRunning();
        }
        return false;
    }

    public boolean hasOverlayContent() throws RemoteException {
        if (mOverlay != null) {
            return mOverlay.hasOverlayContent();
        }
        return false;
    }

    public void windowAttached2(Bundle liteWindowConfiguration,
            OverlayCallbackProxy callback) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.windowAttached2(liteWindowConfiguration, callback);
        }
    }

    public void unusedMethod() throws RemoteException {
        if (mOverlay != null) {
            mOverlay.unusedMethod();
        }
    }

    public void setActivityState(int state) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.setActivityState(state);
        }
    }

    /**
     * Gives false, meaning no search was started, when there is no wrapped proxy.
     */
    public boolean startSearch(byte[] data, Bundle optional) throws RemoteException {
        if (mOverlay != null) {
            return mOverlay.startSearch(data, optional);
        }
        return false;
    }
    public void onProfileChanged(boolean current, boolean onMainProfile) throws RemoteException {
        if (mOverlay != null) {
            mOverlay.onProfileChanged(current, onMainProfile);
        }
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(getOverlayPackageName());
        intent.setAction(getOverlayAction());
        if (FeatureOption.isSupportGoogleAssistant()) {
            Uri uri = Uri.parse("app://" + context.getPackageName() + ":"
                                            + android.os.Process.myUid()).buildUpon()
                                            .appendQueryParameter("v",
                                            Integer.toString(ASSIST_PARAM_GOOGLE_V))
                                            .appendQueryParameter("cv",
                                            Integer.toString
                                            (ASSIST_PARAM_GOOGLE_CV)).build();
            intent.setData(uri);
        }
        return intent;
    }

    /**
     * Both helpers use the same feature switch as Builder.create, so the intent and the proxy
     * target the same kind of service.
     */
    public static String getOverlayPackageName() {
        return FeatureOption.isSupportGoogleAssistant() ? ASSIST_PACKAGE_GOOGLE : ASSIST_PACKAGE;
    }

    public static String getOverlayAction() {
        return FeatureOption.isSupportGoogleAssistant() ? ASSIST_ACTION_GOOGLE :
                ASSIST_ACTION_HEYTAP;
    }
}
