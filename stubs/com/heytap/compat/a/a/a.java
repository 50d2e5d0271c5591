// Stand-in for the vendor compat SDK's ApplicationInfo wrapper: an app's freeze state, as kept by
// the OplusPackageManager stand-in.
package com.heytap.compat.a.a;

import android.content.pm.ApplicationInfo;
import android.content.pm.OplusPackageManager;
import android.os.UserHandle;

public class a {
    public static int a(ApplicationInfo info) throws com.heytap.compat.c.a.a {
        if (info == null) {
            throw new com.heytap.compat.c.a.a("no application info");
        }
        return OplusPackageManager.getFreezeState(info.packageName, UserHandle.getUserId(info.uid));
    }
}
