package com.android.launcher3.model;

import android.os.UserHandle;
import android.os.UserManager;
import android.util.LongSparseArray;

import com.android.launcher3.pm.UserCache;

/**
 * The users of the device, by serial number, and which of them are in quiet mode, as seen when a
 * load started.
 */
public class UserManagerState {

    public final LongSparseArray<UserHandle> allUsers = new LongSparseArray<>();

    private final LongSparseArray<Boolean> mQuietUsersSerialNoMap = new LongSparseArray<>();

    /** Reads the users and their quiet mode. */
    public void init(UserCache userCache, UserManager userManager) {
        for (UserHandle user : userCache.getUserProfiles()) {
            long serialNo = userCache.getSerialNumberForUser(user);
            boolean isUserQuiet = userManager.isQuietModeEnabled(user);
            allUsers.put(serialNo, user);
            mQuietUsersSerialNoMap.put(serialNo, isUserQuiet);
        }
    }

    /** Whether any profile is in quiet mode. */
    public boolean isAnyProfileQuietModeEnabled() {
        for (int i = mQuietUsersSerialNoMap.size() - 1; i >= 0; i--) {
            if (mQuietUsersSerialNoMap.valueAt(i)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user of the serial number is in quiet mode. */
    public boolean isUserQuiet(long serialNo) {
        return mQuietUsersSerialNoMap.get(serialNo, false);
    }
}
