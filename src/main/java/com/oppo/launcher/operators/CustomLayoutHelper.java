/*
 * Finds a default workspace layout outside the launcher's own resources, wraps it in a
 * DefaultLayoutParser, and decides when the existing layout database must be rebuilt. A layout
 * comes either from the LAUNCHER_RESOURCES_PACKAGE package or from a default_workspace.xml file on
 * the my_company or my_carrier partition. In the package, an XML resource is tried first and then
 * an asset file. When the package layout is used, its versionCode and versionName are saved in
 * LauncherSharedPrefs, and isCotaLayoutUpdate later compares those saved values with the installed
 * package. checkNewLauncherLayoutUpdate combines that comparison with a partition version property
 * recorded in secure settings, and on a change empties the database for every mode.
 */
package com.oppo.launcher.operators;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.OplusBaseEnvironment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;

import com.android.launcher3.AutoInstallsLayout;
import com.android.launcher3.DefaultLayoutParser;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.util.IOUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.DefaultWorkspaceHelper;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.util.AppFeatureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * @description 自定义Layout帮助类
 */
public class CustomLayoutHelper {

    private static final String TAG = "CustomLayoutHelper";

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile CustomLayoutHelper sInstance = null;

    private static final String DEFAULT_WORKSPACE = "default_workspace";
    /**
     * The %s receives VersionInfo.PROJECT_ID; for an id of 12345 the name becomes
     * default_workspace_12345, looked up as an xml resource or, with .xml appended, as an asset.
     */
    private static final String DEFAULT_WORKSPACE_MODEL = "default_workspace_%s";
    private static final String DEFAULT_WORKSPACE_SIMPLE = "default_workspace_simple";
    private static final String DEFAULT_WORKSPACE_SIMPLE_MODEL = "default_workspace_simple_%s";
    private static final String BOOLEAN_VALUE = "bool";
    private static final String IS_FORCE_UPDATE = "is_force_update";
    public static final String LAUNCHER_RESOURCES_PACKAGE = "com.coloros.launcher.layout";
    public static final String CLARO_DRIVE_PACKAGE = "com.clarodrive.android";
    public static final String WINDTRE_PACKAGE = "it.wind.myWind";

    /**
     * Appended to a partition directory, giving for example /my_company/etc/default_workspace.xml
     * when the directory lookup returns null.
     */
    private static final String CUSTOMIZE_LAYOUT_FILE_DIR = "/etc/default_workspace.xml";
    /**
     * Secure-settings key that holds the last partition version which triggered a layout reload.
     */
    private static final String LAST_RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA
            = "launcher_key_last_my_company_custom_ota_version";
    private static final String RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA
            = "ro.oplus.image.my_company.version";
    /**
     * Returned when the property is unset; isMyCompanyCustomizeVersionUpdated treats it like an
     * empty value, meaning there is no version to act on.
     */
    private static final String RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA_DEFAULT
            = "version_stub";
    // M: my_company customize file info
    private static final String MY_COMPANY_CUSTOMIZE_LAYOUT_FILE =
            (OplusBaseEnvironment.getMyCompanyDirectory() != null)
                    ? OplusBaseEnvironment.getMyCompanyDirectory().getAbsolutePath() + CUSTOMIZE_LAYOUT_FILE_DIR
                    : "/my_company" + CUSTOMIZE_LAYOUT_FILE_DIR;
    /**
     * Both partition paths are fixed when the class loads; each uses the directory from
     * OplusBaseEnvironment when that is non-null and a fixed root otherwise.
     */
    private static final String MY_CARRIER_CUSTOMIZE_LAYOUT_FILE =
            (OplusBaseEnvironment.getMyCarrierDirectory() != null)
                    ? OplusBaseEnvironment.getMyCarrierDirectory().getAbsolutePath() + CUSTOMIZE_LAYOUT_FILE_DIR
                    : "/my_carrier" + CUSTOMIZE_LAYOUT_FILE_DIR;

