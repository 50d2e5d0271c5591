package com.oppo.launcher.util;

import android.util.Log;

/**
 * Logs the performance marks (a tag, the module, the event and its phase) that timing tools read.
 */
public class DebugLogPUtil {

    private DebugLogPUtil() {
    }

    public static void debugLogP(String tag, String module, String event, String phase) {
        Log.d(tag, module + event + phase);
    }
}
