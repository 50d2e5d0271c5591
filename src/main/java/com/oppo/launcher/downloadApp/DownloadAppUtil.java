/*
 * Helpers for the launcher's download icons. They inspect a downloaded APK: whether any
 * intent-filter in its manifest has both MAIN and LAUNCHER, its package name and its icon. They
 * resolve an icon from a content URI or a file path, falling back to a cached default and
 * optionally applying theme styling. They also map between app-store state codes and the interest
 * states used to pick a title string. A pause bitmap is decoded lazily into a static field until
 * recycleStaticResources clears it. When the app store or game center package has its data
 * cleared, clearAllDownloadIcons sends the added and removed packages collected by
 * DownloadAppsManager to the launcher model on a pool thread.
 */
package com.oppo.launcher.downloadApp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.util.IOUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.pool.ThreadPoolManager;
import com.oppo.launcher.util.PackageChangeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadAppUtil {
    private static final boolean DEBUG = false;

    /**
     * App-store state codes read by appStoreState2InterestState; PAUSED and FAILED both map to
     * interest state 2.
     */
    private static final int APP_STORE_STATE_STARTED = 0;
    private static final int APP_STORE_STATE_PREPARE = 1;
    private static final int APP_STORE_STATE_PAUSED = 2;
    private static final int APP_STORE_STATE_INSTALLING = 4;
    private static final int APP_STORE_STATE_FAILED = 8;
    private static final int APP_STORE_STATE_RESERVED = 12;

    /**
     * Namespace under which parseIntent looks up the android:name attribute of action and category
     * elements.
     */
    private static final String ANDROID_RESOURCES = "http://schemas.android.com/apk/res/android";
    private static final String TAG_INTENT_FILTER = "intent-filter";
    private static final String TAG_ACTION = "action";
    private static final String TAG_CATEGORY = "category";
    private static final String NAME = "name";
    private static final String TAG = "DownloadAppUtil";

    /**
     * volatile so a bitmap decoded or cleared on one thread is seen by others;
     * recycleStaticResources recycles it and sets it to null.
     */
    private static volatile Bitmap sDownloadPauseBitmap;
    /**
     * Loaded on first use and kept for the life of the process; loadDefaultDownloadAppIcon hands
     * out its bitmap.
     */
    private static Drawable sDefaultDownloadAppIcon;

    /**
     * Test the target apk whether there is a launch activity.
     * 
     * @param apkFilePath
     * @return true if has.
     */
    static boolean isPackageLaunchOnScreen(String apkFilePath) {
        if (apkFilePath == null || !new File(apkFilePath).exists()) {
            DebugLog.e(TAG, "isPackageLauncherOnScreen. The file is not exist !");
            return false;
        }

        AssetManager assetManager = null;
        XmlResourceParser parser = null;
        try {
            // A new AssetManager holding only this archive, so the manifest can be read from the
            // APK without installing it.
            assetManager = new AssetManager();
            int cookie = assetManager.addAssetPath(apkFilePath);
            // A cookie of 0 means the archive could not be added, and the manifest can only be
            // opened with a valid cookie.
            if (cookie == 0) {
                DebugLog.debugInstallApp(TAG, "isPackageLauncherOnScreen. Failed adding asset path: " + apkFilePath);
                return false;
            }
            assetManager.setConfiguration(0, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    Build.VERSION.RESOURCES_SDK_INT);
            parser = assetManager.openXmlResourceParser(cookie, "AndroidManifest.xml");
            // Depth is 0 before the first event, so no end tag can stop the loop early and it runs
            // to END_DOCUMENT, checking every intent-filter in the manifest whatever element it
            // sits under.
            final int depth = parser.getDepth();
            int type;
            while (true) {
                type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser.getDepth() <= depth)) {
                    break;
                }
                if (type != XmlPullParser.END_TAG && type != XmlPullParser.TEXT) {
                    String name = parser.getName();
                    if (TAG_INTENT_FILTER.equals(name)) {
                        // parseIntent reads inside the filter; the first filter holding both MAIN
                        // and LAUNCHER ends the scan with true.
                        if (parseIntent(parser)) {
                            DebugLog.debugInstallApp(TAG, "isPackageLaunchOnScreen -- the apk has icon in launcher");
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "isPackageLauncherOnScreen. e " + e);
        } finally {
            // Runs on every path, including the early returns above.
            if (assetManager != null)
                assetManager.close();
            if (parser != null)
                parser.close();
        }
        DebugLog.debugInstallApp(TAG, "isPackageLauncherOnScreen -- the APK will not dispaly in launcher!");
        return false;
    }

    /**
     * Reads the children of the intent-filter the parser is on and stops at its closing tag, the
     * first END_TAG back at the starting depth. Only the MAIN action and the LAUNCHER category are
     * recorded in the scratch Intent. The check runs after each element, so it returns true as
     * soon as both have been seen, which leaves the parser mid-filter. Otherwise it returns false
     * at the end of the filter.
     */
    private static boolean parseIntent(XmlResourceParser parser) throws IOException, XmlPullParserException {
        final int depth = parser.getDepth();
        Intent intent = new Intent();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            // Only start tags carry a name worth checking.
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            String name = parser.getName();
            if (TAG_ACTION.equals(name)) {
                String value = parser.getAttributeValue(ANDROID_RESOURCES, NAME);
                if (Intent.ACTION_MAIN.equals(value)) {
                    intent.setAction(value);
                }
            } else if (TAG_CATEGORY.equals(name)) {
                String value = parser.getAttributeValue(ANDROID_RESOURCES, NAME);
                if (Intent.CATEGORY_LAUNCHER.equals(value)) {
                    intent.addCategory(value);
                }
            }
            if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                DebugLog.debugInstallApp(TAG, "parseIntent -- find an intent with ACTION_MAIN and CATEGORY_LAUNCHER");
                return true;
            }
        }
        return false;
    }

    /**
     * Get apk icon..
     * 
     * @param context
     * @param apkFilePath
     * @return bitmap of apk icon
     */
    static Bitmap getApkIcon(Context context, String apkFilePath) {
        if (apkFilePath != null && new File(apkFilePath).exists()) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // getPackageArchiveInfo leaves the source paths of an uninstalled archive unset;
                // pointing them at the APK lets loadIcon read the icon from its resources.
                appInfo.sourceDir = apkFilePath;
                appInfo.publicSourceDir = apkFilePath;
                try {
                    Drawable icon = appInfo.loadIcon(pm);
                    DebugLog.w(TAG, "getApkIcon drawable = " + icon);
                    if (icon != null) {
                        // The result is null when the file is missing, the archive can't be
                        // parsed, loadIcon throws or it returns no drawable.
                        return Utilities.drawable2Bitmap(icon);
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, e.toString());
                }
            }
        } else {
            DebugLog.w(TAG, "getApkIcon. The file is not exist !");
        }
        return null;
    }

    /**
     * get bitmap
     * 
     * @param context
     * @param iconPath
     * @param isThemeEnabled
     * @return bitmap
     */
    public static Bitmap loadIconFromIconPath(Context context, String iconPath, boolean isThemeEnabled) {
        if (context == null) {
            DebugLog.e(TAG, "loadIconFromIconPath context is null");
            return null;
        }
        // An empty path returns the default icon at once, without theme styling.
        if (TextUtils.isEmpty(iconPath)) {
            DebugLog.i(TAG, "loadIconFromIconPath iconPath is null");
            return loadDefaultDownloadAppIcon(context);
        }

        DebugLog.debug(TAG, "loadIconFromIconPath iconPath = " + iconPath);
        Bitmap bitmap = null;
        if (iconPath.startsWith("content://")) {
            bitmap = loadIconFromUri(context, iconPath);
        } else {
            bitmap = loadIconFromFile(context, iconPath);
        }
        // Both loaders return null on failure, so a missing file, an undecodable image or a failed
        // URI read all fall back to the default icon here.
        if (bitmap == null) {
            bitmap = loadDefaultDownloadAppIcon(context);
        }
        // Styling also applies to the fallback icon; if it throws, the unstyled bitmap is
        // returned.
        if (isThemeEnabled) {
            try {
                bitmap = Utilities.convertToThemeStyle(context, bitmap);
            } catch (Exception e) {
                DebugLog.e(TAG, "loadIconFromIconPath e = " + e);
            }
        }
        return bitmap;
    }

    private static Bitmap loadIconFromFile(Context context, String iconFilePath) {
        DebugLog.debugInstallApp(TAG, "loadIconFromFile -- iconFilePath = " + iconFilePath);
        // An empty path here returns the default, while a missing or undecodable file returns null
        // and leaves the fallback to the caller.
        if (TextUtils.isEmpty(iconFilePath)) {
            return loadDefaultDownloadAppIcon(context);
        }
        if (!new File(iconFilePath).exists()) {
            DebugLog.e(TAG, "loadIconFromFile -- iconFilePath is not exist! Get default icon.");
            return null;
        }

        // opts is used afterwards only to log the decoded width and height.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(iconFilePath, opts);
        if (bitmap == null) {
            DebugLog.e(TAG, "loadIconFromFile -- decode bitmap is null! Get default icon.");
            return null;
        }
        DebugLog.d(TAG, "loadIconFromFile -- decode bitmap width = " + opts.outWidth + ", height = " + opts.outHeight);
        return bitmap;
    }

    private static Bitmap loadDefaultDownloadAppIcon(Context context) {
        // Loaded once; later calls reuse the same drawable whatever context they pass.
        if (sDefaultDownloadAppIcon == null) {
            sDefaultDownloadAppIcon = context.getDrawable(R.drawable.default_download_app_icon);
        }

        // The resource must be a BitmapDrawable or this cast throws; every caller gets the same
        // Bitmap instance.
        Bitmap defaultBitmap = ((BitmapDrawable) sDefaultDownloadAppIcon).getBitmap();
        return defaultBitmap;
    }

    private static Bitmap loadIconFromUri(Context context, String iconFilePath) {
        if (context == null) {
            DebugLog.e(TAG, "loadIconFromUri context is null");
            return null;
        }
        if (TextUtils.isEmpty(iconFilePath)) {
            DebugLog.i(TAG, "loadIconFromIconPath contentUri is null");
            return loadDefaultDownloadAppIcon(context);
        }

        DebugLog.debug(TAG, "loadIconFromUri uri = " + iconFilePath);
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(iconFilePath);
            // Taking the persistable read grant throws a SecurityException when no such grant is
            // held for the URI; like any open or decode failure, that is caught and yields null.
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            inputStream = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            DebugLog.e(TAG, "loadIconFromUri failed to load bitmap e = " + e);
        } finally {
            // Closed in finally whether or not decoding succeeded.
            IOUtils.closeSilently(inputStream);
        }
        return bitmap;
    }

    /**
     * Is network available?
     * 
     * @param context
     * @return true if network is available.
     */
    static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr == null) {
                DebugLog.d(TAG, "isNetworkAvailable couldn't get connectivity manager");
                return false;
            }

            // Returns true at the first network that is both connected-or-connecting and
            // available. No networks, no manager or any exception gives false.
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].isConnectedOrConnecting() && info[i].isAvailable()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "isNetworkAvailable e = " + e);
        }
        return false;
    }

    /**
     * Get the target apk package name.
     * 
     * @param context
     * @param apkFilePath
     * @return The target apk package name.
     */
    static String getApkPackageName(Context context, String apkFilePath) {
        if (apkFilePath == null || !new File(apkFilePath).exists()) {
            DebugLog.w(TAG, "getApkPackageName. The file is not exist !");
            return null;
        }
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = manager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        // Null when PackageManager can't parse the archive, as with a missing file.
        if (packageInfo != null) {
            return packageInfo.packageName;
        }
        return null;
    }

    /**
     * @param context
     * @return Static field instance to avoid reallocation.
     */
    static Bitmap getDownloadPauseBitmap(Context context) {
        // Decodes again when nothing is loaded yet or the bitmap has been recycled, so callers are
        // not handed a recycled bitmap.
        if ((sDownloadPauseBitmap == null) || sDownloadPauseBitmap.isRecycled()) {
            sDownloadPauseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.download_pause_icon);
        }
        return sDownloadPauseBitmap;
    }

    /**
     * After this the next getDownloadPauseBitmap call decodes a fresh bitmap. Bitmaps already
     * handed out can no longer be drawn once recycled.
     */
    public static void recycleStaticResources() {
        if (sDownloadPauseBitmap != null) {
            sDownloadPauseBitmap.recycle();
            sDownloadPauseBitmap = null;
        }
    }

    /**
     * Maps an interest state to an entry of download_app_title: 1 gives index 0, 0 gives 1, 2
     * gives 2, 4 and 100 give 3, and 5 gives 4, so the array needs at least five entries. Any
     * other state, including the 1000 and 1001 that appStoreState2InterestState passes through,
     * logs a warning and returns an empty string.
     */
    public static String getDownloadAppTitle(Context context, int interestingState) {
        String[] downloadAppTitles = context.getResources().getStringArray(R.array.download_app_title);
        switch (interestingState) {
            case 0:
                return downloadAppTitles[1];
            case 1:
                return downloadAppTitles[0];
            case 2:
                return downloadAppTitles[2];
            case 5:
                return downloadAppTitles[4];
            case 4:
            case 100:
                return downloadAppTitles[3];
            default:
                DebugLog.w(TAG, "getDownloadAppTitle -- illegal state = " + interestingState);
                return "";
        }
    }

    public static void clearAllDownloadIcons(final Context context, final String packageName) {
        // Other packages are ignored; for these two the work runs on a pool thread and the method
        // returns at once.
        if (PackageChangeUtil.getMarketPackage().equals(packageName)
                || PackageChangeUtil.getGameCenterPackage().equals(packageName)) {
            ThreadPoolManager.getInstance().start(new Runnable() {
                @Override
                public void run() {
                    // These lists are passed empty to onAppStoreOrGameCenterDataCleared and read
                    // afterwards as its results.
                    ArrayList<String> addPkgs = new ArrayList<>();
                    ArrayList<String> removePkgs = new ArrayList<>();
                    ArrayList<String> multiAppAddPkgs = new ArrayList<>();

                    DownloadAppsManager.getInstance(context).onAppStoreOrGameCenterDataCleared(packageName, addPkgs,
                            removePkgs);
                    // getInstanceNoCreate does not build the app state; when no instance exists
                    // the results are only logged and dropped.
                    LauncherAppState app = LauncherAppState.getInstanceNoCreate();
                    if (app != null) {
                        if (addPkgs.size() > 0) {
                            for (String pkg : addPkgs) {
                                // With multi-app support, packages MultiAppManager reports as
                                // added are also reported for MULTI_USER_HANDLE, before the whole
                                // add list is reported for the current user.
                                if (FeatureOption.isSupportMultiApp() && MultiAppManager.getInstance().isMultiAppAdded(pkg)) {
                                    multiAppAddPkgs.add(pkg);
                                }
                            }
                            if (multiAppAddPkgs.size() > 0) {
                                app.getModel().onPackageChanged(MultiAppManager.MULTI_USER_HANDLE,
                                        multiAppAddPkgs.toArray(new String[0]));
                            }
                            app.getModel().onPackageChanged(android.os.Process.myUserHandle(), addPkgs.toArray(new String[0]));
                        }
                        if (removePkgs.size() > 0) {
                            app.getModel().onPackagesRemoved(android.os.Process.myUserHandle(), removePkgs.toArray(new String[0]));
                        }
                    } else {
                        DebugLog.w(TAG, "clearAllDownloadIcon app = null;");
                    }
                }
            });
        }
    }

    /**
     * Goes the other way from appStoreState2InterestState but loses detail: interest 0 gives 0
     * (STARTED), 1 gives 1 (PREPARE), 2 and 5 give 2 (PAUSED), and anything else gives -1. For
     * example, app-store 12 (RESERVED) becomes interest 5 and comes back as 2, not 12.
     */
    static int state2AppStoreState(int state) {
        switch (state) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
            case 5:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * STARTED 0 gives 0, PREPARE 1 gives 1, PAUSED 2 and FAILED 8 give 2, INSTALLING 4 gives 100
     * and RESERVED 12 gives 5; unknown codes give -1. The two scales reuse numbers with different
     * meanings, so app-store 4 is interest 100.
     */
    static int appStoreState2InterestState(int appStoreState) {
        switch (appStoreState) {
            case APP_STORE_STATE_STARTED:
                return 0;
            case APP_STORE_STATE_PREPARE:
                return 1;
            case APP_STORE_STATE_PAUSED:
            case APP_STORE_STATE_FAILED:
                return 2;
            case APP_STORE_STATE_INSTALLING:
                return 100;
            case APP_STORE_STATE_RESERVED:
                return 5;
            case 1000:
            case 1001:
                // These states are passed through unchanged
                return appStoreState;
            default:
                break;
        }
        return -1;
    }
}
