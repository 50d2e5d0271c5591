package com.android.launcher3.pm;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.ArrayMap;

import com.android.launcher3.util.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The users (profiles) of the device and their serial numbers, cached once enabled.
 */
public class UserCache {

    public static final MainThreadInitializedObject<UserCache> INSTANCE =
            new MainThreadInitializedObject<>(UserCache::new);

    private final Context mContext;
    private final UserManager mUserManager;

    private ArrayMap<UserHandle, Long> mUserToSerialMap;
    private ArrayMap<Long, UserHandle> mSerialToUserMap;

    private UserCache(Context context) {
        mContext = context;
        mUserManager = context.getSystemService(UserManager.class);
    }

    /** Fills the cache from the user manager; later lookups read it. */
    public void enableAndResetCache() {
        synchronized (this) {
            mUserToSerialMap = new ArrayMap<>();
            mSerialToUserMap = new ArrayMap<>();
            for (UserHandle user : mUserManager.getUserProfiles()) {
                long serial = mUserManager.getSerialNumberForUser(user);
                mUserToSerialMap.put(user, serial);
                mSerialToUserMap.put(serial, user);
            }
        }
    }

    public long getSerialNumberForUser(UserHandle user) {
        synchronized (this) {
            if (mUserToSerialMap != null) {
                Long serial = mUserToSerialMap.get(user);
                return serial == null ? 0 : serial;
            }
        }
        return mUserManager.getSerialNumberForUser(user);
    }

    public UserHandle getUserForSerialNumber(long serialNumber) {
        synchronized (this) {
            if (mSerialToUserMap != null) {
                return mSerialToUserMap.get(serialNumber);
            }
        }
        return mUserManager.getUserForSerialNumber(serialNumber);
    }

    /**
     * The user of a stored item: by its profile serial number, or, for a user that is no profile
     * of this device (such as the clone-app user), by the stored user id.
     */
    public UserHandle getUserHandler(long serialNumber, int userId) {
        UserHandle user = getUserForSerialNumber(serialNumber);
        if (user == null || user.getIdentifier() != userId) {
            user = UserHandle.of(userId);
        }
        return user;
    }

    public List<UserHandle> getUserProfiles() {
        synchronized (this) {
            if (mUserToSerialMap != null) {
                return new ArrayList<>(mUserToSerialMap.keySet());
            }
        }
        List<UserHandle> users = mUserManager.getUserProfiles();
        return users == null ? new ArrayList<>() : users;
    }

    public boolean isUserUnlocked(UserHandle user) {
        return mUserManager.isUserUnlocked(user);
    }

    public boolean isQuietModeEnabled(UserHandle user) {
        return mUserManager.isQuietModeEnabled(user);
    }

    /** Whether the launcher runs as the device's system user. */
    public boolean isSystemUser() {
        return mUserManager.isSystemUser();
    }

    public boolean isGuestUser() {
        return mUserManager.isGuestUser();
    }

}
