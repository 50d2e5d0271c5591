// Stand-in for the vendor compat SDK's WindowManager.LayoutParams wrapper: the window flag that
// makes the HOME (and MENU) key ignored while the window is shown. Kept per LayoutParams object.
package com.heytap.compat.d;

import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class a {
    public static class a_2 {
        public static final int IGNORE_HOME_MENU_KEY = 1;
        public static final int IGNORE_HOME_KEY = 2;

        private static final Map<WindowManager.LayoutParams, Integer> sIgnoreKeys = new WeakHashMap<>();

        public static void a(WindowManager.LayoutParams params, int value) throws com.heytap.compat.c.a.a {
            if (params == null) {
                throw new com.heytap.compat.c.a.a("no layout params");
            }
            synchronized (sIgnoreKeys) {
                sIgnoreKeys.put(params, value);
            }
        }
    }
}
