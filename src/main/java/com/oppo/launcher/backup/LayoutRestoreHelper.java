/*
 * Restores a backed-up launcher layout into the launcher's content provider and then brings
 * launcher mode, grid size and related preferences in line with it. A caller supplies a list of
 * per-mode backup models through setRestoreData, then calls onRestoreStart, restoreLayout and
 * finally onRestoreEnd in that order. restoreLayout rewrites each mode's screen and item tables
 * through batched provider inserts, and only after that succeeds does it apply saved parameters,
 * drawer settings and any grid switch. The instance fields carry the chosen mode, the target cell
 * counts and the compact and icon-fallen flags from restoreParameter to checkToSwitchLayout, so
 * those two steps depend on running in that order.
 */
package com.oppo.launcher.backup;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.launcher3.LauncherAppWidgetHost;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.icons.GraphicsUtils;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.util.LauncherModeUtil;
import com.oppo.launcher.DbUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LaunchComponentAliasVerifier;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.backup.BackupRestoreContract.BackupItemInfo;
import com.oppo.launcher.backup.BackupRestoreContract.Constants;
import com.oppo.launcher.backup.BackupRestoreContract.DeviceLayoutParameter;
import com.oppo.launcher.backup.BackupRestoreContract.DrawerModeSetting;
import com.oppo.launcher.backup.BackupRestoreContract.LayoutParameter;
import com.oppo.launcher.backup.BackupRestoreContract.ScreenInfo;
import com.oppo.launcher.downloadApp.DownloadAppUtil;
import com.oppo.launcher.layoutArrangement.LauncherLayoutUtils;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;
import com.oppo.launcher.mode.AbsLauncherMode;
import com.oppo.launcher.settings.LauncherIconFallenFragment;
import com.oppo.launcher.toggleBar.LayoutSettingsHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds restore state across one restore session; the instance is stateful, and its data list is
 * released by onRestoreEnd, so a new list must be supplied through setRestoreData before another
 * session.
 */
public class LayoutRestoreHelper {
    /**
     * Compared against the current user handle's hash code in getProfileId to decide whether the
     * primary profile id is written.
     */
    private static final int MY_USER_HANDLE = 0;
    /**
     * Profile id written into rows when the current user handle matches MY_USER_HANDLE.
     */
    private static final long PRIMARY_PROFILE_ID = 0;
    private static final String TAG = "LayoutRestoreHelper";
    /**
     * Table cleared at restore start; the existence check is requested, so a missing table counts
     * as success.
     */
    private static final Uri URI_NEW_INSTALL_CONTENT = Uri.parse("content://com.oppo.launcher.settings/newinstall");
    /**
     * Query parameter name appended with value false by getNoNotifyUri.
     */
    private static final String PARAMETER_NOTIFY = "notify";
    public static final String RESTORE_APP_END = "com.oppo.backuprestore.restore_app_end";
    public static final String RESTORE_APP_START = "com.oppo.backuprestore.restore_app_start";

    /**
     * Cleared each time a screens list (key 0) is restored.
     */
    private final Map<Integer, Integer> mScreenIdMap = new HashMap<>();
    /**
     * Target grid width chosen by restoreParameter, possibly replaced by restoreAsDefaultMode, and
     * read by checkToSwitchLayout.
     */
    private int mNewCellCountX;
    private int mNewCellCountY;
    /**
     * Compact flag from the first model's device parameters; decides in checkToSwitchLayout
     * whether a grid switch or auto-fill runs.
     */
    private boolean mNewIsCompactLayout;
    /**
     * Icon-fallen switch from the backup, committed to preferences at the end of
     * checkToSwitchLayout regardless of success.
     */
    private boolean mNewIsIconFallenOn;
    /**
     * Set by checkToSwitchLayout when the grid changes or auto-fill runs; read only for logging in
     * reloadLauncherModel.
     */
    private boolean mSwitchLayout = false;
    /**
     * Cached by getProfileId each time it is called.
     */
    private long mProfileId;
    /**
     * Result of the database step, possibly overwritten by a grid switch or auto-fill in
     * checkToSwitchLayout.
     */
    private boolean mIsRestoreSucceed = false;
    /**
     * Mode to activate after restore, taken from device parameters and possibly replaced when this
     * system lacks that mode.
     */
    private LauncherMode mRestoreMode;
    /**
     * True when the restored mode differs from the current one, in which case restoreParameter
     * switches mode without further notification arguments beyond false.
     */
    private boolean mNeedSwitchMode = true;
    /**
     * Per-mode backup models; starts empty so onRestoreStart and restoreLayout can test isEmpty
     * before any data is set.
     */
    private List<BackupDataModel> mRestoreDataList = new ArrayList<>();
    /**
     * True only when the backup held a single Standard model that was duplicated as Drawer data in
     * onRestoreStart.
     */
    private boolean mOnlyHasStandardData = false;

    /**
     * A null argument keeps the previous list, so the empty default or an earlier list stays in
     * place.
     */
    void setRestoreData(List<BackupDataModel> dataList) {
        if (dataList != null) {
            mRestoreDataList = dataList;
        }
    }

    /**
     * Returns false without touching anything when no data was set; otherwise deletes every widget
     * id from the host, may add Drawer data, and clears the new-install table before returning
     * true.
     */
    boolean onRestoreStart(final Context context) {
        if (mRestoreDataList.isEmpty()) {
            DebugLog.w(TAG, "onRestoreStart: No data to restore, return.");
            return false;
        }

        // remove all widget in widget host
        clearAllWidgetsInWidgetHost(context);

        // Reset each session so a previous single-Standard restore does not leak into this one.
        mOnlyHasStandardData = false;
        Iterator<BackupDataModel> iterator = mRestoreDataList.iterator();
        // Runs only while the list holds exactly one model; adding the Drawer copy makes the size
        // 2, which ends the loop before the iterator is advanced again.
        while (iterator.hasNext() && mRestoreDataList.size() == 1) {
            BackupDataModel model = iterator.next();
            LauncherMode mode = model.getMode();
            if (LauncherMode.Standard == mode) {
                DebugLog.d(TAG, "onRestoreStart: Set standard mode data as drawer mode.");
                // The copy shares the Standard model's device parameters, drawer settings, layout
                // map and layout parameters, so both modes restore the same items and grid.
                BackupDataModel workModeData = new BackupDataModel();
                workModeData.setMode(LauncherMode.Drawer);
                workModeData.setDeviceLayoutParameter(model.getDeviceLayoutParameter());
                workModeData.setDrawerModeSetting(model.getDrawerModeSetting());
                workModeData.setLayoutMap(model.getLayoutMap());
                workModeData.setLayoutParameter(model.getLayoutParameter());
                // Appended after the Standard model, so index 0 still holds the Standard data that
                // restoreParameter reads device parameters from.
                mRestoreDataList.add(workModeData);
                mOnlyHasStandardData = true;
            }
        }

        DebugLog.d(TAG, "onRestoreStart, mOnlyHasStandardData:" + mOnlyHasStandardData);

        // The three-argument form is used with true, so a missing new-install table is treated as
        // already cleared.
        deleteDataInTable(context, URI_NEW_INSTALL_CONTENT, true);
        return true;
    }

