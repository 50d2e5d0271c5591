/*
 * Drawer variant whose preBindAllApps warms the icon cache by asking it for the title and icon of
 * each app in a clone of the all-apps list.
 */
package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;

import java.util.ArrayList;

public class ColorDrawerLoaderResults extends ColorBaseLoaderResults{


    public ColorDrawerLoaderResults(LauncherAppState app, BgDataModel dataModel,
                                    AllAppsList allAppsList, int pageToBindSynchronously,
                                    BgDataModel.Callbacks[] callbacksList) {
        super(app, dataModel, allAppsList, pageToBindSynchronously, callbacksList);
    }

    @Override
    protected void preBindAllApps() {
        // ArrayList.clone is shallow, so the loop walks a separate list that holds the same
        // AppInfo objects.
        ArrayList<AppInfo> localAllApps = (ArrayList<AppInfo>) (mBgAllAppsList.data).clone();
        IconCache iconCache = mApp.getIconCache();
        for (AppInfo appInfo : localAllApps) {
            iconCache.getTitleAndIcon(appInfo, false);
        }
    }
}
