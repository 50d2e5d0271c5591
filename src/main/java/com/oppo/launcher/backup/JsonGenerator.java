/*
 * Builds a Gson JsonObject from a launcher backup model. generate first writes fixed header
 * values, device layout parameters, mode layout parameters and drawer settings, then walks the
 * model's layout map: key 0 becomes a SCREENS array, and keys 1 to 4 and 6 become named item
 * arrays whose fields depend on the key. Values that are not in the model, such as a secure
 * setting, shared preferences, the memory display switch and app lock lists, are read from the
 * Context inside writeLayoutParamInfo. If the layout map is null, the partly filled object is
 * discarded and null is returned.
 */
package com.oppo.launcher.backup;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.misc.MemoryInfoManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;

import java.util.ArrayList;

/**
 * Has only static helpers; generate is the single public entry point and the rest are called from
 * it in a fixed order.
 */
public class JsonGenerator {
    private static final String TAG = "JsonGenerator";
    /**
     * Gates the per-key list size log inside generate; the other logs in this class are
     * unconditional.
     */
    private static final boolean DEBUG = DebugLog.ASSERT_DEBUG;

    /**
     * The model's device layout parameter must be non-null, because writeLayoutParamInfo reads its
     * fields without a check; the drawer setting may be null.
     */
    public static JsonObject generate(Context context, BackupDataModel model) {
        SparseArray<? extends ArrayList<?>> layoutMap = model.getLayoutMap();
        BackupRestoreContract.DeviceLayoutParameter deviceLayoutParam = model.getDeviceLayoutParameter();
        BackupRestoreContract.LayoutParameter layoutParam = model.getLayoutParameter();
        BackupRestoreContract.DrawerModeSetting drawerModeSetting = model.getDrawerModeSetting();
        JsonObject rootObject = new JsonObject();
        writeLayoutHeadInfo(rootObject);
        writeLayoutParamInfo(context, rootObject, deviceLayoutParam);
        writeModeLayoutParamInfo(rootObject, layoutParam);
        writeDrawerModeSettingData(rootObject, drawerModeSetting);
        // The header and parameter sections are already written by this point, but a null map
        // still makes the whole result null.
        if (layoutMap == null) {
            DebugLog.d(TAG, "syncLayoutData -- mLayoutMap is null!");
            return null;
        }
        // Indices 0 through size-1 are used directly as keys through get, not keyAt, so a map
        // holding keys 0, 1 and 4 (size 3) visits 0, 1 and 2, and key 4 is never read.
        int size = layoutMap.size();
        for (int mapKey = 0; mapKey < size; mapKey++) {
            // get returns null for an index that is not present as a key, which the check below
            // skips.
            ArrayList<?> layouts = layoutMap.get(mapKey);
            if (layouts != null) {
                int itemsSize = layouts.size();
                if (DEBUG) {
                    DebugLog.d(TAG, "syncLayoutData -- mapKey = " + mapKey + ", listSize = " + itemsSize);
                }
                if (itemsSize > 0) {
                    // Key 0 holds the screens, the other keys hold item lists
                    if (mapKey == 0) {
                        JsonArray screensObject = new JsonArray();
                        for (int index = 0; index < itemsSize; index++) {
                            JsonObject screenObject = generateJsonDataForScreen(
                                    (BackupRestoreContract.ScreenInfo) layouts.get(index));
                            if (screenObject != null) {
                                screensObject.add(screenObject);
                            }
                        }
                        rootObject.add("SCREENS", screensObject);
                    } else {
                        // Key 5 and unknown keys get no name, so their lists are left out of the
                        // output.
                        String keyName = getItemName(mapKey);
                        if (keyName != null) {
                            JsonArray itemsObject = new JsonArray();
                            for (int index = 0; index < itemsSize; index++) {
                                JsonObject itemObject = generateJsonDataForItem(mapKey,
                                        (BackupRestoreContract.BackupItemInfo) layouts.get(index));
                                if (itemObject != null) {
                                    itemsObject.add(itemObject);
                                }
                            }
                            // Each key adds its own top-level array, so APPLICATIONS, SHORTCUTS,
                            // FOLDERS, WIDGETS and URL_SHORTCUTS sit beside LAYOUT_PARAMETERS in
                            // the root.
                            rootObject.add(keyName, itemsObject);
                        }
                    }
                }
            }
        }
        return rootObject;
    }

