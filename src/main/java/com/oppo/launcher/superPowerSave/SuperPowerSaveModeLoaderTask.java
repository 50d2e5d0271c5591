/*
 * Loads the launcher model for super power save mode inside one loader transaction. It first drops
 * the icon cache if the stored icon dark flag changed. It then collects launcher activities for
 * the default and multi-app users into mUserAndLaiHashMap, decides whether theme icons have a
 * bright background, refreshes the default apps, and builds and binds the desktop list. Last, it
 * fills and binds the all-apps list. Every later step reads that map, and loadAllApps reuses items
 * from mDesktopList, so the order in run matters. A stop between steps raises
 * CancellationException, which run swallows, and the transaction is then closed without commit.
 */
package com.oppo.launcher.superPowerSave;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.AppFilter;
import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.icons.ColorLauncherActivityCachingLogic;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ColorSuperPowerSaveLoaderResults;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.PackageManagerHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.NewUpdatedAppsManager;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveAppsManager;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveItemInfo;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveModelItemInfo;
import com.oppo.launcher.theme.LauncherIconConfig;
import com.oppo.launcher.theme.ThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

public class SuperPowerSaveModeLoaderTask extends LoaderTask {
    private final static String TAG = "SuperPowerSaveModeLoaderTask";

    //使用这些内置应用去计算 iconBrightBackground
    private final static String[] DEFAULT_BITMAP_RATIO_PKG =
            {"com.android.settings",
                    "com.oppo.camera",
                    "com.coloros.alarmclock",
                    };
    /**
     * Shared preference key that holds the last icon dark state (1 dark, 0 not), so the icon cache
     * is cleared only when that state changes.
     */
    private final static String PREF_ICON_DARK_FLAG = "icon_dark_flag";
    /**
     * Density passed to LauncherActivityInfo.getIcon when sampling the reference icons.
     */
    private final static int DEFAULT_DENSITY = 3;
    /**
     * Compared with the mean icon ratio: a mean above 70 counts as a bright background, and
     * exactly 70 or below counts as dark.
     */
    private final static int BRIGHT_BACKGOUND_RATIO_PERCENT = 70;

    /**
     * Created in the constructor and cast to ColorAppFilter wherever apps are filtered.
     */
    private AppFilter mAppFilter;
    private NewUpdatedAppsManager mNewUpdatedAppsManager = null;

    /**
     * Desktop items rebuilt on each run by loadDesktopApps; loadAllApps looks components up here
     * so a matching app is the same object in both lists.
     */
    private ArrayList<AppInfo> mDesktopList = new ArrayList<>();
    /**
     * Ratio per reference package keyed by package name; a package found for both users is stored
     * once, because the second put overwrites the first.
     */
    private HashMap<String, Float> mBitmapRatioHashMap = new HashMap<>();

    //记录user_group 和 activityList
    private HashMap<UserHandle, List<LauncherActivityInfo>> mUserAndLaiHashMap = new HashMap<>();

    public SuperPowerSaveModeLoaderTask(LauncherAppState app, AllAppsList bgAllAppsList, BgDataModel dataModel,
          LoaderResults results) {
        super(app, bgAllAppsList, dataModel, results);

        mAppFilter = AppFilter.newInstance(app.getContext());
    }

