/*
 * Chooses which browser type code the dock bar shows, and recognises the device's own browser by
 * package and activity class. The choice first checks the carrier simple modes, then looks up
 * which own-browser package is installed. On exp builds, Google RSA levels, regional version flags
 * and installed packages then decide between the own browser and the CHROME, OPERA and YANDEX type
 * constants. isChromeInDockBar repeats the whole decision on every call.
 */
package com.android.launcher3;

import android.content.Context;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.DefaultWorkspaceHelper;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.operators.VersionInfo;

/**
 * This tool is used for dock browser.
 */
public class DockBrowserUtils {
    private static final String TAG = "DockBrowserUtils";

    public static final String OPPO_BROWSER_PACKAGE_NAME_NEW_HEYTAP = "com.heytap.browser";
    // oppo browser package name of coloros
    public static final String OPPO_BROWSER_PACKAGE_NAME_NEW = "com.coloros.browser";
    // oppo browser package name of Oppo
    public static final String OPPO_BROWSER_PACKAGE_NAME_OLD = "com.android.browser";
    // oppo browser package name of realme
    public static final String REALME_BROWSER_PACKAGE_NAME = "com.nearme.browser";
    // opera browser package name
    public static final String OPERA_PACKAGE_NAME = "com.opera.browser";
    // opera browser class name
    public static final String OPERA_CLASS_NAME = "com.opera.Opera";
    // chrome browser package name
    public static final String CHROME_PACKAGE_NAME = "com.android.chrome";
    // chrome browser class name
    public static final String CHROME_CLASS_NAME = "com.google.android.apps.chrome.Main";
    // own browser class name
    public static final String OPPO_BROWSER_CLASS_NAME = "com.android.browser.BrowserActivity";

    /**
     * Returned only by the Russian-version branches, and only when isPackageInstalled reports this
     * package.
     */
    public static final String RU_YANDEX_BROWSER_PACKAGE_NAME = "com.yandex.browser";
    public static final String RU_YANDEX_BROWSER_CLASS_NAME = "com.yandex.browser.YandexBrowserActivity";

    // no browser in the dock bar
    public static final int DOCKBAR_BROWSER_TYPE_NONE = -1;
    // oppo broswer in old version
    public static final int DOCKBAR_BROWSER_TYPE_OPPO_OLD = 0;
    // coloros browser
    public static final int DOCKBAR_BROWSER_TYPE_OPPO_NEW = 1;
    // coloros browser on HeyTap
    public static final int DOCKBAR_BROWSER_TYPE_OPPO_NEW_HEYTAP = 2;
    // realme browser
    public static final int DOCKBAR_BROWSER_TYPE_OPPO_REALME = 3;
    // opera browser
    public static final int DOCKBAR_BROWSER_TYPE_OPERA = 4;
    // chrome browser
    public static final int DOCKBAR_BROWSER_TYPE_CHROME = 5;
    // yandex browser
    public static final int DOCKBAR_BROWSER_TYPE_YANDEX = 6;

