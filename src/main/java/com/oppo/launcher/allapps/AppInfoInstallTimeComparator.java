/*
 * Orders apps newest-installed first. compare looks up each app's first install time through the
 * package manager, and on a tie it falls back to the launcher's standard app comparator.
 */
package com.oppo.launcher.allapps;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.launcher3.allapps.AppInfoComparator;
import com.android.launcher3.model.data.AppInfo;

import java.util.Comparator;

public class AppInfoInstallTimeComparator implements Comparator<AppInfo> {

    private final PackageManager mPackageManager;
    private final AppInfoComparator mAppInfoComparator;

    public AppInfoInstallTimeComparator(Context context) {
        mPackageManager = context.getPackageManager();
        mAppInfoComparator = new AppInfoComparator(context);
    }

    @Override
    public int compare(AppInfo appInfo, AppInfo other) {
        long firstInstallTime1 = DrawAppSortManagerUtil.getFirstInstallTime(mPackageManager, appInfo);
        long firstInstallTime2 = DrawAppSortManagerUtil.getFirstInstallTime(mPackageManager, other);
        // The arguments are swapped so a later install sorts earlier: times 200 and 100 give a
        // negative result, which puts the 200 app first.
        int count = Long.compare(firstInstallTime2, firstInstallTime1);
        if (count != 0) {
            return count;
        } else {
            return mAppInfoComparator.compare(appInfo, other);
        }
    }
}
