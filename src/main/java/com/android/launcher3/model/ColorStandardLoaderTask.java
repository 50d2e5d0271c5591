package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.DebugLog;

import java.util.Collections;
import java.util.Comparator;

/**
 * The loader of the standard mode (and the simple mode), which has no drawer: every app lives on
 * the pages, so an app that no workspace item shows is placed on them.
 */
public class ColorStandardLoaderTask extends ColorBaseLoaderTask {
    private static final String TAG = "ColorStandardLoaderTask";

    public ColorStandardLoaderTask(LauncherAppState app, AllAppsList allAppsList, BgDataModel bgModel, LoaderResults results) {
        super(app, allAppsList, bgModel, results);
    }

    @Override
    protected void onAllAppsLoaded() {
        // Every app starts in the no-position list, sorted as the item loading searches it; the
        // apps found on the workspace are removed in onAppOrShortInfoLoaded.
        synchronized (mBgDataModel) {
            mBgDataModel.mNoPositionList.clear();
            mBgDataModel.mNoPositionList.addAll(mBgAllAppsList.data);
            Collections.sort(mBgDataModel.mNoPositionList, comparatorForAllApps());
        }
    }

    @Override
    protected void onWorkspaceScreenBindCompleted(boolean boundSynchronously, int currentScreen) {
        // The apps left in the list have no icon on the pages yet.
        loadAndBindNoPositionItem(mApp.getContext(), boundSynchronously);
    }

    @Override
    protected boolean onAppOrShortInfoLoaded(WorkspaceItemInfo appOrShortInfo) {
        synchronized (mBgDataModel) {
            ItemInfo item = findShortcutInfo(appOrShortInfo, mBgDataModel.mNoPositionList, 0, mBgDataModel.mNoPositionList.size());
            DebugLog.d(TAG, "onAppOrShortInfoLoaded, foundApp = " + item + ", shortcut = " + appOrShortInfo);
            if (item != null) {
                mBgDataModel.mNoPositionList.remove(item);
            }
        }
        return true;
    }

    @Override
    protected Comparator comparatorForAllApps() {
        return PACKAGE_CLASS_NAME_COMPARATOR;
    }

    @Override
    protected boolean allowDuplicatedAppIcons() {
        // An app has one icon on the pages; an item of an app that is gone is removed.
        return false;
    }
}
