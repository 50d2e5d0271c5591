/*
 * Builds the locked and unlocked app lists for the lock setting screen and loads their icons.
 * fetchData classifies the current user's launcher activities on a single-thread executor. For the
 * owner user it also adds clone-app activities, then sorts both lists by name and posts them to
 * the main thread. loadApplicationIcon runs on the model looper, caches each drawable under its
 * "package#userId" key and posts the drawable to the main thread. The constructor fills the
 * installed-package snapshot that every later classification filters against.
 */
package com.coloros.quickstep.locksetting.contract;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.AppFilter;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.util.LooperExecutor;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.misc.ColorSpecialListHelper;
import com.coloros.quickstep.privacy.ColorPrivacyManager;
import com.coloros.quickstep.utils.Constants;
import com.coloros.quickstep.utils.LogUtils;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.sort.AppNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LockSettingModel implements LockSettingContract.Model {
    private static final String TAG = "LockSettingModel";
    /**
     * Packages and activity classes named in these constants are always left out of both lists.
     */
    public static final String PKG_ONEKEYLOCKSCREEN = "com.coloros.onekeylockscreen";
    public static final String ACTIVITY_DIALTACTSACTIVITYALIAS = "com.android.contacts.DialtactsActivityAlias";
    public static final String ACTIVITY_STK_2 = "com.android.stk.OppoStkLauncherActivity2";
    /**
     * Read and written only inside runnables posted to mWorker, so access stays on that one looper
     * thread.
     */
    protected final HashMap<String, Drawable> mAppIconsMap = new HashMap<>();
    /**
     * Filled once in the constructor, so an app installed later is excluded until a new model is
     * created.
     */
    private List<String> mInstalledAppPkgs = new ArrayList<>();
    /**
     * One thread, so overlapping fetchData calls run one after another in submission order.
     */
    private ExecutorService mIOExecutor = Executors.newFixedThreadPool(1);
    /**
     * Every listener callback is run through this executor, so listeners can touch views.
     */
    private LooperExecutor mMainExecutor = new LooperExecutor(Looper.getMainLooper());
    private Context mContext;
    private Handler mWorker;

    public LockSettingModel() {
        mContext = AppGlobals.getInitialApplication().getApplicationContext();
        mWorker = new Handler(com.android.launcher3.util.Executors.MODEL_EXECUTOR.getLooper());
        // Runs on the constructing thread and queries PackageManager synchronously before the
        // constructor returns.
        loadAllInstalledApp();
    }

    private void loadAllInstalledApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            LogUtils.d(TAG, "loadAllInstalledApp() resolveInfos.size = " + resolveInfos.size());
            // A package with several launcher activities is added once per activity. This is
            // harmless, because the list is only read with contains.
            resolveInfos.stream().filter(info -> info != null && info.activityInfo != null
                    && info.activityInfo.applicationInfo != null)
                    .map(info -> info.activityInfo.packageName).forEach(mInstalledAppPkgs::add);
        }
    }

    @Override
    public void fetchData(OnFetchDataResultListener listener) {
        mIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LauncherApps launcherApps = (LauncherApps) mContext.getSystemService(
                        Context.LAUNCHER_APPS_SERVICE);
                ColorLockManager colorLockManager = ColorLockManager.getInstance(mContext);
                ArrayList<AppEntry> lockedList = new ArrayList<AppEntry>();
                ArrayList<AppEntry> unLockedList = new ArrayList<AppEntry>();
                // When the current user has no launcher activities, the listener has already been
                // given (null, null), so nothing else is sent.
                if (!classifyLauncherApps(launcherApps, colorLockManager, lockedList, unLockedList, listener)) {
                    return;
                }
                // Clone entries are added to the same lists, and the boolean result is not used.
                clasifyMultiApp(launcherApps, colorLockManager, lockedList, unLockedList);
                // Sorting happens after both passes, so clone entries end up mixed among the
                // primary ones by name.
                Collections.sort(lockedList, AppNameComparator.COMPLEX_COMPARATOR);
                Collections.sort(unLockedList, AppNameComparator.COMPLEX_COMPARATOR);
                updateData(listener, lockedList, unLockedList);
            }
        });
    }

    private boolean clasifyMultiApp(LauncherApps launcherApps, ColorLockManager colorLockManager, ArrayList<AppEntry> lockedList,
                                    ArrayList<AppEntry> unLockedList) {
        // Clone apps are collected only when the owner user is in the foreground.
        if (ActivityManager.getCurrentUser() != UserHandle.USER_OWNER) {
            return false;
        }
        List<String> multiAppList = MultiAppManager.getInstance().getMultiAppList(UserHandle.USER_OWNER);
        // The clone user is not queried at all when no package has a clone.
        if (multiAppList == null || multiAppList.isEmpty()) {
            return false;
        }
        // clone apps live in user 999
        List<LauncherActivityInfo> clonelaunchers = getActivityList(launcherApps, null,
                new UserHandle(Constants.USER_MULTIAPP));
        if (clonelaunchers == null || clonelaunchers.isEmpty()) {
            return false;
        }
        // Entries get the multi-app user id, so their keys differ from the primary copies and the
        // duplicate check does not drop them.
        classifyApp(clonelaunchers, colorLockManager, lockedList, unLockedList, Constants.USER_MULTIAPP);
        return true;
    }

    private boolean classifyLauncherApps(LauncherApps launcherApps, ColorLockManager colorLockManager, ArrayList<AppEntry> lockedList,
                                         ArrayList<AppEntry> unLockedList, OnFetchDataResultListener listener) {
        UserHandle currentUser = android.os.Process.myUserHandle();
        // A null package asks for every launcher activity of that user.
        List<LauncherActivityInfo> launchers = getActivityList(launcherApps, null, currentUser);
        if (launchers == null || launchers.isEmpty()) {
            LogUtils.d(TAG, "DesktopShortcutMenuAppFetcher -- doInBackground packages = null");
            // The listener must accept null lists, which signal that nothing could be listed.
            updateData(listener, null, null);
            return false;
        }
        classifyApp(launchers, colorLockManager, lockedList, unLockedList, currentUser.getIdentifier());
        return true;
    }

    private List<LauncherActivityInfo> getActivityList(LauncherApps launcherApps, String pkgName, UserHandle userHandle) {
        List<LauncherActivityInfo> userLaunchers = null;
        try {
            // Any exception is logged and turned into null, which callers handle the same as an
            // empty result.
            userLaunchers = launcherApps.getActivityList(pkgName, userHandle);
        } catch (Exception e) {
            LogUtils.d(TAG, "getActivityList: " + e);
        }

        return userLaunchers;
    }

    private void classifyApp(List<LauncherActivityInfo> userLaunchers, ColorLockManager colorLockManager, ArrayList<AppEntry> lockedList,
                             ArrayList<AppEntry> unLockedList, int userId) {
        for (LauncherActivityInfo appInfo : userLaunchers) {
            String pkgName = appInfo.getComponentName().getPackageName();
            // Because the duplicate check covers both lists, a package with several launcher
            // activities gives one entry per user.
            if (canExcludeApp(appInfo, userId, lockedList, unLockedList)) {
                continue;
            }
            AppEntry entry = new AppEntry(appInfo, userId);
            // Lock state is looked up per package and user, so a primary app and its clone can
            // differ.
            boolean isLocked = colorLockManager.isApplocked(pkgName, userId);
            if (!isLocked) {
                entry.setLocked(false);
                unLockedList.add(entry);
            } else {
                entry.setLocked(true);
                lockedList.add(entry);
            }
        }
    }

    /**
     * Returns true at the first rule that matches. Local string checks come first, then the
     * duplicate scan, then queries to the lock manager, special list, privacy manager and app
     * filter. The app filter is always asked about the process's own user, whatever userId is.
     */
    private boolean canExcludeApp(LauncherActivityInfo appInfo, int userId, ArrayList<AppEntry> lockedList, ArrayList<AppEntry> unLockedList) {
        ComponentName componentName = appInfo.getComponentName();
        String pkgName = componentName.getPackageName();
        String className = appInfo.getName();
        if (TextUtils.isEmpty(pkgName)) {
            return true;
        }
        if (!mInstalledAppPkgs.contains(pkgName)) {
            return true;
        }
        if (ACTIVITY_DIALTACTSACTIVITYALIAS.equals(className)) {
            return true;
        }
        if (ACTIVITY_STK_2.equals(className)) {
            return true;
        }
        if (PKG_ONEKEYLOCKSCREEN.equals(pkgName)) {
            return true;
        }

        // The lists are passed in the reverse order of the parameter names, but isRepeated
        // searches both, so the result is the same.
        if (isRepeated(pkgName, lockedList, unLockedList, userId)) {
            return true;
        }

        if (!ColorLockManager.getInstance(mContext).isAppLockable(pkgName, null)) {
            return true;
        }

        if (ColorSpecialListHelper.getInstance().isForceExludedTask(pkgName, className)) {
            return true;
        }

        if (ColorPrivacyManager.getInstance().isHiddenPkg(pkgName, userId)) {
            return true;
        }

        boolean shouldShow = AppFilter.newInstance(mContext).shouldShowApp(pkgName, android.os.Process.myUserHandle());
        if (!shouldShow) {
            LogUtils.d(TAG, "canExcludeApp: not show packageName = " + pkgName);
            return true;
        }

        return false;
    }

    private boolean isRepeated(String pkgName, List<AppEntry> unLockedList, List<AppEntry> lockedList, int userId) {
        // Builds the key the same way AppEntry does. For example, "com.example" and user 999 give
        // "com.example#999".
        String pkg = pkgName + "#" + userId;
        // Scans each list from the end and stops at the first key match.
        for (int i = unLockedList.size() - 1; i >= 0; i--) {
            if (pkg.equals(unLockedList.get(i).mPkgFormatStr)) {
                return true;
            }
        }
        for (int i = lockedList.size() - 1; i >= 0; i--) {
            if (pkg.equals(lockedList.get(i).mPkgFormatStr)) {
                return true;
            }
        }
        return false;
    }

    private void updateData(OnFetchDataResultListener listener, ArrayList<AppEntry> lockedList,
                            ArrayList<AppEntry> unLockedList) {
        // Both the normal result and the (null, null) case reach the listener on the main looper.
        mMainExecutor.execute(() -> listener.onFetchDataResult(lockedList,
                unLockedList));
    }

    @Override
    public void loadApplicationIcon(OnIconLoadListener listener, String pkgFormatStr, LauncherActivityInfo appInfo) {
        mWorker.post(() -> {
            // When appInfo is null, the method returns without posting anything, so the listener
            // is never called for that request.
            if (appInfo == null || mContext == null) {
                LogUtils.d(TAG, "loadApplicationIcon -- info||mContext is null");
                return;
            }

            Drawable appIcon = mAppIconsMap.get(pkgFormatStr);
            // On a cache hit, the launcher icon cache and the list-icon conversion are both
            // skipped.
            if (appIcon == null) {
                try {
                    LauncherAppState launcherAppState = LauncherAppState.getInstance(mContext);
                    if (null != launcherAppState) {
                        IconCache iconCache = launcherAppState.getIconCache();
                        if (null != iconCache) {
                            appIcon = new BitmapDrawable(iconCache.getIcon(appInfo, false));
                        }
                    }
                    LogUtils.d(TAG, "run: componentName = " + appInfo.getComponentName() + " icon = " + appIcon);
                } catch (Exception e) {
                    LogUtils.d(TAG, "getApplicationIcon packageName = " + pkgFormatStr + ", e = " + e);
                }
                // This runs even when loading failed and appIcon is still null, and its result is
                // stored whatever it is. A stored null reads back as a miss, so that key is tried
                // again next time.
                appIcon = Utilities.getDrawableForListIcon(mContext, appIcon);
                mAppIconsMap.put(pkgFormatStr, appIcon);
            }
            // Each request gets exactly one callback on the main thread, whether the icon came
            // from the cache or was just loaded.
            updateIcon(appIcon, listener);
        });
    }

    private void updateIcon(Drawable icon, OnIconLoadListener listener) {
        mMainExecutor.execute(() -> {
            listener.onIconLoad(icon);
        });
    }

    /**
     * Package-private, so only callers in this package can implement it.
     */
    interface OnIconLoadListener {
        void onIconLoad(Drawable appIcon);
    }

    /**
     * The two lists are delivered together, and both are null when the current user has no
     * launcher activities.
     */
    public interface OnFetchDataResultListener {
        void onFetchDataResult(ArrayList<AppEntry> lockedList, ArrayList<AppEntry> unLockedList);
    }
}
