// Stand-in for the cloud SDK's log: Android logs under one prefix.
package com.heytap.cloud.sdk.base;

import android.util.Log;

public class CloudLog {
    private static final String PREFIX = "CloudSdk.";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
