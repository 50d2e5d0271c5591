package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.AppInfo;

import java.util.ArrayList;

/**
 * The results of the super power save loader: the few apps of the power save desktop, then all
 * apps for the picker.
 */
public class ColorSuperPowerSaveLoaderResults extends LoaderResults {

    public ColorSuperPowerSaveLoaderResults(LauncherAppState app, BgDataModel dataModel,
            AllAppsList allAppsList, int pageToBindSynchronously,
            BgDataModel.Callbacks[] callbacksList) {
        super(app, dataModel, allAppsList, callbacksList);
    }

    /** Binds the apps of the power save desktop. */
    public void bindSuperPowerDesktopApps(ArrayList<AppInfo> desktopApps) {
        final ArrayList<AppInfo> apps = new ArrayList<>(desktopApps);
        synchronized (mBgDataModel) {
            mBgDataModel.lastBindId++;
            mMyBindingId = mBgDataModel.lastBindId;
        }
        executeCallbacksTask(c -> c.bindSuperPowerDesktopApps(apps), mUiExecutor);
    }
}
