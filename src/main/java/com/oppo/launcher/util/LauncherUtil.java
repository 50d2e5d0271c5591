package com.oppo.launcher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserManager;
import android.util.Log;

import java.io.File;

/**
 * Small helpers of the launcher: device features, the status bar, fonts, the first load and the
 * hints that the launcher gives the system around its animations.
 */
public class LauncherUtil {

    private static final String TAG = "LauncherUtil";

    /** The system feature of devices that show a dynamic page indicator in the hotseat. */
    private static final String FEATURE_DYNAMIC_INDICATOR = "com.oppo.launcher.DYNAMIC_INDICATOR";
    private static final String LAUNCHER_DB = "launcher.db";
    private static final String SYSTEM_FONTS_DIR = "/system/fonts/";
    private static final long FAST_CLICK_INTERVAL_MS = 500;

    private static long sLastClickTime;

    /** Whether the device replaces the workspace's page indicator with a dynamic one. */
    public static boolean isSupportDynamicIndicator(Context context) {
        return context.getPackageManager().hasSystemFeature(FEATURE_DYNAMIC_INDICATOR);
    }

    /** The height of the status bar, as the system resources give it. */
    public static int getRealStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Tells the compositor that an animation of {@code duration} ms starts; logged here. */
    public static void notifySFAnimating(long duration) {
        Log.d(TAG, "notifySFAnimating: duration = " + duration);
    }

    /** Asks the scheduler to favour the UI thread while the launcher animates; logged here. */
    public static void notifyUiFirstWhenAnimate(boolean start, String scene) {
        Log.d(TAG, "notifyUiFirstWhenAnimate: start = " + start + ", scene = " + scene);
    }

    /** Asks the scheduler to favour the UI thread while an app's window animates; logged here. */
    public static void notifyUiFirstWhenWindowAnimate(boolean start, String packageName,
            boolean toHome) {
        Log.d(TAG, "notifyUiFirstWhenWindowAnimate: start = " + start + ", package = "
                + packageName + ", toHome = " + toHome);
    }

    /** Tells the system that the wallpaper changed; logged here. */
    public static void notifyWallpaperChanged(boolean isLiveWallpaper, Class<?> from) {
        Log.d(TAG, "notifyWallpaperChanged: live = " + isLiveWallpaper + ", from = "
                + from.getSimpleName());
    }

    /** True until the launcher's database has been written for the first time. */
    public static boolean isLauncherFirstLoad(Context context) {
        return !context.getDatabasePath(LAUNCHER_DB).exists();
    }

    /** Whether the bottom search box may be shown; a customized device can switch it off. */
    public static boolean isEnableSearchBox(Context context) {
        return !AppFeatureUtils.INSTANCE.isCustomizeSearchBoxDisabled();
    }

    /** Whether the bottom search box is shown. */
    public static boolean isShowSearchBox(Context context) {
        return isEnableSearchBox(context);
    }

    /** The system font {@code fontName}, or the default one when the device has none. */
    public static Typeface getTypeface(String fontName) {
        File font = new File(SYSTEM_FONTS_DIR, fontName);
        return font.exists() ? Typeface.createFromFile(font) : Typeface.DEFAULT;
    }

    /** True when called again within 500 ms, to drop double taps on a button. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL_MS;
        sLastClickTime = now;
        return fast;
    }

    /** The serial number of the user that runs the launcher. */
    public static long myUserSerialNumber(Context context) {
        UserManager um = context.getSystemService(UserManager.class);
        return um.getSerialNumberForUser(Process.myUserHandle());
    }

    /** Whether the screenshot editor's window is on top; the screenshot editor isn't here. */
    public static boolean isScreenShotEditWindow(Context context) {
        return false;
    }

    /** The launcher's version name, or an empty string when it can't be read. */
    public static String getLauncherVersionString(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** An app's title as one line, without the spaces around it. */
    public static String dealTitleString(String title) {
        return title == null ? "" : title.replace('\n', ' ').trim();
    }
}
