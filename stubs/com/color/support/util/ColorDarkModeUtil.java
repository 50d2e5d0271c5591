// Stand-in for the vendor UI library's ColorDarkModeUtil: reads the night mode from the
// configuration.
package com.color.support.util;

import android.content.Context;
import android.content.res.Configuration;

public class ColorDarkModeUtil {

    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
