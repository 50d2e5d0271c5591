/*
 * Wraps one app-private SharedPreferences file with typed get and put helpers, and stores the
 * super power save layout in that file. Every accessor opens the same named file through
 * getLauncherPrefs, so all keys share one namespace. The plain put methods use apply, which queues
 * the disk write. The Commit variants and the super power save writers use commit, which writes
 * before returning. The super power save layout is a grid of 3 columns by 2 rows, stored one cell
 * per key built by SuperPowerSaveModelWriter.buildKey; saveSuperPowerSaveModelItemInfoList fills
 * the cells from a JSON array and getSuperPowerSaveAppInfoListString collects them back into one.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveAppsManager;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveModelItemInfo;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveModelWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LauncherSharedPrefs
{
    private static final String TAG = "LauncherSharedPrefs";
    
    /**
     * Name of the single preferences file behind every method here; changing it would leave all
     * previously stored values in the old file.
     */
    private static final String LAUNCHER_SHARED_PREFS = "com.oppo.launcher_unique_shared_prefs";
    /**
     * Key for the layout version int read and written by getLauncherLayoutVersion and
     * setLauncherLayoutVersion.
     */
    private static final String PREF_KEY_OTA_DESKTOP_UPDATE_VERSION = "desktop_update_version";
    private static final String PREF_KEY_OTA_DESKTOP_UPDATE_VERSION_NAME = "desktop_update_version_name";

    public static SharedPreferences getLauncherPrefs(Context context)
    {
        return getLauncherPrefs(context, 0);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is only accessible to this app's uid.
     */
    private static SharedPreferences getLauncherPrefs(Context context, int mode)
    {
        return context.getSharedPreferences(LAUNCHER_SHARED_PREFS, mode);
    }

    public static String getString(Context context, String key, String defaultValue)
    {
        return getLauncherPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value)
    {
        SharedPreferences prefs = getLauncherPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringCommit(Context context, String key, String value)
    {
        SharedPreferences sp = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded; that result is not passed
        // back to the caller.
        editor.commit();
    }

    public static void putIntCommit(Context context, String key, int value)
    {
        SharedPreferences sp = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue)
    {
        return getLauncherPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        SharedPreferences prefs = getLauncherPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putBooleanCommit(Context context, String key, boolean value)
    {
        SharedPreferences sp = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue)
    {
        return getLauncherPrefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value)
    {
        SharedPreferences prefs = getLauncherPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defaultValue)
    {
        return getLauncherPrefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value)
    {
        SharedPreferences prefs = getLauncherPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putFloat(Context context, String key, float value)
    {
        SharedPreferences prefs = getLauncherPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(Context context, String key, float defaultValue)
    {
        return getLauncherPrefs(context).getFloat(key, defaultValue);
    }

    /**
     * Save the desktop_update_version value in
     * Shared Preference.
     */
    public static void setLauncherLayoutVersion(Context pContext, int pValue)
    {
        SharedPreferences prefs = getLauncherPrefs(pContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_KEY_OTA_DESKTOP_UPDATE_VERSION, pValue);
        editor.apply();
    }

    /**
     * get the desktop_update_version value saved in
     * Shared Preference.
     */
    public static int getLauncherLayoutVersion(Context context)
    {
        // Returns -1 when no version was ever saved, which keeps it apart from any stored version
        // such as 0.
        return getLauncherPrefs(context).getInt(PREF_KEY_OTA_DESKTOP_UPDATE_VERSION, -1);
    }

    /*
     * 拓展字段，桌面版本名称。
     */
    public static void setLauncherLayoutVersionName(Context pContext, String pValue)
    {
        SharedPreferences prefs = getLauncherPrefs(pContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_OTA_DESKTOP_UPDATE_VERSION_NAME, pValue);
        editor.apply();
    }

    /**
     * get the desktop_update_version_name value saved in
     * Shared Preference.
     */
    public static String getLauncherLayoutVersionName(Context context)
    {
        // Returns null when no version name was ever saved.
        return getLauncherPrefs(context).getString(PREF_KEY_OTA_DESKTOP_UPDATE_VERSION_NAME, null);
    }

    // save item into sharedPrefs.
    public static void saveSuperPowerSaveModelItemInfo(Context context, String key, SuperPowerSaveModelItemInfo itemInfo) {
        DebugLog.d(TAG, "saveSuperPowerSaveModelItemInfo.");
        try {
            SharedPreferences prefs = getLauncherPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            // A null itemInfo stores an empty string under the key, which
            // getSuperpowerSaveModelWriterItemInfo later reads as an empty cell.
            String item = "";
            if(itemInfo != null) {
                item = itemInfo.toJsonForSharePrefs().toString();
            }else {
                DebugLog.d(TAG, "saveSuperPowerSaveModelItemInfo, itemInfo = null.");
            }
            editor.putString(key, item);
            // Committed so the cell is on disk before returning; any exception from building the
            // JSON or writing is logged and swallowed.
            editor.commit();
            DebugLog.d(TAG, "saveSuperPowerSaveModelItemInfo, item = " + item);
        } catch (Exception e) {
            DebugLog.e(TAG, "saveSuperPowerSaveModelItemInfo IOException:" + e);
        }
    }

    /**
     * Replaces the whole stored grid with the items described by a JSON array string, one object
     * per cell.
     */
    public static void saveSuperPowerSaveModelItemInfoList(Context context, String superPowerAppString) {
        DebugLog.d(TAG, "saveSuperPowerSaveModelItemInfoList, appListString = " + superPowerAppString);
        ArrayList<SuperPowerSaveModelItemInfo> appList = new ArrayList<SuperPowerSaveModelItemInfo>();
        try {
            if (!TextUtils.isEmpty(superPowerAppString)) {
                try {
                    JsonParser parser = new JsonParser();
                    // If the string is not a JSON array, getAsJsonArray throws, the inner catch
                    // logs it and appList stays empty, so all six cells are cleared below. An
                    // exception partway through keeps the items parsed before it.
                    JsonArray jsonArray = parser.parse(superPowerAppString).getAsJsonArray();
                    DebugLog.d(TAG, "jsonArray = " + jsonArray);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonElement jsonElement = jsonArray.get(i);
                            DebugLog.d(TAG, "jsonArray = " + jsonArray + " , jsonElement = " + jsonElement);
                            if (jsonElement != null) {
                                // Elements that parseForWhiteList turns into null are dropped.
                                SuperPowerSaveModelItemInfo info = SuperPowerSaveModelItemInfo.parseForWhiteList(jsonElement.getAsJsonObject());
                                if (info != null) {
                                    appList.add(info);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "saveSuperPowerSaveModelItemInfoList, e: " + e);
                }
            }
            DebugLog.d(TAG, "saveSuperPowerSaveModelItemInfoList , appListString = " + superPowerAppString + " , appList = " + appList);
            // Each of the six cells gets the first list item whose cellX and cellY match it, and
            // cells without a match have their stored entry removed. For example, items at (0,0)
            // and (2,1) are saved under their keys and the other four cells are removed; a second
            // item for an already filled cell is ignored because of the break.
            if(appList.size() > 0){
                for (int w = 0; w < 3; w ++ ) {
                    for (int h = 0; h < 2; h ++) {
                        boolean isFind = false;
                        for(int index = 0; index < appList.size(); index ++){
                            if(appList.get(index).cellX == w && appList.get(index).cellY == h){
                                saveSuperPowerSaveModelItemInfo(context, SuperPowerSaveModelWriter.buildKey(w, h),
                                        appList.get(index));
                                isFind = true;
                                break;
                            }
                        }
                        if(!isFind){
                            SuperPowerSaveModelWriter.removeSharedPrefsItem(context, w, h);
                        }
                    }
                }
            }else {
                // An empty, null or unparseable input clears all six cells.
                for (int w = 0; w < 3; w ++ ) {
                    for (int h = 0; h < 2; h ++) {
                        SuperPowerSaveModelWriter.removeSharedPrefsItem(context, w, h);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "saveSuperPowerSaveModelItemInfoList, e: " + e);
        }
    }

    /**
     * Loads one grid cell by key, returning null for an empty cell or when no decoding succeeds.
     */
    public static SuperPowerSaveModelItemInfo getSuperpowerSaveModelWriterItemInfo(Context context, String key) {

        SharedPreferences launcherPrefs = getLauncherPrefs(context);
        String temp = launcherPrefs.getString(key, "");
        DebugLog.d(TAG, "getSuperpowerSaveModelWriterItemInfo, temp = " + temp + " , key = " + key);
        // Empty means the key was never set or was saved with a null item; the literal text null
        // is treated the same way.
        if (TextUtils.isEmpty(temp) || "null".equals(temp)) {
            return null;
        }

        // A version code of 0, which is also the value when the key is absent, selects the legacy
        // decoding path; any other value means the stored string is JSON.
        int versionCode = launcherPrefs.getInt("superpower_ota_desktop_update_version_code", 0);
        DebugLog.d(TAG, "getSuperpowerSaveModelWriterItemInfo, versionCode = " + versionCode);
        SuperPowerSaveModelItemInfo energySaveModelWriterItemInfo = null;

        if(versionCode == 0) {
            // Legacy format: Base64-encoded serialized object, falling back to JSON.
            try {
                // Base64-decodes the stored text and reads it as a serialized
                // SuperPowerSaveModelItemInfo; any failure is logged and leaves the result null.
                ObjectInputStream ois = new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(temp.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));

                energySaveModelWriterItemInfo = (SuperPowerSaveModelItemInfo) ois.readObject();
            } catch (IOException e) {
                DebugLog.e(TAG, "getSuperpowerSaveModelWriterItemInfo,e:" + e);
            } catch (ClassNotFoundException e1) {
                DebugLog.e(TAG, "getSuperpowerSaveModelWriterItemInfo,e1:" + e1);
            } catch (Exception e2) {
                DebugLog.e(TAG, "getSuperpowerSaveModelWriterItemInfo,e2:" + e2);
            }

            if (energySaveModelWriterItemInfo == null) {
                DebugLog.e(TAG, "getSuperpowerSaveModelWriterItemInfo, energySaveModelWriterItemInfo = null.");
                // The JSON fallback lets a cell written as JSON by saveSuperPowerSaveModelItemInfo
                // still load while the version code is 0.
                energySaveModelWriterItemInfo = SuperPowerSaveAppsManager.parseJsonToSuperPowerSaveModelItemInfo(temp);
            }
        } else {
            energySaveModelWriterItemInfo = SuperPowerSaveAppsManager.parseJsonToSuperPowerSaveModelItemInfo(temp);
        }

        DebugLog.d(TAG, "getSuperpowerSaveModelWriterItemInfo, end, energySaveModelWriterItemInfo = " + energySaveModelWriterItemInfo);
        return energySaveModelWriterItemInfo;
    }

    /**
     * Returns 0 when the key has never been set.
     */
    public static int getSuperpowerErrorCount(Context context, String key) {
        SharedPreferences launcherPrefs = getLauncherPrefs(context);
        return launcherPrefs.getInt(key, 0);
    }

    public static void setSuperpowerErrorCount(Context context, String key, int errorCount) {
        // Written with commit so the count is on disk before this returns.
        putIntCommit(context, key, errorCount);
    }

    /**
     * Reads the cells in order (0,0), (0,1), (1,0), (1,1), (2,0), (2,1), skips empty ones and
     * returns them as a JSON array string built with toJsonForWhiteList; with no stored cells the
     * result is [].
     */
    public static String getSuperPowerSaveAppInfoListString(Context context) {
        JsonArray jsonPackages = new JsonArray();
        for (int w = 0; w < 3; w ++ ) {
            for (int h = 0; h < 2; h ++) {
                SuperPowerSaveModelItemInfo itemInfo = getSuperpowerSaveModelWriterItemInfo(context, SuperPowerSaveModelWriter.buildKey(w, h));
                if (itemInfo != null) {
                    jsonPackages.add(itemInfo.toJsonForWhiteList());
                }
            }
        }
        return jsonPackages.toString();
    }
}