    private static void writeDrawerModeSettingData(JsonObject root, BackupRestoreContract.DrawerModeSetting setting) {
        // A missing drawer setting leaves DRAWER_MODE_SETTING out of the root.
        if (setting == null) {
            return;
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("show_indicate_app", setting.mShowIndicateApp);
        obj.addProperty("add_app_to_workspace", setting.mAddAppToWorkSpace);
        root.add("DRAWER_MODE_SETTING", obj);
    }

    private static void writeLayoutHeadInfo(JsonObject root) {
        // Both numbers are constants written into every backup, regardless of the model.
        root.addProperty("dbVersion", 38);
        root.addProperty("minDowngradeVersion", 28);
        root.addProperty("isExpVersion", FeatureOption.isExp());
    }

    /**
     * Combines the model's grid and mode flags with live device state into the LAYOUT_PARAMETERS
     * object.
     */
    private static void writeLayoutParamInfo(Context context, JsonObject root,
            BackupRestoreContract.DeviceLayoutParameter mDeviceLayoutParam) {
        JsonObject paramObj = new JsonObject();
        int[] oldGridSize = new int[2];
        int[] osCellCount = new int[2];
        oldGridSize[0] = mDeviceLayoutParam.mCellXCount;
        oldGridSize[1] = mDeviceLayoutParam.mCellYCount;
        // The array is handed to checkCellCountCompatibility before it is written, so cellCountX
        // and cellCountY hold whatever the array contains after that call; osCellCount starts as
        // zeros.
        LayoutBackupHelper.checkCellCountCompatibility(oldGridSize, osCellCount);
        paramObj.addProperty("cellCountX", oldGridSize[0]);
        paramObj.addProperty("cellCountY", oldGridSize[1]);
        // The OS8 counts are added only when the helper set them to a positive value; zero leaves
        // the keys absent.
        if (osCellCount[0] > 0) {
            paramObj.addProperty("cellCountX_OS8", osCellCount[0]);
        }
        if (osCellCount[1] > 0) {
            paramObj.addProperty("cellCountY_OS8", osCellCount[1]);
        }
        paramObj.addProperty("isCompact", mDeviceLayoutParam.mIsCompact);
        paramObj.addProperty("icon_fallen_switch", mDeviceLayoutParam.mIsIconFallenOn);
        paramObj.addProperty("current_launcher_mode", mDeviceLayoutParam.mCurrentMode.getValue());
        paramObj.addProperty("launcher_layout_locked", LauncherModeManager.getInstance().isLauncherLayoutLocked());
        String mAppStartupAnimSpeedName = Settings.Secure
                .getString(context.getContentResolver(), "setting_app_startup_anim_speed");
        int mLauncherSlideDownType = LauncherSharedPrefs
                .getInt(context, "launcher_slide_down_type", 0);
        DebugLog.debug(TAG, "writeLayoutParamInfo: animSpeed: " + mAppStartupAnimSpeedName
                + "slideType: " + mLauncherSlideDownType);
        // A null or empty speed name leaves this key out rather than writing an empty value.
        if (!TextUtils.isEmpty(mAppStartupAnimSpeedName)) {
            paramObj.addProperty("setting_app_startup_anim_speed", mAppStartupAnimSpeedName);
        }
        paramObj.addProperty("launcher_slide_down_type", mLauncherSlideDownType);

        String superPowerSaveAppList = LauncherSharedPrefs.getSuperPowerSaveAppInfoListString(context);
        // When no count is stored, 3 is written.
        int superPowerSaveAppCount = LauncherSharedPrefs
                .getInt(context, "super_power_save_launcher_app_count", 3);
        DebugLog.d(TAG, "writeLayoutParamInfo -- appList = " + superPowerSaveAppList);
        DebugLog.d(TAG, "writeLayoutParamInfo -- appCount = " + superPowerSaveAppCount);
        paramObj.addProperty("super_power_save_launcher_app_list",
                superPowerSaveAppList);
        paramObj.addProperty("super_power_save_launcher_app_count",
                superPowerSaveAppCount);

        // When no size is stored, the string "2" is written for both the normal and the simple
        // mode font size.
        String fontTextPos = LauncherSharedPrefs.getString(context, "launcher_bubbletext_font_size", "2");
        DebugLog.d(TAG, "writeLayoutParamInfo -- fontTextPos = " + fontTextPos);
        paramObj.addProperty("launcher_bubbletext_font_size", fontTextPos);
        String fontSimpleTextPos = LauncherSharedPrefs.getString(
                context, "launcher_simple_mode_bubbletext_font_size_key", "2");
        DebugLog.d(TAG, "writeLayoutParamInfo -- fontSimpleTextPos = " + fontSimpleTextPos);
        paramObj.addProperty("launcher_simple_mode_bubbletext_font_size_key", fontSimpleTextPos);

        MemoryInfoManager memoryInfoManager = MemoryInfoManager.getInstance(context);
        int mRecentTaskDisplayRamType = memoryInfoManager.getMemoDisplaySwitch();
        DebugLog.debug(TAG, "writeLayoutParamInfo: recentTaskDisplayRamType: "
                + mRecentTaskDisplayRamType);
        paramObj.addProperty("display_memory_information_recent_task", mRecentTaskDisplayRamType);

        // Both lists come from the ColorLockManager singleton for this Context and are stored as
        // strings.
        paramObj.addProperty("back_up_installed_default_apps",
                ColorLockManager.getInstance(context).getOldPhoneInstallAppsListString());
        paramObj.addProperty("back_up_lock_apps",
                ColorLockManager.getInstance(context).getLockedAppsListString());
        root.add("LAYOUT_PARAMETERS", paramObj);
    }

    /**
     * Repeats the grid part of writeLayoutParamInfo for the mode layout parameter under
     * MODE_PARAMETERS, without the device-wide settings.
     */
    private static void writeModeLayoutParamInfo(JsonObject root,
            BackupRestoreContract.LayoutParameter mLayoutParam) {
        JsonObject paramObj = new JsonObject();
        int[] oldGridSize = new int[2];
        int[] osCellCount = new int[2];
        oldGridSize[0] = mLayoutParam.mCellXCount;
        oldGridSize[1] = mLayoutParam.mCellYCount;
        LayoutBackupHelper.checkCellCountCompatibility(oldGridSize, osCellCount);
        paramObj.addProperty("cellCountX", oldGridSize[0]);
        paramObj.addProperty("cellCountY", oldGridSize[1]);
        if (osCellCount[0] > 0) {
            paramObj.addProperty("cellCountX_OS8", osCellCount[0]);
        }
        if (osCellCount[1] > 0) {
            paramObj.addProperty("cellCountY_OS8", osCellCount[1]);
        }
        root.add("MODE_PARAMETERS", paramObj);
    }

    /**
     * Writes both the old id and screen values and the new id and rank, so a restore can map old
     * screen references to new ones.
     */
    private static JsonObject generateJsonDataForScreen(BackupRestoreContract.ScreenInfo screenItem) {
        JsonObject screenObject = new JsonObject();
        screenObject.addProperty("_id", screenItem.mOldId);
        screenObject.addProperty("screenId", screenItem.mOldScreenId);
        screenObject.addProperty("screenNum", screenItem.mOldScreenNum);
        screenObject.addProperty("new_id", screenItem.mNewId);
        screenObject.addProperty("screenRank", screenItem.mNewScreenRank);
        return screenObject;
    }

    /**
     * Every item gets the shared position, user and status fields first; the switch then adds the
     * fields for its key, for example key 3 (FOLDERS) adds only title and recommendId, while key 4
     * (WIDGETS) adds spans and widget id and provider but no title.
     */
    private static JsonObject generateJsonDataForItem(int mapKey, BackupRestoreContract.BackupItemInfo backupItemInfo) {
        JsonObject obj = new JsonObject();
        obj.addProperty("_id", backupItemInfo.getId());
        obj.addProperty("container", backupItemInfo.getContainer());
        obj.addProperty("screenId", backupItemInfo.getOldScreenId());
        // screenId holds the old screen id and screen holds the current one, the same old and new
        // pairing used for screens.
        obj.addProperty("screen", backupItemInfo.getScreenId());
        obj.addProperty("cellX", backupItemInfo.getCellX());
        obj.addProperty("cellY", backupItemInfo.getCellY());
        obj.addProperty("user_id", backupItemInfo.getUserId());
        obj.addProperty("profileId", backupItemInfo.getProfileId());
        obj.addProperty("restored", backupItemInfo.getStatus());
        switch (mapKey) {
            case 1:
                obj.addProperty("title", backupItemInfo.getTitle());
                obj.addProperty("packageName", backupItemInfo.getPackageName());
                obj.addProperty("className", backupItemInfo.getClassName());
                obj.addProperty("rank", backupItemInfo.getRank());
                break;
            case 2:
                obj.addProperty("intent", backupItemInfo.getIntent());
                obj.addProperty("title", backupItemInfo.getTitle());
                obj.addProperty("packageName", backupItemInfo.getPackageName());
                obj.addProperty("rank", backupItemInfo.getRank());
                break;
            case 3:
                obj.addProperty("title", backupItemInfo.getTitle());
                obj.addProperty("recommendId", backupItemInfo.getRecommendId());
                break;
            case 4:
                obj.addProperty("intent", backupItemInfo.getIntent());
                obj.addProperty("packageName", backupItemInfo.getPackageName());
                obj.addProperty("className", backupItemInfo.getClassName());
                obj.addProperty("spanX", backupItemInfo.getSpanX());
                obj.addProperty("spanY", backupItemInfo.getSpanY());
                obj.addProperty("appWidgetId", backupItemInfo.getAppWidgetId());
                obj.addProperty("appWidgetProvider", backupItemInfo.getAppWidgetProvider());
                break;
            case 6:
                obj.addProperty("intent", backupItemInfo.getIntent());
                obj.addProperty("title", backupItemInfo.getTitle());
                obj.addProperty("packageName", backupItemInfo.getPackageName());
                obj.addProperty("rank", backupItemInfo.getRank());
                obj.addProperty("iconType", backupItemInfo.getIconType());
                // Icon package and resource are written only when iconType is 0; any other type
                // writes the type alone.
                if (backupItemInfo.getIconType() == 0) {
                    obj.addProperty("iconPackage", backupItemInfo.getIconPackage());
                    obj.addProperty("iconResource", backupItemInfo.getIconResource());
                }
                break;
            default:
                // generate calls this only for keys that getItemName names, so this path is not
                // taken from there.
                return null;
        }
        return obj;
    }

    private static String getItemName(int mapKey) {
        switch (mapKey) {
            case 1:
                return "APPLICATIONS";
            case 2:
                return "SHORTCUTS";
            case 3:
                return "FOLDERS";
            case 4:
                return "WIDGETS";
            // Key 5 shares the default branch, so it yields null just like an unknown key.
            case 5:
            default:
                return null;
            case 6:
                return "URL_SHORTCUTS";
        }
    }
}
