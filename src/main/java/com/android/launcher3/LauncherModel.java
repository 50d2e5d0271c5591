package com.android.launcher3;

import static com.android.launcher3.util.Executors.MAIN_EXECUTOR;
import static com.android.launcher3.util.Executors.MODEL_EXECUTOR;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.BgDataModel.Callbacks;
import com.android.launcher3.model.ColorAddWorkspaceItemsTask;
import com.android.launcher3.model.ColorLoaderFactory;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.PackageUpdatedTask;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.PackageUserKey;
import com.oppo.launcher.downloadApp.ColorPackageInstallInfo;
import com.oppo.launcher.badge.BadgeDataProviderCompat;
import com.oppo.launcher.downloadApp.ColorPackageInstallInfo;
import com.oppo.launcher.superPowerSave.SuperPowerSaveModeLauncher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Maintains in-memory state of the Launcher: the workspace items and the apps. It loads them
 * once, keeps them up to date as packages change, and tells the bound callbacks (the launcher's
 * activity) what changed. All changes run on the model thread.
 */
public class LauncherModel extends LauncherApps.Callback {

    private static final String TAG = "Launcher.Model";

    protected final LauncherAppState mApp;
    protected final Object mLock = new Object();

    private LoaderTask mLoaderTask;
    private boolean mIsLoaderTaskRunning;

    // Indicates whether the current model data is valid or not.
    private boolean mModelLoaded;

    private final ArrayList<Callbacks> mCallbacksList = new ArrayList<>(1);

    /** All the static data should be accessed on the background thread. */
    public final BgDataModel mBgDataModel = new BgDataModel();

    /** All the apps. */
    protected final AllAppsList mBgAllAppsList;

    private static final Handler sWorkerHandler = MODEL_EXECUTOR.getHandler();

    LauncherModel(LauncherAppState app, IconCache iconCache, AppFilter appFilter) {
        mApp = app;
        mBgAllAppsList = new ColorAllAppsList(iconCache, appFilter);
    }

    /** Runs the runnable on the model thread (at once when already there). */
    public static void runOnWorkerThread(Runnable r) {
        MODEL_EXECUTOR.execute(r);
    }

    public static void runOnWorkerThreadDelayed(Runnable r, long delay) {
        sWorkerHandler.postDelayed(r, delay);
    }

    /** Runs the runnable on the model thread before the tasks already queued. */
    public static void runOnWorkerThreadAtFrontOfQueue(Runnable r) {
        sWorkerHandler.postAtFrontOfQueue(r);
    }

    /** Drops the runnable from the model thread's queue. */
    public static void removeTask(Runnable r) {
        sWorkerHandler.removeCallbacks(r);
    }

    public static Looper getWorkerLooper() {
        return MODEL_EXECUTOR.getLooper();
    }

