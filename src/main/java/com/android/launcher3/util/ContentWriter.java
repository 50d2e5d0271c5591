package com.android.launcher3.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.UserHandle;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.GraphicsUtils;
import com.android.launcher3.pm.UserCache;


/**
 * Builds the ContentValues of an item: the user and the icon are turned into their stored forms
 * when the values are read.
 */
public class ContentWriter {

    private final ContentValues mValues;
    private final Context mContext;
    private final CommitParams mCommitParams;

    private Bitmap mIcon;
    private UserHandle mUser;

    public ContentWriter(Context context, CommitParams commitParams) {
        this(context, new ContentValues(), commitParams);
    }

    public ContentWriter(Context context) {
        this(context, new ContentValues(), null);
    }

    private ContentWriter(Context context, ContentValues values, CommitParams commitParams) {
        mValues = values;
        mContext = context;
        mCommitParams = commitParams;
    }

    public ContentWriter put(String key, Integer value) {
        mValues.put(key, value);
        return this;
    }

    public ContentWriter put(String key, Long value) {
        mValues.put(key, value);
        return this;
    }

    public ContentWriter put(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public ContentWriter put(String key, CharSequence value) {
        mValues.put(key, value == null ? null : value.toString());
        return this;
    }

    public ContentWriter put(String key, Intent value) {
        mValues.put(key, value == null ? null : value.toUri(0));
        return this;
    }

    public ContentWriter putIcon(BitmapInfo value, UserHandle user) {
        mIcon = value.icon;
        mUser = user;
        return this;
    }

    /** The profile column holds the user's serial number. */
    public ContentWriter put(String key, UserHandle user) {
        return put(key, UserCache.INSTANCE.get(mContext).getSerialNumberForUser(user));
    }

    /** The values, with the icon flattened to PNG bytes. */
    public ContentValues getValues(Context context) {
        if (mIcon != null && !mIcon.isRecycled() && mIcon != BitmapInfo.LOW_RES_ICON) {
            mValues.put(LauncherSettings.Favorites.ICON, GraphicsUtils.flattenBitmap(mIcon));
            mIcon = null;
        }
        return mValues;
    }

    /** Writes the values to the rows that the commit params select; returns the rows updated. */
    public int commit() {
        if (mCommitParams != null) {
            return mContext.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI,
                    getValues(mContext), mCommitParams.mWhere, mCommitParams.mSelectionArgs);
        }
        return 0;
    }

    /** The rows that {@link #commit()} updates. */
    public static final class CommitParams {

        final String mWhere;
        final String[] mSelectionArgs;

        public CommitParams(String where, String[] selectionArgs) {
            mWhere = where;
            mSelectionArgs = selectionArgs;
        }
    }
}
