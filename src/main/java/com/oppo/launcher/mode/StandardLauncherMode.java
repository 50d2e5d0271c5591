/*
 * Describes the standard launcher mode to the code that works with AbsLauncherMode: which loader
 * task and loader results class build the workspace, which database tables hold its items and
 * screens, which preference keys mark its empty database and remember its last grid size, and
 * which layouts the page preview uses. SimpleLauncherMode extends this class and overrides the
 * names and keys but not the loader.
 */
package com.oppo.launcher.mode;

import android.content.Context;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ColorStandardLoaderResults;
import com.android.launcher3.model.ColorStandardLoaderTask;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.R;

/**
 * Standard mode: the home screen holds every app, in the launcher's main tables.
 */
public class StandardLauncherMode extends AbsLauncherMode {

    StandardLauncherMode(Context context) {
        super(context);
    }

    @Override
    public LauncherMode mode() {
        return LauncherMode.Standard;
    }

    /**
     * Both loader factories pass their arguments straight to the ColorStandard classes; the
     * results factory takes the data model before the app list, the reverse of the task factory's
     * order.
     */
    @Override
    public LoaderTask createLoadertask(LauncherAppState app, AllAppsList allAppsList,
            BgDataModel bgAllAppsList, LoaderResults loaderResults) {
        return new ColorStandardLoaderTask(app, allAppsList, bgAllAppsList, loaderResults);
    }

    @Override
    public LoaderResults createLoaderResults(LauncherAppState app, BgDataModel bgAllAppsList,
            AllAppsList allAppsList, int synchronouslyBindPage, BgDataModel.Callbacks[] callbacksList) {
        return new ColorStandardLoaderResults(app, bgAllAppsList, allAppsList, synchronouslyBindPage, callbacksList);
    }

    /**
     * SimpleLauncherMode adds a suffix to these names, so each mode keeps its own rows.
     */
    @Override
    public String itemTableName() {
        return "singledesktopitems";
    }

    @Override
    public String screenTableName() {
        return "singledesktopscreens";
    }

    @Override
    public String flagOfEmptyDatabaseCreated() {
        return "EMPTY_DATABASE_CREATED";
    }

    @Override
    protected String flagOfModeCellX() {
        return "LastStandardModeCellX";
    }

    @Override
    protected String flagOfModeCellY() {
        return "LastStandardModeCellY";
    }

    @Override
    public int getPortraitChildLayout() {
        return R.layout.page_preview_button_portrait;
    }

    @Override
    public int getLandScapeChildLayout() {
        return R.layout.page_preview_button_land;
    }
}
