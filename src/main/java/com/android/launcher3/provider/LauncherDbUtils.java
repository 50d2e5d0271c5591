package com.android.launcher3.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher3.util.IntArray;

/**
 * A set of utility methods for Launcher DB used for DB updates and migration.
 */
public class LauncherDbUtils {

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        try (Cursor c = db.query(true, "sqlite_master", new String[] {"tbl_name"},
                "tbl_name = ?", new String[] {tableName},
                null, null, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    /** Whether the table has the column. */
    public static boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        if (!tableExists(db, tableName)) {
            return false;
        }
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                if (fieldName.equals(c.getString(nameIndex))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds the int of the column of every row to out. */
    public static IntArray iterateCursor(Cursor c, int columnIndex, IntArray out) {
        while (c.moveToNext()) {
            out.add(c.getInt(columnIndex));
        }
        return out;
    }

    /**
     * Utility class to simplify managing sqlite transactions
     */
    public static class SQLiteTransaction implements AutoCloseable {
        private final SQLiteDatabase mDb;

        public SQLiteTransaction(SQLiteDatabase db) {
            mDb = db;
            db.beginTransaction();
        }

        public void commit() {
            mDb.setTransactionSuccessful();
        }

        @Override
        public void close() {
            mDb.endTransaction();
        }
    }
}
