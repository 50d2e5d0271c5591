// Stand-in for the backup SDK's proxy of a first-version plugin: drives it like a second-version
// one. The plugin source makes no first-version plugin infos, so the engine never builds one.
package com.coloros.backup.sdk.v2.compat;

import android.content.Context;

import com.coloros.backup.sdk.v2.host.BRPluginProxy;
import com.coloros.backup.sdk.v2.host.BRPluginServiceInfo;

public class BRPluginProxyCompatV1 extends BRPluginProxy {
    public BRPluginProxyCompatV1(Context context, BRPluginServiceInfo info) {
        super(context, info);
    }
}
