/*
 * Turns a cloud-backup JSON object into one BackupDataModel per launcher mode. The constructor
 * stores the JSON and maps each mode to its top-level key. parseAppLayoutData must run before
 * getBackupDataModel: it reads the app list, then passes each mode's sub-object to
 * parseLayoutData. parseLayoutData rejects data whose minDowngradeVersion is too high, then fills
 * the model in this order: device settings, mode grid size, drawer options, screens, and item
 * lists. While it parses, parseLauncherSettings also writes many restored settings straight into
 * shared preferences, secure settings and singleton managers, so parsing changes device state as
 * well as building the model.
 */
package com.oppo.launcher.backup;

import android.content.Context;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.misc.MemoryInfoManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.SecureSettings;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.backup.BackupRestoreContract.BackupItemInfo;
import com.oppo.launcher.backup.BackupRestoreContract.DeviceLayoutParameter;
import com.oppo.launcher.backup.BackupRestoreContract.DrawerModeSetting;
import com.oppo.launcher.backup.BackupRestoreContract.LayoutParameter;
import com.oppo.launcher.backup.BackupRestoreContract.ScreenInfo;
import com.oppo.launcher.downloadApp.ColorPackageInstallInfo;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.settings.LauncherIconFallenFragment;

import java.util.ArrayList;

class CloudDataParser {

    private static final String TAG = "CloudDataParser";
    private static final boolean DEBUG = DebugLog.ASSERT_DEBUG;

    /**
     * Used only to reach shared preferences, resources, the content resolver and the singleton
     * managers that parseLauncherSettings and verifyDownloadState update.
     */
    private Context mContext;
    private JsonObject mAppLayoutData;
    /**
     * Stays null when app_list is absent or empty, because parseAppList returns before allocating
     * it.
     */
    private ArrayList<String> mAppList;

    /**
     * Filled by parseAppLayoutData. A mode whose layout object is missing or rejected is stored
     * with a null value, so getBackupDataModel returns null for it, both then and before any
     * parse.
     */
    private ArrayMap<LauncherMode, BackupDataModel> mBackupDataModelMaps = new ArrayMap<>();
    /**
     * Each mode's key in the top-level JSON. parseAppLayoutData iterates LauncherMode.values() and
     * looks each one up here.
     */
    private ArrayMap<LauncherMode, String> mModeTags = new ArrayMap<>();

    CloudDataParser(JsonObject jsonObject, Context context) {
        mContext = context;
        mAppLayoutData = jsonObject;
        // The tags must exist before parseAppLayoutData runs, so they are built in the constructor
        // rather than lazily.
        initModeTags();
    }

    private void initModeTags() {
        mModeTags.put(LauncherMode.Standard, "LAYOUT");
        mModeTags.put(LauncherMode.Drawer, "LAYOUT_DRAW");
        mModeTags.put(LauncherMode.Simple, "LAYOUT_SIMPLE");

        // A mismatch is only logged and nothing fails. A mode with no tag gets null from the
        // ArrayMap, TextUtils.isEmpty(null) is true, and that mode is silently skipped during
        // parsing.
        if (mModeTags.size() != LauncherMode.values().length) {
            DebugLog.e(TAG, "tags size is not same as values length");
        }
    }

    /**
     * Fills mBackupDataModelMaps for each tagged mode. Call it once before reading models with
     * getBackupDataModel.
     */
    public void parseAppLayoutData() {
        // Gson's getAsJsonArray returns null when app_list is absent, and parseAppList treats that
        // the same as an empty array.
        parseAppList(mAppLayoutData.getAsJsonArray("app_list"));

        for (LauncherMode mode : LauncherMode.values()) {
            String tag = mModeTags.get(mode);

            if (!TextUtils.isEmpty(tag)) {
                // Returns null when the mode's key is absent, and parseLayoutData maps that to a
                // null model. A present key whose value is not a JSON object makes Gson throw a
                // cast exception here.
                JsonObject layoutData = mAppLayoutData.getAsJsonObject(tag);
                mBackupDataModelMaps.put(mode, parseLayoutData(layoutData));
            }
        }

        mAppLayoutData.getAsJsonObject("SHORTCUT_SETTINGS");
    }

