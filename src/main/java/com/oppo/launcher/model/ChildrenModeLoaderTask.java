package com.oppo.launcher.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;

/**
 * The loader of children mode: it loads the current mode's favorites and the apps, and binds
 * them with the plain results, without the mode's own workspace rules.
 */
public class ChildrenModeLoaderTask extends LoaderTask {

    public ChildrenModeLoaderTask(LauncherAppState app, AllAppsList bgAllAppsList,
            BgDataModel dataModel, LoaderResults results) {
        super(app, bgAllAppsList, dataModel, results);
    }
}