    /**
     * Clears the mode's screen table first and, only if that worked, its item table through the
     * no-notify URI; returns false as soon as either clear fails.
     */
    private boolean deleteTableContent(Context context, LauncherMode mode) {
        Uri tableUri = LauncherModeManager.getScreenContentUri(context, mode);
        boolean ret = deleteDataInTable(context, tableUri);

        if (ret) {
            tableUri = getNoNotifyUri(context, mode);
            ret = deleteDataInTable(context, tableUri);
        }

        return ret;
    }

    /**
     * Returns false when no data is present; on database success it then runs component
     * verification, parameter restore, drawer settings and the grid check in that order, each
     * relying on restored rows or on state set by the one before.
     */
    public boolean restoreLayout(Context context) {
        if (mRestoreDataList.isEmpty()) {
            DebugLog.e(TAG, "restoreLayout: No restore data, return.");
            mIsRestoreSucceed = false;
            return mIsRestoreSucceed;
        }

        // The flag can still change later, because checkToSwitchLayout overwrites it with the
        // result of a grid switch or auto-fill.
        mIsRestoreSucceed = restoreDatabase(context);

        if (mIsRestoreSucceed) {
            DebugLog.d(TAG, "restoreLayout: Verify launch components.");
            // If app component name changed, verify component and update database item success.
            LaunchComponentAliasVerifier.forceVerify(context);
            LaunchComponentAliasVerifier.deleteIllegalDeepShortcutItems(context);
            // Must precede checkToSwitchLayout, which reads the cell counts and compact flag this
            // step sets.
            restoreParameter(context);
            restoreDrawerSetting(context);
            // Runs last so the grid switch works on rows already restored and verified.
            checkToSwitchLayout(context);
        }

        return mIsRestoreSucceed;
    }

    /**
     * Uses the first model whose mode is Drawer; with no Drawer model or no drawer settings
     * nothing is written and the first-load flag is left as is.
     */
    private void restoreDrawerSetting(Context context) {
        Iterator<BackupDataModel> iterator = mRestoreDataList.iterator();
        BackupDataModel drawerData = null;
        while (iterator.hasNext()) {
            BackupDataModel data = iterator.next();
            if (data != null && LauncherMode.Drawer == data.getMode()) {
                drawerData = data;
                break;
            }
        }

        if (drawerData == null) {
            return;
        }

        DrawerModeSetting drawerSetting = drawerData.getDrawerModeSetting();
        if (drawerSetting == null) {
            return;
        }

        // Both options are copied straight from the backup into the mode manager.
        boolean addAppToWorkSpace = drawerSetting.mAddAppToWorkSpace;
        boolean showIndicateApp = drawerSetting.mShowIndicateApp;

        LauncherModeManager.getInstance().setAddAppToWorkSpaceForDrawerMode(addAppToWorkSpace);
        LauncherModeManager.getInstance().setShowIndicatedAppForDrawerMode(showIndicateApp);
        // The drawer mode data has been restored, and no need to load default data as initial.
        Utilities.setFirstLoadDrawerLauncherDataFlag(context, false);

        DebugLog.d(TAG, "restoreDrawerSetting: addAppToWorkSpace: " + addAppToWorkSpace
                + ", showIndicateApp: " + showIndicateApp);
    }

    /**
     * Device-wide parameters come only from the first model; every model then contributes its own
     * per-mode cell counts unless only Standard data was present.
     */
    private void restoreParameter(Context context) {
        if (mRestoreDataList != null && !mRestoreDataList.isEmpty()) {
            // When onRestoreStart duplicated Standard data, index 0 is still the original Standard
            // model.
            BackupDataModel firstData = mRestoreDataList.get(0);
            DeviceLayoutParameter deviceParam = firstData.getDeviceLayoutParameter();
            mNewCellCountX = deviceParam.mCellXCount;
            mNewCellCountY = deviceParam.mCellYCount;
            mNewIsCompactLayout = deviceParam.mIsCompact;
            mNewIsIconFallenOn = deviceParam.mIsIconFallenOn;
            // The backed-up current mode may be replaced below by checkLauncherModeCompatibily
            // when this system does not support it.
            mRestoreMode = deviceParam.mCurrentMode;
            
            // Notify the scene mode when switching into or out of simple mode.
            if (LauncherModeManager.getInstance().getCurLauncherMode() != LauncherMode.Simple
                    && mRestoreMode == LauncherMode.Simple) {
                // Entering Simple mode from another mode sends true, leaving Simple sends false; a
                // restore that keeps the same side of Simple sends nothing.
                LauncherModeUtil.INSTANCE.notifySceneModeToChangeState(
                        context, true, true);
            } else if (LauncherModeManager.getInstance().getCurLauncherMode() == LauncherMode.Simple
                    && mRestoreMode != LauncherMode.Simple) {
                LauncherModeUtil.INSTANCE.notifySceneModeToChangeState(
                        context, false, true);
            }
            
            // When restore simple mode data to other system, switch to other mode.
            checkLauncherModeCompatibily(mRestoreMode);

            LauncherMode currentMode = LauncherModeManager.getInstance().getCurLauncherMode();
            DebugLog.d(TAG, "restoreParameter: currentMode: " + currentMode);

            // Compares after the compatibility check, so a replaced mode is the one that gets
            // activated.
            mNeedSwitchMode = currentMode != mRestoreMode;
            if (mNeedSwitchMode) {
                LauncherModeManager.getInstance().setCurLauncherMode(mRestoreMode, false);
            }

            // Saves the final target grid for the mode now current, including cell counts
            // substituted by restoreAsDefaultMode.
            LauncherModeManager.getInstance().saveCurrentModeLayout(mNewCellCountX, mNewCellCountY);

            DebugLog.d(TAG, "restoreParameter: " + "RestoreMode: " + mRestoreMode
                    + ", CellCountX: " + mNewCellCountX + ", CellCountY: " + mNewCellCountY
                    + ", IsCompactLayout: " + mNewIsCompactLayout
                    + ", NeedSwitchMode = " + mNeedSwitchMode
                    + ", mOnlyHasStandardData" + mOnlyHasStandardData
                    + ", mNewIsIconFallenOn: " + mNewIsIconFallenOn);
            
            // Single-Standard backups mark Drawer data for first-load handling and store the same
            // grid under both Standard and Drawer keys, then skip the per-mode loop; for example a
            // 4x6 backup writes 4 and 6 to all four keys.
            if (mOnlyHasStandardData) {
                Utilities.setFirstLoadDrawerLauncherDataFlag(context, true);
                SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
                prefs.edit()
                    .putInt("LastStandardModeCellX", mNewCellCountX)
                    .putInt("LastStandardModeCellY", mNewCellCountY)
                    .putInt("LastDrawModeCellX", mNewCellCountX)
                    .putInt("LastDrawModeCellY", mNewCellCountY)
                    .apply();
                return;
            }

            // Each model's own layout parameter is saved for its mode, so modes other than the
            // current one keep their own grid sizes.
            for (BackupDataModel dataModel : mRestoreDataList) {
                LauncherMode launcherMode = dataModel.getMode();
                LayoutParameter launcherParam = dataModel.getLayoutParameter();
                DebugLog.debug(TAG, "restoreParameter: " + "Mode: " + launcherMode
                        + ", LayoutParameter: " + launcherParam);

                // Models without a layout parameter leave that mode's saved grid unchanged.
                if (launcherParam != null) {
                    // Save old mode's cellCountX & cellCountY.
                    new AbsLauncherMode.Builder(context).mode(launcherMode).build()
                        .setCurrentModeLayoutSetting(
                            launcherParam.mCellXCount, launcherParam.mCellYCount);
                }
            }
        } else {
            DebugLog.w(TAG, "restoreParameter empty data!");
        }
    }

