/*
 * Reads one launcher mode's screen and item tables through a content provider and turns them into
 * a BackupDataModel: category lists plus layout, device and drawer settings. onStartBackup opens
 * two cursors for the chosen mode. createBackupData then reads the screen cursor first, mapping
 * each screen id to an "old" screen id offset by 1000, and only if that succeeds reads the item
 * cursor, sorting rows into application, deep shortcut, folder, widget and other lists. Items
 * inside desktop folders then take the old screen id of their folder's screen. Both cursors are
 * closed after one pass, so each createBackupData call needs a fresh onStartBackup before it.
 */
package com.oppo.launcher.backup;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.IOUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.backup.BackupRestoreContract.BackupItemInfo;
import com.oppo.launcher.backup.BackupRestoreContract.DeviceLayoutParameter;
import com.oppo.launcher.backup.BackupRestoreContract.DrawerModeSetting;
import com.oppo.launcher.backup.BackupRestoreContract.LayoutParameter;
import com.oppo.launcher.backup.BackupRestoreContract.ScreenInfo;
import com.oppo.launcher.downloadApp.ColorPackageInstallInfo;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.mode.AbsLauncherMode;
import com.oppo.launcher.settings.LauncherIconFallenFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the state of one backup pass: the mode being backed up, the two open cursors and the
 * category lists gathered from them.
 */
public class LayoutBackupHelper {
    private static final String TAG = "LayoutBackupHelper";

    /**
     * Decides which screen and item URIs are queried, which item projection is used and whether
     * the recommend id column is read.
     */
    private LauncherMode mMode;
    /**
     * Filled by the generate methods under integer keys: 0 screens, 1 applications, 2 deep
     * shortcuts, 3 folders, 4 widgets, 6 other shortcuts. It is handed to the model only when both
     * generate methods succeed.
     */
    private SparseArray<ArrayList<?>> mLayoutDataMap;
    // --------------------static------------------------------
    // index of "_id" in the item projection
    private static final int ID_INDEX = 0;
    // index of "itemType" in the item projection
    private static final int ITEM_TYPE_INDEX = 1;
    // index of "title" in the item projection
    private static final int TITLE_INDEX = 2;
    // index of "intent" in the item projection
    private static final int INTENT_INDEX = 3;
    // index of "container" in the item projection
    private static final int CONTAINER_INDEX = 4;
    // index of "screen" in the item projection
    private static final int SCREEN_INDEX = 5;
    // index of "cellX" in the item projection
    private static final int CELLX_INDEX = 6;
    // index of "cellY" in the item projection
    private static final int CELLY_INDEX = 7;
    // index of "rank" in the item projection
    private static final int RANK_INDEX = 8;
    // index of "profileId" in the item projection
    private static final int PROFILE_ID_INDEX = 9;
    // index of "iconType" in the item projection
    private static final int ICON_TYPE_INDEX = 10;
    // index of "iconPackage" in the item projection
    private static final int ICON_PACKAGE_INDEX = 11;
    // index of "iconResource" in the item projection
    private static final int ICON_RESOURCE_INDEX = 12;
    // index of "spanX" in the item projection
    private static final int SPANX_INDEX = 13;
    // index of "spanY" in the item projection
    private static final int SPANY_INDEX = 14;
    // index of "appWidgetId" in the item projection
    private static final int APPWIDGET_ID_INDEX = 15;
    // index of "appWidgetProvider" in the item projection
    private static final int APPWIDGET_PROVIDER_INDEX = 16;
    //is restored item
    private static final int RESTORED_INDEX = 17;

    /**
     * Index of user_id, which both item projections contain.
     */
    private static final int USER_ID_INDEX = 18;

    /**
     * Index of recommendId, which only ITEM_PROJECTION has; a simple-mode cursor has just 19
     * columns, so this index is read only outside simple mode.
     */
    private static final int FOLDER_RECOMMEND_ID = 19;

    /**
     * Columns read from the screen table; the query orders rows by screenRank, so screens are read
     * in rank order.
     */
    private static final String[] SCREEN_PROJECTION = new String[]{
            "_id",
            "screenRank"
    };

