/*
 * Keeps one process-wide list of package names that support number badges. The list comes either
 * from an asset list or from a caller, and every access synchronizes on the list itself. After
 * either load path sets the updated flag, checkBadgeDatabase reads package names from the badge
 * content provider. It then deletes each package's rows when the name is not in the list, using
 * isPackageInBadgeSupportList for the test. PackageUserUidKey adds an app uid to a package/user
 * key and can be built straight from a status bar notification.
 */
package com.android.launcher3.dot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.android.launcher3.util.PackageUserKey;
import com.oppo.launcher.BadgeProvider;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherAssetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Color Dot Utility.
 */

public class DotUtils {
    private static final String TAG = "DotUtils";

    /**
     * Shared across threads. The list object also serves as the lock for every read and write in
     * this class.
     */
    public static final ArrayList<String> sNumberBadgeSupportPackageList = new ArrayList<>();
    // Set true once the package list has been loaded from the asset or set explicitly.
    private static boolean sHasBadgeSupportPackagesUpdated = false;

    public static class PackageUserUidKey extends PackageUserKey {

        public int mAppUid;

        public PackageUserUidKey(String packageName, UserHandle user, int appUid) {
            super(packageName, user);
            mAppUid = appUid;
        }

        /**
         * Package name, user and uid all come from the same notification.
         */
        public static PackageUserUidKey fromNotification(StatusBarNotification statusBarNotification) {
            return new PackageUserUidKey(statusBarNotification.getPackageName(),
                    statusBarNotification.getUser(), statusBarNotification.getUid());
        }

        @Override
        public void updatePackageAndAppUid(String packageName, int appUid) {
            // Overwrites the inherited package name along with the uid, so one key object can be
            // repointed to another package.
            mPackageName = packageName;
            mAppUid = appUid;
        }

        @Override
        public int getAppUid() {
            return mAppUid;
        }

        @Override
        public String toString() {
            return "PUUkey:[" + "pkg=" + mPackageName + "," + "user=" + mUser + "," + "Uid="
                    + mAppUid + "]";
        }
    }

    /**
     * Reloads the number badge package list from the asset and cleans up the badge database.
     *
     * @param context the context.
     */
    public static void onBadgeSupportPackagesUpdated(final Context context) {
        // Load, flag, then clean, so the database check runs against the freshly loaded list.
        initBadgeSupportPackageListFromAsset();
        sHasBadgeSupportPackagesUpdated = true; // update sHasBadgeSupportPackagesUpdated flag.

        checkBadgeDatabase(context);
    }

    /**
     * Init/Update the number supported package list from the asset.
     */
    public static void initBadgeSupportPackageListFromAsset() {
        synchronized (sNumberBadgeSupportPackageList) {
            // Cleared before reloading. If the asset list turns out null or empty, the list stays
            // empty and the later check deletes rows for every named package.
            sNumberBadgeSupportPackageList.clear();
            ArrayList<String> badgeSupportList =
                    LauncherAssetManager.getBadgeSupportList();
            // Entry format: package/activityName
            if (badgeSupportList != null && !badgeSupportList.isEmpty()) {
                String separator = System.getProperty("file.separator");
                for (String badgeSupportItem : badgeSupportList) {
                    String[] items = badgeSupportItem.split(separator);
                    // For "pkg.name/.Main" the split gives ["pkg.name", ".Main"] and "pkg.name" is
                    // kept. Entries with no separator, or with more than one, are skipped.
                    if (items.length == 2) {
                        // add package name
                        sNumberBadgeSupportPackageList.add(items[0]);
                    }
                }
            } else {
                DebugLog.w(TAG, "initBadgeSupportPackageListFromAsset badgeSupportList = "
                        + badgeSupportList);
            }
            DebugLog.d(TAG, "initBadgeSupportPackageListFromAsset -- sNumberBadgeSupportPackageList.size = "
                    + sNumberBadgeSupportPackageList.size());
        }
    }

    /**
     * Set the Badge-Supported package list.
     *
     * @param packageList The number supported package list
     */
    public static void setBadgeSupportPackageList(final Context context,
                                                  final List<String> packageList) {
        // A null or empty list leaves the previous list, the flag and the database untouched,
        // unlike the asset path.
        if (packageList == null || packageList.isEmpty()) {
            DebugLog.d(TAG, "setBadgeSupportPackageList -- badgeNumberSupportList is null!");
            return;
        }
        synchronized (sNumberBadgeSupportPackageList) {
            sNumberBadgeSupportPackageList.clear();
            sNumberBadgeSupportPackageList.addAll(packageList);
            DebugLog.d(TAG, "setBadgeSupportPackageList -- sNumberBadgeSupportPackageList.size = "
                    + sNumberBadgeSupportPackageList.size());
        }
        sHasBadgeSupportPackagesUpdated = true;

        checkBadgeDatabase(context);
    }

    /**
     * Get the Badge-Supported List.
     */
    public static ArrayList<String> getNumberBadgeSupportPackageList() {
        synchronized (sNumberBadgeSupportPackageList) {
            // Returns the shared list object itself, so later loads change what earlier callers
            // hold.
            return sNumberBadgeSupportPackageList;
        }
    }

    /**
     * Whether the package list has been loaded or set.
     */
    public static boolean hasBadgeSupportPackagesUpdated() {
        return sHasBadgeSupportPackagesUpdated;
    }

    /**
     * Deletes badge rows of packages that are not in the supported package list.
     */
    private static void checkBadgeDatabase(final Context ct) {
        // Without a context or resolver, the cleanup is skipped and only a log entry is written.
        if (ct == null) {
            DebugLog.w(TAG, "checkBadgeDatabase -- context is null!");
            return;
        }
        ContentResolver cr = ct.getContentResolver();
        if (cr == null) {
            DebugLog.e(TAG, "checkBadgeDatabase cr = null");
            return;
        }
        Cursor c = null;

        try {
            c = cr.query(BadgeProvider.BadgeItems.CONTENT_URI, new String[]{"app_package_name"},
                    null, null, null, null);
            if (c != null && c.getCount() > 0) {
                // Names are collected first and deleted only after the cursor walk ends. A package
                // found in several rows is queued once per row, and its later deletes match
                // nothing.
                ArrayList<String> badgePackageNeedDelete = new ArrayList<>();

                int packageIndex = c.getColumnIndex("app_package_name");
                while (c.moveToNext()) {
                    String packageName = c.getString(packageIndex);

                    // Rows with an empty package name are never deleted.
                    if (!TextUtils.isEmpty(packageName) && !isPackageInBadgeSupportList(packageName)) {
                        badgePackageNeedDelete.add(packageName);
                    }
                }

                if (badgePackageNeedDelete.size() > 0) {
                    for (String packageName : badgePackageNeedDelete) {
                        DebugLog.d(TAG,
                                "checkBadgeDatabase, to be delete from database : package = "
                                        + packageName);
                        String packageWhere = "app_package_name=?";
                        // Removes every row for that package in a single call.
                        cr.delete(BadgeProvider.BadgeItems.CONTENT_URI, packageWhere, new String[]{packageName});
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed. The cursor is still closed in the finally
            // block.
            DebugLog.e(TAG, "checkBadgeDatabase --- e = " + e);
        } finally {
            if (c != null) c.close();
        }
    }


    public static boolean isPackageInBadgeSupportList(String packageName) {
        // A null or empty name is never treated as supported.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        synchronized (sNumberBadgeSupportPackageList) {
            return sNumberBadgeSupportPackageList.contains(packageName);
        }
    }
}
