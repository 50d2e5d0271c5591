package com.oppo.launcher.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.launcher3.LauncherSettings;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.mode.AbsLauncherMode;

/**
 * The tables of the launcher modes: each mode (standard, drawer, simple) keeps its items and
 * screens in tables of its own, and the content URIs follow the current mode.
 */
public class LauncherSettingsUtil {

    /** The items table of the current mode. */
    public static String getCurrentItemTable() {
        return LauncherModeManager.getInstance().getItemTableName();
    }

    /** The screens table of the current mode. */
    public static String getCurrentScreenTable() {
        return LauncherModeManager.getInstance().getScreenTableName();
    }

    /** The items table of the given mode. */
    public static String getItemTable(Context context, LauncherMode launcherMode) {
        AbsLauncherMode mode = new AbsLauncherMode.Builder(context).mode(launcherMode).build();
        return mode.itemTableName();
    }

    /** Points the favorites content URI at the current mode's items table. */
    public static void updateFavoritesContentUri() {
        LauncherSettings.Favorites.CONTENT_URI = LauncherSettings.Favorites.getContentUri(
                getCurrentItemTable());
    }

    /** Points the screens content URI at the current mode's screens table. */
    public static void updateScreenContentUri() {
        LauncherSettings.WorkspaceScreens.CONTENT_URI = Uri.parse("content://"
                + LauncherSettings.AUTHORITY + "/" + getCurrentScreenTable());
    }

    /** Creates an items table; optional adds "IF NOT EXISTS". */
    public static void addFavoritesTable(SQLiteDatabase db, String tableName,
            long defaultUserSerial, boolean optional) {
        String ifNotExists = optional ? " IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + ifNotExists + tableName + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "intent TEXT,"
                + "container INTEGER,"
                + "screen INTEGER,"
                + "cellX INTEGER,"
                + "cellY INTEGER,"
                + "spanX INTEGER,"
                + "spanY INTEGER,"
                + "itemType INTEGER,"
                + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                + "iconType INTEGER,"
                + "iconPackage TEXT,"
                + "iconResource TEXT,"
                + "icon BLOB,"
                + "appWidgetProvider TEXT,"
                + "modified INTEGER NOT NULL DEFAULT 0,"
                + "restored INTEGER NOT NULL DEFAULT 0,"
                + "profileId INTEGER DEFAULT " + defaultUserSerial + ","
                + "rank INTEGER NOT NULL DEFAULT 0,"
                + "options INTEGER NOT NULL DEFAULT 0,"
                + "user_id INTEGER NOT NULL DEFAULT 0,"
                + "installSource TEXT,"
                + "installState INTEGER DEFAULT -1,"
                + "category INTEGER DEFAULT -1,"
                + "recommendId INTEGER DEFAULT -1"
                + ");");
    }

    /** Creates a screens table; optional adds "IF NOT EXISTS". */
    public static void addWorkspacesTable(SQLiteDatabase db, String tableName, boolean optional) {
        String ifNotExists = optional ? " IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + ifNotExists + tableName + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "screenRank INTEGER,"
                + "modified INTEGER NOT NULL DEFAULT 0"
                + ");");
    }
}