    /**
     * Positions of _id and screenRank within SCREEN_PROJECTION.
     */
    private static final int SCREEN_ID_INDEX = 0;
    private static final int SCREEN_RANK_INDEX = 1;

    // normal mode item projection
    private static final String[] ITEM_PROJECTION = new String[]{
            "_id",
            "itemType",
            "title",
            "intent",
            "container",
            "screen",
            "cellX",
            "cellY",
            "rank",
            "profileId",
            "iconType",
            "iconPackage",
            "iconResource",
            "spanX",
            "spanY",
            "appWidgetId",
            "appWidgetProvider",
            "restored",
            "user_id",
            "recommendId",
    };

    // simple mode item projection
    private static final String[] ITEM_PROJECTION_SIMPLE = new String[]{
            "_id",
            "itemType",
            "title",
            "intent",
            "container",
            "screen",
            "cellX",
            "cellY",
            "rank",
            "profileId",
            "iconType",
            "iconPackage",
            "iconResource",
            "spanX",
            "spanY",
            "appWidgetId",
            "appWidgetProvider",
            "restored",
            "user_id",
    };

    /**
     * Opened by onStartBackup, then each is read once and closed by its matching generate method;
     * null when no query has run or the query failed.
     */
    private Cursor mScreenCursor = null;
    private Cursor mItemCursor = null;

    /**
     * Old screen id given to hotseat items; it is one below COLOROS_60_START_SCREEN_ID, so it
     * cannot equal the converted id of any non-negative screen.
     */
    public static final int HOTSEAT_SCREEN_ID = 999;
    /**
     * Offset added to each screen id to form its old screen id, e.g. screen 2 becomes 1002.
     */
    public static final int COLOROS_60_START_SCREEN_ID = 1000;

    /**
     * Only stores the mode and creates an empty layout map; no query runs until onStartBackup.
     */
    LayoutBackupHelper(Context context, LauncherMode mode) {
        this.mLayoutDataMap = new SparseArray<>();
        this.mMode = mode;
    }

    /**
     * Returns true when neither query throws. A query that returns a null cursor still yields
     * true; the later generate step then reports failure because the cursor is null.
     */
    public boolean onStartBackup(Context context) {
        DebugLog.debug(TAG, "onStartBackup");

        boolean ret = false;
        try {
            final Uri screenUri = LauncherModeManager.getScreenContentUri(context, mMode);
            final Uri itemUri = LauncherModeManager.getItemContentUri(context, mMode);
            ContentResolver contentResolver = context.getContentResolver();
            // query screens and items
            mScreenCursor = contentResolver.query(screenUri,
                    SCREEN_PROJECTION, null, null, "screenRank");

            // Simple mode uses the shorter projection without recommendId; both item queries order
            // rows by itemType.
            if(mMode == LauncherMode.Simple ) {
                mItemCursor = contentResolver.query(itemUri, ITEM_PROJECTION_SIMPLE, null, null,
                        "itemType");
            } else {
                mItemCursor = contentResolver.query(itemUri, ITEM_PROJECTION, null, null,
                        "itemType");
            }

            DebugLog.debug(TAG, "onStartBackup, itemUri:" + itemUri + ", screenUri:" + screenUri);

            ret = true;
        } catch (Exception e) {
            DebugLog.w(TAG, "onStartBackup, query database error, e: " + e);
        }
        DebugLog.d(TAG, "onStartBackup, startBackupSuccess: " + ret);
        return ret;
    }

    /**
     * Screens are read first so that the screen-to-old-id map exists before items need it. The &&
     * short-circuits, so if the screen step fails the items are never read, and the item cursor is
     * closed here instead. The layout map is attached only on full success.
     */
    public BackupDataModel createBackupData(Context context) {
        BackupDataModel backupDataModel = new BackupDataModel();
        Map<Integer, Integer> screenIdToOldScreenId = new HashMap<>();
        boolean isCreateBackupDataSuccessed = generateBackupScreensData(screenIdToOldScreenId)
                && generateBackupItemsData(context, screenIdToOldScreenId);
        if (isCreateBackupDataSuccessed) {
            backupDataModel.setLayoutMap(mLayoutDataMap);
        } else if (mItemCursor != null) {
            IOUtils.closeSilently(mItemCursor);
        }
        // These values come from preferences and the mode manager, not from the cursors, so they
        // are set even when the layout map is not.
        backupDataModel.setMode(mMode);
        backupDataModel.setLayoutParameter(getModeParameters(context, mMode));
        backupDataModel.setDeviceLayoutParameter(getDeviceLayoutParameters(context));
        backupDataModel.setDrawerModeSetting(getDrawerModeSettingData());
        return backupDataModel;
    }

