/*
 * Extends LauncherProvider with the launcher's SQLite storage for each launcher mode, its schema
 * upgrades, and a set of call() methods that other processes use. The nested OppoDatabaseHelper
 * creates, upgrades and resets the item and screen tables of whichever mode LauncherModeManager
 * reports as current, and leaves item and screen id generation to that mode object. State is
 * shared through the LauncherModeManager singleton, the default preferences holding a per-mode
 * empty-database flag, and the launcher preferences that the settings methods read and write.
 * query() requires a permission from the calling package. call() lets LauncherProvider's own
 * handling answer first and only then dispatches on the method name. Widget add and remove
 * requests go through the running model and are bound on the main thread; some answers fall back
 * to the database while the workspace is still loading.
 */
package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.icons.GraphicsUtils;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.AddWidgetProviderCallableResult;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.provider.LauncherDbUtils;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oppo.launcher.BottomSearchBoxManager;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.appwidget.GlobalSearchWidgetHelper;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;
import com.oppo.launcher.limitedApp.AppLimitedStartUpManager;
import com.oppo.launcher.mode.AbsLauncherMode;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.toggleBar.LayoutSettingsHelper;
import com.oppo.launcher.util.LauncherSettingsUtil;
import com.oppo.launcher.util.LauncherUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OppoLauncherProvider extends LauncherProvider{
    private static final String TAG = "OppoLauncherProvider";

    /**
     * The two database file names are always handled together: onCreate moves both out of
     * credential storage and deleteLauncherDB deletes both, while the helper itself opens only
     * DATABASE_NAME_5x4.
     */
    private static final String DATABASE_NAME_5x4 = "launcher.db";
    /**
     * The version 34 upgrade step drops this table. addUserIdColumn and addProfileIdColumn alter
     * it in the same transaction as the items table, so either both tables get the column or
     * neither does.
     */
    public  static final String TABLE_NEWINSTALL = "newinstall";
    /**
     * handleUpgrade creates this table empty at version 27 and onUpgrade drops it at version 33;
     * both steps also remove the shortcut_whitelist_version key from the launcher preferences.
     */
    public  static final String TABLE_SINGLEDESKTOP_SHORTCUT_WHITELIST = "shortcutwhitelist";
    public  static final String TABLE_SINGLEDESKTOP_SHORTCUT_BLACKLIST = "shortcutblacklist";
    private static final String DATABASE_NAME_4x4 = "launcher_4x4.db";

    /**
     * Method names accepted by call(). Each one reaches the switch there only after
     * LauncherProvider.call has returned null for it.
     */
    private static final String METHOD_GET_LAYOUT_SETTINGS = "getLayoutSettings";
    public static final String METHOD_CHECK_AFTER_RESTORE = "checkAfterRestore";
    public static final String METHOD_LAUNCHER_ARRANGEMENT_MODE = "launcher_arrangement_mode";
    private static final String METHOD_GET_LAUNCHER_MODE_SETTINGS = "getLauncherModeSettings";
    public  static final String METHOD_IS_ADD_APP_TO_WORKSPACE = "isAddAppToWorkspace";
    public  static final String METHOD_IS_LAYOUT_LOCKED = "isLayoutLocked";
    public  static final String METHOD_IS_SHOW_INDICATED_APP = "isShowIndicatedApp";
    private static final String METHOD_IS_DOUBLE_CLICK_LOCK = "isDoubleClickLock";
    public  static final String LAUNCHER_SLIDE_DOWN_SETTINGS = "launcher_slide_down_settings";
    private static final String METHOD_NOTIFY_LIMIT_APP = "notify_launcher_limit_app";
    public  static final String METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST = "create_specific_table";
    public  static final String METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY = "clear_specific_empty_table_flag";

    private static final String METHOD_REQUEST_GET_WIDGET_PKG_NAME = "requestGetWidgetPackageName";
    public  static final String METHOD_IS_WIDGET_ADDED_IN_LAUNCHER = "isWidgetAddedInLauncher";
    private static final String METHOD_REQUEST_GET_SHORTCUT_INTENT = "requestGetShortCutIntent";
    private static final String METHOD_REQUEST_ADD_WIDGET = "requestAddWidget";
    private static final String METHOD_REQUEST_DELETE_WIDGET = "requestDeleteWidget";
    public static final String METHOD_ADD_GLOBAL_SEARCH_APPWIDGET = "METHOD_ADD_GLOBAL_SEARCH_APPWIDGET";
    public static final String METHOD_ADD_BROWSER_SEARCH_APPWIDGET = "METHOD_ADD_BROWSER_SEARCH_APPWIDGET";
    public static final String METHOD_CLOUD_RECOVERY_STATUS_CHANGED = "cloudRecoveryStatusChanged";

    private static final String METHOD_APP_UPDATE_DOT_SETTINGS = "app_update_dot_settings";

    private static final String EXTRA_SHORTCUT_INTENT_LIST = "shortcut_intent_list";
    private static final String EXTRA_PACKAGE_NAME_LIST = "package_name_list";
    public static final String EXTRA_RESULT = "result";
    /**
     * Column holding an app's install location. updateToVersion16 adds it with default 0, and
     * initInstalledLocationToItems then writes 1 for packages flagged as being on external
     * storage.
     */
    @Deprecated private static final String INSTALLED_LOCATION = "modelState";

    private static final String METHOD_IS_IN_SIMPLE_MODE = "METHOD_IS_IN_SIMPLE_MODE";

    public  static final String METHOD_IS_TABLE_EXIST = "isTableExist";

    /**
     * Bundle keys used in call() requests and replies. EXTRA_LAUNCHER_MODE_VAULE carries an
     * integer mode, and Integer.MIN_VALUE stands for a missing value.
     */
    private static final String EXTRA_LAUNCHER_MODE                 = "launcher_mode";
    private static final String EXTRA_LAUNCHER_LAYOUT_TYPE          = "launcher_layout_type";
    public  static final String EXTRA_LAUNCHER_IS_COMPACT           = "launcher_is_compact";
    private static final String EXTRA_LAUNCHER_TABLE                = "launcher_table";
    public  static final String EXTRA_LAUNCHER_MODE_VAULE           = "launcher_mode_vaule";
    public  static final String EXTRA_WIDGET_IS_ADDED               = "widget_is_added";
    private static final String EXTRA_IS_REQUEST_SUCCESS            = "is_request_success";
    public static final String EXTRA_RESTORE_RESULT                 = "restore_result";
    public static final String EXTRA_RESTORE_STARTED                = "restore_started";
    public static final String EXTRA_IS_TABLE_EXIST                 = "is_table_exist";

    public static final String PACKAGE_NAME                         = "packageName";
    private static final String CLASS_NAME                          = "className";

    private static final String METHOD_IS_SHOW_SEARCH_BOX       = "isShowSearchBox";
    private static final String IS_SHOW_SEARCH_BOX              = "is_show_search_box";
    public static final String LAUNCHER_SLIDE_DOWN_TYPE         = "launcher_slide_down_type";
    public  static final String IS_DOUBLE_CLICK_LOCK            = "is_double_click_lock";
    public static final String IS_SHOW_INDICATED_APP            = "is_show_indicated_app";
    public static final String IS_LAYOUT_LOCKED                 = "is_layout_locked";
    public static final String IS_ADD_APP_TO_WORKSPACE          = "is_add_app_to_workspace";

    public static final String NEW_WEATHER_WIDGET_INTENT = "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeather";
    public static final String NEW_WEATHER_WIDGET_CLASS_NAME = "com.coloros.widget.smallweather.OppoWeather";
    public static final String OLD_OPPO_WEATHER_WIDGET_PACKAGE_NAME = "com.coloros.widget.smallweather";
    public static final String VERTICAL_WEATHER_WIDGET_CLASS_NAME = "com.coloros.widget.smallweather.OppoWeatherVertical";
    public static final String REALMEWEATHER_WEATHER_WIDGET_CLASS_NAME = "com.coloros.widget.smallweather.RealmeWeather";
    public static final String OPLUS_WEATHER_WIDGET_CLASS_NAME = "com.coloros.widget.smallweather.OnePlusWidget";

    private static final String OLD_WEATHER_WIDGET_CLASS_NAME = "com.oppo.widget.smallweather.OppoWeather";
    public static final String OPPO_WEATHER_WIDGET_PACKAGE_NAME = "com.coloros.alarmclock";

    private static final String OLD_WEATHER_WIDGET_INTENT = "com.oppo.widget.smallweather/com.oppo.widget.smallweather.OppoWeather";
    public static final String GLOBAL_SEARCH_WIDGET_INTENT = "com.heytap.quicksearchbox/com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider";

    public static final String BROWSER_SEARCH_WIDGET_A_INTENT = "com.heytap.browser/com.android.browser.widget.DefaultSearchWidgetProvider";
    public static final String BROWSER_SEARCH_WIDGET_B_INTENT = "com.heytap.browser/com.android.browser.widget.NaviSearchWidgetProvider";

    private static final String IS_IN_SIMPLE_MODE               = "is_in_simple_mode";

    /**
     * Value METHOD_GET_LAYOUT_SETTINGS reports when PREF_LAYOUT_IS_COMPACT has never been stored.
     */
    public static final boolean IS_DEFAULT_COMPACT_ARRANGEMENT = false;
    public static final String PREF_LAYOUT_IS_COMPACT = "layout_is_compact";

    private static final String MAIN_THREAD = "is_main_thread";
    /**
     * Boolean in extras that switches the settings methods of call() between reading (true) and
     * writing (false). Bundle.getBoolean returns false for a missing key, so a bundle without this
     * key performs a write.
     */
    public static final String METHOD_IS_GET = "method_is_get";

    private static final String METHOD_IS_INPUT_KEYBOARD_AUTO_SHOW  = "isInputKeyBoardAutoShow";
    private static final String METHOD_IS_DISABLE_BOTTOM_SEARCH_BOX = "method_is_disable_bottom_search_box";
    private static final String IS_INPUT_KEYBOARD_AUTO_SHOW_PUT_KEY = "is_input_keyboard_put";
    private static final String IS_INPUT_KEYBOARD_AUTO_SHOW_GET_KEY = "is_input_keyboard_get";
    private static final String IS_DISABLE_BOTTOM_SEARCH_BOX        = "is_disable_bottom_search_box";

    /**
     * Item types handled by the version 37 upgrade. Rows of type 100 are deleted first. Any rows
     * of types 100, 101 or 102 still left are turned into itemType 0 rows by
     * resetIntentAndItemtype.
     */
    private static final int ITEM_TYPE_NEW_INSTALLING_APP           = 100;
    private static final int ITEM_TYPE_UPDATING_APP                 = 101;
    /**
     * Before their type is reset, rows of this type get restored set to 2, and also a stored icon
     * when their iconResource names a drawable of this package.
     */
    public static final int ITEM_TYPE_AUTO_INSTALL                 = 102;

    private static final String PRIVATE_MUSIC_PAGE_NAME = "com.oppo.music.MusicPageWidgetProvider";
    /**
     * Bundle key for the update-dot switch; the value itself is stored under the preference key
     * update_dot_switch_state.
     */
    private static final String IS_APP_UPDATE_DOT_OPEN = "is_app_update_dot_open";

    /**
     * super.onCreate runs first. The move is attempted on every provider creation while file-based
     * encryption is reported off and the API level is at least P. Each move's outcome is only
     * logged and never changes the returned true.
     */
    @Override
    public boolean onCreate() {
        DebugLog.d(TAG, "onCreate() this = " + this);
        super.onCreate();

        if (!FeatureOption.isFBEEnable() && Utilities.ATLEAST_P) {
            Context context = getContext();
            moveDataFromCredentialStorageToDeviceStorage(context);
        }

        return true;
    }

    /**
     * Moves both launcher databases and three preference files from credential-protected storage
     * into this context's storage, using the platform move calls. The moves are independent: a
     * failure is logged and the next move still runs, so storage can end up partly moved.
     */
    private void moveDataFromCredentialStorageToDeviceStorage(Context context) {
        Context credentialContext = context.createCredentialProtectedStorageContext();
        final boolean result = context.moveDatabaseFrom(credentialContext, DATABASE_NAME_5x4);
        if (!result) {
            DebugLog.w(TAG, "move 5x4 fail!");
        } else {
            DebugLog.d(TAG, "move 5x4 success");
        }
        if (!context.moveDatabaseFrom(credentialContext, DATABASE_NAME_4x4)) {
            DebugLog.w(TAG, "move 4x4 fail!");
        } else {
            DebugLog.d(TAG, "move 4x4 success");
        }

        if (!context.moveSharedPreferencesFrom(credentialContext, "com.oppo.launcher_unique_shared_prefs")) {
            DebugLog.w(TAG, "move LAUNCHER_SHARED_PREFS fail!");
        } else {
            DebugLog.d(TAG, "move LAUNCHER_SHARED_PREFS success");
        }

        if (!context.moveSharedPreferencesFrom(credentialContext, "wallpapers_share_pref")) {
            DebugLog.w(TAG, "move WALLPAPERS fail!");
        } else {
            DebugLog.d(TAG, "move WALLPAPERS success");
        }

        if (!context.moveSharedPreferencesFrom(credentialContext, "com.oppo.launcher_shortcut_setting_prefs")) {
            DebugLog.w(TAG, "move SHORTCUT_SHARED_PREFS fail!");
        } else {
            DebugLog.d(TAG, "move SHORTCUT_SHARED_PREFS success");
        }
    }

    /**
     * Removes the current mode's empty-database flag from the default preferences. commit writes
     * synchronously, so a read right after this call already sees the key gone.
     */
    @Override
    protected void clearFlagEmptyDbCreated() {
        Utilities.getPrefs(getContext()).edit()
                .remove(LauncherModeManager.getInstance().getFlagOfEmptyDatabaseCreated()).commit();
    }

    /**
     * Helper for the single launcher database file. Table names, max-id bookkeeping and id
     * generation follow LauncherModeManager's current mode at the moment of each call, so a mode
     * switch changes which tables these methods touch.
     */
    public static class OppoDatabaseHelper extends DatabaseHelper {
        /**
         * Opens DATABASE_NAME_5x4; the third super argument is passed as false.
         */
        OppoDatabaseHelper(Context context) {
            super(context, DATABASE_NAME_5x4, false);
        }

        /**
         * Runs when the file is created, and again from createEmptyDB and
         * deleteUselessColumnsForSingleDesktopItems. hasAnyTable is evaluated before the current
         * mode's tables are added, so it reports whether any enabled mode had tables beforehand.
         * Only when none did is the widget host deleted, which drops every widget id bound to it.
         * The mode's max screen id is reset to 0 and its max item id is re-read from the new
         * tables. Last, the mode's empty-database flag is committed as true.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            boolean hasTable = hasAnyTable(db);
            // With optional false, addWorkspacesTable issues CREATE TABLE without IF NOT EXISTS,
            // which fails if the table is present. createEmptyDB drops both tables before it calls
            // onCreate.
            addFavoritesTable(db, false);
            addWorkspacesTable(db, false);
            LauncherModeManager.getInstance().getLauncherMode().setMaxScreenId(0);
            LauncherModeManager.getInstance().getLauncherMode().initializeMaxItemId(db);
            if (!hasTable) {
                DebugLog.w(TAG, "delete widget host, mode = "
                        + LauncherModeManager.getInstance().getCurLauncherMode(), new Throwable(TAG));
                final AppWidgetHost appWidgetHost = newLauncherWidgetHost();
                appWidgetHost.deleteHost();
                // Realme exp builds keep the bottom search box off by default.
                if (VersionInfo.IS_REALME_BRAND && FeatureOption.isExp()) {
                     BottomSearchBoxManager.disableBottomSearchBox(mContext);
                }
            }
            // Called whether or not the host was deleted, so a running launcher's host is
            // restarted after every onCreate.
            resetAppWidgetHost();

            Utilities.getPrefs(mContext).edit()
                    .putBoolean(LauncherModeManager.getInstance()
                            .getFlagOfEmptyDatabaseCreated(), true).commit();
        }

        /**
         * Does nothing unless the application state already exists and its model's launcher is the
         * subclass that exposes mAppWidgetHost. Otherwise it posts startListening on that host to
         * the main executor, so this method returns before the host is restarted.
         */
        private void resetAppWidgetHost() {
            final LauncherAppState appState =  LauncherAppState.getInstanceNoCreate();
            if (appState == null) return;
            if (!(appState.getModel().getLauncher() instanceof com.oppo.launcher.Launcher)) return;
            com.oppo.launcher.Launcher launcher = (com.oppo.launcher.Launcher)(appState.getModel().getLauncher());
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (launcher != null) {
                    if (launcher.mAppWidgetHost != null) {
                        launcher.mAppWidgetHost.startListening();
                        DebugLog.d(TAG, "resetAppWidgetHost : execute success");
                    }
                }
            });
        }

        /**
         * ORs together tableExists for the item table of each LauncherMode. Simple and Drawer are
         * skipped when the feature options mark them unsupported; for example, if only the Drawer
         * table exists but drawer mode is unsupported, the result is false.
         */
        private boolean hasAnyTable(SQLiteDatabase db) {
            boolean hasTable = false;

            final LauncherMode[] launcherModes = LauncherMode.values();
            for (LauncherMode launcherMode : launcherModes) {
                if (launcherMode == LauncherMode.Simple
                        && !FeatureOption.isSupportSimpleModeLauncher()) {
                    continue;
                }
                if (launcherMode == LauncherMode.Drawer
                        && !FeatureOption.isSupportDrawerModeLauncher()) {
                    continue;
                }
                hasTable |= LauncherDbUtils.tableExists(db, LauncherSettingsUtil.getItemTable(mContext, launcherMode));
            }

            return hasTable;
        }

        /**
         * Creates the current mode's item table, and adds the recommendId column only for Standard
         * and Drawer modes. addRecommendFlagColumn returns early when the column already exists,
         * so a repeated call does not fail at that step.
         */
        @Override
        protected void addFavoritesTable(SQLiteDatabase db, boolean optional) {
            LauncherSettingsUtil.addFavoritesTable(db, LauncherSettingsUtil.getCurrentItemTable(),
                    getDefaultUserSerial(), optional);
            final LauncherMode launcherMode = LauncherModeManager.getInstance().getCurLauncherMode();
            DebugLog.d(TAG, "addFavoritesTable: launcherMode = " + launcherMode.name());
            if (launcherMode == LauncherMode.Standard || launcherMode == LauncherMode.Drawer) {
                addRecommendFlagColumn(db, LauncherSettingsUtil.getCurrentItemTable());
            }
        }

        /**
         * optional true adds IF NOT EXISTS, which keeps an existing table; with false the CREATE
         * fails when the table is present. Screens are keyed by _id and ordered by screenRank.
         */
        @Override
        protected void addWorkspacesTable(SQLiteDatabase db, boolean optional) {
            String ifNotExists = optional ? " IF NOT EXISTS " : "";
            db.execSQL("CREATE TABLE " + ifNotExists + LauncherSettingsUtil.getCurrentScreenTable() + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "screenRank INTEGER," +
                    "modified INTEGER NOT NULL DEFAULT 0" +
                    ");");
        }

        /**
         * Inserts into the current mode's item table through LauncherProvider.dbInsertAndCheck,
         * which takes this helper as its first argument.
         */
        @Override
        public int insertAndCheck(SQLiteDatabase db, ContentValues values) {
            return LauncherProvider.dbInsertAndCheck(this, db, LauncherSettingsUtil.getCurrentItemTable(), null, values);
        }

        /**
         * Both checks run against the writable database, item ids before screen ids.
         */
        @Override
        protected void initIds() {
            LauncherModeManager.getInstance().getLauncherMode().checkAndInitMaxItemId(getWritableDatabase());
            LauncherModeManager.getInstance().getLauncherMode().checkAndInitMaxScreenId(getWritableDatabase());
        }

        @Override
        public void checkId(String values, ContentValues initialValues) {
            LauncherModeManager.getInstance().getLauncherMode().checkId(values, initialValues);
        }

        /**
         * Each call builds a new OppoLauncherAppWidgetHost on the helper's context, so onCreate
         * and both removeGhostWidgets variants each work with their own instance.
         */
        @Override
        public AppWidgetHost newLauncherWidgetHost() {
            return new OppoLauncherAppWidgetHost(mContext);
        }

        @Override
        protected void refreshMaxId() {
            LauncherModeManager.getInstance().refreshMaxId(getWritableDatabase());
        }

        /**
         * Ids come from the current mode object's own counters; loadFavorites and onCreate
         * re-initialise those counters after bulk writes.
         */
        @Override
        public int generateNewItemId() {
            return LauncherModeManager.getInstance().getLauncherMode().generateNewItemId();
        }

        @Override
        public int generateNewScreenId() {
            return LauncherModeManager.getInstance().getLauncherMode().generateNewScreenId();
        }

        /**
         * The format fills %1$s with _id and %2$s with singledesktopscreens, giving SELECT
         * MAX(_id) FROM singledesktopscreens whatever the current mode is.
         */
        @Override
        protected int initializeMaxScreenId(SQLiteDatabase db) {
            String query = "SELECT MAX(%1$s) FROM %2$s";
            return LauncherProvider.getMaxId(db, query, "_id", "singledesktopscreens");
        }

        /**
         * The loader writes the items and collects the screen ids it used. Those ids are sorted
         * and written to the current screen table with screenRank equal to their position; for
         * example, collected ids {3, 0, 5} become rows (_id 0, rank 0), (3, 1) and (5, 2). A
         * failed insert aborts with a RuntimeException. Afterwards the mode's max item and screen
         * ids are re-read so that new ids start above the loaded ones. Returns the loader's item
         * count.
         */
        @Override
        int loadFavorites(SQLiteDatabase db, AutoInstallsLayout loader) {
            Log.d(TAG, "--loadFavorites--: " + loader);
            IntArray screenIds = new IntArray();
            int count = loader.loadLayout(db, screenIds);

            int[] orderedScreenIds = screenIds.toArray();
            Arrays.sort(orderedScreenIds);

            ContentValues values = new ContentValues();
            for (int rank = 0; rank < orderedScreenIds.length; ++rank) {
                // The same ContentValues object is reused for every row, so it is cleared before
                // each fill.
                values.clear();
                values.put("_id", orderedScreenIds[rank]);
                values.put("screenRank", rank);
                if (LauncherProvider.dbInsertAndCheck(this, db, LauncherSettingsUtil.getCurrentScreenTable(), null, values) < 0) {
                    throw new RuntimeException("Failed initialize screen table"
                            + "from default layout");
                }
            }

            LauncherModeManager.getInstance().getLauncherMode().initializeMaxItemId(db);
            LauncherModeManager.getInstance().getLauncherMode().initializeMaxScreenId(db);

            return count;
        }

        /**
         * Drops the current mode's item and screen tables and recreates them through onCreate, all
         * in one transaction; tables of other modes are left untouched. Any exception is logged
         * and swallowed. Because commit is then skipped, the transaction is never marked
         * successful.
         */
        @Override
        public void createEmptyDB(SQLiteDatabase db) {
            try (LauncherDbUtils.SQLiteTransaction t = new LauncherDbUtils.SQLiteTransaction(db)) {
                db.execSQL("DROP TABLE IF EXISTS " + LauncherSettingsUtil.getCurrentItemTable());
                db.execSQL("DROP TABLE IF EXISTS " + LauncherSettingsUtil.getCurrentScreenTable());
                onCreate(db);
                t.commit();
            } catch (Exception e) {
                DebugLog.w(TAG, "createEmptyDB e = " + e);
            }
        }

        /**
         * Builds a set of valid widget ids from every appWidgetId in itemType 5 rows, across the
         * item table of each mode that has one. When the bottom search box feature is on, the
         * stored search widget id is added too. Rows whose appWidgetId is -1 or -150 also
         * contribute their provider string. A host-bound id outside the valid set is deleted only
         * when isWidgetInitialized confirms that the widget manager knows its provider and that
         * the provider matches none of the collected strings.
         */
        @Override
        public void removeGhostWidgets(SQLiteDatabase db) {
            final AppWidgetHost widgetHost = newLauncherWidgetHost();
            final int[] bindIds;
            try {
                bindIds = widgetHost.getAppWidgetIds();
            } catch (IncompatibleClassChangeError e) {
                Log.e(TAG, "getAppWidgetIds not supported", e);
                return;
            }
            final IntSet validBindIds = new IntSet();
            ArrayList<String> appInfoList = new ArrayList<>();
            final LauncherMode[] launcherModes = LauncherMode.values();
            for (LauncherMode launcherMode : launcherModes) {
                String itemTable = LauncherSettingsUtil.getItemTable(mContext, launcherMode);
                if (!LauncherDbUtils.tableExists(db, itemTable)) {
                    continue;
                }
                try (Cursor c = db.query(itemTable, new String[]{"appWidgetId","appWidgetProvider"},
                        "itemType=5",
                        null, null, null, null)) {
                    while (c.moveToNext()) {
                        int appWidgetId = c.getInt(0);
                        validBindIds.add(appWidgetId);
                        // Reads column 0 again, which is the appWidgetId just added to the valid
                        // set.
                        if (-1 == c.getInt(0) || -150 == c.getInt(0)) {
                            appInfoList.add(c.getString(1));
                        }
                    }
                } catch (SQLException e) {
                    Log.w(TAG, "Error getting widgets list, name = " + itemTable, e);
                }
            }
            // Keeps the bottom search widget's id out of the deletions; -1 is the default meaning
            // no id is stored.
            if (FeatureOption.isSupportBottomSearchBox()) {
                int appWidgetId = LauncherSharedPrefs.getInt(mContext, "search_appwidget_id", -1);
                if (appWidgetId != -1) {
                    validBindIds.add(appWidgetId);
                }
            }

            // Bind ids not found in the favorites tables are removed once their widget is initialized.
            for (int bindId : bindIds) {
                if (!validBindIds.contains(bindId)) {
                    try {
                        boolean isInitialized = isWidgetInitialized(appInfoList, bindId);
                        FileLog.d(TAG, "removeGhostWidgets, Deleting invalid widget " + bindId
                                + ",isWidgetInitialized = " + isInitialized);
                        if (isInitialized) {
                            widgetHost.deleteAppWidgetId(bindId);
                        }
                    } catch (RuntimeException ex) {
                        // Ignore
                    }
                }
            }
        }

        /*
         * 处理appWidgetId无效的widget
         */
        private boolean isWidgetInitialized(ArrayList<String> appInfoList, int bindId) {
            // Returns true only when the widget manager has provider info with a component for
            // bindId, and that component equals none of the provider strings collected from rows
            // with appWidgetId -1 or -150. For example, a bound id whose provider matches such a
            // row returns false and is kept. Missing provider info or a missing component also
            // returns false, so unknown ids are left alone.
            WidgetManagerHelper helper = new WidgetManagerHelper(mContext);
            LauncherAppWidgetProviderInfo info = helper.getLauncherAppWidgetInfo(bindId);
            if (info != null && info.getComponent() != null) {
                String hostPackageName = info.getComponent().getPackageName();
                String hostComponentClass = info.getComponent().getClassName();
                for (int i = 0; i < appInfoList.size(); i++) {
                    ComponentName cn = ComponentName.unflattenFromString(appInfoList.get(i));
                    DebugLog.d(TAG, "isWidgetInitialized: host pcName = " + hostPackageName
                            + ",launcherAppWidgetInfo.getComponentClass = "
                            + hostComponentClass + ",db pcName  = " + cn.getPackageName()
                            + ",db providerClassName = " + cn.getClassName());
                    if (hostPackageName.equals(cn.getPackageName())
                            && hostComponentClass.equals(cn.getClassName())) {
                        return false;
                    }
                }
                return true;
            } else {
                DebugLog.d(TAG, "isWidgetInitialized: get launcherAppWidgetInfo from host"
                        + " is empty or it does not have component");
                return false;
            }
        }

        /**
         * For each user profile, strips that profile's serial marker from the intents of itemType
         * 0 rows in the current item table. For example, with serial 10 an intent containing
         * ';l.profile=10;' gets ';' in its place. Serials of profiles that no longer exist are
         * left as they are.
         */
        @Override
        protected void handleOneTimeDataUpgrade(SQLiteDatabase db) {
            final UserCache userCache = UserCache.INSTANCE.get(mContext);
            final List<UserHandle> users = userCache.getUserProfiles();
            for (UserHandle user : users) {
                final long serialNumber = userCache.getSerialNumberForUser(user);
                // Remove the profile serial from application intents.
                db.execSQL("update " + LauncherSettingsUtil.getCurrentItemTable() + " set intent = replace(intent, ';l.profile="
                        + serialNumber + ";', ';') where itemType = 0;");
            }
        }

        /**
         * Steps run in ascending order, and each block raises oldVersion to its target. An install
         * at version 21 therefore skips the first three blocks and continues from the version 22
         * step. Steps up to 25 and from 32 on are shared. Steps 26 to 31 come from handleUpgrade,
         * or from handleUpgradeForExp when FeatureOption.isExp() is true. The steps target the
         * fixed singledesktopitems tables, not the current mode's tables. An exception ends the
         * chain, and createEmptyDB then leaves empty current-mode tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            final String TABLE_SINGLEDESKTOP_ITEMS = "singledesktopitems";
            DebugLog.debug(TAG, "onUpgrade triggered oldVersion = "
                    + oldVersion + ", newVersion = " + newVersion);
            try {
                if (oldVersion < 16) {
                    updateToVersion16(db, TABLE_SINGLEDESKTOP_ITEMS);
                    oldVersion = 16;
                }
                if (oldVersion < 17) {
                    // mMaxItemId is initialised only while it is still -1; initializeMaxId can
                    // itself return -1 after an error.
                    if (mMaxItemId == -1) {
                        mMaxItemId = (int) initializeMaxId(db, TABLE_SINGLEDESKTOP_ITEMS);
                    }
                    oldVersion = 17;
                }
                if (oldVersion < 21) {
                    // The last argument, 0, is the itemType a matching row must have to be
                    // removed.
                    removeItemFromDefaultWorkspace(db, TABLE_SINGLEDESKTOP_ITEMS, "com.oppo.speechassist.Main", 0);
                    removeItemFromDefaultWorkspace(db, TABLE_SINGLEDESKTOP_ITEMS, "com.oppo.ota.activity.EntryActivity", 0);
                    oldVersion = 21;
                }
                if (oldVersion < 22) {
                    removeItemFromDefaultWorkspace(db, TABLE_SINGLEDESKTOP_ITEMS, "com.oppo.launcher.dynamicIcon.cleanup", 0);
                    oldVersion = 22;
                }
                if (oldVersion < 24) {
                    removeItemFromDefaultWorkspace(db, TABLE_SINGLEDESKTOP_ITEMS, "com.nearme.ocloud.activity.MainActivity", 0);
                    oldVersion = 24;
                }
                if (oldVersion < 25) {
                    // Rows matching both the old intent and the old class name get the new widget
                    // intent and class. The next call rewrites one package and class pair the same
                    // way.
                    updateWidgetPackageName(db, TABLE_SINGLEDESKTOP_ITEMS, NEW_WEATHER_WIDGET_INTENT,
                            NEW_WEATHER_WIDGET_CLASS_NAME, OLD_WEATHER_WIDGET_INTENT, OLD_WEATHER_WIDGET_CLASS_NAME);
                    updatePackageAndClass(db, TABLE_SINGLEDESKTOP_ITEMS,
                            "com.tencent.tvoem", "com.tencent.qqlive.ona.activity.WelcomeActivity",
                            "com.oppo.video", "com.oppo.video.VideoListActivity");
                    oldVersion = 25;
                }

                if (FeatureOption.isExp()) {
                    oldVersion = handleUpgradeForExp(db, TABLE_SINGLEDESKTOP_ITEMS, oldVersion);
                } else {
                    oldVersion = handleUpgrade(db, TABLE_SINGLEDESKTOP_ITEMS, oldVersion);
                }

                if (oldVersion < 32) {
                    addDownloadAppColumns(db, TABLE_SINGLEDESKTOP_ITEMS);
                    oldVersion = 32;
                }

                if (oldVersion < 33) {
                    removeTableSingleDeskTopShortcutWhiteList(db);
                    oldVersion = 33;
                }

                if (oldVersion < 34) {
                    removeNewInstallTable(db);
                    deleteUselessColumnsForSingleDesktopItems(db, TABLE_SINGLEDESKTOP_ITEMS);
                    oldVersion = 34;
                }

                if (oldVersion < 35) {
                    addCategoryColumns(db, TABLE_SINGLEDESKTOP_ITEMS);
                    oldVersion = 35;
                }

                if (oldVersion < 36) {
                    addRestoredColumns(db, TABLE_SINGLEDESKTOP_ITEMS);
                    oldVersion = 36;
                }

                // Order matters here. Type 100 rows are deleted before processFavoriteTable
                // converts the remaining 100, 101 and 102 rows. Each items table is processed
                // while its old screens table, with its screenId and screenNum columns, still
                // exists. processWorkspaceScreensTable rebuilds that screens table only
                // afterwards.
                if (oldVersion < 37) {
                    deleteNewInstallingApp(db);
                    processFavoriteTable(db, TABLE_SINGLEDESKTOP_ITEMS, "singledesktopscreens");
                    processWorkspaceScreensTable(db, "singledesktopscreens");
                    processFavoriteTable(db, "singledesktopitems_draw", "singledesktopscreens_draw");
                    processWorkspaceScreensTable(db, "singledesktopscreens_draw");
                    oldVersion = 37;
                }

                // Adds recommendId to both item tables; addRecommendFlagColumn skips a missing
                // table or an existing column.
                if (oldVersion < 38) {
                    addRecommendFlagColumn(db, TABLE_SINGLEDESKTOP_ITEMS);
                    addRecommendFlagColumn(db, "singledesktopitems_draw");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // oldVersion holds the last version fully reached, so a step that throws before
                // the chain reaches newVersion leads to the reset.
                if (oldVersion != newVersion) {
                    DebugLog.w(TAG, "Database upgrade failed, create an empty database.");
                    createEmptyDB(db);
                }
            }
        }

        /**
         * Rebuilds the items table keeping only the 22 listed columns. It creates the _tmp table,
         * copies the rows, drops the original and renames the copy. The INSERT has no column list
         * and maps columns by position, so the SELECT list must keep the column order of
         * createTmpTableSingleDeskTopItemsForUpgradeTo34. On any failure both database files are
         * deleted and onCreate builds fresh tables on the open connection.
         */
        private void deleteUselessColumnsForSingleDesktopItems(SQLiteDatabase db,
                                                               String singleDesktopItemsTable) {
            try {
                String tmpTable = singleDesktopItemsTable + "_tmp";
                createTmpTableSingleDeskTopItemsForUpgradeTo34(db, tmpTable);
                db.execSQL("INSERT INTO " + tmpTable
                        + " SELECT "
                        + "_id, "
                        + "title, "
                        + "intent, "
                        + "packageName, "
                        + "className, "
                        + "container, "
                        + "screenId, "
                        + "cellX, "
                        + "cellY, "
                        + "spanX, "
                        + "spanY, "
                        + "rank, "
                        + "itemType, "
                        + "appWidgetId, "
                        + "iconType, "
                        + "iconPackage, "
                        + "iconResource, "
                        + "icon, "
                        + "modelState, "
                        + "user_id, "
                        + "installSource, "
                        + "installState"
                        + " FROM " + singleDesktopItemsTable);

                db.execSQL("DROP TABLE IF EXISTS " + singleDesktopItemsTable);

                db.execSQL("ALTER TABLE " + tmpTable + " rename to " + singleDesktopItemsTable);
            } catch (Exception e) {
                DebugLog.e(TAG, "deleteUselessColumnsForSingleDesktopItems e = " + e);
                deleteLauncherDB(mContext);
                onCreate(db);
            }
        }

        /**
         * Upgrade steps 26 to 31, used when FeatureOption.isExp() is false. The parameter named
         * newVersion carries the version reached so far and is returned raised to at most 31, and
         * onUpgrade continues from there. Step 26 removes itemType 5 rows of two provider classes.
         * Step 27 swaps the blacklist table for an empty whitelist. Step 28 changes nothing. Step
         * 29 adds and fills rank. Steps 30 and 31 add user_id and profileId to both item tables.
         */
        private int handleUpgrade(SQLiteDatabase db,
                                  String singleDesktopItemsTable, int newVersion) {
            if (newVersion < 26) {
                newVersion = 26;
                removeItemFromDefaultWorkspace(db, singleDesktopItemsTable,
                        NEW_WEATHER_WIDGET_CLASS_NAME, 5);
                removeItemFromDefaultWorkspace(db, singleDesktopItemsTable,
                        PRIVATE_MUSIC_PAGE_NAME, 5);
            }

            if (newVersion < 27) {
                removeTableSingleDeskTopShortcutBlackList(db);
                createTableSingleDeskTopShortcutWhiteList(db);
                newVersion = 27;
            }

            if (newVersion < 28) {
                newVersion = 28;
            }

            if (newVersion < 29) {
                // Passing true makes updateFolderItemsRank add the rank column before filling it.
                newVersion = 29;
                updateFolderItemsRank(db, true);
            }

            if (newVersion < 30) {
                newVersion = 30;
                addUserIdColumn(db, "singledesktopitems");
                addUserIdColumn(db, "singledesktopitems_draw");
            }

            if (newVersion < 31) {
                newVersion = 31;
                addProfileIdColumn(db, "singledesktopitems");
                addProfileIdColumn(db, "singledesktopitems_draw");
            }
            return newVersion;
        }

        /**
         * Used when FeatureOption.isExp() is true, and works only on the given table. The step to
         * 26 adds profileId only if that column is missing. The step to 31 adds and fills rank and
         * adds user_id. Returns the version reached, at most 31.
         */
        private int handleUpgradeForExp(SQLiteDatabase db,
                                        String singleDesktopItemsTable, int newVersion) {
            if (newVersion < 26) {
                newVersion = 26;
                boolean isProfileIdColumnExisted = isColumnExist(db, singleDesktopItemsTable, "profileId");
                if (!isProfileIdColumnExisted) {
                    addProfileIdColumn(db, singleDesktopItemsTable);
               }
            }
            if (newVersion < 31) {
                updateFolderItemsRank(db, true);
                addUserIdColumn(db, singleDesktopItemsTable);
                newVersion = 31;
            }

            return newVersion;
        }

        /**
         * Rewrites packageName and className on rows matching both old values. A null db returns
         * early, and a failure is only logged, so the upgrade chain continues.
         */
        private void updatePackageAndClass(SQLiteDatabase db, String newTableName, String newPackage
                , String newClass, String oldPackage, String oldClass) {
            if (db == null) {
                DebugLog.w(TAG, "updatePackageAndClass, db == null, return");
                return;
            }
            try {
                ContentValues values = new ContentValues();
                values.put(PACKAGE_NAME, newPackage);
                values.put(CLASS_NAME, newClass);
                db.update(newTableName, values, "packageName='" + oldPackage + "' AND className='" + oldClass + "'", null);
            } catch (Exception e) {
                DebugLog.w(TAG, "updatePackageAndClass, e = " + e);
            }
        }

        /**
         * Works like updatePackageAndClass but matches and rewrites the intent column together
         * with className. The log reports how many rows changed, which is 0 after a failure.
         */
        private void updateWidgetPackageName(SQLiteDatabase db, String newTableName, String newIntent, String newClass, String oldIntent, String oldClass) {
            int result = 0;

            if (db == null) {
                DebugLog.w(TAG, "updateWidgetPackageName, db == null, return");
                return;
            }
            try {
                ContentValues values = new ContentValues();
                values.put("intent", newIntent);
                values.put(CLASS_NAME, newClass);
                result = db.update(newTableName, values, "intent='" + oldIntent + "' AND className='" + oldClass + "'", null);
            } catch (Exception e) {
                DebugLog.w(TAG, "updateWidgetPackageName, e = " + e);
            }
            DebugLog.i(TAG, "updateWidgetPackageName newClass = " + newClass + ". --- result = " + result);
        }

        /**
         * Adds modelState with default 0 and fills it per item only when the column is missing, so
         * a second run makes no change.
         */
        private void updateToVersion16(SQLiteDatabase db, String tableName) {
            DebugLog.i(TAG, "updateToVersion16--- entry");
            if (!isColumnExist(db, tableName, INSTALLED_LOCATION)) {
                DebugLog.i(TAG, "updateToVersion16--- add column");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + INSTALLED_LOCATION + " INTEGER" + " DEFAULT 0");
                initInstalledLocationToItems(db);
            }
        }

        /**
         * Sets modelState on every itemType 0 row of singledesktopitems: 1 when the package is
         * flagged as being on external storage, otherwise 0. Rows with a null package, or a
         * package the package manager cannot find, also get 0. Each row is updated separately. An
         * exception stops the loop and is only logged, leaving later rows at the column default.
         */
        public void initInstalledLocationToItems(SQLiteDatabase db) {
            final String TABLE_SINGLEDESKTOP_ITEMS = "singledesktopitems";
            Cursor data = null;
            try {
                data = db.query(TABLE_SINGLEDESKTOP_ITEMS, new String[]{"_id","packageName"},
                        "itemType=0", null, null, null, null);

                final int idIndex = data.getColumnIndexOrThrow("_id");
                final int pkgNameIndex = data.getColumnIndexOrThrow("packageName");
                int installLocation = 0;
                while (data.moveToNext()) {
                    installLocation = 0;
                    int id = data.getInt(idIndex);
                    String pkgName = data.getString(pkgNameIndex);
                    if (pkgName !=null) {
                        installLocation = getAppInstalledLocation(mContext, pkgName);
                    }
                    ContentValues values = new ContentValues();
                    values.put(INSTALLED_LOCATION, installLocation);
                    db.update(TABLE_SINGLEDESKTOP_ITEMS, values, "_id=" + id, null);
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "initInstalledLocationToItems -- e = " + e);
            } finally {
                IOUtils.closeSilently(data);
            }
        }

        /**
         * Returns MAX(_id) of the table. When the query yields no row, the -1 result is thrown as
         * an error and logged. The catch then calls resetDatabaseIfTableNotExist, which deletes
         * the databases and kills the process if the table is missing; otherwise -1 is returned.
         */
        private long initializeMaxId(SQLiteDatabase db, String tableName) {
            long id = -1;
            Cursor c = null;
            try {
                c = db.rawQuery("SELECT MAX(_id) FROM " + tableName, null);

                // get the result
                final int maxIdIndex = 0;
                if (c != null && c.moveToNext()) {
                    id = c.getLong(maxIdIndex);
                } else {
                    id = -1;
                }

                if (id == -1) {
                    throw new RuntimeException("Error: could not query favorites max id");
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "initializeMaxId --- e = " + e);
                resetDatabaseIfTableNotExist(db, tableName);
            } finally {
                IOUtils.closeSilently(c);
            }
            return id;
        }

        // Creates the temporary items table used by the upgrade to version 34.
        void createTmpTableSingleDeskTopItemsForUpgradeTo34(SQLiteDatabase db, String tmpItemTableName) {
            // The column order here must match the SELECT list in
            // deleteUselessColumnsForSingleDesktopItems. The defaults matter only for rows
            // inserted later, because the copy supplies every column.
            db.execSQL("CREATE TABLE " + tmpItemTableName + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "packageName TEXT,"
                    + "className TEXT,"
                    + "container INTEGER,"
                    + "screenId INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER DEFAULT 1,"
                    + "spanY INTEGER DEFAULT 1,"
                    + "rank INTEGER NOT NULL DEFAULT 0,"
                    + "itemType INTEGER,"
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "iconType INTEGER,"
                    + "iconPackage TEXT,"
                    + "iconResource TEXT,"
                    + "icon BLOB,"
                    + "modelState INTEGER,"
                    + "user_id INTEGER NOT NULL DEFAULT 0,"
                    + "installSource TEXT,"
                    + "installState INTEGER DEFAULT -1"
                    + ");");
        }

        /**
         * Plain CREATE TABLE, so this fails if the whitelist table already exists. The version key
         * is removed only after the table is created.
         */
        void createTableSingleDeskTopShortcutWhiteList(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_SINGLEDESKTOP_SHORTCUT_WHITELIST + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "itemName TEXT,"
                    + "itemType INTEGER"
                    + ");");
            clearWhiteListVersionData();
        }

        /**
         * apply writes asynchronously, unlike the commit used for the empty-database flags.
         */
        private void clearWhiteListVersionData() {
            SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(mContext).edit();
            editor.remove("shortcut_whitelist_version");
            editor.apply();
        }

        /**
         * The drop runs even without a context; only the removal of the version key needs one.
         */
        private void removeTableSingleDeskTopShortcutWhiteList(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SINGLEDESKTOP_SHORTCUT_WHITELIST);
            if (mContext != null) {
                SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(mContext).edit();
                editor.remove("shortcut_whitelist_version");
                editor.apply();
            }
        }

        /**
         * Same pattern as the whitelist removal, using the blacklist table and its own version
         * key.
         */
        private void removeTableSingleDeskTopShortcutBlackList(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SINGLEDESKTOP_SHORTCUT_BLACKLIST);
            if (mContext != null) {
                SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(mContext).edit();
                editor.remove("shortcut_blacklist_version");
                editor.apply();
            }
        }

        private void removeNewInstallTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWINSTALL);
        }

        // If the table does not exist, delete the launcher databases and kill the process
        // so that the database is created again.
        private void resetDatabaseIfTableNotExist(SQLiteDatabase db, String tableName) {
            if (!LauncherDbUtils.tableExists(db, tableName)) {
                deleteLauncherDB(mContext);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        /**
         * Returns 1 when the package's ApplicationInfo has FLAG_EXTERNAL_STORAGE set, and 0
         * otherwise. A failed lookup, such as for a package that is not installed, is logged and
         * also yields 0.
         */
        private int getAppInstalledLocation(Context context, String packageName) {
            int installedLocation = 0;
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    installedLocation = 1; // external sdcard
                }
            } catch (Exception e) {
                DebugLog.e(TAG," Exception: "+e);
            }
            return installedLocation;
        }

        /**
         * Looks up rows whose className equals the given name, takes only the first, and deletes
         * it if its itemType equals type; with type 0, for example, a widget row of the same class
         * is left alone. After a successful delete the remaining items are shifted to fill the
         * gap. A null className does nothing, and errors are logged and swallowed.
         */
        private void removeItemFromDefaultWorkspace(SQLiteDatabase db, String tableName, String className, int type) {
            Cursor c = null;
            try {
                if (className != null) {
                    c = db.query(tableName, null, "className=?", new String[]{className}, null, null, null);
                    ItemInfo info = new ItemInfo();
                    // Only the first matching item is removed, so the cursor is not iterated.
                    if (c != null && c.moveToNext()) {
                        int idIndex = c.getColumnIndexOrThrow("_id");
                        int typeIndex = c.getColumnIndexOrThrow("itemType");
                        int containerIndex = c.getColumnIndexOrThrow("container");
                        // The item's position is read from the screen column.
                        int screenIndex = c.getColumnIndexOrThrow("screen");
                        int cellXIndex = c.getColumnIndexOrThrow("cellX");
                        int cellYIndex = c.getColumnIndexOrThrow("cellY");

                        info.itemType = c.getInt(typeIndex);
                        if (info.itemType == type) {
                            info.id = (int) c.getLong(idIndex);
                            info.cellX = c.getInt(cellXIndex);
                            info.cellY = c.getInt(cellYIndex);
                            info.screenId = c.getInt(screenIndex);
                            info.container = c.getInt(containerIndex);
                            int delete = db.delete(tableName, "_id=" + info.id, null);
                            if (delete != 0) {
                                resetIconLocationWhenItemRemoved( db, tableName, info);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "removeItemFromDefaultWorkspace, e = " + e);
            } finally {
                IOUtils.closeSilently(c);
            }
        }

        /**
         * Closes the gap a removed item leaves, returning early for negative cells or screenId
         * 999. For a desktop item, the other items on that screen are read in row-major order. For
         * an item inside a container, if that container is now empty, the container row itself is
         * deleted, its cell becomes the gap, and its parent container's items on the same screen
         * are read. Each item after the gap that is not ITEM_TYPE_APPWIDGET moves into the gap.
         * The gap then advances one cell, wrapping at UiConfig.getCols().
         */
        private void resetIconLocationWhenItemRemoved(SQLiteDatabase db, String tableName, ItemInfo info) {
            Cursor c = null;
            Cursor c1 = null;
            Cursor c2 = null;
            if (info == null  || info.cellX < 0 || info.cellY < 0 || info.screenId == 999) {
                return;
            }

            try {
                int VoidCellX = info.cellX;
                int VoidCellY = info.cellY;
                int colsLimit = UiConfig.getCols();

                if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    c2 = db.query(tableName, null,
                            "container=? and screen=?",
                            new String[]{String.valueOf(info.container), String.valueOf(info.screenId)},
                            null, null, "cellY, cellX");
                } else {
                    c = db.query(tableName, null,
                            "container=? ",
                            new String[]{String.valueOf(info.container)}, null, null, null);

                    // Only an empty container is removed. When items remain in it, c2 stays null
                    // and nothing is moved.
                    if (c != null && c.getCount() == 0) {
                        c1 = db.query(tableName, null,
                                "_id=? ",
                                new String[]{String.valueOf(info.container)}, null, null, null);

                        if (c1 != null && c1.moveToNext()) {
                            int cellXIndex = c1.getColumnIndexOrThrow("cellX");
                            int cellYIndex = c1.getColumnIndexOrThrow("cellY");
                            int containerIndex = c1.getColumnIndexOrThrow("container");
                            VoidCellX = c1.getInt(cellXIndex);
                            VoidCellY = c1.getInt(cellYIndex);
                            int newContainer = c1.getInt(containerIndex);
                            // delete the folder from DB.
                            int delete = db.delete(tableName, "_id=" + info.container, null);
                            if (delete != 0) {
                                c2 = db.query(tableName, null,
                                        "container=? and screen=?",
                                        new String[]{String.valueOf(newContainer), String.valueOf(info.screenId)},
                                        null, null, "cellY, cellX");
                            }
                        }
                    }
                }

                if (c2 != null) {
                    int idIndex = c2.getColumnIndexOrThrow("_id");
                    int typeIndex = c2.getColumnIndexOrThrow("itemType");
                    int cellXIndex = c2.getColumnIndexOrThrow("cellX");
                    int cellYIndex = c2.getColumnIndexOrThrow("cellY");
                    while (c2.moveToNext()) {
                        int itemType = c2.getInt(typeIndex);
                        if (itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                            int id = c2.getInt(idIndex);
                            int cellX = c2.getInt(cellXIndex);
                            int cellY = c2.getInt(cellYIndex);
                            // Worked example with 4 columns and a gap at (2,1). Item (3,1) moves
                            // to (2,1) and the gap becomes (3,1). Item (0,2) moves to (3,1) and
                            // the gap wraps to (0,2). Item (1,2) then moves to (0,2). Items before
                            // the gap stay where they are.
                            if (cellY > VoidCellY || (cellY == VoidCellY && cellX > VoidCellX)) {
                                ContentValues values = new ContentValues();
                                values.put("cellX", VoidCellX);
                                values.put("cellY", VoidCellY);
                                db.update(tableName, values, ("_id=" + id), null);

                                VoidCellX++;
                                if (VoidCellX >= colsLimit) {
                                    VoidCellX = 0;
                                    VoidCellY++;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "resetIconLocationWhenAppIconRemoved --- e = " + e);
            } finally {
                IOUtils.closeSilently(c2);
                IOUtils.closeSilently(c);
                IOUtils.closeSilently(c1);
            }
        }

        /**
         * Always works on singledesktopitems. It optionally adds rank, then fills it for rows with
         * container >= 0 and both cells set; for example, cellX 1 and cellY 2 give 7. Both
         * statements share one transaction, so a failed ALTER leaves rank unfilled and returns
         * false.
         */
        @Override
        boolean updateFolderItemsRank(SQLiteDatabase db, boolean addRankColumn) {
            db.beginTransaction();
            try {
                if (addRankColumn) {
                    // Insert new column for holding rank
                    db.execSQL("ALTER TABLE singledesktopitems ADD COLUMN rank INTEGER NOT NULL DEFAULT 0;");
                }

                // Update rank as cellX + cellY * 3
                db.execSQL("UPDATE singledesktopitems" +
                        " SET rank = cellX + (cellY * 3) WHERE " +
                        "container >= 0 AND cellX IS NOT NULL AND cellY IS NOT NULL;");

                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage());
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    DebugLog.w(TAG, "updateFolderItemsRank e = " + ex);
                }
            }
            return true;
        }

        /**
         * Adds user_id with default 0 to the given table and to newinstall in one transaction. If
         * either ALTER fails, for instance because the column already exists, neither change is
         * applied and false is returned.
         */
        private boolean addUserIdColumn(SQLiteDatabase db, String tableName) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + tableName +
                        " ADD COLUMN user_id INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TABLE_NEWINSTALL +
                        " ADD COLUMN user_id INTEGER NOT NULL DEFAULT 0;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage());
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    DebugLog.w(TAG, "addUserIdColumn e = " + ex);
                }
            }
            return true;
        }

        /**
         * Adds profileId to the given table and to newinstall, with the current user's serial
         * number as default, so existing rows take that serial. Both changes are committed
         * together or not at all. Only SQLException is caught; any other exception propagates to
         * the caller after the transaction ends.
         */
        private boolean addProfileIdColumn(SQLiteDatabase db, String tableName) {
            db.beginTransaction();
            try {
                final long myUserSerialNumber = LauncherUtil.myUserSerialNumber(mContext);
                db.execSQL("ALTER TABLE " + tableName +" ADD COLUMN profileId INTEGER DEFAULT "
                        + myUserSerialNumber + ";");
                db.execSQL("ALTER TABLE " + TABLE_NEWINSTALL + " ADD COLUMN profileId INTEGER DEFAULT "
                        + myUserSerialNumber + ";");
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                DebugLog.e(TAG, e.getMessage(), e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    DebugLog.w(TAG, "updateFolderItemsRank e = " + ex);
                }
            }
            return true;
        }

        /**
         * Static, so the provider's call() can use it too. Returns false without changes when the
         * table is missing or already has recommendId. Returns true only after adding the column
         * with default -1.
         */
        public static boolean addRecommendFlagColumn(SQLiteDatabase db, String tableName) {
            if (!LauncherDbUtils.tableExists(db, tableName)) {
                DebugLog.d(TAG, "addRecommendFlagColumn table is not exist: " + tableName);
                return false;
            }
            if (LauncherDbUtils.isFieldExist(db, tableName, "recommendId")) {
                return false;
            }
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN recommendId INTEGER DEFAULT -1;");
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                DebugLog.e(TAG, e.getMessage(), e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    DebugLog.w(TAG, "updateFolderItemsRank e = " + ex);
                }
            }
            return true;
        }

        /**
         * Adds installSource and installState in one transaction, so either both columns appear or
         * neither does; returns false on failure.
         */
        private boolean addDownloadAppColumns(SQLiteDatabase db, String tableName) {
            try {
                db.beginTransaction();
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN installSource TEXT;");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN installState INTEGER DEFAULT -1;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.e(TAG, "addDownloadColumns e = " + e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e1) {
                    DebugLog.e(TAG, "addDownloadAppColumns e1 = " + e1);
                }
            }
            return true;
        }

        /**
         * Adds category with default -1; returns false if the ALTER fails.
         */
        private boolean addCategoryColumns(SQLiteDatabase db, String tableName) {
            try {
                db.beginTransaction();
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN category INTEGER DEFAULT -1;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.e(TAG, "addCategoryColumns e = " + e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e1) {
                    DebugLog.e(TAG, "addCategoryColumns e1 = " + e1);
                }
            }
            return true;
        }

        /**
         * Adds restored with default 0, which updateItemRestoredForAutoInstall needs during the
         * version 37 step.
         */
        private boolean addRestoredColumns(SQLiteDatabase db, String tableName) {
            try {
                db.beginTransaction();
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN restored INTEGER DEFAULT 0;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.e(TAG, "addRestoreColumns e = " + e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e1) {
                    DebugLog.e(TAG, "addRestoreColumns e1 = " + e1);
                }
            }
            return true;
        }

        /**
         * Converts one old-format items table in a fixed order. The two auto-install steps must
         * run before resetIntentAndItemtype: they select itemType 102, and that step turns 102
         * into 0. Screen ids are renumbered from the old screens table before folder children are
         * set to screen 0. Rows of container -101 with screenId 999 then take cellX as their
         * screenId. The final rebuild copies screenId into the new screen column.
         */
        private void processFavoriteTable(SQLiteDatabase db, String itemsTable, String screensTable) {
            DebugLog.d(TAG, "processFavoriteTable: " + itemsTable + ", " + screensTable);
            updateItemRestoredForAutoInstall(db, itemsTable);
            updateIconForAutoInstall(db, itemsTable);
            resetIntentAndItemtype(db, itemsTable);
            modifySingleDesktopItemsScreenId(db, itemsTable, screensTable);
            updateItemScreenIdInFolders(db, itemsTable);
            modifyDockBarIconScreenId(db, itemsTable);

            addDeleteColumnsForFavorite(db, itemsTable);
        }

        /**
         * Removes itemType 100 rows from whichever of the two item tables exist; a missing table
         * is skipped.
         */
        private void deleteNewInstallingApp(SQLiteDatabase db) {
            if (LauncherDbUtils.tableExists(db, "singledesktopitems")) {
                db.delete("singledesktopitems", "itemType="
                        + ITEM_TYPE_NEW_INSTALLING_APP, null);
            }
            if (LauncherDbUtils.tableExists(db, "singledesktopitems_draw")) {
                db.delete("singledesktopitems_draw", "itemType="
                        + ITEM_TYPE_NEW_INSTALLING_APP, null);
            }
        }

        /**
         * For rows of itemType 0, 100, 101 or 102 that have both packageName and className,
         * rewrites intent as the component's launch intent in URI form. Rows of the three non-zero
         * types also get itemType 0. Rows missing either name are left unchanged. The first
         * failing update stops the loop and is only logged.
         */
        private void resetIntentAndItemtype(SQLiteDatabase db, String tableName) {
            Cursor c = null;
            try {
                c = db.query(tableName,
                        new String[]{"_id", "packageName", "className", "itemType"},
                        "itemType IN(0,"
                                + ITEM_TYPE_NEW_INSTALLING_APP + ","
                                + ITEM_TYPE_UPDATING_APP + ","
                                + ITEM_TYPE_AUTO_INSTALL + ")",
                        null, null, null, null);
                if (c == null) {
                    return;
                }
                while (c.moveToNext()) {
                    String packageName = c.getString(1);
                    String className = c.getString(2);
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                        int id = c.getInt(0);
                        int beforeItemType = c.getInt(3);
                        final ComponentName componentName = new ComponentName(packageName, className);
                        final Intent intent = AppInfo.makeLaunchIntent(componentName);
                        String intentUrl = intent.toUri(0);
                        ContentValues values = new ContentValues();
                        values.put("intent", intentUrl);
                        if (beforeItemType == ITEM_TYPE_NEW_INSTALLING_APP || beforeItemType == ITEM_TYPE_UPDATING_APP || beforeItemType == ITEM_TYPE_AUTO_INSTALL) {
                            values.put("itemType", 0);
                        }
                        db.update(tableName, values, "_id=" + id, null);
                    }
                }

            } catch (Exception e) {
                DebugLog.w(TAG, "resetIntentAndItemtype e = " + e);
            } finally {
                IOUtils.closeSilently(c);
            }
        }

        /**
         * For itemType 102 rows, resolves iconResource as a drawable name in this app's own
         * package and stores the flattened bitmap in icon. A name that does not resolve (id 0), or
         * an empty name, leaves the row unchanged.
         */
        private void updateIconForAutoInstall(SQLiteDatabase db, String tableName) {
            Cursor c = null;
            try {
                c = db.query(tableName,
                        new String[]{"_id", "iconResource"},
                        "itemType = " + ITEM_TYPE_AUTO_INSTALL,
                        null, null, null, null);
                if (c == null) {
                    return;
                }
                while (c.moveToNext()) {
                    String iconResourceName = c.getString(1);
                    if (!TextUtils.isEmpty(iconResourceName)) {
                        int id = c.getInt(0);
                        ContentValues values = new ContentValues();
                        Resources res = mContext.getResources();
                        int resId = res.getIdentifier(iconResourceName, "drawable", mContext.getPackageName());
                        if (resId > 0) {
                            byte[] iconByte = GraphicsUtils.flattenBitmap(
                                    com.oppo.launcher.Utilities.drawable2Bitmap(res.getDrawable(resId)));
                            values.put("icon", iconByte);
                            db.update(tableName, values, "_id=" + id, null);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "updateIconForAutoInstall e = " + e);
            } finally {
                IOUtils.closeSilently(c);
            }
        }

        /**
         * Rows of container -101 whose screenId is 999 take their cellX as screenId; for example,
         * cellX 2 gives screenId 2.
         */
        private void modifyDockBarIconScreenId(SQLiteDatabase db, String tableName) {
            try {
                db.execSQL("UPDATE " + tableName + " SET screenId = cellX"
                        + " WHERE container =-101 AND screenId = 999;");
            } catch (Exception e) {
                DebugLog.w(TAG, "modifyDockBarIconScreenId e = " + e);
            }
        }

        // Renumbers the item screen ids by the order of the screens table.
        private void modifySingleDesktopItemsScreenId(SQLiteDatabase db, String itemsTable, String screensTable) {
            Cursor c = null;
            int[] screenIds = null;
            try {
                // Screens are read ordered by screenNum. An empty or unreadable screens table
                // leaves screenIds null, and no update runs.
                c = db.query(screensTable, new String[]{"screenId"},
                        null, null, null, null, "screenNum");
                if (c != null) {
                    int screenIdindex = c.getColumnIndex("screenId");
                    if (c.getCount() > 0) {
                        screenIds = new int[c.getCount()];
                        int i = 0;
                        while (c.moveToNext()) {
                            screenIds[i++] = c.getInt(screenIdindex);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "modifySingleDesktopItemsScreenId e = " + e);
            } finally {
                IOUtils.closeSilently(c);
            }

            if (screenIds != null) {
                DebugLog.d(TAG, "modifySingleDesktopItemsScreenId: " + itemsTable + ", " + screensTable);
                // One statement, so that an item already renumbered is not matched again.
                StringBuilder caseSql = new StringBuilder("UPDATE " + itemsTable
                        + " SET screenId = CASE screenId");
                StringBuilder inList = new StringBuilder();
                // The args hold the WHEN/THEN pairs first, then the IN list. Screens ordered as
                // ids 7, 3, 9 give args 7,0,3,1,9,2,7,3,9, so screenId 7 becomes 0, 3 becomes 1
                // and 9 becomes 2. Items on ids not in the list keep their screenId.
                Object[] args = new Object[screenIds.length * 3];
                for (int i = 0; i < screenIds.length; i++) {
                    caseSql.append(" WHEN ? THEN ?");
                    inList.append(i == 0 ? "?" : ",?");
                    args[2 * i] = screenIds[i];
                    args[2 * i + 1] = i;
                    args[2 * screenIds.length + i] = screenIds[i];
                }
                caseSql.append(" END WHERE screenId IN (").append(inList).append(")");
                db.execSQL(caseSql.toString(), args);
            }
        }

        /**
         * Every row with container > 0 gets screenId 0.
         */
        private void updateItemScreenIdInFolders(SQLiteDatabase db, String tableName) {
            try {
                DebugLog.d(TAG, "updateItemScreenIdInFolders: " + tableName);
                db.execSQL("UPDATE " + tableName + " SET screenId = 0"
                        + " WHERE container > 0");
            } catch (Exception e) {
                DebugLog.w(TAG, "updateItemScreenIdInFolders e = " + e);
            }
        }

        /**
         * Marks itemType 102 rows with restored 2; this needs the restored column from the version
         * 36 step.
         */
        private void updateItemRestoredForAutoInstall(SQLiteDatabase db, String tableName) {
            try {
                DebugLog.d(TAG, "updateItemRestoredForAutoInstall: " + tableName);
                db.execSQL("UPDATE " + tableName + " SET restored = 2"
                        + " WHERE itemType = " + ITEM_TYPE_AUTO_INSTALL);
            } catch (Exception e) {
                DebugLog.w(TAG, "updateItemRestoredForAutoInstall e = " + e);
            }
        }

        /**
         * Rebuilds an items table into the current favorites schema. Widget rows (itemType 5)
         * first get intent set to packageName/className; package p and class c, for example, give
         * p/c. The listed columns are then copied into the _tmp table, with screenId going into
         * screen. The widget string moves from intent to appWidgetProvider, and the copy replaces
         * the original. Unlisted columns such as packageName and className are dropped. A failure
         * is logged and reported as false.
         */
        private boolean addDeleteColumnsForFavorite(SQLiteDatabase db, String tableName) {
            String tmpTable = tableName + "_tmp";
            boolean success = true;
            try {
                LauncherSettingsUtil.addFavoritesTable(db, tmpTable, getDefaultUserSerial(), true);
                try {
                    final String copyWidgetItemsSql = "UPDATE " + tableName + " SET " +
                            "intent = packageName || '/' || className" +
                            " WHERE (itemType =5);";

                    db.execSQL(copyWidgetItemsSql);

                } catch (Exception e) {
                    DebugLog.w(TAG, "addDeleteColumnsForFavorite, update widget intent fail! e = " + e);
                }

                // The INSERT and SELECT column lists pair up by position; they differ only where
                // screenId feeds screen.
                db.execSQL("INSERT INTO " + tmpTable + " (" +
                        "_id, title, intent, container, screen, cellX, cellY, spanX, spanY, itemType, " +
                        "appWidgetId, iconPackage, iconResource, icon, restored, rank, iconType, user_id" +
                        ")" + " SELECT " +
                        "_id, title, intent, container, screenId, cellX, cellY, spanX, spanY, itemType, " +
                        "appWidgetId, iconPackage, iconResource, icon, restored, rank, iconType, user_id" +
                        " FROM " + tableName);
                // Runs on the copy, so the original table still holds the widget strings in intent
                // until it is dropped.
                db.execSQL("UPDATE " + tmpTable + " SET " +
                        "appWidgetProvider = intent, intent = null" +
                        " WHERE (itemType =5);");
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.execSQL("ALTER TABLE " + tmpTable + " rename to " + tableName);
            } catch (Exception e) {
                DebugLog.w(TAG, "addDeleteColumnsForFavorite e = " + e);
                success = false;
            }
            DebugLog.d(TAG, "addDeleteColumnsForFavorite: " + tableName + ", " + success);
            return success;
        }

        /**
         * Rebuilds a screens table into _id, screenRank and modified columns inside one
         * transaction, first dropping any leftover _tmp table. On failure the transaction ends
         * without success, so the old table stays. The method returns true in every case.
         */
        private boolean processWorkspaceScreensTable(SQLiteDatabase db, String tableName) {
            String tmpTable = tableName + "_tmp";
            try {
                db.beginTransaction();
                db.execSQL("DROP TABLE IF EXISTS " + tmpTable);

                db.execSQL("CREATE TABLE if not exists " + tmpTable + " (" +
                        "_id INTEGER PRIMARY KEY," +
                        "screenRank INTEGER," +
                        "modified INTEGER NOT NULL DEFAULT 0" +
                        ");");

                // The old screen number becomes both the id and the screen rank.
                db.execSQL("INSERT INTO " + tmpTable + " (_id, screenRank)" +
                        " SELECT screenNum, screenNum" +
                        " FROM " + tableName);

                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.execSQL("ALTER TABLE " + tmpTable + " rename to " + tableName);

                db.setTransactionSuccessful();
            } catch (Exception e1) {
                DebugLog.w(TAG, "processWorkspaceScreensTable e = " + e1);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    DebugLog.w(TAG, "processWorkspaceScreensTable e1 = " + ex);
                }
            }
            return true;
        }

        /**
         * Narrower variant. The valid set holds only appWidgetIds of itemType 5 rows on the given
         * screen of the current mode's table. Every other id bound to the host is deleted at once,
         * without the provider check the other overload makes. A query failure returns before
         * anything is deleted.
         */
        void removeGhostWidgets(SQLiteDatabase db, int screenId) {
            AppWidgetHost widgetHost = newLauncherWidgetHost();

            final int[] bindIds;
            try {
                bindIds = widgetHost.getAppWidgetIds();
            } catch (IncompatibleClassChangeError e) {
                Log.e(TAG, "getAppWidgetIds not supported, screenId = " + screenId, e);
                return;
            } catch (Exception e) {
                Log.e(TAG, "getAppWidgetIds not supported, screenId = " + screenId, e);
                return;
            }

            IntSet validBindIds = new IntSet();

            Cursor c = null;
            StringBuilder where = new StringBuilder();
            where.append("itemType = 5");
            where.append(" AND screen = " + screenId);
            try {
                c = db.query(LauncherSettingsUtil.getCurrentItemTable(), new String[]{"appWidgetId"},
                        where.toString(), null, null, null, null);
                while (c.moveToNext()) {
                    validBindIds.add(c.getInt(0));
                }
            } catch (SQLException e) {
                Log.w(TAG, "Error getting widgets list", e);
                return;
            } finally {
                IOUtils.closeSilently(c);
            }

            // Bind ids found in favorites list are considered valid. Remove everything else.
            for (int bindId : bindIds) {
                if (!validBindIds.contains(bindId)) {
                    try {
                        FileLog.d(TAG, "Deleting invalid widget " + bindId);
                        widgetHost.deleteAppWidgetId(bindId);
                    } catch (RuntimeException ex) {
                        // Ignore
                    }
                }
            }
        }
    }

    /**
     * Returns null instead of a cursor unless the calling package holds the named permission.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean has_permission = isCallingPackageHasPermission(getContext(), "com.oppo.permission.safe.APP_MANAGER");
        if (!has_permission) {
            DebugLog.d(TAG, "check query permission failed!!!");
            return null;
        }

        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * LauncherProvider.call is tried first and its non-null result wins, so a method name it
     * handles never reaches this switch. Cases that break, and unknown methods, return null.
     * Several cases read extras without a null check and expect a Bundle that carries
     * METHOD_IS_GET.
     */
    @Override
    public Bundle call(String method, final String arg, final Bundle extras) {
        final Context context = getContext();
        if (context == null) {
            DebugLog.e(TAG, "call context is null!");
            return null;
        }

        final Bundle superResult = super.call(method, arg, extras);
        if (superResult != null) {
            return  superResult;
        }

        switch (method) {
            // Reports the stored grid size and compact flag. Missing values fall back to
            // UiConfig.getDefaultLayout() and IS_DEFAULT_COMPACT_ARRANGEMENT.
            case METHOD_GET_LAYOUT_SETTINGS: {
                final Bundle result = new Bundle();
                final SharedPreferences sharedPreferences = LauncherSharedPrefs.getLauncherPrefs(context);
                int cellCountX = UiConfig.getDefaultLayout()[0];
                int cellCountY = UiConfig.getDefaultLayout()[1];
                boolean isCompact = false;
                if (sharedPreferences != null) {
                    cellCountX = sharedPreferences.getInt("layout_cellcount_x", cellCountX);
                    cellCountY = sharedPreferences.getInt("layout_cellcount_y", cellCountY);
                    isCompact = sharedPreferences.getBoolean(PREF_LAYOUT_IS_COMPACT,
                            IS_DEFAULT_COMPACT_ARRANGEMENT);
                } else {
                    DebugLog.w(TAG, "call METHOD_GET_LAYOUT_SETTINGS sharedPreferences is null!");
                }
                DebugLog.d(TAG, "call METHOD_GET_LAYOUT_SETTINGS cellcountX = "
                        + cellCountX
                        + ", cellcountY = " + cellCountY + ", isCompact = " + isCompact);
                // For example, stored counts 5 and 6 give "5", then a left-to-right mark, then the
                // localized multiple sign, then "6".
                String layout = cellCountX
                        + "\u200e"
                        + context.getString(R.string.layout_name_multiple_sign)
                        + cellCountY;
                result.putString(EXTRA_LAUNCHER_LAYOUT_TYPE, layout);
                result.putBoolean(EXTRA_LAUNCHER_IS_COMPACT, isCompact);
                return result;
            }

            // Deletes empty itemType 3 rows, either in container -101 when only_hot_seat is set or
            // on screen_id (default -1) otherwise. Returns their ids under value; a database error
            // yields an empty array.
            case "delete_specific_screen_empty_folders": {
                final Bundle result = new Bundle();
                int screenId = -1;
                boolean onlyHotSeat = false;
                if (extras != null) {
                    onlyHotSeat = extras.getBoolean("only_hot_seat");
                    screenId = extras.getInt("screen_id", -1);
                }
                result.putIntArray("value", deleteEmptyFolders(screenId, onlyHotSeat).toArray());
                return result;
            }

            // Replies with the distinct package names of widget providers found in the current
            // item table.
            case METHOD_REQUEST_GET_WIDGET_PKG_NAME: {
                final ArrayList<String> appBindWidget = getBindWidgetAppList();
                DebugLog.d(TAG, "call METHOD_REQUEST_GET_WIDGET_PKG_NAME, appBindWidget.size = "
                        + appBindWidget.size());
                final Bundle result = new Bundle();
                result.putStringArrayList(EXTRA_PACKAGE_NAME_LIST, appBindWidget);
                return result;
            }

            // Acts only when restore_result is present; the reply is null in every case.
            case METHOD_CHECK_AFTER_RESTORE: {
                if (extras != null) {
                    if (extras.containsKey(EXTRA_RESTORE_RESULT)) {
                        onLayoutDatabaseRestored(extras.getBoolean(EXTRA_RESTORE_RESULT, true));
                    }
                }
                break;
            }

            // Forwards the started flag to the model. Without a running application state nothing
            // is recorded and null is returned.
            case METHOD_CLOUD_RECOVERY_STATUS_CHANGED: {
                if (extras != null) {
                    if (extras.containsKey(EXTRA_RESTORE_STARTED)) {
                        final boolean isStarted = extras.getBoolean(EXTRA_RESTORE_STARTED);
                        DebugLog.d(TAG, "call METHOD_CLOUD_RECOVERY_STATUS_CHANGED, isStarted = " + isStarted);
                        final LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
                        if (appState == null) {
                            DebugLog.e(TAG, "METHOD_CLOUD_RECOVERY_STATUS_CHANGED -- appState is null!");
                            return null;
                        }
                        appState.getModel().setCloudRecoveryState(isStarted);
                    }
                }
                break;
            }

            // arg is parsed as a content URI, and the table name SqlArguments derives from it is
            // checked. An empty arg or table falls through to a null reply rather than false.
            case METHOD_IS_TABLE_EXIST: {
                if (!TextUtils.isEmpty(arg)) {
                    String table = new SqlArguments(Uri.parse(arg), null, null).table;
                    if (!TextUtils.isEmpty(table)) {
                        boolean isTableExist = LauncherDbUtils.tableExists(mOpenHelper.getReadableDatabase(),table);
                        Bundle result = new Bundle();
                        result.putBoolean(EXTRA_IS_TABLE_EXIST, isTableExist);
                        return result;
                    }
                }
                break;
            }

            // Passes limit_use_list from extras to AppLimitedStartUpManager; the reply is null.
            case METHOD_NOTIFY_LIMIT_APP: {
                ArrayList<String> list = extras.getStringArrayList("limit_use_list");
                DebugLog.d(TAG, "NOTIFY_LIMIT_APP: list: " + list);
                AppLimitedStartUpManager.getInstance(getContext()).updateLimitAppList(list);
                break;
            }

            // arg is the package whose pinned shortcuts are listed.
            case METHOD_REQUEST_GET_SHORTCUT_INTENT: {
                final ArrayList<String> shortcutIntentList = getShortcutIntents(arg);
                final Bundle result = new Bundle();
                result.putStringArrayList(EXTRA_SHORTCUT_INTENT_LIST, shortcutIntentList);
                return result;
            }

            // The Integer.MIN_VALUE default marks a missing mode value and yields result false.
            // Otherwise the mode's item and screen tables are created with optional true, Standard
            // and Drawer item tables get recommendId, and that mode's empty-database flag is
            // committed as true. Null extras return a bundle with no result key.
            case METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST: {
                final Bundle result = new Bundle();
                if (extras != null) {
                    final int launcherModeValue = extras.getInt(EXTRA_LAUNCHER_MODE_VAULE, Integer.MIN_VALUE);
                    if (launcherModeValue == Integer.MIN_VALUE) {
                        DebugLog.w(TAG, "not set the launcher model for create table!");
                        result.putBoolean(EXTRA_RESULT, false);
                        return result;
                    }

                    final AbsLauncherMode launcherMode = new AbsLauncherMode.Builder(context)
                            .mode(launcherModeValue).build();
                    String itemTable = launcherMode.itemTableName();
                    String screenTable = launcherMode.screenTableName();
                    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                    LauncherSettingsUtil.addFavoritesTable(db, itemTable, mOpenHelper.getDefaultUserSerial(),true);
                    LauncherSettingsUtil.addWorkspacesTable(db, screenTable, true);
                    DebugLog.d(TAG, "METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST: launcherMode = " + launcherMode.mode());
                    if (launcherMode.mode() == LauncherMode.Standard ||
                            launcherMode.mode() == LauncherMode.Drawer) {
                        OppoDatabaseHelper.addRecommendFlagColumn(db, itemTable);
                    }

                    DebugLog.d(TAG, "create table successful! mode = " + launcherMode.mode());
                    Utilities.getPrefs(getContext()).
                            edit().putBoolean(launcherMode.flagOfEmptyDatabaseCreated(),true).commit();
                    result.putBoolean(EXTRA_RESULT, true);
                    return result;
                } else {
                    DebugLog.w(TAG, "METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST, extra is null, ignore it!");
                }

                return result;
            }

            // Uses the same mode parsing as the case above but only removes that mode's
            // empty-database flag; null extras return an empty bundle.
            case METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY: {
                final Bundle result = new Bundle();
                if (extras != null) {
                    final int launcherModeValue = extras.getInt(EXTRA_LAUNCHER_MODE_VAULE, Integer.MIN_VALUE);
                    if (launcherModeValue == Integer.MIN_VALUE) {
                        DebugLog.w(TAG, "METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY" +
                                " not set the launcher model for create table!");
                        result.putBoolean(EXTRA_RESULT, false);
                        return result;
                    }

                    final AbsLauncherMode launcherMode = new AbsLauncherMode.Builder(context)
                            .mode(launcherModeValue).build();
                    DebugLog.d(TAG, "clear empty table flag, " +
                            "clear mode:" + launcherMode.mode() + ", " +
                            "launcherModeValue:" + launcherModeValue + ", " +
                            "flag:" + launcherMode.flagOfEmptyDatabaseCreated());
                    Utilities.getPrefs(getContext()).
                            edit().remove(launcherMode.flagOfEmptyDatabaseCreated()).commit();
                    result.putBoolean(EXTRA_RESULT, true);
                    return result;
                } else {
                    DebugLog.w(TAG, "METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY" +
                            ", extra is null, ignore it!");
                }

                return result;
            }

            // Empty arg, no application state, or a caller without the permission all return null.
            // While the workspace is loading the answer comes from the current item table; once
            // loaded it comes from the model's screen lookup. Only a positive answer from the
            // model gives a bundle, so a widget missing there returns null rather than false.
            case METHOD_IS_WIDGET_ADDED_IN_LAUNCHER: {
                if (TextUtils.isEmpty(arg)) {
                    return null;
                }
                final LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
                if (appState == null) {
                    return null;
                }
                if (!isCallingPackageHasPermission(appState.getContext(), "oppo.permission.OPPO_COMPONENT_SAFE")) {
                    return null;
                }
                final LauncherModel launcherModel = appState.getModel();
                boolean isWorkspaceLoading = true;
                // With no launcher attached, the workspace is treated as still loading.
                if (launcherModel.getLauncher() != null) {
                    isWorkspaceLoading = launcherModel.getLauncher().isWorkspaceLoading();
                }
                if (isWorkspaceLoading) {
                    boolean result = checkThisWidgetFromDB(arg);
                    Bundle bundle = new Bundle();
                    DebugLog.d(TAG, "call: EXTRA_WIDGET_IS_ADDED " + result);
                    bundle.putBoolean(EXTRA_WIDGET_IS_ADDED, result);
                    return bundle;
                } else {
                    // The lookup needs the model to be a ColorLauncherModel; any other model type
                    // falls through to null.
                    if (launcherModel instanceof ColorLauncherModel
                            && ((ColorLauncherModel) launcherModel)
                            .findScreenIndexForWidget(ComponentName.unflattenFromString(arg)) >= 0) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(EXTRA_WIDGET_IS_ADDED, true);
                        return bundle;
                    }
                }
                return null;
            }

            // arg is the flattened provider component. The final true marks the request as coming
            // from call(), which is passed on to bindAppWidgetAdd.
            case METHOD_REQUEST_ADD_WIDGET: {
                final boolean isRequestSuccess = requestAddOrDeleteAppWidget(arg, true, true);
                final Bundle result = new Bundle();
                result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, isRequestSuccess);
                return result;
            }

            // The reply carries the outcome of the removal that runs on the main thread.
            case METHOD_REQUEST_DELETE_WIDGET: {
                final boolean isRequestSuccess = requestAddOrDeleteAppWidget(arg, false, true);
                final Bundle result = new Bundle();
                result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, isRequestSuccess);
                return result;
            }

            // Reads or stores the slide-down type in launcher preferences, with default 0 when
            // reading; a write returns an empty bundle.
            case LAUNCHER_SLIDE_DOWN_SETTINGS: {
                final Bundle result = new Bundle();
                final boolean isGetType = extras.getBoolean(METHOD_IS_GET);
                DebugLog.i(TAG, "LAUNCHER_SLIDE_DOWN_SETTINGS methodIsGet = " + isGetType);
                if (isGetType) {
                    result.putInt(LAUNCHER_SLIDE_DOWN_TYPE
                            , LauncherSharedPrefs.getInt(context
                                    , LAUNCHER_SLIDE_DOWN_TYPE, 0));
                } else {
                    int typeValue = extras.getInt(LAUNCHER_SLIDE_DOWN_TYPE);
                    LauncherSharedPrefs.putInt(context, LAUNCHER_SLIDE_DOWN_TYPE, typeValue);
                    DebugLog.d(TAG, "call LAUNCHER_SLIDE_DOWN_SETTINGS ," +
                            "LAUNCHER_SLIDE_DOWN_TYPE_KEY:" + typeValue);
                }
                return result;
            }

            case METHOD_IS_IN_SIMPLE_MODE: {
                DebugLog.d(TAG, "call METHOD_IS_IN_SIMPLE_MODE:"
                        + LauncherModeManager.getInstance().isInSimpleMode());
                final Bundle result = new Bundle();
                result.putBoolean(IS_IN_SIMPLE_MODE,
                        LauncherModeManager.getInstance().isInSimpleMode());
                return result;
            }

            // Reads go to LauncherModeManager's getter and writes to its setter. Writes reply with
            // an empty bundle, as in the two cases that follow.
            case METHOD_IS_ADD_APP_TO_WORKSPACE: {
                final Bundle result = new Bundle();
                final boolean isGetType = extras.getBoolean(METHOD_IS_GET);
                if (isGetType) {
                    result.putBoolean(IS_ADD_APP_TO_WORKSPACE,
                            LauncherModeManager.getInstance().isAddAppToWorkSpaceForDrawerMode());
                } else {
                    final boolean isShowindicatedApp = extras.getBoolean(IS_ADD_APP_TO_WORKSPACE);
                    LauncherModeManager.getInstance().setAddAppToWorkSpaceForDrawerMode(isShowindicatedApp);
                    DebugLog.d(TAG, "call METHOD_IS_ADD_APP_TO_WORKSPACE ,"
                            + "isShowindicatedApp:" + isShowindicatedApp);
                }
                return result;
            }

            case METHOD_IS_LAYOUT_LOCKED: {
                final Bundle result = new Bundle();
                final boolean isGetType = extras.getBoolean(METHOD_IS_GET);
                if (isGetType) {
                    result.putBoolean(IS_LAYOUT_LOCKED,
                            LauncherModeManager.getInstance().isLauncherLayoutLocked());
                } else {
                    final boolean isLayoutLocked = extras.getBoolean(IS_LAYOUT_LOCKED);
                    LauncherModeManager.getInstance().setLauncherLayoutLocked(isLayoutLocked);
                    DebugLog.d(TAG, "call METHOD_IS_LAYOUT_LOCKED ," +
                            "isLayoutLocked:" + isLayoutLocked);
                }
                return result;
            }

            case METHOD_IS_SHOW_INDICATED_APP: {
                final Bundle result = new Bundle();
                final boolean isGetType = extras.getBoolean(METHOD_IS_GET);
                if (isGetType) {
                    result.putBoolean(IS_SHOW_INDICATED_APP,
                            LauncherModeManager.getInstance().isShowIndicatedAppForDrawerMode());
                } else {
                    final boolean isShowindicatedApp = extras.getBoolean(IS_SHOW_INDICATED_APP);
                    LauncherModeManager.getInstance().setShowIndicatedAppForDrawerMode(isShowindicatedApp);
                    DebugLog.d(TAG, "call METHOD_IS_SHOW_INDICATED_APP ," +
                            "isShowindicatedApp:" + isShowindicatedApp);
                }
                return result;
            }

            // Stored directly in launcher preferences rather than through LauncherModeManager,
            // with default false.
            case METHOD_IS_DOUBLE_CLICK_LOCK: {
                final Bundle result = new Bundle();
                final boolean isGetType = extras.getBoolean(METHOD_IS_GET);
                if (isGetType) {
                    result.putBoolean(IS_DOUBLE_CLICK_LOCK,
                            LauncherSharedPrefs.getBoolean(context,
                                    IS_DOUBLE_CLICK_LOCK, false));
                } else {
                    final boolean isDoubleClickLock = extras.getBoolean(IS_DOUBLE_CLICK_LOCK);
                    LauncherSharedPrefs.putBoolean(context, IS_DOUBLE_CLICK_LOCK, isDoubleClickLock);
                    DebugLog.d(TAG, "call METHOD_IS_DOUBLE_CLICK_LOCK ," +
                            "isDoubleClickLock:" + isDoubleClickLock);
                }
                return result;
            }

            // A write commits synchronously before the local broadcast, so receivers that read the
            // preference see the new value. Reads default to
            // ColorLauncherBottomSearchView.isDefaultShow().
            case METHOD_IS_SHOW_SEARCH_BOX: {
                final Bundle result = new Bundle();
                final boolean isGetType = extras.getBoolean(METHOD_IS_GET);
                if (isGetType) {
                    result.putBoolean(IS_SHOW_SEARCH_BOX,
                            LauncherSharedPrefs.getBoolean(context,
                                    IS_SHOW_SEARCH_BOX, ColorLauncherBottomSearchView.isDefaultShow()));
                } else {
                    final boolean isShowSearchBox = extras.getBoolean(IS_SHOW_SEARCH_BOX);
                    LauncherSharedPrefs.putBooleanCommit(context, IS_SHOW_SEARCH_BOX, isShowSearchBox);
                    final Intent intent = new Intent("com.android.launcher3.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION");
                    intent.putExtra(IS_SHOW_SEARCH_BOX, isShowSearchBox);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    DebugLog.d(TAG, "call METHOD_IS_SHOW_SEARCH_BOX ,"
                            + "isShowSearchBox:" + isShowSearchBox);
                }
                return result;
            }
            // The return to NORMAL is posted to the main thread, and only when the running
            // launcher is the subclass checked here. A compact arrangement starts AutoFillTask; a
            // non-compact one only saves the flag as false. The reply is an empty bundle.
            case METHOD_LAUNCHER_ARRANGEMENT_MODE: {
                // Force Home Screen to Normal state
                final LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
                if (appState != null
                        && appState.getModel().getLauncher() instanceof com.oppo.launcher.Launcher) {
                    final com.oppo.launcher.Launcher launcher =
                            (com.oppo.launcher.Launcher) (appState.getModel().getLauncher());
                    Executors.MAIN_EXECUTOR.execute(() -> {
                        if (!launcher.isInState(LauncherState.NORMAL)) {
                            launcher.getStateManager().goToState(LauncherState.NORMAL);
                        }
                    });
                }

                // Save new layout info
                final Bundle result = new Bundle();
                boolean isCompact = extras.getBoolean(EXTRA_LAUNCHER_IS_COMPACT);

                if (isCompact) {
                    LayoutUtilsManager.AutoFillTask autoFill = new LayoutUtilsManager.AutoFillTask(context);
                    autoFill.execute();
                } else {
                    LayoutUtilsManager.saveIsCompact(context, false);
                }
                DebugLog.d(TAG, "call METHOD_LAUNCHER_ARRANGEMENT_MODE ," +
                        "LAUNCHER_SLIDE_DOWN_TYPE_KEY:" + isCompact);
                return result;
            }

            // Returns the current mode both as a string and as an integer, plus its item table
            // name.
            case METHOD_GET_LAUNCHER_MODE_SETTINGS: {
                final Bundle result = new Bundle();
                DebugLog.d(TAG, "call METHOD_GET_LAUNCHER_MODEL_SETTINGS cellcountX = ");
                String launcherMode = LauncherModeManager.getInstance().getLauncherModeForString();
                result.putString(EXTRA_LAUNCHER_MODE,launcherMode);
                result.putString(EXTRA_LAUNCHER_TABLE, LauncherSettingsUtil.getCurrentItemTable());
                result.putInt(EXTRA_LAUNCHER_MODE_VAULE,
                        LauncherModeManager.getInstance().getCurrentLauncherModeType());
                return result;
            }

            case METHOD_IS_DISABLE_BOTTOM_SEARCH_BOX:
                return getIsDisableBottomSearch(extras, context);

            case METHOD_IS_INPUT_KEYBOARD_AUTO_SHOW:
                return getMethodInputKeyboardBundle(extras, context);

            // The additions run only when their own preconditions hold; the reply is null either
            // way.
            case METHOD_ADD_GLOBAL_SEARCH_APPWIDGET:
                checkAndAddGlobalSearch();
                break;
            case METHOD_ADD_BROWSER_SEARCH_APPWIDGET:
                checkAndAddBrowserSearch();
                break;
            // The update-dot switch defaults to true both when reading and when a write lacks the
            // value. A write also notifies AppUpdateDotManager.
            case METHOD_APP_UPDATE_DOT_SETTINGS: {
                DebugLog.d(TAG, "call METHOD_APP_UPDATE_DOT_SETTINGS");
                final Bundle result = new Bundle();
                final boolean isGetType = extras.getBoolean(METHOD_IS_GET);
                if (isGetType) {
                    result.putBoolean(IS_APP_UPDATE_DOT_OPEN,
                            LauncherSharedPrefs.getBoolean(context, "update_dot_switch_state", true));
                } else {
                    final boolean isUpdateDotShow = extras.getBoolean(IS_APP_UPDATE_DOT_OPEN, true);
                    LauncherSharedPrefs.putBoolean(context, "update_dot_switch_state", isUpdateDotShow);
                    AppUpdateDotManager.getInstance(context).onAppUpdateDotChange(isUpdateDotShow);
                }
                return result;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * True when getAppwidgetInfoFromDB finds a row; only the current mode's table is consulted.
     */
    public boolean checkThisWidgetFromDB(String widgetName) {
        LauncherAppWidgetInfo widgetInfo = getAppwidgetInfoFromDB(widgetName);
        return null != widgetInfo;
    }

    /**
     * Scans itemType 5 rows of the current item table and returns the first whose
     * appWidgetProvider equals widgetName exactly. The result is a LauncherAppWidgetInfo holding
     * only screen, cells, spans and container. A missing table, no match or an SQLException return
     * null.
     */
    public LauncherAppWidgetInfo getAppwidgetInfoFromDB(String widgetName) {
        final SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
        String tableName = LauncherSettingsUtil.getCurrentItemTable();
        if (LauncherDbUtils.tableExists(readableDatabase, tableName)) {
            try (Cursor cursor = readableDatabase.
                    query(tableName, new String[]{"appWidgetProvider"
                                    , "screen", "cellX", "cellY",
                                    "spanX", "spanY", "container"},
                            "itemType=5"
                            , null, null, null, null)) {
                while (cursor.moveToNext()) {
                    String widgetNameInDB = cursor.getString(0);
                    if (widgetNameInDB != null && widgetNameInDB.equals(widgetName)) {
                        LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo();
                        widgetInfo.screenId = cursor.getInt(1);
                        widgetInfo.cellX = cursor.getInt(2);
                        widgetInfo.cellY = cursor.getInt(3);
                        widgetInfo.spanX = cursor.getInt(4);
                        widgetInfo.spanY = cursor.getInt(5);
                        widgetInfo.container = cursor.getInt(6);
                        return widgetInfo;
                    }
                }
            } catch (SQLException e) {
                Log.w(TAG, "Error getting widgets list, name = " + tableName, e);
            }
        }

        return null;
    }

    /**
     * Deletes rows with the given appWidgetProvider from the item table of every mode that exists,
     * through the readable handle. The first failure stops the loop and returns false; deleting
     * nothing still counts as success.
     */
    private boolean deleteFromDB(String providerName) {
        boolean isDeletedSuccessful = true;
        final SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
        final LauncherMode[] launcherModes = LauncherMode.values();
        for (LauncherMode launcherMode : launcherModes) {
            String itemTable = LauncherSettingsUtil.getItemTable(getContext(), launcherMode);
            if (!LauncherDbUtils.tableExists(readableDatabase, itemTable)) {
                continue;
            }
            try {
                readableDatabase.delete(itemTable, "appWidgetProvider=?", new String[]{providerName} );
            } catch (Exception e) {
                isDeletedSuccessful = false;
                Log.w(TAG, "Error delete widgets , name = " + providerName +",table = "+itemTable, e);
                return isDeletedSuccessful;
            }
        }
        return isDeletedSuccessful;
    }

    /**
     * Reads reply under IS_INPUT_KEYBOARD_AUTO_SHOW_GET_KEY, and writes take their value from
     * IS_INPUT_KEYBOARD_AUTO_SHOW_PUT_KEY. Both map to the show_inputmethod_in_drawer_switch
     * preference, default false.
     */
    private Bundle getMethodInputKeyboardBundle(final Bundle extras, final Context context) {
        DebugLog.debug(TAG, "call METHOD_IS_INPUT_KEYBOARD_AUTO_SHOW");
        final Bundle result = new Bundle();
        final boolean isGetType = extras.getBoolean(METHOD_IS_GET);
        if (isGetType) {
            result.putBoolean(IS_INPUT_KEYBOARD_AUTO_SHOW_GET_KEY,
                    LauncherSharedPrefs.getBoolean(context,
                            "show_inputmethod_in_drawer_switch", false));
        } else {
            final boolean isAuthShow = extras.getBoolean(IS_INPUT_KEYBOARD_AUTO_SHOW_PUT_KEY, false);
            LauncherSharedPrefs.putBoolean(context, "show_inputmethod_in_drawer_switch",
                    isAuthShow);
        }
        return result;
    }

    /**
     * Read-only: extras are ignored, and the reply holds BottomSearchBoxManager's current setting.
     */
    private Bundle getIsDisableBottomSearch(final Bundle extras, final Context context) {
        DebugLog.debug(TAG, "call METHOD_IS_INPUT_KEYBOARD_AUTO_SHOW");
        final Bundle result = new Bundle();
        result.putBoolean(IS_DISABLE_BOTTOM_SEARCH_BOX,
                BottomSearchBoxManager.isDisableBottomSearchBox(context));
        return result;
    }

    /**
     * Only PERMISSION_DENIED counts as a refusal; any other result of checkPermission is accepted.
     */
    private boolean isCallingPackageHasPermission(final Context context, final String permission) {
        final PackageManager packageManager = context.getPackageManager();
        // No calling package: the call is not a request from another process but the launcher's.
        final String callingPackage = getCallingPackage() == null ? context.getPackageName()
                : getCallingPackage();
        final int checkPermissionResult = packageManager.
                checkPermission(permission, callingPackage);
        if (PackageManager.PERMISSION_DENIED == checkPermissionResult) {
            DebugLog.w(TAG, "isCallingPackageHasPermission, package "
                    + callingPackage + ", don't has the permission!");
            return false;
        }
        return true;
    }

    /**
     * Returns false before touching the model for an empty or unparsable provider, no application
     * state or context, a caller without the permission, or no model. The add path places the
     * widget through the model's worker, writes it to the database, saves the screen order and
     * posts binding to the main thread. It returns true before that binding runs. The delete path
     * first clears database rows if the workspace is still loading, then waits for the removal on
     * the main thread.
     */
    private boolean requestAddOrDeleteAppWidget(String arg, boolean isAddRequest, boolean isFromLauncher) {
        if (TextUtils.isEmpty(arg)) {
            return false;
        }

        ComponentName component = ComponentName.unflattenFromString(arg);
        if (component == null) {
            DebugLog.w(TAG, "requestAddOrDeleteAppWidget, unflatten provider name fail! provider = " + arg);
            return false;
        }

        final LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null) {
            DebugLog.w(TAG, "requestAddOrDeleteAppWidget, appState is null! provider = " + arg);
            return false;
        }

        final Context context = getContext();
        if (context == null) {
            DebugLog.w(TAG, "requestAddOrDeleteAppWidget, context is null! provider = " + arg);
            return false;
        }

        boolean hasAddWidgetPermission =
                isCallingPackageHasPermission(appState.getContext(),
                        "oppo.permission.OPPO_COMPONENT_SAFE");
        if (!hasAddWidgetPermission) {
            return false;
        }

        final ColorLauncherModel launcherModel = appState.getModel();
        if (launcherModel == null) {
            DebugLog.d(TAG, "requestAddOrDeleteAppWidget: launcherModel is null");
            return false;
        }
        boolean isWorkspaceLoading = true;
        if (launcherModel.getLauncher() != null) {
            isWorkspaceLoading = launcherModel.getLauncher().isWorkspaceLoading();
        }
        if (isAddRequest) {
            try {
                final LauncherAppWidgetHost appWidgetHost = new LauncherAppWidgetHost(context);
                final AddWidgetProviderCallableResult result
                        = launcherModel.preAddWidgetProviderInWorkHandler(component, android.os.Process.myUserHandle(),
                        appWidgetHost);
                // A null result means the model could not place the widget.
                if (result == null) {
                    return false;
                }
                final LauncherAppWidgetInfo widgetInfo = result.addedWidgetInfo;
                final IntArray addedWorkspaceScreensFinal = result.addedWorkspaceScreensFinal;
                final IntArray allWorkspaceScreens = result.allWorkspaceScreens;
                DebugLog.d(TAG, "requestAddOrDeleteAppWidget: widgetInfo = " + widgetInfo);
                if (widgetInfo != null) {
                    appState.getModel().getWriter(false, false)
                            .addItemToDatabase(widgetInfo, widgetInfo.container, widgetInfo.screenId
                                    , widgetInfo.cellX, widgetInfo.cellY);
                    // Saves the full screen order returned with the placement.
                    LauncherModel.updateWorkspaceScreenOrder(context, allWorkspaceScreens);
                    // Binding is posted and not awaited; a missing callback only logs a warning,
                    // and true is still returned.
                    Executors.MAIN_EXECUTOR.execute(() -> {
                        final BgDataModel.Callbacks[] callbacksArray = launcherModel.getCallbacks();
                        if (callbacksArray != null && callbacksArray.length > 0) {
                            for (BgDataModel.Callbacks callbacks : callbacksArray) {
                                callbacks.bindAppWidgetAdd(addedWorkspaceScreensFinal, widgetInfo, isFromLauncher);
                                DebugLog.d(TAG, "AddAppWidget success, widgetInfo =  " + widgetInfo);
                            }
                        } else {
                            DebugLog.w(TAG, "AddAppWidget fail! callback is null!");
                        }
                    });
                    return true;
                } else {
                    DebugLog.w(TAG, "AddAppWidget, widgetInfo is null!");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                // Direct database deletion happens only while loading; the callbacks below run in
                // either case.
                if (isWorkspaceLoading) {
                    boolean isDeletedSuccessful = deleteFromDB(arg);
                    DebugLog.d(TAG,"requestAddOrDeleteAppWidget: just deleteFromDB" +
                            " providerName = " + arg +
                            ",isDeletedSuccessful = " + isDeletedSuccessful);
                }
                final String providerName = arg;
                // get() blocks the calling thread until the main thread has run the removal. With
                // several callbacks only the last one's result is kept; for example, true then
                // false yields false.
                final Boolean isDeletedSuccessful = Executors.MAIN_EXECUTOR.submit(() -> {
                    final BgDataModel.Callbacks[] callbacksArray = launcherModel.getCallbacks();
                    if (callbacksArray != null && callbacksArray.length > 0) {
                        boolean isDeleted = true;
                        for (BgDataModel.Callbacks callback : callbacksArray) {
                            isDeleted = callback.bindAppWidgetRemove(providerName);
                        }
                        return isDeleted;
                    } else {
                        DebugLog.w(TAG, "DeleteAppWidget fail! callback is null!");
                        return false;
                    }
                }).get();
                return isDeletedSuccessful;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Collects package names from appWidgetProvider in itemType 5 rows, ordered by rank, keeping
     * first occurrences only; for example, providers a/X, b/Y and a/Z give [a, b]. Empty or
     * unparsable values are skipped. A query error returns what was collected up to that point.
     */
    private ArrayList<String> getBindWidgetAppList() {
        ArrayList<String> appBindWidget = new ArrayList<>();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String newTableName = LauncherSettingsUtil.getCurrentItemTable();
        qb.setTables(newTableName);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = qb.query(db, new String[]{"appWidgetProvider"},
                    "itemType = ?",
                    new String[]{"5"}
                    , null, null, "rank");

            if (c != null) {
                while (c.moveToNext()) {
                    String componentName = c.getString(0);
                    ComponentName cn = TextUtils.isEmpty(componentName) ? null : ComponentName.unflattenFromString(componentName);
                    if (cn != null) {
                        final String appPackageName = cn.getPackageName();
                        if (!appBindWidget.contains(appPackageName)) {
                            appBindWidget.add(appPackageName);
                        }
                        DebugLog.debug(TAG, "getBindWidgetAppList find packageName =  " + appPackageName);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getBindWidgetAppList failed error = " + e.getMessage());
        } finally {
            IOUtils.closeSilently(c);
        }
        return appBindWidget;
    }

    /**
     * Lists the pinned shortcuts of packageName for the current user and returns each one's launch
     * intent in URI form. The list is empty when nothing is pinned.
     */
    private ArrayList<String> getShortcutIntents(final String packageName) {
        ArrayList<String> shortcutIntentList = new ArrayList<>();
        final UserHandle currentUserHandle = new UserHandle(UserHandle.myUserId());
        final List<ShortcutInfo> shortcutInfoList = DeepShortcutManager.getInstance(getContext())
                .queryForPinnedShortcuts(packageName, currentUserHandle);

        for (int i = 0; i < shortcutInfoList.size(); i++) {
            shortcutIntentList.add(ShortcutKey.makeIntent(shortcutInfoList.get(i)).toUri(0));
        }
        DebugLog.debug(TAG, "getShortcutIntents -- shortcut for " + packageName
                + ", intentList.size = " + shortcutInfoList.size());
        return shortcutIntentList;
    }

    /**
     * check whether the column is exist for the table.
     */
    public static boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        // Queries at most one row and checks the cursor's column names, so an empty table still
        // answers correctly. A null db, or a query error such as a missing table, yields false.
        DebugLog.debug(TAG, "isColumnExist. "
                + "tableName = " + tableName + " , columnName = " + columnName);
        if (db == null) {
            DebugLog.w(TAG, "isColumnExist. "
                    + "The db is null!");
            return false;
        }

        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, null, null, null, null, null, "1");
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                isExist = true;
            }
        } catch (Exception ex) {
            DebugLog.e(TAG, "isColumnExist. e = "
                    + ex);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return isExist;
    }

    /**
     * Deletes both database files; with a null context nothing is deleted and a warning is logged.
     */
    public static void deleteLauncherDB(Context context) {
        if (context != null) {
            context.deleteDatabase(DATABASE_NAME_5x4);
            context.deleteDatabase(DATABASE_NAME_4x4);
        } else {
            DebugLog.w(TAG, "deleteLauncherDB context = null");
        }
    }

    /**
     * Within one transaction, deletes childless itemType 3 rows from the current item table and
     * returns their ids. When onlyHotSeat is set the search is limited to container -101 and
     * screenId is ignored; otherwise it is limited to the given screen. For example, a childless
     * row with id 12 on screen 1 gives [12]. On SQLException the result is cleared, so the caller
     * sees an empty list.
     */
    private IntArray deleteEmptyFolders(int screenId, boolean onlyHotSeat) {
        IntArray result = new IntArray();

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try (LauncherDbUtils.SQLiteTransaction t = new LauncherDbUtils.SQLiteTransaction(db)) {
            String itemTable = LauncherSettingsUtil.getCurrentItemTable();
            // Select folders whose id do not match any container value.
            StringBuilder sb = new StringBuilder();
            sb.append("itemType = 3 AND ");
            if (onlyHotSeat){
                sb.append("container = -101");
            } else {
                sb.append("screen = " + screenId);
            }

            // The subquery lists every container value in the table, so a row counts as empty only
            // when no row anywhere uses its id as container.
            sb.append(" AND _id NOT IN (SELECT container FROM " + itemTable + ")");
            try (Cursor c = db.query(itemTable, new String[] {"_id"},
                    sb.toString(),
                    null, null, null, null)) {

                LauncherDbUtils.iterateCursor(c, 0, result);
            }

            if (!result.isEmpty()) {
                int count  = db.delete(itemTable, Utilities.createDbSelectionQuery
                        ("_id", result),null);

                DebugLog.w(TAG, "deleteEmptyFolders, result = "
                        + count+",id = "+screenId+", hotSeat = "+onlyHotSeat+", ids = " + result.toConcatString());
            }
            t.commit();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            result.clear();
        }

        return result;
    }

    /**
     * true re-reads the helper's max ids from the restored tables. false saves the default grid,
     * then asks this provider to create an empty database and only then to load the default
     * favorites, so the defaults go into fresh tables.
     */
    private void onLayoutDatabaseRestored(boolean layoutIsUpdated) {
        if (layoutIsUpdated) {
            mOpenHelper.refreshMaxId();
        } else {
            Context context = getContext();
            int[] defaultLayout = UiConfig.getDefaultLayout();
            LayoutSettingsHelper.saveLayoutInfo(context, defaultLayout[0], defaultLayout[1]);
            LauncherSettings.Settings.call(context.getContentResolver(), "create_empty_db");
            LauncherSettings.Settings.call(context.getContentResolver(), "load_default_favorites");
        }
    }

    /**
     * Does nothing when the global search widget is already in the current table, or when the mode
     * is neither Standard nor Drawer. If the vertical weather provider in OPPO_WEATHER is present
     * and the other weather provider is not, GlobalSearchWidgetHelper replaces the vertical widget
     * using its stored position. Otherwise the search widget is requested through
     * requestAddOrDeleteAppWidget with isFromLauncher false, and the result is ignored.
     */
    protected void checkAndAddGlobalSearch() {
        final String OPPO_WEATHER =
                "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeatherVertical";

        LauncherAppWidgetInfo appwidgetInfoFromDB = getAppwidgetInfoFromDB(OPPO_WEATHER);
        final boolean isAllSearchInDB = checkThisWidgetFromDB(GLOBAL_SEARCH_WIDGET_INTENT);
        DebugLog.d(TAG, "checkAndAddGlobalSearch: "
                + ",weatherVeticalInfo = " + appwidgetInfoFromDB
                + ",isAllSearchInDB = " + isAllSearchInDB
                + ",LauncherMode = " + LauncherModeManager.getInstance().getCurLauncherMode());
        final boolean isAddEnable = LauncherModeManager.getInstance().isStandardMode() || LauncherModeManager.getInstance().isInDrawerMode();
        if (!isAllSearchInDB && isAddEnable) {
            //check if the OppoWeatherVetical is added to launcher
            if (appwidgetInfoFromDB != null
                    && !checkThisWidgetFromDB("com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeather")) {
                GlobalSearchWidgetHelper.getInstance(getContext())
                        .changeVeticalWeatherWidget(OPPO_WEATHER,appwidgetInfoFromDB);
            } else {
                //just add the global search widget
                requestAddOrDeleteAppWidget(GLOBAL_SEARCH_WIDGET_INTENT, true, false);
            }
        }
    }

    /**
     * Acts only when neither browser search provider is in the current table and the mode is
     * Standard or Drawer. If there is a free row above the first icon, GlobalSearchWidgetHelper
     * adds the widget there. Otherwise the same weather check as in checkAndAddGlobalSearch
     * decides between replacing the vertical weather widget and requesting the default browser
     * search provider.
     */
    protected void checkAndAddBrowserSearch() {
        //当前微件库中是否有OPPO浏览器微件
        boolean browserSearchAInDB = checkThisWidgetFromDB(BROWSER_SEARCH_WIDGET_A_INTENT);
        boolean browserSearchBInDB = checkThisWidgetFromDB(BROWSER_SEARCH_WIDGET_B_INTENT);
        boolean isInCorrectLauncherMode = LauncherModeManager.getInstance().isStandardMode()
                || LauncherModeManager.getInstance().isInDrawerMode();
        DebugLog.d(TAG, "checkAndAddBrowserSearch "
                + "isInCorrectLauncherMode\uff1a\u3000" + isInCorrectLauncherMode
                + " isBrowserSearchAInDB:" + browserSearchAInDB
                + " isBrowserSearchBInDB: " + browserSearchBInDB);
        if (!browserSearchAInDB && !browserSearchBInDB && isInCorrectLauncherMode) {
            //jude if there are space above the first icon
            if (GlobalSearchWidgetHelper.getInstance(getContext()).emptyLineAboveFirstIcon())  {
                GlobalSearchWidgetHelper.getInstance(getContext()).addWidgetAboveFirstIcon();
            } else {
                final String OPPO_WEATHER = "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeatherVertical";
                LauncherAppWidgetInfo  widgetInfo = getAppwidgetInfoFromDB(OPPO_WEATHER);
                DebugLog.d(TAG, "checkAndAddBrowserSearch widgetInfo " + widgetInfo);
                //check if the OppoWeatherVetical is added to launcher
                if (widgetInfo != null
                        && !checkThisWidgetFromDB("com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeather")) {
                    GlobalSearchWidgetHelper.getInstance(getContext())
                            .changeVeticalWeatherWidget(OPPO_WEATHER,widgetInfo);
                } else {
                    //just add the default browser search widget
                    final String browserSearchWidget = "com.heytap.browser/com.android.browser.widget.DefaultSearchWidgetProvider";
                    requestAddOrDeleteAppWidget(browserSearchWidget, true, false);
                }
            }
        }
    }
}
