/*
 * Builds a cache of wallpaper thumbnails for a toggle bar and serves it back as
 * ToggleBarWallpaperItem lists. saveWallpaperThumbnail runs a background task that compares stored
 * version codes with the current wallpaper version. When they differ, the task wipes the thumbnail
 * folder and the WALLPAPERS preferences. It then renders one random live-wallpaper thumbnail and
 * one thumbnail per wallpaper file, and stores "name:path" entries as a JSON array. The static
 * getters read that array back, while the live getters query the package manager directly and
 * filter results through a blacklist built in the constructor. Other helpers parse
 * wallpaper_info.xml in partition folders into maps of names and paths, picking operator, region
 * or default name arrays by priority. Registered listeners are told on the main thread when the
 * task ends.
 */
package com.oppo.launcher.toggleBar;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.OplusBaseEnvironment;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.coloros.backup.sdk.v2.common.utils.FileUtils;
import com.coloros.wallpapersetter.WallpaperGetter;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.toggleBar.item.ToggleBarWallpaperItem;
import com.oppo.launcher.util.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InnerWallpaperImporter {
    /**
     * Name of the private SharedPreferences file that holds the JSON entry list, both stored
     * version codes and the cached folder path; clearAllData wipes every key in it.
     */
    public static final String WALLPAPERS = "wallpapers_share_pref";
    private static final String TAG_VERSION_CODE = "versionCode";
    private static final String TAG_DEFAULT_LOCK_WALLPAPER_NAME = "default_lock_wallpaper_name";
    private static final String TAG_WALLPAPER_FILE_NAME_ARRAY = "wallpaper_file_name_array";
    private static final String TAG_ITEM = "item";
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY = "key_wallpaper_file_name_array";
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY_REGION = "key_wallpaper_file_name_array_region";
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR = "key_wallpaper_file_name_array_operator";
    private static final String KEY_WALLPAPER_FILE_PATH = "key_wallpaper_file_path";
    private static final String KEY_VERSION_CODE = "version_code";
    /**
     * Preference key of the JSON array of "name:path" strings written by
     * saveWallpaperInfoToSharePreference and read by getDefaultWallpapers and getStaticWallpapers.
     */
    private static final String WALLPAPER_NAME_JSON_ARRAY = "wallpaper_name_json_array";
    private static final String WALLPAPER_XML_FILE = "wallpaper_info.xml";
    /**
     * Doubles as the name and the path of the live-wallpaper entry and as the file name of its
     * thumbnail, so it marks that entry when the list is read back.
     */
    private static final String LIVEWALLPAPER_ENTRANCE = "live_wallpaper_entrance";
    private static final String FILE_SUFFIX = ".jpg";
    private static final String TAG = "InnerWallpaperImporter";
    private static final String WALLPAPER_APK_CODE = "wallpaper_apk_code";
    private static final String CUSTOM_WALLPAPER_VERSION = "customWallpaperVersion";
    private static final String WALLPAPER_FILE_DIR = "/decouping_wallpaper";
    /**
     * Custom partition folder, rooted at a fixed path when the platform returns no directory;
     * getCustomWallpaperDirectory uses it only when the cota custom folder does not exist.
     */
    private static final String CUSTOM_PARTITION_WALLPAPER_FILE_DIR = (OplusBaseEnvironment.getOplusCustomDirectory() != null ?
            OplusBaseEnvironment.getOplusCustomDirectory().getAbsolutePath() : "/oppo_custom") + "/media/wallpaper/customize";
    private static final String OPPO_COTA_ROOT_PATH = "/my_cota";
    private static final String WALLPAPER_CUSTOM_FILE_DIR = "/media/wallpaper/customize";
    /**
     * Product partition folder, rooted at a fixed path when the platform returns no directory; the
     * import task also compares the cached folder path against this string.
     */
    private static final String PRODUCT_PARTITION_WALLPAPER_FILE_DIR = (OplusBaseEnvironment.getMyProductDirectory() != null ?
            OplusBaseEnvironment.getMyProductDirectory().getAbsolutePath() : "/my_product") + WALLPAPER_FILE_DIR;
    private static final String WALLPAPER_FOLDER_PATH = "wallpaper_folder_path";
    private static final String LIVEPAPER_PACKAGENAME =
            "com.android.wallpaper.livepicker";
    private static final int BYTE_ARRAY_LENGTH = 1024;
    private static final int QUALITY_100 = 100;
    private static final String WALLPAPER_THUMBNAIL_FILENAME = "wallpapers_thumbnail";
    /**
     * Absolute path of the thumbnail folder under the app's files directory, set once in the
     * constructor and shared by the save, delete and path-building methods.
     */
    private String mWallpaperThumbnailDir = null;
    /**
     * Listeners told when an import task finishes; the add method's contains check keeps each
     * listener in the list at most once.
     */
    private ArrayList<WallpaperImportStateListener> mWallpaperImportStateListenerList = new ArrayList<WallpaperImportStateListener>();
    /**
     * Hidden live wallpapers; each entry is matched exactly against either a service's package
     * name or its class name.
     */
    private ArrayList<String> mHidePackageAndClassList = new ArrayList<String>();
    private Context mContext;
    private PackageManager mPackageManager = null;
    /**
     * Thumbnail size in pixels, read from dimension resources; both the static thumbnail decode
     * and the live thumbnail drawing scale to this width and height.
     */
    private int mWallpaperWidth;
    private int mWallpaperHeight;
    private static volatile InnerWallpaperImporter sInstance;

    /**
     * Needs a Context whose resources define the thumbnail dimensions and the blacklist arrays,
     * because all three are read here and not again.
     */
    private InnerWallpaperImporter(Context context) {
        mContext = context;
        final Resources r = mContext.getResources();
        mPackageManager = mContext.getPackageManager();
        mWallpaperWidth = r.getDimensionPixelSize(R.dimen.toggle_bar_wallpaper_thumbnail_width);
        mWallpaperHeight = r.getDimensionPixelSize(R.dimen.toggle_bar_wallpaper_thumbnail_height);
        mWallpaperThumbnailDir = mContext.getFilesDir().getPath() + File.separator + WALLPAPER_THUMBNAIL_FILENAME;
        initHideWallpaperInfo(r);
    }

    /**
     * Stores the application context rather than the caller's, so the shared instance keeps no
     * reference to an activity or service passed in.
     */
    public static InnerWallpaperImporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InnerWallpaperImporter(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addWallpaperImportStateListener(
            WallpaperImportStateListener listener) {
        // A listener that is already registered is ignored, so it is not notified twice.
        if (!mWallpaperImportStateListenerList.contains(listener)) {
            mWallpaperImportStateListenerList.add(listener);
        }
    }

    public void removeWallpaperImportStateListener(
            WallpaperImportStateListener listener) {
        if (mWallpaperImportStateListenerList.contains(listener)) {
            mWallpaperImportStateListenerList.remove(listener);
        }
    }

    /**
     * Called from onPostExecute, so listeners run on the main thread, and they run even when the
     * task skipped the import or some thumbnails failed.
     */
    private void dispatchWallpaperImportStateListener() {
        for (WallpaperImportStateListener listener : mWallpaperImportStateListenerList) {
            listener.onWallpaperImportFinish();
        }
    }

    /**
     * Returns null when no import has stored a list yet or when the stored JSON is malformed;
     * otherwise it returns items in stored order with a "more" item appended. Example: for
     * ["live_wallpaper_entrance:live_wallpaper_entrance", "w1.jpg:/a/w1.jpg"] the result is a live
     * item, a static item for w1.jpg, then the "more" item; the live item is dropped when live
     * wallpapers are disabled.
     */
    public ArrayList<ToggleBarWallpaperItem> getDefaultWallpapers() {
        ArrayList<ToggleBarWallpaperItem> defaultWallpaperList = new ArrayList<ToggleBarWallpaperItem>();
        SharedPreferences mPreferences = mContext.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE);
        String wallpaperNameJsonArray = mPreferences.getString(
                WALLPAPER_NAME_JSON_ARRAY, null);
        if (TextUtils.isEmpty(wallpaperNameJsonArray)) {
            return null;
        }
        ToggleBarWallpaperItem wallpaperItem;
        try {
            JSONArray jsonArray = new JSONArray(wallpaperNameJsonArray);
            int jsonSize = jsonArray.length();
            for (int i = 0; i < jsonSize; i++) {
                String wallpaperResNameAndPath = (String) jsonArray.get(i);
                // Only the first two parts of the split are used; an entry with fewer than two
                // parts is logged and skipped instead of failing the whole list.
                String[] wallpaperResNameAndPathArray = wallpaperResNameAndPath
                        .split(":");
                if (wallpaperResNameAndPathArray == null
                        || wallpaperResNameAndPathArray.length < 2) {
                    DebugLog.w(TAG,
                            "getDefaultWallpapers, wallpaperResNameAndPath = "
                                    + wallpaperResNameAndPath + ", i = " + i);
                    continue;
                }
                String wallpaperResName = wallpaperResNameAndPathArray[0].trim();
                String wallpaperFilePath = wallpaperResNameAndPathArray[1];
                wallpaperItem = new ToggleBarWallpaperItem();
                wallpaperItem.setIsMoreWallpapers(false);
                boolean toAdd = true;
                // The live entry keeps its path field set to the marker string itself rather than
                // a file path, so callers tell it apart by the live flag.
                if (LIVEWALLPAPER_ENTRANCE.equals(wallpaperResName)) {
                    wallpaperItem.setIsLiveWallpapers(true);
                    if (FeatureOption.isLiveWallpaperDisabled()) {
                        toAdd = false;
                    }
                } else {
                    wallpaperItem.setIsLiveWallpapers(false);
                }
                wallpaperItem.setWallpaperResName(wallpaperResName);
                wallpaperItem.setWallpaperPath(wallpaperFilePath);
                if (toAdd) {
                    defaultWallpaperList.add(wallpaperItem);
                }
            }
            // The trailing item carries no name or path, only the "more" flag, and it is added
            // even when every stored entry was skipped.
            wallpaperItem = new ToggleBarWallpaperItem();
            wallpaperItem.setIsMoreWallpapers(true);
            defaultWallpaperList.add(wallpaperItem);
        } catch (JSONException e) {
            DebugLog.w(TAG, "getDefaultWallpapers, e = " + e);
            return null;
        }
        return defaultWallpaperList;
    }

    /**
     * Asks the private overload for at most one entry and returns null when nothing is stored or
     * only the live entry is stored.
     */
    public ToggleBarWallpaperItem getFirstStaticWallpaper() {
        ArrayList<ToggleBarWallpaperItem> statics = getStaticWallpapers(1);
        if (statics.isEmpty()) {
            return null;
        }
        return statics.get(0);
    }

    public ArrayList<ToggleBarWallpaperItem> getStaticWallpapers() {
        return getStaticWallpapers(-1);
    }

    /**
     * A limit of zero or less means no limit; the public overload passes -1. It never returns
     * null: no stored list gives an empty list, and a JSON error returns the items collected so
     * far. Example: with limit 1 and entries [live, w1, w2], the live entry is skipped, w1 is
     * added, and the loop stops at size 1.
     */
    private ArrayList<ToggleBarWallpaperItem> getStaticWallpapers(int limit) {
        ArrayList<ToggleBarWallpaperItem> staticWallpaperList = new ArrayList<ToggleBarWallpaperItem>();
        SharedPreferences mPreferences = mContext.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE);
        String wallpaperNameJsonArray = mPreferences.getString(
                WALLPAPER_NAME_JSON_ARRAY, null);
        if (TextUtils.isEmpty(wallpaperNameJsonArray)) {
            return staticWallpaperList;
        }
        ToggleBarWallpaperItem wallpaperItem;
        try {
            JSONArray jsonArray = new JSONArray(wallpaperNameJsonArray);
            int jsonSize = jsonArray.length();
            for (int i = 0; i < jsonSize; i++) {
                String wallpaperResNameAndPath = (String) jsonArray.get(i);
                String[] wallpaperResNameAndPathArray = wallpaperResNameAndPath
                        .split(":");
                if (wallpaperResNameAndPathArray.length < 2) {
                    DebugLog.w(TAG,
                            "getStaticWallpapers, wallpaperResNameAndPath = "
                                    + wallpaperResNameAndPath + ", i = " + i);
                    continue;
                }
                String wallpaperResName = wallpaperResNameAndPathArray[0].trim();
                String wallpaperFilePath = wallpaperResNameAndPathArray[1];
                // The live-wallpaper entry is excluded, so only file-backed entries come back.
                if (LIVEWALLPAPER_ENTRANCE.equals(wallpaperResName)) {
                    continue;
                }
                wallpaperItem = new ToggleBarWallpaperItem();
                wallpaperItem.setIsMoreWallpapers(false);
                wallpaperItem.setIsLiveWallpapers(false);
                wallpaperItem.setWallpaperPath(wallpaperFilePath);
                wallpaperItem.setWallpaperResName(wallpaperResName);
                staticWallpaperList.add(wallpaperItem);
                if (limit > 0 && staticWallpaperList.size() >= limit) {
                    break;
                }
            }
        } catch (JSONException e) {
            DebugLog.w(TAG, "getStaticWallpapers, e = " + e);
        }
        return staticWallpaperList;
    }

    /**
     * Walks the matching services from the end of the list and returns the first one that is not
     * blacklisted and whose metadata parses; an entry whose WallpaperInfo constructor throws is
     * logged and the next earlier one is tried. Returns null when nothing qualifies.
     */
    public ToggleBarWallpaperItem getLastLiveWallpaper() {
        final List<ResolveInfo> resolveInfoList = getWallpaperResolveInfo();
        if (resolveInfoList == null) {
            return null;
        }

        for (int i = resolveInfoList.size() - 1; i >= 0; i--) {
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            try {
                String packageName = resolveInfo.serviceInfo.packageName;
                String className = resolveInfo.serviceInfo.name;
                if (isLiveWallpaperBlackList(packageName, className)) {
                    DebugLog.d(TAG, "getLiveWallpapers hide = packageName " + packageName + " className = " + className);
                    continue;
                }
                ToggleBarWallpaperItem liveWallpaper = new ToggleBarWallpaperItem();
                liveWallpaper.setIsMoreWallpapers(false);
                liveWallpaper.setIsLiveWallpapers(true);
                // The WallpaperInfo constructor reads the service's wallpaper metadata, which is
                // why it can throw the parse and IO exceptions caught below.
                final WallpaperInfo wallpaperInfo = new WallpaperInfo(mContext, resolveInfo);
                liveWallpaper.setWallpaperInfo(wallpaperInfo);
                return liveWallpaper;
            } catch (XmlPullParserException e) {
                DebugLog.w(TAG, "getLiveWallpapers WallpaperService, e = " + e);
            } catch (IOException e) {
                DebugLog.w(TAG, "getLiveWallpapers WallpaperService, e = " + e);
            }
        }
        return null;
    }

    /**
     * Null when the package manager finds no usable live wallpaper, otherwise the first one in
     * query order that passes the blacklist.
     */
    public ToggleBarWallpaperItem getFirstLiveWallpaper() {
        List<ToggleBarWallpaperItem> liveWallpapers = getLiveWallpapers(1);
        if (liveWallpapers.isEmpty()) {
            return null;
        }
        return liveWallpapers.get(0);
    }

    public List<ToggleBarWallpaperItem> getLiveWallpapers() {
        return getLiveWallpapers(-1);
    }

    /**
     * Same filtering as getLastLiveWallpaper, but in forward order and with a limit where zero or
     * less means all; it returns an empty list rather than null when the query finds nothing.
     */
    private List<ToggleBarWallpaperItem> getLiveWallpapers(int limit) {
        final List<ResolveInfo> resolveInfoList = getWallpaperResolveInfo();
        if (resolveInfoList == null) {
            return new ArrayList<ToggleBarWallpaperItem>();
        }

        // Capacity is the number of matches before filtering, so blacklisted or unparsable
        // services only leave the list shorter.
        final List<ToggleBarWallpaperItem> liveWallpapers = new ArrayList<ToggleBarWallpaperItem>(resolveInfoList.size());
        for (ResolveInfo resolveInfo : resolveInfoList) {
            try {
                String packageName = resolveInfo.serviceInfo.packageName;
                String className = resolveInfo.serviceInfo.name;
                if (isLiveWallpaperBlackList(packageName, className)) {
                    DebugLog.d(TAG, "getLiveWallpapers hide = packageName " + packageName + " className = " + className);
                    continue;
                }
                ToggleBarWallpaperItem liveWallpaper = new ToggleBarWallpaperItem();
                liveWallpaper.setIsMoreWallpapers(false);
                liveWallpaper.setIsLiveWallpapers(true);
                final WallpaperInfo wallpaperInfo = new WallpaperInfo(mContext, resolveInfo);
                liveWallpaper.setWallpaperInfo(wallpaperInfo);
                liveWallpapers.add(liveWallpaper);
                if (limit > 0 && liveWallpapers.size() >= limit) {
                    break;
                }
            } catch (XmlPullParserException e) {
                DebugLog.w(TAG, "getLiveWallpapers WallpaperService, e = " + e);
            } catch (IOException e) {
                DebugLog.w(TAG, "getLiveWallpapers WallpaperService, e = " + e);
            }
        }
        return liveWallpapers;
    }

    /**
     * The query covers only WallpaperService implementations in the single live-wallpaper picker
     * package. A thrown query and an empty result both become null, so callers need to check only
     * for null.
     */
    private List<ResolveInfo> getWallpaperResolveInfo() {
        final Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        intent.setPackage(LIVEPAPER_PACKAGENAME);
        List<ResolveInfo> resolveInfoList = null;
        try {
            resolveInfoList = mPackageManager.queryIntentServices(intent,
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
            DebugLog.w(TAG, "getFirstDynamicWallpaper, queryIntentServices e = " + e);
        }
        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            return null;
        }
        return resolveInfoList;
    }

    /**
     * Each call starts a new task; the thumbnails and the JSON list are ready only after listeners
     * receive onWallpaperImportFinish.
     */
    public void saveWallpaperThumbnail() {
        new WallpaperLoaderFromApkTask().execute(null, null, null);
    }

    /**
     * Removing the version codes and folder path here means that if the following save does not
     * fully succeed, they read back as their defaults (-1 and ""), so the next task run imports
     * again.
     */
    private void clearAllData() {
        FileUtils.deleteFileOrFolder(new File(mWallpaperThumbnailDir));
        Editor editor = mContext.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns an open stream that the caller must close, or null when the path is null or the file
     * cannot be opened.
     */
    public InputStream getWallpaperStreamFromPath(String path) {
        InputStream is = null;
        if (path == null) {
            return null;
        }
        try {
            is = new FileInputStream(path);
        } catch (Exception e) {
            DebugLog.e(TAG, "getWallpaperStreamFromApk e"+e);
        }
        return is;
    }

    /**
     * Defaults to -1 when no successful import has stored a code yet.
     */
    private int getProductPreWallpaperVersionCode(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE);
        return mPreferences.getInt(WALLPAPER_APK_CODE, -1);
    }

    private int getCustomPreWallpaperVersionCode(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE);
        return mPreferences.getInt(CUSTOM_WALLPAPER_VERSION, -1);
    }

    /**
     * Defaults to "" so the task's equals check against the product folder runs without a null
     * check.
     */
    private String getCacheWallpaperFolderPath(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE);
        return mPreferences.getString(WALLPAPER_FOLDER_PATH, "");
    }

    /**
     * commit writes synchronously, which is acceptable because these setters are called only from
     * the background task.
     */
    private static void saveProductCurrWallpaperVersionCode(Context context, int apkCode) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE);
        Editor mEditor = null;
        mEditor = mPreferences.edit();
        mEditor.putInt(WALLPAPER_APK_CODE, apkCode);
        mEditor.commit();
    }

    private static void saveCustomCurrWallpaperVersionCode(Context context, int customApkCode) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE);
        Editor mEditor = null;
        mEditor = mPreferences.edit();
        mEditor.putInt(CUSTOM_WALLPAPER_VERSION, customApkCode);
        mEditor.commit();
    }

    private static void saveCacheWallpaperFolderPath(Context context, String pathStr) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                WALLPAPERS, Context.MODE_PRIVATE);
        Editor mEditor = null;
        mEditor = mPreferences.edit();
        mEditor.putString(WALLPAPER_FOLDER_PATH, pathStr);
        mEditor.commit();
    }

    /**
     * Encodes the whole bitmap into memory before writing it. The destination is the thumbnail
     * folder plus the name plus FILE_SUFFIX, the same path getWallpaperThumbnailFilePath builds,
     * so reader and writer agree on names. A null bitmap, for example from a failed decode,
     * returns false.
     */
    private boolean saveBitmapToAppDataFile(Bitmap bitmap, String wallpaperFilename) {
        boolean isSaveSuccess = false;
        if (bitmap == null) {
            return isSaveSuccess;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, QUALITY_100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        String destPath = mWallpaperThumbnailDir + File.separator
                + wallpaperFilename + FILE_SUFFIX;
        try {
            isSaveSuccess = saveInputStream(is, destPath);
        } catch (Exception e) {
            DebugLog.e(TAG, "saveBitmapToAppDataFile e =" + e);
        }
        return isSaveSuccess;
    }

    /**
     * Creates the thumbnail folder with a single mkdir, which works because its parent, the app
     * files directory, already exists. It returns false without writing when the destination
     * exists. A fresh import does not hit this case because clearAllData deletes the folder first,
     * but a repeated file name in one import does. Once copying starts, both streams are closed in
     * the finally block.
     */
    private boolean saveInputStream(InputStream in, String destPath)
            throws Exception {

        File mWallpaperThumbnailFile = new File(mWallpaperThumbnailDir);
        if (in == null || destPath == null) {
            DebugLog.i(TAG, "saveInputStream in is null");
            return false;
        }
        if (!mWallpaperThumbnailFile.exists()) {
            mWallpaperThumbnailFile.mkdir();
        }
        File destFile = new File(destPath);
        if (destFile.exists()) {
            DebugLog.i(TAG, "saveInputStream  this file is exit destPath = " + destPath);
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            byte[] inByte = new byte[BYTE_ARRAY_LENGTH];
            int b = -1;
            // Copies in 1024-byte chunks until read reports end of stream with -1.
            while ((b = in.read(inByte, 0, BYTE_ARRAY_LENGTH)) != -1) {
                fos.write(inByte, 0, b);
            }
            return true;
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Builds the path only and does not check that the file exists. Example: a stored name
     * "w1.jpg" maps to ".../wallpapers_thumbnail/w1.jpg.jpg", because the saved name is the full
     * file name with FILE_SUFFIX appended again. An empty or null name gives null.
     */
    public String getWallpaperThumbnailFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return mWallpaperThumbnailDir + File.separator
                + fileName + FILE_SUFFIX;
    }

    /**
     * Parses only when wallpaper_info.xml is present in the chosen custom folder, and returns null
     * otherwise.
     */
    private static HashMap<String, List<String>> getCustomWallpaperResource() {
        String customFolder = getCustomWallpaperDirectory();
        File wallpaperXmlFile = new File(customFolder, WALLPAPER_XML_FILE);
        if (wallpaperXmlFile.exists()) {
            return getWallpaperResource(customFolder);
        }
        return null;
    }

    /**
     * Takes the first versionCode text from the product folder's XML; it gives -1 when the folder
     * or the tag is missing. Text that is not an integer makes parseInt throw
     * NumberFormatException to the caller.
     */
    private int getProductCurrWallpaperVersionCode() {
        HashMap<String, List<String>> wallpaperFileNameListMap = getProductWallpaperResource();
        if (wallpaperFileNameListMap == null) {
            DebugLog.i(TAG, "getProductCurrWallpaperVersionCode map is null");
            return -1;
        } else {
            List<String> mVersioncodestrlist = wallpaperFileNameListMap
                    .get(KEY_VERSION_CODE);
            if (mVersioncodestrlist != null && mVersioncodestrlist.size() > 0) {
                return Integer.parseInt(mVersioncodestrlist.get(0));
            } else {
                return -1;
            }
        }
    }

    /**
     * Null when the product folder has no wallpaper_info.xml, so a folder with images but no XML
     * is ignored.
     */
    private HashMap<String, List<String>> getProductWallpaperResource() {
        String wallpaperFolder = PRODUCT_PARTITION_WALLPAPER_FILE_DIR;
        File wallpaperXmlFile = new File(wallpaperFolder, WALLPAPER_XML_FILE);
        if (wallpaperXmlFile.exists()) {
            return getWallpaperResource(wallpaperFolder);
        }
        return null;
    }

    /**
     * Mirror of the product version lookup, but reading from whichever custom folder
     * getCustomWallpaperDirectory chooses.
     */
    private int getCustomCurrWallpaperVersionCode() {
        HashMap<String, List<String>> wallpaperFileNameListMap = getCustomWallpaperResource();
        if (wallpaperFileNameListMap == null) {
            DebugLog.i(TAG, "getProductCurrWallpaperVersionCode map is null");
            return -1;
        } else {
            List<String> mVersioncodestrlist = wallpaperFileNameListMap
                    .get(KEY_VERSION_CODE);
            if (mVersioncodestrlist != null && mVersioncodestrlist.size() > 0) {
                return Integer.parseInt(mVersioncodestrlist.get(0));
            } else {
                return -1;
            }
        }
    }

    /**
     * Paths from the "custom" subfolder are listed before those from "common". The XML then adds
     * the version code and any name arrays to the same map, so each map holds both the unsorted
     * file paths and the names that order them.
     */
    private static HashMap<String, List<String>> getWallpaperResource(String folder) {
        ArrayList<String> wallpaperFilePathList = new ArrayList<String>();
        traversWallpaperFile(new File(folder, "custom"), wallpaperFilePathList);
        traversWallpaperFile(new File(folder, "common"),
                wallpaperFilePathList);
        HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();
        hashMap.put(KEY_WALLPAPER_FILE_PATH, wallpaperFilePathList);
        File wpXml = new File(folder, WALLPAPER_XML_FILE);
        parseWallpaperXml(wpXml, hashMap);
        return hashMap;
    }

    /**
     * Dispatches on start tags: the version code is stored as a one-element list, and the default,
     * region and operator name arrays are read by parseWallpaperXmlArray. Any exception is logged
     * and ends parsing, and whatever was put into the map before it stays there.
     */
    private static void parseWallpaperXml(File wallpaperXml,
            HashMap<String, List<String>> map) {
        if(wallpaperXml == null||!wallpaperXml.exists()){
            DebugLog.e(TAG, "parseWallpaperXml wallpaper xml file not exist!!");
            return ;
        }
        InputStream in = null;
        Reader r = null;
        try {
            in = new FileInputStream(wallpaperXml);
            r = new InputStreamReader(in, Utilities.CHARSET_UTF_8);
            XmlPullParser xmlPullParse = Xml.newPullParser();
            xmlPullParse.setInput(r);
            int event = xmlPullParse.getEventType();
            String regionMark = VersionInfo.getRegionMark();
            String operatorName = VersionInfo.getOperatorName();
            // Example: a region mark of "EU " gives the tag "wallpaper_file_name_array_eu". An
            // empty mark gives the plain array tag, and since the plain branch is tested first, no
            // separate region array is read in that case.
            String regionTag = getTagWithSuffix(regionMark);
            String operatorTag = getTagWithSuffix(operatorName);
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_TAG:
                    String name = xmlPullParse.getName();
                    List<String> fileNameList = null;
                    if (TAG_DEFAULT_LOCK_WALLPAPER_NAME.equals(name)) {
                        // nextText consumes the element's text and leaves the parser on its end
                        // tag; the value is only logged.
                        Log.i(TAG, "name: "+name+",text: "+xmlPullParse.nextText());
                    } else if (TAG_VERSION_CODE.equals(name)) {
                        fileNameList = new ArrayList<String>();
                        final String text = xmlPullParse.nextText();
                        fileNameList.add(text);
                        map.put(KEY_VERSION_CODE, fileNameList);
                    } else if (TAG_WALLPAPER_FILE_NAME_ARRAY.equals(name)) {
                       // Tested before the region and operator tags, so the plain array tag is
                       // always stored under the default key even when a suffix tag resolves to
                       // the same string.
                       parseWallpaperXmlArray(map, xmlPullParse, TAG_WALLPAPER_FILE_NAME_ARRAY, KEY_WALLPAPER_FILE_NAME_ARRAY);
                    } else if (regionTag.equals(name)) {
                        Log.i(TAG, "name: "+name+",wallpaperArrayRegion: "+regionTag);
                        parseWallpaperXmlArray(map, xmlPullParse, regionTag, KEY_WALLPAPER_FILE_NAME_ARRAY_REGION);
                    } else if (operatorTag.equals(name)) {
                        Log.i(TAG, "name: "+name+",wallpaperArrayOperator: "+operatorTag);
                        parseWallpaperXmlArray(map, xmlPullParse, operatorTag, KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                event = xmlPullParse.next();
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getWallpaperFileArray e = " + e);
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                DebugLog.w(TAG, "close io exception, e = " + e);
            }
        }
    }

    /**
     * Called with the parser on the array's start tag. It collects the text of each item start
     * tag; nextText consumes each item's end tag, so the loop ends at the first other end tag,
     * which for a flat list is the array's closing tag. An array with no items stores nothing, so
     * getWallpaperFileNameListByPriority falls back to the next array.
     */
    private static void parseWallpaperXmlArray(
            HashMap<String, List<String>> map, XmlPullParser xmlPullParse,
            String wallpaperXmlArrayName, String key) throws XmlPullParserException,
            IOException {
        int event;
        String name;
        List<String> fileNameList = new ArrayList<String>();
        do {
            event = xmlPullParse.next();
            name = xmlPullParse.getName();
            if (XmlPullParser.START_TAG == event
                    && TAG_ITEM.equals(name)) {
                fileNameList.add(xmlPullParse.nextText());
            }
        } while (XmlPullParser.END_TAG != event && !wallpaperXmlArrayName.equals(name));

        Log.i(TAG, "parseWallpaperXmlArray: keyName"+key+",list: "+fileNameList.size());
        if (fileNameList.size() > 0) {
            map.put(key, fileNameList);
        }
    }

    /**
     * Lists only direct children and does not recurse; every entry whose name contains neither
     * "preview" nor "thumb" is added, subdirectories included. Order follows File.listFiles, which
     * the platform does not define.
     */
    private static void traversWallpaperFile(File rootFolder,
            List<String> filePathList) {
        if(rootFolder == null||!rootFolder.exists()){
            DebugLog.e(TAG, "traversWallpaperFile "+rootFolder+" not exist");
            return ;
        }
        File[] fileArray = rootFolder.listFiles();
        if (fileArray == null) {
            DebugLog.e(TAG, "traversWallpaperFile target is empty");
            return;
        }
        for (File file : fileArray) {
            if (!file.getName().contains("preview") && !file.getName().contains("thumb")) {
                filePathList.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Maps each path's base name, the text between the last '/' and the last '.', to the full
     * path, then returns paths in the order of the names in target. Example: source
     * ["/p/custom/a.jpg", "/p/common/b.jpg"] with target ["b", "a"] gives ["/p/common/b.jpg",
     * "/p/custom/a.jpg"]. When custom and common hold the same base name, the later common path
     * replaces the custom one, and a name with no file yields null at its position.
     */
    private static List<String> sortList(List<String> source,
            List<String> target) {
        List<String> resultList = new ArrayList<String>();
        HashMap<String, String> temp = new HashMap<String, String>(50);
        for (int i = 0; i < source.size(); i++) {
            String key = source.get(i);
            temp.put(key.substring(key.lastIndexOf("/") + 1,
                    key.lastIndexOf(".")), key);
        }
        for (int i = 0; i < target.size(); i++){
            resultList.add(temp.get(target.get(i)));
        }
        return resultList;
    }

    /**
     * Takes its file list from WallpaperGetter rather than from the XML helpers. An empty or null
     * list returns false before anything is stored, so after clearAllData the readers see no list.
     * The JSON is committed even when some thumbnails failed; the return value is true only when
     * every file thumbnail succeeded, and the live entry's outcome does not count toward it.
     */
    private boolean saveWallpaperInfoToSharePreference() {
        JSONArray jsonArray = new JSONArray();
        Editor editor = mContext.getSharedPreferences(WALLPAPERS,
                Context.MODE_PRIVATE).edit();
        try {
            List<String> wallpaperFilePathList = WallpaperGetter.getInstance(mContext).getWallpaperFiles();
            if (wallpaperFilePathList == null || wallpaperFilePathList.size() == 0) {
                DebugLog.w(TAG,"saveWallpaperInfoToSharePreference wallpaper fileName or filePath null");
                return false;
            }
            // The live entry is tried first so that, when it succeeds, it sits at index 0 ahead of
            // the static wallpapers.
            Bitmap liveWallpaperThumb = getRandomLiveWallpaperBitmap();
            boolean addLiveWallpaperSuccess = false;
            boolean saveAllSucceess = true;
            if (liveWallpaperThumb != null) {
                addLiveWallpaperSuccess = saveBitmapToAppDataFile(liveWallpaperThumb,
                        LIVEWALLPAPER_ENTRANCE);
                if (addLiveWallpaperSuccess) {
                    jsonArray.put(0, LIVEWALLPAPER_ENTRANCE + ":"
                            + LIVEWALLPAPER_ENTRANCE);
                }
            }
            for (int index = 0; index < wallpaperFilePathList.size(); index++) {
                String wallpaperFilePath = wallpaperFilePathList.get(index);
                File wallpaperFile = new File(wallpaperFilePath);
                String wallpaperFileName = wallpaperFile.getName();
                boolean wallpaperSaveResult;
                if (wallpaperFile.exists()) {
                    Log.w(TAG,
                            "saveWallpaperInfoToSharePreference  decodeFile: " + wallpaperFilePath);
                    // Decodes the file scaled toward the thumbnail size; a null bitmap makes the
                    // save return false, and that entry is then left out of the JSON.
                    final Bitmap bitmap = BitmapUtil.decodeFile(mContext, wallpaperFilePath, mWallpaperWidth, mWallpaperHeight);
                    wallpaperSaveResult = saveBitmapToAppDataFile(bitmap,
                            wallpaperFileName);
                } else {
                    DebugLog.e(TAG,
                            "saveWallpaperInfoToSharePreference  wallpaperFileName "
                                    + wallpaperFileName + " is not exit");
                    // A listed file that is missing counts as a success, so its name:path entry is
                    // still stored even though no thumbnail was written for it.
                    wallpaperSaveResult = true;
                }
                saveAllSucceess = saveAllSucceess && wallpaperSaveResult;
                if (wallpaperSaveResult) {
                    // Entries are "name:path" strings. Readers split on ':' and use only the
                    // first two parts, so names and paths must not contain ':'. Entries follow
                    // the order of the WallpaperGetter list; a file that failed is left out.
                    jsonArray.put(wallpaperFileName + ":"
                            + wallpaperFilePath);
                }
            }
            // Written once after the loop, so readers never see a half-built array.
            editor.putString(WALLPAPER_NAME_JSON_ARRAY, jsonArray.toString());
            editor.commit();
            return saveAllSucceess;
        } catch (Exception e) {
            DebugLog.e(TAG, "saveWallpaperThumbnail. e = " + e);
            return false;
        }
    }

    /**
     * When the custom folder holds the XML, a feature flag picks custom wallpapers alone or custom
     * followed by product; otherwise only the product folder is used. Each branch can return null
     * when sorting finds no names or paths.
     */
    private HashMap<String, List<String>> getSortWallpaperResource() {
        HashMap<String, List<String>> wallpaperFileNameListMap;
        File wpXml = new File(getCustomWallpaperDirectory(), WALLPAPER_XML_FILE);
        if (wpXml.exists()) {
            if (FeatureOption.isCustomizeWallpaperExcludeProduct()) {
                DebugLog.debug(TAG, "getSortWallpaperResource exclude product");
                wallpaperFileNameListMap = getCustomSortWallpaperResource();
            } else {
                DebugLog.debug(TAG, "getSortWallpaperResource exclude getMulti");
                wallpaperFileNameListMap = getMultiSortResource();
            }
        } else {
            DebugLog.debug(TAG, "getSortWallpaperResource business custom but custom no exist");
            wallpaperFileNameListMap = sortWallpaperResource(getProductWallpaperResource());
        }
        return wallpaperFileNameListMap;
    }

    /**
     * Sorts the custom folder's paths by its priority name list, then appends "_custom" to each
     * name in the default array; the suffix keeps these names distinct from product names when the
     * two lists are merged.
     */
    private HashMap<String, List<String>> getCustomSortWallpaperResource() {
        HashMap<String, List<String>> result = getCustomWallpaperResource();
        if(result == null){
            return null;
        }
        HashMap<String, List<String>> sorted = sortWallpaperResource(result);
        if (sorted == null) {
            return null;
        }
        List<String> fileNameList = sorted.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
        List<String> distinctFileNameList = new ArrayList<String>();
        for (String fileName : fileNameList) {
            fileName = fileName + "_custom";
            distinctFileNameList.add(fileName);
        }
        sorted.put(KEY_WALLPAPER_FILE_NAME_ARRAY, distinctFileNameList);
        return sorted;
    }

    /**
     * Always returns a map, possibly with empty lists. Custom names and paths come first, followed
     * by product ones, and each side contributes only when its own sorting succeeded.
     */
    private HashMap<String, List<String>> getMultiSortResource() {
        HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
        final List<String> fileNames = new ArrayList<String>();
        final List<String> filePaths = new ArrayList<String>();
        HashMap<String, List<String>> customResource = getCustomSortWallpaperResource();
        if (customResource != null) {
            final List<String> customFileNames = customResource.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            final List<String> customFilePaths = customResource.get(KEY_WALLPAPER_FILE_PATH);
            fileNames.addAll(customFileNames);
            filePaths.addAll(customFilePaths);
            DebugLog.d(TAG, "getMultiSortResource custom ns = " + customFileNames.size() + " ps = " + customFilePaths.size());
        } else {
            DebugLog.d(TAG, "getMultiSortResource custom is null");
        }
        HashMap<String, List<String>> productResource = sortWallpaperResource(getProductWallpaperResource());
        if (productResource != null) {
            final List<String> productFileNames = productResource.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            final List<String> productFilePaths = productResource.get(KEY_WALLPAPER_FILE_PATH);
            fileNames.addAll(productFileNames);
            filePaths.addAll(productFilePaths);
            DebugLog.d(TAG, "getMultiSortResource product ns = " + productFileNames.size() + " ps = " + productFilePaths.size());
        } else {
            DebugLog.d(TAG, "getMultiSortResource product is null");
        }

        ret.put(KEY_WALLPAPER_FILE_NAME_ARRAY, fileNames);
        ret.put(KEY_WALLPAPER_FILE_PATH, filePaths);
        return ret;
    }

    /**
     * Changes the map it is given and returns that same map. Its path list is replaced by paths in
     * the order of the highest-priority name list. Returns null when either list is empty or
     * sorting yields nothing.
     */
    private HashMap<String, List<String>> sortWallpaperResource(HashMap<String, List<String>> result) {
        if (result == null) {
            return null;
        }
        List<String> fileNameList = getWallpaperFileNameListByPriority(result);
        List<String> filePathList = result.get(KEY_WALLPAPER_FILE_PATH);
        if (fileNameList == null || fileNameList.size() == 0 || filePathList == null
                || filePathList.size() == 0) {
            DebugLog.w(TAG,"saveWallpaperInfoToSharePreference wallpaper fileName or filePath null");
            return null;
        }
        List<String> sortList = sortList(filePathList, fileNameList);
        if (sortList == null || sortList.size() == 0) {
            DebugLog.w(TAG, "saveWallpaperInfoToSharePreference sort filePathList null");
            return null;
        } else {
            result.put(KEY_WALLPAPER_FILE_PATH, sortList);
        }
        return result;
    }

    /**
     * Creates the folder and any missing parents, then returns the path unchanged.
     */
    private static String getDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    /**
     * Inner class, so it reads the outer instance's context, dimensions and blacklist;
     * doInBackground runs off the main thread, and onPostExecute runs on the main thread.
     */
    class WallpaperLoaderFromApkTask extends
            AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            final int productPreWallpaperVersionCode = getProductPreWallpaperVersionCode(mContext);
            final int customPreWallpaperVersionCode = getCustomPreWallpaperVersionCode(mContext);
            final int currWallpaperVersionCode = WallpaperGetter.getInstance(mContext).getWallpaperVersion();
            String wallpaperFolderPathStr = getCacheWallpaperFolderPath(mContext);

            DebugLog.i(TAG, "saveWallpaperThumbnail  pp = " + productPreWallpaperVersionCode
                    + " cp = " + customPreWallpaperVersionCode + " cc = " + currWallpaperVersionCode
                    + " wfp = " + wallpaperFolderPathStr);

            // The import is skipped only when isOtaVersionUpdate is false, both stored codes equal
            // the current one and the cached folder is the product folder. Example: stored 5, 5
            // and current 5 with a cached folder of "" still imports, and the folder is recorded
            // as the product path. When isOtaVersionUpdate is true, the cached folder string is
            // kept as read.
            if(!LauncherModeManager.isOtaVersionUpdate() && productPreWallpaperVersionCode == currWallpaperVersionCode
                    && customPreWallpaperVersionCode == currWallpaperVersionCode) {
                if(wallpaperFolderPathStr.equals(PRODUCT_PARTITION_WALLPAPER_FILE_DIR)) {
                    DebugLog.i(TAG, "saveWallpaperThumbnail currApkCode =" + currWallpaperVersionCode
                            + " no data update return");
                    return null;
                }
                wallpaperFolderPathStr = PRODUCT_PARTITION_WALLPAPER_FILE_DIR;
            }

            DebugLog.i(TAG, "saveWallpaperThumbnail load data productPreWallpaperVersionCode = " + productPreWallpaperVersionCode
                    + " currWallpaperVersionCode = " + currWallpaperVersionCode);
            // Clearing first removes stale thumbnails and preference entries and lets
            // saveInputStream write every file, since it refuses to overwrite existing ones.
            clearAllData();
            boolean result = saveWallpaperInfoToSharePreference();
            // The versions and folder path are stored only after a full success. Otherwise they
            // stay at their cleared defaults, so the next run repeats the import.
            if (result) {
                saveProductCurrWallpaperVersionCode(mContext, currWallpaperVersionCode);
                saveCustomCurrWallpaperVersionCode(mContext, currWallpaperVersionCode);
                saveCacheWallpaperFolderPath(mContext, wallpaperFolderPathStr);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dispatchWallpaperImportStateListener();
        }
    }

    /**
     * The cota custom folder is preferred whenever it exists, even if it lacks wallpaper_info.xml;
     * otherwise the custom partition folder is used.
     */
    private static String getCustomWallpaperDirectory() {
        final File cotaCustomWallpaperDir = getCotaCustomWallpaperDirectory();
        if (cotaCustomWallpaperDir.exists()) {
            DebugLog.d(TAG, "getCustomWallpaperDirectory cota exist , so use cota");
            return cotaCustomWallpaperDir.getAbsolutePath();
        }
        return CUSTOM_PARTITION_WALLPAPER_FILE_DIR;
    }

    /**
     * Draws the chosen wallpaper's thumbnail drawable, stretched to the thumbnail width and
     * height, into a new ARGB_8888 bitmap. Returns null when no live wallpaper qualifies or it has
     * no thumbnail.
     */
    private Bitmap getRandomLiveWallpaperBitmap() {
        WallpaperInfo wallpaperInfo = findRandomLiveWallpaperInfo();
        if (wallpaperInfo != null) {
            Drawable thumb = wallpaperInfo.loadThumbnail(mPackageManager);
            if (thumb != null) {
                Bitmap liveWallpaperThumb = Bitmap.createBitmap(mWallpaperWidth,
                        mWallpaperHeight, Bitmap.Config.ARGB_8888);
                Canvas temp = new Canvas(liveWallpaperThumb);
                thumb.setBounds(0, 0, mWallpaperWidth, mWallpaperHeight);
                thumb.draw(temp);
                return liveWallpaperThumb;
            }
        }
        return null;
    }

    /**
     * Parses every live wallpaper service in the picker package, skips those whose metadata fails
     * or that are blacklisted, and picks one uniformly at random. Example: with three usable
     * wallpapers, nextInt(3) picks index 0, 1 or 2. Returns null when none qualify.
     */
    private WallpaperInfo findRandomLiveWallpaperInfo() {
        Intent main = new Intent(WallpaperService.SERVICE_INTERFACE);
        main.setPackage(LIVEPAPER_PACKAGENAME);
        List<ResolveInfo> resolves = mPackageManager.queryIntentServices(main,
                PackageManager.GET_META_DATA);
        int count = resolves.size();
        List<WallpaperInfo> wallpapers = new ArrayList<WallpaperInfo>(count);
        for (int i = 0; i < count; i++) {
            ResolveInfo info = resolves.get(i);
            WallpaperInfo wallpaperInfo = null;
            final ServiceInfo si = info.serviceInfo;
            try {
                wallpaperInfo = new WallpaperInfo(mContext, info);
            } catch (XmlPullParserException e) {
                DebugLog.w(TAG, "Skipping wallpaper " + si, e);
                continue;
            } catch (IOException e) {
                DebugLog.w(TAG, "Skipping wallpaper " + si, e);
                continue;
            }
            String pk = wallpaperInfo.getPackageName();
            String cls = wallpaperInfo.getServiceName();
            if (isLiveWallpaperBlackList(pk, cls)) {
                DebugLog.d(TAG, "findLiveWallpapers  hide = packageName " + pk + " className = " + cls);
                continue;
            }

            wallpapers.add(wallpaperInfo);
        }

        Random random = new Random();
        int size = wallpapers.size();
        if (size > 0) {
            int pos = random.nextInt(size);
            return wallpapers.get(pos);
        }
        return null;
    }

    /**
     * The base blacklist is always added. The list from only_india_show_live_wallpaper_black_list
     * is added unless VersionInfo.isIndiaVersion() is true, and the list from
     * only_find_show_live_wallpaper_black_list is added unless
     * FeatureOption.isShowFindLiveWallpaperVersion() is true. As a result those wallpapers appear
     * only in builds where the matching check returns true.
     */
    private void initHideWallpaperInfo(final Resources r) {
        if (r != null) {
            String[] hidePackageAndClassArray = r.getStringArray(R.array.live_wallpaper_black_list);
            for (int i = 0; i < hidePackageAndClassArray.length; i++) {
                mHidePackageAndClassList.add(hidePackageAndClassArray[i]);
            }
            if (!VersionInfo.isIndiaVersion()) {
                hidePackageAndClassArray = r.getStringArray(R.array.only_india_show_live_wallpaper_black_list);
                for (int i = 0; i < hidePackageAndClassArray.length; i++) {
                    mHidePackageAndClassList.add(hidePackageAndClassArray[i]);
                }
            }
            if (!FeatureOption.isShowFindLiveWallpaperVersion()) {
                hidePackageAndClassArray = r.getStringArray(R.array.only_find_show_live_wallpaper_black_list);
                for (int i = 0; i < hidePackageAndClassArray.length; i++) {
                    mHidePackageAndClassList.add(hidePackageAndClassArray[i]);
                }
            }
        }
    }

    /**
     * Matches whole strings only, so one entry can hide every service of a package or a single
     * service class.
     */
    private boolean isLiveWallpaperBlackList(String packageName, String className) {
        if (mHidePackageAndClassList != null) {
            if (mHidePackageAndClassList.size() <= 0) {
                return false;
            }
            return mHidePackageAndClassList.contains(packageName)
                    || mHidePackageAndClassList.contains(className);
        }
        return false;
    }

    /**
     * Example: "EU " becomes "wallpaper_file_name_array_eu" after trimming and lowercasing; a null
     * or empty suffix returns the plain array tag.
     */
    private static String getTagWithSuffix(String suffix) {
        String wallpaperArrayName = "";
        if (!TextUtils.isEmpty(suffix))
            wallpaperArrayName = TAG_WALLPAPER_FILE_NAME_ARRAY + "_"
                    + suffix.trim().toLowerCase();
        else {
            wallpaperArrayName = TAG_WALLPAPER_FILE_NAME_ARRAY;
        }
        DebugLog.d(TAG, "getTagWithSuffix wallpaperArrayName= "
                + wallpaperArrayName);
        return wallpaperArrayName;
    }

    /**
     * Priority is operator array, then region array, then default array. The first two keys exist
     * only when their arrays had items, and the default can be null when the XML lacked it.
     */
    private static List<String> getWallpaperFileNameListByPriority(HashMap<String, List<String>> result) {
        List<String> fileNameList;
        if (result.containsKey(KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR)) {
            fileNameList = result.get(KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR);
            DebugLog.d(TAG,"getWallpaperFileNameListByPriority operator");
        } else if (result.containsKey(KEY_WALLPAPER_FILE_NAME_ARRAY_REGION)) {
            fileNameList = result.get(KEY_WALLPAPER_FILE_NAME_ARRAY_REGION);
            DebugLog.d(TAG,"getWallpaperFileNameListByPriority region");
        } else {
            fileNameList = result.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
        }
        return fileNameList;
    }

    /**
     * Any failure of the reflective lookup, or a null result, falls back to a fixed root path, so
     * callers always get a File and only need to check whether it exists.
     */
    private static File getCotaDirectory() {
        try {
            // Hidden platform API, looked up by name
            Method get_ = Environment.class.getMethod("getOppoCotaDirectory");
            get_.setAccessible(true);
            File result = (File) get_.invoke(null);
            if (result != null) {
                return result;
            }
        } catch (final Exception e) {
            DebugLog.e(TAG, "getCotaDirectory error = " + e.getMessage());
        }
        return new File(OPPO_COTA_ROOT_PATH);
    }

    /**
     * Appends the custom wallpaper subpath to whichever cota root getCotaDirectory resolved.
     */
    private static File getCotaCustomWallpaperDirectory() {
        return new File(getCotaDirectory().getAbsolutePath() + WALLPAPER_CUSTOM_FILE_DIR);
    }

    /**
     * Called once per finished import task, on the main thread, whether or not the data changed.
     */
    public interface WallpaperImportStateListener {
        void onWallpaperImportFinish();
    }
}
