package com.oppo.launcher.util;

import com.oppo.launcher.DebugLog;

/**
 * The launcher's trace log: each traced key and value goes to the log under one tag.
 */
public class DynamicLogTrace {
    private static final String TAG = "DynamicLogTrace";
    private static final DynamicLogTrace sInstance = new DynamicLogTrace();

    public static DynamicLogTrace getInstance() {
        return sInstance;
    }

    public void trace(String key, Object value) {
        DebugLog.d(TAG, key + " = " + value);
    }
}
