/*
 * Describes one wallpaper entry in the toggle bar: a type code, a title, a thumbnail resource id,
 * a click listener and an optional linked wallpaper item. It does not extend ToggleBarItem, so it
 * is not Parcelable. setToggleBarWallpaperItem returns this, so it can be chained after
 * construction.
 */
package com.oppo.launcher.toggleBar.item;

import android.view.View;

public class ToggleBarWallpaperEntryItem {
    private int mType;
    private String mEntryTitle;
    private int mThumbnailId;
    private View.OnClickListener mOnClickListener;

    /**
     * Values for mType. setType accepts any int, so these five codes are a convention that this
     * class does not check.
     */
    public static final int TYPE_STATIC = 0;
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_ART = 2;
    public static final int TYPE_CREATION = 3;
    public static final int TYPE_OTHER = 4;

    private ToggleBarWallpaperItem mToggleBarWallpaperItem;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getEntryTitle() {
        return mEntryTitle;
    }

    public void setEntryTitle(String entryTitle) {
        mEntryTitle = entryTitle;
    }

    public int getThumbnailId() {
        return mThumbnailId;
    }

    public void setEntryThumbnail(int thumbnailId) {
        mThumbnailId = thumbnailId;
    }

    public ToggleBarWallpaperItem getToggleBarWallpaperItem() {
        return mToggleBarWallpaperItem;
    }

    public ToggleBarWallpaperEntryItem setToggleBarWallpaperItem(ToggleBarWallpaperItem toggleBarWallpaperItem) {
        mToggleBarWallpaperItem = toggleBarWallpaperItem;
        return this;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

}
