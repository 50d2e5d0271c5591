/*
 * Replaces the initialLayout of the widget provider named by GSA_WIDGET_PKG and GSA_WIDGET_CLASS
 * with a layout id read from that receiver's meta-data. This happens only while
 * FeatureOption.isSupportCircularQsb() holds.
 */
package com.oppo.launcher.util;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;

public class WidgetUtil {
    public static final String GSA_WIDGET_CLASS = "com.google.android.googlequicksearchbox.SearchWidgetProvider";
    public static final String GSA_WIDGET_PKG = "com.google.android.googlequicksearchbox";
    private static final String TAG = "WidgetUtil";
    private static final boolean DEBUG_ENABLE = DebugLog.ASSERT_DEBUG;

    public static void updateCqsbWidgetInfo(Context context, AppWidgetProviderInfo providerInfo) {
        if (FeatureOption.isSupportCircularQsb()) {
            if (context == null || providerInfo == null) {
                DebugLog.w(TAG, "addCqsbWidgetOptions. providerInfo = " + providerInfo + " , context = " + context);
                return;
            }
            // Both package and class must match exactly. Any other provider, or one without a
            // component, is left unchanged.
            ComponentName ci = providerInfo.provider;
            if (ci == null || !GSA_WIDGET_PKG.equals(ci.getPackageName()) || !GSA_WIDGET_CLASS.equals(ci.getClassName())) {
                return;
            }
            try {
                // Without GET_META_DATA, metaData would be null.
                Bundle metaBundle = context.getPackageManager().getReceiverInfo(ci,
                        PackageManager.GET_META_DATA).metaData;
                if (metaBundle != null) {
                    // -1 marks a missing key, since getInt returns the given default when the key
                    // is absent.
                    int resId = metaBundle.getInt("com.google.android.gsa.searchwidget.alt_initial_layout_cqsb", -1);
                    DebugLog.i(TAG, "OppoAppWidgetProviderInfo. resId = " + resId);
                    if (resId != -1) {
                        // Modifies the caller's providerInfo in place; nothing is returned.
                        providerInfo.initialLayout = resId;
                    }
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "updateCqsbWidgetInfo. e = " + e);
            }
        }
    }
}
