/*
 * Tells the icon cache how to key, label and load icons for components with labels. The label
 * comes from the object through the package manager. The icon is the package's application icon,
 * badged for the object's user.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.android.launcher3.icons.cache.CachingLogic;

/**
 * Caching logic for {@link ComponentWithLabel}: the label from the package manager, and the
 * package's icon.
 */
public class ComponentCachingLogic<T extends ComponentWithLabel> implements CachingLogic<T> {

    private final PackageManager mPackageManager;

    public ComponentCachingLogic(Context context, boolean addToMemCache) {
        mPackageManager = context.getPackageManager();

    }

    @Override
    public ComponentName getComponent(T object) {
        return object.getComponent();
    }

    @Override
    public UserHandle getUser(T object) {
        return object.getUser();
    }

    @Override
    public CharSequence getLabel(T object) {
        return object.getLabel(mPackageManager);
    }

    @Override
    public BitmapInfo loadIcon(Context context, T object) {
        // try-with-resources closes the LauncherIcons after use.
        try (LauncherIcons li = LauncherIcons.obtain(context)) {
            return li.createBadgedIconBitmap(mPackageManager.getApplicationIcon(
                    object.getComponent().getPackageName()), object.getUser(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields the placeholder. IconCache reloads a placeholder on a later
            // lookup and shows the default icon meanwhile.
            return BitmapInfo.LOW_RES_INFO;
        }
    }

}