    /**
     * Both checks run; Simple on a system without Simple support, or Drawer on a system without
     * Drawer support, falls back to the default mode and its grid.
     */
    private void checkLauncherModeCompatibily(LauncherMode mode) {
        if (mode == LauncherMode.Simple && !FeatureOption.isSupportSimpleModeLauncher()) {
            DebugLog.d(TAG, "restoreParameter, current Os not support simple mode");
            restoreAsDefaultMode();
        }

        if (mode == LauncherMode.Drawer && !FeatureOption.isSupportDrawerModeLauncher()) {
            DebugLog.d(TAG, "restoreParameter, current Os not support drawer mode");
            restoreAsDefaultMode();
        }
    }

    /**
     * Replaces mRestoreMode and the target cell counts with the default mode's backed-up values,
     * or with the UI default grid when that data is absent or its grid is unsupported.
     */
    private void restoreAsDefaultMode() {
        // Picks the Drawer or Standard model depending on which one is the system default.
        BackupDataModel dataModel = getDefaultModeData();
        if (dataModel != null) {
            mRestoreMode = dataModel.getMode();
            LayoutParameter layoutParameter = dataModel.getLayoutParameter();
            boolean isLayoutValid = false;
            if (layoutParameter != null) {
                mNewCellCountX = layoutParameter.mCellXCount;
                mNewCellCountY = layoutParameter.mCellYCount;
                // A backed-up grid is kept only when UiConfig reports it supported; otherwise the
                // default grid is used, e.g. an unsupported 6x8 becomes defaultLayout[0] by
                // defaultLayout[1].
                if (UiConfig.supportLayout(mNewCellCountX, mNewCellCountY)) {
                    isLayoutValid = true;
                } else {
                    DebugLog.d(TAG, "restoreParameter, current Os not support this layout");
                }
            }

            if (!isLayoutValid) {
                int[] defaultLayout = UiConfig.getDefaultLayout();
                mNewCellCountX = defaultLayout[0];
                mNewCellCountY = defaultLayout[1];
            }
        } else {
            // Restore the default launcher mode, and return.
            mRestoreMode = FeatureOption.isDefaultDrawerModeLauncher()
                    ? LauncherMode.Drawer : LauncherMode.Standard;
            // With no model for the default mode at all, the default grid is used for the default
            // mode.
            int[] defaultLayout = UiConfig.getDefaultLayout();
            mNewCellCountX = defaultLayout[0];
            mNewCellCountY = defaultLayout[1];
        }
    }

    /**
     * Returns the first model matching the system's default mode, Drawer or Standard, or null when
     * none matches.
     */
    private BackupDataModel getDefaultModeData() {
        BackupDataModel dataModel = null;
        boolean isDefDrawerLauncher = FeatureOption.isDefaultDrawerModeLauncher();
        for (BackupDataModel data : mRestoreDataList) {
            if (isDefDrawerLauncher) {
                if (data.getMode() == LauncherMode.Drawer) {
                    dataModel = data;
                    break;
                }
            } else {
                if (data.getMode() == LauncherMode.Standard) {
                    dataModel = data;
                    break;
                }
            }
        }

        return dataModel;
    }

    /**
     * Restores each model's layout map in list order; models with an empty map are skipped, and a
     * first model whose screens list is empty makes the whole method return true without touching
     * further modes.
     */
    boolean restoreDatabase(Context context) {
        // Stays false when every model is skipped, so a list without any layout data reports
        // failure.
        boolean success = false;
        for (BackupDataModel dataModel : mRestoreDataList) {
            SparseArray<ArrayList<?>> layoutMap = dataModel.getLayoutMap();
            if (layoutMap == null || layoutMap.size() == 0) {
                DebugLog.debug(TAG, "restoreDatabase: Mode: " + dataModel.getMode()
                        + ", No layoutMap data, continue.");
                continue;
            }
            DebugLog.d(TAG, "restoreDatabase, mode:" + dataModel.getMode());

            // Checked after the empty-map skip, so only a present but empty screens list (key 0)
            // triggers this early success.
            if (isEmptyBackupData(dataModel)) {
                DebugLog.d(TAG, "restoreDatabase, backup data is empty ");
                return true;
            }
            // Create the target table if it doesn't exist, otherwise clear its content.
            Uri uri = LauncherModeManager.getItemContentUri(context, dataModel.getMode());
            // A missing table is created through a provider call; an existing one is cleared, and
            // a failed clear stops the loop with failure.
            if (!DbUtils.isTableExist(context, uri)) {
                DebugLog.d(TAG, "restoreDatabase: No target table: " + uri + ", need create it");
                Bundle param = new Bundle();
                param.putInt("launcher_mode_vaule", LauncherModeManager.getInstance()
                        .launcherMode2Type(dataModel.getMode()));
                // Asks the provider to create the item table for the mode's numeric type, passed
                // under the same key used when clearing the empty-table flag.
                Bundle result = LauncherSettings.Settings
                            .call(context.getContentResolver(), "create_specific_table",
                                    param);
                // The creation result is only logged; the restore continues into the same insert
                // step either way.
                boolean created = result.getBoolean("result");
                DebugLog.d(TAG, "create table result =  " + created);
            } else {
                // delete table content
                DebugLog.d(TAG, "delete table, mode = " + dataModel.getMode());
                // A failed clear stops all remaining modes, and the method returns failure.
                if (!deleteTableContent(context, dataModel.getMode())) {
                    DebugLog.w(TAG, "delete table fail! mode = " + dataModel.getMode());
                    success = false;
                    break;
                }
            }
            // Each model's result replaces success, so the method reports the last processed
            // model's outcome unless an earlier one broke the loop.
            success = restoreDatabase(context, dataModel);

            if (!success) {
                break;
            }
        }

        DebugLog.d(TAG, "restoreLayout: restore database " + (success ? "success!" : "failed!"));

        return success;
    }

