package com.oplus.uxicon.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.oplus.uxicon.helper.IconConfig;

import java.util.ArrayList;

/**
 * Static facade over the shared UxIconPackLoader. The class lock serializes access to that
 * loader's maps and current pack name, which have no locking of their own.
 */
public class UxIconPackHelper {

    private static final UxIconPackLoader sIconLoader = UxIconPackLoader.getInstance();

    /**
     * get icon pack list
     *
     * @return icon pack list you can choose
     */
    public static synchronized  ArrayList<ApplicationInfo> getIconPackList(Context context) {
        return sIconLoader.getIconPackList(context);
    }

    /**
     * load drawable with no config
     *
     * @return drawable you should get
     */
    public static synchronized Drawable loadDrawableFromIconPack(String iconPackageName, Context context, String packageName) {
       return sIconLoader.loadDrawableFromIconPack(iconPackageName, context, packageName);
    }

    /**
     * load drawable from icon pack
     *
     * @return drawable you should get
     */
    public static synchronized Drawable loadDrawableFromIconPack(String iconPackageName, IconConfig iconConfig, Context context, final LauncherActivityInfo launcherActivityInfo) {
        return sIconLoader.loadDrawableFromIconPack(iconPackageName, iconConfig, context, launcherActivityInfo);
    }

    /**
     * apply the config to current
     * @return the config applied
     */
    public static synchronized Configuration applyIconPack(Configuration configuration, String value) {
        return sIconLoader.applyIconPack(configuration, value);
    }

    /**
     * get current icon pack
     * @return package name of current icon pack
     */
    public static synchronized String getIconPackName(Configuration configuration) {
        return sIconLoader.getIconPackName(configuration);
    }

    /**
     * get original app icon
     * @return original app icon
     */
    public static synchronized Drawable getOriginalIcon(String pkgName, PackageManager pm) {
        // Flags 0 requests no extra data. An unknown package is caught here, so the caller gets
        // null rather than an exception.
        try {
            android.content.pm.ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
            // Goes through the loader's drawable-state cache, keyed by package name and resource
            // id.
            return sIconLoader.getOriginalIcon(pm, pkgName, applicationInfo.icon, applicationInfo);
        } catch (android.content.pm.PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return null;
    }
}