    private CustomLayoutHelper() {

    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the second check stops two racing threads from each creating one.
     */
    public static CustomLayoutHelper getInstance() {
        if (sInstance == null) {
            synchronized (CustomLayoutHelper.class) {
                if (sInstance == null) {
                    sInstance = new CustomLayoutHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when the context is null, when the package or its PackageInfo cannot be
     * obtained, when there is no asset list, or when the chosen asset is empty. Any exception is
     * logged and swallowed, which also gives null. The stream is closed in finally on every path.
     */
    public AutoInstallsLayout getFromLauncherLayout(Context context, AppWidgetHost host,
                                                    LauncherProvider.DatabaseHelper helper) {
        InputStream inputStream = null;
        try {
            if (context == null) {
                DebugLog.w(TAG, "getFromLauncherLayout context is null ");
                return null;
            }

            // This is null when the layout package cannot be opened; see getOtherPackageContext.
            Context otherPackageContext = getOtherPackageContext(context);
            if (otherPackageContext == null) {
                DebugLog.w(TAG, "getFromLauncherLayout otherPackageContext is null ");
                return null;
            }
            PackageManager pm = otherPackageContext.getPackageManager();
            PackageInfo info = null;
            try {
                DebugLog.d(TAG, "getFromLauncherLayout getPackageInfo");
                info = pm.getPackageInfo(otherPackageContext.getPackageName(), 0);
                DebugLog.d(TAG, "getFromLauncherLayout getPackageInfo info " + info);
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.e(TAG, "getFromLauncherLayout getPackageInfo failed e = " + e.getMessage());
            }

            if (info == null) {
                DebugLog.w(TAG, "getFromLauncherLayout info is null");
                return null;
            }

            // These are the other package's resources, so identifiers are resolved in
            // LAUNCHER_RESOURCES_PACKAGE and not in the launcher itself.
            final Resources res = otherPackageContext.getResources();
            boolean inSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
            int layoutId;
            if (inSimpleMode) {
                DebugLog.debug(TAG, "getFromLauncherLayout simple model layout");
                layoutId = res.
                        getIdentifier(String.format(DEFAULT_WORKSPACE_SIMPLE_MODEL, VersionInfo.PROJECT_ID),
                                "xml", LAUNCHER_RESOURCES_PACKAGE);
            } else {
                layoutId = res.getIdentifier(String.format(DEFAULT_WORKSPACE_MODEL, VersionInfo.PROJECT_ID),
                        "xml", LAUNCHER_RESOURCES_PACKAGE);
            }
            // An id of zero means there is no project-specific resource, so the generic name for
            // the same mode is tried instead.
            if (layoutId == 0) {
                if (inSimpleMode) {
                    DebugLog.debug(TAG, "getFromLauncherLayout in simple mode");
                    layoutId = res.
                            getIdentifier(DEFAULT_WORKSPACE_SIMPLE, "xml", LAUNCHER_RESOURCES_PACKAGE);
                } else {
                    layoutId = res.getIdentifier(DEFAULT_WORKSPACE, "xml", LAUNCHER_RESOURCES_PACKAGE);
                }
            }
            // Resource path: it saves the package version so that isCotaLayoutUpdate can later
            // detect a changed package, then parses by resource id. Unlike the asset path, it does
            // not mark the customizer.
            if (layoutId != 0) {
                DebugLog.d(TAG, "getFromLauncherLayout versionCode: " + info.versionCode);
                LauncherSharedPrefs.setLauncherLayoutVersion(context, info.versionCode);
                LauncherSharedPrefs.setLauncherLayoutVersionName(context, info.versionName);
                DebugLog.d(TAG, "getFromLauncherLayout user success " + layoutId);
                return new DefaultLayoutParser(context, host, helper, res, layoutId);
            }

            // Reached only when neither resource name exists; the same two names are then tried as
            // files in the asset root.
            AssetManager assetManager = res.getAssets();
            String[] assets = assetManager.list("");
            if (assets == null) {
                DebugLog.w(TAG, "getFromLauncherLayout no assets found");
                return null;
            }
            String workspaceFile =
                    inSimpleMode ? String.format(DEFAULT_WORKSPACE_SIMPLE_MODEL, VersionInfo.PROJECT_ID) :
                            String.format(DEFAULT_WORKSPACE_MODEL, VersionInfo.PROJECT_ID);
            workspaceFile = workspaceFile + ".xml";
            List<String> assetsList = Arrays.asList(assets);
            // When the project-specific file is not listed, the generic name is used without
            // checking the list. If that file is absent too, open throws and the catch returns
            // null.
            if (!assetsList.contains(workspaceFile)) {
                workspaceFile = inSimpleMode ? DEFAULT_WORKSPACE_SIMPLE : DEFAULT_WORKSPACE;
                workspaceFile = workspaceFile + ".xml";
            }

            DebugLog.d(TAG, "getFromLauncherLayout workspaceFile " + workspaceFile);
            inputStream = assetManager.open(workspaceFile);
            // The whole file is read into memory as UTF-8, so the parser works on a string and
            // does not depend on the stream that finally closes.
            String content = new String(IOUtils.toByteArray(inputStream), Utilities.CHARSET_UTF_8);
            if (TextUtils.isEmpty(content)) {
                DebugLog.w(TAG, "getFromLauncherLayout content is empty");
                return null;
            }

            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(content));

            DebugLog.d(TAG, "getFromLauncherLayout user success ");
            // A BaseOrangeCotaCustomize customizer is marked as initialised from the layout
            // package; any other customizer is left unchanged.
            final Customizer customizer = DefaultWorkspaceHelper.getCustomizer(context);
            if (customizer instanceof BaseOrangeCotaCustomize) {
                ((BaseOrangeCotaCustomize) customizer).setUseLauncherLayoutToInit();
            }


            DebugLog.d(TAG, "getFromLauncherLayout versionCode: " + info.versionCode);
            LauncherSharedPrefs.setLauncherLayoutVersion(context, info.versionCode);
            LauncherSharedPrefs.setLauncherLayoutVersionName(context, info.versionName);
            // The supplier returns the single parser built above on every call; it does not create
            // a fresh one.
            return new DefaultLayoutParser(context, host, helper, res,
                    () -> xmlPullParser);
        } catch (Exception e) {
            DebugLog.e(TAG, "getFromLauncherLayout failed " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    DebugLog.debug(TAG, "getFromLauncherLayout failed to close inputStream");
                }
            }
        }

        return null;
    }

    /**
     * When either check reports a change, this empties the database for all modes and drops the
     * saved layout_cellcount_x and layout_cellcount_y preferences. The partition check runs first,
     * and because of || the package check is skipped once it returns true. The partition check
     * saves the new version as a side effect, so only the first caller sees that change.
     */
    public void checkNewLauncherLayoutUpdate(LauncherProvider.DatabaseHelper helper, Context context) {
        if (isMyCompanyCustomizeVersionUpdated(context)
                || isCotaLayoutUpdate(context)) {
            // Create an empty db for all modes
            helper.createEmptyDBAllMode(helper.getWritableDatabase());

            SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
            if (sp != null) {
                final SharedPreferences.Editor editor = sp.edit();
                editor.remove("layout_cellcount_x");
                editor.remove("layout_cellcount_y");
                // commit writes synchronously, so both keys are gone before this method returns.
                editor.commit();
            }
        }
    }

    /**
     * Reports whether the installed layout package differs from the version saved by
     * getFromLauncherLayout. It checks only when an update is demanded: either the package's
     * is_force_update bool resource exists and is true, or needUpdateAfterCota holds. Example:
     * saved 3/"1.2" against installed 4/"1.2" gives true. Nothing saved yet (an empty name or a
     * negative code) also gives true.
     */
    private boolean isCotaLayoutUpdate(Context context) {
        Context otherPackageContext = getOtherPackageContext(context);
        if (otherPackageContext == null) {
            DebugLog.debug(TAG, "isLayoutUpdate no pg");
            return false;
        }
        int layoutForceId = otherPackageContext.getResources().getIdentifier(IS_FORCE_UPDATE,
                BOOLEAN_VALUE, LAUNCHER_RESOURCES_PACKAGE);
        // The empty branch means "go on past this check"; every other case logs and returns false.
        if ((layoutForceId != 0 && otherPackageContext.getResources().getBoolean(layoutForceId))
                || needUpdateAfterCota(context)) {
        } else {
            DebugLog.debug(TAG, "isLayoutUpdate has update but current no need " +
                    "to force update");
            return false;
        }

        PackageManager pm = otherPackageContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(otherPackageContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "isLayoutUpdate getPackageInfo failed e = " + e.getMessage());
        }

        if (info == null) {
            DebugLog.debug(TAG, "isLayoutUpdate info is null");
            return false;
        }

        if (info.versionName == null) {
            DebugLog.debug(TAG, "isLayoutUpdate versionName is null");
            return false;
        }

        // A negative installed code is rejected here, whereas a negative saved code below means
        // nothing has been saved yet.
        if (info.versionCode < 0) {
            DebugLog.debug(TAG, "isLayoutUpdate versionCode is " + info.versionCode);
            return false;
        }

        String launcherLayoutVersionName = LauncherSharedPrefs.getLauncherLayoutVersionName(context);
        int launcherLayoutVersion = LauncherSharedPrefs.getLauncherLayoutVersion(context);
        if (TextUtils.isEmpty(launcherLayoutVersionName) || launcherLayoutVersion < 0) {
            DebugLog.debug(TAG, "isLayoutUpdate not update yet ,lun " + launcherLayoutVersionName +
                    " luv = " + launcherLayoutVersion);
            return true;
        }

        // A difference in either the name or the code counts as an update.
        boolean isUpdates = !TextUtils.equals(launcherLayoutVersionName, info.versionName)
                || launcherLayoutVersion != info.versionCode;
        DebugLog.debug(TAG, "isLayoutUpdate lvn = " + launcherLayoutVersionName
                + " cvn = " + info.versionName + " lvc = " + launcherLayoutVersion
                + " cvc = " + info.versionCode + " iu = " + isUpdates);
        return isUpdates;
    }


    /**
     * Builds a context for the layout package with its code included and security checks ignored.
     * Any failure, such as the package not being installed, is logged and gives null, which
     * callers treat as "no layout package".
     */
    private Context getOtherPackageContext(Context context) {
        Context otherPg = null;
        try {
            otherPg = context.createPackageContext(LAUNCHER_RESOURCES_PACKAGE,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
        } catch (Exception e) {
            DebugLog.e(TAG, "getOtherPackageContext erro");
        }
        return otherPg;
    }


    /**
     * Only a BaseOrangeCotaCustomize customizer can request an update. It does so while the
     * HasEnterLauncher preference is still false, and a missing preference also counts as false.
     */
    private boolean needUpdateAfterCota(Context context) {
        Customizer customizer = DefaultWorkspaceHelper.getCustomizer();
        if (customizer instanceof BaseOrangeCotaCustomize) {
            SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
            boolean needUpdate = !sp.getBoolean("HasEnterLauncher", false);
            DebugLog.debug(TAG, "isLayoutUpdate  needUpdateAfterCota = " + needUpdate);
            return needUpdate;
        }
        return false;
    }

    /**
     * 判断我的公司预置文件是否有更新
     *
     * @param context
     * @return 如果预置文件有更新（或第一次初始化）返回true
     */
    private boolean isMyCompanyCustomizeVersionUpdated(Context context) {
        if (context == null) {
            DebugLog.d(TAG, "isMyCompanyCustomizeLayoutUpdated context is null to return");
            return false;
        }
        // Unless the feature flag reports a company web customize version, the partition version
        // is never consulted.
        if (!AppFeatureUtils.INSTANCE.isCompanyWebCustomizeVersion()) {
            DebugLog.d(TAG, "isMyCompanyCustomizeLayoutUpdated not company web customize version");
            return false;
        }
        String currentVersion = SystemProperties.get(
                RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA,
                RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA_DEFAULT);
        // An empty property, or one equal to the stub default, means no partition version has been
        // set.
        if (TextUtils.isEmpty(currentVersion)
                || currentVersion.equals(RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA_DEFAULT)) {
            DebugLog.d(TAG, "isMyCompanyCustomizeLayoutUpdated no version updated");
            return false;
        }
        String lastVersion = Settings.Secure.getString(context.getContentResolver(),
                LAST_RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA);
        // The same stored version means no change. Otherwise the current version is written to
        // secure settings before returning true, so a later call with an unchanged property
        // returns false. For example, stored "A" against property "B" gives true once and then
        // false.
        if (!TextUtils.isEmpty(lastVersion) && lastVersion.equals(currentVersion)) {
            return false;
        } else {
            Settings.Secure.putString(context.getContentResolver(),
                    LAST_RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA, currentVersion);
            DebugLog.d(TAG, "isMyCompanyCustomizeLayoutUpdated: true,to reload layout!!!"
                    + " curVersion:" + currentVersion);
            return true;
        }
    }

    /**
     * Builds a parser over the partition layout file and resolves resources against the launcher's
     * own context rather than the layout package. It returns null on a null context, a missing
     * file, empty content or any exception. It saves no version, so this path does not affect
     * isCotaLayoutUpdate.
     */
    public AutoInstallsLayout getFromCustomizePartition(Context context, AppWidgetHost host,
                                                        LauncherProvider.DatabaseHelper helper) {
        InputStream inputStream = null;
        try {
            if (context == null) {
                DebugLog.w(TAG, "getFromCustomizePartition context is null ");
                return null;
            }

            File file = getPartitionCustomizeLayoutFile();
            if (file == null) {
                DebugLog.w(TAG, "getFromCustomizePartition LayoutFile is null ");
                return null;
            }

            Resources res = context.getResources();
            inputStream = new FileInputStream(file);
            String content = new String(IOUtils.toByteArray(inputStream), Utilities.CHARSET_UTF_8);
            if (TextUtils.isEmpty(content)) {
                DebugLog.w(TAG, "getFromCustomizePartition content is empty");
                return null;
            }

            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(content));

            DebugLog.d(TAG, "getFromCustomizePartition user success");
            final Customizer customizer = DefaultWorkspaceHelper.getCustomizer(context);
            if (customizer instanceof BaseOrangeCotaCustomize) {
                ((BaseOrangeCotaCustomize) customizer).setUseLauncherLayoutToInit();
            }

            return new DefaultLayoutParser(context, host, helper, res,
                    () -> xmlPullParser);
        } catch (Exception e) {
            DebugLog.e(TAG, "getFromCustomizePartition failed " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    DebugLog.debug(TAG, "getFromCustomizePartition failed to close inputStream");
                }
            }
        }

        return null;
    }

    /**
     * The my_company file takes priority over the my_carrier file; null is returned when neither
     * exists.
     */
    private File getPartitionCustomizeLayoutFile() {
        File file = new File(MY_COMPANY_CUSTOMIZE_LAYOUT_FILE);
        if (file.exists()) {
            DebugLog.d(TAG, "getPartitionCustomizeLayoutFile path: " + MY_COMPANY_CUSTOMIZE_LAYOUT_FILE);
            return file;
        }
        file = new File(MY_CARRIER_CUSTOMIZE_LAYOUT_FILE);
        if (file.exists()) {
            DebugLog.d(TAG, "getPartitionCustomizeLayoutFile path: " + MY_CARRIER_CUSTOMIZE_LAYOUT_FILE);
            return file;
        }
        return null;
    }
}
