/*
 * Backs up the launcher's home-screen layout and settings as XML files under
 * mSDLauncherBackupPath, adding to the work of LauncherBackupPlugin a second layout rebuilt for a
 * fixed 4-by-6 grid. prepare reads the device grid and opens a LayoutXMLComposer. onBackup then
 * fills mLayoutMapForColorOS32 with screens and item lists, hands it to writeLayoutDBToXML, and
 * writes a separate settings file. onEnd closes the composer and writes launcher_layout.xml. The
 * shared flag mIsBackupSucceed carries the result through these calls, and this class's own steps
 * skip their work once it is false. The calls must run in the order prepare, onBackup, onEnd,
 * because the map and composer only exist after prepare succeeds.
 */
package com.oppo.launcher.backup;

import android.content.ComponentName;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.android.launcher3.ColorLauncherBottomSearchView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.aer.ColorSharedPreferenceHelper;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.misc.MemoryInfoManager;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.WorkSpaceScreenData;
import com.oppo.launcher.layoutArrangement.LauncherLayoutUtils;
import com.oppo.launcher.settings.LauncherIconFallenFragment;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class LauncherColorOS50BackupPlugin extends LauncherBackupPlugin{
    private static final String TAG = "LauncherColorOS50BackupPlugin";
    /**
     * Fixed 4-by-6 grid for the second layout. A device whose grid already has 4 columns and 6 or
     * 5 rows needs no second layout.
     */
    private static final int DEFAULT_CELL_COUNT_X_FOR_COLOROS32 = 4;
    private static final int DEFAULT_CELL_COUNT_Y_FOR_COLOROS32 = 6;
    public static final String LAUNCHER_LAYOUT_PARAMETERS_XML = "launcher_layout_parameters.xml";
    public static final String LAUNCHER_SHORTCUTS_SETTINGS_XML = "launcher_shortcuts_settings.xml";
    /**
     * Device grid size, filled by initLayoutParameters and later written to the settings file.
     */
    private int mCellCountX = 0;
    private int mCellCountY = 0;
    private boolean mIsCompactLayout = false;
    private boolean mIsIconFallenOn = true;
    /**
     * Keyed by record kind: 0 holds screens, 1 apps, 2 shortcuts, 3 folders and 4 widgets. Created
     * in prepare and filled during onBackup.
     */
    private SparseArray<ArrayList<?>> mLayoutMapForColorOS32;
    /**
     * Builds the second layout XML in memory. It is started in prepare and ended in onEnd, and its
     * text becomes launcher_layout.xml.
     */
    private LayoutXMLComposer mLayoutXMLComposerForColor32;


    @Override
    protected void prepare() {
        super.prepare();
        // super.prepare can already have failed the backup, in which case no grid is read and
        // nothing is created.
        if (!mIsBackupSucceed) {
            return;
        }

        initLayoutParameters();
        if (!mIsBackupSucceed) {
            return;
        }
        // Map and composer are created only on this success path, so they stay null after an
        // earlier failure. onEnd checks the composer for null for this reason.
        mLayoutMapForColorOS32 = new SparseArray<>();
        mLayoutXMLComposerForColor32 = new LayoutXMLComposer();
        // A composer that fails to start fails the whole backup, so onBackup and onEnd skip the
        // second layout.
        mIsBackupSucceed = mLayoutXMLComposerForColor32.startCompose();
    }

    @Override
    public void onBackup(Bundle params) {
        // The second layout is built only when the device grid differs from 4x6 and 4x5. Otherwise
        // only the settings file and the superclass backup run.
        if (mIsBackupSucceed && !mIsBackupOneXmlOnly) {
            // Screen data rearranged for a grid of 4 columns and 6 rows, not for the device's own
            // grid.
            List<WorkSpaceScreenData> screenDataList = LauncherLayoutUtils.generateBackupLayoutData(mContext,
                    DEFAULT_CELL_COUNT_X_FOR_COLOROS32,
                    DEFAULT_CELL_COUNT_Y_FOR_COLOROS32);

            // Filled by the screens step and read by the items step. The screens step must run
            // first, or desktop items find no old screen id.
            HashMap<Integer, Integer> mapRegularToOldScreenId = new HashMap<>();
            boolean backupScreensDataSuccessForColor32 = backupScreensDataForColor32(screenDataList,
                    mapRegularToOldScreenId);
            // Both steps run even if the first one fails, because their results are only combined
            // afterwards.
            boolean backupItemsDataSuccessForColor32 = backupItemsDataForColor32(screenDataList,
                    mapRegularToOldScreenId);

            mIsBackupSucceed = backupScreensDataSuccessForColor32 && backupItemsDataSuccessForColor32;
            // write db data to xml file
            mIsBackupSucceed = mIsBackupSucceed && writeLayoutDBToXML(mLayoutXMLComposerForColor32,
                    mLayoutMapForColorOS32, null);
        }

        // write launcher setting parameters to file
        if (mIsBackupSucceed) {
            // The settings file is written whether or not the second layout was built, as long as
            // nothing has failed so far.
            mIsBackupSucceed = writeLauncherSettingsToFile(mSDLauncherBackupPath + File.separator
                    + LAUNCHER_LAYOUT_PARAMETERS_XML);
        }

        // The superclass backup runs even after a failure here, and it sees the updated flag.
        super.onBackup(params);
    }

    @Override
    protected void onEnd() {
        // A null composer means prepare stopped before creating it. In one-XML mode nothing was
        // composed, so this whole block is skipped.
        if (mIsBackupSucceed && !mIsBackupOneXmlOnly && mLayoutXMLComposerForColor32 != null) {
            String path = mSDLauncherBackupPath + File.separator + "launcher_layout.xml";
            // endCompose must come before getXmlInputString, so the text read below is the
            // finished document.
            mIsBackupSucceed = mLayoutXMLComposerForColor32.endCompose();
            DebugLog.w(TAG, "onEnd() -- mIsBackupSucceed11 = " + mIsBackupSucceed);

            if (mIsBackupSucceed) {
                String s = mLayoutXMLComposerForColor32.getXmlInputString();
                // An empty composed string writes no file and leaves the success flag unchanged.
                if (!TextUtils.isEmpty(s)) {
                    mIsBackupSucceed = writeToFile(path, s);
                    DebugLog.w(TAG, "onEnd() -- mIsBackupSucceed22= " + mIsBackupSucceed);
                }
            } else {
                DebugLog.w(TAG, "onEnd() -- end compose error, backup failed!");
            }

            // Any failure in this block, whether ending the document or writing it, removes the
            // layout file so no partial copy is left.
            if (!mIsBackupSucceed) {
                deleteBackupXmlFile(path);
            }
        }
        DebugLog.w(TAG, "onEnd() -- mIsBackupSucceed33 = " + mIsBackupSucceed);
        // The superclass finishing step always runs, whatever the outcome above.
        super.onEnd();
    }

    /**
     * Collects every item from every screen (workspace items, widgets and the contents of each
     * folder) into one list. Each item is converted to a BackupItemInfo and sorted into a list by
     * item type. Folder member screen ids are adjusted through LayoutBackupHelper, then the lists
     * are stored under keys 1 to 4. Any exception fails the step, and the map entries are only
     * added after all conversion is done.
     */
    private boolean backupItemsDataForColor32(List<WorkSpaceScreenData> screenDataList,
            Map<Integer, Integer> mapRegularToOldScreenId) {
        try {
            ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
            for (WorkSpaceScreenData data : screenDataList) {
                items.addAll(data.workspaceItems);
                items.addAll(data.appWidgets);
                final int N = data.folders.size();
                // SparseArray is walked by index: keyAt gives the folder id, which is then used to
                // look up the folder.
                for (int i = 0; i < N; i++) {
                    int id = data.folders.keyAt(i);
                    FolderInfo folderInfo = data.folders.get(id);
                    if (folderInfo != null) {
                        items.addAll(folderInfo.contents);
                    }
                }
            }

            // write item info to file
            ArrayList<BackupRestoreContract.BackupItemInfo> backupWorkspaceAppItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            ArrayList<BackupRestoreContract.BackupItemInfo> backupDockItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            ArrayList<BackupRestoreContract.BackupItemInfo> backupWorkspaceShortcutItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            ArrayList<BackupRestoreContract.BackupItemInfo> backupFolderItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            ArrayList<BackupRestoreContract.BackupItemInfo> backupWidgetItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            for (ItemInfo info : items) {
                BackupRestoreContract.BackupItemInfo backupItemInfo = new BackupRestoreContract.BackupItemInfo();
                backupItemInfo.setId(info.id);
                int screenId = info.screenId;
                // Dock items get the fixed hotseat screen id, and desktop items get the old id
                // recorded by backupScreensDataForColor32. Items inside folders (positive
                // container ids) get no old screen id here. Other non-positive containers are only
                // logged.
                if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    backupItemInfo.setOldScreenId(LayoutBackupHelper.HOTSEAT_SCREEN_ID);
                } else if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    backupItemInfo.setOldScreenId(mapRegularToOldScreenId.get(screenId));
                } else if (info.container <= 0) {
                    DebugLog.w(TAG, "wrong container! info = " + info);
                }
                backupItemInfo.setScreenId(screenId);
                backupItemInfo.setCellX(info.cellX);
                backupItemInfo.setCellY(info.cellY);
                backupItemInfo.setContainer(info.container);
                backupItemInfo.setTitle(TextUtils.isEmpty(info.title) ? "" : info.title.toString());

                ComponentName componentName;
                // Only types 0, 1, 6, 3 and 5 are kept. An item of any other type is built but
                // never added to a list, so it is dropped from the backup.
                switch (info.itemType) {
                    case 0: // application
                        // apps that are still being installed are skipped
                        if (info.mInstallState.isNewInstallingType()) {
                            break;
                        }
                        // Apps keep package, class, rank and user. Package and class stay null
                        // when the intent or its component is missing.
                        WorkspaceItemInfo appInfo = (WorkspaceItemInfo) info;
                        componentName = appInfo.intent != null ? appInfo.intent.getComponent() : null;
                        backupItemInfo.setPackageName(componentName != null ? componentName.getPackageName() : null);
                        backupItemInfo.setClassName(componentName != null ? componentName.getClassName() : null);
                        backupItemInfo.setRank(appInfo.rank);
                        backupItemInfo.setUserId(info.user.getIdentifier());
                        backupWorkspaceAppItems.add(backupItemInfo);
                        break;
                    case 1: // shortcut
                    case 6: // deep shortcut
                        WorkspaceItemInfo shortcutInfo = (WorkspaceItemInfo) info;
                        String intent = null;
                        if (shortcutInfo.intent != null) {
                            // The full intent is serialized with toUri(0) so a shortcut can be
                            // rebuilt from the string, not only from its component.
                            intent = shortcutInfo.intent.toUri(0);
                        }
                        backupItemInfo.setIntent(intent);
                        componentName = shortcutInfo.intent != null ? shortcutInfo.intent.getComponent() : null;
                        backupItemInfo.setPackageName(componentName != null ? componentName.getPackageName() : null);
                        backupItemInfo.setRank(shortcutInfo.rank);
                        backupItemInfo.setUserId(info.user.getIdentifier());
                        // Icon type 0 needs both a package name and a resource name that are
                        // non-empty. For example, a package set with an empty resource name gives
                        // type 1. A null iconResource also gives type 1.
                        final boolean hasIconPackage = shortcutInfo.iconResource == null ? false : !TextUtils
                                .isEmpty(shortcutInfo.iconResource.packageName);
                        final boolean hasIconResource = shortcutInfo.iconResource == null ? false : !TextUtils
                                .isEmpty(shortcutInfo.iconResource.resourceName);
                        final int iconType;
                        if (hasIconPackage && hasIconResource) {
                            iconType = 0; // icon from resource
                        } else {
                            iconType = 1; // bitmap icon
                        }
                        backupItemInfo.setIconType(iconType);
                        // Only resource icons store a package and resource name. Bitmap icons
                        // store neither here.
                        if (iconType == 0) {
                            String iconPackageString = shortcutInfo.iconResource.packageName;
                            String iconResourceString = shortcutInfo.iconResource.resourceName;
                            backupItemInfo.setIconPackage(iconPackageString);
                            backupItemInfo.setIconResource(iconResourceString);
                        }

                        backupWorkspaceShortcutItems.add(backupItemInfo);
                        break;
                    case 3: // folder
                        // Folders carry only the common fields set above (id, position, container
                        // and title).
                        backupFolderItems.add(backupItemInfo);
                        break;
                    case 5: // app widget
                        LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) info;
                        componentName = widgetInfo.providerName;
                        String packageName = null;
                        String className = null;
                        if (componentName != null) {
                            packageName = componentName.getPackageName();
                            className = componentName.getClassName();
                        }
                        // For a widget the intent field holds the provider's package name, not a
                        // serialized intent.
                        if (componentName != null) {
                            backupItemInfo.setIntent(packageName);
                        }
                        backupItemInfo.setPackageName(packageName);
                        backupItemInfo.setClassName(className);
                        // write spanX, spanY and appWidgetId for widgetProvider
                        backupItemInfo.setSpanX(widgetInfo.spanX);
                        backupItemInfo.setSpanY(widgetInfo.spanY);
                        backupItemInfo.setAppWidgetId(widgetInfo.appWidgetId);
                        backupWidgetItems.add(backupItemInfo);
                        break;
                }
            }

            // Adjusts the screen ids of items that sit inside folders, using the folder list and
            // the regular-to-old screen id map. This must run before the lists are stored below.
            LayoutBackupHelper.resetItemScreenIdInTheFolderForColorOS60(backupFolderItems, backupWorkspaceAppItems,
                    backupWorkspaceShortcutItems, backupDockItems, mapRegularToOldScreenId);
            mLayoutMapForColorOS32.put(1, backupWorkspaceAppItems);
            mLayoutMapForColorOS32.put(2, backupWorkspaceShortcutItems);
            mLayoutMapForColorOS32.put(3, backupFolderItems);
            mLayoutMapForColorOS32.put(4, backupWidgetItems);

        } catch (Exception e) {
            // Any failure, such as a cast on an unexpected item class, discards this step's output
            // and fails the backup.
            DebugLog.w(TAG, "mLayoutMapForColorOS32 -- error, e: " + e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * For each screen, gets an old-style id from LayoutBackupHelper and records the pair in the
     * shared map for backupItemsDataForColor32. It then stores one ScreenInfo per screen under key
     * 0. Returns false only on an exception, and by then the map may hold some entries.
     */
    private boolean backupScreensDataForColor32(List<WorkSpaceScreenData> screenDataList,
            Map<Integer, Integer> mapRegularToOldScreenId) {
        boolean result = false;
        try {
            ArrayList<BackupRestoreContract.ScreenInfo> screens = new ArrayList<BackupRestoreContract.ScreenInfo>();
            for (WorkSpaceScreenData data : screenDataList) {
                // write screen info to file
                int screenId = data.getScreenId();
                int screenRank = data.getScreenRank();
                int oldScreenId = LayoutBackupHelper.convertToOldScreenId(screenId);
                mapRegularToOldScreenId.put(screenId, oldScreenId);
                // The first field is the screen id plus one, so screen 0 is written as 1. Rank and
                // screen id are passed twice, once in each role of the record.
                screens.add(new BackupRestoreContract.ScreenInfo(screenId + 1, oldScreenId, screenRank, screenId,
                        screenRank));

            }
            mLayoutMapForColorOS32.put(0, screens);
            result = true;
        } catch (Exception e) {
            DebugLog.w(TAG, "backupScreensDataForColor32 -- error, e: " + e);
        }
        return result;
    }

    private void initLayoutParameters() {
        // Reads the icon-fallen switch from the launcher prefs, with the fragment's default as
        // fallback.
        mIsIconFallenOn = LauncherSharedPrefs.getLauncherPrefs(getContext().getApplicationContext())
                .getBoolean("sp_key_icon_fallen_switch",
                        LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);

        // The device grid, compact mode and icon-fallen state all come from one helper call that
        // reads the current device layout.
        BackupRestoreContract.DeviceLayoutParameter parameter = LayoutBackupHelper.getDeviceLayoutParameters(mContext);
        mCellCountX = parameter.mCellXCount;
        mCellCountY = parameter.mCellYCount;
        mIsCompactLayout = parameter.mIsCompact;
        mIsIconFallenOn = parameter.mIsIconFallenOn;

        // Chooses one-XML mode. For example, 4x6 and 4x5 give true, while 5x6 and 4x7 give false.
        // The flag is only ever set to true here, never cleared.
        if (mCellCountX == DEFAULT_CELL_COUNT_X_FOR_COLOROS32 && (mCellCountY == DEFAULT_CELL_COUNT_Y_FOR_COLOROS32 || mCellCountY == 5)) {
            mIsBackupOneXmlOnly = true;
        }
        DebugLog.debug(TAG, "getDeviceLayoutParameters mIsBackupOneXmlOnly = " + mIsBackupOneXmlOnly
                + " mCellCountX = " + mCellCountX + " mCellCountY = " + mCellCountY
                + " mIsCompactLayout = " + mIsCompactLayout
                + " mIsIconFallenOn = " + mIsIconFallenOn);
    }

    /**
     * Reads the launcher settings, then serializes them as a sequence of XML elements into a
     * string, and finally writes that string to the given path. The values are read before the try
     * block, so an exception while reading them leaves this method instead of making it return
     * false. An exception during serializing makes it return false and writes nothing.
     */
    private boolean writeLauncherSettingsToFile(String launcherParas) {

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        int currentLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode().getValue();
        // Pref defaults apply when a key was never stored: slide type 0, app count 3 and font size
        // "2".
        int slideDownType = LauncherSharedPrefs.getInt(mContext,
                "launcher_slide_down_type",
                0);
        String superPowerSaveAppListString = LauncherSharedPrefs.getSuperPowerSaveAppInfoListString(mContext);
        int superPowerSaveAppCount = LauncherSharedPrefs.getInt(mContext,
                "super_power_save_launcher_app_count",
                3);
        String fontTextType = LauncherSharedPrefs.getString(mContext,
                "launcher_bubbletext_font_size",
                "2");
        DebugLog.d(TAG,"writeLauncherSettingsToFile -- fontTextType = "+fontTextType);
        String fontSimpleTextType = LauncherSharedPrefs.getString(mContext,
                "launcher_simple_mode_bubbletext_font_size_key",
                "2");
        DebugLog.d(TAG,"writeLauncherSettingsToFile -- fontSimpleTextType = "+fontSimpleTextType);
        int recentTaskDisplayRamType = MemoryInfoManager.getInstance(mContext).getMemoDisplaySwitch();
        // The helper fills toCellCountOS8 from the device grid. An entry left at 0 is not written
        // as an attribute below.
        int[] fromCellCount = new int[]{mCellCountX, mCellCountY};
        int[] toCellCountOS8 = new int[2];
        LayoutBackupHelper.checkCellCountCompatibility(fromCellCount, toCellCountOS8);
        String backupLockAppsList = ColorLockManager.getInstance(mContext).getLockedAppsListString();
        String backupInstalledAppList = ColorLockManager.getInstance(mContext).getOldPhoneInstallAppsListString();
        boolean result = true;
        try {
            xmlSerializer.setOutput(stringWriter);
            // UTF-8 with standalone set to false. Line separators between elements put each
            // element on its own line.
            xmlSerializer.startDocument("UTF-8", false);
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            //write all  parameters
            xmlSerializer.startTag("", "LAYOUT_PARAMETERS");
            // The device's own grid is recorded, not the fixed 4x6 grid of the second layout.
            xmlSerializer.attribute("", "cellCountX", Integer.toString(fromCellCount[0]));
            xmlSerializer.attribute("", "cellCountY", Integer.toString(fromCellCount[1]));
            if (toCellCountOS8[0] > 0) {
                xmlSerializer.attribute("", "cellCountX_OS8", Integer.toString(toCellCountOS8[0]));
            }
            if (toCellCountOS8[1] > 0) {
                xmlSerializer.attribute("", "cellCountY_OS8", Integer.toString(toCellCountOS8[1]));
            }
            xmlSerializer.attribute("", "isCompact", Boolean.toString(mIsCompactLayout));
            xmlSerializer.attribute("", "icon_fallen_switch", Boolean.toString(mIsIconFallenOn));
            xmlSerializer.attribute("", "current_launcher_mode", Integer.toString(currentLauncherMode));
            xmlSerializer.attribute("", "launcher_layout_locked", Boolean.toString(LauncherModeManager.getInstance().isLauncherLayoutLocked()));
            xmlSerializer.endTag("", "LAYOUT_PARAMETERS");

            String appStartupAnimStr = Settings.Secure.getString(mContext.getContentResolver(),
                    "setting_app_startup_anim_speed");

            DebugLog.debug(TAG, "writeLauncherSettingsToFile: appStartupAnimStr and slideType " + appStartupAnimStr
                    + "slideType = " + slideDownType + " recentTaskDisplayRamType = " + recentTaskDisplayRamType);
            // The startup animation speed is written only when the secure setting exists and is
            // non-empty.
            if (!TextUtils.isEmpty(appStartupAnimStr)) {
                //write app startup animation Speed parameters
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "APP_STARTUP_ANIM_PARAMETERS");
                xmlSerializer.attribute("", "setting_app_startup_anim_speed", appStartupAnimStr);
                xmlSerializer.endTag("", "APP_STARTUP_ANIM_PARAMETERS");
            }

            // Only null skips the list, so an empty string is still written as an empty attribute.
            if (superPowerSaveAppListString != null) {
                //write superpowerapplist parameters
                DebugLog.d(TAG,"writeLauncherSettingsToFile -- superPowerSaveAppList = "+superPowerSaveAppListString);
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_LIST");
                xmlSerializer.attribute("", "super_power_save_launcher_app_list",
                        superPowerSaveAppListString);
                xmlSerializer.endTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_LIST");
            }

            // The font size is skipped when empty or when it is the literal text "null".
            if (!TextUtils.isEmpty(fontTextType) && !"null".equals(fontTextType)) {
                //write fonttype parameters
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "launcher_font_text_size");
                xmlSerializer.attribute("", "launcher_bubbletext_font_size",
                        fontTextType);
                xmlSerializer.endTag("", "launcher_font_text_size");
            }

            if(!TextUtils.isEmpty(fontSimpleTextType) && !"null".equals(fontSimpleTextType)){
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "launcher_simple_font_text_size");
                xmlSerializer.attribute("","launcher_simple_mode_bubbletext_font_size_key",fontSimpleTextType);
                xmlSerializer.endTag("","launcher_simple_font_text_size");
            }


            DebugLog.d(TAG, "writeLauncherSettingsToFile -- superPowerSaveAppCount = "+superPowerSaveAppCount);
            //write superpowersave app count
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT");
            xmlSerializer.attribute("", "super_power_save_launcher_app_count",
                    Integer.toString(superPowerSaveAppCount));
            xmlSerializer.endTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT");

            //write launcher slide down type
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "LAUNCHER_SLIDE_DOWN_PARAMETERS");
            xmlSerializer.attribute("", "launcher_slide_down_type", Integer.toString(slideDownType));
            xmlSerializer.endTag("", "LAUNCHER_SLIDE_DOWN_PARAMETERS");

            //write launcher Recent Task Display Memory Information Parameter
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM");
            xmlSerializer.attribute("", "display_memory_information_recent_task", Integer.toString(recentTaskDisplayRamType));
            xmlSerializer.endTag("", "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM");

            //write Install Default Apps
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "INSTALLED_DEFAULT_APPS");
            xmlSerializer.attribute("", "back_up_installed_default_apps", backupInstalledAppList);
            xmlSerializer.endTag("", "INSTALLED_DEFAULT_APPS");

            //write locked apps
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "LOCK_APPS_LIST");
            xmlSerializer.attribute("", "back_up_lock_apps", backupLockAppsList);
            xmlSerializer.endTag("", "LOCK_APPS_LIST");

            // Each of these elements is written only when its feature is supported, with its own
            // pref default: update dot true, double-click lock false, and input in drawer false.
            // The search box default comes from ColorLauncherBottomSearchView.
            if (FeatureOption.isSupportAppUpdateDotSwitch()) {
                //write app update dot switch
                boolean value = LauncherSharedPrefs.getBoolean(mContext,
                        "update_dot_switch_state",
                        true);
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "TAG_APP_UPDATE_DOT_PARAMETERS");
                xmlSerializer.attribute("", "update_dot_switch_state",
                        Boolean.toString(value));
                xmlSerializer.endTag("", "TAG_APP_UPDATE_DOT_PARAMETERS");
            }

            if (FeatureOption.isSupportDoubleClickLock()) {
                boolean value = LauncherSharedPrefs.getBoolean(mContext,
                        "is_double_click_lock", false);
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "TAG_DOUBLE_CLICK_LOCK_PARAMETERS");
                xmlSerializer.attribute("", "is_double_click_lock",
                        Boolean.toString(value));
                xmlSerializer.endTag("", "TAG_DOUBLE_CLICK_LOCK_PARAMETERS");
            }

            if (FeatureOption.isSupportBottomSearchBox()) {
                boolean value = LauncherSharedPrefs.getBoolean(mContext,
                        "is_show_search_box", ColorLauncherBottomSearchView.isDefaultShow());
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "TAG_SHOW_LAUNCHER_SEARCH_BOX");
                xmlSerializer.attribute("", "is_show_search_box",
                        Boolean.toString(value));
                xmlSerializer.endTag("", "TAG_SHOW_LAUNCHER_SEARCH_BOX");
            }

            if (FeatureOption.isSupportShowInputInDrawer()) {
                boolean value = LauncherSharedPrefs.getBoolean(mContext,
                        "show_inputmethod_in_drawer_switch", false);
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "TAG_SHOW_INPUT_IN_DRAWER_PAGE");
                xmlSerializer.attribute("", "show_inputmethod_in_drawer_switch",
                        Boolean.toString(value));
                xmlSerializer.endTag("", "TAG_SHOW_INPUT_IN_DRAWER_PAGE");
            }
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            // The recommend switch is read through ColorSharedPreferenceHelper, not
            // LauncherSharedPrefs, and defaults to true when unset.
            boolean recommendSwitch = ColorSharedPreferenceHelper.getInstance(mContext).getBooleanPref(
                    "recommend_switch", true);
            xmlSerializer.startTag("", "TAG_RECOMMEND_FOLDER_SWITCH");
            xmlSerializer.attribute("", "recommend_switch",
                    Boolean.toString(recommendSwitch));
            xmlSerializer.endTag("", "TAG_RECOMMEND_FOLDER_SWITCH");

            // endDocument completes the document, so the writer's text below is whole.
            xmlSerializer.endDocument();
        } catch (Exception e) {
            DebugLog.e(TAG, "writeLauncherSettingsToFile error, e: " + e);
            result = false;
        }
        // The file is written only when serializing succeeded and produced text. An empty result
        // counts as a failure.
        if (result) {
            String layoutString = stringWriter.toString();
            if (!TextUtils.isEmpty(layoutString)) {
                result = writeToFile(launcherParas, layoutString);
            } else {
                DebugLog.d(TAG, "writeLauncherSettingsToFile dataString = null");
                result = false;
            }
        }
        return result;
    }

    /**
     * Turns a pixel size into a cell span. The size is divided by the smaller of the portrait cell
     * width and height, rounded up, and capped at 4 columns and 6 rows. For example, with a 200 px
     * cell, 450 by 180 gives ceil(2.25)=3 and ceil(0.9)=1, so the result is {3, 1}. A width of
     * 1000 gives 5, which is capped to 4.
     */
    public static int[] rectToCellColosOS32(Resources resources, int width, int height) {
        final int smallerSize = Math.min(resources.getDimensionPixelSize(R.dimen.workspace_cell_width_port),
                resources.getDimensionPixelSize(R.dimen.workspace_cell_height_port));

        int cellCountX, cellCountY;
        // The division is done in float so ceil can round a partial cell up. An exact fit like
        // 400/200 stays 2.
        cellCountX = (int) Math.ceil(width / (float) smallerSize);
        cellCountY = (int) Math.ceil(height / (float) smallerSize);
        cellCountX = Math.min(cellCountX, 4);
        cellCountY = Math.min(cellCountY, 6);
        return new int[]{cellCountX, cellCountY};
    }

}
