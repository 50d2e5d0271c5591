/*
 * Chooses the loader results and loader task implementations according to the device's current
 * mode. Both methods check in the same order: super power save first, then children mode, and
 * otherwise the launcher mode manager decides. Each method queries the modes separately, so the
 * two agree only if the mode does not change between the calls.
 */
package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.model.ChildrenModeLoaderTask;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.superPowerSave.SuperPowerModeManager;
import com.oppo.launcher.superPowerSave.SuperPowerSaveModeLoaderTask;

public class ColorLoaderFactory {

    public static LoaderResults getLoaderResults(LauncherAppState app,
                                                 BgDataModel dataModel, AllAppsList allAppsList,
                                                 int launchDesktop, BgDataModel.Callbacks[] oldCallbacks) {
        // Super power save is checked first, so it takes precedence over children mode.
        boolean isSpm = SuperPowerModeManager.getInstance(app.getContext()).isInSuperPowerMode();
        if (isSpm) {
            return new ColorSuperPowerSaveLoaderResults(app, dataModel,
                    allAppsList, launchDesktop, oldCallbacks);
        }

        boolean isChildren = ChildrenModeManager.getInstance(app.getContext()).isInChildrenMode();
        if (isChildren) {
            // Children mode uses the base LoaderResults, which is not given launchDesktop.
            return new LoaderResults(app, dataModel, allAppsList, oldCallbacks);
        }
        // Outside both special modes, the mode manager picks the results for the active launcher
        // mode.
        return LauncherModeManager.getInstance().getLoaderResults(app, dataModel,
                allAppsList, launchDesktop, oldCallbacks);
    }

    public static LoaderTask getLoaderTask(LauncherAppState app, AllAppsList allAppsList,
                                           BgDataModel dataModel, LoaderResults results) {
        boolean isSpm = SuperPowerModeManager.getInstance(app.getContext()).isInSuperPowerMode();
        if (isSpm) {
            return new SuperPowerSaveModeLoaderTask(app, allAppsList, dataModel, results);
        }
        boolean isChildren = ChildrenModeManager.getInstance(app.getContext()).isInChildrenMode();
        if (isChildren) {
            return new ChildrenModeLoaderTask(app, allAppsList, dataModel, results);
        }
        // Same fallback as getLoaderResults, so the task matches the results chosen for that mode.
        return LauncherModeManager.getInstance().getLoadertask(app, allAppsList, dataModel, results);
    }
}
