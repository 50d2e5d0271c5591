package com.oppo.launcher.theme;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.IAppsIconsEngineCtrl;
import com.oppo.launcher.R;

/**
 * The theme applied from the theme store: whether it is the default one, and the label colour
 * it asks for. The theme store writes the applied theme's id to the system settings.
 */
public class ThemeUtil {

    private static final String TAG = "ThemeUtil";
    private static final String THEME_UUID_KEY = "persist.sys.oppo.theme_uuid";
    private static final String DEFAULT_THEME_UUID = "-1";

    private static Boolean sIsDefaultTheme;
    private static String sThemeUuid = DEFAULT_THEME_UUID;
    private static int sDefaultTextColor = 0xFFFFFFFF;
    private static int sThemeTextColor = 0xFFFFFFFF;

    /** Forgets the checked theme, so the next check reads the applied theme again. */
    public static void resetCheckState() {
        sIsDefaultTheme = null;
    }

    /** Reads the applied theme and the label colours for the launcher's UI. */
    public static void initColorUIEngine(Context context) {
        String uuid = Settings.System.getString(context.getContentResolver(), THEME_UUID_KEY);
        sThemeUuid = TextUtils.isEmpty(uuid) ? DEFAULT_THEME_UUID : uuid;
        sIsDefaultTheme = DEFAULT_THEME_UUID.equals(sThemeUuid);
        sDefaultTextColor = context.getColor(R.color.theme_default_text_color);
        sThemeTextColor = sIsDefaultTheme ? sDefaultTextColor
                : context.getColor(R.color.theme_custom_text_color);
        DebugLog.d(TAG, "initColorUIEngine: uuid = " + sThemeUuid);
    }

    public static boolean isDefaultTheme() {
        return sIsDefaultTheme == null || sIsDefaultTheme;
    }

    public static int getThemeTextColor() {
        return sThemeTextColor;
    }

    public static boolean isThemeTextColorDefault() {
        return sThemeTextColor == sDefaultTextColor;
    }

    /** The source of app icons under the applied theme: the apps' own icons. */
    public static IAppsIconsEngineCtrl createAppsIconsCtrl(Context context) {
        final PackageManager pm = context.getPackageManager();
        return new IAppsIconsEngineCtrl() {
            @Override
            public Drawable getIcon(Context c, PackageItemInfo packageItemInfo, int width, int dpi) {
                return packageItemInfo.loadIcon(pm);
            }

            @Override
            public Drawable getIcon(LauncherActivityInfo info, int width, int height) {
                return info.getIcon(0);
            }

            @Override
            public Drawable getIcon(String packageName, int width, int height) {
                try {
                    return pm.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        };
    }
}
