package com.android.launcher3.util;

import android.os.UserHandle;

import com.android.launcher3.model.data.ItemInfo;

import java.util.Arrays;

/**
 * A package name and a user: the key of per-package state such as dots.
 */
public class PackageUserKey {

    public String mPackageName;
    public UserHandle mUser;
    private int mHashCode;

    /** Returns the key of the item's package, or null when the item has no target package. */
    public static PackageUserKey fromItemInfo(ItemInfo info) {
        if (info.getTargetComponent() == null) {
            return null;
        }
        return new PackageUserKey(info.getTargetComponent().getPackageName(), info.user);
    }

    public PackageUserKey(String packageName, UserHandle user) {
        update(packageName, user);
    }

    private void update(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
        mHashCode = Arrays.hashCode(new Object[] {packageName, user});
    }

    /** Points this key at the item's package; returns false when the item has none. */
    public boolean updateFromItemInfo(ItemInfo info) {
        if (info.getTargetComponent() == null) {
            return false;
        }
        update(info.getTargetComponent().getPackageName(), info.user);
        return true;
    }

    /** The uid of the app; keys that do not carry one give -1. */
    public int getAppUid() {
        return -1;
    }

    /** Points this key at another package; a key that carries the app's uid keeps it too. */
    public void updatePackageAndAppUid(String packageName, int appUid) {
        update(packageName, mUser);
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey otherKey = (PackageUserKey) obj;
        return java.util.Objects.equals(mPackageName, otherKey.mPackageName)
                && java.util.Objects.equals(mUser, otherKey.mUser);
    }

    @Override
    public String toString() {
        return mPackageName + "#" + mUser;
    }
}
