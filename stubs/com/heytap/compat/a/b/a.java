// Stand-in for the vendor compat SDK's Configuration wrapper: the UX icon style value.
package com.heytap.compat.a.b;

import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;

public class a {
    public static Long a(Configuration config) throws com.heytap.compat.c.a.a {
        if (config == null) {
            throw new com.heytap.compat.c.a.a("no configuration");
        }
        return OplusBaseConfiguration.of(config).mOplusExtraConfiguration.mUxIconConfig;
    }
}