    /**
     * Null for a mode that was never parsed, had no layout object, or failed the version check.
     */
    public BackupDataModel getBackupDataModel(LauncherMode mode) {
        return mBackupDataModelMaps.get(mode);
    }

    /**
     * Copies each array element, as its String.valueOf text, into mAppList in array order.
     */
    private void parseAppList(JsonArray appList) {
        if (appList == null || appList.size() == 0) {
            DebugLog.d(TAG, "parseAppLayoutData -- appList = " + appList);
            return;
        }

        int appCount = appList.size();
        mAppList = new ArrayList<>(appCount);
        DebugLog.d(TAG, "parseAppList -- app count = " + appCount);

        for (int i = 0; i < appCount; i++) {
            String appName = String.valueOf(appList.get(i));
            mAppList.add(appName);
        }
    }

    /**
     * Returns null when the mode has no layout object or its minimum downgrade version is above
     * 38. Otherwise it returns a model whose layout map holds screens under key 0 and item lists
     * under keys 1, 2, 3, 4 and 6.
     */
    private BackupDataModel parseLayoutData(JsonObject layoutData) {
        if (layoutData == null) {
            DebugLog.d(TAG, "parseLayoutData -- layoutData is null!");
            return null;
        }

        // These three fields are required. If one is absent, get returns null and the chained
        // getAs call throws, which aborts the whole parseAppLayoutData run.
        int cloudDBVersion = layoutData.get("dbVersion").getAsInt();
        int cloudDBMinDowngradeVer = layoutData.get("minDowngradeVersion").getAsInt();
        boolean isCloudDBExp = layoutData.get("isExpVersion").getAsBoolean();

        if (DEBUG) {
            StringBuilder builder = new StringBuilder("parseLayoutData -- ");
            builder.append("cloudDBVersion = ").append(cloudDBVersion).append(", ");
            builder.append("cloudDBMinDowngradeVer = ").append(cloudDBMinDowngradeVer).append(", ");
            builder.append("isCloudDBExp = ").append(isCloudDBExp);

            DebugLog.d(TAG, builder.toString());
        }

        // the cloud data needs a newer database version than this launcher supports
        if (38 < cloudDBMinDowngradeVer) {
            // Worked example: a minDowngradeVersion of 39 is rejected and 38 is accepted. The
            // model is dropped before parseLauncherSettings runs, so a rejected mode writes none
            // of its settings to preferences.
            return null;
        }

        BackupDataModel backupDataModel = new BackupDataModel();

        // Runs first and writes preferences and manager state as it reads. Those writes stay in
        // effect even if a later step in this method throws on malformed data.
        DeviceLayoutParameter deviceLayoutParameter = parseLauncherSettings(layoutData);
        backupDataModel.setDeviceLayoutParameter(deviceLayoutParameter);

        LayoutParameter layoutParameter = parseLayoutParameter(layoutData);
        backupDataModel.setLayoutParameter(layoutParameter);

        DrawerModeSetting drawerModeSetting = parseDrawerSetting(layoutData);
        backupDataModel.setDrawerModeSetting(drawerModeSetting);

        ArrayList<ScreenInfo> screenList = parseScreens(layoutData);
        // Key 0 holds the screen list. It cannot collide with the item lists, which
        // parseLayoutItem stores under keys 1, 2, 3, 4 and 6 of the same SparseArray.
        backupDataModel.getLayoutMap().put(0, screenList);

        parseLayoutItem(layoutData, backupDataModel);

        return backupDataModel;
    }

