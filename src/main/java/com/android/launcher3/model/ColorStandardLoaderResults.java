package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;

/**
 * The results of the standard mode's loader (and the simple mode's), bound as the product binds
 * every mode's pages; the apps' titles and icons are loaded before all apps are bound, as the
 * drawer's are (the loader leaves them empty).
 */
public class ColorStandardLoaderResults extends ColorDrawerLoaderResults {

    public ColorStandardLoaderResults(LauncherAppState app, BgDataModel dataModel,
                                      AllAppsList allAppsList, int pageToBindSynchronously,
                                      BgDataModel.Callbacks[] callbacksList) {
        super(app, dataModel, allAppsList, pageToBindSynchronously, callbacksList);
    }
}
