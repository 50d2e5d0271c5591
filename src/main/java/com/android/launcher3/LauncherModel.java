package com.android.launcher3;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;

public class LauncherModel {
    protected final LauncherAppState mApp;
    protected final BgDataModel mBgDataModel = new BgDataModel();
    protected final AllAppsList mBgAllAppsList;
    LauncherModel(LauncherAppState app, IconCache iconCache, AppFilter appFilter) {
        mApp = app;
        mBgAllAppsList = new AllAppsList(iconCache, appFilter);
    }
}
