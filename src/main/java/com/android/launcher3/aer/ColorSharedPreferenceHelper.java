/*
 * Wraps one private SharedPreferences file in a process-wide singleton and offers typed boolean
 * and long reads and writes on it.
 */
package com.android.launcher3.aer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's own small settings (switches and times), kept in one preferences file.
 */
public class ColorSharedPreferenceHelper {

    private static final String PREFS_NAME = "com.oppo.launcher.color_prefs";
    /**
     * volatile lets the double-checked lock in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile ColorSharedPreferenceHelper sInstance;

    private final SharedPreferences mPrefs;

    private ColorSharedPreferenceHelper(Context context) {
        // The application context keeps the singleton from holding on to whatever Activity or
        // Service first called getInstance.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public static ColorSharedPreferenceHelper getInstance(Context context) {
        // Only the first call's context is used, and later calls get the same instance whatever
        // context they pass.
        if (sInstance == null) {
            synchronized (ColorSharedPreferenceHelper.class) {
                if (sInstance == null) {
                    sInstance = new ColorSharedPreferenceHelper(context);
                }
            }
        }
        return sInstance;
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBooleanPref(String key, boolean value) {
        // apply() updates the in-memory values at once and saves to disk in the background, so a
        // following get already sees the new value.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public long getLongPref(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void putLongPref(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }
}
