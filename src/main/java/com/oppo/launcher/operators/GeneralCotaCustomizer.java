/*
 * Clears the launcher database and forces the model to reload, at most once while the
 * "have_reset_launcher" preference stays unset. resetDatabaseAndReload returns at once if the flag
 * is already true. Otherwise it posts a worker-thread task, delayed by COTA_RESET_LAYOUT_DELAY
 * milliseconds, that recreates an empty database, forces a reload and marks drawer data for a
 * first load. It then sets the flag straight away, before that task has run.
 */
package com.oppo.launcher.operators;

import android.content.Context;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.Utilities;

public class GeneralCotaCustomizer extends GeneralCustomizer {
    private static final String TAG = "GeneralCotaCustomizer";

    private static final String HAVE_RESET_LAUNCHER_KEY = "have_reset_launcher";

    private static final long COTA_RESET_LAYOUT_DELAY = 1000;

    public static final GeneralCotaCustomizer INSTANCE = new GeneralCotaCustomizer();

    public void resetDatabaseAndReload(Context context) {
        if (hasResetLauncher(context)) {
            return;
        }
        DebugLog.d(TAG, "resetDatabaseAndReload");
        final LauncherAppState app = LauncherAppState.getInstance(context);
        final LauncherModel model = app.getModel();
        // The delayed task runs its three steps in order: empty the database, reload the model
        // from it, then flag the drawer data as a first load.
        LauncherModel.runOnWorkerThreadDelayed(() -> {
            LauncherSettings.Settings.call(context.getContentResolver(),
                    "create_empty_db");
                model.forceReload();
                Utilities.setFirstLoadDrawerLauncherDataFlag(context, true);
            }, COTA_RESET_LAYOUT_DELAY);
        // The flag is written right away rather than inside the task, so a second call made within
        // the 1000 ms delay also returns early and schedules nothing.
        setHasResetLauncherFlag(context);
    }

    private static boolean hasResetLauncher(Context context) {
        boolean hasReset = LauncherSharedPrefs.getBoolean(context, HAVE_RESET_LAUNCHER_KEY,
                false);
        DebugLog.debug(TAG, "hasResetLauncher: " + hasReset);
        return hasReset;
    }

    private static void setHasResetLauncherFlag(Context context) {
        DebugLog.d(TAG, "setHasResetLauncherFlag.");
        LauncherSharedPrefs.putBoolean(context, HAVE_RESET_LAUNCHER_KEY, true);
    }
}
