// Stand-in for the backup SDK's engine config: what the backup app asks for (backup or restore)
// and where the data goes, carried in a Bundle between the app and the plugins.
package com.coloros.backup.sdk.v2.common.host;

import android.os.Bundle;
import android.util.Log;

public class BREngineConfig {
    public static final int TYPE_BACKUP = 0;
    public static final int TYPE_RESTORE = 1;

    private static final String KEY_BR_TYPE = "br_type";
    private static final String KEY_BACKUP_ROOT = "backup_root_path";
    private static final String KEY_RESTORE_ROOT = "restore_root_path";
    private static final String KEY_LOG_LEVEL = "log_level";

    private final Bundle mBundle;

    public BREngineConfig() {
        this(null);
    }

    public BREngineConfig(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public int getBRType() {
        return mBundle.getInt(KEY_BR_TYPE, TYPE_BACKUP);
    }

    public void setBRType(int type) {
        mBundle.putInt(KEY_BR_TYPE, type);
    }

    public String getBackupRootPath() {
        return mBundle.getString(KEY_BACKUP_ROOT);
    }

    public void setBackupRootPath(String path) {
        mBundle.putString(KEY_BACKUP_ROOT, path);
    }

    public String getRestoreRootPath() {
        return mBundle.getString(KEY_RESTORE_ROOT);
    }

    public void setRestoreRootPath(String path) {
        mBundle.putString(KEY_RESTORE_ROOT, path);
    }

    public int getLogLevel() {
        return mBundle.getInt(KEY_LOG_LEVEL, Log.DEBUG);
    }

    @Override
    public String toString() {
        return "BREngineConfig{type=" + getBRType() + ", backup=" + getBackupRootPath()
                + ", restore=" + getRestoreRootPath() + "}";
    }
}
