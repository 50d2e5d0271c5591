/*
 * Answers two package questions through the PackageManager: whether an app counts as third-party,
 * and what its enabled setting is. Each lookup failure is logged and mapped to a fixed default
 * instead of being thrown: true for the third-party check, and 1 for the enabled setting.
 */
package com.oppo.launcher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.oppo.launcher.DebugLog;

public class PackageUtil {
    private static final String TAG = "PackageUtil";

    /**
     * Treats an app as third-party unless FLAG_SYSTEM is set. A null info also counts as
     * third-party.
     */
    public static boolean isThirdPartApp(ApplicationInfo info) {
        if (info == null || (info.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the package's ApplicationInfo and defers to the flag check above. An empty or null
     * name, or any lookup exception, yields true.
     */
    public static boolean isThirdPartApp(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return true;
        }
        try {
            // MATCH_UNINSTALLED_PACKAGES, so packages uninstalled but keeping data still resolve.
            return isThirdPartApp(context.getPackageManager().getApplicationInfo(pkg,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES));
        } catch (Exception e) {
            DebugLog.w(TAG, "isThirdPartApp --- e = " + e);
            return true;
        }
    }

    public static int getApplicationEnabledSetting(Context context, String packageName) {
        // Returned unchanged when the lookup throws, for example on an unknown package name.
        int state = 1;
        try {
            state = context.getPackageManager().getApplicationEnabledSetting(packageName);
        } catch (Exception e) {
            DebugLog.d(TAG, "getApplicationEnabledSetting e = " + e);
        }
        return state;
    }
}
