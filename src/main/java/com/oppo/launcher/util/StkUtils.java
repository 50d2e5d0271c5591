/*
 * Recognizes the two STK package names and picks the label for an STK launcher activity. The label
 * is found indirectly: the activity's meta-data under stk_name_key names a system property, and
 * that property's value, if non-empty, replaces the given default.
 */
package com.oppo.launcher.util;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.oppo.launcher.DebugLog;

public class StkUtils {
    public static final String ACTION_CHANGE_STK_LABLE = "oppo.intent.action.CHANGE_STK_LABLE";
    private static final String META_DATA_KEY_STK_NAME = "stk_name_key";
    public static final String MTK_STK_PACKAGENAME = "com.mediatek.StkSelection";
    public static final String STK_PACKAGENAME = "com.android.stk";
    private static final String TAG = "StkUtils";

    /**
     * Exact match only. A null name returns false because equals is called on the constants.
     */
    public static boolean isStkApp(String packageName) {
        return STK_PACKAGENAME.equals(packageName) || MTK_STK_PACKAGENAME.equals(packageName);
    }

    public static String getStkName(Context context, LauncherActivityInfo info, String defaultName) {
        DebugLog.d(TAG, "getStkName: LauncherActivityInfo: "
                + (info != null ? info.getComponentName() : "null."));
        if (info != null) {
            try {
                // Both direct-boot match flags let the lookup work before unlock.
                Bundle metaData = context.getPackageManager().getActivityInfo(info.getComponentName(),
                        PackageManager.GET_META_DATA | PackageManager.MATCH_DIRECT_BOOT_AWARE
                                | PackageManager.MATCH_DIRECT_BOOT_UNAWARE).metaData;
                if (metaData != null) {
                    String stkNameProp = metaData.getString(META_DATA_KEY_STK_NAME);
                    DebugLog.i(TAG, "getStkName: stkNameProp: " + stkNameProp);
                    if (!TextUtils.isEmpty(stkNameProp)) {
                        // SystemProperties.get returns an empty string for an unset property,
                        // which keeps the default.
                        String name = SystemProperties.get(stkNameProp);
                        DebugLog.i(TAG, "getStkName: Name: " + name);
                        if (!TextUtils.isEmpty(name)) {
                            defaultName = name;
                        }
                    }
                } else {
                    DebugLog.w(TAG, "getStkName: No metaData.");
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.e(TAG, "getStkName: Exception: " + e);
            }
        }
        // Example: with default "STK", a property value "Toolkit" returns "Toolkit", while an
        // unset property or missing meta-data returns "STK".
        return defaultName;
    }
}