    /**
     * Returns null when DRAWER_MODE_SETTING is absent or not an object. A missing
     * show_indicate_app defaults to false. A missing add_app_to_workspace falls back to
     * LauncherModeManager's default for drawer mode.
     */
    private static DrawerModeSetting parseDrawerSetting(JsonObject layoutData) {
        JsonElement settingElement = layoutData.get("DRAWER_MODE_SETTING");
        if (settingElement == null || !settingElement.isJsonObject()) {
            return null;
        }

        JsonObject settingObject = settingElement.getAsJsonObject();

        JsonElement showNewAppTipElement = settingObject.get("show_indicate_app");
        boolean showIndicateApp = (showNewAppTipElement != null) ? showNewAppTipElement.getAsBoolean() : false;

        JsonElement addNewAppTipElement = settingObject.get("add_app_to_workspace");
        boolean defaultVal = LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
        boolean addAppToWorkSpace = (addNewAppTipElement != null) ? addNewAppTipElement.getAsBoolean() : defaultVal;

        return new BackupRestoreContract.DrawerModeSetting(showIndicateApp, addAppToWorkSpace);
    }

    /**
     * Reads the grid size for this mode from MODE_PARAMETERS and returns null when that object is
     * absent. cellCountX and cellCountY are required, while the _OS8 variants are optional.
     */
    private static LayoutParameter parseLayoutParameter(JsonObject layoutData) {
        JsonElement modeParamsElement = layoutData.get("MODE_PARAMETERS");
        if (modeParamsElement == null || !modeParamsElement.isJsonObject()) {
            return null;
        }

        JsonObject paramsObject = modeParamsElement.getAsJsonObject();
        int cellCountX = paramsObject.get("cellCountX").getAsInt();
        int cellCountY = paramsObject.get("cellCountY").getAsInt();

        int cellCountXOS8 = (paramsObject.get("cellCountX_OS8") != null)
                ? paramsObject.get("cellCountX_OS8").getAsInt() : 0;
        int cellCountYOS8 = (paramsObject.get("cellCountY_OS8") != null)
                ? paramsObject.get("cellCountY_OS8").getAsInt() : 0;

        // A positive _OS8 value overrides the base count. Example: cellCountX 4 with
        // cellCountX_OS8 5 gives 5. If the _OS8 value is 0 or absent, the result is 4.
        int countX = (cellCountXOS8 > 0) ? cellCountXOS8 : cellCountX;
        int countY = (cellCountYOS8 > 0) ? cellCountYOS8 : cellCountY;

        // This log is written regardless of DEBUG, unlike the guarded logs in parseLayoutData and
        // parseItemList.
        StringBuilder builder = new StringBuilder("parseLauncherSettings -- ");
        builder.append("cellCountX = ").append(cellCountX).append(", ");
        builder.append("cellCountY = ").append(cellCountY).append(", ");
        builder.append("cellCountXOS8 = ").append(cellCountXOS8).append(", ");
        builder.append("cellCountYOS8 = ").append(cellCountYOS8);

        DebugLog.d(TAG, builder.toString());

        return new LayoutParameter(countX, countY);
    }

