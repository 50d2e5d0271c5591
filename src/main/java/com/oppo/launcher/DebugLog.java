/*
 * Routes launcher log calls to android.util.Log under a shared "Launcher." tag prefix, optionally
 * prefixing each message with the calling thread's name, and gates category helpers behind
 * per-area boolean flags. All flags start from the persist.sys.assert.panic system property at
 * class load. refreshDebugState re-reads that property and ORs it with the dump switch set through
 * setDumpDebug, and setDebug then rewrites every flag from the result. The i, d, w and e methods
 * always log, while debug and the category helpers drop the message when their flags are off.
 */
package com.oppo.launcher;

import android.os.SystemProperties;
import android.util.Log;

public class DebugLog {
    /**
     * Read once at class initialization; after that it changes only through setDebug or by direct
     * assignment, since the field is public and mutable.
     */
    public static boolean ASSERT_DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    /**
     * deploy debug information
     */
    public static boolean DEBUG = ASSERT_DEBUG;
    private static final String HEAD = "Launcher.";
    private static boolean DEBUG_THREAD = ASSERT_DEBUG;
    private static boolean DEBUG_WIDGET = ASSERT_DEBUG;
    /**
     * These category flags copy DEBUG as it stands at class initialization. That works because
     * static fields initialize in textual order and DEBUG is declared above them. setDebug
     * recomputes the same values later.
     */
    private static boolean DEBUG_DRAG = DEBUG;
    private static boolean DEBUG_LOADER = DEBUG;
    private static boolean DEBUG_LAYOUT_CHANGE = DEBUG;
    /**
     * Starts false and setDebug forces it back to false, so debugLayout logs only if other code
     * sets this public field to true directly.
     */
    public static boolean DEBUG_LAYOUT = false;
    private static boolean DEBUG_INSTALL_APP = DEBUG;
    private static boolean DEBUG_UNINSTALL_APP = DEBUG;
    private static boolean DEBUG_EVENT = DEBUG;
    private static boolean DEBUG_ALL_APPS = DEBUG;
    private static boolean DEBUG_WALLPAPERS = DEBUG;
    /**
     * Follows its own system property rather than the panic property; setDebug re-reads it on
     * every refresh.
     */
    public static boolean DEBUG_DRAW_BACKGROUND = SystemProperties.getBoolean("debug.launcher.draw.background", false);
    public static boolean DEBUG_MORE_FINGER = false;
    private static boolean DEBUG_SHORTCUT = DEBUG;
    private static boolean DEBUG_BADGE = DEBUG;
    private static boolean DEBUG_HOTSEAT = DEBUG;
    private static boolean DEBUG_GESTURE = DEBUG;
    private static boolean DEBUG_MULTISTATES = DEBUG;
    /**
     * Extra switch ORed with the panic property in refreshDebugState, so debug output can be
     * turned on without changing the system property.
     */
    private static boolean DUMP_DEBUG = false;


    public static final String LOG_KIT_ACTION = "com.mediatek.mtklogger.ADB_CMD";

    /**
     * Calls refreshDebugState right away so every flag reflects the new value. For example,
     * setDumpDebug(true) turns the flags on even when the property is false, and
     * setDumpDebug(false) falls back to the property.
     */
    public static void setDumpDebug(boolean b){
        DUMP_DEBUG = b;
        refreshDebugState();
    }

    /**
     * Must assign ASSERT_DEBUG and DEBUG before the category flags, because those copy DEBUG
     * within this body; reversing the order would leave them with the previous value. DEBUG_LAYOUT
     * and DEBUG_MORE_FINGER are reset to false whatever the input.
     */
    private static void setDebug(boolean value){
        ASSERT_DEBUG = value;
        DEBUG_DRAW_BACKGROUND = SystemProperties.getBoolean("debug.launcher.draw.background", false);
        DEBUG = ASSERT_DEBUG;
        DEBUG_THREAD = ASSERT_DEBUG;
        DEBUG_WIDGET = ASSERT_DEBUG;
        DEBUG_DRAG = DEBUG;
        DEBUG_LOADER = DEBUG;
        DEBUG_LAYOUT_CHANGE = DEBUG;
        DEBUG_LAYOUT = false;
        DEBUG_INSTALL_APP = DEBUG;
        DEBUG_UNINSTALL_APP = DEBUG;
        DEBUG_EVENT = DEBUG;
        DEBUG_ALL_APPS = DEBUG;
        DEBUG_WALLPAPERS = DEBUG;
        DEBUG_MORE_FINGER = false;
        DEBUG_SHORTCUT = DEBUG;
        DEBUG_BADGE = DEBUG;
        DEBUG_HOTSEAT = DEBUG;
        DEBUG_GESTURE = DEBUG;
        DEBUG_MULTISTATES = DEBUG;
    }

