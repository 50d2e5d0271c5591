package com.oppo.launcher.util;

import android.os.SystemClock;

/**
 * Guards against taps that come too fast after the last accepted one: each check answers
 * whether enough time passed, and if so counts this tap as the last one.
 */
public class ClickUtils {

    private static final int DEFAULT_INTERVAL = 500;
    private static final int SHORT_INTERVAL = 300;

    private static long sLastClickTime;
    private static long sLastIconFallenClickTime;

    private ClickUtils() {
    }

    public static boolean clickable() {
        return clickable(DEFAULT_INTERVAL);
    }

    public static boolean shortClickable() {
        return clickable(SHORT_INTERVAL);
    }

    public static synchronized boolean clickable(int intervalMs) {
        long now = SystemClock.uptimeMillis();
        if (now - sLastClickTime < intervalMs) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }

    /** The same check for the fallen icons, which keep their own last tap. */
    public static synchronized boolean clickableIconFallen(long intervalMs) {
        long now = SystemClock.uptimeMillis();
        if (now - sLastIconFallenClickTime < intervalMs) {
            return false;
        }
        sLastIconFallenClickTime = now;
        return true;
    }
}