    @Override
    public void run() {
        // Checking mStopped under the task's lock lets a stop requested before run starts skip all
        // loading.
        synchronized (this) {
            // Skip fast if we are already stopped.
            if (mStopped) {
                return;
            }
        }
        DebugLog.d(TAG,"SuperPowerSaveModeLoaderTask run.");

        // Try-with-resources closes the transaction whether it is committed or left by a
        // cancellation.
        try (LauncherModel.LoaderTransaction transaction = mApp.getModel().beginLoader(this)) {

            ColorLauncherModel model = (ColorLauncherModel) mApp.getModel();

            if (model instanceof ColorLauncherModel) {
                // New-updated package names are loaded before any item is built; a null manager is
                // only logged and loading goes on.
                mNewUpdatedAppsManager = model.getNewUpdatedAppsManager();
                if (mNewUpdatedAppsManager != null) {
                    mNewUpdatedAppsManager.loadNewUpdatedAppPkgNames();
                } else {
                    DebugLog.d(TAG,"SuperPowerSaveModeLoaderTask run. mNewUpdatedAppsManager is null.");
                }
            }
            // Runs before any icon lookup, so icons loaded later come from a cleared cache when
            // the dark state has changed.
            clearIconsCacheAndDb(mApp.getContext());

            // Fills mUserAndLaiHashMap, which the brightness check, default-app update, desktop
            // and all-apps steps all read.
            loadAppActivityInfo();

            // verifyNotStopped throws CancellationException once the task is stopped, which ends
            // run before anything else is bound.
            verifyNotStopped();

            calucateBrightState();

            // Runs before loadDesktopApps, which builds its list from SuperPowerSaveAppsManager's
            // default apps.
            updateDefaultApps(mApp.getContext());

            verifyNotStopped();

            loadDesktopApps();
            ((ColorSuperPowerSaveLoaderResults) mResults).bindSuperPowerDesktopApps(mDesktopList);
            // Must follow loadDesktopApps because it reuses desktop items for matching components.
            loadAllApps();
            verifyNotStopped();
            mResults.bindAllApps();

            // Clear the bg data model to reduce the memory footprint of the loader.
            mBgDataModel.clear();
            // Reached only if no step was cancelled.
            transaction.commit();
        } catch (CancellationException e) {
            // Loader stopped, ignore
        }
    }

    /**
     * Both checks get only the default user's activity list, which is null when that user had no
     * launcher activities or was not among the profiles.
     */
    private void updateDefaultApps(Context context) {
        SuperPowerSaveAppsManager.checkWeatherNeedToUpdateDefaultPackage(context, mUserAndLaiHashMap.get(MultiAppManager.DEFAULT_USER_HANDLE));
        //确认是否需要再次update Default Package
        SuperPowerSaveAppsManager.checkIfNeedUpdateAgain(context, mUserAndLaiHashMap.get(MultiAppManager.DEFAULT_USER_HANDLE));
        //设置默认应用位置
        SuperPowerSaveAppsManager.initDefaultLocation(context);
    }

    //添加智省模式默认的应用
    private void loadDesktopApps() {
        // For every loaded user, each default app is compared with each activity. An activity is
        // added when package, class and user id all match and the filter shows it. A default app
        // listed twice is therefore added twice.
        SuperPowerSaveAppsManager saveAppsManager = new SuperPowerSaveAppsManager(mApp.getContext());
        ArrayList<SuperPowerSaveModelItemInfo> defaultApps = saveAppsManager.initWorkSpaceAppList();

        final Context context = mApp.getContext();
        final ColorAppFilter appFilter = (ColorAppFilter) mAppFilter;

        // Cleared first so a repeated run does not append duplicates.
        mDesktopList.clear();

        for (Map.Entry<UserHandle, List<LauncherActivityInfo>> entry : mUserAndLaiHashMap.entrySet()) {
            final UserHandle user = entry.getKey();
            final List<LauncherActivityInfo> allActivityList = entry.getValue();

            if (allActivityList == null || allActivityList.size() == 0) {
                continue;
            }

            if (user == null) {
                continue;
            }

            // Quiet mode is read once per user and passed into every item built for that user.
            boolean quietModeEnabled = mUserManager.isQuietModeEnabled(user);
            for (SuperPowerSaveModelItemInfo defaultApp : defaultApps) {
                for (LauncherActivityInfo info : allActivityList) {
                    if (info == null) {
                        continue;
                    }
                    ComponentName name = info.getComponentName();
                    if (name == null) {
                        continue;
                    }
                    if (defaultApp == null) {
                        continue;
                    }
                    // Example: a default app with package P, class C and user id 0 matches P/C
                    // only under the user whose identifier is 0; the same component under the
                    // multi-app user is skipped.
                    if (name.getPackageName().equals(defaultApp.packageName)
                            && name.getClassName().equals(defaultApp.className)
                            && defaultApp.userIdentifier == user.getIdentifier()
                            && appFilter.shouldShowApp(name, user)) {
                        SuperPowerSaveItemInfo appInfo = getAppShortcutInfo(context, info, quietModeEnabled, user);
                        mDesktopList.add(appInfo);
                    }
                }
            }
        }
    }

