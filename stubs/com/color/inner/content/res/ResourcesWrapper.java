// Stand-in for the vendor framework's ResourcesWrapper: sets the "theme changed" mark that the
// vendor's framework carries in the configuration's extras (OplusBaseConfiguration).
package com.color.inner.content.res;

import android.content.res.OplusBaseConfiguration;
import android.content.res.Resources;

public class ResourcesWrapper {

    public static void setIsThemeChanged(Resources resources, boolean changed) {
        OplusBaseConfiguration.OplusExtraConfiguration extra =
                OplusBaseConfiguration.of(resources.getConfiguration()).mOplusExtraConfiguration;
        if (!changed) {
            extra.mThemeChanged = 0;
        } else if (extra.mThemeChanged == 0) {
            extra.mThemeChanged = 1;
        }
    }
}
