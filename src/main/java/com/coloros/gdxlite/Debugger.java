/*
 * Gates log calls by a minimum priority chosen from a boolean system property: when it reads true,
 * every level from VERBOSE up is written and develop mode is on; otherwise only INFO and above
 * pass. The static initializer reads the property once when the class loads. After
 * registerLogSwitchObserver, each change to the watched system setting rereads that property and
 * reapplies the level. Every message is logged under a tag that starts with TAG_HEAD.
 */
package com.coloros.gdxlite;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The Debugger class provides multiple levels of log controllable logging,
 * if not set LogSwitch, then the default value of sLevel is user mode version.
 */
public class Debugger {

    private static final String TAG = "GdxLite_Debugger";
    private static final String TAG_HEAD = "GdxLite_";

    /**
     * Minimum Log priority that is written; a call passes when sLevel is at most its own priority.
     * For example, with sLevel at INFO (4), d() checks 4 <= DEBUG (3), which is false, so the
     * message is dropped.
     */
    private static int sLevel ;
    private static boolean sDebug ;
    private static boolean sIsDevelopMode ;
    /**
     * Set only after a registration succeeds and never cleared, so the observer is added at most
     * once per process.
     */
    private static boolean sObserverRegister = false;

    static {
        // Must run before init(), which branches on sDebug.
        sDebug = isAssertPanicLog();
        init();
    }

    private static void init() {
        if (sDebug) {// development version
            sLevel = Log.VERBOSE;
            sIsDevelopMode = true;
        } else {// user version
            sLevel = Log.INFO;
            sIsDevelopMode = false;
        }
    }

    // reads the system property persist.sys.assert.panic
    private static boolean isAssertPanicLog() {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; any
            // lookup or invoke failure is logged and treated as false.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method methodGetBoolean = clazz.getDeclaredMethod("getBoolean", String.class, Boolean.TYPE);
            // A static method is invoked with a null receiver; false is the default returned when
            // the property is unset.
            Object value = methodGetBoolean.invoke(null, "persist.sys.assert.panic", Boolean.valueOf(false));
            if (value != null) {
                return (boolean) value;
            }
        } catch (Exception e) {
            Log.e(TAG, "isAssertPanic(): ", e);
        }

        return false;
    }

    /**
     * @return true if it is more verbose log
     */
    public static boolean isDevelopMode() {
        return sIsDevelopMode;
    }

    public static void v(String tag, String msg) {
        if (sLevel <= Log.VERBOSE) {
            Log.v(TAG_HEAD + tag, msg);
        }
    }

    /**
     * Single-argument variants use TAG_HEAD alone as the tag.
     */
    public static void v(String msg) {
        if (sLevel <= Log.VERBOSE) {
            Log.v(TAG_HEAD, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(TAG_HEAD + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.DEBUG) {
            Log.d(TAG_HEAD + tag, msg, tr);
        }
    }

    public static void d(String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(TAG_HEAD, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) {
            Log.i(TAG_HEAD + tag, msg);
        }
    }

    public static void i(String msg) {
        if (sLevel <= Log.INFO) {
            Log.i(TAG_HEAD, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) {
            Log.w(TAG_HEAD + tag, msg);
        }
    }

    public static void w(String msg) {
        if (sLevel <= Log.WARN) {
            Log.w(TAG_HEAD, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) {
            Log.e(TAG_HEAD + tag, msg);
        }
    }

    public static void e(String msg) {
        if (sLevel <= Log.ERROR) {
            Log.e(TAG_HEAD, msg);
        }
    }

    public static void e(String msg, Throwable e) {
        if (sLevel <= Log.ERROR) {
            Log.e(TAG_HEAD, msg, e);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (sLevel <= Log.ERROR) {
            Log.e(TAG_HEAD + tag, msg, e);
        }
    }

    //=======================Refresh system switch============================
    static void registerLogSwitchObserver(final Context context) {
        // A repeated call only warns and returns.
        if (sObserverRegister) {
            w(TAG, "registerLogSwitchObserver(). Already registered.");
            return;
        }

        // Must be Application context
        if (!(context instanceof Application)) {
            e(TAG, "registerLogSwitchObserver(). Context must be Application");
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, and onChange is delivered there.
        ContentObserver contentObserver =
                new ContentObserver(new Handler()) {
                    @Override
                    public final void onChange(boolean selfChange) {
                        oppoRefreshLogSwitch(context);
                    }
                };
        // Passing true also reports changes to URIs below the setting's URI.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("log_switch_type"),
                true,
                contentObserver);
        sObserverRegister = true;
    }

    /**
     * Rereads the system property rather than the setting's value, then reapplies level and mode
     * through init().
     */
    private static void oppoRefreshLogSwitch(final Context context) {
        if (context == null) {
            return;
        }

        sDebug = isAssertPanicLog();
        // Uses Log.w directly so this line is written whatever sLevel currently is.
        Log.w(TAG, "oppoRefreshLogSwitch(). sDebug : " + sDebug);
        init();
    }
}
