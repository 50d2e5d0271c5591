/*
 * Extends the base launcher model with multi-app user handling, extra broadcast actions, badge
 * ("green point") updates and synchronous queries against the background data model. Each query
 * wraps its read of mBgDataModel in a task on mWorkHandleExecutor, which runs on the model
 * executor's looper, and blocks the caller on the Future. Callers get a timeout-bounded answer, or
 * a fallback value when the wait fails. Package events for the multi-app user are routed to
 * PackageUpdatedTask instances built with MultiAppManager.MULTI_USER_HANDLE instead of the base
 * handlers. A user-unlock broadcast for user 0 can start a self-rescheduling poll that waits for
 * the multi-app user to unlock.
 */
package com.android.launcher3;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.util.MutableInt;

import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.AddWidgetProviderCallable;
import com.android.launcher3.model.AddWidgetProviderCallableResult;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ColorUserUnlockedTask;
import com.android.launcher3.model.PackageUpdatedTask;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;
import com.heytap.compat.a.a.c;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.DefaultWorkspaceHelper;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherAssetManager;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.NewUpdatedAppsManager;
import com.oppo.launcher.PackageDeleteManager;
import com.oppo.launcher.badge.BadgeDataProviderCompat;
import com.oppo.launcher.pool.ThreadPoolManager;
import com.oppo.launcher.shimmer.IconShimmerManager;
import com.oppo.launcher.superPowerSave.SuperPowerModeManager;
import com.oppo.launcher.uninstall.ForbiddenUninstallAppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ColorLauncherModel extends LauncherModel implements NewUpdatedAppsManager.IGreenPointAppsUpdateCallback {
    private static final String TAG = "ColorLauncherModel";

    // for multi-app unify to syc the multi-app user unlocked event.
    static final String MULTI_APP_USER_UNLOCKED = "oppo.intent.action.MULTI_APP_USER_UNLOCKED";

    // check whether any ROM config files are getting the newest update
    static final String ROM_UPDATE_CONFIG_SUCCESS = "oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS";

    // the names of config files that will be updated
    private static final String ROM_UPDATE_CONFIG_LIST = "ROM_UPDATE_CONFIG_LIST";
    // UI engine package; the launcher restarts itself when it changes
    private static final String ENGINE_PACKNAME = "com.color.uiengine";

    /**
     * Floor for the poll delay and the amount it shrinks by on each poll in checkMultiAppUnlock.
     */
    private static final long MIN_QUERY_USER_UNLOCK_DELAY = 1 * 1000;

    /**
     * Upper bound on the summed poll delays; once mQueryTimes passes it, the poll stops
     * rescheduling.
     */
    private static final long QUERY_TIMES_LIMIT = 30 * 1000;

    /**
     * Cleared the first time a UI-engine package change schedules the exit, so System.exit is
     * posted at most once per instance.
     */
    private boolean mExitFlag = true;

    /**
     * Main-thread callers wait 4 seconds for a model query; other threads wait 4 * 5 = 20 seconds.
     */
    private static final int MAIN_THREAD_TIME_OUT_SECOND = 4;
    private static final int WORK_THREAD_TIME_OUT_SECOND = 4 * 5;

    private NewUpdatedAppsManager mNewUpdatedAppsManager = null;
    /**
     * Starting poll delay in milliseconds. checkMultiAppUnlock lowers it as the poll runs and
     * never resets it.
     */
    private long mQueryDelay = 4 * 1000;

    /**
     * Running total of poll delays. It is never reset, so later polls start from the accumulated
     * value.
     */
    private long mQueryTimes = 0;

    /**
     * True between the restore-start and restore-end broadcasts; while set, badge additions are
     * dropped.
     */
    private boolean mIsAppRestoring = false;
    /**
     * Only written by setCloudRecoveryState and read by isCloudRecoveryStarted.
     */
    private boolean mIsCloudRecoveryStarted = false;

    /**
     * Explicit service intent, resolved lazily once and then reused as a template for each
     * notification.
     */
    private Intent mIconLaunchServiceIntent;
    /**
     * Runs tasks on the model executor's looper, so reads of mBgDataModel here are serialized with
     * model updates on that looper.
     */
    private ExecutorService mWorkHandleExecutor;

    ColorLauncherModel(LauncherAppState app,
                       IconCache iconCache, AppFilter appFilter) {
        super(app, iconCache, appFilter);
        // Only a ColorAppFilter gets init() here; other filters are used as given.
        if (appFilter instanceof ColorAppFilter) {
            ((ColorAppFilter) appFilter).init();
        }

        mNewUpdatedAppsManager = NewUpdatedAppsManager.getInstance();
        // Registers this model for badge add/remove callbacks.
        mNewUpdatedAppsManager.setCallback(this);

        mWorkHandleExecutor = new LooperExecutor(Executors.MODEL_EXECUTOR.getLooper());
    }

    /**
     * Returns null right away if the model is not loaded. Unlike the other queries, a timeout,
     * interruption or task failure is thrown to the caller instead of being logged and swallowed.
     */
    public AddWidgetProviderCallableResult preAddWidgetProviderInWorkHandler(
            ComponentName provider, UserHandle user, LauncherAppWidgetHost host) throws ExecutionException, InterruptedException, TimeoutException {
        if (!isModelLoaded()) {
            DebugLog.w(TAG, "launcher is loading, can't add any widget on workspace, provider = " + provider);
            return null;
        }

        AddWidgetProviderCallable callable =
                new AddWidgetProviderCallable(mApp, mBgDataModel, provider, user, host);
        // Blocks for at most getTimeOutSeconds() while AddWidgetProviderCallable runs on the model
        // looper.
        return mWorkHandleExecutor.submit(callable).get(getTimeOutSeconds(), TimeUnit.SECONDS);
    }

    private int getTimeOutSeconds() {
        // Compares the main looper with the current thread's looper; a thread with no looper
        // counts as non-main.
        final boolean isMainThread = (Looper.getMainLooper() == Looper.myLooper());
        if (isMainThread) {
            return MAIN_THREAD_TIME_OUT_SECOND;
        }

        return WORK_THREAD_TIME_OUT_SECOND;
    }

    /**
     * Returns the screen's position in workspaceScreens, or -1 if the screen is absent or the
     * query fails. Unlike its siblings, this method waits on future.get() with no timeout.
     */
    public int getScreenIndexById(int screenId) {
        Future<Integer> future = mWorkHandleExecutor.submit(
                () -> mBgDataModel.workspaceScreens.indexOf(screenId));

        try {
            return future.get();
        } catch (Exception e) {
            DebugLog.w(TAG, "getScreenIndexById, exception = " + e + ", screenId = " + screenId);
        }

        return -1;
    }

    /**
     * Returns true only when the pinned shortcut count for the item's ShortcutKey exists and is
     * above zero. Returns false on no entry, on an empty map, or on a timeout.
     */
    public boolean isShortcutExist(ItemInfo itemInfo) {

        Future<Boolean> future = mWorkHandleExecutor.submit(() -> {
            // Skips building the key when no pinned shortcuts are tracked at all.
            if (mBgDataModel.pinnedShortcutCounts.size() > 0) {
                ShortcutKey key = ShortcutKey.fromItemInfo(itemInfo);
                MutableInt count = mBgDataModel.pinnedShortcutCounts.get(key);
                if (count != null && count.value > 0) {
                    return true;
                }
            }
            return false;
        });


        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            DebugLog.w(TAG, "isShortcutExist, exception = " + e + ", itemInfo = " + itemInfo);
        }
        return false;
    }

    /**
     * Returns the first appWidgets entry whose providerName equals provider. Returns null for a
     * null provider, when nothing matches, or when the wait fails.
     */
    public ItemInfo findWidgetInfoInWorkHandler(ComponentName provider) {

        if (provider == null) {
            return null;
        }

        Future<ItemInfo> future = mWorkHandleExecutor.submit(() -> {
            for (LauncherAppWidgetInfo widget : mBgDataModel.appWidgets) {
                if (provider.equals(widget.providerName)) {
                    return widget;
                }
            }
            return null;
        });

        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            DebugLog.w(TAG, "findWidgetInfoInWorkHandler, exception = " + e + ", provider = " + provider);
        }

        return null;
    }

    /**
     * Returns the workspaceScreens index of the first widget from this provider. The index is -1
     * when that widget's screenId is not in the list, when nothing matches, or when the query
     * fails.
     */
    public int findScreenIndexForWidget(ComponentName provider) {
        if (provider == null) {
            return -1;
        }

        Future<Integer> future = mWorkHandleExecutor.submit(() -> {
            for (LauncherAppWidgetInfo widget : mBgDataModel.appWidgets) {
                if (provider.equals(widget.providerName)) {
                    return mBgDataModel.workspaceScreens.indexOf(widget.screenId);
                }
            }
            return -1;
        });
        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            DebugLog.w(TAG, "findScreenIndexForWidget, exception = " + e + ", provider = " + provider);
        }
        return -1;
    }

    /**
     * Asynchronous variant. It never blocks the caller and posts onSuccess to the main thread for
     * every matching widget on a listed screen, so with two such widgets onSuccess runs twice.
     */
    public void findScreenIndexForWidget(ComponentName provider, Runnable onSuccess) {
        if (provider == null) {
            DebugLog.w(TAG, "findScreenIndexForWidget provider is null!");
            return;
        }

        mWorkHandleExecutor.execute(() -> {
            for (LauncherAppWidgetInfo widget : mBgDataModel.appWidgets) {
                if (provider.equals(widget.providerName)
                        && mBgDataModel.workspaceScreens.indexOf(widget.screenId) >= 0) {
                    Executors.MAIN_EXECUTOR.execute(onSuccess);
                }
            }
        });
    }

    /**
     * Builds a BgDataModel with fresh collections filled on the model looper, so the caller can
     * iterate without racing later updates. The ItemInfo, FolderInfo and MutableInt objects are
     * the same instances as in mBgDataModel, so edits to them show in both. Returns null on
     * timeout or failure.
     */
    public BgDataModel cloneBgDataModelInWorkHandler() {

        Future<BgDataModel> future = mWorkHandleExecutor.submit(() -> {
            BgDataModel dataModel = new BgDataModel();
            for (ItemInfo item : mBgDataModel.itemsIdMap) {
                dataModel.itemsIdMap.put(item.id, item);
            }

            dataModel.workspaceItems.addAll(mBgDataModel.workspaceItems);
            dataModel.appWidgets.addAll(mBgDataModel.appWidgets);

            for (FolderInfo folder : mBgDataModel.folders) {
                dataModel.folders.put(folder.id, folder);
            }
            dataModel.workspaceScreens.addAll(mBgDataModel.workspaceScreens);
            for (FolderInfo folder : mBgDataModel.folders) {
                dataModel.folders.put(folder.id, folder);
            }

            dataModel.pinnedShortcutCounts.putAll(mBgDataModel.pinnedShortcutCounts);
            dataModel.deepShortcutMap.putAll(mBgDataModel.deepShortcutMap);
            dataModel.lastBindId = mBgDataModel.lastBindId;

            return dataModel;
        });

        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            DebugLog.w(TAG, "cloneBgDataModelInWorkHandler, exception = " + e);
        }
        return null;
    }

    public NewUpdatedAppsManager getNewUpdatedAppsManager() {
        return mNewUpdatedAppsManager;
    }

    @Override
    public void onRemoveGreenPointApps(ArrayList<String> apps) {
        // 15 is the operation code handed to PackageUpdatedTask for badge removals.
        onGreenPointAppsUpdate(apps, 15);
    }

    @Override
    public void onAddGreenPointApps(ArrayList<String> apps) {
        // Additions that arrive during a backup restore are dropped rather than queued.
        if (!mIsAppRestoring) {
            onGreenPointAppsUpdate(apps, 16);
        }
    }

    /**
     * Enqueues one task for all packages under the current user, then a second task for the
     * multi-app user with only the multi-app packages. For example, [a, b] with only b added as a
     * multi-app gives (operate, own user, [a, b]) and (operate, multi-app user, [b]).
     */
    private void onGreenPointAppsUpdate(ArrayList<String> apps, int operate) {
        // Null and empty lists both become null, so an empty update enqueues nothing.
        String[] updatedPackageNames = (apps == null || apps.size() == 0) ? null : apps.toArray(new String[apps.size()]);
        if (updatedPackageNames == null) {
            DebugLog.w(TAG, "onGreenPointAppsUpdate pkgNames is invalid ");
            return;
        }
        PackageUpdatedTask pt = new PackageUpdatedTask(operate, android.os.Process.myUserHandle(), updatedPackageNames);
        enqueueModelUpdateTask(pt);

        ArrayList<String> multiAppList = new ArrayList<>();
        for (int i = 0; i < updatedPackageNames.length; i++) {
            if (MultiAppManager.getInstance().isMultiAppAdded(updatedPackageNames[i])) {
                multiAppList.add(updatedPackageNames[i]);
            }
        }
        if (multiAppList.size() > 0) {
            PackageUpdatedTask multiPT = new PackageUpdatedTask(operate, MultiAppManager.MULTI_USER_HANDLE, multiAppList.toArray(new String[multiAppList.size()]));
            enqueueModelUpdateTask(multiPT);
        }
    }

    @Override
    public void onBroadcastIntent(Intent intent) {
        String action = intent.getAction();
        DebugLog.d(TAG, "onReceive, action = " + action);
        // The base class handles the intent first; the branches below only add to that handling.
        super.onBroadcastIntent(intent);
        Context context = mApp.getContext();

        if ("oppo.intent.action.MULTI_APP_RENAME".equals(action)) {
            String pkgName = intent.getStringExtra("pkg");
            onMultiAppPackageRenamed(pkgName);
        } else if (ROM_UPDATE_CONFIG_SUCCESS.equals(action)) {
            // Each config name in the extra picks its own refresh; names not listed here are
            // ignored.
            ArrayList<String> updateConfigList = intent.getStringArrayListExtra(ROM_UPDATE_CONFIG_LIST);
            if (updateConfigList != null) {
                int length = updateConfigList.size();
                for (int i = 0; i < length; i++) {
                    String item = updateConfigList.get(i);
                    if ("extra_app_category".equals(item)) {
                        updateExtraAppCategoryFromRomUpdate(context);
                    } else if ("apps_launcher_cannot_uninstall_pkgs".equals(item)) {
                        updateAppForbiddenUninstallListFromRomUpdate(context);
                    }
                }
            }
        } else if ("oppo.intent.action.HIDE_LAUNCHER_APP_CLOUD_LIST_CHANGE".equals(action)) {
            DebugLog.debugLoader(TAG, "onReceive,HIDE_LAUNCHER_APP_NAME_CHANGED update sDeskTopHideAppList");
            AppFilter.newInstance(context).getDownloadHideAppList(context);
        } else if ("com.coloros.notificationmanager.action.UPDATE_NOTIFICATION_INFO".equals(action)) {
            BadgeDataProviderCompat.getInstance(context).onNotificationCenterSettingChange(intent);
            // Returning here skips the rest of the method for this action.
            return;
        } else if (Intent.ACTION_USER_UNLOCKED.equals(action) || MULTI_APP_USER_UNLOCKED.equals(action)) {
            // Defaults to user 0 when the extra is missing, which also makes checkMultiAppUnlock
            // run its poll.
            int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, 0);
            DebugLog.d(TAG, "unlocked user = " + userId);

            // The loading view is removed only if a launcher is attached; the model update below
            // runs either way.
            if (getLauncher() != null) {
                ((com.oppo.launcher.Launcher) getLauncher()).removeLoadingView();
            } else {
                DebugLog.w(TAG, "ACTION_USER_UNLOCKED, launcher null.");
            }
            SuperPowerModeManager.getInstance(context).recordUnlockTime();

            ColorUserUnlockedTask task = new ColorUserUnlockedTask(new UserHandle(userId));
            enqueueModelUpdateTask(task);

            checkMultiAppUnlock(context, userId);
        } else if ("com.oppo.backuprestore.restore_app_start".equals(action)) {
            mIsAppRestoring = true;
        } else if ("com.oppo.backuprestore.restore_app_end".equals(action)) {
            mIsAppRestoring = false;
        } else if ("com.coloros.uxdesign.action.ICON_UPDATED".equals(action)) {
            ArrayList<String> packages = intent.getStringArrayListExtra(
                    "android.intent.extra.PACKAGES");
            DebugLog.i(TAG, "onReceive. packages = " + packages);
            if (packages != null && !packages.isEmpty()) {
                String[] packagesArray = new String[packages.size()];
                packages.toArray(packagesArray);
                onAppIconUpdated(packagesArray);
            }
        } else if (DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL.equals(action)
                || DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED.equals(action)) {
            DebugLog.d(TAG, "profile provision action: " + action);
            // Resets the user cache so the newly provisioned profile is seen before the managed
            // state is re-evaluated.
            UserCache.INSTANCE.get(context).enableAndResetCache();
            ProvisionManager.getInstance().onManagedStateChange();
        } else if ("oppo.intent.action.COTA_MOUNT_COMPLETED".equals(action)) {
            DefaultWorkspaceHelper.setCotaCustomizer(context);
        }
    }

    /**
     * Resets the user cache first so the multi-app user is known before its package task runs.
     * With update true, the task uses OP_UPDATE and MultiAppManager is not told of a new package;
     * with false, it uses OP_ADD and the manager is notified on the worker thread.
     */
    private void onMultiAppPackageAdded(final String packageName, boolean update) {
        UserCache.INSTANCE.get(mApp.getContext()).enableAndResetCache();

        final UserHandle user = MultiAppManager.MULTI_USER_HANDLE;
        final int operate = update ? PackageUpdatedTask.OP_UPDATE : PackageUpdatedTask.OP_ADD;
        if (!update) {
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    MultiAppManager.getInstance().onMultiPackageAdded(packageName);
                }
            });
        }
        PackageUpdatedTask pt = new PackageUpdatedTask(operate, user, packageName);
        enqueueModelUpdateTask(pt);
    }


    /**
     * Queues removal of the package for the multi-app user, then tells MultiAppManager on the
     * worker thread.
     */
    private void onMultiAppPackageRemoved(final String packageName) {
        UserCache.INSTANCE.get(mApp.getContext()).enableAndResetCache();
        final UserHandle user = MultiAppManager.MULTI_USER_HANDLE;
        PackageUpdatedTask pt = new PackageUpdatedTask(PackageUpdatedTask.OP_REMOVE,
                user, packageName);
        enqueueModelUpdateTask(pt);

        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                MultiAppManager.getInstance().onMultiPackageRemoved(packageName);
            }
        });
    }

    /**
     * A rename is handled as a plain OP_UPDATE for the multi-app user.
     */
    private void onMultiAppPackageRenamed(String packageName) {
        final UserHandle user = MultiAppManager.MULTI_USER_HANDLE;
        PackageUpdatedTask pt = new PackageUpdatedTask(PackageUpdatedTask.OP_UPDATE, user, packageName);
        enqueueModelUpdateTask(pt);
    }

    /**
     * Calls c.a with the package manager for each launcher activity of each package under the
     * current user. It then queues a single OP_UPDATE task for all the given packages, including
     * those with no launcher activities.
     */
    private void onAppIconUpdated(String... packageName) {
        DebugLog.i(TAG, "onAppIconUpdated. packageName = " + Arrays.toString(packageName));
        PackageManager pm = mApp.getContext().getPackageManager();
        LauncherAppsCompat launcherApps = LauncherAppsCompat
                .getInstance(mApp.getContext());

        for (String pkg : packageName) {
            List<LauncherActivityInfo> activities = launcherApps.getActivityList(
                    pkg, android.os.Process.myUserHandle());
            if (activities != null && activities.size() > 0) {
                for (LauncherActivityInfo info : activities) {
                    ComponentName cn = info.getComponentName();
                    c.a(pm, cn);
                    DebugLog.d(TAG, "onAppIconUpdated. clearCachedIconForActivity " + cn);
                }

            } else {
                DebugLog.i(TAG, "onAppIconUpdated. Has no launcher activity infos. pkg = " + pkg
                        + ", matches = " + activities);
            }
        }

        PackageUpdatedTask pt = new PackageUpdatedTask(
                PackageUpdatedTask.OP_UPDATE, android.os.Process.myUserHandle(),
                packageName);
        enqueueModelUpdateTask(pt);
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        // Multi-app package additions bypass the base handler. The shimmer message at the end is
        // sent for both branches.
        if (MultiAppManager.getInstance().isMultiAppUserHandle(user)) {
            onMultiAppPackageAdded(packageName, false);
        } else {
            super.onPackageAdded(packageName, user);
            killSelfWhenUiEngineChanged(packageName);
            // Only when icon style is supported does a newly added app get reported to the
            // icon-launch service.
            if(FeatureOption.isSupportIconStyle()) {
                notifyUxdesignNewAppAdded(packageName);
            }
        }
        if (FeatureOption.isSupportIconShimmer()) {
            IconShimmerManager.getInstance().sendMessage(2, packageName);
        }
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        DebugLog.d(TAG, "onPackageChanged, packageName = " + packageName + " , user = " + user);
        // Changes for any other user are ignored entirely, since the base handler is not called.
        // Multi-app changes are skipped while PackageDeleteManager reports the package as
        // uninstalling.
        if (MultiAppManager.getInstance().isMultiAppUserHandle(user)) {
            boolean isPackageUninstalling = PackageDeleteManager.getInstance(
                    mApp.getContext()).isPackageUninstalling(packageName, user);
            if (isPackageUninstalling) {
                DebugLog.d(TAG, "onPackageChanged for multi app package: " + packageName
                        + ", it is in uninstalling, so ignore this callback!");
                return;
            }
            onMultiAppPackageAdded(packageName, true);
        }
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        DebugLog.d(TAG, "onPackageRemoved, packageName = " + packageName + " , user = " + user);
        if (MultiAppManager.getInstance().isMultiAppUserHandle(user)) {
            onMultiAppPackageRemoved(packageName);
        } else {
            // After the base removal, widgets and shortcuts are refreshed and rebound.
            super.onPackageRemoved(packageName, user);
            killSelfWhenUiEngineChanged(packageName);
            refreshAndBindWidgetsAndShortcuts(null);
        }
        if (FeatureOption.isSupportIconShimmer()) {
            IconShimmerManager.getInstance().sendMessage(3, packageName);
        }
    }

    private void updateExtraAppCategoryFromRomUpdate(final Context context) {
        // A null context is skipped, so no worker task is posted.
        if (context != null) {
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    LauncherAssetManager.getInstance(context).updateExtraAppCategoryFromRomUpdate();
                }
            });
        }
    }

    private void updateAppForbiddenUninstallListFromRomUpdate(final Context context) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ForbiddenUninstallAppManager.getInstance().loadNewestUninstallAppList(context);
            }
        });
    }

    /**
     * When the UI-engine package is added or removed, exits the process 500 ms later, at most once
     * per model instance. new Handler() binds to the calling thread's looper, so the caller must
     * be on a looper thread.
     */
    public void killSelfWhenUiEngineChanged(String packageName) {
        if (mExitFlag && ENGINE_PACKNAME.equals(packageName)) {
            mExitFlag = false;
            DebugLog.w(TAG , "will kill!!!");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 500);
        }
    }

    /**
     * Runs on the thread pool, and any exception is logged rather than thrown. The explicit intent
     * is resolved under this object's lock so only one resolution is stored. Each call copies it
     * before adding the package extra, so the cached template stays free of extras.
     */
    private void notifyUxdesignNewAppAdded(final String packageName) {
        ThreadPoolManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mApp == null || mApp.getContext() == null) {
                        DebugLog.e(TAG, "notifyUxdesignNewAppAdded. mApp = " + mApp);
                        return;
                    }

                    Context context = mApp.getContext();
                    synchronized (ColorLauncherModel.this) {
                        if (mIconLaunchServiceIntent == null) {
                            Intent intent = new Intent("com.coloros.uxdesign.action.ICON_LAUNCH");
                            intent.setPackage("com.coloros.uxdesign");
                            mIconLaunchServiceIntent = com.oppo.launcher.Utilities.getExplicitIntent(context, intent);
                        }
                    }

                    // If the intent could not be resolved, it stays null and is resolved again on
                    // the next call.
                    if (mIconLaunchServiceIntent != null) {
                        Intent serviceIntent = new Intent(mIconLaunchServiceIntent);
                        serviceIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, packageName);
                        context.startService(serviceIntent);
                        DebugLog.d(TAG, "notifyUxdesignNewAppAdded. Start uxdesignService success. packageName = " + packageName);
                    } else {
                        DebugLog.w(TAG, "notifyUxdesignNewAppAdded. mIconLaunchServiceIntent = " + mIconLaunchServiceIntent);
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "notifyUxdesignNewAppAdded. e = " + e);
                }
            }
        });
    }

    /**
     * Sets the cloud-recovery flag, which is separate from mIsAppRestoring.
     */
    public void setCloudRecoveryState(boolean isAppRestoring) {
        this.mIsCloudRecoveryStarted = isAppRestoring;
    }

    public boolean isCloudRecoveryStarted() {
        return mIsCloudRecoveryStarted;
    }

    /**
     * Acts only for user 0 and only when at least one multi-app is added. Each run adds the
     * current delay to mQueryTimes and, while the total is at most 30000, shrinks the delay and
     * reschedules. From 4000 ms the runs fall at totals 4000, 7000, 9000, then every 1000 up to
     * 30000. The run at 31000 stops rescheduling.
     */
    private void checkMultiAppUnlock(Context context, int userId) {
        if (userId != 0) {
            return;
        }
        if (MultiAppManager.getInstance().getAddedMultiApp().size() > 0) {
            DebugLog.d(TAG, "checkMultiAppUnlock: has added multi-App");
            UserManager userManager = context.getSystemService(UserManager.class);
            // Poll until the multi-app user (id 999) is unlocked, shortening the delay each time
            runOnWorkerThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    mQueryTimes += mQueryDelay;
                    DebugLog.d(TAG, "run: mQueryTimes = " + mQueryTimes + ", mQueryDelay = " + mQueryDelay);
                    if (mQueryTimes <= QUERY_TIMES_LIMIT) {
                        // The -= writes mQueryDelay before Math.max reads it, and Math.max then
                        // overwrites it, so the delay drops by 1000 per run and never goes below
                        // 1000.
                        mQueryDelay = Math.max(MIN_QUERY_USER_UNLOCK_DELAY, mQueryDelay -= MIN_QUERY_USER_UNLOCK_DELAY);
                        // The next run is scheduled before the unlock check, so removeTask(this)
                        // below comes after that scheduling.
                        runOnWorkerThreadDelayed(this, mQueryDelay);
                        if (userManager.isUserUnlocked(MultiAppManager.MULTI_USER_ID)) {
                            Log.d(TAG, "run: MULTI_USER_ID 999 is unlocked");
                            ColorUserUnlockedTask task = new ColorUserUnlockedTask(new UserHandle(MultiAppManager.MULTI_USER_ID));
                            enqueueModelUpdateTask(task);
                            removeTask(this);
                        }
                    }
                }
            }, mQueryDelay);
        }
    }
}
