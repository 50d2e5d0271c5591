// Stand-in for the backup SDK's backup plugin: the steps of a backup run.
package com.coloros.backup.sdk.v2.component.plugin;

import android.os.Bundle;

public abstract class BackupPlugin extends BRPlugin {
    public abstract void onBackup(Bundle bundle);
}
