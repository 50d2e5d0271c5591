/*
 * Declares three ways to get an app icon drawable at a requested size: from package item info with
 * a density, from launcher activity info, or from a package name.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageItemInfo;
import android.graphics.drawable.Drawable;

public interface IAppsIconsEngineCtrl {
    Drawable getIcon(Context context, PackageItemInfo packageItemInfo, int width, int dpi);
    Drawable getIcon(LauncherActivityInfo launcherActivityInfo, int width, int height);
    Drawable getIcon(String packageName, int width, int height);
}
