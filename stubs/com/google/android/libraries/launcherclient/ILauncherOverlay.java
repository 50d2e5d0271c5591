// Stand-in for the Google app's overlay interface (AIDL), the same conversation as the -1 screen
// app's. Only binders served in this process are understood.
package com.google.android.libraries.launcherclient;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.WindowManager;

public interface ILauncherOverlay extends IInterface {
    void startScroll() throws RemoteException;

    void onScroll(float progress) throws RemoteException;

    void endScroll() throws RemoteException;

    void windowAttached(WindowManager.LayoutParams lp, ILauncherOverlayCallback callback, int flags) throws RemoteException;

    void windowDetached(boolean isChangingConfigurations) throws RemoteException;

    void closeOverlay(int options) throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void openOverlay(int options) throws RemoteException;

    void requestVoiceDetection(boolean start) throws RemoteException;

    void windowAttached2(Bundle bundle, ILauncherOverlayCallback callback) throws RemoteException;

    void unusedMethod() throws RemoteException;

    void setActivityState(int flags) throws RemoteException;

    /**
     * A Stub generated from AIDL also overrides onTransact, which unpacks calls from other
     * processes, and wraps a remote binder in a Proxy. This one does neither.
     */
    abstract class Stub extends Binder implements ILauncherOverlay {
        private static final String DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface of a binder served in this process; null for any other. */
        public static ILauncherOverlay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILauncherOverlay ? (ILauncherOverlay) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
