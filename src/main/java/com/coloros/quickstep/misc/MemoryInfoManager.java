package com.coloros.quickstep.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the "show memory in recents" switch and the size of the expanded (swap) memory, and reads
 * the device's memory for the clear all panel.
 */
public class MemoryInfoManager {
    private static final String PREFS = "recent_task_memory_info";
    private static final String KEY_DISPLAY_SWITCH = "display_memory_information_recent_task";
    private static final String KEY_EXPAND_MEMORY = "expand_memory_size";
    /** The switch is on by default. */
    private static final int DEFAULT_DISPLAY_SWITCH = 1;

    private static MemoryInfoManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private MemoryInfoManager(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The system's Athena service reports the expanded memory once bound; the client stores
        // it here and unbinds.
        new AthenaServiceClient(mContext).bindService();
    }

    public static synchronized MemoryInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MemoryInfoManager(context);
        }
        return sInstance;
    }

    /** 1 when memory is shown in recents, 0 when not. */
    public int getMemoDisplaySwitch() {
        return mPrefs.getInt(KEY_DISPLAY_SWITCH, DEFAULT_DISPLAY_SWITCH);
    }

    public void saveMemoDisplaySwitch(int displaySwitch) {
        mPrefs.edit().putInt(KEY_DISPLAY_SWITCH, displaySwitch).apply();
    }

    /** Puts the switch back to its default; true when that was stored. */
    public boolean recoveryDisplaySwitch() {
        return mPrefs.edit().putInt(KEY_DISPLAY_SWITCH, DEFAULT_DISPLAY_SWITCH).commit();
    }

    /** The expanded memory in MB that the system reports, added to the total shown. */
    public void updateExpandMemory(int sizeMb) {
        mPrefs.edit().putInt(KEY_EXPAND_MEMORY, sizeMb).apply();
    }

    public int getExpandMemory() {
        return mPrefs.getInt(KEY_EXPAND_MEMORY, 0);
    }

    /** The device's memory now, from the framework's ActivityManager. */
    public ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mContext.getSystemService(ActivityManager.class).getMemoryInfo(info);
        return info;
    }
}
