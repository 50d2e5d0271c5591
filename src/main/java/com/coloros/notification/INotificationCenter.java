/*
 * Defines a Binder IPC contract for reading and changing per-package and per-channel notification
 * settings: fold state, banner permission, channel name, lock-screen visibility, badge option,
 * enabled state, and a package list. Stub is the receiving side, and its onTransact checks the
 * interface token, reads the arguments in a fixed order, calls the abstract method, and writes a
 * no-exception header followed by the result. Proxy is the calling side, and it writes the token
 * and the arguments in that same order, transacts with the remote binder, and then reads the
 * header and the result. asInterface returns the same-process object when one is registered under
 * the descriptor, and otherwise wraps the binder in a Proxy. If transact returns false and a
 * default implementation was registered through setDefaultImpl, Proxy forwards the call to that
 * default. Default answers every call with false, 0 or null.
 */
package com.coloros.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Any call made through a Proxy crosses a process boundary, so every method may throw
 * RemoteException.
 */
public interface INotificationCenter extends IInterface {
    boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException;

    boolean canShowBanner(String packageName, int uid, String channelId) throws RemoteException;

    int getBadgeOption(String packageName, int uid) throws RemoteException;

    String getChannelName(String packageName, int uid, String channelId) throws RemoteException;

    int getLockscreenVisibility(String packageName, int uid, String channelId) throws RemoteException;

    List<String> getSupportNumberBadgePackages() throws RemoteException;

    boolean isChangeableFold(String packageName, int uid, String channelId) throws RemoteException;

    boolean isFold(String packageName, int uid, String channelId) throws RemoteException;

    void setFold(String packageName, int uid, String channelId, boolean fold) throws RemoteException;

    /**
     * A concrete subclass supplies the abstract methods, and an instance of it is the binder
     * object handed to other processes.
     */
    public static abstract class Stub extends Binder implements INotificationCenter {
        /**
         * Proxy writes this string as the interface token, and enforceInterface checks it on the
         * receiving side, so the two sides must use the same string. It is also the reply to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.coloros.notification.INotificationCenter";
        /**
         * These codes are the wire protocol: Proxy sends them and onTransact switches on them, so
         * the remote side relies on their values.
         */
        static final int TRANSACTION_areNotificationsEnabledForPackage = 8;
        static final int TRANSACTION_canShowBanner = 4;
        static final int TRANSACTION_getBadgeOption = 9;
        static final int TRANSACTION_getChannelName = 3;
        static final int TRANSACTION_getLockscreenVisibility = 5;
        static final int TRANSACTION_getSupportNumberBadgePackages = 7;
        static final int TRANSACTION_isChangeableFold = 6;
        static final int TRANSACTION_isFold = 2;
        static final int TRANSACTION_setFold = 1;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on the same binder
            // return it, so in-process callers skip marshalling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static INotificationCenter asInterface(IBinder binder) {
            // A null binder yields a null interface, so callers must check for null before use.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object that does not implement this interface is treated like a remote one:
            // the binder is wrapped in a Proxy and calls go through transact.
            if (localInterface == null || !(localInterface instanceof INotificationCenter)) {
                return new Proxy(binder);
            }
            return (INotificationCenter) localInterface;
        }

