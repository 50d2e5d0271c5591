/*
 * Holds the file names of the shared-preference stores used across the launcher, one constant per
 * store.
 */
package com.android.launcher3;

public class ColorLauncherFiles {

    public static final String SHORTCUT_SHARED_PREFS =
            "com.oppo.launcher_shortcut_setting_prefs";
    public static final String LAUNCHER_SHARED_PREFS =
            "com.oppo.launcher_unique_shared_prefs";
    public static final String WALLPAPERS =
            "wallpapers_share_pref";
}
