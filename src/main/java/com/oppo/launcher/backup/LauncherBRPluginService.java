/*
 * Empty subclass of BRPluginService; all behavior comes from the SDK base.
 */
package com.oppo.launcher.backup;

import com.coloros.backup.sdk.v2.component.BRPluginService;

public class LauncherBRPluginService extends BRPluginService {
}
