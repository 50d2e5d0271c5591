package com.android.launcher3.ad.utils;

import android.content.Context;

/**
 * Plain stand-in for the launcher's wrapper of the folder-ad SDK, which is not rebuilt here (an
 * ad service). No ad SDK runs on this host, so no folder shows ads: every support check says no.
 */
public class AdUtils {

    /** Starts the ad SDK; there is none here. */
    public static void initAdSDK(Context context) {
    }

    /** Refreshes the regions where ads are allowed, from the ROM update config; none here. */
    public static void updateSupportRegions(Context context) {
    }

    /** Whether ads can be shown on this device. */
    public static boolean supportAd(Context context) {
        return false;
    }

    /** Whether the user allowed recommended ads. */
    public static boolean isRecommendAd(Context context) {
        return false;
    }

    /** Whether the folder {@code folderId} (one of the named ones) carries ads. */
    public static boolean supportFolder(Context context, int folderId, int googleFolderId,
            int toolsFolderId, int moreAppId) {
        return false;
    }
}
