// Stand-in for the memory manager app's interface (AIDL): whether storage has room for swap, and
// the size of the memory extended onto storage. Only binders served in this process are
// understood.
package com.coloros.athena.interaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOppoKillerManager extends IInterface {
    boolean enoughStorageSpace() throws RemoteException;

    int getNandSwapCurrentSwapSize() throws RemoteException;

    abstract class Stub extends Binder implements IOppoKillerManager {
        private static final String DESCRIPTOR = "com.coloros.athena.interaction.IOppoKillerManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface of a binder served in this process; null for any other. */
        public static IOppoKillerManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOppoKillerManager ? (IOppoKillerManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
