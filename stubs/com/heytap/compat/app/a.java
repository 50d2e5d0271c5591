// Stand-in for the vendor compat SDK's ActivityManagerNative wrapper: the global configuration.
package com.heytap.compat.app;

import android.content.res.Configuration;
import android.content.res.Resources;

public class a {
    /** A copy of the system's current configuration. */
    public static Configuration getConfiguration() throws com.heytap.compat.c.a.a {
        Configuration system = Resources.getSystem().getConfiguration();
        if (system == null) {
            throw new com.heytap.compat.c.a.a("no system configuration");
        }
        return new Configuration(system);
    }
}
