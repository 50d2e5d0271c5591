// Stand-in for the vendor commons library's LogUtils: writes to the Android log.
package com.coloros.commons.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