    /**
     * Only the default and multi-app users are kept. getActivityList with a null package returns
     * all launcher activities of the user, and users with a null or empty list are left out of the
     * map.
     */
    private void loadAppActivityInfo() {
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(mApp.getContext());
        mUserAndLaiHashMap.clear();

        for (final UserHandle user : mUserManager.getUserProfiles()) {
            if (MultiAppManager.DEFAULT_USER_HANDLE.equals(user) || MultiAppManager.MULTI_USER_HANDLE.equals(user)) {
                final List<LauncherActivityInfo> allActivityList = launcherApps.getActivityList(null, user);
                if (allActivityList == null || allActivityList.size() == 0) {
                    continue;
                }
                mUserAndLaiHashMap.put(user, allActivityList);
            }
        }
    }

    /**
     * Shown activities become all-apps items, reusing a desktop item when one matches. Activities
     * the filter hides go to DeepProtectedAppsManager if their package is protected. Returns the
     * activity infos in the same order their items were added.
     */
    @Override
    protected List<LauncherActivityInfo> loadAllApps() {
        final Context context = mApp.getContext();
        List<LauncherActivityInfo> launcherActivityInfoList = new ArrayList<>();

        final ColorAppFilter appFilter = (ColorAppFilter) mAppFilter;
        final DeepProtectedAppsManager deepProtectedAppsManager = DeepProtectedAppsManager.getInstance(context);

        // Cleared first, so data holds only this run's items.
        mBgAllAppsList.clear();

        for (Map.Entry<UserHandle, List<LauncherActivityInfo>> entry : mUserAndLaiHashMap.entrySet()) {

            final UserHandle user = entry.getKey();
            final List<LauncherActivityInfo> allActivityList = entry.getValue();

            if (allActivityList == null || allActivityList.size() == 0) {
                continue;
            }

            boolean quietModeEnabled = mUserManager.isQuietModeEnabled(user);

            for (LauncherActivityInfo info : allActivityList) {
                if (info == null) {
                    continue;
                }
                final ComponentName componentName = info.getComponentName();
                // Hidden activities never reach the all-apps list; protected ones are passed on as
                // a WorkspaceItemInfo whose title and icon come from the icon cache.
                if (!appFilter.shouldShowApp(componentName, user)) {
                    final String pkgName = componentName != null ? componentName.getPackageName() : null;
                    if (deepProtectedAppsManager.isPackageProtected(pkgName, user)) {
                        SuperPowerSaveItemInfo powerAppInfo = new SuperPowerSaveItemInfo(context, info, user);
                        powerAppInfo.title = ColorLauncherActivityCachingLogic.getActivityLabel(info);
                        WorkspaceItemInfo tmpItemInfo = new WorkspaceItemInfo();
                        tmpItemInfo.intent = powerAppInfo.intent;
                        tmpItemInfo.title = powerAppInfo.title;
                        tmpItemInfo.user = user;
                        tmpItemInfo.itemType = Favorites.ITEM_TYPE_APPLICATION;
                        mIconCache.getTitleAndIcon(tmpItemInfo, info, false);
                        deepProtectedAppsManager.addItem(tmpItemInfo);
                    }
                    continue;
                }
                //item 放入带去重功能的LIST中,排重
                AppInfo addItem = null;
                // If several desktop items match, the last one wins; with no match a new item is
                // built.
                for (AppInfo appInfo : mDesktopList) {
                    if (appInfo == null || componentName == null || appInfo.getTargetComponent() == null || appInfo.user == null) {
                        continue;
                    }
                    if (componentName.getClassName().equals(appInfo.getTargetComponent().getClassName())
                            && componentName.getPackageName().equals(appInfo.getTargetComponent().getPackageName())
                            && appInfo.user.getIdentifier() == user.getIdentifier()) {
                        addItem = appInfo;
                    }
                }
                if (addItem == null) {
                    addItem = getAppShortcutInfo(context, info, quietModeEnabled, user); //解析不是默认的activity
                }
                mBgAllAppsList.data.add(addItem);
                launcherActivityInfoList.add(info);
            }
        }

        // Flags are set after the list is filled: whether any profile is in quiet mode, whether
        // shortcuts permission is held, and whether MODIFY_QUIET_MODE is granted.
        mBgAllAppsList.setFlags(2, mUserManagerState.isAnyProfileQuietModeEnabled());
        mBgAllAppsList.setFlags(1, PackageManagerHelper.hasShortcutsPermission(mApp.getContext()));
        mBgAllAppsList.setFlags(
                4,
                mApp.getContext().checkSelfPermission("android.permission.MODIFY_QUIET_MODE") == PackageManager.PERMISSION_GRANTED);
        return launcherActivityInfoList;
    }

