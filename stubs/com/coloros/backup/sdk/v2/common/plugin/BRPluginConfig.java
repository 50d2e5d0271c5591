// Stand-in for the backup SDK's plugin config: one plugin that an app declares (its id and
// version, its parent if it is a child plugin, the packages it backs up, its folder in the backup,
// and its backup and restore classes), carried in a Bundle.
package com.coloros.backup.sdk.v2.common.plugin;

import android.os.Bundle;

public class BRPluginConfig {
    public static final String KEY_UNIQUE_ID = "uniqueID";
    public static final String KEY_VERSION = "version";
    public static final String KEY_PARENT_ID = "parentID";
    public static final String KEY_TARGET_PACKAGE = "targetPackage";
    public static final String KEY_BACKUP_FOLDER = "backupFolder";
    public static final String KEY_BACKUP_CLASS = "backupClass";
    public static final String KEY_RESTORE_CLASS = "restoreClass";

    private final Bundle mBundle;

    public BRPluginConfig(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getUniqueID() {
        return mBundle.getString(KEY_UNIQUE_ID);
    }

    public int getVersion() {
        return mBundle.getInt(KEY_VERSION);
    }

    public String getParentID() {
        return mBundle.getString(KEY_PARENT_ID);
    }

    public String[] getTargetPackage() {
        String[] packages = mBundle.getStringArray(KEY_TARGET_PACKAGE);
        return packages == null ? new String[0] : packages;
    }

    public String getBackupFolder() {
        return mBundle.getString(KEY_BACKUP_FOLDER);
    }

    /** The plugin class for a backup (0) or a restore (1). */
    public String getPluginClass(int brType) {
        return mBundle.getString(brType == 1 ? KEY_RESTORE_CLASS : KEY_BACKUP_CLASS);
    }

    @Override
    public String toString() {
        return "BRPluginConfig{" + getUniqueID() + " v" + getVersion() + ", folder=" + getBackupFolder() + "}";
    }
}
