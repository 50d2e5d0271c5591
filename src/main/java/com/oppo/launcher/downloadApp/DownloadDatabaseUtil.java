/*
 * Reads and writes download entries in the launcher's DownloadInfos provider table, keyed by
 * package name. Rows are loaded into ColorPackageInstallInfo objects through a fixed projection.
 * Inserts and updates use the ContentValues the info object builds, and updates and deletes select
 * rows by packageName.
 */
package com.oppo.launcher.downloadApp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.IOUtils;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabaseUtil {
    private static final String TAG = "DownloadDatabaseUtil";

    /**
     * Positions of the columns in PROJECTION; changing the order of one means changing the other.
     */
    private static final int TITLE_INDEX = 0;
    private static final int PACKAGE_NAME_INDEX = 1;
    private static final int INSTALL_STATE_INDEX = 2;
    private static final int INSTALL_SOURCE_INDEX = 3;
    private static final int ICON_PATH_URI_INDEX = 4;
    private static final int PROGRESS_INDEX = 5;

    private static final String[] PROJECTION =
        new String[] {
        "title", "packageName",
        "installState", "installSource",
        "iconPath", "downloadProgress"
    };

    /**
     * Returns an empty list when the query gives no cursor or throws; an exception partway through
     * keeps the rows already read.
     */
    static ArrayList<ColorPackageInstallInfo> loadAllDownloadAppInfos(Context context) {
        ArrayList<ColorPackageInstallInfo> downloadAppInfos = new ArrayList<ColorPackageInstallInfo>();
        Cursor cursor = null;
        try {
            cursor =
                context.getContentResolver().query(LauncherSettings.DownloadInfos.CONTENT_URI, PROJECTION, null, null, null);
            if (cursor != null) {
                DebugLog.d(TAG, "loadDownloadAppInfo: cursor count: " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String title = cursor.getString(TITLE_INDEX);
                    String packageName = cursor.getString(PACKAGE_NAME_INDEX);
                    int state = cursor.getInt(INSTALL_STATE_INDEX);
                    String installSource = cursor.getString(INSTALL_SOURCE_INDEX);
                    String iconPathUriString = cursor.getString(ICON_PATH_URI_INDEX);
                    int progress = cursor.getInt(PROGRESS_INDEX);

                    DebugLog.d(TAG, "loadDownloadAppInfo: " + title + ", " + packageName + ", state: " + state + ", progress: "
                        + progress);
                    downloadAppInfos.add(new ColorPackageInstallInfo(title, packageName, state, progress, installSource,
                        iconPathUriString));
                }
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "loadAllDownloadAppInfos -- e = " + e);
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return downloadAppInfos;
    }

    static void update(Context context, ColorPackageInstallInfo info) {
        ContentValues contentValues = info.toContentValues();
        // packageName is the selection key, so it is removed from the values and left unchanged;
        // every row with that name gets the new values.
        contentValues.remove("packageName");
        context.getContentResolver().update(LauncherSettings.DownloadInfos.CONTENT_URI, contentValues,
            "packageName=?", new String[] {info.mPackageName});
    }

    static void addDownloadItem(Context context, ColorPackageInstallInfo info) {
        ContentValues cv = info.toContentValues();
        DebugLog.debugInstallApp(TAG, "addDownloadItem contentValues = " + cv);
        context.getContentResolver().insert(LauncherSettings.DownloadInfos.CONTENT_URI, cv);
    }

    static void deleteDownloadItem(Context context, String packageName) {
        DebugLog.debugInstallApp(TAG, "deleteDownloadItem packageName = " + packageName);
        context.getContentResolver().delete(LauncherSettings.DownloadInfos.CONTENT_URI, "packageName=?",
            new String[] {packageName});
    }

    static void deleteDownloadItems(Context context, List<String> packageNames) {
        // A null or empty list deletes nothing; a single name uses the plain equality delete.
        if (packageNames != null && !packageNames.isEmpty()) {
            if (packageNames.size() == 1) {
                deleteDownloadItem(context, packageNames.get(0));
            } else {
                StringBuilder condition = new StringBuilder();
                String[] args = new String[packageNames.size()];
                int arrayIndex = 0;
                for (String pkg : packageNames) {
                    // One placeholder per name, with each name bound as an argument. For three
                    // names, dropping the trailing comma gives packageName IN (?,?,?).
                    condition.append("?,");
                    args[arrayIndex++] = pkg;
                }
                condition.deleteCharAt(condition.length() - 1);
                String whereClause = "packageName IN (" + condition.toString() + ")";
                context.getContentResolver().delete(LauncherSettings.DownloadInfos.CONTENT_URI, whereClause, args);
            }
        }
    }
}
