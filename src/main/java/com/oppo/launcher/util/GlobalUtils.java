/*
 * Reports whether a context's resource configuration is in night (dark) UI mode.
 */
package com.oppo.launcher.util;

import android.content.Context;
import android.content.res.Configuration;

public class GlobalUtils {

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
