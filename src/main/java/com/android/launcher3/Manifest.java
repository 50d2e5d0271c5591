/*
 * Holds permission name strings as compile-time constants in a nested class, so other code can
 * refer to each permission by field name instead of repeating its literal text.
 */
package com.android.launcher3;

public final class Manifest {

    public static final class permission {
        public static final String ACTION_DEEP_PROTECT_START_APP = "com.coloros.safecenter.permission.ACTION_DEEP_PROTECT_START_APP";
        public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String READ_SETTINGS = "com.oppo.launcher.permission.READ_SETTINGS";
        public static final String WRITE_SETTINGS = "com.oppo.launcher.permission.WRITE_SETTINGS";
    }
}
