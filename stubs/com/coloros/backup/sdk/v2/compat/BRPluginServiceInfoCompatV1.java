// Stand-in for the backup SDK's description of a first-version plugin. This app's plugins are all
// of the second version, so the plugin source makes none of these.
package com.coloros.backup.sdk.v2.compat;

import android.content.ComponentName;

import com.coloros.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.coloros.backup.sdk.v2.host.BRPluginServiceInfo;

public class BRPluginServiceInfoCompatV1 extends BRPluginServiceInfo {
    public BRPluginServiceInfoCompatV1(BRPluginConfig config, ComponentName service) {
        super(config, service);
    }
}
