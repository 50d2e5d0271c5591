/*
 * Keeps the badge state of one item: a badge type (none, number or dot), a number count, a
 * last-update time, and the notification keys and total count inherited from DotInfo. The type
 * gates everything else. The number count is reported only for the number type, and a dot shows
 * only for the dot type while keys exist and not all of them are folded.
 * addOrUpdateNotificationKey keeps mTotalCount equal to the sum of the stored key counts.
 * shouldBeInvalidated and makeCopy compare an old and a new info and move state between them.
 */
package com.android.launcher3.dot;

import com.android.launcher3.Utilities;
import com.android.launcher3.notification.NotificationKeyData;

/**
 * Describes an item in the "dot" infra.
 */

public class ColorDotInfo extends DotInfo {
    /**
     * Values for mBadgeType. The constructor and setBadgeType store them, and showBadgeNone,
     * showBadgeNumber and showBadgeDot compare against them.
     */
    public static final int BADGE_NONE = 0;
    public static final int BADGE_NUMBER = 1;
    public static final int BADGE_DOT = 2;

    public static final int BADGE_NUMBER_MAX_COUNT = 99;
    public static final int BADGE_NUMBER_9 = 9;
    public static final int UPDATE_BADGE_NUMBER_DELAY_TIME = 800;

    private int mBadgeType = BADGE_NONE;
    private int mNumberCount;
    private Object mObject;
    // just update the BadgeNumber when delay time expired
    private long mLastUpdateNumberCountTime;

    public ColorDotInfo(int badgeType, int numberCount) {
        mBadgeType = badgeType;
        mNumberCount = numberCount;
        // Each instance gets its own distinct object, which getObject hands out.
        mObject = new Object();
    }

    public void setNumberCount(int count) {
        mNumberCount = count;
    }

    @Override
    public int getNumberCount() {
        // A stored count is hidden unless the type is number: type BADGE_DOT with mNumberCount 5
        // returns 0, so count comparisons treat non-number badges as zero.
        return showBadgeNumber() ? mNumberCount : 0;
    }

    @Override
    public int getBadgeType() {
        return mBadgeType;
    }

    public Object getObject() {
        return mObject;
    }

    public void setBadgeType(int badgeType) {
        mBadgeType = badgeType;
    }

    public long getLastUpdateNumberCountTime() {
        return mLastUpdateNumberCountTime;
    }

    public void setLastUpdateNumberCountTime(long time) {
        mLastUpdateNumberCountTime = time;
    }

    public boolean showBadgeDot() {
        return mBadgeType == BADGE_DOT;
    }

    public boolean showBadgeNumber() {
        return mBadgeType == BADGE_NUMBER;
    }

    public boolean showBadgeNone() {
        return mBadgeType == BADGE_NONE;
    }

    @Override
    public boolean canShowDot() {
        // All three must hold. An item of dot type with no keys, or with every key folded, shows
        // no dot.
        return showBadgeDot() && hasNotificationKeyData() && !isAllNotificationFold();
    }

    @Override
    public boolean canShowBadgeNumber() {
        // The raw count is used here. Type BADGE_NUMBER with count 0 returns false.
        return showBadgeNumber() && mNumberCount > 0;
    }

    /**
     * Adds the notification key if it is not already stored, and updates account of
     * notifications.
     *
     * @param notificationKey {@link NotificationKeyData} to be added
     * @see #mTotalCount
     */
    @Override
    public boolean addOrUpdateNotificationKey(NotificationKeyData notificationKey) {
        // The lookup goes through the key's equals, so an equal key already stored is updated in
        // place rather than added a second time.
        int index = mNotificationKeys.indexOf(notificationKey);
        NotificationKeyData matchedNotificationKey;
        if (index == -1) {
            matchedNotificationKey = null;
        } else {
            matchedNotificationKey = mNotificationKeys.get(index);
        }

        if (matchedNotificationKey != null) {
            boolean modified = false;
            if (matchedNotificationKey.count != notificationKey.count) {
                // Swaps the old count for the new one in the running total: stored 3, incoming 5,
                // total 10 gives 12.
                mTotalCount -= matchedNotificationKey.count;
                mTotalCount += notificationKey.count;
                matchedNotificationKey.count = notificationKey.count;
                modified = true;
            }
            // A change in the fold flag alone also reports a modification, even when the count is
            // unchanged.
            if (matchedNotificationKey.mIsFold != notificationKey.mIsFold) {
                matchedNotificationKey.mIsFold = notificationKey.mIsFold;
                modified = true;
            }
            return modified;
        } else {
            // The total grows only when the add reports success, so a failed add leaves
            // mTotalCount as it was.
            boolean add = this.mNotificationKeys.add(notificationKey);
            if (add) {
                mTotalCount += notificationKey.count;
            }
            return add;
        }
    }

    public boolean isAllNotificationFold() {
        boolean allNotificationFold = true;
        // Below P, or with no keys, the result is false rather than a vacuous true. With keys
        // folded [true, false] the AND gives false.
        if (Utilities.ATLEAST_P && !mNotificationKeys.isEmpty()) {
            for (NotificationKeyData k : mNotificationKeys) {
                allNotificationFold &= k.mIsFold;
            }
        } else {
            allNotificationFold = false;
        }
        return allNotificationFold;
    }

    public boolean hasNotificationKeyData() {
        return mNotificationKeys != null && !mNotificationKeys.isEmpty();
    }

    /**
     * Whether the shown badge (type, number, dot) differs from the given info.
     */
    public boolean shouldBeInvalidated(ColorDotInfo newInfo) {
        // Both counts go through getters, so the number count compares as 0 for non-number types.
        // The fold state matters only while this info shows a dot.
        return getBadgeType() != newInfo.mBadgeType
                || getNotificationCount() != newInfo.getNotificationCount()
                || getNumberCount() != newInfo.getNumberCount()
                || (showBadgeDot() && isAllNotificationFold() != newInfo.isAllNotificationFold());
    }

    /**
     * Copies the state of the given info into this one.
     */
    public void makeCopy(ColorDotInfo dotInfo) {
        // Only the base state, the type and the count are copied. mLastUpdateNumberCountTime and
        // mObject keep this instance's values.
        super.makeCopy(dotInfo);
        mBadgeType = dotInfo.mBadgeType;
        mNumberCount = dotInfo.mNumberCount;
    }

    @Override
    public boolean equals(Object obj) {
        // The extra fields are checked only after the base comparison passes. The update time is
        // included, so two infos that differ only in that time are unequal.
        boolean equals = super.equals(obj);
        if (equals) {
            if (!(obj instanceof ColorDotInfo)) {
                return false;
            }
            if (this.mBadgeType != ((ColorDotInfo) obj).mBadgeType) {
                return false;
            }
            if (this.mNumberCount != ((ColorDotInfo) obj).mNumberCount) {
                return false;
            }
            if (this.mLastUpdateNumberCountTime != ((ColorDotInfo) obj).mLastUpdateNumberCountTime) {
                return false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the same three fields that equals compares, so equal infos hash alike.
        result = 31 * result + mBadgeType;
        result = 31 * result + mNumberCount;
        result = (int) (31 * result + mLastUpdateNumberCountTime);
        return result;
    }

    @Override
    public String toString() {
        return "DotInfo:[" + "Type=" + mBadgeType + "," + "Number=" + mNumberCount + ", "
                + "hasNotify=" + hasNotificationKeyData() + "]";
    }
}
