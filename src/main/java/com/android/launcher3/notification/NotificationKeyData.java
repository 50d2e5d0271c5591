package com.android.launcher3.notification;

import android.service.notification.StatusBarNotification;

import java.util.Objects;

/**
 * The key of a notification and the count it adds to its app's dot; two are equal when their
 * keys are.
 */
public class NotificationKeyData {
    public final String notificationKey;
    public final String shortcutId;
    public int count;
    /** Whether the notification is folded away in the shade. */
    public boolean mIsFold;

    private NotificationKeyData(String notificationKey, String shortcutId, int count,
            boolean isFold) {
        this.notificationKey = notificationKey;
        this.shortcutId = shortcutId;
        this.count = Math.max(1, count);
        this.mIsFold = isFold;
    }

    public static NotificationKeyData fromNotification(StatusBarNotification sbn,
            boolean isFold) {
        return new NotificationKeyData(sbn.getKey(), sbn.getNotification().getShortcutId(),
                sbn.getNotification().number, isFold);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NotificationKeyData)) {
            return false;
        }
        // Only compare the keys.
        return Objects.equals(((NotificationKeyData) obj).notificationKey, notificationKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(notificationKey);
    }
}
