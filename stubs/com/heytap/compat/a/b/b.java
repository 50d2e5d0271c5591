// Stand-in for the vendor compat SDK's Resources wrapper: whether the theme changed.
package com.heytap.compat.a.b;

import android.content.res.OplusBaseConfiguration;
import android.content.res.Resources;

public class b {
    public static boolean b(Resources res) {
        return res != null
                && OplusBaseConfiguration.of(res.getConfiguration()).mOplusExtraConfiguration.mThemeChanged != 0;
    }
}
