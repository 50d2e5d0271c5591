// Stand-in for the vendor compat SDK's Resources wrapper: whether the theme changed for these
// resources, as ResourcesWrapper keeps it.
package com.heytap.compat.a.b;

import android.content.res.Resources;

import com.color.inner.content.res.ResourcesWrapper;

public class b {
    public static boolean b(Resources res) throws com.heytap.compat.c.a.a {
        return res != null && ResourcesWrapper.getIsThemeChanged(res);
    }
}
