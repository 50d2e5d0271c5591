/*
 * Picks the Orange operator customizer. The VersionInfo region checks take priority; otherwise the
 * value of the string resource orange_layout_customize in the layout package is mapped to the
 * French or Spanish singleton. Every other case returns null.
 */
package com.oppo.launcher.operators;

import android.content.Context;
import android.text.TextUtils;

import com.oppo.launcher.DebugLog;

public class CotaCustomizeFactory {
    private static final String TAG = "CotaCustomizeFactory";

    private static final String LAYOUT_CUSTOMIZE = "orange_layout_customize";

    public static Customizer getCustomize(Context context) {
        if (VersionInfo.isFranceOrange()) {
            return FrenchOrangeCotaCustomize.INSTANCE;
        } else if (VersionInfo.isSpainOrange()) {
            return SpainOrangeCotaCustomize.INSTANCE;
        }

        if (context == null) {
            DebugLog.w(TAG, "getCustomize context is null");
            return null;
        }
        Context otherContext = null;
        try {
            // Opens the layout package's context with its code included; if this fails, for
            // example because the package is missing, the error is logged and the method returns
            // null.
            otherContext = context.createPackageContext(
                    "com.coloros.launcher.layout",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            DebugLog.e(TAG, "getOtherPackageContext error = " + e.getMessage());
        }

        if (otherContext == null) {
            DebugLog.d(TAG, "getCustomize otherContext is null");
            return null;
        }

        String customizeName = null;
        try {
            // getIdentifier returns 0 when no such string exists, so getString throws and the
            // catch leaves customizeName null.
            int cResId = otherContext.getResources().getIdentifier(LAYOUT_CUSTOMIZE,
                    "string", "com.coloros.launcher.layout");
            customizeName = otherContext.getResources().getString(cResId);
        } catch (Exception e) {
            DebugLog.e(TAG, "failed to getString Customize");
        }

        // A missing, unreadable or empty name means there is no customizer.
        if (TextUtils.isEmpty(customizeName)) {
            return null;
        }

        if ("FrenchOrange".equals(customizeName)) {
            return FrenchOrangeCotaCustomize.INSTANCE;
        } else if ("SpainOrange".equals(customizeName)) {
            return SpainOrangeCotaCustomize.INSTANCE;
        } else {
            return null;
        }
    }
}
