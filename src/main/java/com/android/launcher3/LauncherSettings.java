package com.android.launcher3;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

/**
 * Settings related utilities: the columns, the content URIs and the provider calls of the
 * launcher's database.
 */
public class LauncherSettings {

    /** The provider's authority, as the manifest registers it. */
    public static final String AUTHORITY = "com.oppo.launcher.settings";

    /** Columns required on table that will be restored from a backup. */
    public interface ChangeLogColumns extends BaseColumns {
        /** The time of the last update to this row. */
        String MODIFIED = "modified";
    }

    public interface BaseLauncherColumns extends ChangeLogColumns {
        String TITLE = "title";
        /** The intent that launches the item, as a URI string. */
        String INTENT = "intent";
        /** The type of the item: one of the ITEM_TYPE_ values. */
        String ITEM_TYPE = "itemType";

        /** An activity that was on the system at the time of the item's addition. */
        int ITEM_TYPE_APPLICATION = 0;
        /** A legacy shortcut that another app installed. */
        int ITEM_TYPE_SHORTCUT = 6;

        /** The icon package name, in resource icons. */
        String ICON_PACKAGE = "iconPackage";
        /** The icon resource name, in resource icons. */
        String ICON_RESOURCE = "iconResource";
        /** The custom icon bitmap. */
        String ICON = "icon";
    }

    /** The favorites: the items on the workspace, the hotseat and in folders. */
    public static final class Favorites implements BaseLauncherColumns {

        /** The table of the standard mode; the current table follows the launcher mode. */
        public static final String TABLE_NAME = "singledesktopitems";

        /** A backup copy of the table, made before a restore. */
        public static final String BACKUP_TABLE_NAME = "favorites_backup";

        /** The content URI of the current mode's items table; switched with the launcher mode. */
        public static Uri CONTENT_URI = getContentUri(TABLE_NAME);

        public static Uri getContentUri(String tableName) {
            return Uri.parse("content://" + AUTHORITY + "/" + tableName);
        }

        /** The content URI of the current items table. */
        public static Uri getContentUri() {
            return CONTENT_URI;
        }

        /** The content URI of one item of the current items table. */
        public static Uri getContentUri(int id) {
            return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
        }

        /** The container holding the item: CONTAINER_DESKTOP, CONTAINER_HOTSEAT or a folder's id. */
        public static final String CONTAINER = "container";

        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;
        public static final int CONTAINER_PREDICTION = -102;
        public static final int CONTAINER_HOTSEAT_PREDICTION = -103;
        public static final int CONTAINER_ALL_APPS = -104;

        public static final String containerToString(int container) {
            switch (container) {
                case CONTAINER_DESKTOP: return "desktop";
                case CONTAINER_HOTSEAT: return "hotseat";
                case CONTAINER_PREDICTION: return "prediction";
                case CONTAINER_ALL_APPS: return "all_apps";
                default: return String.valueOf(container);
            }
        }

        public static final String itemTypeToString(int type) {
            switch (type) {
                case ITEM_TYPE_APPLICATION: return "APP";
                case ITEM_TYPE_SHORTCUT: return "SHORTCUT";
                case ITEM_TYPE_FOLDER: return "FOLDER";
                case ITEM_TYPE_APPWIDGET: return "WIDGET";
                case ITEM_TYPE_CUSTOM_APPWIDGET: return "CUSTOMWIDGET";
                case ITEM_TYPE_DEEP_SHORTCUT: return "DEEPSHORTCUT";
                default: return String.valueOf(type);
            }
        }

        /** The screen holding the item, when the container is CONTAINER_DESKTOP. */
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";

        /** The profile (user serial number) of the item. */
        public static final String PROFILE_ID = "profileId";

        public static final int ITEM_TYPE_FOLDER = 3;
        public static final int ITEM_TYPE_APPWIDGET = 5;
        public static final int ITEM_TYPE_CUSTOM_APPWIDGET = 99;
        /** A deep shortcut of an app, pinned to the workspace. */
        public static final int ITEM_TYPE_DEEP_SHORTCUT = 1;

        /** The appWidgetId of the widget. */
        public static final String APPWIDGET_ID = "appWidgetId";
        /** The ComponentName of the widget provider. */
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";

        /** Whether the item was restored and is waiting for its app. */
        public static final String RESTORED = "restored";

        /** The position of an item inside a folder, or in the all apps list. */
        public static final String RANK = "rank";

        /** Extra flags of the item. */
        public static final String OPTIONS = "options";

        /** The kind of icon: ICON_TYPE_RESOURCE or ICON_TYPE_BITMAP. */
        public static final String ICON_TYPE = "iconType";
        public static final int ICON_TYPE_RESOURCE = 0;
        public static final int ICON_TYPE_BITMAP = 1;
    }

    /** The pages of the workspace, in their order. */
    public static final class WorkspaceScreens implements ChangeLogColumns {

        public static final String TABLE_NAME = "singledesktopscreens";

        /** The content URI of the current mode's screens table; switched with the launcher mode. */
        public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        /** The rank of this screen: its position from the left. */
        public static final String SCREEN_RANK = "screenRank";
    }

    /** The apps being downloaded, shown as placeholders until they are installed. */
    public static final class DownloadInfos implements BaseColumns {

        public static final String TABLE_NAME = "download_infos";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    }

    /** The methods that {@link LauncherProvider#call} serves. */
    public static final class Settings {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");

        public static final String METHOD_CLEAR_EMPTY_DB_FLAG = "clear_empty_db_flag";
        public static final String METHOD_WAS_EMPTY_DB_CREATED = "get_empty_db_flag";
        public static final String METHOD_DELETE_EMPTY_FOLDERS = "delete_empty_folders";
        public static final String METHOD_NEW_ITEM_ID = "generate_new_item_id";
        public static final String METHOD_NEW_SCREEN_ID = "generate_new_screen_id";
        public static final String METHOD_CREATE_EMPTY_DB = "create_empty_db";
        public static final String METHOD_LOAD_DEFAULT_FAVORITES = "load_default_favorites";
        public static final String METHOD_REMOVE_GHOST_WIDGETS = "remove_ghost_widgets";
        public static final String METHOD_NEW_TRANSACTION = "new_db_transaction";
        public static final String METHOD_REFRESH_BACKUP_TABLE = "refresh_backup_table";

        public static final String EXTRA_VALUE = "value";

        public static Bundle call(ContentResolver cr, String method) {
            return call(cr, method, (String) null);
        }

        public static Bundle call(ContentResolver cr, String method, String arg) {
            return call(cr, method, arg, null);
        }

        public static Bundle call(ContentResolver cr, String method, Bundle extras) {
            return call(cr, method, null, extras);
        }

        public static Bundle call(ContentResolver cr, String method, String arg, Bundle extras) {
            return cr.call(CONTENT_URI, method, arg, extras);
        }
    }
}
