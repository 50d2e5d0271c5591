/*
 * Binds to a notification-center service in another package and wraps its binder interface for
 * badge queries. When the connection arrives, it fetches the packages that support numeric badges
 * and hands them to DotUtils. It then registers BadgeDataProviderCompat as the listener for
 * notification changes. Each query copies the volatile interface field into a local, calls the
 * remote method, and returns a default (null, false or 0) when the service is absent or the call
 * throws. Most queries also start a new bind when the interface is null. A disconnect clears both
 * the interface and the bind flag, so a later bind call goes ahead again.
 */
package com.oppo.launcher.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.util.PackageUserKey;
import com.coloros.notification.INotificationCenter;
import com.oppo.launcher.DebugLog;

import java.util.List;

public class NotificationCenterServiceClient {
    private static final String TAG = "NotificationCenterServiceClient";
    private static final String NOTIFICATION_CENTER_SERVICE = "com.coloros.notificationmanager.NOTIFICATION_CENTER_SERVICE";
    private static final String NOTIFICATION_CENTER_PACKAGE_NAME = "com.coloros.notificationmanager";
    /**
     * Holds the result of bindService, which only says the bind request was accepted; the
     * interface itself arrives later in onServiceConnected.
     */
    private boolean mIsServiceBind = false;
    /**
     * Written from the connection callback and read by the query methods, so it is volatile; each
     * query reads it once into a local so that a disconnect cannot null it between the check and
     * the remote call.
     */
    private volatile INotificationCenter mNotificationCenter;
    private Context mContext;

    public NotificationCenterServiceClient(Context context) {
        mContext = context;
        // Binding starts at construction, but the interface stays null until onServiceConnected
        // runs, so queries made before that return their defaults.
        bindNotificationCenter(context);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            INotificationCenter iANM = INotificationCenter.Stub.asInterface(service);
            mNotificationCenter = iANM;
            if (mNotificationCenter != null) {
                // This runs after the field is set, so the query reaches the service instead of
                // starting another bind. A null or empty result leaves the DotUtils list unchanged
                // and is only logged.
                List<String> badgeNumberSupportList = getSupportNumberBadgePackages();
                if (badgeNumberSupportList != null && !badgeNumberSupportList.isEmpty()) {
                    DotUtils.setBadgeSupportPackageList(mContext, badgeNumberSupportList);
                } else {
                    DebugLog.e(TAG, "setBadgeSupportPackageList -- badgeNumberSupportList " + badgeNumberSupportList);
                }
                // The listener is registered only when asInterface produced a non-null interface.
                NotificationListener.setNotificationsChangedListener(
                        BadgeDataProviderCompat.getInstance(mContext));
            }
            DebugLog.debugBadge(TAG, "onServiceConnected, service = " + service + ", name = " + name
                    + ", center = " + mNotificationCenter);
        }

        public void onServiceDisconnected(ComponentName name) {
            // Clearing both values makes isServiceConnected false, so the next
            // bindNotificationCenter call binds again.
            mNotificationCenter = null;
            mIsServiceBind = false;
            DebugLog.debugBadge(TAG, "onServiceDisconnected, name = " + name);
        }
    };

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
        }
    };

    public boolean isServiceConnected() {
        return mNotificationCenter != null && mIsServiceBind;
    }

    public void bindNotificationCenter(Context context) {
        // Returns early only when both the interface and the bind flag are set; while a bind is
        // still pending the interface is null, so the call proceeds.
        if (isServiceConnected()) {
            return;
        }
        Intent intent = new Intent(NOTIFICATION_CENTER_SERVICE);
        // Setting the package makes the intent explicit, so it resolves only to a service in that
        // package.
        intent.setPackage(NOTIFICATION_CENTER_PACKAGE_NAME);
        try {
            // If bindService throws, the exception is logged and mIsServiceBind keeps its previous
            // value.
            mIsServiceBind = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            DebugLog.w(TAG, "bindNotificationCenter exception = " + e);
        }
    }

    public List<String> getSupportNumberBadgePackages() {
        List<String> pkgs = null;
        INotificationCenter notificationCenter = mNotificationCenter;
        if (notificationCenter != null) {
            try {
                pkgs = notificationCenter.getSupportNumberBadgePackages();
            } catch (RemoteException e) {
                DebugLog.e(TAG, "getSupportNumberBadgePackages, e = " + e);
            }
        } else {
            DebugLog.debugBadge(TAG, "getSupportNumberBadgePackages, mNotificationCenter null!");
            // Starts a new bind but still returns null for this call.
            bindNotificationCenter(mContext);
        }
        return pkgs;
    }

    /**
     * Returns false both when the service is not connected and when the remote call throws
     * RemoteException.
     */
    public boolean isFold(String tagPackage, int apkUid, String key) {
        INotificationCenter notificationCenter = mNotificationCenter;
        if (notificationCenter != null) {
            try {
                return notificationCenter.isFold(tagPackage, apkUid, key);
            } catch (RemoteException e) {
                DebugLog.e(TAG, "isFold, e = " + e);
            }
        } else {
            DebugLog.debugBadge(TAG, "isFold, mNotificationCenter null! pkg = " + tagPackage);
            bindNotificationCenter(mContext);
        }
        return false;
    }

    public boolean isNotificationSwitchOpen(PackageUserKey packageUserKey) {
        if (packageUserKey == null) {
            return false;
        }
        boolean result = false;
        INotificationCenter notificationCenter = mNotificationCenter;
        if (notificationCenter != null) {
            try {
                // A RemoteException leaves result at false.
                result = notificationCenter.areNotificationsEnabledForPackage(
                        packageUserKey.mPackageName, packageUserKey.getAppUid());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.debugBadge(TAG, "isNotificationSwitchOpen, mNotificationCenter null!");
            bindNotificationCenter(mContext);
        }
        return result;
    }

    /**
     * Returns 0 when the key is null, notifications are disabled for the package, the service
     * reports a negative value, a RemoteException or SecurityException occurs, or the service is
     * absent; for example, a remote value of -1 is logged and becomes 0.
     */
    public int getBadgeOption(PackageUserKey packageUserKey) {
        if (packageUserKey == null) {
            return 0;
        }
        INotificationCenter notificationCenter = mNotificationCenter;
        if (notificationCenter != null) {
            try {
                if (!notificationCenter.areNotificationsEnabledForPackage(packageUserKey.mPackageName,
                        packageUserKey.getAppUid())) {
                    DebugLog.debugBadge(TAG, "getBadgeOption, notification disabled, packageUserKey = "
                            + packageUserKey);
                    return 0;
                }
                int badgeNum = notificationCenter.getBadgeOption(packageUserKey.mPackageName,
                        packageUserKey.getAppUid());
                if (badgeNum >= 0) {
                    return badgeNum;
                }
                DebugLog.w(TAG, "getBadgeOption invalid value = " + badgeNum + ", key = " + packageUserKey);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            // Unlike the other queries, this branch only logs and does not start a bind.
            DebugLog.debugBadge(TAG,
                    "getBadgeOption, mNotificationCenter null! key = " + packageUserKey);
        }
        return 0;
    }
}
