/*
 * Keeps the icon style panel's values in one private SharedPreferences file, reached through a
 * single instance bound to the application context. Boolean flags read as false until written. The
 * per-theme ints are stored under the theme key plus a fixed suffix and fall back to the panel
 * defaults until first written.
 */
package com.oplus.uxicon.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The icon style panel's stored values: the permission flags, and per theme key the corner radius,
 * foreground size and icon size last chosen (sizes in 1/100 dp, the radius in the 150 px mask).
 */
public class UxPreferenceHelper {
    private static final String PREFS_NAME = "uxicon_preferences";
    private static final String SUFFIX_RADIUS = "_icon_radius";
    private static final String SUFFIX_FOREGROUND = "_foreground_size";
    private static final String SUFFIX_ICON_SIZE = "_icon_size";
    /** The defaults match the panel's default seek bar positions. */
    static final int DEFAULT_ICON_RADIUS = 36;
    /**
     * In 1/100 dp, 6000 is a 60 dp foreground and the icon size default of 5600 is 56 dp.
     */
    static final int DEFAULT_FOREGROUND_SIZE = 6000;
    static final int DEFAULT_ICON_SIZE = 5600;

    private static UxPreferenceHelper sInstance;
    private final SharedPreferences mPrefs;

    private UxPreferenceHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot make two instances. The application context is kept so
     * the singleton holds no activity, and the context passed on any later call is ignored.
     */
    public static synchronized UxPreferenceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UxPreferenceHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, so a failed disk write is not reported to the
        // caller.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public int getIconRadius(String themeKey) {
        // The key is the theme key plus a suffix, so theme "t1" keeps its radius under
        // "t1_icon_radius". A key never written yields 36.
        return mPrefs.getInt(themeKey + SUFFIX_RADIUS, DEFAULT_ICON_RADIUS);
    }

    public void putIconRadius(String themeKey, int radius) {
        mPrefs.edit().putInt(themeKey + SUFFIX_RADIUS, radius).apply();
    }

    public int getForegroundSize(String themeKey) {
        return mPrefs.getInt(themeKey + SUFFIX_FOREGROUND, DEFAULT_FOREGROUND_SIZE);
    }

    public void putForegroundSize(String themeKey, int size) {
        mPrefs.edit().putInt(themeKey + SUFFIX_FOREGROUND, size).apply();
    }

    public int getIconSize(String themeKey) {
        return mPrefs.getInt(themeKey + SUFFIX_ICON_SIZE, DEFAULT_ICON_SIZE);
    }

    public void putIconSize(String themeKey, int size) {
        mPrefs.edit().putInt(themeKey + SUFFIX_ICON_SIZE, size).apply();
    }
}
