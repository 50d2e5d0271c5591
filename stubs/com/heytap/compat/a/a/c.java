// Stand-in for the vendor compat SDK's PackageManager wrapper: the frozen state constant, icon
// cache clearing, deleting a package for a user and the system's UX icon for a drawable. The work
// is handed to the platform's PackageManager.
package com.heytap.compat.a.a;

import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;

public class c {
    /** The freeze state of a frozen app. */
    public static final int xs = OplusPackageManager.STATE_FROZEN;

    /** Clears the icon the system cached for an activity; this platform caches none. */
    public static void a(PackageManager pm, ComponentName cn) {
    }

    /** Deletes a package for one user; the result reaches the observer. */
    public static void a(String packageName, final b observer, int userId) {
        PackageManager pm = AppGlobals.getInitialApplication().getPackageManager();
        pm.deletePackageAsUser(packageName, new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String name, int returnCode) {
                if (observer != null) {
                    observer.packageDeleted(name, returnCode);
                }
            }
        }, 0, userId);
    }

    /** The icon as the system would show it for this package. */
    public static Drawable a(PackageManager pm, String packageName, Drawable drawable) {
        if (pm == null || drawable == null) {
            return drawable;
        }
        return pm.getUserBadgedIcon(drawable, Process.myUserHandle());
    }
}
