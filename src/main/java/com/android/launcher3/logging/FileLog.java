package com.android.launcher3.logging;

import android.util.Log;

/**
 * The launcher's log of events worth keeping: writes them to the system log.
 */
public final class FileLog {

    private FileLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Exception e) {
        Log.d(tag, msg, e);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
