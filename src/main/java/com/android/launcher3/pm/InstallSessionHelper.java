/*
 * Builds a snapshot of the install sessions that are in progress, keyed by package name and user.
 * Each call to getActiveSessions queries the installer through LauncherAppsCompat again, so the
 * returned map reflects only the moment of the call.
 */
package com.android.launcher3.pm;

import android.content.Context;
import android.content.pm.PackageInstaller.SessionInfo;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.launcher3.util.PackageUserKey;

import java.util.HashMap;

/**
 * The apps being installed: their install sessions, by package and user.
 */
public class InstallSessionHelper {

    public static final MainThreadInitializedObject<InstallSessionHelper> INSTANCE =
            new MainThreadInitializedObject<>(InstallSessionHelper::new);

    private final Context mContext;

    private InstallSessionHelper(Context context) {
        mContext = context;
    }

    /** The active install sessions that name a package, by package and user. */
    public HashMap<PackageUserKey, SessionInfo> getActiveSessions() {
        HashMap<PackageUserKey, SessionInfo> activePackages = new HashMap<>();
        for (SessionInfo info : LauncherAppsCompat.getInstance(mContext)
                .getAllPackageInstallerSessions()) {
            // Sessions that are not active, or that have no package name, are left out of the map.
            if (info.isActive() && !TextUtils.isEmpty(info.getAppPackageName())) {
                // If two active sessions share a package and user, the one seen later replaces the
                // earlier entry.
                activePackages.put(new PackageUserKey(info.getAppPackageName(), getUserHandle(info)),
                        info);
            }
        }
        return activePackages;
    }

    private static UserHandle getUserHandle(SessionInfo info) {
        UserHandle user = info.getUser();
        // A session without a user is assigned to the user the launcher runs as.
        return user == null ? Process.myUserHandle() : user;
    }
}
