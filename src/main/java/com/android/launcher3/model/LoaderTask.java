package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;

public class LoaderTask implements Runnable {
    protected final LauncherAppState mApp;
    protected final AllAppsList mBgAllAppsList;
    protected final BgDataModel mBgDataModel;
    protected final LoaderResults mResults;
    public LoaderTask(LauncherAppState app, AllAppsList bgAllAppsList, BgDataModel dataModel, LoaderResults results) {
        mApp = app; mBgAllAppsList = bgAllAppsList; mBgDataModel = dataModel; mResults = results;
    }
    public void run() {}
}