    /**
     * True only when key 0 exists and its list is present but has no entries; a map without key 0
     * counts as not empty.
     */
    private boolean isEmptyBackupData(BackupDataModel dataModel) {
        SparseArray<ArrayList<?>> layoutMap = dataModel.getLayoutMap();
        if (layoutMap.size() > 0) {
            @SuppressWarnings("unchecked")
            ArrayList<ScreenInfo> screenInfos =
                    (ArrayList<ScreenInfo>) layoutMap.get(0);
            if (screenInfos != null && screenInfos.size() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts one model's data list by list, stopping at the first failed list; lists that are
     * null or empty are skipped and leave success unchanged.
     */
    @SuppressWarnings("unchecked")
    private boolean restoreDatabase(Context context, BackupDataModel dataModel) {
        boolean success = false;
        SparseArray<ArrayList<?>> layoutMap = dataModel.getLayoutMap();
        // SparseArray keeps keys in ascending order, so the screens list under key 0 is inserted
        // before any item lists.
        int size = layoutMap.size();
        
        for (int i = 0; i < size; i++) {
            int type = layoutMap.keyAt(i);
            ArrayList<?> dataList;

            dataList = layoutMap.get(type);
            // If every list is null or empty, success stays false and the caller treats the mode
            // as failed.
            if (dataList != null) {
                int typeSize = dataList.size();
                if (typeSize > 0) {
                    Uri uri;
                    // Type 0 holds the screens info.
                    if (type == 0) {
                        // Cleared for each screens list so entries from an earlier mode do not
                        // carry over.
                        mScreenIdMap.clear();
                        ArrayList<ScreenInfo> screenInfos = (ArrayList<ScreenInfo>) dataList;
                        uri = LauncherModeManager.getScreenContentUri(context, dataModel.getMode());
                        // Screens go to the plain screen URI, while item lists below go to the
                        // no-notify item URI.
                        success = restoreScreensData(context, screenInfos, uri);
                        if (success) {  //need clear empty table flag if launcher support restore from other launcher
                            // After screens are written, the provider is asked to clear the mode's
                            // empty-table flag, and its reported result becomes the success value.
                            Bundle param = new Bundle();
                            param.putInt("launcher_mode_vaule", LauncherModeManager.getInstance()
                                    .launcherMode2Type(dataModel.getMode()));
                            Bundle result = LauncherSettings.Settings
                                    .call(context.getContentResolver(), "clear_specific_empty_table_flag",
                                            param);
                            success = result.getBoolean("result");
                            DebugLog.d(TAG, "clear empty table flag = " + success);
                        }
                    } else {
                        // Item keys other than 0 are dispatched by restoreItemsData; the mode's
                        // to-be-restored flag decides whether deep shortcuts are re-pinned.
                        uri = getNoNotifyUri(context, dataModel.getMode());
                        success = restoreItemsData(context, type, (ArrayList<BackupItemInfo>) dataList, uri,
                                dataModel.isModeTobeRestored());
                    }

                    // A failure stops this mode immediately; remaining lists stay unwritten.
                    if (!success) {
                        DebugLog.debug(TAG, "restoreDatabase failed: Type: " + type + ", Size: " + typeSize
                                + ", Mode " + dataModel.getMode());
                        break;
                    }
                }
            }
        }

        return success;
    }

    /**
     * Always checks for the table first, so a missing table counts as cleared.
     */
    private boolean deleteDataInTable(Context context, Uri uri) {
        return deleteDataInTable(context, uri, true);
    }

    /**
     * Returns true when the table is missing (if checked), the query yields a null cursor, the
     * table is already empty, or delete removes at least as many rows as the query counted; any
     * exception yields false.
     */
    private boolean deleteDataInTable(Context context, Uri uri, boolean checkTableExists) {
        boolean success = false;
        Cursor c = null;

        try {
            if (checkTableExists) {
                if (!DbUtils.isTableExist(context, uri)) {
                    return true;
                }
            }

            // Counts rows first so the delete result can be checked against it, e.g. 12 rows
            // counted and 10 deleted is reported as a failure.
            c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                int count = c.getCount();
                if (count == 0) {
                    success = true;
                } else {
                    int deleteNum = context.getContentResolver().delete(uri, null, null);
                    if (deleteNum < count) {
                        DebugLog.d(TAG, "deleteDataInTable: failed: uri: " + uri + ", count: " + count
                                + ", deleteCount: " + deleteNum);
                    } else {
                        success = true;
                    }
                }
            } else {
                // A null cursor is treated as nothing to delete.
                success = true;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "deleteDataInTable exception: " + e);
        } finally {
            // The cursor is closed on every path, including early return and exceptions.
            IOUtils.closeSilently(c);
        }

        return success;
    }

    /**
     * Builds one insert per valid screen and applies them as a single batch; a screen whose id or
     * rank resolves negative is skipped and logged, not treated as failure.
     */
    private boolean restoreScreensData(Context context, ArrayList<ScreenInfo> screenInfos, Uri uri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (ScreenInfo screenInfo : screenInfos) {
            DebugLog.d(TAG, "restoreScreensData: screenInfo: " + screenInfo);
            // New backups supply ids and ranks directly; older ones are converted through
            // getRestoredId and getRestoredScreenRank.
            int mId = getRestoredId(screenInfo);
            int mScreenRank = getRestoredScreenRank(screenInfo);
            if (mId < 0 || mScreenRank < 0) {
                DebugLog.w(TAG, "restoreScreensData, parser screen info error! screen = " + screenInfo);
                continue;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(LauncherSettings.WorkspaceScreens._ID, mId);
            contentValues.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, mScreenRank);

            ContentProviderOperation.Builder contentProviderOperationBuilder =
                    ContentProviderOperation.newInsert(uri);
            contentProviderOperationBuilder.withValues(contentValues);
            operations.add(contentProviderOperationBuilder.build());
        }

        return DbUtils.applyBatch(context, operations);
    }

    /**
     * Dispatches by the list's key: 1, 2, 3, 4 and 6 map to applications, deep shortcuts, folders,
     * widgets and URL shortcuts; any other key leaves the result false, which stops the mode in
     * restoreDatabase.
     */
    private boolean restoreItemsData(Context context, int type, ArrayList<BackupItemInfo> items, Uri uri,
            boolean modeToBeRestored) {
        boolean success = false;
        DebugLog.debug(TAG, "restoreItemsData: Type: " + Constants.getDesc(type) + ", uri: " + uri);

        switch (type) {
            case 1:
                success = restoreApplicationsData(context, items, uri);
                break;
            case 2:
                success = restoreDeepShortcutsData(context, items, uri, modeToBeRestored);
                break;
            case 3:
                success = restoreFoldersData(context, items, uri);
                break;
            case 4:
                success = restoreWidgetsData(context, items, uri);
                break;
            case 6:
                success = restoreURLShortcutsData(context, items, uri);
                break;
        }

        return success;
    }

    /**
     * Fills in a screen id only for items whose screen id is negative and whose old screen id is
     * non-negative; all other items keep their values.
     */
    private void adjustItemScreen(BackupItemInfo itemInfo) {
        int container = itemInfo.getContainer();
        int screenId = itemInfo.getScreenId();
        // Items that already carry a valid new screen id need no conversion.
        if (screenId >= 0) {
            return;
        }

        int oldScreenId = itemInfo.getOldScreenId();
        if (oldScreenId < 0) {
            return;
        }
        DebugLog.d(TAG, "adjustItemScreen, appId = " + itemInfo.getId() + "," +
                "container = " + container + ", screenId = " + screenId + ", oldScreenId = " + oldScreenId);
        // Old hotseat items recorded with the old hotseat screen id take their cellX as the
        // screen, e.g. a hotseat app at cellX 2 gets screen 2.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                && oldScreenId == LayoutBackupHelper.HOTSEAT_SCREEN_ID) { //the widget of old version, screen is 999 ,new is cellX
            screenId = itemInfo.getCellX();
        } else if (container > 0) {
            screenId = 0; //item inside a folder
        } else {
            // Workspace items get the old id shifted by convertOldScreenIdToNewId.
            screenId = convertOldScreenIdToNewId(oldScreenId);
        }
        itemInfo.setScreenId(screenId);
    }

    /**
     * Inserts application rows in one batch; also writes the rebuilt intent and adjusted screen
     * back into each backup item, so the backup objects are changed by this call.
     */
    private boolean restoreApplicationsData(Context context, ArrayList<BackupItemInfo> items, Uri uri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int size = items.size();

        for (int i = 0; i < size; i++) {
            BackupItemInfo itemInfo = items.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put(LauncherSettings.Favorites.ITEM_TYPE, itemInfo.getItemType());
            contentValues.put(LauncherSettings.Favorites._ID, itemInfo.getId());
            contentValues.put(LauncherSettings.Favorites.TITLE, itemInfo.getTitle());
            String intent = itemInfo.getIntent();
            // When the stored intent does not parse, a launcher intent is rebuilt from package and
            // class; if either is empty the intent stays null and the row is still inserted.
            if (LayoutBackupHelper.parseIntent(intent) == null) {
                intent = makeIntentDescription(itemInfo.getPackageName(), itemInfo.getClassName());
                itemInfo.setIntent(intent);
                if (intent == null) {
                    DebugLog.e(TAG, "restoreApplicationsData: No intent description for app: " + itemInfo);
                }
            }
            contentValues.put(LauncherSettings.Favorites.INTENT, intent);
            contentValues.put(LauncherSettings.Favorites.CONTAINER, itemInfo.getContainer());
            // Must run before the screen column is read, since it may replace a negative screen
            // id.
            adjustItemScreen(itemInfo);
            contentValues.put(LauncherSettings.Favorites.SCREEN, itemInfo.getScreenId());
            contentValues.put(LauncherSettings.Favorites.CELLX, itemInfo.getCellX());
            contentValues.put(LauncherSettings.Favorites.CELLY, itemInfo.getCellY());
            contentValues.put(LauncherSettings.Favorites.SPANX, 1);
            contentValues.put(LauncherSettings.Favorites.SPANY, 1);
            contentValues.put(LauncherSettings.Favorites.RANK, itemInfo.getRank());
            // Applications use the current user's profile id, not the one stored in the backup.
            contentValues.put(LauncherSettings.Favorites.PROFILE_ID, getProfileId(context));
            contentValues.put("user_id", itemInfo.getUserId());
            // Apps still being installed also get icon type 100, the icon resource, and an icon
            // bitmap loaded from that path and flattened for storage.
            if (itemInfo.isNewInstallingApp()) {
                DebugLog.debug(TAG, "restoreApplicationsData: Restore a new installing package: "
                        + itemInfo.getPackageName() + ", " + itemInfo.getTitle()
                        + ", screen = " + itemInfo.getScreenId()
                        + ", cell:(" + itemInfo.getCellX() + ", " + itemInfo.getCellY() + ")");
                contentValues.put(LauncherSettings.Favorites.ICON_TYPE, 100);
                contentValues.put(LauncherSettings.Favorites.ICON_RESOURCE, itemInfo.getIconResource());
                contentValues.put(LauncherSettings.Favorites.RESTORED, itemInfo.getStatus());
                contentValues.put(LauncherSettings.Favorites.ICON, GraphicsUtils.flattenBitmap(
                        DownloadAppUtil.loadIconFromIconPath(context, itemInfo.getIconResource(), true)));
            }
            // Written for every app, so the status column is set whether or not the app is still
            // installing.
            contentValues.put(LauncherSettings.Favorites.RESTORED, itemInfo.getStatus());
            ContentProviderOperation.Builder contentProviderOperationBuilder =
                    ContentProviderOperation.newInsert(uri);
            contentProviderOperationBuilder.withValues(contentValues);
            operations.add(contentProviderOperationBuilder.build());
        }

        return DbUtils.applyBatch(context, operations);
    }

    /**
     * Inserts deep shortcut rows in one batch with item type 1; when rePinShortcuts is true each
     * shortcut is re-pinned while its row is being built, before the batch runs.
     */
    private boolean restoreDeepShortcutsData(Context context, ArrayList<BackupItemInfo> items, Uri uri,
            boolean rePinShortcuts) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int size = items.size();

        for (int i = 0; i < size; i++) {
            BackupItemInfo itemInfo = items.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put(LauncherSettings.Favorites.ITEM_TYPE, 1);
            contentValues.put(LauncherSettings.Favorites._ID, itemInfo.getId());
            contentValues.put(LauncherSettings.Favorites.TITLE, itemInfo.getTitle());
            contentValues.put(LauncherSettings.Favorites.INTENT, itemInfo.getIntent());
            contentValues.put(LauncherSettings.Favorites.CONTAINER, itemInfo.getContainer());
            adjustItemScreen(itemInfo);
            contentValues.put(LauncherSettings.Favorites.SCREEN, itemInfo.getScreenId());
            contentValues.put(LauncherSettings.Favorites.CELLX, itemInfo.getCellX());
            contentValues.put(LauncherSettings.Favorites.CELLY, itemInfo.getCellY());
            contentValues.put(LauncherSettings.Favorites.SPANX, 1);
            contentValues.put(LauncherSettings.Favorites.SPANY, 1);
            contentValues.put(LauncherSettings.Favorites.RANK, itemInfo.getRank());
            contentValues.put(LauncherSettings.Favorites.PROFILE_ID, getProfileId(context));
            contentValues.put("user_id", itemInfo.getUserId());
            contentValues.put(LauncherSettings.Favorites.ICON_TYPE, itemInfo.getIconType());
            contentValues.put(LauncherSettings.Favorites.RESTORED, itemInfo.getStatus());
            // Re-pinning results never affect the returned value; only the batch insert decides
            // success.
            if (rePinShortcuts) {
                rePinnedBackupShortcut(context, itemInfo);
            }
            ContentProviderOperation.Builder contentProviderOperationBuilder =
                    ContentProviderOperation.newInsert(uri);
            contentProviderOperationBuilder.withValues(contentValues);
            operations.add(contentProviderOperationBuilder.build());
        }

        return DbUtils.applyBatch(context, operations);
    }

