/*
 * Orders apps most-clicked first. compare reads each app's click count from the launcher
 * preferences and breaks ties with the launcher's standard app comparator.
 */
package com.oppo.launcher.allapps;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.launcher3.allapps.AppInfoComparator;
import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.LauncherSharedPrefs;

import java.util.Comparator;

public class AppUseFrequencyComparator implements Comparator<AppInfo> {

    private final SharedPreferences mLauncherPrefs;
    private final AppInfoComparator mAppInfoComparator;

    public AppUseFrequencyComparator(Context context) {
        mLauncherPrefs = LauncherSharedPrefs.getLauncherPrefs(context);
        mAppInfoComparator = new AppInfoComparator(context);
    }

    @Override
    public int compare(AppInfo appInfo, AppInfo other) {
        int clickTimes = DrawAppSortManagerUtil.getClickTimes(mLauncherPrefs, appInfo);
        // The other app's count comes first so that higher counts sort earlier: counts 3 versus 7
        // give a positive result, which places the 7-click app ahead.
        int count = Integer.compare(DrawAppSortManagerUtil.getClickTimes(mLauncherPrefs, other), clickTimes);
        if (count != 0) {
            return count;
        } else {
            return mAppInfoComparator.compare(appInfo, other);
        }
    }
}
