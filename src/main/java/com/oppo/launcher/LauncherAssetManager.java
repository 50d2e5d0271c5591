package com.oppo.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * The launcher's configuration data: the recommend folder of each app (from the asset
 * app_category.properties, plus the extra categories that a ROM update wrote into the files dir)
 * and the apps that show number badges (the asset badge_support_list.txt).
 */
public class LauncherAssetManager {

    private static final String TAG = "LauncherAssetManager";

    static final String CATEGORY_ASSET = "app_category.properties";
    static final String EXTRA_CATEGORY_FILE = "extra_app_category.properties";
    private static final String BADGE_SUPPORT_ASSET = "badge_support_list.txt";

    private static volatile LauncherAssetManager sInstance;
    private static Context sContext;

    private final Context mContext;
    private HashMap<String, Integer> mCategoryMap;

    public static LauncherAssetManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LauncherAssetManager.class) {
                if (sInstance == null) {
                    sContext = context.getApplicationContext();
                    sInstance = new LauncherAssetManager(sContext);
                }
            }
        }
        return sInstance;
    }

    private LauncherAssetManager(Context context) {
        mContext = context;
    }

    /** The recommend folder index of the package or class, or -1. */
    public synchronized int getRecommendFolderNameId(String packageOrClass) {
        reloadCategoryMapIfNeeded();
        if (TextUtils.isEmpty(packageOrClass)) {
            return -1;
        }
        Integer id = mCategoryMap.get(packageOrClass);
        return id == null ? -1 : id;
    }

    /** Reads the categories when they are not in memory. */
    public synchronized void reloadCategoryMapIfNeeded() {
        if (mCategoryMap == null) {
            HashMap<String, Integer> map = new HashMap<>();
            try (InputStream in = mContext.getAssets().open(CATEGORY_ASSET)) {
                putAll(map, in);
            } catch (IOException e) {
                Log.w(TAG, "No app categories: " + e);
            }
            File extra = new File(mContext.getFilesDir(), EXTRA_CATEGORY_FILE);
            if (extra.exists()) {
                try (InputStream in = new FileInputStream(extra)) {
                    putAll(map, in);
                } catch (IOException e) {
                    Log.w(TAG, "Bad extra app categories: " + e);
                }
            }
            mCategoryMap = map;
        }
    }

    /** Drops the categories from memory (they are read again on the next use). */
    public synchronized void clearCategoryMap() {
        mCategoryMap = null;
    }

    /** A ROM update wrote new extra categories: they are read again. */
    public void updateExtraAppCategoryFromRomUpdate() {
        clearCategoryMap();
        reloadCategoryMapIfNeeded();
    }

    private static void putAll(HashMap<String, Integer> map, InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String key : properties.stringPropertyNames()) {
            try {
                map.put(key, Integer.parseInt(properties.getProperty(key).trim()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Bad category of " + key);
            }
        }
    }

    /** The "package/activity" entries of the apps that show number badges. */
    public static ArrayList<String> getBadgeSupportList() {
        ArrayList<String> list = new ArrayList<>();
        if (sContext == null) {
            return list;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                sContext.getAssets().open(BADGE_SUPPORT_ASSET), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line.trim())) {
                    list.add(line.trim());
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "No badge support list: " + e);
        }
        return list;
    }
}
