// Stand-in for SystemUI's shared library PackageManagerWrapper: asks the framework's PackageManager.
package com.android.systemui.shared.system;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageManagerWrapper {
    private static final PackageManagerWrapper sInstance = new PackageManagerWrapper();

    public static PackageManagerWrapper getInstance() {
        return sInstance;
    }

    /** Fills allHomeCandidates with the HOME activities and returns the preferred (first) one. */
    public ComponentName getHomeActivities(List<ResolveInfo> allHomeCandidates) {
        PackageManager pm = ActivityThread.currentApplication().getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        allHomeCandidates.addAll(pm.queryIntentActivities(home, 0));
        // With no default home set, this can give the system chooser, returned here as preferred;
        // the system's own call never names it.
        ResolveInfo preferred = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (preferred == null || preferred.activityInfo == null) {
            return null;
        }
        return new ComponentName(preferred.activityInfo.packageName, preferred.activityInfo.name);
    }
}
