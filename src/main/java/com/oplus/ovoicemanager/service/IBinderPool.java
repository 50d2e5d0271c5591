/*
 * Binder interface for looking up another IBinder by name across processes. The server extends
 * Stub and implements queryBinder; clients call Stub.asInterface, which returns the local object
 * in the same process or a Proxy that marshals the name and reads back the binder. An optional
 * default implementation, set once, answers when a remote transact reports failure.
 */
package com.oplus.ovoicemanager.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderPool extends IInterface{
    IBinder queryBinder(String name) throws RemoteException;

    /**
     * Fallback implementation that returns null for every lookup and has no binder of its own.
     */
    class Default implements IBinderPool {

        @Override
        public IBinder queryBinder(String name) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IBinderPool {
        /**
         * Interface token written by the proxy and checked by onTransact; both sides must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.oplus.ovoicemanager.service.IBinderPool";
        static final int TRANSACTION_queryBinder = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface finds it in the owning
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a binder from this process is cast directly, avoiding
         * marshalling, and any other is wrapped in a new Proxy.
         */
        public static IBinderPool asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            IInterface iin = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBinderPool) {
                return (IBinderPool) iin;
            }
            return new Proxy(ibinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_queryBinder: {
                    // Throws SecurityException when the caller's token does not match DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    IBinder result = queryBinder(name);
                    // The no-exception marker must precede the binder, because the proxy calls
                    // readException before readStrongBinder.
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IBinderPool {
            private IBinder mRemote;
            public static IBinderPool sDefaultImpl;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder queryBinder(String name) throws RemoteException {
                IBinder result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    boolean status = mRemote.transact(Stub.TRANSACTION_queryBinder, data, reply, 0);
                    // If transact reports failure and a default implementation is set, the lookup
                    // is delegated to it instead of reading the reply.
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryBinder(name);
                    }
                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * The first non-null implementation wins; later calls return false and leave it unchanged.
         */
        public static boolean setDefaultImpl(IBinderPool impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IBinderPool getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
