/*
 * Lets the icon cache read launcher activities: the component, user and label come straight from
 * each activity entry. The icon is fetched at the device profile's fill density and drawn to a
 * bitmap through a pooled LauncherIcons, which adds the user badge for another profile.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.icons.cache.CachingLogic;

/**
 * Caching logic for the launcher's activities.
 */
public class LauncherActivityCachingLogic implements CachingLogic<LauncherActivityInfo> {

    @Override
    public ComponentName getComponent(LauncherActivityInfo object) {
        return object.getComponentName();
    }

    @Override
    public UserHandle getUser(LauncherActivityInfo object) {
        return object.getUser();
    }

    @Override
    public CharSequence getLabel(LauncherActivityInfo object) {
        return object.getLabel();
    }

    @Override
    public BitmapInfo loadIcon(Context context, LauncherActivityInfo object) {
        int density = InvariantDeviceProfile.INSTANCE.get(context).fillResIconDpi;
        Drawable icon = object.getIcon(density);
        // The try-with-resources block gives the pooled LauncherIcons back through close(), even
        // when drawing throws, so the pool is not drained.
        try (LauncherIcons li = LauncherIcons.obtain(context)) {
            return li.createBadgedIconBitmap(icon, object.getUser(), 0);
        }
    }

    /** Whether the activity's package is hidden from the launcher (protected apps). */
    public boolean isPackageProtected(Context context, LauncherActivityInfo info) {
        // Returns false for every activity, whatever its package.
        return false;
    }
}
