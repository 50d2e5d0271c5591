package com.oplus.uxicon.ui.util;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconDrawable;

/**
 * Static facade over one shared UxIconLoaderUtil. Every method except releaseRelatedRes() locks on
 * this class, so loader calls from different threads run one at a time.
 */
public class UxIconLoaderHelper {

    private static final UxIconLoaderUtil sIconLoader = UxIconLoaderUtil.getInstance();

    /**
     * get icon drawable for launcher
     */
    public static synchronized Drawable getDrawable(IconConfig iconConfig, Context context, final LauncherActivityInfo launcherActivityInfo) {
        return sIconLoader.loadIcon(iconConfig, context, launcherActivityInfo);
    }

    /**
     * encapsulate the icons in 3rd party apps to be processable icons
     *
     * @return drawable wrapped
     */
    public static synchronized UxCustomAdaptiveIconDrawable handleThirdPartyIcon(IconConfig iconConfig, Drawable drawable, Context context) {
        return sIconLoader.buildAdaptiveIcon(iconConfig, drawable, context);
    }

    /**
     * encapsulate the icon to be processable icons
     *
     * @return drawable wrapped
     */
    public static synchronized UxCustomAdaptiveIconDrawable handleFileIcon(IconConfig iconConfig, Drawable drawable, Context context) {
        return sIconLoader.buildThemedIcon(iconConfig, drawable, context);
    }

    /**
     * encapsulate the icon to be processable icons
     *
     * @return drawable wrapped
     */
    public static synchronized UxCustomAdaptiveIconDrawable handleIconFromPack(IconConfig iconConfig, Drawable drawable, Context context) {
        return sIconLoader.buildPlainIcon(iconConfig, drawable, context);
    }

    /**
     * get default theme icon
     *
     * @return icon drawable
     */
    public static synchronized Drawable getDefaultThemeIcon(IconConfig iconConfig, Context context, final LauncherActivityInfo launcherActivityInfo) {
        return sIconLoader.loadActivityIcon(iconConfig, context, launcherActivityInfo);
    }

    /**
     * encapsulate icon to be adaptive icon
     */
    public static synchronized UxCustomAdaptiveIconDrawable handleIconForDefaultRadius(
            IconConfig iconConfig, Drawable drawable, Context context, boolean enableMask) {
        return sIconLoader.wrapIcon(iconConfig, drawable, context, enableMask);
    }

    /**
     * the bitmap border has transparent pixels
     *
     * @return true other wise false
     */
    public static synchronized boolean hasTransparentPixels(Drawable drawable) {
        return sIconLoader.hasTransparentBorder(drawable);
    }

    /**
     * set the mode of dark mode in foreground icon
     */
    public static synchronized void setEnableDarkMode(boolean enableDarkMode) {
        // The flag lives on the shared loader, so it applies to every later load from any caller.
        sIconLoader.setDarkMode(enableDarkMode);
    }

    /**
     * release the res
     */
    public static void releaseRelatedRes() {
        // Unlike the other methods this one takes no class lock. It can therefore run while
        // another thread is inside a synchronized call.
        sIconLoader.reset();
    }

}