    /**
     * Reads grid size, compact flag and the icon fallen switch from launcher preferences. Cell
     * counts fall back to UiConfig's default layout and the switch falls back to the fragment's
     * default. The recorded mode is the manager's current mode, which can differ from the mode
     * this helper backs up.
     */
    static DeviceLayoutParameter getDeviceLayoutParameters(Context context) {
        final SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        final int[] DEFAULT_LAYOUT_SIZE = UiConfig.getDefaultLayout();
        int cellCountX = prefs.getInt("layout_cellcount_x", DEFAULT_LAYOUT_SIZE[0]);
        int cellCountY = prefs.getInt("layout_cellcount_y", DEFAULT_LAYOUT_SIZE[1]);
        boolean isCompactLayout = prefs.getBoolean("layout_is_compact", false);
        boolean needIconFallen = prefs.getBoolean("sp_key_icon_fallen_switch", LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
        LauncherMode type = LauncherModeManager.getInstance().getCurLauncherMode();
        DebugLog.debug(TAG, "getDeviceLayoutParameters -- cellX = " + cellCountX
                + " cellY = " + cellCountY + " "
                + "isCompactLayout = " + isCompactLayout
                + " curType=" + type);
        return new DeviceLayoutParameter(cellCountX, cellCountY, isCompactLayout, needIconFallen, type);
    }

    /**
     * Builds an AbsLauncherMode for the given mode and takes the first two entries of its current
     * layout setting as column and row counts.
     */
    private static LayoutParameter getModeParameters(Context context, LauncherMode mode) {
        AbsLauncherMode normalModeInfo = new AbsLauncherMode.Builder(context).mode(mode).build();
        int[] size = normalModeInfo.getCurrentModeLayoutSetting();
        DebugLog.debug(TAG, "getModeParameters -- sCellCountX = " + size[0]
                + " sCellCountY = " + size[1] + " mMode = " + mode);
        return new LayoutParameter(size[0], size[1]);
    }

    /**
     * read screen table data from the screen cursor
     *
     * @param screenIdToOldScreenId key is screen id, value is old screen id, 1000 started for color os 6.0
     * @return boolean represent generate success or failure
     */
    private boolean generateBackupScreensData(Map<Integer, Integer> screenIdToOldScreenId) {
        // Stays false when the cursor is null or reading throws. The cursor is closed in finally
        // either way, so it cannot be read a second time.
        boolean ret = false;
        try {
            if (mScreenCursor != null) {
                ArrayList<ScreenInfo> screensData = new ArrayList<ScreenInfo>();
                DebugLog.debug(TAG, "generateBackupScreensData, screen count = "
                        + mScreenCursor.getCount() + ", mode = " + mMode);

                while (mScreenCursor.moveToNext()) {
                    int screenId = mScreenCursor.getInt(SCREEN_ID_INDEX);
                    int screenRank = mScreenCursor.getInt(SCREEN_RANK_INDEX);

                    // Example: screen id 3 maps to old id 1003 and gets a ScreenInfo whose first
                    // argument is 4. The map entry later lets desktop items and folder contents
                    // look up 1003.
                    int oldScreenId = convertToOldScreenId(screenId);
                    screenIdToOldScreenId.put(screenId, oldScreenId);
                    ScreenInfo info = new ScreenInfo(screenId + 1, oldScreenId, screenRank, screenId, screenRank);

                    screensData.add(info);
                }

                // Screens are stored under key 0 of the layout map.
                mLayoutDataMap.put(0, screensData);
                ret = true;
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "generateBackupScreensData -- error, e: " + e);
        } finally {
            if (mScreenCursor != null) {
                IOUtils.closeSilently(mScreenCursor);
            }
        }
        return ret;
    }

    /**
     * read favorites table data from the item cursor
     *
     * @param screenIdToOldScreenId key is screen id, value is old screen id, 1000 started for color os 6.0
     * @return boolean represent generate success or failure
     */
    private boolean generateBackupItemsData(Context context, Map<Integer, Integer> screenIdToOldScreenId) {
        // True only after every row is sorted and the lists are stored. An exception while reading
        // leaves it false, and the cursor is still closed in finally.
        boolean ret = false;
        try {
            if (mItemCursor != null) {
                DebugLog.debug(TAG, "generateBackupItemsData, items count = "
                        + mItemCursor.getCount() + ", mode = " + mMode);

                // One list per category; rows of item types not named in the switch fall to
                // default and join none of them.
                ArrayList<BackupItemInfo> applicationsDBList = new ArrayList<BackupItemInfo>();
                ArrayList<BackupItemInfo> deepShortcutsDBList = new ArrayList<BackupItemInfo>();
                ArrayList<BackupItemInfo> otherItemsDBList = new ArrayList<BackupItemInfo>();
                ArrayList<BackupItemInfo> foldersDBList = new ArrayList<BackupItemInfo>();
                ArrayList<BackupItemInfo> widgetsDBList = new ArrayList<BackupItemInfo>();

                long itemId = 0;
                int itemType = 0;
                int cellX = 0;
                int cellY = 0;
                int rank = 0;
                int screen = 0;
                int container = 0;
                int profileId = 0;
                int userId = 0;


                String title;
                String intentDes;

                // Fetched once before the loop; it is asked for each package whether that app is
                // still being newly installed.
                final DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);

                while (mItemCursor.moveToNext()) {
                    itemId = mItemCursor.getLong(ID_INDEX);
                    itemType = mItemCursor.getInt(ITEM_TYPE_INDEX);
                    title = mItemCursor.getString(TITLE_INDEX);
                    intentDes = mItemCursor.getString(INTENT_INDEX);

                    container = mItemCursor.getInt(CONTAINER_INDEX);
                    screen = mItemCursor.getInt(SCREEN_INDEX);
                    cellX = mItemCursor.getInt(CELLX_INDEX);
                    cellY = mItemCursor.getInt(CELLY_INDEX);
                    rank = mItemCursor.getInt(RANK_INDEX);
                    profileId = mItemCursor.getInt(PROFILE_ID_INDEX);
                    userId = mItemCursor.getInt(USER_ID_INDEX);

                    // Restore status flags; stored on every kept item and also tested below to
                    // decide whether an application row is dropped.
                    int status = mItemCursor.getInt(RESTORED_INDEX);
                    String packageName = null;
                    String className = null;

                    // installing or restored application items
                    if ((status & 0x40000002) != 0
                            && itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {

                        // Only application rows with one of the masked status bits set reach this
                        // check. The package comes from the explicit component, or from the
                        // intent's package when there is no component.
                        final Intent launchIntent = parseIntent(intentDes);
                        if (launchIntent != null) {
                            final ComponentName component = launchIntent.getComponent();
                            final String pkgName = component != null ? component.getPackageName()
                                    : launchIntent.getPackage();
                            final String clsName = component != null ? component.getClassName() : null;

                            if (pkgName != null) {
                                // continue moves to the next cursor row, so nothing from this row
                                // is stored in any list.
                                if ("downloadAppClassName".equals(clsName)) {
                                    // 应用商店快捷方式的intent不备份
                                    DebugLog.d(TAG, "Don't backup downloadAppClassName: "
                                            + itemId + ", intent: " + launchIntent);
                                    continue;
                                }

                                // Rows whose package the download manager reports in a
                                // new-installing state are dropped the same way.
                                final ColorPackageInstallInfo info =
                                        downloadAppsManager.getDownloadInfoByPkgName(pkgName);
                                if (info != null && info.mState.isNewInstallingType()) {
                                    DebugLog.d(TAG, "Don't backup downloading app: "
                                            + itemId + ", intent: " + launchIntent);
                                    continue;
                                }
                            }
                        }
                    }

                    // The intent is parsed again for every row. A null result leaves package and
                    // class null, and widget rows replace them from their provider anyway.
                    final ComponentName component = parseComponent(intentDes);
                    if (component != null) {
                        packageName = component.getPackageName();
                    }
                    if (component != null) {
                        className = component.getClassName();
                    }

                    // Fields common to all types are set before the switch adds the type-specific
                    // ones.
                    BackupItemInfo backupItemInfo = new BackupItemInfo();
                    backupItemInfo.setId(itemId);
                    backupItemInfo.setCellX(cellX);
                    backupItemInfo.setCellY(cellY);
                    backupItemInfo.setStatus(status);
                    backupItemInfo.setUserId(userId);
                    backupItemInfo.setProfileId(profileId);

                    // Old screen id depends on the container: hotseat items get 999 and desktop
                    // items get their screen's converted id. An item with a positive container
                    // sits in the folder with that id, and its old screen id is filled in after
                    // the loop.
                    if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                        backupItemInfo.setOldScreenId(HOTSEAT_SCREEN_ID);
                    } else if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                        // Uses the map built by generateBackupScreensData; e.g. an item on screen
                        // 1 gets 1001.
                        int oldScreenId = screenIdToOldScreenId.get(screen);
                        backupItemInfo.setOldScreenId(oldScreenId);
                    } else if (container > 0) {
                        // this item is in folder, do nothing.
                    } else {
                        DebugLog.w(TAG, "wrong container! info = " + backupItemInfo);
                    }

                    // The raw screen id is kept as well, so both numberings go into the backup.
                    backupItemInfo.setScreenId(screen);
                    backupItemInfo.setContainer(container);
                    backupItemInfo.setTitle(title);

                    switch (itemType) {
                        case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                            // In simple mode no recommend id is set on the folder.
                            if (mMode != LauncherMode.Simple) {
                                backupItemInfo.setRecommendId(mItemCursor.getInt(FOLDER_RECOMMEND_ID));
                            }
                            foldersDBList.add(backupItemInfo);
                            break;
                        case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
                            // Widgets read span and widget id from their own columns and take
                            // package and class from the flattened provider name rather than the
                            // intent. An unparsable provider leaves both null.
                            int spanX = mItemCursor.getInt(SPANX_INDEX);
                            int spanY = mItemCursor.getInt(SPANY_INDEX);
                            int appwidgetId = mItemCursor.getInt(APPWIDGET_ID_INDEX);
                            String appWidgetProvider = mItemCursor.getString(APPWIDGET_PROVIDER_INDEX);
                            ComponentName provider = ComponentName.unflattenFromString(appWidgetProvider);
                            packageName = provider != null ? provider.getPackageName() : null;
                            className = provider != null ? provider.getClassName() : null;

                            // For widgets the intent field holds the provider package, and the
                            // title is cleared.
                            backupItemInfo.setIntent(packageName);
                            backupItemInfo.setPackageName(packageName);
                            backupItemInfo.setClassName(className);
                            backupItemInfo.setAppWidgetProvider(appWidgetProvider);
                            backupItemInfo.setTitle("");
                            backupItemInfo.setSpanX(spanX);
                            backupItemInfo.setSpanY(spanY);
                            backupItemInfo.setAppWidgetId(appwidgetId);
                            widgetsDBList.add(backupItemInfo);
                            break;
                        case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                        case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                            // Plain and deep shortcuts share this branch and differ only in the
                            // list they join. They keep the full intent string and the package,
                            // but no class name.
                            backupItemInfo.setIntent(intentDes);
                            backupItemInfo.setPackageName(packageName);
                            backupItemInfo.setRank(rank);
                            int iconType = mItemCursor.getInt(ICON_TYPE_INDEX);
                            backupItemInfo.setIconType(iconType);
                            // Icon package and resource are stored only for resource icons. Other icon
                            // types keep just the type.
                            if (iconType == LauncherSettings.Favorites.ICON_TYPE_RESOURCE) {
                                String iconPackage = mItemCursor.getString(ICON_PACKAGE_INDEX);
                                String iconResource = mItemCursor.getString(ICON_RESOURCE_INDEX);
                                backupItemInfo.setIconPackage(iconPackage);
                                backupItemInfo.setIconResource(iconResource);
                            }
                            if (itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                                deepShortcutsDBList.add(backupItemInfo);
                            } else {
                                otherItemsDBList.add(backupItemInfo);
                            }
                            break;
                        case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                            // Here continue leaves the switch and moves to the next cursor row, so
                            // the app joins no list.
                            if (backupItemInfo.isNewInstallingApp()) {
                                //新安装中的还原图标不备份
                                continue;
                            }
                            // Apps keep package, class, rank and the raw intent string.
                            backupItemInfo.setPackageName(packageName);
                            backupItemInfo.setClassName(className);
                            backupItemInfo.setRank(rank);
                            backupItemInfo.setIntent(intentDes);
                            applicationsDBList.add(backupItemInfo);
                            break;
                        default:
                            break;
                    }
                }

                // Runs only after all rows are read, because every folder must be known before its
                // contents can be matched to it.
                resetItemScreenIdInTheFolderForColorOS60(foldersDBList,
                        applicationsDBList, deepShortcutsDBList,
                        otherItemsDBList, screenIdToOldScreenId);

                // Keys 1 to 4 and 6 are stored next to the screens at key 0; any lists already
                // under these keys are replaced.
                mLayoutDataMap.put(1, applicationsDBList);
                mLayoutDataMap.put(2, deepShortcutsDBList);
                mLayoutDataMap.put(3, foldersDBList);
                mLayoutDataMap.put(4, widgetsDBList);
                mLayoutDataMap.put(6, otherItemsDBList);
                DebugLog.d(TAG, "generateBackupItemsData -- applicationsDBList.size = "
                        + applicationsDBList.size() +
                        ", deepShortcutsDBList.size = " + deepShortcutsDBList.size() +
                        ", foldersDBList.size = " + foldersDBList.size() +
                        ", widgetsDBList.size = " + widgetsDBList.size());
                ret = true;
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "generateBackupItemsData -- error, e: " + e);
        } finally {
            if (mItemCursor != null) {
                IOUtils.closeSilently(mItemCursor);
            }
        }

