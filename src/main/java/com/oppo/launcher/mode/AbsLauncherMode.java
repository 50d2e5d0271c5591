/*
 * Represents one launcher layout mode. Each subclass supplies its own table names, preference keys
 * and preview layouts, and the base class supplies the shared logic. That logic hands out new item
 * and screen ids by incrementing cached table maxima, compares this mode's saved grid size with
 * the global layout setting, and creates the loader task and results that load and bind the
 * workspace. The id counters must first be filled from the database through checkAndInit*,
 * initialize* or refreshMaxId; until then generateNew*Id throws. The nested Builder turns a
 * LauncherMode value into the matching subclass.
 */
package com.oppo.launcher.mode;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.provider.LauncherDbUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.UiConfig;

/**
 * <br> ClassName: com.oppo.launcher.mode.AbsLauncherMode
 * <br> Description: 启动器模式抽象类
 * <br>
 */
public abstract class AbsLauncherMode {
    private static final String TAG = "AbsLauncherMode";
    /**
     * Page limits returned by maxWorkspacePages and maxFolderPages; a subclass changes them by
     * overriding those methods rather than these constants.
     */
    private static final int MAX_WORKSPACE_PAGES = 27;
    private static final int MAX_FOLDER_PAGES = 9;

    protected Context mContext;

    // Cached max ids of the item and screen tables; -1 until initialized.
    private int mMaxItemId = -1;
    private int mMaxScreenId = -1;

    private SharedPreferences mSharedPreferences;