    /**
     * Builds a 1x1 desktop application item whose intent launches the activity's component. The
     * item is marked when its package is newly updated and takes its title and icon from the icon
     * cache. It is built with Process.myUserHandle, then its user is set to the given user.
     */
    private SuperPowerSaveItemInfo getAppShortcutInfo(Context context, LauncherActivityInfo info,
                                                      boolean quietModeEnabled, UserHandle user) {
        Intent intent = new Intent();
        intent.setComponent(info.getComponentName());
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperPowerSaveItemInfo appShortcutItemInfo = new SuperPowerSaveItemInfo(info, Process.myUserHandle(), quietModeEnabled);
        appShortcutItemInfo.itemType = Favorites.ITEM_TYPE_APPLICATION;
        appShortcutItemInfo.container = Favorites.CONTAINER_DESKTOP;
        appShortcutItemInfo.user = user;
        appShortcutItemInfo.intent = intent;
        appShortcutItemInfo.spanX = 1;
        appShortcutItemInfo.spanY = 1;
        //add new icon flag
        // add for new updated apps.
        String pkgName = info.getComponentName().getPackageName();
        if (!TextUtils.isEmpty(pkgName)) {
            appShortcutItemInfo.mIsNewUpdated = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(pkgName);
        }

        mIconCache.getTitleAndIcon(appShortcutItemInfo, info, false);
        SuperPowerSaveItemInfo.updateRuntimeFlagsForActivityTarget(appShortcutItemInfo, info);
        // Use the fallback title if there is no user visible label
        if (TextUtils.isEmpty(appShortcutItemInfo.title) && info.getComponentName() != null) {
            appShortcutItemInfo.title = info.getComponentName().getClassName();
        }
        appShortcutItemInfo.componentName = info.getComponentName();
        // The content description is the title badged for the item's user.
        appShortcutItemInfo.contentDescription = context
                .getPackageManager().getUserBadgedLabel(appShortcutItemInfo.title, appShortcutItemInfo.user);
        return appShortcutItemInfo;
    }

