// Stand-in for the vendor icon library's IconResLoader: the icon styles that the system offers
// (their config values, names, mask paths and resource prefixes). The system keeps them in its
// framework resources; here they are the arrays in src/main/res/values/vendor.xml.
package com.oplus.uxicon.helper;

import android.content.Context;
import android.content.res.Resources;

import com.oplus.content.OplusFeatureConfigManager;
import com.oppo.launcher.R;

public class IconResLoader {
    public static final String FEATURE_SPECIAL_STYLE_THEME = "oplus.software.uxicon_special_theme";

    public static int[] getCommonStyleConfigRangeArray(Resources res) {
        return res.getIntArray(R.array.ux_icon_common_style_config);
    }

    public static String[] getCommonStyleNameArray(Resources res) {
        return res.getStringArray(R.array.ux_icon_common_style_name);
    }

    public static String[] getCommonStylePathArray(Resources res, boolean generated) {
        return res.getStringArray(generated ? R.array.ux_icon_common_style_path_generated
                : R.array.ux_icon_common_style_path);
    }

    public static String[] getCommonStylePrefixArray(Resources res) {
        return res.getStringArray(R.array.ux_icon_common_style_prefix);
    }

    public static boolean hasSpecialStyleThemeFeature(Context context) {
        return OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_SPECIAL_STYLE_THEME);
    }

    public static int[] getSpecialStyleConfigRangeArray(Resources res) {
        return res.getIntArray(R.array.ux_icon_special_style_config);
    }

    public static String[] getSpecialStyleNameArray(Resources res) {
        return res.getStringArray(R.array.ux_icon_special_style_name);
    }

    public static String[] getSpecialStylePathArray(Resources res) {
        return res.getStringArray(R.array.ux_icon_special_style_path);
    }

    public static String[] getSpecialStylePrefixArray(Resources res) {
        return res.getStringArray(R.array.ux_icon_special_style_prefix);
    }
}