        /**
         * Stub is itself the Binder, so it returns itself, whereas Proxy returns the remote binder
         * it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads exactly what the matching Proxy method wrote, in the same order, and
         * returns true to mark the code as handled. A change to the argument order on either side
         * corrupts every later read in that parcel.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is Binder's built-in query for the descriptor, and it is
            // answered in the else branch below.
            if (code != INTERFACE_TRANSACTION) {
                boolean fold = false;
                switch (code) {
                    case TRANSACTION_setFold:
                        // This consumes the token Proxy wrote first, and a parcel carrying a
                        // different token is rejected with an exception before any argument is
                        // read.
                        data.enforceInterface(DESCRIPTOR);
                        String packageName = data.readString();
                        int uid = data.readInt();
                        String channelId = data.readString();
                        // Booleans travel as ints, and any nonzero value counts as true. Proxy
                        // sends 1 for true and 0 for false.
                        if (data.readInt() != 0) {
                            fold = true;
                        }
                        setFold(packageName, uid, channelId, fold);
                        // The no-exception header must precede the result, because Proxy's
                        // readException consumes it before reading the value.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isFold:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates the arguments left to right, so the reads happen in the
                        // order packageName, uid, channelId, which matches the order Proxy writes
                        // them.
                        boolean isFold = isFold(data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        // The boolean result is sent as 1 or 0, and Proxy turns any nonzero value
                        // back into true.
                        reply.writeInt(isFold ? 1 : 0);
                        return true;
                    case TRANSACTION_getChannelName:
                        data.enforceInterface(DESCRIPTOR);
                        String channelName = getChannelName(data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        // A null channel name is written as a null string, and Proxy's readString
                        // returns it unchanged.
                        reply.writeString(channelName);
                        return true;
                    case TRANSACTION_canShowBanner:
                        data.enforceInterface(DESCRIPTOR);
                        boolean canShowBanner = canShowBanner(data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(canShowBanner ? 1 : 0);
                        return true;
                    case TRANSACTION_getLockscreenVisibility:
                        data.enforceInterface(DESCRIPTOR);
                        int lockscreenVisibility = getLockscreenVisibility(data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(lockscreenVisibility);
                        return true;
                    case TRANSACTION_isChangeableFold:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isChangeableFold = isChangeableFold(data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(isChangeableFold ? 1 : 0);
                        return true;
                    case TRANSACTION_getSupportNumberBadgePackages:
                        data.enforceInterface(DESCRIPTOR);
                        List<String> supportNumberBadgePackages = getSupportNumberBadgePackages();
                        reply.writeNoException();
                        // Proxy reads this back with createStringArrayList, so a null list from
                        // the implementation arrives at the caller as null.
                        reply.writeStringList(supportNumberBadgePackages);
                        return true;
                    case TRANSACTION_areNotificationsEnabledForPackage:
                        data.enforceInterface(DESCRIPTOR);
                        // This call and getBadgeOption carry no channelId, only the package name
                        // and the uid.
                        boolean areNotificationsEnabledForPackage = areNotificationsEnabledForPackage(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(areNotificationsEnabledForPackage ? 1 : 0);
                        return true;
                    case TRANSACTION_getBadgeOption:
                        data.enforceInterface(DESCRIPTOR);
                        int badgeOption = getBadgeOption(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(badgeOption);
                        return true;
                    default:
                        // Codes this interface does not define are passed to Binder's own
                        // handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Only the first non-null registration succeeds: a null argument, or an existing default,
         * makes this return false and leaves the stored default unchanged. For example, a first
         * call with A returns true, and a second call with B returns false while A stays in place.
         */
        public static boolean setDefaultImpl(INotificationCenter impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static INotificationCenter getDefaultImpl() {
            // The default lives in a static Proxy field, so every Proxy in the process shares it.
            return Proxy.sDefaultImpl;
        }

        /**
         * Marshals each interface call into a parcel, sends it to the remote binder, and
         * unmarshals the reply.
         */
        private static class Proxy implements INotificationCenter {
            /**
             * Shared across all Proxy instances and written by setDefaultImpl. Each method uses it
             * only when transact returns false.
             */
            public static INotificationCenter sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this proxy object.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void setFold(String packageName, int uid, String channelId, boolean fold) throws RemoteException {
                // Both parcels come from Parcel.obtain, and the finally block recycles them
                // whether the call returns normally, throws, or forwards to the default.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because Stub's enforceInterface reads it before
                    // any argument.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    // The boolean is encoded as 1 or 0, and Stub reads any nonzero value as true.
                    data.writeInt(fold ? 1 : 0);
                    // The reply is read when transact returns true, or when it returns false with
                    // no default registered. The call is forwarded only when transact returns
                    // false and a default exists.
                    if (this.mRemote.transact(Stub.TRANSACTION_setFold, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows any exception the remote side wrote into the
                        // reply; on success it consumes the no-exception header.
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setFold(packageName, uid, channelId, fold);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isFold(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    // This is the inverse form of the condition in setFold: forward to the default
                    // only if transact returned false and a default is present, and otherwise read
                    // the reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_isFold, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isFold(packageName, uid, channelId);
                    }
                    reply.readException();
                    // Any nonzero int means true, so result stays false only when 0 is received.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getChannelName(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getChannelName, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Read after readException, because the string follows the header that
                        // Stub wrote first.
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getChannelName(packageName, uid, channelId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean canShowBanner(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_canShowBanner, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // Reached only when the remote did not handle the transaction and a
                        // default is set, and the parcels are still recycled by finally.
                        return Stub.getDefaultImpl().canShowBanner(packageName, uid, channelId);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getLockscreenVisibility(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getLockscreenVisibility, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The int comes back exactly as the implementation returned it, with no
                        // range check here.
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getLockscreenVisibility(packageName, uid, channelId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isChangeableFold(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_isChangeableFold, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isChangeableFold(packageName, uid, channelId);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<String> getSupportNumberBadgePackages() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only the interface token is sent, because this call takes no arguments.
                    if (this.mRemote.transact(Stub.TRANSACTION_getSupportNumberBadgePackages, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createStringArrayList builds a new list from the reply, and returns null
                        // if Stub wrote a null list.
                        return reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getSupportNumberBadgePackages();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(uid);
                    // Only packageName and uid are written, matching the two reads in Stub's
                    // handler for this code.
                    if (!this.mRemote.transact(Stub.TRANSACTION_areNotificationsEnabledForPackage, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().areNotificationsEnabledForPackage(packageName, uid);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getBadgeOption(String packageName, int uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(uid);
                    // The same fallback rule as the other calls applies: read the reply unless
                    // transact returned false and a default exists.
                    if (this.mRemote.transact(Stub.TRANSACTION_getBadgeOption, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getBadgeOption(packageName, uid);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Answers every call locally without any IPC: booleans are false, ints are 0, the string and
     * the list are null, and setFold does nothing.
     */
    class Default implements INotificationCenter {
        @Override
        public boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            // A null binder means this object cannot be handed across processes or wrapped by
            // asInterface.
            return null;
        }

        @Override
        public boolean canShowBanner(String packageName, int uid, String channelId) throws RemoteException {
            return false;
        }

        @Override
        public int getBadgeOption(String packageName, int uid) throws RemoteException {
            return 0;
        }

        @Override
        public String getChannelName(String packageName, int uid, String channelId) throws RemoteException {
            return null;
        }

        @Override
        public int getLockscreenVisibility(String packageName, int uid, String channelId) throws RemoteException {
            return 0;
        }

        @Override
        public List<String> getSupportNumberBadgePackages() throws RemoteException {
            // Returns null rather than an empty list, so callers must handle null.
            return null;
        }

        @Override
        public boolean isChangeableFold(String packageName, int uid, String channelId) throws RemoteException {
            return false;
        }

        @Override
        public boolean isFold(String packageName, int uid, String channelId) throws RemoteException {
            return false;
        }

        /**
         * The arguments are ignored, so a later isFold call still returns false.
         */
        @Override
        public void setFold(String packageName, int uid, String channelId, boolean fold) throws RemoteException {
        }
    }
}