    /**
     * Inserts URL shortcut rows with item type 6; unlike apps and deep shortcuts, the profile id
     * is taken from the backup item.
     */
    private boolean restoreURLShortcutsData(Context context, ArrayList<BackupItemInfo> items, Uri uri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int size = items.size();

        for (int i = 0; i < size; i++) {
            BackupItemInfo itemInfo = items.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put(LauncherSettings.Favorites.ITEM_TYPE, 6);
            contentValues.put(LauncherSettings.Favorites._ID, itemInfo.getId());
            contentValues.put(LauncherSettings.Favorites.TITLE, itemInfo.getTitle());
            contentValues.put(LauncherSettings.Favorites.INTENT, itemInfo.getIntent());
            contentValues.put(LauncherSettings.Favorites.CONTAINER, itemInfo.getContainer());
            adjustItemScreen(itemInfo);
            contentValues.put(LauncherSettings.Favorites.SCREEN, itemInfo.getScreenId());
            contentValues.put(LauncherSettings.Favorites.CELLX, itemInfo.getCellX());
            contentValues.put(LauncherSettings.Favorites.CELLY, itemInfo.getCellY());
            contentValues.put(LauncherSettings.Favorites.SPANX, 1);
            contentValues.put(LauncherSettings.Favorites.SPANY, 1);
            contentValues.put(LauncherSettings.Favorites.RANK, itemInfo.getRank());
            contentValues.put(LauncherSettings.Favorites.PROFILE_ID, itemInfo.getProfileId());
            contentValues.put("user_id", itemInfo.getUserId());
            contentValues.put(LauncherSettings.Favorites.ICON_TYPE, itemInfo.getIconType());
            // Icon package and resource are copied only for resource icons; other icon types store
            // only the icon type.
            if (itemInfo.getIconType() == LauncherSettings.Favorites.ICON_TYPE_RESOURCE) {
                contentValues.put(LauncherSettings.Favorites.ICON_PACKAGE, itemInfo.getIconPackage());
                contentValues.put(LauncherSettings.Favorites.ICON_RESOURCE, itemInfo.getIconResource());
            }
            contentValues.put(LauncherSettings.Favorites.RESTORED, itemInfo.getStatus());
            ContentProviderOperation.Builder contentProviderOperationBuilder =
                    ContentProviderOperation.newInsert(uri);
            contentProviderOperationBuilder.withValues(contentValues);
            operations.add(contentProviderOperationBuilder.build());
        }

        return DbUtils.applyBatch(context, operations);
    }

