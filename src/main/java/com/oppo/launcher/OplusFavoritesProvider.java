/*
 * Exposes the launcher's favorites table through a separate authority, and forwards every query
 * there whatever URI it arrives on. Insert, update and delete do nothing.
 */
package com.oppo.launcher;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.LauncherSettings;

public class OplusFavoritesProvider extends ContentProvider {
    public static final String TAG = "OplusFavoritesProvider";

    public static final String AUTHORITY = "com.oppo.launcher.oplusFavoritesProvider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.oppo.launcher.oplusFavoritesProvider");

    @Override
    public boolean onCreate() {
        DebugLog.d(TAG, "onCreate");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DebugLog.d(TAG, "query url:" + LauncherSettings.Favorites.getContentUri().toString());

        final ContentResolver resolver = getContext().getContentResolver();
        // Clearing the calling identity runs the inner query as this process rather than as the
        // caller, so the favorites provider checks the launcher's own permissions; the identity is
        // restored straight after, and the cursor is returned as received.
        final CallingIdentity originId = clearCallingIdentity();
        final Cursor bor = resolver.query(LauncherSettings.Favorites.getContentUri(), projection, selection, selectionArgs, sortOrder);
        restoreCallingIdentity(originId);
        return bor;
    }

    /**
     * No rows are ever deleted or updated and nothing is inserted; callers always get 0 or null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
