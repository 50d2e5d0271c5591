/*
 * Holds one backup snapshot in memory: device grid and flags, grid size for a mode, int-keyed
 * lists of layout items, drawer settings and the launcher mode the snapshot is for. Getters return
 * the stored references directly. checkEmpty looks only at the layout map, so a model with
 * parameters but no layout entries still counts as empty.
 */
package com.oppo.launcher.backup;

import android.util.SparseArray;

import com.oppo.launcher.LauncherMode;

import java.util.ArrayList;

class BackupDataModel {
    private BackupRestoreContract.DeviceLayoutParameter mDeviceLayoutParameter;
    private BackupRestoreContract.LayoutParameter mModeLayoutParameter;
    /**
     * Starts as an empty map, so a fresh model is empty for checkEmpty until setLayoutMap supplies
     * entries; setLayoutMap may also store null.
     */
    private SparseArray<ArrayList<?>> mLayoutMap = new SparseArray<>();
    private BackupRestoreContract.DrawerModeSetting mDrawerModeSetting;
    private LauncherMode mMode;

    public void setMode(LauncherMode mode) {
        mMode = mode;
    }

    public LauncherMode getMode() {
        return mMode;
    }

    public void setDeviceLayoutParameter(BackupRestoreContract.DeviceLayoutParameter params) {
        mDeviceLayoutParameter = params;
    }

    public BackupRestoreContract.DeviceLayoutParameter getDeviceLayoutParameter() {
        return mDeviceLayoutParameter;
    }

    public void setLayoutParameter(BackupRestoreContract.LayoutParameter params) {
        mModeLayoutParameter = params;
    }

    public BackupRestoreContract.LayoutParameter getLayoutParameter() {
        return mModeLayoutParameter;
    }

    public void setLayoutMap(SparseArray<ArrayList<?>> map) {
        mLayoutMap = map;
    }

    SparseArray<ArrayList<?>> getLayoutMap() {
        return mLayoutMap;
    }

    public void setDrawerModeSetting(BackupRestoreContract.DrawerModeSetting setting) {
        mDrawerModeSetting = setting;
    }

    public BackupRestoreContract.DrawerModeSetting getDrawerModeSetting() {
        return mDrawerModeSetting;
    }

    static boolean checkEmpty(BackupDataModel dataModel) {
        if (dataModel == null) {
            return true;
        }

        SparseArray<ArrayList<?>> layoutMap = dataModel.getLayoutMap();
        if (layoutMap == null || layoutMap.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when device parameters are set and their mCurrentMode equals mMode by ==; false
     * when no device parameters are set.
     */
    public boolean isModeTobeRestored() {
        return mDeviceLayoutParameter != null
                && mMode == mDeviceLayoutParameter.mCurrentMode;
    }
}
