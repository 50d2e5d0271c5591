package com.android.quickstep;

import android.content.ComponentName;
import android.content.Context;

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
}
