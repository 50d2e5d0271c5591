/*
 * Decides whether the app behind a launcher item may be shared as an APK file and, if it may,
 * returns its package name together with the installed APK file. It also passes share events on to
 * the statistics singleton. The helper holds no state and is created lazily as a single instance.
 */
package com.oppo.launcher.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.android.launcher3.model.data.ItemInfo;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;

import java.io.File;

public class ShareAppHelper {

    private static final String TAG = "ShareAppHelper";
    /**
     * An app with either bit set is preinstalled, including one updated later, and is never
     * offered for sharing.
     */
    private static final int MASK_SYSTEM_APP =
            ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;

    private ShareAppHelper() {

    }

    /**
     * The holder class is only loaded on the first getInstance call, and class initialization
     * guarantees the instance is created once.
     */
    private static class ShareAppHelperHolder {
        private static final ShareAppHelper INSTANCE = new ShareAppHelper();
    }

    public static ShareAppHelper getInstance() {
        return ShareAppHelperHolder.INSTANCE;
    }

    public void statsShareApk(Context context, String packageName) {
        LauncherStatistics.getInstance(context).statsShareApk(packageName);
    }

    /**
     * Returns null in every rejected case: the feature is off, an argument is null, the item has
     * no target component, the package is unknown, the app is a system app, the source path is
     * empty, or the path is not an existing regular file.
     */
    public Pair<String, File> getSharablePackageAndApkFile(
            Context context, ItemInfo info) {
        if (!FeatureOption.isSupportShareApk()) {
            return null;
        }
        if (context == null || info == null) {
            return null;
        }

        ComponentName componentName = info.getTargetComponent();
        if (componentName == null) {
            return null;
        }

        String packageName = componentName.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.w(TAG, "get app info failed: " + packageName);
        }
        if (appInfo == null) {
            return null;
        }

        if ((appInfo.flags & MASK_SYSTEM_APP) != 0) {
            return null;
        }

        if (TextUtils.isEmpty(appInfo.sourceDir)) {
            return null;
        }

        // Only the single file at sourceDir is returned.
        File file = new File(appInfo.sourceDir);
        if (file.exists() && file.isFile()) {
            return new Pair<>(packageName, file);
        }
        return null;
    }

}
