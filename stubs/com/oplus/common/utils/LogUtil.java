// Stand-in for the vendor common library's LogUtil: tagged debug and info logs that a dump of
// the launcher with "log on" / "log off" turns on and off.
package com.oplus.common.utils;

import android.util.Log;

public class LogUtil {
    public static final LogUtil INSTANCE = new LogUtil();

    private static volatile boolean sDebug;

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String module, String tag, String msg) {
        d(module + ":" + tag, msg);
    }

    public static void i(String module, String tag, String msg) {
        Log.i(module + ":" + tag, msg);
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /** "log on" or "log off" among the dump arguments switches the debug logs. */
    public void onLauncherDump(String[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i + 1 < args.length; i++) {
            if ("log".equals(args[i])) {
                if ("on".equals(args[i + 1])) {
                    sDebug = true;
                } else if ("off".equals(args[i + 1])) {
                    sDebug = false;
                }
            }
        }
    }
}
