// Stand-in for the cloud SDK's gate: sync runs only while the cloud app is installed, and only the
// cloud app (or this app itself) may call a module's sync service.
package com.heytap.cloud.sdk.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class CloudSdkGate {
    public static final String CLOUD_PACKAGE = "com.heytap.cloud";

    public static boolean isEnabled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CLOUD_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCallerAllowed(Context context, int uid) {
        if (uid == Process.myUid()) {
            return true;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String pkg : packages) {
                if (CLOUD_PACKAGE.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }
}
