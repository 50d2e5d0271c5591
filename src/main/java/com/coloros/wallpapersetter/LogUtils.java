/*
 * Thin wrappers over android.util.Log. Error and debug-level methods prefix the tag with
 * "WallpaperSetter.", and debug and verbose output only appears when sDebug is true.
 */
package com.coloros.wallpapersetter;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "WallpaperSetter.";

    private static boolean sDebug = false;

    /**
     * Always logs, using who as the tag without the prefix.
     */
    public static void debugW(String who, String msg) {
        Log.w(who, msg);
    }

    /**
     * Skipped entirely while sDebug is false, which is its initial value.
     */
    public static void debugD(String who, String msg, Throwable tr) {
        if (sDebug) {
            Log.d(TAG + who, msg, tr);
        }
    }

    public static void debugD(String who, String msg) {
        if (sDebug) {
            Log.d(TAG + who, msg);
        }
    }

    public static void debugE(String who, String msg) {
        Log.e(TAG + who, msg);
    }

    public static void debugV(String who, String msg) {
        if (sDebug) {
            Log.v(TAG + who, msg);
        }
    }

}
