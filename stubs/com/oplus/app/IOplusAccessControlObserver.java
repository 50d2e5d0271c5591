// Stand-in for the vendor framework's access control observer (an AIDL interface): hears when an
// app is hidden or encrypted (app lock), and when either switch is turned on or off.
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusAccessControlObserver extends IInterface {
    void onEncryptStateChange(OplusAccessControlInfo info) throws RemoteException;

    void onEncryptEnableChange(boolean enable) throws RemoteException;

    void onHideStateChange(OplusAccessControlInfo info) throws RemoteException;

    void onHideEnableChange(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IOplusAccessControlObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
