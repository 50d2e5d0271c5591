/*
 * Returns package names that depend on the running SDK level. The store and the instant-app
 * platform each have two names, and each getter checks Build.VERSION.SDK_INT on every call to pick
 * one. The game center has a single name on every level.
 */
package com.oppo.launcher.util;

import android.os.Build;

/**
 * The package names of the vendor's store, game center and instant-app platform, which changed
 * from Android Q on.
 */
public class PackageChangeUtil {

    private static final String MARKET_OLD = "com.oppo.market";
    private static final String MARKET_NEW = "com.heytap.market";
    private static final String GAME_CENTER = "com.nearme.gamecenter";
    private static final String INSTANT_PLATFORM_OLD = "com.nearme.instant.platform";
    private static final String INSTANT_PLATFORM_NEW = "com.heytap.instant.platform";

    private PackageChangeUtil() {
    }

    /**
     * True from API 29 (Q) upward, where both switching getters return their second name.
     */
    private static boolean isNewNames() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getMarketPackage() {
        return isNewNames() ? MARKET_NEW : MARKET_OLD;
    }

    public static String getGameCenterPackage() {
        return GAME_CENTER;
    }

    public static String getInstantPlatformPackage() {
        return isNewNames() ? INSTANT_PLATFORM_NEW : INSTANT_PLATFORM_OLD;
    }
}
