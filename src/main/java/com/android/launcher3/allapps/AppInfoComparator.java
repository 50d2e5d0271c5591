package com.android.launcher3.allapps;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.model.data.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by name, the current user's apps before a work profile's; apps of the same name
 * by component.
 */
public class AppInfoComparator implements Comparator<AppInfo> {

    private final Collator mCollator = Collator.getInstance();
    private final UserHandle mMyUser = Process.myUserHandle();

    public AppInfoComparator(Context context) {
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {
        // Order by the title in the current locale
        int result = mCollator.compare(getSortingTitle(a), getSortingTitle(b));
        if (result != 0) {
            return result;
        }

        // If labels are same, compare component names
        if (a.componentName != null && b.componentName != null) {
            result = a.componentName.compareTo(b.componentName);
            if (result != 0) {
                return result;
            }
        }

        if (mMyUser.equals(a.user)) {
            return mMyUser.equals(b.user) ? 0 : -1;
        } else if (mMyUser.equals(b.user)) {
            return 1;
        }
        return 0;
    }

    private static String getSortingTitle(AppInfo info) {
        return info.title == null ? "" : info.title.toString().trim();
    }
}
