/*
 * Data holder for one toggle bar entry: a thumbnail and title given directly or as resource ids, a
 * view id and a selected flag. Both resource ids start at -1, meaning unset, and getTitle(Context)
 * prefers the title resource over the plain title. Only the title crosses a Parcel: writeToParcel
 * writes it, and CREATOR reads it back into a new item whose other fields keep their defaults.
 */
package com.oppo.launcher.toggleBar.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ToggleBarItem implements Parcelable {
    private Drawable mThumbnail;
    private CharSequence mTitle;
    /**
     * -1 marks that no title resource is set; any other value makes getTitle(Context) resolve the
     * string through the given context.
     */
    private int mTitleResId = -1;
    /**
     * -1 marks that no thumbnail resource is set; this class only stores and returns the value.
     */
    private int mThumbnailResId = -1;
    private int mViewId;
    private boolean mIsSelected;

    public ToggleBarItem() {

    }

    public ToggleBarItem(Drawable thumbnail, CharSequence title) {
        mThumbnail = thumbnail;
        mTitle = title;
    }

    public Drawable getThumbnail() {
        return mThumbnail;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getViewId() {
        return mViewId;
    }

    public void setThumbnail(Drawable thumbnail) {
        mThumbnail = thumbnail;
    }

    public int getThumbnailResId() {
        return mThumbnailResId;
    }

    public void setThumbnailResId(int thumbnailId) {
        mThumbnailResId = thumbnailId;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getTitle(Context context) {
        // With mTitleResId left at -1, this falls through and returns whatever setTitle or the
        // constructor stored, which may be null.
        if (mTitleResId != -1) {
            return context.getString(mTitleResId);
        }
        return getTitle();
    }

    public void setTitleResId(int titleResId) {
        mTitleResId = titleResId;
    }

    public void setViewId(int viewId) {
        mViewId = viewId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeCharSequence(mTitle);
    }

    public static final Creator<ToggleBarItem> CREATOR = new Creator<ToggleBarItem>() {

        @Override
        public ToggleBarItem[] newArray(int size) {
            return new ToggleBarItem[size];
        }

        @Override
        public ToggleBarItem createFromParcel(Parcel source) {
            ToggleBarItem toggleBarItem = new ToggleBarItem();
            // Reads the single value that writeToParcel wrote, so the read order must match the
            // write order.
            toggleBarItem.mTitle = source.readCharSequence();
            return toggleBarItem;
        }
    };

    public void setViewSelected(boolean selected) {
        mIsSelected = selected;
    }

    public boolean getViewSelected() {
        return mIsSelected;
    }
}
