// Stand-in for the backup SDK's description of a plugin that the backup app can run: the plugin's
// config and the service of its app that hosts it.
package com.coloros.backup.sdk.v2.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.backup.sdk.v2.common.plugin.BRPluginConfig;

public class BRPluginServiceInfo {
    private final BRPluginConfig mConfig;
    private final ComponentName mService;
    private final Bundle mParams = new Bundle();

    public BRPluginServiceInfo(BRPluginConfig config, ComponentName service) {
        mConfig = config;
        mService = service;
    }

    public Intent getIntent() {
        return new Intent(BRPluginSource.ACTION_BR_PLUGIN_SERVICE).setComponent(mService);
    }

    public String getPackageName() {
        return mService.getPackageName();
    }

    public String getUniqueID() {
        return mConfig.getUniqueID();
    }

    public int getVersion() {
        return mConfig.getVersion();
    }

    public String getParentID() {
        return mConfig.getParentID();
    }

    public boolean isParent() {
        return TextUtils.isEmpty(mConfig.getParentID());
    }

    /** The work thread that runs the plugin; -1 is any of the shared ones. */
    public int getThreadID() {
        return mConfig.getBundle().getInt("threadID", -1);
    }

    /** Whether the plugin needs a thread of its own. */
    public boolean isSingleThread() {
        return mConfig.getBundle().getBoolean("singleThread", false);
    }

    public int getPriority() {
        return mConfig.getBundle().getInt("priority", 0);
    }

    /** Extra values that the backup app hands to the plugin with each run. */
    public Bundle getParams() {
        return mParams;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BRPluginServiceInfo
                && TextUtils.equals(getUniqueID(), ((BRPluginServiceInfo) o).getUniqueID())
                && mService.equals(((BRPluginServiceInfo) o).mService);
    }

    @Override
    public int hashCode() {
        return mService.hashCode() * 31 + (getUniqueID() == null ? 0 : getUniqueID().hashCode());
    }

    @Override
    public String toString() {
        return "BRPluginServiceInfo{" + getUniqueID() + " v" + getVersion() + " in " + mService.flattenToShortString() + "}";
    }
}