        return ret;
    }

    /*
     * Sets the old screen id of every item inside a desktop folder to the old screen id
     * of the screen that holds the folder.
     */
    public static void resetItemScreenIdInTheFolderForColorOS60(ArrayList<BackupItemInfo> folders,
                                                                ArrayList<BackupItemInfo> applications,
                                                                ArrayList<BackupItemInfo> deepShortcuts,
                                                                ArrayList<BackupItemInfo> others,
                                                                Map<Integer, Integer> screenIdToOldScreenId) {
        // With no folders, no item can be inside one, so nothing changes.
        if (folders.isEmpty()) {
            return;
        }

        // Maps each desktop folder's id to its raw screen id. Folders in the hotseat or any other
        // container are left out, so their contents get no old screen id here.
        final LongSparseArray<Integer> folderMap = new LongSparseArray<>();
        for (BackupItemInfo folder: folders) {
            if (folder.getContainer() != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                continue;
            }
            folderMap.put(folder.getId(), folder.getScreenId());
        }

        // Widgets are not checked; only apps and both kinds of shortcut are.
        ArrayList<BackupItemInfo> items = new ArrayList<BackupItemInfo>();
        items.addAll(applications);
        items.addAll(deepShortcuts);
        items.addAll(others);

        for (BackupItemInfo item: items) {
            final long container = item.getContainer();
            // A zero or negative container means the item is not inside a folder.
            if (container <= 0) {
                continue;
            }
            // Example: a folder with id 42 on screen 3 yields screen 3, which the map turns into
            // 1003 for every item whose container is 42.
            final Integer screenId = folderMap.get(container);
            // Contents of a folder left out of the map, such as one in the hotseat, are logged and
            // skipped.
            if (screenId == null) {
                DebugLog.w(TAG , "can not get screen id for folder container! " + container + ", itemInfo = " + item);
                continue;
            }
            // A screen that has no entry in the map is logged, and the item keeps its previous old
            // screen id.
            final Integer oldScreenId = screenIdToOldScreenId.get(screenId);
            if (oldScreenId == null) {
                DebugLog.w(TAG , "resetInFolderItemScreenIdForColorOS60, can not find old screen id!, screen = "
                        + screenId + ", itemInfo = " + item);
                continue;
            }
            item.setOldScreenId(oldScreenId);
        }
    }

    /**
     * Copies the two drawer-mode flags from the mode manager's current state.
     */
    private static DrawerModeSetting getDrawerModeSettingData() {
        boolean isShowIndicatedAppForDrawerMode = LauncherModeManager.getInstance().isShowIndicatedAppForDrawerMode();
        boolean isAddAppToWorkSpaceForDrawerMode = LauncherModeManager.getInstance().isAddAppToWorkSpaceForDrawerMode();
        DrawerModeSetting drawerModeSetting = new DrawerModeSetting(isShowIndicatedAppForDrawerMode, isAddAppToWorkSpaceForDrawerMode);
        return drawerModeSetting;
    }

    /**
     * Returns the explicit component of the parsed intent, or null when the string is empty,
     * cannot be parsed or names no component.
     */
    static ComponentName parseComponent(String intentDes) {
        if (!TextUtils.isEmpty(intentDes)) {
            Intent intent = parseIntent(intentDes);
            if (intent != null) {
                return intent.getComponent();
            }
        }
        return null;
    }

    /**
     * Parses with flags 0. Any parse error is logged and turns into null, so callers only need a
     * null check.
     */
    public static Intent parseIntent(String intentDes) {
        try {
            if (TextUtils.isEmpty(intentDes)) return null;
            return Intent.parseUri(intentDes, 0);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing Intent, des = " + intentDes);
            return null;
        }
    }

    /**
     * check the screen layout, if is compatible mode
     *
     * @param layoutSizeFromCompatible changed layout size for compatible mode
     * @param oldLayoutSize old layout size before compatible
     */
    public static void checkCellCountCompatibility(int[] layoutSizeFromCompatible, int[] oldLayoutSize) {
        // Raises columns below 4 to 4 and rows below 6 to 6, saving the value before the raise in
        // oldLayoutSize only for a dimension that changed. Example: {3, 5} becomes {4, 6} with
        // oldLayoutSize {3, 5}; {5, 7} stays as it is and oldLayoutSize is not written. Both
        // arrays need at least two entries.
        if (layoutSizeFromCompatible[0] < 4) {
            oldLayoutSize[0] = layoutSizeFromCompatible[0];
            layoutSizeFromCompatible[0] = 4;
        }

        if (layoutSizeFromCompatible[1] < 6) {
            oldLayoutSize[1] = layoutSizeFromCompatible[1];
            layoutSizeFromCompatible[1] = 6;
        }
    }

    /**
     * Builds text made of the list name, then one line per item with id, title, both screen ids,
     * container and cell position, all inside brackets.
     */
    private static String dumpBackupItemList(ArrayList<BackupItemInfo> itemList, String tablaName) {
        StringBuilder sb = new StringBuilder();
        sb.append(tablaName);
        sb.append("[\n");
        for (BackupItemInfo itemInfo : itemList) {
            sb.append("id:")
                    .append(itemInfo.getId())
                    .append(", title:")
                    .append(itemInfo.getTitle())
                    .append(", screen:")
                    .append(itemInfo.getScreenId())
                    .append(", oldScreen:")
                    .append(itemInfo.getOldScreenId())
                    .append(", container:")
                    .append(itemInfo.getContainer())
                    .append(", cellX:")
                    .append(itemInfo.getCellX())
                    .append(", cellY:")
                    .append(itemInfo.getCellY())
                    .append("\n");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Adds 1000, e.g. screen 0 becomes 1000 and screen 5 becomes 1005.
     */
    public static int convertToOldScreenId(int screenId) {
        return screenId + COLOROS_60_START_SCREEN_ID;
    }
}
