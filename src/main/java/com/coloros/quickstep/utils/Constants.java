/*
 * Holds shared package names, a permission name and user ids used across quickstep. USER_OWNER is
 * read once, when the class is first loaded.
 */
package com.coloros.quickstep.utils;

import android.os.Process;

public class Constants {
    public static final String BACKUPRESTORE_PACKAGE = "com.coloros.backuprestore";
    public static final String INCALLUI_PACKAGE = "com.android.incallui";
    public static final String INSTANT_APP_PACKAGE = "com.nearme.instant.platform";
    public static final String OPPO_COMPONENT_SAFE = "oppo.permission.OPPO_COMPONENT_SAFE";
    public static final int USER_MULTIAPP = 999;
    /**
     * This is the user id of the process that loads this class, not a fixed number.
     */
    public static final int USER_OWNER = Process.myUserHandle().getIdentifier();
}