    /**
     * The application context is kept so that a long-lived mode object does not hold on to the
     * caller's context.
     */
    AbsLauncherMode(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Raises the cached maximum to the row's _id when name is this mode's item or screen table,
     * and ignores any other table. For example, with a cached max of 12, inserting _id 20 moves it
     * to 20, and a later _id 5 leaves it at 20. This keeps generated ids above ids that were
     * inserted directly. values must carry an integer _id.
     */
    public void checkId(String name, ContentValues values) {
        // Keep track of the set of favorites ids we've seen
        int id = values.getAsInteger("_id");
        if (name.equals(itemTableName())) {
            mMaxItemId = Math.max(id, mMaxItemId);
        } else if (name.equals(screenTableName())) {
            mMaxScreenId = Math.max(id, mMaxScreenId);
        }
    }

    /**
     * Creates a new LoaderTask to load the workspace in the background.
     */
    public LoaderTask createLoadertask(LauncherAppState app, AllAppsList allAppsList,
            BgDataModel bgAllAppsList, LoaderResults loaderResults) {
        return new LoaderTask(app, allAppsList, bgAllAppsList, loaderResults);
    }

    /**
     * Creator {@link LoaderResults}
     */
    public LoaderResults createLoaderResults(LauncherAppState app, BgDataModel bgAllAppsList,
            AllAppsList allAppsList, int synchronouslyBindPage,
            BgDataModel.Callbacks[] callbacksList) {
        // The base results ignore synchronouslyBindPage; only the drawer override passes it on.
        return new LoaderResults(app, bgAllAppsList, allAppsList, callbacksList);
    }

    /**
     * check and init max item id
     * @param db
     */
    public void checkAndInitMaxItemId(SQLiteDatabase db) {
        // -1 marks the counter as never loaded, so the database is queried only once; later calls
        // keep the value already advanced by generateNewItemId.
        if (mMaxItemId == -1) {
            mMaxItemId = initializeMaxItemId(db);
        }
    }

    /**
     * check and init max screen id
     * @param db
     */
    public void checkAndInitMaxScreenId(SQLiteDatabase db) {
        if (mMaxScreenId == -1) {
            mMaxScreenId = initializeMaxScreenId(db);
        }
    }

    /**
     * Pre-increments the cached maximum, so a cached 41 returns 42 and leaves 42 cached. A
     * negative value means no initialization has run, and the method throws instead of handing out
     * a colliding id.
     */
    public int generateNewItemId() {
        if (mMaxItemId < 0) {
            DebugLog.d(TAG, stringOfFormatMode()
                    + " Error: max item id was not initialized");
            throw new RuntimeException(stringOfFormatMode()
                    + " Error: max item id was not initialized");
        }
        mMaxItemId += 1;
        return mMaxItemId;
    }

    public int generateNewScreenId() {
        if (mMaxScreenId < 0) {
            throw new RuntimeException(stringOfFormatMode()
                    + " Error: max screen id was not initialized");
        }
        mMaxScreenId += 1;
        return mMaxScreenId;
    }

    /**
     * Runs SELECT MAX(_id) on this mode's item table through LauncherProvider.getMaxId, and both
     * caches and returns the result.
     */
    public int initializeMaxItemId(SQLiteDatabase db) {
        mMaxItemId = LauncherProvider.getMaxId(db, "SELECT MAX(%1$s) FROM %2$s",
                "_id", itemTableName());
        return mMaxItemId;
    }

    public int initializeMaxScreenId(SQLiteDatabase db) {
        mMaxScreenId = LauncherProvider.getMaxId(db, "SELECT MAX(%1$s) FROM %2$s",
                "_id", screenTableName());
        return mMaxScreenId;
    }

    /**
     * Overrides the cached screen maximum directly; the next generateNewScreenId returns id + 1.
     */
    public void setMaxScreenId(int id) {
        mMaxScreenId = id;
    }

    /**
     * Unlike checkAndInit*, this always re-queries. If a table does not exist, its counter is left
     * unchanged and the case is only logged.
     */
    public void refreshMaxId(SQLiteDatabase db) {
        if (LauncherDbUtils.tableExists(db, itemTableName())) {
            mMaxItemId = initializeMaxItemId(db);
        } else {
            DebugLog.d(TAG, stringOfFormatMode()
                    + " favorites table not exist");
        }
        if (LauncherDbUtils.tableExists(db, screenTableName())) {
            mMaxScreenId = initializeMaxScreenId(db);
        } else {
            DebugLog.d(TAG, stringOfFormatMode()
                    + " workspacescreens table not exist");
        }
    }

    /**
     * A data switch is needed when the global column count (index 0) or row count (index 1)
     * differs from what this mode last saved, or when the layout_is_compact preference is true.
     */
    public boolean needSwitchDataWhenModeChanged() {
        // Restore from SharedPreferences
        int[] targetSettings = getTargetGlobalLayoutSettings();
        int[] currentSettings = getCurrentModeLayoutSetting();
        boolean configurationChanged = getSp().getBoolean("layout_is_compact", false);
        return targetSettings[0] != currentSettings[0]
                || targetSettings[1] != currentSettings[1]
                || configurationChanged;
    }

    public int[] getTargetGlobalLayoutSettings() {
        return UiConfig.getCurrentLayoutSettings(mContext);
    }

    /**
     * Reads this mode's saved column and row counts; any value never saved falls back to
     * UiConfig's default layout.
     */
    public int[] getCurrentModeLayoutSetting() {
        int[] settings = new int[2];
        int[] defaultSettings = UiConfig.getDefaultLayout();
        settings[0] = getSp().getInt(flagOfModeCellX(), defaultSettings[0]);
        settings[1] = getSp().getInt(flagOfModeCellY(), defaultSettings[1]);
        return settings;
    }

    /**
     * apply() writes to disk asynchronously; saveCurrentModeType below uses commit(), which writes
     * synchronously.
     */
    public void setCurrentModeLayoutSetting(int x, int y) {
        getSp().edit()
                .putInt(flagOfModeCellX(), x)
                .putInt(flagOfModeCellY(), y)
                .apply();
    }

    public void saveCurrentModeType() {
        getSp().edit()
                .putInt("launcher_mode", indexOfLauncherMode())
                .commit();
    }

    /**
     * <br> Description: 进行模式切换
     */
    public void change() {
        // Re-applies the grid through the device profile; a null profile is only logged and
        // nothing changes.
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(mContext);
        if (idp == null) {
            DebugLog.d(TAG, stringOfFormatMode() + "change but idp is null");
            return;
        }
        idp.setCurrentGridManual(mContext);
    }

    /**
     * The base label is the standard-mode string. It is also used as the bracketed prefix in this
     * class's log and exception messages.
     */
    public String getLauncherModeForString() {
        return mContext.getResources().getString(R.string.launcher_mode_standard);
    }

    public int indexOfLauncherMode() {
        return mode().getValue();
    }

    /**
     * Fetched lazily on first use and cached for the life of the object.
     */
    protected SharedPreferences getSp() {
        if (mSharedPreferences == null) {
            mSharedPreferences = LauncherSharedPrefs.getLauncherPrefs(mContext);
        }
        return mSharedPreferences;
    }

    private String stringOfFormatMode() {
        return "[" + getLauncherModeForString() + "]";
    }

    /**
     * Per-mode table names used by id tracking, max-id queries and table-existence checks.
     */
    public abstract String itemTableName();

    public abstract String screenTableName();

    public abstract String flagOfEmptyDatabaseCreated();

    /**
     * Preference keys under which this mode's last column and row counts are stored.
     */
    protected abstract String flagOfModeCellX();

    protected abstract String flagOfModeCellY();

    public abstract int getPortraitChildLayout();

    public abstract int getLandScapeChildLayout();

    public abstract LauncherMode mode();

    //related to Workspace
    public int maxWorkspacePages() {
        return MAX_WORKSPACE_PAGES;
    }

    //related to Folder
    public int maxFolderPages() {
        return MAX_FOLDER_PAGES;
    }

    /**
     * The base mode always adds apps to the workspace; the drawer mode asks its manager instead.
     */
    public boolean needAddAppToWorkspace() {
        return true;
    }

    public static class Builder {
        private Context mContext;
        private LauncherMode mLauncherMode;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder mode(LauncherMode launcherMode) {
            mLauncherMode = launcherMode;
            return this;
        }

        public Builder mode(int modeIndex) {
            mLauncherMode = LauncherMode.create(modeIndex);
            return this;
        }

        /**
         * Drawer and Simple get their own classes. Any other value, including null when mode() was
         * never called, yields StandardLauncherMode.
         */
        public AbsLauncherMode build() {
            if (mLauncherMode == LauncherMode.Drawer) {
                return new DrawerLauncherMode(mContext);
            }
            if (mLauncherMode == LauncherMode.Simple) {
                return new SimpleLauncherMode(mContext);
            }
            return new StandardLauncherMode(mContext);
        }
    }
}