    /**
     * Inserts folder rows with item type 3 and 1x1 spans; the recommend id is stored for every
     * item table except the one whose URI contains the Simple-mode table name.
     */
    private boolean restoreFoldersData(Context context, ArrayList<BackupItemInfo> items, Uri uri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int size = items.size();

        for (int i = 0; i < size; i++) {
            BackupItemInfo itemInfo = items.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put(LauncherSettings.Favorites.ITEM_TYPE, 3);
            contentValues.put(LauncherSettings.Favorites._ID, itemInfo.getId());
            contentValues.put(LauncherSettings.Favorites.TITLE, itemInfo.getTitle());
            contentValues.put(LauncherSettings.Favorites.CONTAINER, itemInfo.getContainer());
            adjustItemScreen(itemInfo);
            contentValues.put(LauncherSettings.Favorites.SCREEN, itemInfo.getScreenId());
            contentValues.put(LauncherSettings.Favorites.CELLX, itemInfo.getCellX());
            contentValues.put(LauncherSettings.Favorites.CELLY, itemInfo.getCellY());
            contentValues.put(LauncherSettings.Favorites.SPANX, 1);
            contentValues.put(LauncherSettings.Favorites.SPANY, 1);
            if (uri.toString().contains("singledesktopitems_simple")) {
                //case: simple mode not recommend folder
            } else {
                contentValues.put("recommendId", itemInfo.getRecommendId());
            }
            ContentProviderOperation.Builder contentProviderOperationBuilder =
                    ContentProviderOperation.newInsert(uri);
            contentProviderOperationBuilder.withValues(contentValues);
            operations.add(contentProviderOperationBuilder.build());
        }

        return DbUtils.applyBatch(context, operations);
    }