    public static int initDockBarBrowserType(Context ctx) {
        // In the carrier simple modes no browser type is assigned at all.
        if (isNoBrowserInDockBar()) {
            return DOCKBAR_BROWSER_TYPE_NONE;
        }

        // This result is returned unchanged on non-exp builds, so it can be TYPE_NONE when no own
        // browser is installed.
        int dockBarType = getOppoBrowserType(ctx);
        if (FeatureOption.isExp()) {
            if (com.oppo.launcher.Utilities.isGoogleRsa3()) { // rsa 3.0
                DebugLog.d(TAG, "initDockBarBrowserType, is google rsa 3");
                if (FeatureOption.isGooglePremierTier1()) {
                    // With premier tier 1 the result is CHROME without checking whether that
                    // package is installed.
                    return DOCKBAR_BROWSER_TYPE_CHROME;
                } else if (VersionInfo.isRussianVersion() && com.oppo.launcher.Utilities.isPackageInstalled(ctx, RU_YANDEX_BROWSER_PACKAGE_NAME)) {
                    return DOCKBAR_BROWSER_TYPE_YANDEX;
                } else {
                    // The own-browser codes are 0 to 3, so the >= TYPE_OPPO_OLD test means an own
                    // browser is installed.
                    if (dockBarType >= DOCKBAR_BROWSER_TYPE_OPPO_OLD) { // own browser takes priority
                        return dockBarType;
                    } else {
                        return DOCKBAR_BROWSER_TYPE_CHROME;
                    }
                }
            } else if (com.oppo.launcher.Utilities.isGoogleRsa()) { // rsa 2.0
                DebugLog.d(TAG, "initDockBarBrowserType, is google rsa");
                // RSA 2.0 keeps an installed own browser and otherwise falls back to CHROME.
                dockBarType =  dockBarType != DOCKBAR_BROWSER_TYPE_NONE ? dockBarType : DOCKBAR_BROWSER_TYPE_CHROME;
                return dockBarType;
            } else {
                // These four regions keep an installed own browser ahead of the other checks.
                if ((VersionInfo.isIndonesiaVersion() || VersionInfo.isIndiaVersion() || VersionInfo.isVietnamVersion()
                        || VersionInfo.isThailandVersion()) && dockBarType >= DOCKBAR_BROWSER_TYPE_OPPO_OLD) {
                    DebugLog.d(TAG, "initDockBarBrowserType, isIndonesiaVersion or isIndiaVersion");
                    // own browser in dockbar for these regions when installed
                    return dockBarType;
                } else if (VersionInfo.isChromeHotseatVersion(ctx) && com.oppo.launcher.Utilities.isPackageInstalled(ctx, CHROME_PACKAGE_NAME)) {
                    DebugLog.d(TAG, "initDockBarBrowserType, isChromeHotseatVersion");
                    return DOCKBAR_BROWSER_TYPE_CHROME;
                } else if (VersionInfo.isRussianVersion() && com.oppo.launcher.Utilities.isPackageInstalled(ctx, RU_YANDEX_BROWSER_PACKAGE_NAME)) {
                    DebugLog.d(TAG, "initDockBarBrowserType, isRussianVersion");
                    return DOCKBAR_BROWSER_TYPE_YANDEX;
                } else {
                    // This fallback replaces any own browser found earlier. Example: a Russian
                    // version without the Yandex package but with an own browser installed still
                    // ends as OPERA or CHROME.
                    DebugLog.d(TAG, "initDockBarBrowserType, get default type for browser");
                    if (com.oppo.launcher.Utilities.isPackageInstalled(ctx, OPERA_PACKAGE_NAME)) {
                        dockBarType = DOCKBAR_BROWSER_TYPE_OPERA;
                    } else {
                        dockBarType = DOCKBAR_BROWSER_TYPE_CHROME;
                    }
                }
            }
        } else {
            DebugLog.d(TAG, "initDockBarBrowserType, not exp");
        }
        return dockBarType;
    }

    private static int getOppoBrowserType(Context ctx) {
        int type = DOCKBAR_BROWSER_TYPE_NONE;
        // The checks run in a fixed order, so when several own browsers are installed the earliest
        // package in this chain wins.
        if (com.oppo.launcher.Utilities.isPackageInstalled(ctx, OPPO_BROWSER_PACKAGE_NAME_OLD)) {
            type = DOCKBAR_BROWSER_TYPE_OPPO_OLD;
        } else if (com.oppo.launcher.Utilities.isPackageInstalled(ctx, OPPO_BROWSER_PACKAGE_NAME_NEW)) {
            type = DOCKBAR_BROWSER_TYPE_OPPO_NEW;
        } else if (com.oppo.launcher.Utilities.isPackageInstalled(ctx, OPPO_BROWSER_PACKAGE_NAME_NEW_HEYTAP)) {
            type = DOCKBAR_BROWSER_TYPE_OPPO_NEW_HEYTAP;
        } else if (com.oppo.launcher.Utilities.isPackageInstalled(ctx, REALME_BROWSER_PACKAGE_NAME)) {
            type = DOCKBAR_BROWSER_TYPE_OPPO_REALME;
        }
        return type;
    }

    public static boolean isOwnBrowser(String packageName, String className) {
        // Both parts must match: the package must be one of the four own-browser packages and the
        // class must be OPPO_BROWSER_CLASS_NAME. A null argument yields false because equals is
        // called on the constants.
        return (OPPO_BROWSER_PACKAGE_NAME_OLD.equals(packageName) || OPPO_BROWSER_PACKAGE_NAME_NEW.equals(packageName) ||
                OPPO_BROWSER_PACKAGE_NAME_NEW_HEYTAP.equals(packageName) || REALME_BROWSER_PACKAGE_NAME.equals(packageName))
                && OPPO_BROWSER_CLASS_NAME.equals(className);
    }

    public static boolean isChromeInDockBar(Context ctx) {
        // Recomputes the full decision, including package lookups, on every call.
        return initDockBarBrowserType(ctx) == DOCKBAR_BROWSER_TYPE_CHROME;
    }

    private static boolean isNoBrowserInDockBar() {
        // True in either carrier's simple mode, which makes initDockBarBrowserType return
        // TYPE_NONE.
        return DefaultWorkspaceHelper.isSoftBankAndInSimpleMode()
                || DefaultWorkspaceHelper.isYMobileAndInSimpleMode();
    }
}
