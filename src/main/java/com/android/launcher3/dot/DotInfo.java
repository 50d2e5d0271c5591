package com.android.launcher3.dot;

import com.android.launcher3.notification.NotificationKeyData;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications of an app that its icon's dot stands for.
 */
public class DotInfo {

    public static final int MAX_COUNT = 999;

    /**
     * The keys of the notifications that this dot represents. These keys can later be
     * used to retrieve {@link com.android.launcher3.notification.NotificationInfo}'s.
     */
    protected final List<NotificationKeyData> mNotificationKeys = new ArrayList<>();

    /**
     * The current sum of the counts in {@link #mNotificationKeys},
     * updated whenever a key is added or removed.
     */
    protected int mTotalCount;

    /**
     * Returns whether the notification was added or its count changed.
     */
    public boolean addOrUpdateNotificationKey(NotificationKeyData notificationKey) {
        int indexOfPrevKey = mNotificationKeys.indexOf(notificationKey);
        NotificationKeyData prevKey = indexOfPrevKey == -1 ? null
                : mNotificationKeys.get(indexOfPrevKey);
        if (prevKey != null) {
            if (prevKey.count == notificationKey.count) {
                return false;
            }
            // Notification was updated with a new count.
            mTotalCount -= prevKey.count;
            mTotalCount += notificationKey.count;
            prevKey.count = notificationKey.count;
            return true;
        }
        boolean added = mNotificationKeys.add(notificationKey);
        if (added) {
            mTotalCount += notificationKey.count;
        }
        return added;
    }

    /**
     * Returns whether the notification was removed (false if it didn't exist).
     */
    public boolean removeNotificationKey(NotificationKeyData notificationKey) {
        boolean removed = mNotificationKeys.remove(notificationKey);
        if (removed) {
            mTotalCount -= notificationKey.count;
        }
        return removed;
    }

    public List<NotificationKeyData> getNotificationKeys() {
        return mNotificationKeys;
    }

    public boolean hasNotificationKeyData() {
        return !mNotificationKeys.isEmpty();
    }

    public int getNotificationCount() {
        return Math.min(mTotalCount, MAX_COUNT);
    }

    /** The number that the badge shows; none by default. */
    public int getNumberCount() {
        return 0;
    }

    /** How the dot is shown; none by default. */
    public int getBadgeType() {
        return 0;
    }

    public boolean canShowDot() {
        return hasNotificationKeyData();
    }

    public boolean canShowBadgeNumber() {
        return false;
    }

    /** Takes the notifications and count of the given info. */
    public void makeCopy(DotInfo dotInfo) {
        mNotificationKeys.clear();
        mNotificationKeys.addAll(dotInfo.mNotificationKeys);
        mTotalCount = dotInfo.mTotalCount;
    }

    @Override
    public String toString() {
        return Integer.toString(mTotalCount);
    }
}
