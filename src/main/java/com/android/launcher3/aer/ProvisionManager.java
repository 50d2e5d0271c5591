package com.android.launcher3.aer;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;

import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.Utilities;

/**
 * Tells whether the device runs a managed (work) profile, and which folder of the home screen
 * holds the work apps.
 */
public class ProvisionManager {

    // The launcher keeps the work folder's id under a key of each launcher mode.
    private static final String[] WORK_FOLDER_KEYS = {
            "workFolderSpKey_standard", "workFolderSpKey_simple"};

    private static final ProvisionManager INSTANCE = new ProvisionManager();

    private Context mContext;
    private boolean mIsManage;
    private boolean mIsProfileManage;

    private ProvisionManager() {
    }

    public static ProvisionManager getInstance() {
        return INSTANCE;
    }

    /** Reads the managed state of the device from the system. */
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
        onManagedStateChange();
    }

    /** Reads the managed state again, after a profile was added or removed. */
    public synchronized void onManagedStateChange() {
        if (mContext == null) {
            return;
        }
        DevicePolicyManager dpm = mContext.getSystemService(DevicePolicyManager.class);
        UserManager um = mContext.getSystemService(UserManager.class);
        mIsManage = dpm != null && dpm.isDeviceManaged();
        boolean hasProfile = false;
        if (um != null) {
            hasProfile = um.getUserProfiles().size() > 1;
        }
        mIsProfileManage = hasProfile;
    }

    /**
     * Reads the managed state again before a load; when it changed, the app filter reads its
     * lists again, so that the load filters by the current state.
     */
    public synchronized void checkManagedStatus(ColorAppFilter appFilter) {
        boolean wasManage = mIsManage;
        boolean wasProfileManage = mIsProfileManage;
        onManagedStateChange();
        if (appFilter != null && (wasManage != mIsManage || wasProfileManage != mIsProfileManage)) {
            appFilter.initFilteredAppsList();
        }
    }

    /** Whether the whole device is managed by an organisation. */
    public boolean isManage() {
        return mIsManage;
    }

    /** Whether a managed work profile runs beside the personal one. */
    public boolean isProfileManage() {
        return mIsProfileManage;
    }

    /** Whether the folder is the one that holds the work apps. */
    public boolean isWorkFolder(Context context, int folderId) {
        if (folderId < 0) {
            return false;
        }
        SharedPreferences prefs = Utilities.getPrefs(context);
        for (String key : WORK_FOLDER_KEYS) {
            if (prefs.getInt(key, -1) == folderId) {
                return true;
            }
        }
        return false;
    }
}
