package com.oppo.launcher;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Completes Robolectric's package manager, the phone's stand-in, with the per-user query that the
 * launcher makes and Robolectric lacks: for its one user it answers as the plain query does.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowUserPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    protected List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        return getInstalledApplications(flags);
    }
}