    /**
     * Builds the DeviceLayoutParameter from LAYOUT_PARAMETERS and returns null when that object is
     * absent. Along the way it applies each optional setting it finds directly to preferences,
     * secure settings or a manager. A key that is absent leaves the existing value untouched.
     */
    private DeviceLayoutParameter parseLauncherSettings(JsonObject layoutData) {
        JsonElement layoutElement = layoutData.get("LAYOUT_PARAMETERS");
        if (layoutElement == null || !layoutElement.isJsonObject()) {
            return null;
        }

        JsonObject layoutObject = layoutElement.getAsJsonObject();

        int cellCountX = layoutObject.get("cellCountX").getAsInt();
        int cellCountY = layoutObject.get("cellCountY").getAsInt();

        int cellCountXOS8 = (layoutObject.get("cellCountX_OS8") != null)
                ? layoutObject.get("cellCountX_OS8").getAsInt() : 0;
        int cellCountYOS8 = (layoutObject.get("cellCountY_OS8") != null)
                ? layoutObject.get("cellCountY_OS8").getAsInt() : 0;

        // Same _OS8 override rule as parseLayoutParameter: a positive _OS8 count wins over the
        // base count.
        int countX = (cellCountXOS8 > 0) ? cellCountXOS8 : cellCountX;
        int countY = (cellCountYOS8 > 0) ? cellCountYOS8 : cellCountY;

        JsonElement launcherModeElement = layoutObject.get("current_launcher_mode");
        // A backup without current_launcher_mode is treated as Standard mode. The int is converted
        // with LauncherMode.create when the result is built.
        int launcherMode = (launcherModeElement == null) ? LauncherMode.Standard.getValue() : launcherModeElement.getAsInt();

        JsonElement slideDownTypeElement = layoutObject.get("launcher_slide_down_type");
        // isCompact is required, so a layout object without it throws here.
        boolean isLayoutCompact = layoutObject.get("isCompact").getAsBoolean();

        // The device's current icon-fallen preference becomes the fallback, so a backup without
        // icon_fallen_switch keeps the existing setting instead of forcing a default.
        boolean defaultSwitchSate = LauncherSharedPrefs.getLauncherPrefs(mContext)
                .getBoolean("sp_key_icon_fallen_switch",
                        LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);

        boolean isIconFallenOn = defaultSwitchSate;
        if (layoutObject.has("icon_fallen_switch")) {
            isIconFallenOn = layoutObject.get("icon_fallen_switch").getAsBoolean();
        } else {
            DebugLog.d(TAG, "parseLauncherSettings -- isIconFallenOn is missing, ignore it.");
        }

        StringBuilder builder = new StringBuilder("parseLauncherSettings -- ");
        builder.append("cellCountX = ").append(cellCountX).append(", ");
        builder.append("cellCountY = ").append(cellCountY).append(", ");
        builder.append("isLayoutCompact = ").append(isLayoutCompact).append(", ");
        builder.append("isIconFallenOn = ").append(isIconFallenOn);

        DebugLog.d(TAG, builder.toString());

        // The slide-down type is written to preferences immediately. It is not carried in the
        // returned DeviceLayoutParameter.
        if (slideDownTypeElement != null) {
            int slideType = slideDownTypeElement.getAsInt();
            LauncherSharedPrefs.putInt(mContext, "launcher_slide_down_type", slideType);
            DebugLog.d(TAG, "parseLauncherSettings -- slideType = " + slideType);
        }

        if (layoutObject.has("launcher_layout_locked")) {
            boolean isLayoutLocked = layoutObject.get("launcher_layout_locked").getAsBoolean();
            DebugLog.d(TAG, "parseLauncherSettings -- isLayoutLocked = " + isLayoutLocked);
            // Applied through the LauncherModeManager singleton at parse time, not at restore
            // time.
            LauncherModeManager.getInstance().setLauncherLayoutLocked(isLayoutLocked);
        } else {
            DebugLog.d(TAG, "parseLauncherSettings -- isLayoutLocked is missing, ignore it.");
        }

        if (layoutObject.has("launcher_bubbletext_font_size")) {
            String fontTextSize = layoutObject.get("launcher_bubbletext_font_size").getAsString();
            DebugLog.d(TAG, "parseLauncherSettings -- fontTextSize = " + fontTextSize);
            // Both an empty string and the literal text "null" count as no value. The current
            // system fontScale is saved next to the font size, recording the scale that was in
            // effect when the size was restored.
            if(!TextUtils.isEmpty(fontTextSize) && !"null".equals(fontTextSize)) {
                LauncherSharedPrefs.putString(mContext, "launcher_bubbletext_font_size", fontTextSize);
                LauncherSharedPrefs.putFloat(mContext, "last_launcher_system_font_scale",
                        mContext.getResources().getConfiguration().fontScale);
            }
        }

        if (layoutObject.has("launcher_simple_mode_bubbletext_font_size_key")) {
            String fontSimpleTextSize = layoutObject.get("launcher_simple_mode_bubbletext_font_size_key").getAsString();
            DebugLog.d(TAG, "parseLauncherSettings -- fontSimpleTextSize = " + fontSimpleTextSize);
            // Same rule as the standard font size, stored under the simple-mode keys.
            if(!TextUtils.isEmpty(fontSimpleTextSize) && !"null".equals(fontSimpleTextSize)) {
                LauncherSharedPrefs.putString(mContext, "launcher_simple_mode_bubbletext_font_size_key",
                        fontSimpleTextSize);
                LauncherSharedPrefs.putFloat(mContext,
                        "last_launcher_simple_system_font_scale", mContext.getResources().getConfiguration().fontScale);
            }
        }

        //super power save launcher setting item list
        String superPowerSaveAppList = layoutObject.get("super_power_save_launcher_app_list") == null ?
                "" : layoutObject.get("super_power_save_launcher_app_list").getAsString();
        // A missing key yields "", which is skipped along with an empty value or the literal
        // "null". Only a real list string reaches preferences.
        if (!TextUtils.isEmpty(superPowerSaveAppList)
                && !superPowerSaveAppList.equals("null")) {
            DebugLog.d(TAG, "parseLauncherSettings -- superPowerSaveAppList = " + superPowerSaveAppList);
            LauncherSharedPrefs.saveSuperPowerSaveModelItemInfoList(mContext, superPowerSaveAppList);
        } else {
            DebugLog.d(TAG, "parseLauncherSettings -- superPowerSaveAppList is missing, ignore it.");
        }

        //super power save launcher mode can launch count
        if (layoutObject.has("super_power_save_launcher_app_count")) {
            int superPowerSaveAppCount = layoutObject.get("super_power_save_launcher_app_count").getAsInt();
            DebugLog.d(TAG, "parseLauncherSettings -- superPowerSaveAppCount = " + superPowerSaveAppCount);
            LauncherSharedPrefs.putInt(mContext, "super_power_save_launcher_app_count", superPowerSaveAppCount);
        } else {
            DebugLog.d(TAG, "parseLauncherSettings -- superPowerSaveAppCount is missing, ignore it.");
        }

        //recent task memory info display setting
        JsonElement recentMemoryDisplaySwitchElement = layoutObject.get("display_memory_information_recent_task");
        // The value is read as an int and handed to MemoryInfoManager, which persists it.
        if (recentMemoryDisplaySwitchElement != null) {
            int recentTaskDisplayRamType = recentMemoryDisplaySwitchElement.getAsInt();
            MemoryInfoManager.getInstance(mContext).saveMemoDisplaySwitch(recentTaskDisplayRamType);
            DebugLog.d(TAG, "parseLauncherSettings -- recentTaskDisplayRamType = " + recentTaskDisplayRamType);
        }

        //installed default apps
        JsonElement maxOssDefaultAppsElement =
                layoutObject.get("back_up_installed_default_apps");
        // The string is passed to ColorLockManager as is. This class does not inspect its format.
        if (maxOssDefaultAppsElement != null) {
            String installedDefaultApps  = maxOssDefaultAppsElement.getAsString();
            ColorLockManager.getInstance(mContext).resetInstalledDefaultApps(installedDefaultApps);
        }

        //locked apps
        JsonElement backUpLockAppsElement =
                layoutObject.get("back_up_lock_apps");
        // As with installed default apps, the raw string goes to ColorLockManager.resetLockModel,
        // which replaces the lock model.
        if (backUpLockAppsElement != null) {
            String lockAppsList = backUpLockAppsElement.getAsString();
            ColorLockManager.getInstance(mContext).resetLockModel(lockAppsList);
        }

        JsonElement appStartupAnimSpeedElement = layoutObject.get("setting_app_startup_anim_speed");
        String appStartupAnimSpeed = (appStartupAnimSpeedElement != null ? appStartupAnimSpeedElement.getAsString() : "");

        // Only a non-empty speed is written to secure settings. A missing key becomes "" and
        // leaves the current value in place.
        if (!TextUtils.isEmpty(appStartupAnimSpeed)) {
            SecureSettings.putString(mContext.getContentResolver(), "setting_app_startup_anim_speed", appStartupAnimSpeed);
        } else {
            DebugLog.d(TAG, "parseLauncherSettings: appStartupAnimSpeed is empty.");
        }

        return new DeviceLayoutParameter(countX, countY, isLayoutCompact, isIconFallenOn,
                LauncherMode.create(launcherMode));
    }

