/*
 * An AppInfo for the super power save grid, adding a view type (0 for an app, 1 for a placeholder
 * tip) and a selection flag. Wrapping a plain AppInfo leaves both at their defaults, 0 and not
 * selected, while copying another SuperPowerSaveItemInfo carries both over.
 */
package com.oppo.launcher.superPowerSave.model;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.android.launcher3.model.data.AppInfo;

public class SuperPowerSaveItemInfo extends AppInfo {

    private static final String TAG = "SuperPowerSaveItemInfo ";

    // 0: normal app item, 1: placeholder tip item
    private int mViewType = 0;

    private boolean mIsSelected;

    public SuperPowerSaveItemInfo() {
        super();
    }

    public SuperPowerSaveItemInfo(Context context,
            LauncherActivityInfo info, UserHandle user) {
        super(context, info, user);
    }

    public SuperPowerSaveItemInfo(LauncherActivityInfo info, UserHandle user,
            boolean quietModeEnabled) {
        super(info, user, quietModeEnabled);
    }

    public SuperPowerSaveItemInfo(AppInfo info) {
        super(info);
    }

    /**
     * Needed as well as the AppInfo constructor, because that one would reset mViewType and
     * mIsSelected to their defaults.
     */
    public SuperPowerSaveItemInfo(SuperPowerSaveItemInfo info) {
        super(info);
        mViewType = info.mViewType;
        mIsSelected = info.mIsSelected;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int type) {
        mViewType = type;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }
}
