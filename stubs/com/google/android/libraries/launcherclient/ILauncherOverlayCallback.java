// Stand-in for the Google app's overlay callback (AIDL). Only binders served in this process are
// understood.
package com.google.android.libraries.launcherclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILauncherOverlayCallback extends IInterface {
    void overlayScrollChanged(float progress) throws RemoteException;

    void overlayStatusChanged(int status) throws RemoteException;

    abstract class Stub extends Binder implements ILauncherOverlayCallback {
        private static final String DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlayCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface of a binder served in this process; null for any other. */
        public static ILauncherOverlayCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILauncherOverlayCallback ? (ILauncherOverlayCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
