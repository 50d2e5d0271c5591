/*
 * Toggle bar item describing a wallpaper choice: the platform WallpaperInfo, a resource name, a
 * file path, and two flags marking a more-wallpapers entry and a live wallpaper. Only
 * setWallpaperInfo returns this for chaining; the other setters return nothing. The inherited
 * parceling still carries only the title, so none of these fields survive a Parcel.
 */
package com.oppo.launcher.toggleBar.item;

import android.app.WallpaperInfo;

public class ToggleBarWallpaperItem extends ToggleBarItem {
    private WallpaperInfo mWallpaperInfo;

    private String mWallpaperResName;
    private String mWallpaperPath;
    private boolean mIsMoreWallpapers;

    private boolean mIsLiveWallpapers;

    public WallpaperInfo getWallpaperInfo() {
        return mWallpaperInfo;
    }

    public ToggleBarWallpaperItem setWallpaperInfo(WallpaperInfo info) {
        mWallpaperInfo = info;
        return this;
    }

    public String getWallpaperResName() {
        return mWallpaperResName;
    }

    public void setWallpaperResName(String wallpaperResName) {
        mWallpaperResName = wallpaperResName;
    }

    public String getWallpaperPath() {
        return mWallpaperPath;
    }

    public void setWallpaperPath(String path) {
        mWallpaperPath = path;
    }

    public boolean getIsMoreWallpapers() {
        return mIsMoreWallpapers;
    }

    public void setIsMoreWallpapers(boolean value) {
        mIsMoreWallpapers = value;
    }

    public boolean getIsLiveWallpapers() {
        return mIsLiveWallpapers;
    }

    public void setIsLiveWallpapers(boolean value) {
        mIsLiveWallpapers = value;
    }
}
