package com.android.quickstep;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.systemui.shared.system.PackageManagerWrapper;

import java.util.ArrayList;

/**
 * Tells whether the default home is this launcher, whose own activity shows overview, or
 * another home, beside which overview runs apart.
 */
public class OverviewComponentObserver {

    private final Context mContext;

    public OverviewComponentObserver(Context context) {
        mContext = context;
    }

    public boolean isHomeAndOverviewSame() {
        ComponentName home = PackageManagerWrapper.getInstance().getHomeActivities(new ArrayList<>());
        return home != null && mContext.getPackageName().equals(home.getPackageName());
    }

    /** The intent that brings this launcher's home. */
    public Intent getHomeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(mContext.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The intent that starts the activity that shows overview. */
    public Intent getOverviewIntent() {
        return isHomeAndOverviewSame() ? getHomeIntent()
                : new Intent(mContext, RecentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
