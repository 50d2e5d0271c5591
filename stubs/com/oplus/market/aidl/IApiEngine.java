// Stand-in for the app market's API service (AIDL): a request (a JSON argument string), answered
// through the given response callback. Only binders served in this process are understood.
package com.oplus.market.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IApiEngine extends IInterface {
    void request(String arg, IApiResponse response) throws RemoteException;

    abstract class Stub extends Binder implements IApiEngine {
        private static final String DESCRIPTOR = "com.oplus.market.aidl.IApiEngine";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface of a binder served in this process; null for any other. */
        public static IApiEngine asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IApiEngine ? (IApiEngine) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
