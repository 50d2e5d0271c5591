/*
 * Drawer variant of the launcher mode. It keeps its items and screens in its own pair of tables
 * with its own grid preference keys, and it swaps in drawer-specific loader task and loader
 * results classes. Whether new apps go onto the workspace is read from a runtime setting in the
 * mode manager.
 */
package com.oppo.launcher.mode;

import android.content.Context;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ColorDrawerLoaderResults;
import com.android.launcher3.model.ColorDrawerLoaderTask;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;

public class DrawerLauncherMode extends AbsLauncherMode {

    DrawerLauncherMode(Context context) {
        super(context);
    }

    @Override
    public String getLauncherModeForString() {
        return mContext.getResources().getString(R.string.launcher_mode_drawer);
    }

    @Override
    public LauncherMode mode() {
        return LauncherMode.Drawer;
    }

    @Override
    public LoaderTask createLoadertask(LauncherAppState app, AllAppsList allAppsList,
            BgDataModel bgAllAppsList, LoaderResults loaderResults) {

        // Replaces the base LoaderTask, so workspace loading in this mode runs through the drawer
        // task.
        return new ColorDrawerLoaderTask(app, allAppsList, bgAllAppsList, loaderResults);
    }

    @Override
    public LoaderResults createLoaderResults(LauncherAppState app, BgDataModel bgAllAppsList,
            AllAppsList allAppsList, int synchronouslyBindPage, BgDataModel.Callbacks[] callbacksList) {

        // Unlike the base implementation, this passes synchronouslyBindPage on to the results
        // object.
        return new ColorDrawerLoaderResults(app, bgAllAppsList, allAppsList, synchronouslyBindPage, callbacksList);
    }

    @Override
    public boolean needAddAppToWorkspace() {
        // Read on every call, so the answer follows the current setting rather than a value fixed
        // when the mode was built.
        return LauncherModeManager.getInstance().isAddAppToWorkSpaceForDrawerMode();
    }

    @Override
    public String itemTableName() {
        // Separate table names keep drawer-mode rows apart from the other modes, and the base
        // class's max-id queries and existence checks run against these tables.
        return "singledesktopitems_draw";
    }

    @Override
    public String screenTableName() {
        return "singledesktopscreens_draw";
    }

    @Override
    public String flagOfEmptyDatabaseCreated() {
        return "EMPTY_DRAWER_DATABASE_CREATED";
    }

    @Override
    protected String flagOfModeCellX() {
        // Keys for this mode's last saved grid size, which the base class compares with the global
        // layout to decide whether data must be switched.
        return "LastDrawModeCellX";
    }

    @Override
    protected String flagOfModeCellY() {
        return "LastDrawModeCellY";
    }

    @Override
    public int getPortraitChildLayout() {
        return R.layout.page_preview_button_drawer_portrait;
    }

    @Override
    public int getLandScapeChildLayout() {
        return R.layout.page_preview_button_drawer_land;
    }
}
