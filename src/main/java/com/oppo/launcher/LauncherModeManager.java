/*
 * Process-wide singleton that picks the active launcher layout mode, keeps related settings in
 * shared preferences, and hands mode-specific work (table names, layouts, loader tasks, page
 * limits) to an AbsLauncherMode built for the current mode. init must run first: it computes
 * static defaults from resources and feature flags, chooses the stored or fallback mode, builds
 * the mode object and seeds the grid sizes for each mode. setCurLauncherMode rebuilds the mode
 * object on every call and records the previous mode when Simple is entered, so
 * getLastModeBeforeChangeToSimpleMode can return to it. Most getters go through getLauncherMode,
 * which rebuilds the mode object lazily.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.util.LauncherModeUtil;
import com.oppo.launcher.mode.AbsLauncherMode;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.util.AppFeatureUtils;
import com.oppo.launcher.util.LauncherSettingsUtil;

public class LauncherModeManager {
    private static final String TAG = "LauncherModeManager";
    public static final String LAUNCHER_MODE = "launcher_mode";

    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile LauncherModeManager sInstance;

    /**
     * Set only by initParams; it stays 0 until init runs, and LauncherMode.create maps 0 to
     * Standard.
     */
    private static int sDefaultLauncherModeType;
    private static boolean sIsDefaultAddNewAppsToWorkspaceInDrawerMode;
    private static final String IS_ADD_APP_TO_WORKSPACE_FOR_DRAWER_MODE = "is_add_app_to_workspace_for_drawer_mode";
    public static final boolean DEFAULT_SHOW_INDICATED_APP_FOR_DRAWER_MODE = false;
    private static final String IS_SHOW_INDICATED_APP_FOR_DRAWER_MODE = "is_show_indicated_app_for_drawer_mode";
    private static final String IS_LAUNCHER_LAYOUT_LOCKED = "is_launcher_layout_locked";
    private static final boolean DEFAULT_LAUNCHER_LAYOUT_LOCKED = false;

    public static final String LAST_STANDARD_MODE_CELLX = "LastStandardModeCellX";
    public static final String LAST_STANDARD_MODE_CELLY = "LastStandardModeCellY";
    public static final String LAST_DRAW_MODE_CELLX = "LastDrawModeCellX";
    public static final String LAST_DRAW_MODE_CELLY = "LastDrawModeCellY";
    public static final String LAST_SIMPLE_MODE_CELLX = "LastSimpleModeCellX";
    public static final String LAST_SIMPLE_MODE_CELLY = "LastSimpleModeCellY";

    private AbsLauncherMode mAbsLauncherMode;

    /**
     * Computed once per init from the stored build string; read through isOtaVersionUpdate.
     */
    private static boolean sIsOtaVersionUpdate;

    private LauncherMode mLastLauncherMode;
    private LauncherMode mCurrentLauncherMode;
    private Context mContext;

    private SharedPreferences mSharedPreferences;

    /**
     * Constants 0, 2 and -1 are read by getLastModeBeforeChangeToSimpleMode; 0 and 2 match the
     * Standard and Drawer codes, and -1 is the value returned when nothing was saved.
     */
    private static final int NORMAL_MODE = 0;
    private static final int DRAWER_MODE = 2;
    private static final int SIMPLE_MODE = 3;
    private static final int NONE_MODE = -1;

    private static final String LAST_LAUNCHER_MODE_BEFORE_CHANGE_TO_SIMPLE = "last_mode_before_change_to_simple";

    private LauncherModeManager() {
    }

    /**
     * Takes the lock only while the instance is still null; the second null check inside stops two
     * racing threads from each creating an instance.
     */
    public static LauncherModeManager getInstance() {
        if (sInstance == null) {
            synchronized (LauncherModeManager.class) {
                if (sInstance == null) {
                    sInstance = new LauncherModeManager();
                }
            }
        }
        return sInstance;
    }

    public static boolean isDefaultAddNewAppsToWorkspaceInDrawerMode() {
        return sIsDefaultAddNewAppsToWorkspaceInDrawerMode;
    }

    /**
     * Only stored and returned here; callers set it around a mode switch and query it through
     * isChangingMode.
     */
    private boolean mIsChangingMode = false;

    /**
     * Must run before any preference getter, because getSp needs mContext. Order of precedence: a
     * stored LAUNCHER_MODE wins, then the system simple-mode check, then the computed default.
     * Example: fresh install, no stored key, simple mode reported, so type is 3 and the mode is
     * Simple.
     */
    public void init(Context context) {
        mContext = context;
        initParams(context);
        int type = sDefaultLauncherModeType;
        if (getSp().contains(LAUNCHER_MODE)) {
            type = getCurType();
        } else if (LauncherModeUtil.INSTANCE.isInSimpleMode(mContext)) {
            type = SIMPLE_MODE;
        }
        setCurLauncherMode(LauncherMode.create(type), true);
        // Writes the default only when the key is absent, so a value the user chose earlier is
        // never overwritten on later inits.
        if (!getSp().contains(IS_ADD_APP_TO_WORKSPACE_FOR_DRAWER_MODE)) {
            setAddAppToWorkSpaceForDrawerMode(sIsDefaultAddNewAppsToWorkspaceInDrawerMode);
        }
        checkAndInitModeCellData();
    }

    /**
     * Later rules override earlier ones: resource default, then the drawer feature, then the brand
     * flag on non-export builds forcing Standard, then provisioning management forcing Drawer.
     * Example: resource 0, drawer feature on, brand flag set and not export gives Standard; if
     * isManage is also true, the result is Drawer.
     */
    private static void initParams(Context context) {
        sDefaultLauncherModeType = context.getResources().getInteger(R.integer.config_default_launcher_mode);
        if (FeatureOption.isDefaultDrawerModeLauncher()) {
            sDefaultLauncherModeType = LauncherMode.Drawer.getValue();
        }
        sIsOtaVersionUpdate = initOtaVersionUpdate(context);
        if (VersionInfo.IS_REALME_BRAND && !FeatureOption.isExp()) {
            sDefaultLauncherModeType = LauncherMode.Standard.getValue();
        }
        if (ProvisionManager.getInstance().isManage()) {
            sDefaultLauncherModeType = LauncherMode.Drawer.getValue();
        }
        // Assigned only when isDefaultAddToWorkspace is true; otherwise the static keeps its
        // previous value, which is false before any assignment.
        if (AppFeatureUtils.INSTANCE.isDefaultAddToWorkspace()) {
            sIsDefaultAddNewAppsToWorkspaceInDrawerMode = context.getResources().getBoolean(R.bool.config_default_add_new_app_to_workspace_in_drawer_mode);
        }
    }

    /**
     * The previous mode is captured before the overwrite. On the first call from init it is null,
     * which saveLastModeBeforeChangeToSimpleMode ignores.
     */
    public void setCurLauncherMode(LauncherMode launcherMode, boolean isBeforeLoading) {
        mLastLauncherMode = mCurrentLauncherMode;
        mCurrentLauncherMode = launcherMode;
        if (mCurrentLauncherMode == LauncherMode.Simple) {
            saveLastModeBeforeChangeToSimpleMode(mLastLauncherMode);
        }
        // A new mode object is built on every call, so any caller still holding the old one keeps
        // the old mode's behaviour.
        mAbsLauncherMode = new AbsLauncherMode.Builder(mContext).mode(mCurrentLauncherMode).build();
        mAbsLauncherMode.saveCurrentModeType();
        // Both content URI updates run only after the fields already hold the new mode.
        LauncherSettingsUtil.updateScreenContentUri();
        LauncherSettingsUtil.updateFavoritesContentUri();
        DebugLog.d(TAG, "setCurLauncherMode mode = " + mAbsLauncherMode.indexOfLauncherMode());
    }

    private void checkAndInitModeCellData() {
        initDrawModeCellData();
        initStandardCellData();
    }

    private void initStandardCellData() {
        SharedPreferences sp = getSp();
        int oldStandardModWorkspaceX = sp.getInt(LAST_STANDARD_MODE_CELLX, 0);
        int oldStandardModWorkspaceY = sp.getInt(LAST_STANDARD_MODE_CELLY, 0);
        // If either dimension is 0, whether missing or stored as zero, both are replaced, so a
        // half-written pair is not kept. Example: X=5, Y=0 gives both values from
        // UiConfig.getDefaultLayout().
        if (oldStandardModWorkspaceX == 0 || oldStandardModWorkspaceY == 0) {
            sp.edit().putInt(LAST_STANDARD_MODE_CELLX, UiConfig.getDefaultLayout()[0])
                    .putInt(LAST_STANDARD_MODE_CELLY, UiConfig.getDefaultLayout()[1]).apply();
        }
    }

    private void initDrawModeCellData() {
        SharedPreferences sp = getSp();
        int drawModeWorkspaceX = sp.getInt(LAST_DRAW_MODE_CELLX, 0);
        int drawModeWorkspaceY = sp.getInt(LAST_DRAW_MODE_CELLY, 0);
        if (drawModeWorkspaceX == 0 || drawModeWorkspaceY == 0) {
            sp.edit().putInt(LAST_DRAW_MODE_CELLX, UiConfig.getDefaultLayout()[0]).
            putInt(LAST_DRAW_MODE_CELLY, UiConfig.getDefaultLayout()[1]).apply();
        }
    }

    /**
     * Lazily rebuilds the mode object from mCurrentLauncherMode. If init never set mContext, this
     * logs and returns null, and every method that delegates through it then fails on that null.
     */
    public AbsLauncherMode getLauncherMode() {
        if (mAbsLauncherMode == null) {
            if (mContext != null) {
                DebugLog.debug(TAG, "getLauncherMode mAbsLauncherMode = " + mAbsLauncherMode);
                mAbsLauncherMode = new AbsLauncherMode.Builder(mContext).mode(mCurrentLauncherMode).build();
            } else {
                DebugLog.e(TAG, "getLauncherMode and context is null");
            }
        }
        return mAbsLauncherMode;
    }

    public void saveCurrentModeLayout(int cellX, int cellY) {
        DebugLog.debug(TAG, "saveCurrentModeLayout x= " + cellX + "y = " + cellY);
        getLauncherMode().setCurrentModeLayoutSetting(cellX, cellY);
    }

    public int[] getCurrentModeLayout() {
        return getLauncherMode().getCurrentModeLayoutSetting();
    }

    public String getScreenTableName() {
        return getLauncherMode().screenTableName();
    }

    public String getItemTableName() {
        return getLauncherMode().itemTableName();
    }

    public LauncherMode getCurLauncherMode() {
        return mCurrentLauncherMode;
    }

    public boolean isInDrawerMode() {
        return getCurLauncherMode() == LauncherMode.Drawer;
    }

    public boolean isStandardMode() {
        return getCurLauncherMode() == LauncherMode.Standard;
    }

    public boolean isInSimpleMode() {
        return getCurLauncherMode() == LauncherMode.Simple;
    }

    private int getCurType() {
        // The fallback applies only when the key is absent; init calls this only after checking
        // that the key exists.
        return getSp().getInt(LAUNCHER_MODE, sDefaultLauncherModeType);
    }

    /**
     * Cached on first use; relies on mContext being set by init.
     */
    private SharedPreferences getSp() {
        if (mSharedPreferences == null) {
            mSharedPreferences = LauncherSharedPrefs.getLauncherPrefs(mContext);
        }
        return mSharedPreferences;
    }

    public LoaderTask getLoadertask(
            LauncherAppState app, AllAppsList allAppsList, BgDataModel dataModel, LoaderResults loaderResults) {
        return getLauncherMode().createLoadertask(app, allAppsList, dataModel, loaderResults);
    }

    public LoaderResults getLoaderResults(LauncherAppState app,
                                          BgDataModel dataModel, AllAppsList allAppsList, int workspaceLoadId,
                                          BgDataModel.Callbacks[] newCallbacks) {
        return getLauncherMode().createLoaderResults(app, dataModel, allAppsList, workspaceLoadId, newCallbacks);
    }

    public int getCurrentLauncherModeType() {
        return getLauncherMode().indexOfLauncherMode();
    }

    public int launcherMode2Type(LauncherMode launcherMode) {
        return launcherMode.getValue();
    }

    public String getLauncherModeForString() {
        return getLauncherMode().getLauncherModeForString();
    }

    public boolean isAddAppToWorkspace() {
        return getLauncherMode().needAddAppToWorkspace();
    }

    public boolean isAddAppToWorkSpaceForDrawerMode() {
        // Falls back to the computed static default when the key was never written.
        return getSp().getBoolean(IS_ADD_APP_TO_WORKSPACE_FOR_DRAWER_MODE, sIsDefaultAddNewAppsToWorkspaceInDrawerMode);
    }

    public void setAddAppToWorkSpaceForDrawerMode(boolean value) {
        getSp().edit().putBoolean(IS_ADD_APP_TO_WORKSPACE_FOR_DRAWER_MODE, value).apply();
    }

    public void setShowIndicatedAppForDrawerMode(boolean value) {
        getSp().edit().putBoolean(IS_SHOW_INDICATED_APP_FOR_DRAWER_MODE, value).apply();
    }

    public boolean isShowIndicatedAppForDrawerMode() {
        return getSp().getBoolean(IS_SHOW_INDICATED_APP_FOR_DRAWER_MODE, DEFAULT_SHOW_INDICATED_APP_FOR_DRAWER_MODE);
    }

    public void setLauncherLayoutLocked(boolean value) {
        getSp().edit().putBoolean(IS_LAUNCHER_LAYOUT_LOCKED, value).apply();
    }

    public boolean isLauncherLayoutLocked() {
        return getSp().getBoolean(IS_LAUNCHER_LAYOUT_LOCKED, DEFAULT_LAUNCHER_LAYOUT_LOCKED);
    }

    public String getFlagOfEmptyDatabaseCreated() {
        return getLauncherMode().flagOfEmptyDatabaseCreated();
    }

    public boolean needSwitchDataWhenModeChanged() {
        return getLauncherMode().needSwitchDataWhenModeChanged();
    }

    public int[] getGlobalLayoutSettings() {
        return getLauncherMode().getTargetGlobalLayoutSettings();
    }

    /**
     * Returns early if no device profile is available; otherwise it reloads the grid using the
     * current grid name.
     */
    public void initTargetIdpGrid() {
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(mContext);
        if (idp == null) {
            DebugLog.d(TAG, "initTargetIdpGrid but idp is null");
            return;
        }
        idp.initGrid(mContext, InvariantDeviceProfile.getCurrentGridName(mContext));
    }

    public void changedMode() {
        getLauncherMode().change();
    }

    public int getLandScapeChildLayout() {
        return getLauncherMode().getLandScapeChildLayout();
    }

    public int getPortraitChildLayout() {
        return getLauncherMode().getPortraitChildLayout();
    }

    public void refreshMaxId(SQLiteDatabase db) {
        getLauncherMode().refreshMaxId(db);
    }

    public int getMaxWorkspacePages() {
        return getLauncherMode().maxWorkspacePages();
    }

    public int getMaxFolderPages() {
        return getLauncherMode().maxFolderPages();
    }

    /**
     * Static and independent of the singleton's state: builds a throwaway mode object only to read
     * its screen table name for the provider URI.
     */
    public static Uri getScreenContentUri(Context context, LauncherMode launcherMode) {
        AbsLauncherMode mode = new AbsLauncherMode.Builder(context).mode(launcherMode).build();
        return Uri.parse("content://com.oppo.launcher.settings/" + mode.screenTableName());
    }

    public static Uri getItemContentUri(Context context, LauncherMode launcherMode) {
        AbsLauncherMode mode = new AbsLauncherMode.Builder(context).mode(launcherMode).build();
        return Uri.parse("content://com.oppo.launcher.settings/" + mode.itemTableName());
    }

    public boolean isChangingMode() {
        return mIsChangingMode;
    }

    public void setChangingMode(boolean isChangingMode) {
        DebugLog.i(TAG, "isChangingMode=" + isChangingMode);
        mIsChangingMode = isChangingMode;
    }

    /**
     * A null previous mode, as on the first init call, records nothing. A previous Simple mode is
     * stored as the default type instead. Example: Drawer then Simple stores 2; Simple then Simple
     * stores sDefaultLauncherModeType.
     */
    public void saveLastModeBeforeChangeToSimpleMode(LauncherMode launcherMode) {
        if (launcherMode == null) {
            return;
        }
        int value = launcherMode.getValue();
        DebugLog.i(TAG, "setLastModeBeforeChangeToSimpleMode: value=" + value);
        int type = (launcherMode == LauncherMode.Simple) ? sDefaultLauncherModeType : value;
        getSp().edit().putInt(LAST_LAUNCHER_MODE_BEFORE_CHANGE_TO_SIMPLE, type).apply();
    }

    /**
     * Stored 0 gives Standard and 2 gives Drawer; any other value, including -1 when nothing was
     * saved, falls back to create(sDefaultLauncherModeType).
     */
    public LauncherMode getLastModeBeforeChangeToSimpleMode() {
        int value = getSp().getInt(LAST_LAUNCHER_MODE_BEFORE_CHANGE_TO_SIMPLE, NONE_MODE);
        DebugLog.i(TAG, "getLastModeBeforeChangeToSimpleMode: value=" + value);
        if (value == NORMAL_MODE) {
            return LauncherMode.Standard;
        }
        if (value == DRAWER_MODE) {
            return LauncherMode.Drawer;
        }
        return LauncherMode.create(sDefaultLauncherModeType);
    }

    public static boolean isOtaVersionUpdate() {
        return sIsOtaVersionUpdate;
    }

    private static boolean initOtaVersionUpdate(Context context) {
        String sp = LauncherSharedPrefs.getString(context,
                "com.oppo.build_version", "");
        // A missing or empty stored build string counts as no update; otherwise it reports an
        // update only when the stored string differs from Build.DISPLAY.
        return !TextUtils.isEmpty(sp) && !Build.DISPLAY.equals(sp);
    }

    public void notifySceneModeToChangeState() {
        LauncherModeUtil.INSTANCE.notifySceneModeToChangeState(mContext);
    }

    public boolean canShowHotseatCenterMode() {
        return true;
    }
}
