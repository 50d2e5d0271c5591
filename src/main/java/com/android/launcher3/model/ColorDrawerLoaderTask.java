/*
 * Drawer-mode load task that tracks apps with no workspace position. onAllAppsLoaded decides
 * whether this is a first drawer load, which is forced when the stored operator differs. On a
 * first load it seeds mNoPositionList with every app, sorted by package and class, and
 * onAppOrShortInfoLoaded removes each app matched by a loaded workspace item. On other loads,
 * onAddAppWhileLoad adds only apps that SpecialOtaAppUtils accepts. onWorkspaceScreenBindCompleted
 * binds the remaining entries and clears the first-load preference. Every access to
 * mNoPositionList here holds the model lock.
 */
package com.android.launcher3.model;

import android.content.Context;

import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.DefaultWorkspaceHelper;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.allapps.DrawAppSortManagerUtil;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.util.SpecialOtaAppUtils;

import java.util.Collections;
import java.util.Comparator;

public class ColorDrawerLoaderTask extends ColorBaseLoaderTask {
    private static final String TAG = "ColorDrawerLoaderTask";

    public ColorDrawerLoaderTask(LauncherAppState app, AllAppsList allAppsList, BgDataModel bgModel, LoaderResults results) {
        super(app, allAppsList, bgModel, results);
    }
    /**
     * Reset in prepare and set when an accepted app is added, so it only reflects the current
     * load.
     */
    private boolean mHasAddedSpecialApp;
    /**
     * Set in onAllAppsLoaded and read by the add, item-loaded and bind-completed hooks.
     */
    private boolean mIsFirstLoadDrawerLauncherData;

    @Override
    protected void prepare(Context context) {
        super.prepare(context);
        mHasAddedSpecialApp = false;
    }

