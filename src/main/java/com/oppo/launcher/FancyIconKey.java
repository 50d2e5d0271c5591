/*
 * Builds a map key for an item's icon that depends on where the item is shown. Workspace items are
 * told apart by their own ItemInfo equality and hash. Drawer, prediction and search items are told
 * apart by target component plus location, so one app gets a separate key in each drawer area. The
 * constructor fixes all state, and hashCode and equals pick the same branch from the location
 * type.
 */
package com.oppo.launcher;

import android.content.ComponentName;

import com.android.launcher3.model.data.ItemInfo;

import java.util.Arrays;

public class FancyIconKey {
    private static final String          TAG = "FancyIconKey";
    private       ComponentName          mComponentName;
    private       String                 mPackageName;
    private       String                 mClassName;
    private       ItemInfo               mItemInfo;
    private       AppLocationType        mAppInfoLocationType;

    public enum AppLocationType {
        WORKSPACE,
        DRAWER,
        DRAWER_PREDICTION,
        DRAWER_SEARCH
    }

    public FancyIconKey(ItemInfo itemInfo) {
        // The item must be non-null. A null target component leaves both name strings empty, so
        // toString and the getters never return null.
        mComponentName = itemInfo.getTargetComponent();
        if (mComponentName != null) {
            mPackageName = mComponentName.getPackageName();
            mClassName = mComponentName.getClassName();
        } else {
            mPackageName = "";
            mClassName = "";
            DebugLog.d(TAG, "ItemInfo: " + itemInfo);
        }
        mItemInfo = itemInfo;
        // Only the three drawer types are kept; any other value, null included, becomes WORKSPACE.
        if (itemInfo.getAppLocationType() == AppLocationType.DRAWER_PREDICTION) {
            mAppInfoLocationType = AppLocationType.DRAWER_PREDICTION;
        } else if (itemInfo.getAppLocationType() == AppLocationType.DRAWER_SEARCH) {
            mAppInfoLocationType = AppLocationType.DRAWER_SEARCH;
        } else if (itemInfo.getAppLocationType() == AppLocationType.DRAWER) {
            mAppInfoLocationType = AppLocationType.DRAWER;
        } else {
            mAppInfoLocationType = AppLocationType.WORKSPACE;
        }
    }
    @Override
    public int hashCode() {
        if (mAppInfoLocationType == AppLocationType.WORKSPACE) {
            return mItemInfo.hashCode();
        }
        // Hashes the same fields that equals compares for non-workspace keys, since equal
        // component names give equal package and class strings.
        return Arrays.hashCode(new Object[] {mPackageName, mClassName, mAppInfoLocationType});
    }
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FancyIconKey) {
            FancyIconKey key = (FancyIconKey)obj;
            // Two workspace keys match when their items are equal. A workspace key never
            // matches a non-workspace key, because the location types differ.
            if (mAppInfoLocationType == AppLocationType.WORKSPACE && key.mAppInfoLocationType == AppLocationType.WORKSPACE) {
                return mItemInfo.equals(key.mItemInfo);
            }
            // A null component makes this false, and the location types must also match.
            return mComponentName != null
                    && mComponentName.equals(key.mComponentName)
                    && mAppInfoLocationType == key.mAppInfoLocationType;
        }
        return false;
    }
    @Override
    public String toString() {
        return mPackageName + " " + mClassName + ":" + mAppInfoLocationType;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
