/*
 * Binder interface through which callers register skill listeners and pending intents, report
 * command results, and add or remove action-execution listeners by package name and URI path.
 * Implementations extend Stub, whose onTransact unmarshals each call by transaction code and
 * writes a boolean reply; clients obtain the interface with Stub.asInterface, getting the local
 * object or a Proxy that marshals arguments in the same order. Each boolean crosses the wire as an
 * int, 1 for true and 0 for false. A default implementation, set at most once, handles calls whose
 * transact reports failure.
 */
package com.oplus.ovoicemanager.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOVoiceSkillService extends IInterface {

    /**
     * The listener travels as its binder and is rebuilt on the receiving side.
     */
    boolean registerListener(String appId, ISkillListener listener) throws RemoteException;

    /**
     * The pending intent is preceded by a presence flag so that null can be sent.
     */
    boolean registerPendingIntent(String appId, PendingIntent pendingIntent) throws RemoteException;

    /**
     * Arguments are marshalled as string, int, string in this order.
     */
    boolean onResult(String sessionCode, int commandType, String bizContent) throws RemoteException;

    /**
     * Sends the package name, the URI path and the listener's binder in this order.
     */
    boolean registerActionExecutionListener(String mPackageName, String mUriPath, ISkillListener listener) throws RemoteException;

    boolean unregisterActionExecutionListener(String mPackageName, String mUriPath) throws RemoteException;

    /**
     * Takes only the package name, unlike the two-string removal above.
     */
    boolean unregisterActionExecutionListenerByAppID(String mPackageName) throws RemoteException;

    /**
     * Do-nothing implementation: every call returns false and asBinder returns null, so it has no
     * remote side.
     */
    class Default implements IOVoiceSkillService {

        @Override
        public boolean registerListener(String appId, ISkillListener listener) throws RemoteException {
            return false;
        }

        @Override
        public boolean registerPendingIntent(String appId, PendingIntent pendingIntent) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregisterActionExecutionListener(String packageName, String uriPath) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregisterActionExecutionListenerByAppID(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public boolean onResult(String sessionCode, int commandType, String bizContent) throws RemoteException {
            return false;
        }

        @Override
        public boolean registerActionExecutionListener(String mPackageName, String mUriPath, ISkillListener listener) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }


    /**
     * Server-side base: subclasses implement the six methods, and onTransact dispatches incoming
     * calls to them.
     */
    abstract class Stub extends Binder implements IOVoiceSkillService {
        /**
         * Interface token shared by proxy writes and stub checks; a mismatch makes
         * enforceInterface reject the call.
         */
        private static final String DESCRIPTOR = "com.oplus.ovoicemanager.service.IOVoiceSkillService";
        /**
         * Codes are offsets 0 to 5 from FIRST_CALL_TRANSACTION; proxy and stub must share the same
         * numbering, or a call lands in the wrong case and reads the wrong arguments.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerPendingIntent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerActionExecutionListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unregisterActionExecutionListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterActionExecutionListenerByAppID = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Attaching the descriptor lets queryLocalInterface return this object to callers in the
         * same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null input gives null; a local binder is cast without marshalling; any other binder,
         * such as one from another process, is wrapped in a new Proxy on each call.
         */
        public static IOVoiceSkillService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iIn = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof IOVoiceSkillService) {
                return (IOVoiceSkillService) iIn;
            }
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the interface name, answered without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    // Each case first checks the interface token, then reads arguments in the
                    // order the proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the app id is read before the
                    // listener binder, matching the proxy's write order.
                    boolean result = registerListener(data.readString(), ISkillListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The reply carries the no-exception marker, then the boolean as 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerPendingIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    PendingIntent pendingIntent;
                    String packageName = data.readString();
                    // A zero flag means the caller sent null; otherwise the PendingIntent follows
                    // inline and is rebuilt with its CREATOR.
                    if (data.readInt() != 0) {
                        pendingIntent = PendingIntent.CREATOR.createFromParcel(data);
                    } else {
                        pendingIntent = null;
                    }
                    boolean result = registerPendingIntent(packageName, pendingIntent);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads session code, command type and bizContent in that order, matching the
                    // proxy's writes.
                    boolean result = onResult(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerActionExecutionListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The package name is read before the URI path, then the listener binder.
                    boolean result = registerActionExecutionListener(data.readString(), data.readString(), ISkillListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterActionExecutionListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the package name and URI path in the order the proxy wrote them.
                    boolean result = unregisterActionExecutionListener(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterActionExecutionListenerByAppID: {
                    data.enforceInterface(DESCRIPTOR);
                    // Takes a single string, the package name the proxy wrote.
                    boolean result = unregisterActionExecutionListenerByAppID(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Unknown codes fall through to Binder's default handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side wrapper for a remote binder; every method obtains two parcels, writes the
         * token and arguments, sends them synchronously with flags 0, and reads the result.
         */
        private static class Proxy implements IOVoiceSkillService {
            /**
             * The remote binder that every call is sent through.
             */
            private IBinder mRemote;
            /**
             * Holds the fallback set by setDefaultImpl; it is static, so every proxy of this
             * interface shares it.
             */
            public static IOVoiceSkillService sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean registerListener(String appId, ISkillListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // A null listener is sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_registerListener, data, reply, 0);
                    // Falls back only when transact returns false and a default is set; otherwise
                    // the reply is read, and readException rethrows any exception the remote side
                    // wrote.
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerListener(appId, listener);
                    }
                    reply.readException();
                    // Any nonzero int reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean registerPendingIntent(String appId, PendingIntent pendingIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Writes the presence flag that onTransact checks before rebuilding the
                    // intent; flags 0 are passed to writeToParcel.
                    if (pendingIntent != null) {
                        data.writeInt(1);
                        pendingIntent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_registerPendingIntent, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerPendingIntent(appId, pendingIntent);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onResult(String sessionCode, int commandType, String bizContent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(sessionCode);
                    data.writeInt(commandType);
                    // Write order must match the stub's reads: string, int, string.
                    data.writeString(bizContent);
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().onResult(sessionCode, commandType, bizContent);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean registerActionExecutionListener(String packageName, String uriPath, ISkillListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(uriPath);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_registerActionExecutionListener, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerActionExecutionListener(packageName, uriPath, listener);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterActionExecutionListener(String packageName, String uriPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same two-string order as registration, so the stub reads the package name
                    // and then the URI path.
                    data.writeString(packageName);
                    data.writeString(uriPath);
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_unregisterActionExecutionListener, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregisterActionExecutionListener(packageName, uriPath);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterActionExecutionListenerByAppID(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_unregisterActionExecutionListenerByAppID, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregisterActionExecutionListenerByAppID(packageName);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same token the stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * Only the first non-null implementation is stored; later calls or a null argument return
         * false.
         */
        public static boolean setDefaultImpl(IOVoiceSkillService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * May return null when no default was set, in which case failed transacts fall through to
         * reading the reply.
         */
        public static IOVoiceSkillService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
