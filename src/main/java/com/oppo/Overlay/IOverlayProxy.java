/*
 * Lists the calls the launcher sends to an overlay service: scroll start, progress and end, window
 * attach and detach, open and close, activity lifecycle, voice detection, search and profile
 * changes. Each method may throw RemoteException. OverlayProxy forwards every one of its calls to
 * a single implementation of this interface built around an IBinder.
 */
package com.oppo.Overlay;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.WindowManager;

public interface IOverlayProxy {

    void startScroll() throws RemoteException;

    void onScroll(float progress) throws RemoteException;

    void endScroll() throws RemoteException;

    /**
     * Hands over the launcher window's layout params together with the callback that receives
     * events back.
     */
    void windowAttached(WindowManager.LayoutParams lp, OverlayCallbackProxy overlayCallback,
            int flags) throws RemoteException;

    void windowDetached(boolean changingConfigurations) throws RemoteException;

    void closeOverlay(int mode) throws RemoteException;

    void onStart() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestory() throws RemoteException;

    void openOverlay(int mode) throws RemoteException;

    void requestVoiceDetection(boolean start) throws RemoteException;

    String getVoiceSearchLanguage() throws RemoteException;

    boolean isVoiceDetectionRunning() throws RemoteException;

    boolean hasOverlayContent() throws RemoteException;

    /**
     * Variant of windowAttached that takes a Bundle configuration instead of layout params and
     * flags.
     */
    void windowAttached2(Bundle bundle, OverlayCallbackProxy proxy) throws RemoteException;

    void unusedMethod() throws RemoteException;

    void setActivityState(int mode) throws RemoteException;

    boolean startSearch(byte[] data, Bundle optional) throws RemoteException;

    void onProfileChanged(boolean current, boolean onMainProfile) throws RemoteException;

}