    /**
     * Unlike the other section parsers, this returns an empty list rather than null when SCREENS
     * is absent or not an array, so key 0 always holds a list. Each array element must be a JSON
     * object.
     */
    private static ArrayList<ScreenInfo> parseScreens(JsonObject layoutData) {
        ArrayList<ScreenInfo> screenList = new ArrayList<>();
        JsonElement screenData = layoutData.get("SCREENS");
        if (screenData == null || !screenData.isJsonArray()) {
            return screenList;
        }

        JsonArray screenArray = screenData.getAsJsonArray();
        final int screenCount = screenArray.size();
        for (int i = 0; i < screenCount; i++) {
            JsonObject json = screenArray.get(i).getAsJsonObject();

            JsonElement idElement = json.get("_id");
            JsonElement screenIdElement = json.get("screenId");
            JsonElement screenNumElement = json.get("screenNum");
            JsonElement newIdElement = json.get("new_id");
            JsonElement screenRankElement = json.get("screenRank");

            // Each of the five fields falls back to -1 when absent, so a partial screen entry
            // still produces a ScreenInfo.
            int id = (idElement != null) ? idElement.getAsInt() : -1;
            int screenId = (screenIdElement != null) ? screenIdElement.getAsInt() : -1;
            int screenNum = (screenNumElement != null) ? screenNumElement.getAsInt() : -1;
            int newId = (newIdElement != null) ? newIdElement.getAsInt() : -1;
            int screenRank = (screenRankElement != null) ? screenRankElement.getAsInt() : -1;

            ScreenInfo screenInfo = new BackupRestoreContract.ScreenInfo(id, screenId, screenNum, newId, screenRank);

            screenList.add(screenInfo);
        }

        DebugLog.d(TAG, "parseScreens -- screen count is " + screenList.size());
        return screenList;
    }

