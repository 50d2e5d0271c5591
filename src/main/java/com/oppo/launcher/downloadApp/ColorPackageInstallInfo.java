/*
 * Holds one app's download-and-install record: title, package name, install state, progress,
 * install source and icon path. It can turn six of these into keyed ContentValues columns. The
 * component name joins the package with one fixed class-name string, and the item type is always
 * 0.
 */
package com.oppo.launcher.downloadApp;

import android.content.ComponentName;
import android.content.ContentValues;
import android.graphics.Bitmap;

public class ColorPackageInstallInfo {
    public Bitmap mIcon;
    /**
     * Wraps the raw int state; value() gives that int back for toContentValues and toString.
     */
    public final InstallState mState;
    public final String mTitle;
    public final String mPackageName;
    public int mProgress;
    public String mInstallSource;
    public String mIconPath;
    public final int mItemType;
    public ComponentName mComponentName;

    public ColorPackageInstallInfo(String title, String packageName, int state, int progress, String url, String icon) {
        mTitle = title;
        mPackageName = packageName;
        mState = new InstallState(state);
        mProgress = progress;
        mInstallSource = url;
        mIconPath = icon;
        mItemType = 0;
        // Every item for the same package gets an equal ComponentName, because the class part is
        // always the same constant.
        mComponentName = new ComponentName(packageName, "downloadAppClassName");
    }

    /**
     * Sets the icon for this item.
     */
    void setIcon(Bitmap bitmap) {
        mIcon = bitmap;
    }

    public ContentValues toContentValues() {
        // Capacity 6 matches the six puts below; mIcon, mItemType and mComponentName are not
        // written.
        ContentValues values = new ContentValues(6);
        values.put("title", mTitle);
        values.put("packageName",mPackageName);
        values.put("installState",mState.value());
        values.put("installSource",mInstallSource);
        values.put("downloadProgress",mProgress);
        values.put("iconPath", mIconPath);
        return values;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + "(packageName=" + mPackageName + " mIconPath=" + mIconPath +
                " mItemType = " + mItemType + " mState=" + mState.value() + ")";
    }
}
