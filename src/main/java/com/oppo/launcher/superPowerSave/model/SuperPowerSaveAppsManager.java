/*
 * Manages the super power save home grid of NUM_COLUMN × NUM_ROW app slots, each stored in shared
 * preferences as a SuperPowerSaveModelItemInfo under a key built from its cell. The static default
 * tables are first adjusted from the installed activities by
 * checkWeatherNeedToUpdateDefaultPackage and checkIfNeedUpdateAgain; initDefaultLocation and
 * reInitLauncherDefaultData then write those tables into row 0, so changes to the tables only take
 * effect if made before those calls. initDefaultLocation also moves slots saved under older keys
 * to the current keys, once per version-code preference. At display time buildWorkSpaceAppList
 * pairs each stored slot with a live AppInfo or a placeholder tip, and filterApps narrows the list
 * offered for selection.
 */
package com.oppo.launcher.superPowerSave.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.launcher3.model.data.AppInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperPowerSaveAppsManager {
    /**
     * Matched against the text of an IOException from deserializing old slot data, to count
     * failures caused by a class-version mismatch rather than other read errors.
     */
    private static final String INVALIDCLASSEXCEPTION_KEY = "java.io.InvalidClassException";
    /**
     * With NUM_ROW the grid has 3 × 2 = 6 slots, visited as (x, y) by every loop here.
     */
    public final static int NUM_COLUMN = 3;
    public final static int NUM_ROW = 2;
    private final static String TAG = "SuperPowerSaveAppsManager";
    private static final int DEFAULT_NUM_COLUMN = 3;
    /**
     * Only rows with y below this value receive default apps; row 1 starts empty.
     */
    private static final int DEFAULT_NUM_ROW = 1;
    /**
     * Paired by index with DEFAULT_RSA_CLASS; each package is only used together with the class at
     * the same index.
     */
    private static final String[] DEFAULT_RSA_PKG = { "com.google.android.dialer",
            "com.google.android.apps.messaging", };
    private static final String[] DEFAULT_RSA_CLASS = {
            "com.google.android.dialer.extensions.GoogleDialtactsActivity",
            "com.google.android.apps.messaging.ui.ConversationListActivity", };
    /**
     * Paired by index with DEFAULT_CLASS; finding either pair among the installed activities sets
     * sHasOppoPackage and keeps the default tables unchanged.
     */
    private static final String[] DEFAULT_PKG = { "com.android.contacts", "com.android.mms", };
    private static final String[] DEFAULT_CLASS = { "com.android.contacts.DialtactsActivityAlias",
            "com.android.mms.ui.ConversationList", };
    /**
     * Indexed as [column][row]; only row 0 is read, because defaults are written only where y <
     * DEFAULT_NUM_ROW. Entries 0 and 1 of row 0 may be overwritten at run time with the
     * DEFAULT_RSA values, and entry 2 never is, since the DEFAULT_RSA arrays have two entries.
     */
    private static String[][] sDefaultPkg = {
            {"com.android.contacts", ""},
            {"com.android.mms", ""},
            {"com.coloros.alarmclock", ""}};
    private static String[][] sDefaultClass = {
            {"com.android.contacts.DialtactsActivityAlias", ""},
            {"com.android.mms.ui.ConversationList", ""},
            {"com.coloros.alarmclock.AlarmClock", ""}};

    private Context mContext;
    /**
     * Package names from a resource array; the first app of each listed package is dropped before
     * building or filtering lists.
     */
    private String[] mFilterPackages;

    /**
     * Null until first computed by isSelfMmsEnabledForExp, then cached for the rest of the
     * process.
     */
    private static Boolean sIsSelfMmsEnabledForExp = null;
    private static final String PACKAGE_MMS = "com.android.mms";
    /**
     * Static and only ever set to true, so once one DEFAULT_PKG/DEFAULT_CLASS pair has been seen,
     * later calls to checkWeatherNeedToUpdateDefaultPackage return at once.
     */
    private static boolean sHasOppoPackage = false;

    public SuperPowerSaveAppsManager(Context context) {
        mContext = context;
        mFilterPackages = mContext.getResources().getStringArray(
                R.array.super_power_mode_select_all_app_filter_packages);
    }

    public static void checkWeatherNeedToUpdateDefaultPackage(Context context, List<LauncherActivityInfo> appsList) {
        // Only runs before the first entry into super power mode, because the tables matter only
        // for the first fill of the defaults.
        if (sHasOppoPackage || !SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context)) {
            return;
        }

        Map<String, String> maps = new HashMap<String, String>();
        // Returns on the first DEFAULT_PKG/DEFAULT_CLASS match and skips the swap below, even if
        // DEFAULT_RSA matches were already collected from earlier entries.
        for(LauncherActivityInfo appInfo : appsList) {
            if (appInfo != null) {
                ComponentName cn = appInfo.getComponentName();
                if(cn != null) {
                    for(int j = 0; j < DEFAULT_RSA_PKG.length; j++) {
                        // Indexes DEFAULT_PKG and DEFAULT_CLASS with the length of
                        // DEFAULT_RSA_PKG; all four arrays have two entries.
                        if (DEFAULT_PKG[j].equals(cn.getPackageName()) && DEFAULT_CLASS[j].equals(cn.getClassName())) {
                            sHasOppoPackage = true;
                            DebugLog.d(TAG, "checkWeatherNeedToUpdateDefaultPackage, j = " + j + " , sHasOppoPackage = true.");
                            return;
                        }
                    }

                    for(int j = 0; j < DEFAULT_RSA_PKG.length; j++) {
                        if(DEFAULT_RSA_PKG[j].equals(cn.getPackageName()) &&
                                DEFAULT_RSA_CLASS[j].equals(cn.getClassName())) {
                            // Keyed by class name, so a component listed twice is recorded once.
                            maps.put(DEFAULT_RSA_CLASS[j], DEFAULT_RSA_PKG[j]);
                            DebugLog.d(TAG, "checkWeatherNeedToUpdateDefaultPackage, j = " + j);
                        }
                    }
                }
            }
        }

        // Writes each collected pair into the same index of the default tables; for example, if
        // only the messaging pair was found, only sDefaultPkg[1][0] and sDefaultClass[1][0]
        // change.
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            for (int j = 0; j < DEFAULT_RSA_PKG.length; j++) {
                if (entry != null && DEFAULT_RSA_PKG[j].equals(entry.getValue()) &&
                        DEFAULT_RSA_CLASS[j].equals(entry.getKey())) {
                    sDefaultPkg[j][0] = DEFAULT_RSA_PKG[j];
                    sDefaultClass[j][0] = DEFAULT_RSA_CLASS[j];
                    DebugLog.d(TAG, "checkWeatherNeedToUpdateDefaultPackage, j = " + j
                            + ", DEFAULT_RSA_PKG = " + DEFAULT_RSA_PKG[j]);
                }
            }
        }
    }

    /**
     * Restores the whole grid: each column of row 0 gets its default app from the static tables,
     * and every slot of row 1 is cleared by saving null under its key. A failure to clear one slot
     * is logged and the loop goes on.
     */
    public static void reInitLauncherDefaultData(Context context) {
        for (int x = 0; x < NUM_COLUMN; x++) {
            for (int y = 0; y < NUM_ROW; y++) {
                if (y < DEFAULT_NUM_ROW) {
                    DebugLog.d(TAG, "reInitLauncherDefaultData, x:" + x + " y:" + y + " pkg:"
                            + sDefaultPkg[x][y] + " class:" + sDefaultClass[x][y]);
                    SuperPowerSaveModelWriter.addOrUpdateItemToSp(context,
                            generateSpecialDefaultItem(sDefaultPkg[x][y],
                                    sDefaultClass[x][y], context.getUserId(), x, y));
                } else {
                    DebugLog.d(TAG, "reInitLauncherDefaultData, x:" + x + " y:" + y);
                    String key = SuperPowerSaveModelWriter.buildKey(x, y);
                    try {
                        LauncherSharedPrefs.saveSuperPowerSaveModelItemInfo(context, key, null);
                    } catch(Throwable e) {
                        DebugLog.e(TAG, "reInitLauncherDefaultData, e1:" + e);
                    }
                }
            }
        }
    }

    /**
     * Returns null rather than throwing when the text cannot be parsed or is not a JSON object, so
     * callers must check for null.
     */
    public static SuperPowerSaveModelItemInfo parseJsonToSuperPowerSaveModelItemInfo(String json) {
        SuperPowerSaveModelItemInfo info = null;
        try {
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            DebugLog.d(TAG, "parseJsonToSuperPowerSaveModelItemInfo, jsonObject = " + jsonObject);
            if(jsonObject != null) {
                info = SuperPowerSaveModelItemInfo.parseForSharePrefs(jsonObject);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "parseJsonToSuperPowerSaveModelItemInfo, e: " + e);
        }

        return info;
    }

    /**
     * Has two paths. Before the first entry into super power mode it fills empty row-0 slots with
     * defaults and marks entry. Otherwise, if the version-code preference is still 0, it moves
     * each of the six slots from its old key to its new key. Both paths set the version code to 1
     * with a commit, so the move runs at most once.
     */
    public static void initDefaultLocation(Context context) {
        if (!SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context)) {
            DebugLog.d(TAG, "initDefaultLocation, isFirstEnterSuperPowerMode, false.");
            SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
            if (prefs.getInt("superpower_ota_desktop_update_version_code", 0) == 0) {
                // Move items saved under the old keys to the new keys
                int happenInvalidClassExceptionCount = 0;
                int valueNotNullCount = 0;
                for(int x = 0; x < NUM_COLUMN; x++) {
                    for(int y = 0; y < NUM_ROW; y++) {
                        try {
                            String keyPre = SuperPowerSaveModelWriter.buildPreKey(x, y);
                            String keyNew = SuperPowerSaveModelWriter.buildKey(x, y);
                            // Old slot values are Base64 text of a Java-serialized object; empty
                            // or the literal "null" means the slot held nothing.
                            String oldValue = prefs.getString(keyPre, "");
                            SuperPowerSaveModelItemInfo energySaveModelWriterItemInfo = null;
                            if(!TextUtils.isEmpty(oldValue) && !"null".equals(oldValue)) {
                                ObjectInputStream objectInputStream = null;
                                try {
                                    objectInputStream = new ObjectInputStream(
                                            new ByteArrayInputStream(Base64.decode(
                                                    oldValue.getBytes(StandardCharsets.UTF_8),
                                                    Base64.DEFAULT)));
                                    // Counted only after the stream header is read, so a value
                                    // whose header cannot be read adds to neither counter.
                                    valueNotNullCount++;
                                    energySaveModelWriterItemInfo =
                                            (SuperPowerSaveModelItemInfo)objectInputStream
                                                    .readObject();
                                } catch (IOException e) {
                                    DebugLog.e(TAG, "initDefaultLocation, versioncode is 0, e = " + e);
                                    if(e.toString().contains(INVALIDCLASSEXCEPTION_KEY)) {
                                        happenInvalidClassExceptionCount++;
                                        DebugLog.e(TAG, "initDefaultLocation, versioncode is 0, done = "
                                                + happenInvalidClassExceptionCount);
                                    }
                                } catch (ClassNotFoundException e1) {
                                    DebugLog.e(TAG, "initDefaultLocation, versioncode is 0, e1 = " + e1);
                                } catch (Exception e2) {
                                    DebugLog.e(TAG, "initDefaultLocation, versioncode is 0, e2 = " + e2);
                                }
                            }
                            // Runs even when reading failed, so the new key then holds null and
                            // the old key is still removed; a slot whose data cannot be read ends
                            // up empty.
                            LauncherSharedPrefs.saveSuperPowerSaveModelItemInfo(
                                    context, keyNew, energySaveModelWriterItemInfo);
                            SuperPowerSaveModelWriter.removeSharedPrefsItem(context, keyPre);
                            DebugLog.d(TAG, "initDefaultLocation, versioncode is 0, keyPre = " + keyPre
                                    + ", keyNew = " + keyNew + ", energySaveModelWriterItemInfo = "
                                    + energySaveModelWriterItemInfo
                                    + ", getSuperpowerSaveModelWriterItemInfo new key = "
                                    + LauncherSharedPrefs.getSuperpowerSaveModelWriterItemInfo(
                                            context, keyPre)
                                    + ", getSuperpowerSaveModelWriterItemInfo old key = "
                                    + LauncherSharedPrefs.getSuperpowerSaveModelWriterItemInfo(
                                            context, keyNew));
                        } catch (Exception e) {
                            DebugLog.d(TAG, "initDefaultLocation, versioncode is 0, e = " + e);
                        }
                    }
                }
                // Every stored item failed to deserialize: restore the defaults
                if(valueNotNullCount > 0 && happenInvalidClassExceptionCount == valueNotNullCount) {
                    DebugLog.d(TAG, "reInitLauncherDefaultData, happenInvalidClassExceptionCount = "
                            + happenInvalidClassExceptionCount
                            + ", valueNotNullCount = " + valueNotNullCount);
                    reInitLauncherDefaultData(context);
                }

                DebugLog.d(TAG, "initDefaultLocation, update versioncode start - versioncode 0.");
                LauncherSharedPrefs.putIntCommit(context,
                        "superpower_ota_desktop_update_version_code", 1);
                DebugLog.d(TAG, "initDefaultLocation, update versioncode end."
                        + prefs.getInt("superpower_ota_desktop_update_version_code", 0));
            }
            return;
        }
        DebugLog.d(TAG, "initDefaultLocation, isFirstEnterSuperPowerMode, true.");
        // Fills only slots that are still empty in row 0, so items already placed there are kept.
        for (int x = 0; x < NUM_COLUMN; x++) {
            for (int y = 0; y < DEFAULT_NUM_ROW; y++) {
                if (SuperPowerSaveModelWriter.getItemFromSp(context, x, y) == null) {
                    DebugLog.d(TAG, "initDefaultLocation,initDefaultLocation,x:" + x + " y:" + y
                            + " pkg:" + sDefaultPkg[x][y] + " class:" + sDefaultClass[x][y]);
                    SuperPowerSaveModelWriter.addOrUpdateItemToSp(context,
                            generateSpecialDefaultItem(sDefaultPkg[x][y],
                                    sDefaultClass[x][y], context.getUserId(), x, y));
                }
            }
        }

        // Marks first entry as done, which makes later calls take the migration path and turns
        // checkWeatherNeedToUpdateDefaultPackage and checkIfNeedUpdateAgain into no-ops.
        SuperPowerSaveModelWriter.setHadEnterSuperPowerModeFlag(context);

        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        DebugLog.d(TAG, "initDefaultLocation, update versioncode start - isFirstEnterSuperPowerMode.");
        // Setting the version code here as well stops a later call from running the old-key move
        // on a freshly filled grid.
        LauncherSharedPrefs.putIntCommit(context,
                "superpower_ota_desktop_update_version_code", 1);
        DebugLog.d(TAG, "initDefaultLocation, update versioncode end. versioncode = "
                + prefs.getInt("superpower_ota_desktop_update_version_code", 0));
    }

    /**
     * Builds a stored slot record only from its identity and cell; whether the app exists is
     * checked later, when buildWorkSpaceAppList looks for a match.
     */
    public static SuperPowerSaveModelItemInfo generateSpecialDefaultItem(String pkg,
                                    String name, int userId, int x, int y) {
        SuperPowerSaveModelItemInfo info = new SuperPowerSaveModelItemInfo();
        info.cellX = x;
        info.cellY = y;
        info.packageName = pkg;
        info.className = name;
        info.userIdentifier = userId;
        return info;
    }

    /**
     * Fills resultList with exactly NUM_ROW × NUM_COLUMN entries in row-major order: (0,0), (1,0),
     * (2,0), (0,1) and so on. A stored slot with a matching app gives that app with view type 0; a
     * slot that is empty or whose app is gone gives a placeholder tip. The stale slot is also
     * deleted from preferences. The apps list passed in is changed by the filter step.
     */
    public void buildWorkSpaceAppList(ArrayList<AppInfo> apps, List<SuperPowerSaveItemInfo> resultList) {
        for (String pkg : mFilterPackages) {
            for (AppInfo info : apps) {
                if (info != null && TextUtils.equals(info.componentName.getPackageName(), pkg)) {
                    // Removes only the first entry of each filter package; the break also ends the
                    // loop at once, so the list is not changed while it is still being iterated.
                    apps.remove(info);
                    break;
                }
            }
        }
        SuperPowerSaveItemInfo findMatchItem;
        if (resultList != null) {
            resultList.clear();
        } else{
            resultList = new ArrayList<SuperPowerSaveItemInfo>();
            DebugLog.d(TAG,"buildWorkSpaceAppList, resultList is null.");
        }
        for (int y = 0; y < NUM_ROW; y++) {
            for (int x = 0; x < NUM_COLUMN; x++) {
                SuperPowerSaveModelItemInfo info = SuperPowerSaveModelWriter
                        .getItemFromSp(mContext, x, y);
                if (info != null) {
                    findMatchItem = findMatchItem(info, apps);
                    if (findMatchItem != null) {
                        // A matched app that is already a SuperPowerSaveItemInfo is the same
                        // object held in apps, so its cell and view type are changed in that list
                        // too.
                        findMatchItem.cellX = x;
                        findMatchItem.cellY = y;
                        // normal app item
                        findMatchItem.setViewType(0);
                        resultList.add(findMatchItem);
                        DebugLog.d(TAG, "buildWorkSpaceAppList, additem = " + findMatchItem);
                    } else {
                        DebugLog.d(TAG, "buildWorkSpaceAppList, remove item = " + findMatchItem
                                + ", x = " + x + ", : " + y);
                        SuperPowerSaveModelWriter.removeSharedPrefsItem(mContext, x, y);
                        resultList.add(buildTipIconItem(x, y));
                    }
                } else {
                    DebugLog.d(TAG, "buildWorkSpaceAppList, additem item = null. x = " + x + ", : " + y);
                    resultList.add(buildTipIconItem(x, y));
                }
            }
        }
    };

    /**
     * Returns the stored slot records in row-major order and leaves out empty slots, so the list
     * can hold fewer than six items and positions are known only from cellX and cellY.
     */
    public ArrayList<SuperPowerSaveModelItemInfo> initWorkSpaceAppList() {
        ArrayList<SuperPowerSaveModelItemInfo> list = new ArrayList<SuperPowerSaveModelItemInfo>();
        for (int y = 0; y < NUM_ROW; y++) {
            for (int x = 0; x < NUM_COLUMN; x++) {
                SuperPowerSaveModelItemInfo item = SuperPowerSaveModelWriter
                        .getItemFromSp(mContext, x, y);
                DebugLog.d(TAG,"SuperPowerSaveModelItemInfo = " + item + ", x = " + x + " y = " + y);
                if(item != null) {
                    list.add(item);
                }
            }
        }

        return list;
    };

    /**
     * Matches a stored slot to an app by package name, class name and user id, with a null class
     * matching only a null class. Records with an empty package never match. An existing
     * SuperPowerSaveItemInfo is returned as is, and any other AppInfo is wrapped in a new copy.
     */
    private SuperPowerSaveItemInfo findMatchItem(SuperPowerSaveModelItemInfo item, ArrayList<AppInfo> apps) {
        if(apps == null || apps.size() == 0) {
            DebugLog.w(TAG, "findMatchItem, apps = " + apps);
            return null;
        }
        for (AppInfo info : apps) {
            if (info == null || TextUtils.isEmpty(item.packageName) || info.componentName == null) {
                continue;
            }
            if (item.packageName.equals(info.componentName.getPackageName())
                    && item.userIdentifier == info.user.getIdentifier()
                    && TextUtils.equals(item.className, info.componentName.getClassName())) {
                if(info instanceof SuperPowerSaveItemInfo) {
                    return (SuperPowerSaveItemInfo)info;
                } else {
                    return new SuperPowerSaveItemInfo(info);
                }
            }
        }
        DebugLog.e(TAG, "findMatchItem error, superPowerSaveModelItemInfo = "  + item);
        return null;
    }

    /**
     * Same lookup keyed by a ComponentName, which compares both package and class. The list must
     * not be null, and a null componentName matches nothing.
     */
    public SuperPowerSaveItemInfo findMatchItem(ComponentName componentName, int userId, ArrayList<AppInfo> list) {
        for (AppInfo info : list) {
            if (info == null || componentName == null) {
                continue;
            }
            if (componentName.equals(info.componentName)
                    && userId == info.user.getIdentifier()) {
                if(info instanceof SuperPowerSaveItemInfo) {
                    return (SuperPowerSaveItemInfo) info;
                } else {
                    return new SuperPowerSaveItemInfo(info);
                }
            }
        }
        return null;
    }

    /**
     * Narrows apps in place and returns the same list, or null when it is null or empty. It drops
     * the first app of each filter package and every app whose install state reports a new install
     * in progress. It then drops the first app matching each already selected slot, so apps
     * already on the grid are not offered again.
     */
    public ArrayList<AppInfo> filterApps(Context context, ArrayList<AppInfo> apps,
            ArrayList<SuperPowerSaveModelItemInfo> selectedApps) {
        if(apps == null || apps.size() == 0) {
            DebugLog.e(TAG, "filterApps apps is null");
            return null;
        }
        for (String pkg : mFilterPackages) {
            for (AppInfo info : apps) {
                if (info != null && TextUtils.equals(info.componentName.getPackageName(), pkg)) {
                    apps.remove(info);
                    break;
                }
            }
        }

        // New installs are collected first and removed afterwards, because removing while
        // iterating by index would skip the entry that moves into the freed position.
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        if (apps != null && apps.size() > 0) {
            for(int i = 0; i < apps.size(); i++) {
                AppInfo info = apps.get(i);
                if (info != null && info.mInstallState.isNewInstallingType()) {
                    list.add(info);
                }
            }

            for(AppInfo info : list) {
                apps.remove(info);
            }
            list.clear();
        }

        if (selectedApps != null && selectedApps.size() != 0) {
            for(SuperPowerSaveModelItemInfo item : selectedApps) {
                for(AppInfo info : apps) {
                    if(info != null && info.componentName != null
                            && TextUtils.equals(info.componentName.getPackageName(), item.packageName)
                            && TextUtils.equals(info.componentName.getClassName(), item.className)
                            && info.user.getIdentifier() == item.userIdentifier) {
                        apps.remove(info);
                        break;
                    }
                }
            }
        } else {
            DebugLog.d(TAG, "filterApps filterApps is null, return  all app");
        }

        return apps;
    }

    /**
     * Placeholder tip for an empty cell: view type 1, the cell coordinates and a "not added" title
     * from resources; it carries no component.
     */
    public SuperPowerSaveItemInfo buildTipIconItem(int x, int y) {
        SuperPowerSaveItemInfo item = new SuperPowerSaveItemInfo();
        // placeholder tip item
        item.setViewType(1);
        item.cellX = x;
        item.cellY = y;
        item.title = mContext.getString(R.string.super_power_save_not_add);
        return item;
    }

    /**
     * Runs only before the first entry and only after sHasOppoPackage was set, i.e. when the
     * DEFAULT_PKG apps were found. If the system MMS package is not usable, slot 1's default
     * becomes the DEFAULT_RSA messaging pair.
     */
    public static void checkIfNeedUpdateAgain(Context context, List<LauncherActivityInfo> appsList) {
        if (!SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context)) {
            return;
        }
        if (!sHasOppoPackage) {
            return;
        }
        if (!isSelfMmsEnabledForExp(context)){
            sDefaultPkg[1][0] = DEFAULT_RSA_PKG[1];
            sDefaultClass[1][0] = DEFAULT_RSA_CLASS[1];
        }
    }

    /**
     * The result is computed once and cached in sIsSelfMmsEnabledForExp, so changes to the
     * package's enabled state are not seen until the process restarts.
     */
    private static boolean isSelfMmsEnabledForExp(Context context) {
        if(sIsSelfMmsEnabledForExp == null) {
            sIsSelfMmsEnabledForExp = isSystemAppEnabledForExp(context, PACKAGE_MMS);
        }
        return sIsSelfMmsEnabledForExp;
    }

    /**
     * Returns true whenever FeatureOption.isExp() is false, or when context or packageName is
     * missing. Otherwise it returns true only if a system package with that name exists and is
     * enabled; a lookup failure counts as false.
     */
    private static boolean isSystemAppEnabledForExp(Context context, String packageName) {
        if(!FeatureOption.isExp()){
            return true;
        }
        if(context == null || TextUtils.isEmpty(packageName)) {
            DebugLog.w(TAG, "isSystemAppEnabledForExp return true for context is null or package name is null!");
            return true;
        }

        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.MATCH_SYSTEM_ONLY);
        } catch (Exception e) {
            DebugLog.w(TAG, "isSystemAppEnabledForExp : e = " + e.getMessage());
        }
        return (info == null || !info.enabled) ? false : true;
    }
}