    /**
     * Collects the five item arrays into the model's layout map. The lists start out empty, so
     * every key 1, 2, 3, 4 and 6 is always set, and an absent array stores an empty list instead
     * of null.
     */
    private void parseLayoutItem(JsonObject layoutData, BackupDataModel backupDataModel) {
        ArrayList<BackupItemInfo> applicationList = new ArrayList<>();
        ArrayList<BackupItemInfo> shortcutList = new ArrayList<>();
        ArrayList<BackupItemInfo> folderList = new ArrayList<>();
        ArrayList<BackupItemInfo> widgetList = new ArrayList<>();
        ArrayList<BackupItemInfo> urlShortcutList = new ArrayList<>();

        JsonArray applications = layoutData.getAsJsonArray("APPLICATIONS");
        if (applications != null) {
            // The number passed in selects the per-type branch in parseItemList. It is the same
            // key the list is stored under below.
            applicationList = parseItemList(1, applications);
        }

        JsonArray shortCuts = layoutData.getAsJsonArray("SHORTCUTS");
        if (shortCuts != null) {
            shortcutList = parseItemList(2, shortCuts);
        }

        JsonArray folders = layoutData.getAsJsonArray("FOLDERS");
        if (folders != null) {
            folderList = parseItemList(3, folders);
        }

        JsonArray widgets = layoutData.getAsJsonArray("WIDGETS");
        if (widgets != null) {
            widgetList = parseItemList(4, widgets);
        }

        JsonArray urlShortcuts = layoutData.getAsJsonArray("URL_SHORTCUTS");
        if (urlShortcuts != null) {
            urlShortcutList = parseItemList(6, urlShortcuts);
        }

        // Raw SparseArray, because the map mixes the ScreenInfo list at key 0 with BackupItemInfo
        // lists.
        SparseArray layoutArrays = backupDataModel.getLayoutMap();
        layoutArrays.put(1, applicationList);
        layoutArrays.put(2, shortcutList);
        layoutArrays.put(3, folderList);
        layoutArrays.put(4, widgetList);
        layoutArrays.put(6, urlShortcutList);
    }