    /**
     * Logs the raw property value before combining it with DUMP_DEBUG, so the log shows the
     * property even when the dump switch overrides it.
     */
    public static void refreshDebugState() {
        boolean value = SystemProperties.getBoolean("persist.sys.assert.panic", false);
        Log.d(HEAD, "panicValue = " + value);

        setDebug(value||DUMP_DEBUG);
    }

    /**
     * Gated by DEBUG alone. With DEBUG_THREAD on, tag "foo" and message "hi" on thread "main" come
     * out as tag "Launcher.foo" and text "(main)hi".
     */
    public static void debug(String tag, String msg) {
        if (DEBUG) {
            if (DEBUG_THREAD) {
                Log.d(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + msg);
            } else {
                Log.d(HEAD + tag, msg);
            }
        }
    }

    /**
     * Unlike debug, this method and the d, w and e overloads log regardless of DEBUG; DEBUG_THREAD
     * only decides whether the thread name is prepended.
     */
    public static void i(String tag, String msg) {
        if (DEBUG_THREAD) {
            Log.i(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + msg);
        } else {
            Log.i(HEAD + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_THREAD) {
            Log.d(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + msg);
        } else {
            Log.d(HEAD + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG_THREAD) {
            Log.d(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + msg, tr);
        } else {
            Log.d(HEAD + tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_THREAD) {
            Log.w(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + msg);
        } else {
            Log.w(HEAD + tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG_THREAD) {
            Log.w(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + msg, tr);
        } else {
            Log.w(HEAD + tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_THREAD) {
            Log.e(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + msg);
        } else {
            Log.e(HEAD + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG_THREAD) {
            Log.e(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + msg, tr);
        } else {
            Log.e(HEAD + tag, msg, tr);
        }
    }

    /**
     * Goes through d rather than debug, so widget messages need only DEBUG_WIDGET and not DEBUG as
     * well.
     */
    public static void debugWidget(String tag, String msg) {
        if (DEBUG_WIDGET) {
            d("widget." + tag, msg);
        }
    }

    /**
     * Each helper from here on adds a category to the tag and calls debug, so it logs only when
     * both its own flag and DEBUG are true. For example, debugLayoutChange("Cell", m) logs under
     * "Launcher.layoutChange.Cell".
     */
    public static void debugLayoutChange(String tag, String msg) {
        if (DEBUG_LAYOUT_CHANGE) {
            DebugLog.debug("layoutChange." + tag, msg);
        }
    }

    public static void debugLoader(String tag, String msg) {
        if (DEBUG_LOADER) {
            DebugLog.debug("load." + tag, msg);
        }
    }

    public static void debugDrag(String tag, String msg) {
        if (DEBUG_DRAG) {
            DebugLog.debug("drag." + tag, msg);
        }
    }

    public static void debugLayout(String tag, String msg) {
        if (DEBUG_LAYOUT) {
            DebugLog.debug("layout." + tag, msg);
        }
    }
    public static void debugInstallApp(String tag, String msg) {
        if (DEBUG_INSTALL_APP) {
            DebugLog.debug("installApp." + tag, msg);
        }
    }

    public static void debugHotseat(String tag, String msg){
        if(DEBUG_HOTSEAT){
            DebugLog.debug("hotseat." + tag, msg);
        }
    }

    public static void debugUnInstallApp(String tag, String msg) {
        if (DEBUG_UNINSTALL_APP) {
            DebugLog.debug("unInstallApp." + tag, msg);
        }
    }

    /**
     * The tag prefix here is the short "ev." rather than the method's full name, which matters
     * when filtering logs by tag.
     */
    public static void debugEvent(String tag, String msg) {
        if (DEBUG_EVENT) {
            DebugLog.debug("ev." + tag, msg);
        }
    }

    public static void debugAllApps(String tag, String msg) {
        if (DEBUG_ALL_APPS) {
            DebugLog.debug("allapps." + tag, msg);
        }
    }

    public static void debugShortcut(String tag, String msg){
        if(DEBUG_SHORTCUT){
            DebugLog.debug("shortcut." + tag, msg);
        }
    }

    public static void debugWallpapers(String tag, String msg) {
        if (DEBUG_WALLPAPERS) {
            DebugLog.debug("wallpapers." + tag, msg);
        }
    }

    public static void debugBadge(String tag, String msg) {
        if (DEBUG_BADGE) {
            DebugLog.debug("badge." + tag, msg);
        }
    }

    public static void debugGesture(String tag, String msg) {
        if (DEBUG_GESTURE) {
            DebugLog.debug("gesture." + tag, msg);
        }
    }

    public static void debugMultiState(String tag, String msg) {
        if (DEBUG_MULTISTATES) {
            DebugLog.debug("multiState." + tag, msg);
        }
    }
}
