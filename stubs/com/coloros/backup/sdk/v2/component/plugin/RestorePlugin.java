// Stand-in for the backup SDK's restore plugin: the steps of a restore run.
package com.coloros.backup.sdk.v2.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends BRPlugin {
    public abstract void onRestore(Bundle bundle);
}
