// Stand-in for the app market's API response callback (AIDL).
package com.oplus.market.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IApiResponse extends IInterface {
    void onResponse(String response) throws RemoteException;

    abstract class Stub extends Binder implements IApiResponse {
        private static final String DESCRIPTOR = "com.oplus.market.aidl.IApiResponse";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface of a binder served in this process; null for any other. */
        public static IApiResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IApiResponse ? (IApiResponse) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
