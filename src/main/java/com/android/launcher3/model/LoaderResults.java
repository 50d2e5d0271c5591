package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;

public class LoaderResults {
    protected final LauncherAppState mApp;
    protected final BgDataModel mBgDataModel;
    protected final AllAppsList mBgAllAppsList;
    protected final BgDataModel.Callbacks[] mCallbacksList;
    public LoaderResults(LauncherAppState app, BgDataModel dataModel, AllAppsList allAppsList, BgDataModel.Callbacks[] callbacksList) {
        mApp = app; mBgDataModel = dataModel; mBgAllAppsList = allAppsList; mCallbacksList = callbacksList;
    }
}
