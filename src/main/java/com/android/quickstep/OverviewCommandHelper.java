package com.android.quickstep;

import android.content.Context;
import android.content.Intent;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;

/**
 * Carries out the recents command of a gesture or key: on the launcher, which shows overview, or
 * in the recents activity when another app is the home app.
 */
public class OverviewCommandHelper {

    private final Context mContext;

    public OverviewCommandHelper(Context context) {
        mContext = context;
    }

    /**
     * Shows overview; when the launcher already shows it, goes back to the home screen. From an
     * app, the launcher is brought to the front in overview. Beside another home app, the recents
     * activity is started.
     */
    public void onOverviewToggle() {
        OverviewComponentObserver observer = new OverviewComponentObserver(mContext);
        if (!observer.isHomeAndOverviewSame()) {
            mContext.startActivity(observer.getOverviewIntent());
            return;
        }
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        boolean started = launcher != null && launcher.isStarted();
        if (started && launcher.isInState(LauncherState.OVERVIEW)) {
            launcher.getStateManager().goToState(LauncherState.NORMAL);
            return;
        }
        if (launcher != null) {
            launcher.getStateManager().goToState(LauncherState.OVERVIEW, started);
        }
        if (!started) {
            mContext.startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setPackage(mContext.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