    /**
     * Builds one BackupItemInfo per array element. _id, container, cellX and cellY are required
     * for every type, and optional fields are set only when present. Type 1 entries that
     * verifyDownloadState rejects are left out, so the result can be shorter than the array.
     */
    private ArrayList<BackupItemInfo> parseItemList(int type, JsonArray itemArray) {
        final int itemSize = itemArray.size();
        ArrayList<BackupItemInfo> itemList = new ArrayList<>();

        for (int i = 0; i < itemSize; i++) {
            JsonObject jsonObject = itemArray.get(i).getAsJsonObject();

            BackupItemInfo backupItemInfo = new BackupItemInfo();

            // _id is read as a long, while screen IDs and cell positions are read as ints.
            backupItemInfo.setId(jsonObject.get("_id").getAsLong());

            JsonElement screenElement = jsonObject.get("screen");
            if (screenElement != null) {
                backupItemInfo.setScreenId(screenElement.getAsInt());
            }

            JsonElement oldScreenElement = jsonObject.get("screenId");
            if (oldScreenElement != null) {
                backupItemInfo.setOldScreenId(oldScreenElement.getAsInt());
            }

            backupItemInfo.setContainer(jsonObject.get("container").getAsInt());
            backupItemInfo.setCellX(jsonObject.get("cellX").getAsInt());
            backupItemInfo.setCellY(jsonObject.get("cellY").getAsInt());

            JsonElement statusElement = jsonObject.get("restored");
            if (statusElement != null) {
                backupItemInfo.setStatus(statusElement.getAsInt());
            }

            // user_id must be set before the type switch, because verifyDownloadState reads
            // getUserId for type 1 entries.
            JsonElement userIdElement = jsonObject.get("user_id");
            if (userIdElement != null) {
                backupItemInfo.setUserId(userIdElement.getAsInt());
            }

            JsonElement profileIndElement = jsonObject.get("profileId");
            if (profileIndElement != null) {
                backupItemInfo.setProfileId(profileIndElement.getAsLong());
            }

            switch (type) {
                case 1:
                    // For an app with a pending download record, verifyDownloadState overwrites
                    // this className and the restored status set above.
                    backupItemInfo.setClassName(jsonObject.get("className").getAsString());

                    String packageName = jsonObject.get("packageName").getAsString();
                    if (verifyDownloadState(packageName, backupItemInfo)) {
                        backupItemInfo.setPackageName(packageName);
                        backupItemInfo.setItemType(0);
                        backupItemInfo.setTitle(jsonObject.get("title").getAsString());
                        backupItemInfo.setRank(jsonObject.get("rank").getAsInt());
                    } else {
                        // continue skips itemList.add below, so a rejected app is not kept in any
                        // form.
                        continue;
                    }
                    break;

                case 2:
                    backupItemInfo.setTitle(jsonObject.get("title").getAsString());
                    backupItemInfo.setIntent(jsonObject.get("intent").getAsString());
                    backupItemInfo.setPackageName(jsonObject.get("packageName").getAsString());
                    backupItemInfo.setRank(jsonObject.get("rank").getAsInt());
                    break;

                case 3:
                    // Folders carry only a title and recommendId beyond the shared fields. Their
                    // contents are the items whose container field refers to them.
                    backupItemInfo.setTitle(jsonObject.get("title").getAsString());
                    backupItemInfo.setRecommendId(jsonObject.get("recommendId").getAsInt());
                    break;

                case 4:
                    // For widgets, spanX, spanY and appWidgetId are required. The provider,
                    // package, class and intent are each optional.
                    JsonElement appWidgetProviderElement = jsonObject.get("appWidgetProvider");
                    if (appWidgetProviderElement != null) {
                        backupItemInfo.setAppWidgetProvider(appWidgetProviderElement.getAsString());
                    }

                    backupItemInfo.setSpanX(jsonObject.get("spanX").getAsInt());
                    backupItemInfo.setSpanY(jsonObject.get("spanY").getAsInt());
                    backupItemInfo.setAppWidgetId(jsonObject.get("appWidgetId").getAsInt());

                    JsonElement pkgNameElement = jsonObject.get("packageName");
                    if (pkgNameElement != null) {
                        backupItemInfo.setPackageName(pkgNameElement.getAsString());
                    }

                    JsonElement classNameElement = jsonObject.get("className");
                    if (classNameElement != null) {
                        backupItemInfo.setClassName(classNameElement.getAsString());
                    }

                    JsonElement intentElement = jsonObject.get("intent");
                    if (intentElement != null) {
                        backupItemInfo.setIntent(intentElement.getAsString());
                    }

                    break;

                case 6:
                    // iconType, title, intent, packageName and rank are all required here, so one
                    // incomplete URL shortcut throws and aborts the parse.
                    backupItemInfo.setIconType(jsonObject.get("iconType").getAsInt());
                    backupItemInfo.setTitle(jsonObject.get("title").getAsString());
                    backupItemInfo.setIntent(jsonObject.get("intent").getAsString());
                    backupItemInfo.setPackageName(jsonObject.get("packageName").getAsString());
                    backupItemInfo.setRank(jsonObject.get("rank").getAsInt());

                    break;

                // An unrecognised type still produces an item, carrying only the shared fields
                // read above the switch.
                default:
                    break;
            }

            itemList.add(backupItemInfo);
        }

        if (DEBUG) {
            StringBuilder builder = new StringBuilder("parseItemList -- ");
            builder.append("item size for ").append(type).append(", ");
            builder.append("is ").append(itemList.size());

            DebugLog.d(TAG, builder.toString());
        }

        return itemList;
    }

