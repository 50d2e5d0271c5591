package com.android.launcher3.notification;

import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.util.PackageUserKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The system's notification listener of the launcher: it tells the listener that the badge
 * provider set when a notification is posted or removed (keyed by the app's package, user and
 * uid), and hands all the active ones over when it connects, so that icons show their apps' dots.
 */
public class NotificationListener extends NotificationListenerService {

    private static NotificationListener sNotificationListenerInstance = null;
    private static NotificationsChangedListener sNotificationsChangedListener;
    private static boolean sIsConnected;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public NotificationListener() {
        sNotificationListenerInstance = this;
    }

    /** The connected listener, or null while the system has not connected it. */
    public static NotificationListener getInstanceIfConnected() {
        return sIsConnected ? sNotificationListenerInstance : null;
    }

    /** Sets the listener told of changes; it gets the active notifications at once if connected. */
    public static void setNotificationsChangedListener(NotificationsChangedListener listener) {
        sNotificationsChangedListener = listener;
        NotificationListener notificationListener = getInstanceIfConnected();
        if (notificationListener != null) {
            notificationListener.onNotificationFullRefresh();
        }
    }

    public static void removeNotificationsChangedListener() {
        sNotificationsChangedListener = null;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sIsConnected = true;
        onNotificationFullRefresh();
    }

    private void onNotificationFullRefresh() {
        StatusBarNotification[] active;
        try {
            active = getActiveNotifications();
        } catch (SecurityException e) {
            active = null;
        }
        final List<StatusBarNotification> notifications = active == null
                ? Collections.emptyList() : Arrays.asList(active);
        mUiHandler.post(() -> {
            if (sNotificationsChangedListener != null) {
                sNotificationsChangedListener.onNotificationFullRefresh(notifications);
            }
        });
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        sIsConnected = false;
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        mUiHandler.post(() -> {
            if (sNotificationsChangedListener != null) {
                sNotificationsChangedListener.onNotificationPosted(
                        DotUtils.PackageUserUidKey.fromNotification(sbn),
                        NotificationKeyData.fromNotification(sbn, false));
            }
        });
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        mUiHandler.post(() -> {
            if (sNotificationsChangedListener != null) {
                sNotificationsChangedListener.onNotificationRemoved(
                        DotUtils.PackageUserUidKey.fromNotification(sbn),
                        NotificationKeyData.fromNotification(sbn, false));
            }
        });
    }

    /** Told of the notifications' changes. */
    public interface NotificationsChangedListener {
        void onNotificationPosted(PackageUserKey postedPackageUserKey,
                NotificationKeyData notificationKey);

        void onNotificationRemoved(PackageUserKey removedPackageUserKey,
                NotificationKeyData notificationKey);

        void onNotificationFullRefresh(List<StatusBarNotification> activeNotifications);
    }
}
