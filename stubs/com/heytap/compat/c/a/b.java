// Stand-in for the vendor compat SDK's platform version checks (obfuscated names kept as the
// callers call them). Each answers from the running platform's SDK level.
package com.heytap.compat.c.a;

import android.os.Build;

public class b {
    /** At least Android R (API 30). */
    public static boolean fj() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** At least Android Q (API 29), where the vendor's inner wrappers exist. */
    public static boolean fk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** At least Android L (API 21). */
    public static boolean fn() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