    /**
     * Inserts widget rows with item type 5, resolving the provider component from old or new
     * backup fields and marking each row's status so the backed-up widget id is not reused.
     */
    private boolean restoreWidgetsData(Context context, ArrayList<BackupItemInfo> items, Uri uri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int size = items.size();

        for (int i = 0; i < size; i++) {
            BackupItemInfo itemInfo = items.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put(LauncherSettings.Favorites.ITEM_TYPE, 5);
            contentValues.put(LauncherSettings.Favorites._ID, itemInfo.getId());
            String provider = itemInfo.getAppWidgetProvider();
            // Backups without a provider string derive it from the intent when it unflattens as
            // package/class, else from the item's package and class fields; if either name is
            // empty the provider stays empty and only a warning is logged.
            if (TextUtils.isEmpty(provider)) { //update old backup data, use Intent instead
                String intent = itemInfo.getIntent();
                ComponentName cn = ComponentName.unflattenFromString(intent);
                String pkgName;
                String clsName;
                if (cn != null) {
                    pkgName = cn.getPackageName();
                    clsName = cn.getClassName();
                } else {
                    pkgName = itemInfo.getPackageName();
                    clsName = itemInfo.getClassName();
                }
                if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(clsName)) {
                    provider = new ComponentName(pkgName, clsName).flattenToString();
                } else {
                    DebugLog.w(TAG, "restoreWidgetsData, get widget pkg and cls name fail! intent = " + intent);
                }
            } else {    //move the old weather widget provider to the alarm clock package
                // A provider from one specific legacy package is re-homed to another package with
                // the same class name; providers from any other package pass through unchanged.
                ComponentName cn = ComponentName.unflattenFromString(provider);
                String pkgName = null;
                if (cn != null) {
                    pkgName = cn.getPackageName();
                }
                if ("com.coloros.widget.smallweather".equals(pkgName)) {
                    String clsName = cn.getClassName();
                    provider = new ComponentName("com.coloros.alarmclock", clsName).flattenToString();
                }
            }
            contentValues.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, provider);
            contentValues.put(LauncherSettings.Favorites.CONTAINER, itemInfo.getContainer());
            adjustItemScreen(itemInfo);
            contentValues.put(LauncherSettings.Favorites.SCREEN, itemInfo.getScreenId());
            contentValues.put(LauncherSettings.Favorites.CELLX, itemInfo.getCellX());
            contentValues.put(LauncherSettings.Favorites.CELLY, itemInfo.getCellY());
            // Widgets keep their backed-up spans, unlike the other item types, which are forced to
            // 1x1.
            contentValues.put(LauncherSettings.Favorites.SPANX, itemInfo.getSpanX());
            contentValues.put(LauncherSettings.Favorites.SPANY, itemInfo.getSpanY());
            contentValues.put(LauncherSettings.Favorites.APPWIDGET_ID, itemInfo.getAppWidgetId());
            // Two flag bits are ORed onto the backup status, so existing bits are kept; for
            // example status 0 becomes 0x21, i.e. 33.
            int restored = itemInfo.getStatus() | 1 | 0x20; //the old widget id can't be reused
            contentValues.put(LauncherSettings.Favorites.RESTORED, restored);
            DebugLog.d(TAG, "restoreWidgetsData, set widget id valid! uri = " + uri.getPath()
                    + (",provider = " + itemInfo.getIntent()));
            ContentProviderOperation.Builder contentProviderOperationBuilder =
                    ContentProviderOperation.newInsert(uri);
            contentProviderOperationBuilder.withValues(contentValues);
            operations.add(contentProviderOperationBuilder.build());
        }

        return DbUtils.applyBatch(context, operations);
    }

    /**
     * Syncs each restored mode's data, then compares the target grid with the current one,
     * switching or auto-filling for compact layouts, and finally saves the grid and compact flag
     * that the outcome allows.
     */
    private void checkToSwitchLayout(Context context) {
        if (mRestoreDataList != null) {
            // Runs for every model in the list, including a Drawer copy made from Standard data.
            for (BackupDataModel dataModel : mRestoreDataList) {
                LauncherMode launcherMode = dataModel.getMode();
                LauncherLayoutUtils.syncDataForLauncherMode(context, launcherMode);
            }
        }

        // Stays false unless the restore still counts as succeeded after the switch step, so a
        // failure saves a non-compact layout.
        boolean fallBackCompactLayout = false;
        boolean isCurrentCompactLayout = LauncherSharedPrefs.getBoolean(context,
                "layout_is_compact", false);
        boolean isCurrentIconFallenOn = LauncherSharedPrefs.getBoolean(context,
                "sp_key_icon_fallen_switch", LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
        // Element 0 is the current column count and element 1 the row count, compared with the
        // target below.
        int[] oldCellCount = UiConfig.getCurrentLayoutSettings(context);
        DebugLog.d(TAG, "checkToSwitchLayout: "
                + "oldCellCountX: " + oldCellCount[0] + ", oldCellCountY: " + oldCellCount[1]
                + ", isCurrentCompactLayout: " + isCurrentCompactLayout
                + ", isCurrentIconFallenOn: " + isCurrentIconFallenOn
                + ", mNewCellCountX: " + mNewCellCountX + ", mNewCellCountY: " + mNewCellCountY
                + ", mNewIsCompactLayout: " + mNewIsCompactLayout
                + ", mNewIsIconFallenOn: " + mNewIsIconFallenOn);
        // Compact targets with a different grid switch layout first; with the same grid, auto-fill
        // runs only when the current layout is not already compact.
        if (mNewIsCompactLayout) {
            boolean isSameLayout = oldCellCount[0] == mNewCellCountX
                    && oldCellCount[1] == mNewCellCountY;
            // The switch result replaces mIsRestoreSucceed, so a failed switch makes restoreLayout
            // return false even though the database was written.
            if (!isSameLayout) {
                // Need switch to new layout first.
                mIsRestoreSucceed = LauncherLayoutUtils.switchCellsLayout(context, mNewCellCountX, mNewCellCountY);
                mSwitchLayout = true;
            } else if (!isCurrentCompactLayout) {
                // Only one-page need do auto-fill.
                mIsRestoreSucceed = LauncherLayoutUtils.doAutoFill(context);
                mSwitchLayout = true;
            }
        } else {
            // Non-compact layout only records whether the cell count changed.
            if (oldCellCount[0] != mNewCellCountX || oldCellCount[1] != mNewCellCountY) {
                // No layout work runs here; only the flag is set, e.g. current 4x6 with target 5x6
                // sets it.
                mSwitchLayout = true;
            }
        }

        // The default grid is what gets saved when the restore is no longer considered successful.
        int[] defaultLayout = UiConfig.getDefaultLayout();
        int fallBackCellingX = defaultLayout[0];
        int fallBackCellingY = defaultLayout[1];

        // On success the restored grid and compact flag are saved, e.g. 5x6 compact; on failure
        // the default grid and non-compact.
        if (mIsRestoreSucceed) {
            fallBackCellingX = mNewCellCountX;
            fallBackCellingY = mNewCellCountY;
            fallBackCompactLayout = mNewIsCompactLayout;
        }

        // Saved after the switch decision so the stored grid matches what the workspace now uses.
        LayoutSettingsHelper.saveLayoutInfo(context, fallBackCellingX, fallBackCellingY);

        LauncherSharedPrefs.putBoolean(context, "layout_is_compact", fallBackCompactLayout);
        // The icon-fallen value is committed synchronously, while the compact flag uses the
        // ordinary put.
        LauncherSharedPrefs.putBooleanCommit(context, "sp_key_icon_fallen_switch", mNewIsIconFallenOn);
    }

    /**
     * Re-initialises layout arrangement only on success, then always asks the provider to run its
     * post-restore check with the result and tells the mode manager the mode data changed.
     */
    private void reloadLauncherModel(Context context, boolean isSucceed) {
        DebugLog.d(TAG, "reloadLauncherModel: RestoreSucceed: " + isSucceed
                + ", SwitchLayout: " + mSwitchLayout);

        if (isSucceed) {
            // If the database was successfully restored, reinitialize the layout arrangement type
            LayoutUtilsManager.initLayoutArrangementType(context);
        }

        // The provider call runs even after failure so the provider sees the restore result either
        // way.
        ContentResolver resolver = context.getContentResolver();
        Bundle param = new Bundle();
        param.putBoolean("restore_result", isSucceed);
        LauncherSettings.Settings.call(resolver, "checkAfterRestore", param);
        // Notify launcher mode data changed.
        LauncherModeManager.getInstance().changedMode();
    }

    /**
     * Releases the restore data and reloads the launcher model; shouldReleaseData is only logged.
     */
    void onRestoreEnd(final Context context, final boolean isSucceed, final boolean shouldReleaseData) {
        // The list is set to null, so a later session needs setRestoreData with a new list before
        // onRestoreStart.
        if (mRestoreDataList != null) {
            mRestoreDataList.clear();
            mRestoreDataList = null;
        }

        // Runs after the data is released, since reloading relies only on the success flag and
        // stored preferences.
        reloadLauncherModel(context, isSucceed);
        DebugLog.d(TAG, "onRestoreEnd: Succeess: " + isSucceed
                + ", isFromCloud: " + shouldReleaseData);
    }

    /**
     * Builds the mode's item-table URI with notify=false appended, e.g. a table named T gives the
     * settings authority path T?notify=false.
     */
    private static Uri getNoNotifyUri(Context context, LauncherMode mode) {
        AbsLauncherMode launcherMode = new AbsLauncherMode.Builder(context).mode(mode).build();
        String tableName = launcherMode.itemTableName();
        String uriString = "content://com.oppo.launcher.settings/" + tableName + "?"
                + PARAMETER_NOTIFY + "=false";
        return Uri.parse(uriString);
    }

    /**
     * Returns a launcher main intent as a URI string for the given component with new-task and
     * reset-task flags, or null when either name is empty.
     */
    public static String makeIntentDescription(String pkgName, String clsName) {
        String intentDescription = null;
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(clsName)) {
            ComponentName cn = new ComponentName(pkgName, clsName);
            return new Intent(Intent.ACTION_MAIN, null)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(cn)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    .toUri(0);
        }

        return intentDescription;
    }

    /**
     * Returns 0 for the user whose handle hash code equals MY_USER_HANDLE and otherwise that
     * user's serial number from UserCache; the value is also cached in mProfileId.
     */
    private long getProfileId(Context context) {
        long serialNumber = UserCache.INSTANCE.get(context).getSerialNumberForUser(Process.myUserHandle());
        if ((Process.myUserHandle().hashCode() == MY_USER_HANDLE)) {
            mProfileId = PRIMARY_PROFILE_ID;
        } else {
            mProfileId = serialNumber;
        }
        return mProfileId;
    }

    /**
     * Prefers the backup's new id; when that is -1 the old screen id is converted, e.g. an old id
     * equal to the start constant becomes 0.
     */
    private int getRestoredId(ScreenInfo screenInfo) {
        int mId = -1;
        mId = screenInfo.mNewId;
        if (mId == -1) {
            mId = convertOldScreenIdToNewId(screenInfo.mOldScreenId);
        }
        return mId;
    }

    /**
     * Prefers the new rank; when it is -1 and an old screen number exists, that number is used,
     * e.g. new -1 and old 2 gives 2, while both -1 gives -1 and the screen is skipped.
     */
    private int getRestoredScreenRank(ScreenInfo screenInfo) {
        int mScreenRank = -1;
        mScreenRank = screenInfo.mNewScreenRank;
        if (mScreenRank == -1 && screenInfo.mOldScreenNum != -1) {  //old version backup data
            mScreenRank = screenInfo.mOldScreenNum;
        }
        return mScreenRank;
    }

    /**
     * Ids at or above the start constant are shifted down by it, so one 3 above the constant
     * becomes 3; lower ids pass through unchanged.
     */
    static int convertOldScreenIdToNewId(int id) {
        return (id >= LayoutBackupHelper.COLOROS_60_START_SCREEN_ID)
                ? id - LayoutBackupHelper.COLOROS_60_START_SCREEN_ID : id;
    }

    /**
     * Returns the live list, or null after onRestoreEnd.
     */
    List<BackupDataModel> getRestoreDataList() {
        return mRestoreDataList;
    }

    /**
     * Deletes every app widget id currently allocated to a fresh launcher widget host before data
     * is restored; a null id array deletes nothing.
     */
    private void clearAllWidgetsInWidgetHost(Context context) {
        LauncherAppWidgetHost widgetHost = new LauncherAppWidgetHost(context);
        int[] appWidgetIds = widgetHost.getAppWidgetIds();
        DebugLog.d(TAG, "clear widget, ids = " + Arrays.toString(appWidgetIds));
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                widgetHost.deleteAppWidgetId(appWidgetIds[i]);
            }
        }
    }

    /**
     * Unpins and re-pins one backed-up deep shortcut, then queries whether it is now pinned; any
     * missing piece or parse error only returns or logs and never fails the restore.
     */
    private void rePinnedBackupShortcut(Context context, BackupItemInfo itemInfo) {
        // Items without an intent string are skipped.
        if (itemInfo == null || TextUtils.isEmpty(itemInfo.getIntent())) {
            return;
        }

        DebugLog.d(TAG, "rePinnedBackupShortcut, itemInfo = " + itemInfo);
        Intent intent = null;
        try {
            /*Intent.parseUri may throw URISyntaxException which has to catch explicitly*/
            intent = Intent.parseUri(itemInfo.getIntent(), 0);
            // Both the shortcut id extra and the intent's package are required; either one missing
            // ends the method with a warning.
            if (intent == null) {
                DebugLog.w(TAG, "rePinnedBackupShortcut, intent is null! itemInfo = " + itemInfo);
                return;
            }
            String shortcutId = intent.getStringExtra("shortcut_id");
            if (TextUtils.isEmpty(shortcutId)) {
                DebugLog.w(TAG, "rePinnedBackupShortcut, shortcutId is empty! itemInfo = " + itemInfo);
                return;
            }
            List<String> shortcutIds = new ArrayList<>();
            shortcutIds.add(shortcutId);
            String pkgName = intent.getPackage();
            if (TextUtils.isEmpty(pkgName)) {
                DebugLog.w(TAG, "rePinnedBackupShortcut, pkgName is empty! itemInfo = " + itemInfo);
                return;
            }
            // The shortcut key uses the user handle built from the backup's user id, not the
            // current user.
            UserHandle userHandle = new UserHandle(itemInfo.getUserId());
            ShortcutKey shortcutKey = ShortcutKey.fromIntent(intent, userHandle);

            DeepShortcutManager manager = DeepShortcutManager.getInstance(context);
            // Unpinning before pinning makes the pin call act on the shortcut even if a stale pin
            // already exists.
            manager.unpinShortcut(shortcutKey);
            manager.pinShortcut(shortcutKey);
            // The pin result is read right after pinShortcut, before the query call can change the
            // manager's last-call state.
            boolean rePinResult = manager.wasLastCallSuccess();
            List<ShortcutInfo> shortcutInfo =
                    manager.queryForPinnedShortcuts(pkgName, shortcutIds, userHandle);
            // An empty query result is only logged; the row is still inserted by the caller.
            if (shortcutInfo == null || shortcutInfo.isEmpty()) {
                DebugLog.w(TAG, "rePinnedBackupShortcut, maybe it is a dynamic shortcut or app uninstalled, can't restore! pkg = " + pkgName);
            }
            DebugLog.d(TAG, "rePinnedBackupShortcut, result = " + rePinResult +
                    ", intent = " + itemInfo.getIntent());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
