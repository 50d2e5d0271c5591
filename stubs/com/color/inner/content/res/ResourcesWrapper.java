// Stand-in for the vendor framework's ResourcesWrapper: keeps each Resources' "theme changed"
// flag.
package com.color.inner.content.res;

import android.content.res.Resources;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ResourcesWrapper {
    private static final Map<Resources, Boolean> sThemeChanged =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static void setIsThemeChanged(Resources resources, boolean changed) {
        sThemeChanged.put(resources, changed);
    }

    public static boolean getIsThemeChanged(Resources resources) {
        return Boolean.TRUE.equals(sThemeChanged.get(resources));
    }
}
