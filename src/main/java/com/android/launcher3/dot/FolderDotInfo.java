package com.android.launcher3.dot;

/**
 * The dot of a folder: it sums the dots of the apps inside.
 */
public class FolderDotInfo extends DotInfo {

    private static final int MIN_COUNT = 0;

    private int mNumNotifications;

    public void addDotInfo(DotInfo dotToAdd) {
        if (dotToAdd == null) {
            return;
        }
        mNumNotifications += dotToAdd.getNotificationKeys().size();
        mNumNotifications = Math.max(MIN_COUNT, Math.min(mNumNotifications, MAX_COUNT));
    }

    public void subtractDotInfo(DotInfo dotToSubtract) {
        if (dotToSubtract == null) {
            return;
        }
        mNumNotifications -= dotToSubtract.getNotificationKeys().size();
        mNumNotifications = Math.max(MIN_COUNT, Math.min(mNumNotifications, MAX_COUNT));
    }

    @Override
    public int getNotificationCount() {
        // This forces the folder dot to always show up as a dot.
        return 0;
    }

    public boolean hasDot() {
        return mNumNotifications > 0;
    }
}