    /**
     * Checks that the item is the one that the model holds under its id; a copy in its place
     * means that a view shows data that the model does not update, which is logged.
     */
    public static void checkItemInfo(ItemInfo item) {
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app == null || item.id == ItemInfo.NO_ID) {
            return;
        }
        BgDataModel dataModel = app.getModel().mBgDataModel;
        synchronized (dataModel) {
            ItemInfo modelItem = dataModel.itemsIdMap.get(item.id);
            if (modelItem != null && modelItem != item) {
                Log.w(TAG, "item info of id " + item.id + " is not the model's: " + item
                        + " model: " + modelItem);
            }
        }
    }

    /** A writer of item changes to the database, that keeps this model's data in step. */
    public ModelWriter getWriter(boolean hasVerticalHotseat, boolean verifyChanges) {
        final Context context = mApp.getContext();
        return new ModelWriter(context) {
            @Override
            protected void onItemAdded(ItemInfo item) {
                mBgDataModel.addItem(context, item, true);
            }

            @Override
            protected void onItemsRemoved(List<ItemInfo> items) {
                mBgDataModel.removeItem(context, items);
            }

            @Override
            protected List<ItemInfo> findItems(ItemInfoMatcher matcher) {
                ArrayList<ItemInfo> items = new ArrayList<>();
                synchronized (mBgDataModel) {
                    for (ItemInfo info : mBgDataModel.itemsIdMap) {
                        if (info.itemType != LauncherSettings.Favorites.ITEM_TYPE_FOLDER
                                && matcher.matchesInfo(info)) {
                            items.add(info);
                        }
                    }
                }
                return items;
            }
        };
    }

    public AllAppsList getBgAllAppsList() {
        return mBgAllAppsList;
    }


    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_UPDATE, user,
                packageName));
    }

    /** The packages changed (their activities or state): they are read again. */
    public void onPackageChanged(UserHandle user, String... packages) {
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_UPDATE, user,
                packages));
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        onPackagesRemoved(user, packageName);
    }

    public void onPackagesRemoved(UserHandle user, String... packages) {
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_REMOVE, user,
                packages));
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_ADD, user,
                packageName));
    }

    /**
     * The store started downloading a new app: its promise icon joins all apps and is handed to
     * the launcher like a newly added app, which puts it on a page in the modes that do so.
     */
    public void onInstallSessionCreated(final ColorPackageInstallInfo installInfo) {
        enqueueModelUpdateTask(new BaseModelUpdateTask() {
            @Override
            public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
                PromiseAppInfo promise = apps.addPromiseApp(app.getContext(), installInfo);
                if (promise == null) {
                    return;
                }
                bindApplicationsIfNeeded();
                ArrayList<AppInfo> added = new ArrayList<>();
                added.add(promise);
                scheduleCallbackTask(c -> c.bindAppsAddedToWorkspace(added));
            }
        });
    }

    /**
     * The store reports a download's state and progress: the app's promise icons, in all apps and
     * on the pages or in folders, take them over and are bound again.
     */
    public void setPackageState(final ColorPackageInstallInfo installInfo) {
        enqueueModelUpdateTask(new BaseModelUpdateTask() {
            @Override
            public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
                ArrayList<AppInfo> updatedApps = new ArrayList<>();
                for (AppInfo info : apps.data) {
                    if (info instanceof PromiseAppInfo && info.getTargetComponent() != null
                            && installInfo.mPackageName.equals(
                                    info.getTargetComponent().getPackageName())) {
                        ((PromiseAppInfo) info).level = installInfo.mProgress;
                        info.mInstallState.reset(installInfo.mState.value());
                        updatedApps.add(info);
                    }
                }
                ArrayList<WorkspaceItemInfo> updatedItems = new ArrayList<>();
                synchronized (dataModel) {
                    for (ItemInfo item : dataModel.itemsIdMap) {
                        if (item instanceof WorkspaceItemInfo && item.getTargetComponent() != null
                                && installInfo.mPackageName.equals(
                                        item.getTargetComponent().getPackageName())
                                && ((WorkspaceItemInfo) item).isPromise()) {
                            WorkspaceItemInfo workspaceItem = (WorkspaceItemInfo) item;
                            workspaceItem.setInstallProgress(installInfo.mProgress);
                            workspaceItem.mInstallState.reset(installInfo.mState.value());
                            updatedItems.add(workspaceItem);
                        }
                    }
                }
                if (!updatedApps.isEmpty()) {
                    scheduleCallbackTask(c -> c.bindAppsAddedOrUpdated(updatedApps));
                }
                if (!updatedItems.isEmpty()) {
                    scheduleCallbackTask(c -> c.bindWorkspaceItemsChanged(updatedItems));
                }
            }
        });
    }

    /**
     * The device policy changed which apps it bans from the home screen: {@code addAndHidePkgs[0]}
     * are shown again and get their icons back, {@code addAndHidePkgs[1]} are newly banned and
     * lose theirs.
     */
    public void onNewBannedAppsStarted(List<String>[] addAndHidePkgs) {
        UserHandle user = Process.myUserHandle();
        for (String pkg : addAndHidePkgs[0]) {
            onPackageAdded(pkg, user);
        }
        if (!addAndHidePkgs[1].isEmpty()) {
            onPackagesRemoved(user, addAndHidePkgs[1].toArray(new String[0]));
        }
    }

    /**
     * An app of the maker (store, feedback, game center, OTA) reports its count of unsettled
     * events; the count becomes the badge number of the app's icon.
     */
    public void dealUnsettleEvent(Context context, String packageName, int number) {
        if (packageName == null) {
            return;
        }
        int uid = -1;
        try {
            uid = context.getPackageManager().getPackageUid(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "dealUnsettleEvent: " + packageName + " is not installed");
        }
        BadgeDataProviderCompat.getInstance(context)
                .updateAppBadgeNum(packageName, number, Process.myUserHandle(), uid);
    }

    @Override
    public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_UPDATE, user,
                packageNames));
    }

    @Override
    public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        if (!replacing) {
            enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_UNAVAILABLE, user,
                    packageNames));
        }
    }

    @Override
    public void onPackagesSuspended(String[] packageNames, UserHandle user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_SUSPEND, user,
                packageNames));
    }

    @Override
    public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_UNSUSPEND, user,
                packageNames));
    }

    @Override
    public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts,
            UserHandle user) {
        // The deep shortcut counts are read again with the next load.
    }

    /**
     * Called when the launcher's broadcast receiver gets an intent (see {@link LauncherAppState}).
     */
    public void onBroadcastIntent(Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // If we have changed locale we need to clear out the labels in all apps/workspace.
            forceReload();
        } else if (Intent.ACTION_MANAGED_PROFILE_ADDED.equals(action)
                || Intent.ACTION_MANAGED_PROFILE_REMOVED.equals(action)) {
            forceReload();
        } else if (Intent.ACTION_MANAGED_PROFILE_AVAILABLE.equals(action)
                || Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE.equals(action)
                || Intent.ACTION_MANAGED_PROFILE_UNLOCKED.equals(action)) {
            UserHandle user = intent.getParcelableExtra(Intent.EXTRA_USER);
            if (user != null) {
                enqueueModelUpdateTask(new PackageUpdatedTask(
                        PackageUpdatedTask.OP_USER_AVAILABILITY_CHANGE, user));
            }
        }
    }

    /** Reloads the workspace items from the DB and re-binds the workspace and the apps. */
    public void forceReload() {
        synchronized (mLock) {
            // Stop any existing loaders first, so they don't set mModelLoaded to true later
            stopLoader();
            mModelLoaded = false;
        }

        // Start the loader if launcher is already running, otherwise the loader will run,
        // the next time launcher starts
        if (hasCallbacks()) {
            startLoader();
        }
    }

    /** Marks the data as stale, so that the next start loads it again. */
    public void resetLoadedFlag() {
        synchronized (mLock) {
            stopLoader();
            mModelLoaded = false;
        }
    }

    /** Binds the loaded data again to the callbacks (after their UI was rebuilt). */
    public void rebindCallbacks() {
        if (hasCallbacks()) {
            startLoader();
        }
    }

    public boolean isModelLoaded() {
        synchronized (mLock) {
            return mModelLoaded && mLoaderTask == null;
        }
    }

    /** Adds the callbacks; returns whether the model was loaded (and binds at once then). */
    public void addCallbacks(Callbacks callbacks) {
        synchronized (mCallbacksList) {
            mCallbacksList.add(callbacks);
        }
    }

    public void removeCallbacks(Callbacks callbacks) {
        synchronized (mCallbacksList) {
            if (mCallbacksList.remove(callbacks)) {
                if (stopLoader()) {
                    // Rebind existing callbacks
                    startLoader();
                }
            }
        }
    }

    public Callbacks[] getCallbacks() {
        synchronized (mCallbacksList) {
            return mCallbacksList.toArray(new Callbacks[mCallbacksList.size()]);
        }
    }

    private boolean hasCallbacks() {
        synchronized (mCallbacksList) {
            return !mCallbacksList.isEmpty();
        }
    }

    /** The launcher activity among the callbacks, or null. */
    public Launcher getLauncher() {
        for (Callbacks cb : getCallbacks()) {
            if (cb instanceof Launcher) {
                return (Launcher) cb;
            }
        }
        return null;
    }

    /** The super power save home among the callbacks, or null. */
    public SuperPowerSaveModeLauncher getSuperPowerSaveModeLauncher() {
        for (Callbacks cb : getCallbacks()) {
            if (cb instanceof SuperPowerSaveModeLauncher) {
                return (SuperPowerSaveModeLauncher) cb;
            }
        }
        return null;
    }

    /** Drops the super power save home from the callbacks as it leaves the mode, without a reload. */
    public void removeCallbacksOnSuperPowerExit(SuperPowerSaveModeLauncher launcher) {
        synchronized (mCallbacksList) {
            mCallbacksList.remove(launcher);
        }
    }

    /**
     * Starts the loader: it loads the data when it is stale, else binds the loaded data.
     * @return true if the page could be bound synchronously.
     */
    public boolean startLoader() {
        // Enable queue before starting loader. It will get disabled in Launcher#finishBindingItems
        InstallShortcutReceiver.enableInstallQueue(InstallShortcutReceiver.FLAG_LOADER_RUNNING);
        synchronized (mLock) {
            final Callbacks[] callbacksList = getCallbacks();
            // Don't bother to start the thread if we know it's not going to do anything
            if (callbacksList.length > 0) {
                // Clear any pending bind-runnables from the synchronized load process.
                for (Callbacks cb : callbacksList) {
                    MAIN_EXECUTOR.execute(cb::clearPendingBinds);
                }

                // If there is already one running, tell it to stop.
                stopLoader();
                LoaderResults loaderResults = ColorLoaderFactory.getLoaderResults(mApp,
                        mBgDataModel, mBgAllAppsList,
                        callbacksList[0].getPageToBindSynchronously(), callbacksList);
                if (mModelLoaded && !mIsLoaderTaskRunning) {
                    // Divide the set of loaded items into those that we are binding synchronously,
                    // and everything else that is to be bound normally (asynchronously).
                    loaderResults.bindWorkspace();
                    // For now, continue posting the binding of AllApps as there are other
                    // issues that arise from that.
                    loaderResults.bindAllApps();
                    loaderResults.bindDeepShortcuts();
                    loaderResults.bindWidgets();
                    return true;
                } else {
                    startLoaderForResults(loaderResults);
                }
            }
        }
        return false;
    }

    /** Stops the running loader; returns whether one was running. */
    public boolean stopLoader() {
        synchronized (mLock) {
            LoaderTask oldTask = mLoaderTask;
            mLoaderTask = null;
            if (oldTask != null) {
                oldTask.stopLocked();
                return true;
            }
            return false;
        }
    }

    public void startLoaderForResults(LoaderResults results) {
        synchronized (mLock) {
            stopLoader();
            mLoaderTask = ColorLoaderFactory.getLoaderTask(mApp, mBgAllAppsList, mBgDataModel,
                    results);

            // Always post the loader task, instead of running directly (even on same thread) so
            // that we exit any nested synchronized blocks
            MODEL_EXECUTOR.post(mLoaderTask);
        }
    }

    /**
     * Called by the loader when it starts: marks it as the running task. Returns the transaction
     * that the loader ends with {@link LoaderTransaction#commit()}.
     */
    public LoaderTransaction beginLoader(LoaderTask task) throws CancellationException {
        return new LoaderTransaction(task);
    }

    /** The lifetime of one load: it marks the model loaded when it commits. */
    public class LoaderTransaction implements AutoCloseable {

        private final LoaderTask mTask;

        private LoaderTransaction(LoaderTask task) throws CancellationException {
            synchronized (mLock) {
                if (mLoaderTask != task) {
                    throw new CancellationException("Loader already stopped");
                }
                mTask = task;
                mIsLoaderTaskRunning = true;
                mModelLoaded = false;
            }
        }

        public void commit() {
            synchronized (mLock) {
                // Everything loaded bind the data.
                mModelLoaded = true;
            }
        }

        @Override
        public void close() {
            synchronized (mLock) {
                // If we are still the last one to be scheduled, remove ourselves.
                if (mLoaderTask == mTask) {
                    mLoaderTask = null;
                }
                mIsLoaderTaskRunning = false;
            }
        }
    }

    /** Reads the ordered screen ids of the current mode's screens table. */
    public static IntArray loadWorkspaceScreensDb(Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        final IntArray screenIds = new IntArray();
        try (Cursor sc = contentResolver.query(LauncherSettings.WorkspaceScreens.CONTENT_URI,
                new String[] {LauncherSettings.WorkspaceScreens._ID}, null, null,
                LauncherSettings.WorkspaceScreens.SCREEN_RANK)) {
            if (sc != null) {
                while (sc.moveToNext()) {
                    screenIds.add(sc.getInt(0));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Desktop items loading interrupted - invalid screens: " + e);
        }
        return screenIds;
    }

    /** Rewrites the screens table with the ids in the given order. */
    public static void updateWorkspaceScreenOrder(Context context, final IntArray screens) {
        final ContentResolver cr = context.getContentResolver();
        final IntArray screensCopy = screens.clone();
        Runnable r = () -> {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // Clear the table
            ops.add(ContentProviderOperation.newDelete(
                    LauncherSettings.WorkspaceScreens.CONTENT_URI).build());
            int count = screensCopy.size();
            for (int i = 0; i < count; i++) {
                ops.add(ContentProviderOperation.newInsert(
                        LauncherSettings.WorkspaceScreens.CONTENT_URI)
                        .withValue(LauncherSettings.WorkspaceScreens._ID, screensCopy.get(i))
                        .withValue(LauncherSettings.WorkspaceScreens.SCREEN_RANK, i)
                        .build());
            }
            try {
                cr.applyBatch(LauncherSettings.AUTHORITY, ops);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            // The model's pages follow the table, so that the items of a page added here are
            // found on it.
            LauncherAppState app = LauncherAppState.getInstanceNoCreate();
            if (app != null) {
                BgDataModel dataModel = app.getModel().mBgDataModel;
                synchronized (dataModel) {
                    dataModel.workspaceScreens.clear();
                    dataModel.workspaceScreens.addAll(screensCopy);
                }
            }
        };
        runOnWorkerThread(r);
    }

    /** Adds the items to the workspace, on the first free cells, and binds them. */
    public void addAndBindAddedWorkspaceItems(List<Pair<ItemInfo, Object>> itemList) {
        enqueueModelUpdateTask(new ColorAddWorkspaceItemsTask(itemList, -1));
    }

    /**
     * Adds the items to the workspace from the page {@code targetPageRef[0]} on and binds them;
     * the callbacks run {@code animationStartTask} as the add starts.
     */
    public void batchAndBindAddedWorkspaceItems(List<Pair<ItemInfo, Object>> itemList,
            CallbackTask animationStartTask, int[] targetPageRef) {
        enqueueModelUpdateTask(new BaseModelUpdateTask() {
            @Override
            public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
                scheduleCallbackTask(animationStartTask);
            }
        });
        enqueueModelUpdateTask(new ColorAddWorkspaceItemsTask(itemList, targetPageRef[0]));
    }

    /** Runs the task on the model thread with this model's data. */
    public void enqueueModelUpdateTask(ModelUpdateTask task) {
        task.init(mApp, this, mBgDataModel, mBgAllAppsList, MAIN_EXECUTOR);
        MODEL_EXECUTOR.execute(task);
    }

    /**
     * Called when the icon cache reloaded the icons of packages: their items get the new icons.
     */
    public void onPackageIconsUpdated(HashSet<String> updatedPackages, UserHandle user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_UPDATE, user,
                updatedPackages.toArray(new String[0])));
    }

    /** Called when the widgets' labels were reloaded: the widget list is bound again. */
    public void onWidgetLabelsUpdated(HashSet<String> updatedPackages, UserHandle user) {
        enqueueModelUpdateTask(new BaseModelUpdateTask() {
            @Override
            public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
                bindUpdatedWidgets(dataModel);
            }
        });
    }

    /** Reads the widgets and deep shortcuts again and binds them. */
    public void refreshAndBindWidgetsAndShortcuts(final PackageUserKey packageUser) {
        enqueueModelUpdateTask(new BaseModelUpdateTask() {
            @Override
            public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
                dataModel.widgetsModel.update(app, packageUser);
                bindUpdatedWidgets(dataModel);
            }
        });
    }

    /** A task run on the model thread with the model's data. */
    public interface ModelUpdateTask extends Runnable {

        /** Called before the task is scheduled. */
        void init(LauncherAppState app, LauncherModel model,
                BgDataModel dataModel, AllAppsList allAppsList, Executor uiExecutor);
    }

    /** A task run on the UI thread for each callbacks. */
    public interface CallbackTask {

        void execute(Callbacks callbacks);
    }
}