    /**
     * With the default theme the bright flag is set false without sampling. Otherwise the icons of
     * the three reference packages are sampled at DEFAULT_DENSITY, and the average of their
     * non-zero ratios decides the flag stored in SuperPowerModeManager.
     */
    private void calucateBrightState() {
        if (ThemeUtil.isDefaultTheme()) {
            SuperPowerModeManager manager = SuperPowerModeManager.getInstance(mApp.getContext());
            manager.setIconBrightBackground(false);
            DebugLog.d(TAG, "calucateBrightState, isDefaultTheme.");
            return;
        }
        mBitmapRatioHashMap.clear();

        final int needCompareSize = DEFAULT_BITMAP_RATIO_PKG.length;

        for (Map.Entry<UserHandle, List<LauncherActivityInfo>> entry : mUserAndLaiHashMap.entrySet()) {

            final List<LauncherActivityInfo> allActivityList = entry.getValue();

            if (allActivityList == null || allActivityList.size() == 0) {
                continue;
            }

            // Scanning stops as soon as each reference package has a ratio.
            if (mBitmapRatioHashMap.size() == needCompareSize) {
                break;
            }

            for (LauncherActivityInfo info : allActivityList) {

                if (info == null) {
                    continue;
                }

                if (info.getComponentName() == null) {
                    continue;
                }

                if (mBitmapRatioHashMap.size() == needCompareSize) {
                    break;
                }

                for (String pkg : DEFAULT_BITMAP_RATIO_PKG) {
                    if (mBitmapRatioHashMap.size() == needCompareSize) {
                        break;
                    }
                    if (pkg.equals(info.getComponentName().getPackageName())) {
                        Drawable icon = info.getIcon(DEFAULT_DENSITY);
                        if (icon == null) {
                            // A missing icon skips only this package, so another activity of it
                            // can still supply a ratio.
                            continue;
                        }
                        Bitmap bitmap = Utilities.drawable2Bitmap(icon);
                        if (bitmap != null) {
                            try {
                                float ratio = Utilities.getBitmapRatio(bitmap);
                                mBitmapRatioHashMap.put(pkg, ratio);
                            } catch (Exception e) {
                                DebugLog.e(TAG, "calucateBrightState, e0 = " + e);
                            }
                        }
                    }
                }
            }
        }

        boolean iconBrightBackground = false;
        try {
            if (mBitmapRatioHashMap.size() > 0) {
                float ratio = 0f;
                int count = 0;
                for (Float r : mBitmapRatioHashMap.values()) {
                    // Null or zero ratios are left out of the mean. Example: 80, 0 and 65 give sum
                    // 145 and count 2, so the mean is 72.5, which is above 70 and marks the
                    // background bright.
                    if (r == null || r == 0.0f) {
                        continue;
                    }
                    ratio += r;
                    count++;
                }
                // If every ratio was zero or none was found, count stays 0 and the flag stays
                // false.
                if (count != 0) {
                    float ratioValue = (float) ratio / count;
                    iconBrightBackground = ratioValue > BRIGHT_BACKGOUND_RATIO_PERCENT;//>70 亮 <=70 暗
                    if (DebugLog.ASSERT_DEBUG) {
                        DebugLog.d(TAG, "sIconBrightBackground = " + iconBrightBackground + " ratio = " + ratio + " count = " + count + " (ratio / count) = " + ratioValue);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "calucateBrightState, e1 = " + e);
        }

        SuperPowerModeManager manager = SuperPowerModeManager.getInstance(mApp.getContext());
        manager.setIconBrightBackground(iconBrightBackground);
    }

    /**
     * Only when the theme icon config has loaded: the current dark icon state is compared with the
     * stored flag, which defaults to 0. On a change the icon cache and its database are cleared
     * and the new flag is saved. Example: the first run with dark icons reads 0, gets 1, clears
     * once and stores 1.
     */
    private void clearIconsCacheAndDb(Context context) {
        //当主题配置加载完以后。才能够正确的判定图标的模式
        final Configuration configuration = context.getResources().getConfiguration();
        final boolean loaded = LauncherIconConfig.isIconConfigLoaded();//主题配置表没有读完之前，会在模式判断的时候会出问题。
        if (configuration != null && loaded) {
            final boolean isDarkModeIcon = LauncherIconConfig.isDarkModeIcon();
            final int iconDarkFlag = isDarkModeIcon ? 1 : 0;
            int themeDarkFlag =
                    LauncherSharedPrefs.getInt(context, PREF_ICON_DARK_FLAG, 0);
            if (iconDarkFlag != themeDarkFlag) {
                //图标深色模式变化，直接删除icon cache。
                mApp.getIconCache().clearIconsCacheAndDb();
                LauncherSharedPrefs.putInt(context, PREF_ICON_DARK_FLAG, iconDarkFlag);
            }
        }
    }
}