    @Override
    protected void onAllAppsLoaded() {
        mIsFirstLoadDrawerLauncherData = Utilities.isFirstLoadDrawerLauncherData(mApp.getContext());
        // The call is made on every load even when the flag is already true, because it also
        // stores the current operator, so a change forces only one first load.
        if(isSimOperatorChange()){
            mIsFirstLoadDrawerLauncherData = true;
        }
        DebugLog.d(TAG, "onAllAppsLoaded, mIsFirstLoadDrawerLauncherData: " + mIsFirstLoadDrawerLauncherData);

        // Operators that hide unpositioned items skip the seeding, leaving the list as it was.
        if (mIsFirstLoadDrawerLauncherData && !Utilities.isHideNoPositionItemsOperator()) {
            synchronized (mBgDataModel) {
                mBgDataModel.mNoPositionList.clear();
                mBgDataModel.mNoPositionList.addAll(mBgAllAppsList.data);
                Collections.sort(mBgDataModel.mNoPositionList, comparatorForAllApps());
            }
        }

        DrawAppSortManagerUtil.loadAllAppsClickTimes(mApp.getContext(), mBgAllAppsList.data);
        mApp.getModel();
        // The install-time load is posted to the worker thread, so onAllAppsLoaded returns without
        // waiting for it.
        ColorLauncherModel.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.d(TAG, "loadAllAppsFirstInstallTime start");
                DrawAppSortManagerUtil.loadAllAppsFirstInstallTime(mApp.getContext(), mBgAllAppsList.data);
                DebugLog.d(TAG, "loadAllAppsFirstInstallTime end");
            }
        });
    }

    @Override
    protected void onAddAppWhileLoad(AppInfo addedApp) {
        // On a first load the whole app list was already seeded, so nothing is added here.
        if (!mIsFirstLoadDrawerLauncherData) {
            String pkg = addedApp.componentName.getPackageName();
            if (SpecialOtaAppUtils.canAdded(mApp.getContext(), pkg)) {
                synchronized (mBgDataModel) {
                    mBgDataModel.mNoPositionList.add(addedApp);
                }
                mHasAddedSpecialApp = true;
                SpecialOtaAppUtils.setSpecialAppAdded(mApp.getContext(), pkg);
            }
        }
    }

    @Override
    protected void onWorkspaceScreenBindCompleted(boolean boundSynchronously, int currentScreen) {
        DebugLog.d(TAG, "onWorkspaceScreenBindCompleted mHasAddedSpecialApp = " + mHasAddedSpecialApp);
        // The first-load preference is cleared even when the feature option skips binding, so
        // later loads stop treating the data as new.
        if (mIsFirstLoadDrawerLauncherData) {
            synchronized (mBgDataModel) {
                DefaultWorkspaceHelper.getCustomizer().onPreBindNoPositionItems(mApp.getContext(), mBgDataModel.mNoPositionList);
            }

            if (!FeatureOption.isDrawModeNotLoadNoPositionApp()) {
                loadAndBindNoPositionItem(mApp.getContext(), boundSynchronously);
            }

            Utilities.setFirstLoadDrawerLauncherDataFlag(mApp.getContext(), false);
        } else if (mHasAddedSpecialApp) {
            loadAndBindNoPositionItem(mApp.getContext(), boundSynchronously);
        }
    }

    @Override
    protected boolean onAppOrShortInfoLoaded(WorkspaceItemInfo appOrShortInfo) {
        if (mIsFirstLoadDrawerLauncherData) {
            synchronized (mBgDataModel) {
                // Searches the full range of the list, from 0 to its size; an app with no match
                // stays in the list and is later bound without a position.
                ItemInfo item = findShortcutInfo(appOrShortInfo, mBgDataModel.mNoPositionList, 0 , mBgDataModel.mNoPositionList.size());
                DebugLog.d(TAG, "onAppOrShortInfoLoaded, foundApp = " + item + ", shortcut = " + appOrShortInfo);
                if (item != null) {
                    mBgDataModel.mNoPositionList.remove(item);
                }
            }
        }

        // Returns true whatever the search found.
        return true;
    }

    @Override
    protected Comparator comparatorForAllApps() {
        return PACKAGE_CLASS_NAME_COMPARATOR;
    }

    @Override
    protected boolean allowDuplicatedAppIcons() {
        return true;
    }

    /**
     * Each of three operator groups has its own preference key. A stored default "-1" or a name
     * different from the current one stores the current name and returns true; e.g. stored A and
     * current B stores B and returns true, and the next call returns false. Operators outside
     * these groups return false.
     */
    private boolean isSimOperatorChange() {
        if(mApp.getContext() == null)
            return false;
        if(VersionInfo.isOperator("FET") || VersionInfo.isOperator("TWM") || VersionInfo.isOperator("APT")) {
            String oldOperator = LauncherSharedPrefs.getString(mApp.getContext(), TW_SIM_CHANGE_KEY, SIM_CHANGE_DEFAULT_VALUE);
            if(oldOperator.equals(SIM_CHANGE_DEFAULT_VALUE) || !oldOperator.equals(VersionInfo.getOperatorName())) {
                LauncherSharedPrefs.putString(mApp.getContext(), TW_SIM_CHANGE_KEY, VersionInfo.getOperatorName());
                return true;
            }
        } else if(VersionInfo.isOperator("SPARK") || VersionInfo.isOperator("2DEGREES") || VersionInfo.isOperator("WAREHOUSE") || VersionInfo.isOperator("SKINNY") || VersionInfo.isOperator("VODAFONE_NZ")) {
            String oldOperator = LauncherSharedPrefs.getString(mApp.getContext(), NZ_SIM_CHANGE_KEY, SIM_CHANGE_DEFAULT_VALUE);
            if(SIM_CHANGE_DEFAULT_VALUE.equals(oldOperator) || !oldOperator.equals(VersionInfo.getOperatorName())) {
                LauncherSharedPrefs.putString(mApp.getContext(), NZ_SIM_CHANGE_KEY, VersionInfo.getOperatorName());
                return true;
            }
        } else if(VersionInfo.IS_REALME_BRAND && (VersionInfo.isOperator("M1") || VersionInfo.isOperator("STARHUB") || VersionInfo.isOperator("SINGTEL"))) {
            String oldOperator = LauncherSharedPrefs.getString(mApp.getContext(), SG_SIM_CHANGE_KEY, SIM_CHANGE_DEFAULT_VALUE);
            if(oldOperator.equals(SIM_CHANGE_DEFAULT_VALUE) || !oldOperator.equals(VersionInfo.getOperatorName())) {
                LauncherSharedPrefs.putString(mApp.getContext(), SG_SIM_CHANGE_KEY, VersionInfo.getOperatorName());
                return true;
            }
        }
        return false;
    }

    private static final String TW_SIM_CHANGE_KEY = "tw_sim_change";
    private static final String NZ_SIM_CHANGE_KEY = "nz_sim_change";
    private static final String SG_SIM_CHANGE_KEY = "sg_sim_change";
    /**
     * Returned when no operator has been stored yet, and treated as a change.
     */
    private static final String SIM_CHANGE_DEFAULT_VALUE = "-1";
}
