/*
 * Serves one SQLite table of badge counts under the com.oppo.launcher.badge authority and takes
 * only URIs whose first path segment is badge. Query, update and delete pass the caller's
 * selection straight to the table, and update and delete notify observers when rows change. Insert
 * fills in the caller's user and checks that an outside caller posts only for its own package and
 * user. It then replaces that package and user's row in one transaction and hands the count to the
 * badge data layer.
 */
package com.oppo.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.os.UserHandle;

import java.util.Arrays;

import com.oppo.launcher.badge.BadgeDataProviderCompat;

/**
 * Keeps the number badges that apps post for their icons: one row a package and user, with the
 * count, in badge.db. Apps write their row, and the app's icon shows the count; the launcher
 * reads the counts again on a full refresh and clears a package's row when its app is gone.
 */
public class BadgeProvider extends ContentProvider {

    public static final String AUTHORITY = "com.oppo.launcher.badge";
    static final String DATABASE_NAME = "badge.db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_BADGE = "badge";

    /** The badge table's address and columns. */
    public static final class BadgeItems {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_BADGE);
        public static final String ID = "_id";
        public static final String APP_PACKAGE_NAME = "app_package_name";
        public static final String APP_CLASS_NAME = "app_class_name";
        public static final String APP_BADGE_COUNT = "app_badge_count";
        public static final String USER_ID = "user_id";

        private BadgeItems() {
        }
    }

    /**
     * Made in onCreate, while the database itself opens on the first read or write.
     */
    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        checkUri(uri);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_BADGE, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Ties the cursor to the query URI, so a notifyChange on that URI after an insert, update
        // or delete reaches the cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        // Every accepted URI names the whole table, so the directory type is returned.
        return "vnd.android.cursor.dir/" + TABLE_BADGE;
    }

    /** A package posts its count: the row of the package and user is replaced. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        // Works on a copy so that filling in the user id leaves the caller's values unchanged.
        ContentValues row = new ContentValues(values);
        int callingUid = Binder.getCallingUid();
        // The user comes from the uid. With the standard 100000 uids per user, uid 10123 gives
        // user 0 and uid 1010123 gives user 10.
        int callingUser = UserHandle.getUserHandleForUid(callingUid).getIdentifier();
        // A caller that names no user posts for its own user.
        if (!row.containsKey(BadgeItems.USER_ID)) {
            row.put(BadgeItems.USER_ID, callingUser);
        }
        // Calls from the provider's own uid skip the ownership check and may post for any package
        // or user.
        if (callingUid != Process.myUid()) {
            String pkg = row.getAsString(BadgeItems.APP_PACKAGE_NAME);
            String[] pkgs = getContext().getPackageManager().getPackagesForUid(callingUid);
            // The call is refused when no package is named, the uid has no packages, the package
            // is not one of the uid's, or the row's user differs from the caller's.
            if (pkg == null || pkgs == null || !Arrays.asList(pkgs).contains(pkg)
                    || !Integer.valueOf(callingUser).equals(
                            row.getAsInteger(BadgeItems.USER_ID))) {
                throw new SecurityException("Caller may only post badges for its own package");
            }
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id;
        // The delete and the insert share one transaction so the package and user keep a single
        // row. An exception in either step rolls both back.
        db.beginTransaction();
        try {
            db.delete(TABLE_BADGE, BadgeItems.APP_PACKAGE_NAME + "=? AND " + BadgeItems.USER_ID
                    + "=?", new String[] {row.getAsString(BadgeItems.APP_PACKAGE_NAME),
                    row.getAsString(BadgeItems.USER_ID)});
            id = db.insert(TABLE_BADGE, null, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // SQLiteDatabase.insert returns -1 on failure, and then no one is notified and null is
        // returned.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // The launcher's icon of the app shows the new count.
        Integer count = row.getAsInteger(BadgeItems.APP_BADGE_COUNT);
        // A row without a count stays in the table but is not passed on. The count goes out with
        // the row's user and the caller's uid.
        if (count != null) {
            BadgeDataProviderCompat.getInstance(getContext()).updateAppBadgeNum(
                    row.getAsString(BadgeItems.APP_PACKAGE_NAME), count,
                    UserHandle.of(row.getAsInteger(BadgeItems.USER_ID)), Binder.getCallingUid());
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        // The selection is used as given, and a null selection deletes every row.
        int count = mOpenHelper.getWritableDatabase().delete(TABLE_BADGE, selection,
                selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        int count = mOpenHelper.getWritableDatabase().update(TABLE_BADGE, values, selection,
                selectionArgs);
        // As with delete, observers hear only of an update that touched at least one row.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static void checkUri(Uri uri) {
        // Any path starting with badge passes, so .../badge and .../badge/7 are both accepted, but
        // the extra segments play no part in choosing rows.
        if (!AUTHORITY.equals(uri.getAuthority()) || uri.getPathSegments().isEmpty()
                || !TABLE_BADGE.equals(uri.getPathSegments().get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The package name is required, and the count and user default to 0. The schema does
            // not make package and user unique; insert's delete-then-insert is what keeps one row
            // for each.
            db.execSQL("CREATE TABLE " + TABLE_BADGE + " ("
                    + BadgeItems.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + BadgeItems.APP_PACKAGE_NAME + " TEXT NOT NULL,"
                    + BadgeItems.APP_CLASS_NAME + " TEXT,"
                    + BadgeItems.APP_BADGE_COUNT + " INTEGER NOT NULL DEFAULT 0,"
                    + BadgeItems.USER_ID + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table with all its counts and creates it empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGE);
            onCreate(db);
        }
    }
}
