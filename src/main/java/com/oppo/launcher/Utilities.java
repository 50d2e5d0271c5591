/*
 * Static helpers for the launcher. They answer package questions (installed, enabled, system,
 * removable), cache screen and navigation-bar sizes, set key-handling and fullscreen flags on
 * dialogs and windows, turn drawables into bitmaps, and size and theme app icons. The screen
 * statics stay zero until initScreenData runs. initScreenData must also set the navigation-bar
 * flag before the height getters and isNarBarShowingInNavMode can give non-zero or true answers.
 * The icon-sizing methods return a size and also push a scale and icon config into
 * LauncherIconConfig, so calling them has a side effect. Many helpers catch failures and return
 * false, null, 0 or -1 instead of throwing.
 */
package com.oppo.launcher;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.OplusOSTelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.quickstep.SysUINavigationMode;
import com.color.inner.content.res.ResourcesWrapper;
import com.color.support.dialog.app.ColorRotatingSpinnerDialog;
import com.heytap.compat.a.a.c;
import com.heytap.compat.a.b.b;
import com.heytap.compat.d.a;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.theme.OplusAppIconInfo;
import com.oplus.theme.OplusConvertIcon;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.theme.LauncherIconConfig;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.uninstall.ForbiddenUninstallAppManager;
import com.oppo.launcher.util.PackageChangeUtil;
import com.oppo.launcher.util.ToastUtilsKt;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utilities
{
    private static final String TAG = "Utilities";
    static public final Charset CHARSET_UTF_8 = Charset.forName("utf-8");
    private static final String ANIMATOR_DURATION_SCALE = "animator_duration_scale";
    public static final String INTENT_ACTION_STILL_IMAGE_CAMERA = "android.media.action.STILL_IMAGE_CAMERA";
    public static final int START_CAMERA_KEYCODE = 289;
    public static final String CAMERA_PACKAGENAME = "com.oppo.camera";

    public static final String STK_PACKAGE_NAME = "com.android.stk";
    // Read by the theme helpers: on the maker's own phones the theme's resources apply.
    public static boolean mIsOppoPhone = VersionInfo.IS_OPPO_BRAND;

    private static final String STRING_ANIMATOR_ON_VALUE = "0";

    public static final String ACTION_COTA_MOUNT_COMPLETED = "oppo.intent.action.COTA_MOUNT_COMPLETED";
    public static final String UXDESIGN_PKG_NAME = "com.coloros.uxdesign";
    public static final String UXDESIGN_ACTION_ICON_UPDATED = "com.coloros.uxdesign.action.ICON_UPDATED";
    public static final String UXDESIGN_ACTION_ICON_LAUNCH = "com.coloros.uxdesign.action.ICON_LAUNCH";

    /**
     * Full alpha as a float, 255, for scaling alpha values in float math.
     */
    public static final float ALPHA_MAX = 0xFF;
    /**
     * AND-ing a colour with this keeps its RGB bytes and zeroes alpha, e.g. 0x80FF0000 & mask
     * gives 0x00FF0000.
     */
    public static final int ALPHA_MIN_MASK = 0x00FFFFFF;

    public static final int EDGE_UP_SLOP = 1024;
    private static final int UP_SLIP = 2;
    private static final int SLID_SLIP = 3;
    private static final String SLOT_GID1 = "slot%1$d_gid1";

    /** Lazily loaded packages whose dynamic shortcuts should be hidden. */
    private static ArrayList<String> sPackagesHideDynamicShortcuts = null;

    private static final String INSTANT_PLATFORM_AUTHORITY = "com.nearme.instant.setting";
    private static final Uri INSTANT_PLATFORM_PROVIDER_URI = Uri.parse("content://" + INSTANT_PLATFORM_AUTHORITY);
    private static final String INSTANT_PLATFORM_METHOD_NOTIFY_SHORTCUT_DELETE = "notifyShortcutDelete";
    private static final String INSTANT_PLATFORM_METHOD_KEY_QUICK_APP_PACKAGE = "quickAppPkg";

    private static final String REGEX_WIND3_LEGACY = "[0]{10}";
    private static final String REGEX_WIND3_DIGITAL = "[0]{8}[9]{2}";
    private static final String REGEX_WIND3_WIND = "[Ff]{18}";
    private static final String WIND3_TYPE_LEGACY = "22299";
    private static final String WIND3_TYPE_DIGITAL = "22288";

    private static final String FIRST_LOAD_DRAWER_LAUNCHER_DATA = "first_load_launcher_data";
    private static final String WORK_FOLDER_KEY = "workFolderSpKey_";

    /**
     * Skips everything before the first start tag, such as the prolog, comments and whitespace. It
     * throws if the document ends first or the root element has another name. On success the
     * parser is left on the root start tag, so the caller reads its attributes and children next.
     */
    public static void beginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT);

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
                    ", expected " + firstElementName);
        }
    }

    /**
     * Reads the label through a context created for the target package, so the string resolves
     * against that package's own resources. Any failure, such as an uninstalled package, is caught
     * and gives null.
     */
    public static String getAppName(Context context,String pkgName){
        String appName = null;
        int lableId;
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            lableId = info.applicationInfo.labelRes;
            Context c = context.createPackageContext(pkgName,Context.CONTEXT_IGNORE_SECURITY);
            appName = c.getResources().getString(lableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Installation is checked first because getApplicationEnabledSetting falls back to ENABLED
     * when its lookup throws. Only COMPONENT_ENABLED_STATE_DISABLED counts as disabled, so the
     * DEFAULT state passes.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        return isPackageInstalled(context, packageName) && (getApplicationEnabledSetting(context, packageName) !=
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName, android.os.Process.myUserHandle());
    }

    /**
     * An empty package name or a null user gives false without a lookup. Any exception from the
     * lookup, for example an unknown package, also yields false.
     */
    public static boolean isPackageInstalled(Context context, String packageName, UserHandle user) {
        if (TextUtils.isEmpty(packageName) || user == null) {
            return false;
        }
        ApplicationInfo info = null;
        try {
            // The multi-app user's packages are answered by MultiAppManager; every other user goes
            // through getApplicationInfoAsUser with that user's id.
            if (MultiAppManager.getInstance().isMultiAppUserHandle(user)) {
                info = MultiAppManager.getInstance().getAppInfo(context, packageName);
            } else {
                info = context.getPackageManager().getApplicationInfoAsUser(packageName, 0, user.getIdentifier());
            }
            DebugLog.d(TAG, "checkPackageExist info: "+info);
        } catch (Exception e) {
            DebugLog.e(TAG, "checkPackageExist Exception: "+e);
            return false;
        }
        return info != null;
    }

    /**
     * Only the first profile in the list that is not UserHandle.OWNER is asked. The loop breaks
     * after it, and if no such profile exists the result stays false.
     */
    public static boolean isPackageEnabledInWorkProfile(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            DebugLog.w(TAG, "isPackageEnabledInWorkProfile. The context is " + context
                    + " , packageName is " + packageName);
            return false;
        }
        boolean isPackageEnabled = false;
        final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        List<UserHandle> profiles = userManager.getUserProfiles();
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        for (UserHandle user : profiles) {
            if (!user.equals(UserHandle.OWNER)) {
                isPackageEnabled = launcherApps.isPackageEnabledForProfile(packageName, user);
                break;
            }
        }
        return isPackageEnabled;
    }

    /**
     * ENABLED is the fallback when the package manager throws, so an unknown package reads as
     * enabled here.
     */
    public static int getApplicationEnabledSetting(Context context, String packageName) {
        int state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        try {
            state = context.getPackageManager().getApplicationEnabledSetting(packageName);
        } catch (Exception e) {
            DebugLog.e(TAG, "getApplicationEnabledSetting Exception: "+e);
        }
        return state;
    }

    /**
     * A package that can't be found counts as not a system app. Otherwise the result is whether
     * the FLAG_SYSTEM bit is set in ApplicationInfo.flags.
     */
    public static boolean isSystemApp(PackageManager pm, String packageName) {
        int flags;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            flags = ai.flags;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "getApplicationInfo Exception: "+packageName);
            return false;
        }
        return (flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * Every test must pass for an item to be removable. It must be an application item that is
     * neither installing nor auto-installed, and it must not be in the system-property list or the
     * ForbiddenUninstallAppManager list. It must also have a target component whose package is not
     * a system app.
     */
    public static boolean isCanUninstall(ItemInfoWithIcon info, Context context){
        if (info.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || info.mInstallState.isInstallingState() || info.isAutoInstallApp()) {
            // only app items can be uninstalled, ignore installing and auto-installed items.
            return false;
        }
        if (isInForbidUnstallList(info)) {
            return false;
        }
        return !ForbiddenUninstallAppManager.getInstance().isInAppForbidDeleteList(info)
                && info.getTargetComponent() != null
                && !isSystemApp(context.getPackageManager(), info.getTargetComponent().getPackageName());
    }

    /**
     * The system property is read again on each call. Its value is split on commas and each entry
     * is compared exactly with the target package, with no trimming, so an entry with a leading
     * space never matches.
     */
    public static boolean isInForbidUnstallList(ItemInfo info){
        String forbidUninstallApps = android.os.SystemProperties.get("persist.sys.forbiduninstall.packagelist");
        DebugLog.d(TAG, " forbidUninstallApps" + forbidUninstallApps);
        if (forbidUninstallApps != null && forbidUninstallApps.length() > 0) {
            List<String> forbidUninstallList = Arrays.asList(forbidUninstallApps.split(","));
            if (info.getTargetComponent() != null) {
                for (String pkg : forbidUninstallList) {
                    if (TextUtils.equals(pkg, info.getTargetComponent().getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null item is never deletable; shortcut and deep-shortcut items are, regardless of other
     * state.
     */
    public static boolean isCanDeleteIcon(ItemInfoWithIcon info) {
        if (info == null) {
            return false;
        }
        return (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT);
    }

    /**
     * The button is enabled if at least one selected view's tag is either an uninstallable app or
     * a deletable shortcut. Tags that aren't ItemInfoWithIcon are ignored.
     */
    public static boolean isEnableUninstallButton(Launcher launcher) {
        List<BubbleTextView> viewList = launcher.getBatchDragViewManager().getSelectedViewList();
        List<ItemInfoWithIcon> itemList = new ArrayList<ItemInfoWithIcon>();
        for (View child : viewList) {
            Object tag = child.getTag();
            if (tag instanceof ItemInfoWithIcon) {
                ItemInfoWithIcon info = (ItemInfoWithIcon) tag;
                if (isCanUninstall(info, launcher)) {
                    itemList.add(info);
                    continue;
                }
                if (isCanDeleteIcon(info)) {
                    itemList.add(info);
                }
            }
        }
        return itemList.size() > 0;
    }

    /**
     * Filled only by initScreenData; widths hold the shorter display edge and heights the longer,
     * so they don't depend on rotation.
     */
    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;
    private static int sRealScreenWidth = 0;
    private static int sRealScreenHeight = 0;
    private static int sNavigationBarHeight = 0;
    private static boolean sHasNavigationBar = false;

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static int getRealScreenWidth() {
        return sRealScreenWidth;
    }

    public static int getRealScreenHeight() {
        return sRealScreenHeight;
    }

    /**
     * Reads both the app-usable display size and the real full size, stores each as short and long
     * edges, then adjusts the usable height for the navigation bar.
     */
    public static void initScreenData(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Example: a 2400x1080 landscape display gives sScreenWidth 1080 and sScreenHeight 2400,
        // the same as in portrait.
        sScreenWidth = screenWidth < screenHeight ? screenWidth : screenHeight;
        sScreenHeight = screenWidth < screenHeight ? screenHeight : screenWidth;
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        sRealScreenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        sRealScreenHeight = dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        // Must be set before the next call, because getNavigationBarHeight returns 0 whenever
        // hasNavigationBar() is still false.
        sHasNavigationBar = initNavigationBar(context);

        sNavigationBarHeight = getNavigationBarHeight(context,false);
        // With a bar, the usable height is derived from the real height, e.g. 2400 - 126 = 2274,
        // rather than taken from display.getHeight().
        if (sHasNavigationBar) {
            sScreenHeight = sRealScreenHeight - sNavigationBarHeight;
        }
        DebugLog.d(TAG, "initScreenData, getRotation() " + display.getRotation()+ ", sRealScreenWidth = " + sRealScreenWidth
                + ", mScreenWidth = " + sScreenWidth + ", realScreenHeight = "
                + sRealScreenHeight + ", screenHeight = " + sScreenHeight + ", NavBarHeight = "
                + sNavigationBarHeight);
    }

    /**
     * True when the current system navigation mode reports itself as a bar.
     */
    private static boolean initNavigationBar(Context context) {
        SysUINavigationMode.Mode mode = SysUINavigationMode.INSTANCE.get(context).getMode();
        DebugLog.d(TAG, "initNavigationBar mode=" + mode);
        return mode.isBar();
    }

    public static boolean hasNavigationBar() {
        return sHasNavigationBar;
    }

    /**
     * Returns an unshown dialog that can't be dismissed by back or by touching outside and that
     * has home and menu keys routed through ignoreHomeMenuKey. A null context gives null.
     */
    public static ColorRotatingSpinnerDialog createLoadingDialog(Context context, int labelResId) {
        if (context == null) {
            DebugLog.e(TAG, "createLoadingDialog context is null");
            return null;
        }
        ColorRotatingSpinnerDialog dialog = new ColorRotatingSpinnerDialog(context);
        ignoreHomeMenuKey(dialog);
        dialog.setTitle(labelResId);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Marks the dialog window's layout params with IGNORE_HOME_MENU_KEY through the compat helper.
     * If that helper throws, the exception is logged and the params are written back unchanged.
     */
    public static void ignoreHomeMenuKey(Dialog dialog) {
        if (dialog == null) {
            DebugLog.w(TAG, "ignoreHomeMenuKey dialog is null!");
            return;
        }
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams attrs = window
                .getAttributes();
        if (null != attrs) {
            try {
                a.a_2.a(attrs, a.a_2.IGNORE_HOME_MENU_KEY);
            } catch (com.heytap.compat.c.a.a e) {
                DebugLog.e(TAG, "setHomeAndMenuKeyState e:" + e.getMessage());
                e.printStackTrace();
            }
            // Writing the params back with setAttributes is what makes the window manager apply
            // the changed flags.
            window.setAttributes(attrs);
        }
    }

    /**
     * Same pattern as ignoreHomeMenuKey but with IGNORE_HOME_KEY only; a dialog without a window
     * is logged and left alone.
     */
    public static void setDialogIgnoreHomeKey(Dialog dialog) {
        if (dialog == null) {
            DebugLog.w(TAG, "setDialogNotHome. The dialog is null!");
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            android.view.WindowManager.LayoutParams attrs = window.getAttributes();
            try {
                a.a_2.a(attrs, a.a_2.IGNORE_HOME_KEY);
            } catch (com.heytap.compat.c.a.a e) {
                DebugLog.e(TAG, "setHomeAndMenuKeyState e:" + e.getMessage());
                e.printStackTrace();
            }
            window.setAttributes(attrs);
        } else {
            DebugLog.w(TAG, "The window of dialog is null!");
        }
    }


    /**
     * Prepares the icon converter and the parsed icon XML for the current user;
     * convertToThemeStyle calls it before converting a bitmap.
     */
    public static void initConvertIcon(Context context){
        if (context == null) {
            DebugLog.e(TAG, "initConvertIcon -- context is null!");
            return;
        }
        Resources res = context.getResources();
        int userId = UserHandle.myUserId();
        if (DebugLog.DEBUG) {
            try {
                DebugLog.d(TAG, "initConvertIcon. hasInit() = " + OplusConvertIcon.hasInit()
                        + ", getThemeChanged() = " + b.b(res));
            } catch (com.heytap.compat.c.a.a e) {
                e.printStackTrace();
            }
        }
        try {
            // When b.b(res) is true, the flag is cleared through ResourcesWrapper and both parts
            // are rebuilt. The exception thrown when the fk() check fails is the type caught
            // below, so in that case nothing is rebuilt.
            if (b.b(res)) {
                if (com.heytap.compat.c.a.b.fk()) {
                    ResourcesWrapper.setIsThemeChanged(res, false);
                } else {
                    throw new com.heytap.compat.c.a.a();
                }

                OplusConvertIcon.initConvertIconForUser(res, userId);
                OplusAppIconInfo.parseIconXmlForUser(userId);
            } else {
                // Otherwise each part is initialised only when still missing: the converter when
                // hasInit() is false, the icon XML when it has no apps parsed.
                if (!OplusConvertIcon.hasInit()) {
                    OplusConvertIcon.initConvertIconForUser(res, userId);
                }
                if (OplusAppIconInfo.getAppsNumbers() <= 0) {
                    OplusAppIconInfo.parseIconXmlForUser(userId);
                }
            }
        } catch (com.heytap.compat.c.a.a e) {
            e.printStackTrace();
        }
    }

    /**
     * Check nav bar whether hidden
     *
     * @return true:Nav bar is hidden; false: Nav bar is Not hidden;
     */
    public static boolean isNavBarHidden(Context context) {
        // Hidden when the nav_bar_immersive property is 1, or when the gesture bar is shown; the
        // property defaults to 0 when unset.
        final int hideIsNotchNavigation = SystemProperties.getInt("nav_bar_immersive", 0);
        return (hideIsNotchNavigation == 1) || isShowGestureBar(context);
    }

    /**
     * Depends on the cached sHasNavigationBar, so it is false until initScreenData has run. It is
     * true only for a bar mode other than NO_BUTTON while nav_bar_immersive is 0.
     */
    public static boolean isNarBarShowingInNavMode(Context context) {
        if (!hasNavigationBar()) {
            return false;
        }

        boolean isNoButton = SysUINavigationMode.INSTANCE.get(context).getMode() == SysUINavigationMode.Mode.NO_BUTTON;
        boolean hideIsNotchNavigation = SystemProperties.getInt("nav_bar_immersive", 0) == 0;
        return !isNoButton && hideIsNotchNavigation;
    }

    /**
     * Returns 0 when no navigation bar is cached. It returns -1 when the framework dimen can't be
     * found or read, and the size in pixels otherwise.
     */
    public static int getNavigationBarHeight(Context context, boolean overrideConfig) {
        int navigationBarHeight = 0;
        if (hasNavigationBar()) {
            navigationBarHeight = -1;
            // The resource id comes from the framework package through the possibly reconfigured
            // context; the pixel size is then read from the application context's resources.
            Context c = createSystemContext(context,overrideConfig);
            int resourceId = c.getApplicationContext().getResources().getIdentifier(
                    "navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                try {
                    navigationBarHeight = context.getApplicationContext().getResources()
                            .getDimensionPixelSize(resourceId);
                } catch (Exception e) {
                    DebugLog.e(TAG,"getNavigationBarHeight, exception = "+e);
                }
            }
        }
        return navigationBarHeight;
    }

    /**
     * Unlike getNavigationBarHeight, this ignores whether a bar is present, so it reports the
     * framework dimen even in gesture mode; -1 on failure.
     */
    public static int getRealNavigationBarHeight(Context context, boolean overrideConfig) {
        int navigationBarHeight = -1;
        Context c = createSystemContext(context,overrideConfig);
        int resourceId = c.getApplicationContext().getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                navigationBarHeight = context.getApplicationContext().getResources()
                        .getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                DebugLog.e(TAG,"getRealNavigationBarHeight, exception = "+e);
            }
        }

        return navigationBarHeight;
    }

    /**
     * Reads the framework status_bar_height dimen in pixels, or -1 if the id is missing or the
     * lookup throws.
     */
    public static int getStatusBarHeight(Context context, boolean overrideConfig) {
        int statusBarHeight = -1;
        Context c = createSystemContext(context,overrideConfig);
        int resourceId = c.getApplicationContext().getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                statusBarHeight = context.getApplicationContext().getResources()
                        .getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                DebugLog.e(TAG,"getStatusBarHeight, exception = "+e);
            }
        }
        return statusBarHeight;
    }

    /**
     * With overrideConfig, returns a context built on the system resources' configuration instead
     * of the caller's, so dimen lookups don't follow app-level configuration overrides.
     */
    static Context createSystemContext(Context c, boolean overrideConfig) {
        if (overrideConfig) {
            return c.createConfigurationContext(Resources.getSystem().getConfiguration());
        }
        return c;
    }

    private static final String HIDE_NAVIGATIONBAR_ENABLE = "hide_navigationbar_enable";
    private static final String HIDE_GESTURE_BAR_STRING = "hide_gesture_bar_enable";
    private static final int DISABLE_HIDE_GESTURE_BAR = 1;
    /**
     * Show gesture bar when navigation bar is not shown and user doesn't disable gesture bar.
     */
    private static boolean isShowGestureBar(Context context) {
        ContentResolver resolver = context.getContentResolver();
        int navigationbar_state = Settings.Secure.getInt(resolver,
                HIDE_NAVIGATIONBAR_ENABLE, 0);
        // Only settings values 2 and 3 continue; any other value, including the default 0, means
        // no gesture bar.
        if (navigationbar_state != 2 && navigationbar_state !=3) {
            DebugLog.debug(TAG, "isShowGestureBar: [false]: navigationStyle: " +navigationbar_state);
            return false;
        }
        int gesture_bar_state = Settings.Secure.getInt(resolver,
                HIDE_GESTURE_BAR_STRING, 0);
        DebugLog.debug(TAG, "isShowGestureBar: navigationStyle: " +navigationbar_state
                + ", hideGestureState: " + gesture_bar_state);
        // The bar shows unless the user set the hide value to exactly 1; a missing setting reads
        // as 0 and shows it.
        return gesture_bar_state != DISABLE_HIDE_GESTURE_BAR;
    }

    /**
     * Lists are equal when they have the same size and, position by position, hold the same
     * object, both null, or items with equal component names. Order matters.
     */
    public static boolean equals(List<AppInfo> list1, List<AppInfo> list2) {
        if (list1 == list2) {
            return true;
        } else if (list1 == null || list2 == null) {
            return false;
        } else if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            final AppInfo info1 = list1.get(i);
            final AppInfo info2 = list2.get(i);
            if (info1 == info2) {
                continue;
            } else if (info1 == null || info2 == null) {
                return false;
            } else if (info1.componentName == null || !info1.componentName.equals(info2.componentName)) {
                return false;
            }
        }
        return true;
    }

    private static final double DARK_LIMIT = 0.5;

    /**
     * Returns true if the perceived luminance of the color is dark.
     */
    public static boolean isColorDark(int color) {
        // Weighted luminance is compared with half scale. Black gives 1 - 0 = 1, not below 0.5, so
        // dark; white gives 0, so light. A grey of 127 gives about 0.502 (dark), while 128 gives
        // about 0.498 (light).
        return !(1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255 < DARK_LIMIT);
    }

    private static String sBuildModel = null;

    /**
     * Computed once and cached. A model string starting with the five-character brand prefix and a
     * space has those five characters removed.
     */
    public static String getBuildModel() {
        if (sBuildModel == null) {
            sBuildModel = Build.MODEL;
            if (sBuildModel.startsWith("OPPO ")) {
                sBuildModel = sBuildModel.substring(5);
            }
        }
        return sBuildModel;
    }

    /**
     * Matches runs of whitespace or Unicode space characters (such as a no-break space) at either
     * end, which trim() replaces with nothing.
     */
    private static final Pattern sTrimPattern = Pattern.compile("(^[\\s|\\p{javaSpaceChar}]*)|([\\s|\\p{javaSpaceChar}]*$)");

    public static String trim(CharSequence source) {
        // Unlike String.trim, this also removes Unicode spaces outside the ASCII range; null input
        // gives null.
        if (source == null) return null;
        return sTrimPattern.matcher(source).replaceAll("");
    }
    /**
     * Only the exact string "0" counts as closed; a missing or empty setting means animations are
     * on.
     */
    public static boolean isSystemAnimClosed(Context context) {
        final String scale = Settings.Global.getString(
                context.getContentResolver(), ANIMATOR_DURATION_SCALE);
        if (!TextUtils.isEmpty(scale)) {
            return TextUtils.equals(scale, "0");
        } else {
            return false;
        }
    }
    /**
     * Checks the current flag first so setFlags, which triggers a window update, runs only when
     * fullscreen is actually off.
     */
    public static void hideStatusBar(Window window) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
    public static void showStatusBar(Window window) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                // setFlags(value, mask) copies only the masked bit from value; ~FLAG_FULLSCREEN
                // has that bit clear, so fullscreen is turned off and other flags stay as they
                // are.
                window.setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * A null drawable is replaced by the default app icon, and the result is a new square bitmap
     * drawable of the list-icon dimen. It can be null if the drawable type isn't supported by
     * drawable2Bitmap.
     */
    public static Drawable getDrawableForListIcon(Context context, Drawable d) {
        final int iconSize = (int) context.getResources().getDimension(R.dimen.app_icon_size_in_list);
        Drawable drawable = d == null ? context.getDrawable(R.drawable.sym_def_app_icon) : d;
        return zoomDrawable(context, drawable, iconSize, iconSize);
    }

    /**
     * Scales the source bitmap independently on each axis to w x h. Example: a 192x144 bitmap to
     * 96x96 uses sx 0.5 and sy about 0.667, so the aspect ratio may change.
     */
    private static Drawable zoomDrawable(Context context, Drawable d, int w, int h){
        Drawable newdrawable = null;
        int width = w;
        int height = h;
        Bitmap oldbmp = drawable2Bitmap(d);
        if (oldbmp != null) {
            Matrix matrix = new Matrix();
            float sx = ((float) width / oldbmp.getWidth());
            float sy = ((float) height / oldbmp.getHeight());
            matrix.postScale(sx, sy);
            Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0,
                    oldbmp.getWidth(), oldbmp.getHeight(), matrix, true);
            newdrawable = new BitmapDrawable(context.getResources(), newbmp);
        } else {
            DebugLog.w(TAG, "zoomDrawable oldbmp = null, drawable = " + d);
        }
        return newdrawable;
    }

    /**
     * Uses the drawable's intrinsic size, so types without one, such as a shapeless
     * GradientDrawable reporting -1, can't be rendered through this overload.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable != null) {
            return drawable2Bitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            DebugLog.e(TAG, "drawable2Bitmap: drawable is null.", new Throwable(TAG));
            return null;
        }
    }

    /**
     * A BitmapDrawable returns its own bitmap at its own size and ignores width and height. The
     * listed types are drawn into a new ARGB_8888 bitmap, and any other type gives null.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable, int width, int height) {
        Drawable origin = drawable;
        Bitmap bitmap = null;
        if (origin instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) origin).getBitmap();
        } else if (origin instanceof NinePatchDrawable ||
                origin instanceof AdaptiveIconDrawable ||
                origin instanceof VectorDrawable ||
                origin instanceof StateListDrawable ||
                origin instanceof GradientDrawable) {
            // createBitmap requires width and height above zero and throws otherwise.
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // setBounds changes the caller's drawable, so its bounds stay at width x height after
            // this returns.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } else {
            DebugLog.w(TAG, "drawable2Bitmap. Unsupported drawable. drawable = " + drawable);
        }
        return bitmap;
    }

    /*
     * Returns true if the screen is currently in split screen mode.
     */
    public static boolean isScreenResize() {
        boolean isResize = false;
        try {
            // Any exception from the split-screen manager is logged and reported as not in split
            // screen.
            isResize = OplusSplitScreenManager.getInstance().isInSplitScreenMode();
        } catch (Exception e) {
            DebugLog.w(TAG, "isScreenResize failed to get dock side e = " + e);
        }
        return isResize;
    }

    /**
     * The resource list is loaded once on the first call and kept for the process lifetime.
     * synchronized keeps two threads from filling the list at the same time.
     */
    public static synchronized boolean isAppNeedHideDynamicShortcuts(Context context, String pkg) {
        if (sPackagesHideDynamicShortcuts == null) {
            sPackagesHideDynamicShortcuts = new ArrayList<String>();
            String[] list = context.getResources().getStringArray(R.array.hide_dynamic_shortcuts_pkgs);
            for (int i = 0; i < list.length; i++) {
                sPackagesHideDynamicShortcuts.add(list[i]);
            }
        }
        return sPackagesHideDynamicShortcuts.contains(pkg);
    }

    /**
     * Reads the resource array on every call and matches exact names. packageName must be
     * non-null, because it is the receiver of equals.
     */
    public static boolean isFilterDisableApp(Context context, String packageName) {
        String[] strDisableApp = context.getResources().getStringArray(
                R.array.filter_disable_app_packagename);
        for (int i = 0; i < strDisableApp.length; i++) {
            if (packageName.equals(strDisableApp[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * These three checks compare a system property with a fixed value; an unset property reads as
     * "" and gives false.
     */
    public static boolean isGoogleRsa() {
        String addi = SystemProperties.get("ro.com.google.clientidbase.ms", "");
        if ("android-oppo-rev1".equalsIgnoreCase(addi)) {
            return true;
        }
        return false;
    }

    public static boolean isAndroidOppo() {
        String addi = SystemProperties.get("ro.com.google.clientidbase.ms", "");
        if ("android-oppo".equalsIgnoreCase(addi)) {
            return true;
        }
        return false;
    }

    public static boolean isGoogleRsa3() {
        String rsa3 = SystemProperties.get("ro.oplus.rsa3.support", "");
        if ("true".equals(rsa3)) {
            return true;
        }
        return false;
    }

    /**
     * Scans the running processes linearly and returns the first name whose pid matches; a null
     * context, a negative pid or no match gives null.
     */
    public static String getProcessNameByPid(Context context, int pid){
        String pname = null;
        if (context == null || pid < 0) {
            DebugLog.w(TAG, "getProcessNameByPid. context = " + context + " , pid = " + pid);
            return pname;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : appProcessList) {
            if (info.pid == pid) {
                pname = info.processName;
                break;
            }
        }
        DebugLog.d(TAG, "getProcessNameByPid -- processName = " + pname);
        return pname;
    }

    /**
     * Finds receivers of a broadcast whose action is basePackageName, in both direct-boot states.
     * It returns the package and resources of the first one whose resources load, or null if none
     * do.
     */
    public static Pair<String, Resources> findApk(String basePackageName, PackageManager packageManager) {
        for (ResolveInfo info : packageManager.queryBroadcastReceivers(
                new Intent(basePackageName), PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE)) {

            if (info.activityInfo != null) {
                final String packageName = info.activityInfo.packageName;
                try {
                    final Resources res = packageManager.getResourcesForApplication(packageName);
                    return Pair.create(packageName, res);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Failed to find resources for " + packageName);
                }
            }
        }

        return null;
    }

    /**
     * Notifies the instant app platform when an instant app shortcut is removed.
     */
    public static void notifyInstantPlatformWhenItemDelete(Context context, ItemInfo item) {
        // Acts only for workspace items that target the instant platform package and carry a
        // non-empty deep shortcut id; every other item is ignored.
        if (item instanceof WorkspaceItemInfo) {
            ComponentName cn = item.getTargetComponent();
            String packageName = cn != null ? item.getTargetComponent().getPackageName() : null;
            if (PackageChangeUtil.getInstantPlatformPackage().equals(packageName)) {
                String shortcutId = ((WorkspaceItemInfo) item).getDeepShortcutId();
                if (!TextUtils.isEmpty(shortcutId)) {
                    ContentProviderClient client = null;
                    try {
                        // An unstable client keeps a crash of the provider's process from taking
                        // the launcher down. The finally block always closes it, including when
                        // call throws.
                        client = context.getContentResolver().acquireUnstableContentProviderClient(INSTANT_PLATFORM_PROVIDER_URI);
                        if (client != null) {
                            Bundle bundle = new Bundle();
                            // The shortcut id is sent under the quickAppPkg key through the
                            // provider's notifyShortcutDelete method.
                            bundle.putString(INSTANT_PLATFORM_METHOD_KEY_QUICK_APP_PACKAGE, shortcutId);
                            DebugLog.d(TAG, "delete instant shortcut : shortcutId = " + shortcutId);
                            client.call(INSTANT_PLATFORM_AUTHORITY, INSTANT_PLATFORM_METHOD_NOTIFY_SHORTCUT_DELETE, null, bundle);
                        } else {
                            DebugLog.w(TAG, "get provider client fail!");
                        }
                    } catch (Exception e) {
                        DebugLog.w(TAG, "notifyInstantPlatformWhenItemDelete, exception = "+e);
                        e.printStackTrace();
                    } finally {
                        if (client != null) {
                            client.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults to true until setFirstLoadDrawerLauncherDataFlag stores a value.
     */
    public static boolean isFirstLoadDrawerLauncherData(Context context){
        return LauncherSharedPrefs.getBoolean(context, FIRST_LOAD_DRAWER_LAUNCHER_DATA, true);
    }

    public static void setFirstLoadDrawerLauncherDataFlag(Context context, boolean isFirst){
        LauncherSharedPrefs.putBoolean(context, FIRST_LOAD_DRAWER_LAUNCHER_DATA, isFirst);
    }

    /**
     * True for either of the two operator builds named here, as decided by VersionInfo.isOperator.
     */
    public static boolean isHideNoPositionItemsOperator(){
        return VersionInfo.isOperator("SOFTBANK") || VersionInfo.isOperator("YMOBILE");
    }

    /**
     * A null context or a missing telephony manager gives false.
     */
    public static boolean isOperatorSingleCard(Context context) {
        if (context == null) {
            return false;
        }
        OplusOSTelephonyManager tm = OplusOSTelephonyManager.getDefault(context);
        return tm != null && tm.isOplusSingleSimCard();
    }

    /**
     * Resolves the implicit intent to one service and returns a copy with both component and
     * package set; no matching service or a null context gives null.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        if (context == null) {
            DebugLog.w(TAG, "getExplicitIntent. The content is null!");
            return null;
        }
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveService(implicitIntent, 0);
        if (resolveInfo == null) {
            DebugLog.i(TAG, "getExplicitIntent. Has no resolveInfo. implicitIntent = "
                    + implicitIntent);
            return null;
        }
        String packageName = resolveInfo.serviceInfo.packageName;
        String className = resolveInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Create a new Intent object and use the setComponent() method to
        // set the explicit component class name
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        explicitIntent.setPackage(packageName);
        return explicitIntent;
    }

    /**
     * Convert the icon to the theme icon if ColorOS theme changed.
     *
     * @param context To get the resources
     * @param bmp which need convert to theme style
     * @return new convert bitmap
     */
    public static Bitmap convertToThemeStyle(Context context, Bitmap bmp) {
        if (context == null) {
            DebugLog.w(TAG, "convertToThemeStyle. The content is null!");
            return null;
        }
        if (bmp == null || bmp.isRecycled()) {
            DebugLog.w(TAG, "convertToThemeStyle. bitmap = " + bmp);
            return null;
        }

        Resources res = context.getResources();
        if (res == null) {
            DebugLog.w(TAG, "convertToThemeStyle. The resources is null!");
            return null;
        }
        Bitmap themeBmp = bmp;
        // With icon styles supported and the default theme active, the bitmap goes through c.a and
        // is converted back to a bitmap. In every other case the theme converter is initialised
        // and applied.
        if (FeatureOption.isSupportIconStyle() && ThemeUtil.isDefaultTheme()) {
            DebugLog.d(TAG, "convertToThemeStyle. getUxIconDrawable");
            Drawable drawable = c.a(context.getPackageManager(), context.getPackageName(), new BitmapDrawable(res, bmp));
            if (drawable != null) {
                // drawable2Bitmap can return null for unsupported drawable types, so the result
                // may be null here.
                themeBmp = Utilities.drawable2Bitmap(drawable);
            } else {
                DebugLog.e(TAG, "convertToThemeStyle failed, getUxIconDrawable returns null.");
            }
        } else {
            DebugLog.d(TAG, "convertToThemeStyle. initConvertIcon");
            initConvertIcon(context);
            themeBmp = OplusConvertIcon.convertIconBitmap(new BitmapDrawable(res, bmp), res, true);
        }
        return themeBmp;
    }

    /**
     * Same as convertToThemeStyle but without the theme-converter path. Outside the icon-style
     * case the input bitmap is returned unchanged, and missing resources also return it rather
     * than null.
     */
    public static Bitmap convertToThemeStyleWithoutInit(Context context, Bitmap bmp) {
        if (context == null) {
            DebugLog.w(TAG, "convertToThemeStyle. The content is null!");
            return null;
        }
        if (bmp == null || bmp.isRecycled()) {
            DebugLog.w(TAG, "convertToThemeStyle. bitmap = " + bmp);
            return null;
        }

        Resources res = context.getResources();
        if (res == null) {
            DebugLog.w(TAG, "convertToThemeStyle. The resources is null!");
            return bmp;
        }
        Bitmap themeBmp = bmp;
        if (FeatureOption.isSupportIconStyle() && ThemeUtil.isDefaultTheme()) {
            DebugLog.d(TAG, "convertToThemeStyle. getUxIconDrawable");
            Drawable drawable = c.a(context.getPackageManager(), context.getPackageName(), new BitmapDrawable(res, bmp));
            if (drawable != null) {
                themeBmp = Utilities.drawable2Bitmap(drawable);
            } else {
                DebugLog.e(TAG, "convertToThemeStyle failed, getUxIconDrawable returns null.");
            }
        }
        return themeBmp;
    }

    /**
     * Derives the themed icon size from the current icon config. It also pushes the scale factor
     * to LauncherIconConfig, even when no config is parsed and the factor stays 1, and pushes the
     * config itself when present.
     */
    public static float getStyleIconSize(Resources res, float iconSize) {
        long iconConfigCode = 0;
        try {
            // If the configuration code can't be read, 0 is passed to the parser instead.
            iconConfigCode = com.heytap.compat.a.b.a.a(com.heytap.compat.app.a.getConfiguration());
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "getUxIconConfig e:" + e.getMessage());
            e.printStackTrace();
        }
        IconConfig iconConfig = IconConfigParser.parserConfig(res, iconConfigCode);
        float density = res.getConfiguration().densityDpi / 160f;
        int baseSizeId = R.dimen.icon_style_size_standard;
        int dimensionPixelSize = res.getDimensionPixelSize(baseSizeId);
        float factor = 1;
        if (iconConfig != null) {
            // theme 1 keeps the standard icon scale
            if (iconConfig.getTheme() != 1 && dimensionPixelSize != 0) {
                // Example: a 150 px requested size against a 120 px standard dimen gives factor
                // 1.25. A zero standard dimen keeps factor 1 so there is no division by zero.
                factor = iconSize / dimensionPixelSize;
            }
            float styleIconSize = IconConfigParser.getCurrentIconSize(iconConfig);
            float fPx = IconConfigParser.getPxFromIconConfigDp(density, styleIconSize);
            // The style size from the config, converted to pixels with the density (densityDpi /
            // 160, e.g. 480 gives 3.0), is scaled by the same factor.
            float newIconSize = fPx * factor;
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.d(TAG, "getStyleIconSize, factor:" + factor + ", styleIconSize:"
                        + newIconSize + ", theme:" +iconConfig.getTheme() + ",iconSize:" + iconSize + ", iconConfig:"
                        + iconConfig + " , density = " + density);
            }
            iconSize = newIconSize;
        }
        LauncherIconConfig.setWholeIconScale(factor);
        if (iconConfig != null) {
            LauncherIconConfig.update(res, iconConfig);
        }
        return iconSize;
    }

    /**
     * Starts from the default radius dimen and replaces it only in the one config combination
     * checked below. A null context gives 0.
     */
    public static float getIconRadius(Context context, float iconSize) {
        float radius = 0;
        if (context != null) {
            long iconConfigCode = 0L;
            try {
                iconConfigCode = com.heytap.compat.a.b.a.a(com.heytap.compat.app.a.getConfiguration());
            } catch (com.heytap.compat.c.a.a e) {
                DebugLog.e(TAG, "getUxIconConfig e:" + e.getMessage());
                e.printStackTrace();
            }
            IconConfig iconConfig = IconConfigParser.parserConfig(context.getResources(), iconConfigCode);
            radius = context.getResources().getDimensionPixelSize(R.dimen.icon_radius_default);
            // custom radius only applies with art plus on, theme 3 and icon shape 0
            if (iconConfig != null && iconConfig.getArtPlusOn() == 1
                    && iconConfig.getTheme() == 3
                    && iconConfig.getIconShape() == 0) {
                // The cast makes the division happen in float. Example: radius 45 and size 120
                // give 45 / 150 * 120 = 36; with int division 45 / 150 would be 0.
                radius = ((float)iconConfig.getIconRadius()) / 150 * iconSize;
            }
        }
        return radius;
    }

    /**
     * Combines getStyleIconSize and getIconRadius in one config parse. The radius uses the already
     * adjusted icon size, and null resources give {0, 0}.
     */
    public static float[] getStyleIconSizeAndIconRadius(Resources res, float iconSize) {
        if (res == null) {
            return new float[]{0, 0};
        }
        long iconConfigCode = 0;
        try {
            iconConfigCode = com.heytap.compat.a.b.a.a(com.heytap.compat.app.a.getConfiguration());
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "getUxIconConfig e:" + e.getMessage());
            e.printStackTrace();
        }
        IconConfig iconConfig = IconConfigParser.parserConfig(res, iconConfigCode);
        float density = res.getConfiguration().densityDpi / 160f;
        int baseSizeId = R.dimen.icon_style_size_standard;
        int dimensionPixelSize = res.getDimensionPixelSize(baseSizeId);
        float factor = 1;
        if (iconConfig != null) {
            if (iconConfig.getTheme() != 1 && dimensionPixelSize != 0) {
                factor = iconSize / dimensionPixelSize;
            }
            float styleIconSize = IconConfigParser.getCurrentIconSize(iconConfig);
            float fPx = IconConfigParser.getPxFromIconConfigDp(density, styleIconSize);
            float newIconSize = fPx * factor;
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.d(TAG, "getStyleIconSize, factor:" + factor + ", styleIconSize:"
                        + newIconSize + ", theme:" +iconConfig.getTheme() + ",iconSize:" + iconSize + ", iconConfig:"
                        + iconConfig + " , density = " + density);
            }
            iconSize = newIconSize;
        }
        LauncherIconConfig.setWholeIconScale(factor);
        if (iconConfig != null) {
            LauncherIconConfig.update(res, iconConfig);
        }
        // Same radius rule as getIconRadius, applied after iconSize has been replaced by the
        // themed size.
        float radius = res.getDimensionPixelSize(R.dimen.icon_radius_default);
        if (iconConfig != null && iconConfig.getArtPlusOn() == 1
                && iconConfig.getTheme() == 3
                && iconConfig.getIconShape() == 0) {
            radius = ((float)iconConfig.getIconRadius()) / 150 * iconSize;
        }
        return new float[]{iconSize, radius};
    }

    /**
     * An item counts as work-profile when its user is neither the current process user nor the
     * multi-app user.
     */
    public static boolean isWorkProfileItem(ItemInfo item) {
        return WORK_MATCHER.matches(item, null);
    }

    /**
     * Static fields initialise in source order, so this must stay above WORK_MATCHER, which
     * negates it at class load.
     */
    private static final ItemInfoMatcher PERSONAL_MATCHER =
            ItemInfoMatcher.ofUser(android.os.Process.myUserHandle())
                    .or(ItemInfoMatcher.ofUser(MultiAppManager.MULTI_USER_HANDLE));
    private static final ItemInfoMatcher WORK_MATCHER = ItemInfoMatcher.not(PERSONAL_MATCHER);

    public static String getCurrentWorkFolderIdKey(){
        LauncherMode mode = LauncherModeManager.getInstance().getCurLauncherMode();
        return getWorkFolderIdKey(mode);
    }

    /**
     * Gives workFolderSpKey_simple for the simple mode and workFolderSpKey_standard for any other
     * mode, including null.
     */
    private static String getWorkFolderIdKey(LauncherMode mode) {
        return LauncherMode.Simple == mode ? (WORK_FOLDER_KEY + "simple") : (WORK_FOLDER_KEY + "standard");
    }

    /**
     * True from class load until setIsColdStart changes it.
     */
    private static boolean sIsColdStart = true;

    public static void setIsColdStart(boolean isCold){
        sIsColdStart = isCold;
    }

    public static boolean isColdStart(){
        return sIsColdStart;
    }

    /**
     * True if any supported display mode runs above 89 Hz, so 90 and 120 Hz modes count and 60 Hz
     * does not. A null context or display gives false.
     */
    public static boolean isSupportHighRefreshRate(Context context){
        if (context != null) {
            Display display = context.getDisplay();
            if (display != null) {
                Display.Mode[] modes = display.getSupportedModes();
                for (Display.Mode m: modes) {
                    float refreshRate = m.getRefreshRate();
                    if (DebugLog.ASSERT_DEBUG) {
                        DebugLog.d(TAG, "isSupportHighRefreshRate, refreshRate:" + refreshRate);
                    }
                    if (Float.compare(refreshRate, 89f) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Applies only to deep shortcut items; every other type returns false. Returns true when
     * the intent has neither a package nor a component, or when it lacks the shortcut_id extra.
     */
    public static boolean isIllegalDeepShortcutItem(ItemInfo item) {
        boolean shouldBeDeleted = false;
        if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            Intent intent = item.getIntent();
            String intentPackage = intent.getPackage();
            ComponentName cn = intent.getComponent();
            DebugLog.d(TAG, "Shortcut Item: " + item + ", intent: " + intent + ", package: " +
                    intentPackage + ", component: " + cn);
            // This changes the item's intent in place: a missing package is filled from the
            // component, so later readers see the package set.
            if (TextUtils.isEmpty(intentPackage) && cn != null) {
                intent.setPackage(cn.getPackageName());
            }
            String packageName = intent.getPackage();
            if (TextUtils.isEmpty(packageName)) {
                DebugLog.i(TAG, "Shortcut Item: " + item + ", package is null!");
                shouldBeDeleted = true;
            }
            // Both checks run, so a missing package and a missing shortcut_id are both logged
            // before the single result is returned.
            final  String shortcutId = intent.getStringExtra("shortcut_id");
            if (TextUtils.isEmpty(shortcutId)) {
                DebugLog.i(TAG, "Shortcut Item: " + item + ", shortcut id is null!");
                shouldBeDeleted = true;
            }
            if (shouldBeDeleted) {
                DebugLog.w(TAG, "Shortcut Item: " + item + " is illegal, should be deleted!");
            }
        }
        return shouldBeDeleted;
    }

    /**
     * When the layout is locked, one toast is shown and true is returned so the caller can abandon
     * the edit.
     */
    public static boolean checkLauncherLockedAndToast(Context context) {
        boolean isLauncherLocked = LauncherModeManager.getInstance().isLauncherLayoutLocked();
        if (isLauncherLocked) {
            ToastUtilsKt.toastSingle(context, R.string.launcher_locked_toast);
        }
        
        return isLauncherLocked;
    }

    /**
     * Sampling caps: at most 200 non-transparent samples are classified, on a grid every 5 pixels
     * in each direction, and the result is a percentage.
     */
    private static final int MAX_GET_BITMAP_COUNT = 200;
    private static final int INTERVAL_PIXEL_COUNT = 5;
    private static final int BRIGHT_PERCENT_NUM_100 = 100;

    /**
     * Returns the percentage of sampled non-transparent pixels that are pure black.
     */
    public static float getBitmapRatio(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int totalAlphaCount = 0;
        int darkCount = 0;
        long begin = System.currentTimeMillis();
        // The label lets the inner loop leave both loops at once when the cap is passed. A 100x100
        // bitmap has 20 x 20 = 400 grid points before the cap applies.
        sampling:
        for (int i = 0; i < bitmap.getWidth() && totalAlphaCount <= MAX_GET_BITMAP_COUNT; i += INTERVAL_PIXEL_COUNT) {
            for (int j = 0; j < bitmap.getHeight(); j += INTERVAL_PIXEL_COUNT) {
                int pixel = bitmap.getPixel(i, j);
                int alpha = Color.alpha(pixel);
                if (alpha != 0) {
                    totalAlphaCount++;
                    if (totalAlphaCount > MAX_GET_BITMAP_COUNT) {
                        break sampling;
                    }
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    // Only exactly zero RGB counts as dark; near-black pixels do not.
                    if (red == 0 && green == 0 && blue == 0) {
                        darkCount++;
                    }
                    if (DebugLog.ASSERT_DEBUG) {
                        DebugLog.d(TAG, "getBitmapRatio, i = " + i + ", j = "
                                + j + ", pixel: " + pixel + ", red: " + red +
                                ", green: " + green + ", blue = " + blue +
                                ", alpha = " + alpha);
                    }
                }
            }
        }
        // A fully transparent or empty bitmap returns 0, which avoids dividing by zero below.
        if (totalAlphaCount == 0) {
            DebugLog.d(TAG, "count = " + totalAlphaCount + ", use total time = "
                    + (begin - System.currentTimeMillis()));
            return 0;
        }
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "count = " + totalAlphaCount + ", blackCount = " + darkCount +
                    ", ratio = " + (darkCount * BRIGHT_PERCENT_NUM_100 / totalAlphaCount) +
                    ", use total time = " + (begin - System.currentTimeMillis()));
        }
        // Integer division gives a whole percentage before widening to float, e.g. 30 black of 120
        // sampled gives 3000 / 120 = 25.
        return darkCount * BRIGHT_PERCENT_NUM_100 / totalAlphaCount;
    }

    /**
     * True when at least one activity with CATEGORY_DEFAULT handles the intent; a null intent or
     * package manager gives false.
     */
    public static boolean isIntentExist(Context context, Intent i) {
        if (i == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        List<ResolveInfo> infos
                = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        return infos != null && !infos.isEmpty();
    }

    private static final String SKIP_SPEED_UNLOCK = "skip_speed_unlock";

    public static void notifyLockScreenIfSkipSpeedUnlock(Context context, boolean isSpeedUnlock) {
        // Writes 1 or 0 to a secure setting for the user taken from the current process's
        // UserHandle hashCode. Writing secure settings needs a system-level permission.
        Settings.Secure.putIntForUser(context.getApplicationContext().getContentResolver(), SKIP_SPEED_UNLOCK, isSpeedUnlock ? 1 : 0, android.os.Process.myUserHandle().hashCode());
    }
}
