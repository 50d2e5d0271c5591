/*
 * Holds the immutable state of a package's install: its name and user, one of the STATUS_ codes,
 * and a progress value, all set once in the constructor.
 */
package com.android.launcher3.pm;

import android.content.ComponentName;
import android.os.UserHandle;

/**
 * The state of an app's install session: its package, progress and status.
 */
public final class PackageInstallInfo {

    public static final int STATUS_INSTALLED = 0;
    public static final int STATUS_INSTALLING = 1;
    public static final int STATUS_FAILED = 2;

    public final ComponentName componentName;
    public final String packageName;
    public final int state;
    public final int progress;
    public final UserHandle user;

    public PackageInstallInfo(String packageName, int state, int progress, UserHandle user) {
        this.packageName = packageName;
        // The component carries only the package, with an empty class name, so it can be matched
        // by package alone.
        this.componentName = new ComponentName(packageName, "");
        this.progress = progress;
        this.state = state;
        this.user = user;
    }
}
