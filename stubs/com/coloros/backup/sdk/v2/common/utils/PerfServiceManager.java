// Stand-in for the backup SDK's performance service (CPU boost while backing up): this host has
// no frequencies to raise, so it only keeps whether the boost is on.
package com.coloros.backup.sdk.v2.common.utils;

public class PerfServiceManager {
    private static volatile boolean sInited;
    private static volatile boolean sEnabled;

    public static void perfServiceInit() {
        sInited = true;
    }

    public static void perfServiceEnable() {
        sEnabled = sInited;
    }

    public static void perfServiceDisable() {
        sEnabled = false;
    }

}
