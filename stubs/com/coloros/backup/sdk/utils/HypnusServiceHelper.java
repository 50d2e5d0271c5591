// Stand-in for the backup SDK's Hypnus helper (the vendor's performance scheduler): this host has
// none to tell, so it only keeps the last action asked for and until when.
package com.coloros.backup.sdk.utils;

import android.os.SystemClock;

public class HypnusServiceHelper {
    private static volatile boolean sInited;
    private static volatile int sAction;
    private static volatile long sUntil;

    public static void hypnusServiceInit() {
        sInited = true;
    }

    public static void hypnusSetAction(int action, int timeoutMs) {
        if (!sInited) {
            throw new IllegalStateException("Hypnus not initialised");
        }
        sAction = action;
        sUntil = SystemClock.uptimeMillis() + timeoutMs;
    }
}
