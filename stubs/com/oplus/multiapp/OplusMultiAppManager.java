// Stand-in for the vendor framework's multi-app (app clone) manager: the clone user, the packages
// cloned for it and their aliases, kept in memory. The feature is on when the platform declares it.
package com.oplus.multiapp;

import android.app.AppGlobals;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusMultiAppManager {
    public static final int MULTI_APP_USER_ID = 999;
    public static final String FEATURE_MULTI_APP = "oplus.software.multiapp_support";

    private static final OplusMultiAppManager sInstance = new OplusMultiAppManager();

    private final List<String> mMultiApps = new ArrayList<>();
    private final Map<String, String> mAliases = new HashMap<>();

    public static OplusMultiAppManager getInstance() {
        return sInstance;
    }

    public boolean isMultiAppSupport() {
        return AppGlobals.getInitialApplication().getPackageManager().hasSystemFeature(FEATURE_MULTI_APP);
    }

    public UserHandle getMultiAppUserHandle() {
        return UserHandle.of(MULTI_APP_USER_ID);
    }

    public boolean isMultiAppUserHandle(UserHandle userHandle) {
        return userHandle != null && userHandle.getIdentifier() == MULTI_APP_USER_ID;
    }

    /** Clones a package (what the user does in the system's app clone settings). */
    public synchronized void addMultiApp(String packageName, String alias) {
        if (!mMultiApps.contains(packageName)) {
            mMultiApps.add(packageName);
        }
        if (alias != null) {
            mAliases.put(packageName, alias);
        }
    }

    public synchronized void removeMultiApp(String packageName) {
        mMultiApps.remove(packageName);
        mAliases.remove(packageName);
    }

    /** The cloned packages, for the owner; the clone user holds them all. */
    public synchronized List<String> getMultiAppList(int userId) {
        return new ArrayList<>(mMultiApps);
    }

    /** The clone's name: the alias given, else the app's own label. */
    public synchronized String getMultiAppAlias(String packageName) {
        String alias = mAliases.get(packageName);
        if (alias != null) {
            return alias;
        }
        PackageManager pm = AppGlobals.getInitialApplication().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