    /**
     * Returns true, leaving the item untouched, when the package has no download record. With a
     * record, it returns false when the package is not installed for the current user and the
     * item's userId is a different user. Otherwise it fills in the download fields and returns
     * true.
     */
    private boolean verifyDownloadState(String packageName, BackupItemInfo backupItemInfo) {
        ColorPackageInstallInfo installInfo = DownloadAppsManager.getInstance(mContext).getDownloadInfoByPkgName(packageName);

        if (installInfo != null) {
            UserHandle user = android.os.Process.myUserHandle();
            // Worked example: with the current user 0, an uninstalled package whose item has
            // user_id 10 is rejected. The same package with user_id 0, or any package that is
            // installed, is kept.
            if (!Utilities.isPackageInstalled(mContext, packageName, user)
                    && !(backupItemInfo.getUserId() == user.getIdentifier())) {
                if (DEBUG) {
                    StringBuilder builder = new StringBuilder("verifyDownloadState -- ");
                    builder.append("don't restore app which is not installed. ");
                    builder.append("package: ").append(packageName).append(", ");
                    builder.append("user: ").append(backupItemInfo.getUserId());

                    DebugLog.d(TAG, builder.toString());
                }
                return false;
            }

            if (DEBUG) {
                DebugLog.d(TAG, "verifyDownloadState -- set the downloading app info for " + packageName);
            }

            // These values replace the backed-up className and status, so the item carries the
            // download record's icon, install source and state instead of its normal launch class.
            backupItemInfo.setClassName("downloadAppClassName");
            backupItemInfo.setIconResource(installInfo.mIconPath);
            backupItemInfo.setInstallSource(installInfo.mInstallSource);
            backupItemInfo.setInstallState(installInfo.mState.value());
            backupItemInfo.setStatus(1073741836);
        }

        return true;
    }
}
