/*
 * Loads the launcher's contents on a background thread in stages and hands each stage to
 * LoaderResults for binding: favorites rows into BgDataModel, the launchable activities of every
 * user profile into AllAppsList, icon cache updates, deep shortcut counts, and finally the widget
 * list. run fixes the order and calls verifyNotStopped between stages, so a stopLocked call from
 * another thread ends the load with a CancellationException that run catches and logs. Between the
 * later stages waitForIdle pauses the thread. BgDataModel is shared with other threads and is read
 * or written inside synchronized blocks on it. The whole load runs inside a LoaderTransaction that
 * is committed only after the last stage.
 */
package com.android.launcher3.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInstaller.SessionInfo;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.AppFilter;
import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.icons.ComponentWithLabelAndIcon;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.LauncherActivityCachingLogic;
import com.android.launcher3.icons.LauncherIcons;
import com.android.launcher3.icons.cache.IconCacheUpdateHandler;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.InstallSessionHelper;
import com.android.launcher3.pm.UserCache;
import com.oppo.launcher.theme.LauncherIconConfig;
import com.oppo.launcher.custom.CustomizeRestrictionManager;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.LooperIdleLock;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Runnable for the thread that loads the contents of the launcher:
 *   - workspace icons
 *   - widgets
 *   - all apps icons
 *   - deep shortcuts within apps
 * It reads the favorites table (after the provider loaded the default layout into an empty
 * database) and binds the items through {@link LoaderResults}. The launcher modes load through
 * {@link ColorBaseLoaderTask}'s subclasses; this plain flow is the children mode's, which binds
 * through the plain results.
 */
public class LoaderTask implements Runnable {

    private static final String TAG = "LoaderTask";

    protected final LauncherAppState mApp;
    protected final AllAppsList mBgAllAppsList;
    protected final BgDataModel mBgDataModel;
    /**
     * Receives the loaded data; run calls its bind methods right after the stage that filled the
     * matching part of the model.
     */
    protected final LoaderResults mResults;

    protected final IconCache mIconCache;
    protected final UserCache mUserManager;
    /**
     * Built here and filled in the constructor; LoaderCursor gets it so each favorites row can be
     * matched to its user.
     */
    protected final UserManagerState mUserManagerState = new UserManagerState();
    protected final InstallSessionHelper mSessionHelper;
    protected final LauncherApps mLauncherApps;

    /**
     * run casts this to ColorAppFilter, so the instance AppFilter.newInstance returns must be of
     * that type or run throws ClassCastException.
     */
    protected AppFilter mAppFilter;
    /**
     * Stays null until loadWorkspace builds it from the active install sessions;
     * sendFirstScreenActiveInstallsBroadcast skips the send while it is null.
     */
    protected FirstScreenBroadcast mFirstScreenBroadcast;

    /**
     * Set by stopLocked and never cleared, so once stopped this task cannot load again: run
     * returns at its first check.
     */
    protected boolean mStopped;

    /**
     * Resolves every service and cache once, so each stage of a load works with the same
     * instances.
     */
    public LoaderTask(LauncherAppState app, AllAppsList bgAllAppsList, BgDataModel dataModel,
            LoaderResults results) {
        mApp = app;
        mBgAllAppsList = bgAllAppsList;
        mBgDataModel = dataModel;
        mResults = results;

        Context context = mApp.getContext();
        mLauncherApps = context.getSystemService(LauncherApps.class);
        mUserManager = UserCache.INSTANCE.get(context);
        mSessionHelper = InstallSessionHelper.INSTANCE.get(context);
        mIconCache = mApp.getIconCache();
        mAppFilter = AppFilter.newInstance(context);
        // Needs both the launcher's user cache and the platform UserManager; this must happen
        // before loadWorkspace, which passes the state to LoaderCursor.
        mUserManagerState.init(mUserManager, context.getSystemService(UserManager.class));
    }

    /**
     * Holds this task's monitor, the same one stopLocked notifies, so a stop can wake the wait
     * early. The loop keeps waiting, at most 1000 ms per call, while the task is not stopped and
     * awaitLocked returns true.
     */
    protected synchronized void waitForIdle() {
        // Wait until the either we're stopped or the other threads are done.
        // This way we don't start loading all apps until the workspace has settled
        // down.
        LooperIdleLock idleLock = new LooperIdleLock(this);
        // Just in case mFlushingWorkerThread changes but we aren't woken up,
        // wait no longer than 1sec at a time
        while (!mStopped && idleLock.awaitLocked(1000)) {
            // no-op
        }
    }

    /**
     * The exception is unchecked, so it climbs straight out of run's try block; the transaction is
     * then closed without commit and the catch only logs it.
     */
    protected synchronized void verifyNotStopped() throws CancellationException {
        if (mStopped) {
            throw new CancellationException("Loader stopped");
        }
    }

    /** Tells the installers which of their apps sit on the first screen. */
    protected void sendFirstScreenActiveInstallsBroadcast() {
        // Copies both collections under the model lock so the filtering below does not race with
        // writers on the model.
        ArrayList<ItemInfo> firstScreenItems = new ArrayList<>();
        ArrayList<ItemInfo> allItems = new ArrayList<>();
        synchronized (mBgDataModel) {
            allItems.addAll(mBgDataModel.workspaceItems);
            allItems.addAll(mBgDataModel.appWidgets);
        }
        // Screen set is never empty
        final int firstScreen = mBgDataModel.workspaceScreens.isEmpty()
                ? -1 : mBgDataModel.workspaceScreens.get(0);
        // With no screens the id is -1, which IntSet.wrap still accepts. Items on the first screen
        // go to firstScreenItems; everything else goes to a throwaway list.
        ModelUtils.filterCurrentWorkspaceItems(IntSet.wrap(firstScreen), allItems,
                firstScreenItems, new ArrayList<>());
        // The broadcast object comes from loadWorkspace; until that has run it is null and nothing
        // is sent.
        if (mFirstScreenBroadcast != null) {
            mFirstScreenBroadcast.sendBroadcasts(mApp.getContext(), firstScreenItems);
        }
    }

    /**
     * Stages follow a fixed order: workspace, all apps, icon updates for apps, deep shortcuts,
     * widgets, icon updates for widgets. Each bind call comes only after the data it reads has
     * been loaded.
     */
    @Override
    public void run() {
        // The check holds the same monitor as stopLocked, so a stop that came before run started
        // is seen here and no transaction is opened at all.
        synchronized (this) {
            // Skip fast if we are already stopped.
            if (mStopped) {
                return;
            }
        }

        // try-with-resources closes the transaction on every exit, including the
        // CancellationException path; only reaching commit below marks the load as complete.
        try (LauncherModel.LoaderTransaction transaction = mApp.getModel().beginLoader(this)) {
            // The lists of hidden apps that the filter reads, as they stand for this load.
            ((ColorAppFilter) mAppFilter).initFilteredAppsList();
            // The icon config of this load; a changed icon theme clears the cached icons first.
            LauncherIconConfig.update(mApp.getContext());
            // Runs before loadWorkspace and loadAllApps, both of which build icons through
            // mIconCache, so they see the cache state after any clear.
            ColorBaseLoaderTask.clearIconDbIfThemeChanged(mApp.getContext(), mIconCache, true);
            // On a stop loadWorkspace clears the model and returns without throwing; the check
            // right after turns that early return into a cancellation.
            loadWorkspace();

            verifyNotStopped();
            // The returned activities are kept for the icon cache update further down, so the list
            // is read only once.
            List<LauncherActivityInfo> allActivityList = loadAllApps();

            verifyNotStopped();
            // bindWorkspace copies the model under its lock and posts to the main thread, so
            // loading can go on while the binds run.
            mResults.bindWorkspace();

            // Notify the installer packages of packages with active installs on the first screen.
            sendFirstScreenActiveInstallsBroadcast();

            // Take a break
            waitForIdle();
            verifyNotStopped();
            // bindAllApps takes a copy of the list and its flags, which loadAllApps set before
            // returning.
            mResults.bindAllApps();

            verifyNotStopped();
            // One update handler serves both the app and the widget icon passes, and finish is
            // called on it only after both have run.
            IconCacheUpdateHandler updateHandler = mIconCache.getUpdateHandler();
            // Must come before updateIcons so that packages still waiting on an install or
            // provider are left out of this pass.
            setIgnorePackages(updateHandler);
            updateHandler.updateIcons(allActivityList, new LauncherActivityCachingLogic(),
                    mApp.getModel()::onPackageIconsUpdated);

            // Take a break
            waitForIdle();
            verifyNotStopped();

            // third step
            loadDeepShortcuts();

            verifyNotStopped();
            // Binds the counts that loadDeepShortcuts has just rebuilt.
            mResults.bindDeepShortcuts();

            // Take a break
            waitForIdle();
            verifyNotStopped();

            // fourth step
            List<ComponentWithLabelAndIcon> allWidgetsList =
                    mBgDataModel.widgetsModel.update(mApp, null);

            verifyNotStopped();
            // Binds the picker list that widgetsModel.update filled just above.
            mResults.bindWidgets();

            verifyNotStopped();
            // Reuses the handler from the app pass, with the widget components update returned and
            // a caching logic for components.
            updateHandler.updateIcons(allWidgetsList,
                    new ComponentWithLabelAndIcon.ComponentWithIconCachingLogic(
                            mApp.getContext(), true),
                    mApp.getModel()::onWidgetLabelsUpdated);

            // Closes the update pass that both updateIcons calls fed.
            updateHandler.finish();

            // Reached only when no stage threw; commit is the step that marks the load as
            // finished.
            transaction.commit();
        } catch (CancellationException e) {
            // Loader stopped, ignore
            Log.d(TAG, "Loader cancelled", e);
        }
    }

    /**
     * Sets the flag and wakes a thread sleeping in waitForIdle on this monitor; the running stage
     * still ends only at its next verifyNotStopped or mStopped check.
     */
    public synchronized void stopLocked() {
        mStopped = true;
        this.notify();
    }

    /** Reads the favorites table into the data model. */
    private void loadWorkspace() {
        // Safe mode is read once per load and later marks each non-system app shortcut as
        // disabled.
        final Context context = mApp.getContext();
        final ContentResolver contentResolver = context.getContentResolver();
        final PackageManagerHelper pmHelper = new PackageManagerHelper(context);
        final boolean isSafeMode = pmHelper.isSafeMode();
        final LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);

        Log.d(TAG, "loadWorkspace: loading default favorites");
        // Asks the provider to load the default favorites before the table is queried, so an empty
        // database gets its default layout before the cursor opens.
        LauncherSettings.Settings.call(contentResolver,
                LauncherSettings.Settings.METHOD_LOAD_DEFAULT_FAVORITES);

        // The whole rebuild, from clear to the folder sort, runs under the model lock, so other
        // threads that synchronize on the model wait for it to finish.
        synchronized (mBgDataModel) {
            mBgDataModel.clear();

            final HashMap<PackageUserKey, SessionInfo> installingPkgs =
                    mSessionHelper.getActiveSessions();
            // Each active session is handed to the icon cache before any row is read, and the same
            // map later decides which missing packages count as installing.
            installingPkgs.forEach(mIconCache::updateSessionCache);
            mFirstScreenBroadcast = new FirstScreenBroadcast(installingPkgs);

            // Pinned shortcuts are fetched only for unlocked users; a deep shortcut row of a
            // locked user is built as a disabled item further down.
            final HashMap<ShortcutKey, ShortcutInfo> pinnedShortcuts = new HashMap<>();
            final HashSet<UserHandle> unlockedUsers = new HashSet<>();
            for (UserHandle user : mUserManager.getUserProfiles()) {
                if (mUserManager.isUserUnlocked(user)) {
                    unlockedUsers.add(user);
                    for (ShortcutInfo info : DeepShortcutManager.getInstance(context)
                            .queryForPinnedShortcuts(null, user)) {
                        pinnedShortcuts.put(ShortcutKey.fromInfo(info), info);
                    }
                }
            }

            // Screen ids come from their own table, separate from the favorites rows.
            mBgDataModel.workspaceScreens.addAll(LauncherModel.loadWorkspaceScreensDb(context));

            // Filled lazily at the first widget row, so a layout without widgets never queries the
            // widget manager, and the map is built at most once per load.
            HashMap<ComponentKey, AppWidgetProviderInfo> widgetProviders = null;
            final LoaderCursor c = new LoaderCursor(
                    contentResolver.query(Favorites.CONTENT_URI, null, null, null, null),
                    Favorites.CONTENT_URI, mApp, mUserManagerState);
            try {
                final int appWidgetIdIndex = c.getColumnIndexOrThrow(Favorites.APPWIDGET_ID);
                final int appWidgetProviderIndex = c.getColumnIndexOrThrow(
                        Favorites.APPWIDGET_PROVIDER);
                final int spanXIndex = c.getColumnIndexOrThrow(Favorites.SPANX);
                final int spanYIndex = c.getColumnIndexOrThrow(Favorites.SPANY);
                final int rankIndex = c.getColumnIndexOrThrow(Favorites.RANK);
                final int optionsIndex = c.getColumnIndexOrThrow(Favorites.OPTIONS);

                // The loop also ends when the task is stopped; the check after the cursor closes
                // then discards the partial model.
                while (!mStopped && c.moveToNext()) {
                    // A null user means the row's user is not among the current profiles, so the
                    // row is marked for deletion.
                    if (c.user == null) {
                        // User has been deleted, remove the item.
                        c.markDeleted("User has been deleted");
                        continue;
                    }
                    // Every branch that ends in markDeleted then continue skips adding the item;
                    // the deletions are written only after the loop, by commitDeleted.
                    switch (c.itemType) {
                        case Favorites.ITEM_TYPE_APPLICATION:
                        case Favorites.ITEM_TYPE_SHORTCUT:
                        case Favorites.ITEM_TYPE_DEEP_SHORTCUT: {
                            Intent intent = c.parseIntent();
                            if (intent == null) {
                                c.markDeleted("Invalid or null intent");
                                continue;
                            }
                            int disabledState = 0;
                            ComponentName cn = intent.getComponent();
                            // The package comes from the explicit component, or else from the
                            // intent's package, so an implicit intent yields a null or empty
                            // package.
                            String targetPkg = cn == null ? intent.getPackage()
                                    : cn.getPackageName();
                            // An empty package is accepted only for ITEM_TYPE_SHORTCUT; an
                            // application or deep shortcut row without one is marked for deletion.
                            if (TextUtils.isEmpty(targetPkg)
                                    && c.itemType != Favorites.ITEM_TYPE_SHORTCUT) {
                                c.markDeleted("Only legacy shortcuts can have null package");
                                continue;
                            }
                            // Rows whose package isCustomizeIconBannedInLauncher reports as banned
                            // are marked for deletion, not just hidden.
                            if (CustomizeRestrictionManager.isCustomizeIconBannedInLauncher(targetPkg)) {
                                c.markDeleted("Icon banned in launcher: " + targetPkg);
                                continue;
                            }

                            // If there is no target package, its an implicit intent
                            // (legacy shortcut) which is always valid
                            boolean validTarget = TextUtils.isEmpty(targetPkg)
                                    || launcherApps.isPackageEnabledForProfile(targetPkg, c.user);
                            // Set only for an app on external storage, where the icon stays on the
                            // workspace although the target cannot start.
                            boolean allowMissingTarget = false;

                            // Only an application row with an explicit component in an enabled
                            // package gets the activity check; a disabled activity is replaced by
                            // the package's launch intent.
                            if (cn != null && validTarget
                                    && c.itemType == Favorites.ITEM_TYPE_APPLICATION) {
                                // If the apk is present and the shortcut points to a specific
                                // component.
                                if (launcherApps.isActivityEnabledForProfile(cn, c.user)) {
                                    // no special handling necessary for this item
                                    c.markRestored();
                                } else {
                                    // Gracefully try to find a fallback activity.
                                    intent = pmHelper.getAppLaunchIntent(targetPkg, c.user);
                                    if (intent != null) {
                                        // The new intent is written back to the row, so the next
                                        // load finds the fallback component at once and the row is
                                        // no longer a restore.
                                        c.restoreFlag = 0;
                                        c.updater().put(Favorites.INTENT, intent.toUri(0))
                                                .commit();
                                        cn = intent.getComponent();
                                    } else {
                                        c.markDeleted("Unable to find a launch target");
                                        continue;
                                    }
                                }
                            }
                            // For a package that is not enabled, the checks run in order: a row
                            // already flagged as restoring stays, a package with an active install
                            // session becomes a promise icon, an app on external storage stays
                            // disabled, and any other case is marked for deletion.
                            if (!TextUtils.isEmpty(targetPkg) && !validTarget) {
                                if (c.restoreFlag != 0) {
                                    // Package is not yet available but might be installed later:
                                    // the item stays as a promise icon.
                                    Log.d(TAG, "package not yet restored: " + targetPkg);
                                } else if (installingPkgs.containsKey(
                                        new PackageUserKey(targetPkg, c.user))) {
                                    // The app is being installed: show it as a promise icon.
                                    c.restoreFlag |= WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON;
                                    // The added flag is written back, so the row keeps its promise
                                    // state on the next load as well.
                                    c.updater().put(Favorites.RESTORED, c.restoreFlag).commit();
                                } else if (pmHelper.isAppOnSdcard(targetPkg, c.user)) {
                                    // Package is present but not available.
                                    disabledState |= ItemInfoWithIcon.FLAG_DISABLED_NOT_AVAILABLE;
                                    // Add the icon on the workspace anyway.
                                    allowMissingTarget = true;
                                } else {
                                    c.markDeleted("Invalid package removed: " + targetPkg);
                                    continue;
                                }
                            }

                            final WorkspaceItemInfo info;
                            // Restored rows are built the same way whatever their type; otherwise
                            // the type picks the builder, with deep shortcuts taken from the
                            // pinned list for unlocked users.
                            if (c.restoreFlag != 0) {
                                // Already verified above that user is same as default user
                                info = c.getRestoredItemInfo(intent);
                            } else if (c.itemType == Favorites.ITEM_TYPE_APPLICATION) {
                                info = c.getAppShortcutInfo(intent, allowMissingTarget, false);
                            } else if (c.itemType == Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                                // The key built from the intent and user must equal the one
                                // ShortcutKey.fromInfo made for the pinned list, or the lookup
                                // misses and the row is deleted.
                                ShortcutKey key = ShortcutKey.fromIntent(intent, c.user);
                                if (unlockedUsers.contains(c.user)) {
                                    ShortcutInfo pinnedShortcut = pinnedShortcuts.get(key);
                                    if (pinnedShortcut == null) {
                                        // The shortcut is no longer valid.
                                        c.markDeleted("Pinned shortcut not found");
                                        continue;
                                    }
                                    info = new WorkspaceItemInfo(pinnedShortcut, context);
                                    try (LauncherIcons li = LauncherIcons.obtain(context)) {
                                        info.bitmap = li.createShortcutIcon(pinnedShortcut, true,
                                                () -> null);
                                    }
                                    // The intent is taken from the new info so that the assignment
                                    // after the branches keeps the shortcut's own intent.
                                    intent = info.intent;
                                } else {
                                    // Create a shortcut info in disabled mode for now.
                                    info = c.loadSimpleWorkspaceItem();
                                    info.runtimeStatusFlags |=
                                            ItemInfoWithIcon.FLAG_DISABLED_LOCKED_USER;
                                }
                            } else { // item type == ITEM_TYPE_SHORTCUT
                                info = c.loadSimpleWorkspaceItem();
                            }

                            if (info == null) {
                                c.markDeleted("Unexpected null WorkspaceItemInfo");
                                continue;
                            }
                            // Common properties come from the row; the span is then forced to 1x1,
                            // since the items built in this case are single cells.
                            c.applyCommonProperties(info);
                            info.intent = intent;
                            info.rank = c.getInt(rankIndex);
                            info.spanX = 1;
                            info.spanY = 1;
                            info.runtimeStatusFlags |= disabledState;
                            // Safe mode disables every item whose intent is not for a system app,
                            // on top of any disabled state from above.
                            if (isSafeMode && !PackageManagerHelper.isSystemApp(context, intent)) {
                                info.runtimeStatusFlags |= ItemInfoWithIcon.FLAG_DISABLED_SAFEMODE;
                            }
                            if (c.restoreFlag != 0 && !TextUtils.isEmpty(targetPkg)) {
                                SessionInfo si = installingPkgs.get(
                                        new PackageUserKey(targetPkg, c.user));
                                if (si != null) {
                                    // getProgress is a fraction from 0 to 1, so 0.42 becomes 42;
                                    // the cast drops any fraction, so 0.999 gives 99.
                                    info.setInstallProgress((int) (si.getProgress() * 100));
                                }
                            }
                            // An app that the store downloads takes the download's state and
                            // progress; once the app is there, the download is done.
                            DownloadAppsManager downloads = DownloadAppsManager.getInstance(context);
                            // A false result marks the row for deletion; the third argument tells
                            // whether the row's user is unlocked.
                            if (!downloads.initInstallState(targetPkg, info,
                                    unlockedUsers.contains(c.user))) {
                                c.markDeleted("Download of a package that is not installed");
                                continue;
                            }
                            // Once the target package is enabled, a new-installing state is turned
                            // into installed and the package is dropped from the download manager.
                            if (info.mInstallState.isNewInstallingType() && validTarget) {
                                info.mInstallState.markInstalled();
                                downloads.removePackage(targetPkg);
                            }
                            // checkAndAddItem decides where in the model the item goes; every case
                            // in this switch adds through it.
                            c.checkAndAddItem(info, mBgDataModel);
                            break;
                        }
                        case Favorites.ITEM_TYPE_FOLDER: {
                            FolderInfo folderInfo = mBgDataModel.findOrMakeFolder(c.id);
                            c.applyCommonProperties(folderInfo);
                            // Do not trim the folder label, as is was set by the user.
                            folderInfo.title = c.getString(c.titleIndex);
                            folderInfo.spanX = 1;
                            folderInfo.spanY = 1;
                            // The title is read raw and not trimmed, and the options column is
                            // kept as read.
                            folderInfo.options = c.getInt(optionsIndex);
                            // no special handling required for restored folders
                            c.markRestored();
                            c.checkAndAddItem(folderInfo, mBgDataModel);
                            break;
                        }
                        case Favorites.ITEM_TYPE_APPWIDGET:
                        case Favorites.ITEM_TYPE_CUSTOM_APPWIDGET: {
                            // Read all Launcher-specific widget details
                            boolean customWidget = c.itemType
                                    == Favorites.ITEM_TYPE_CUSTOM_APPWIDGET;
                            // Widget rows keep their own id, provider string and span, which app
                            // rows do not use.
                            int appWidgetId = c.getInt(appWidgetIdIndex);
                            String savedProvider = c.getString(appWidgetProviderIndex);
                            final ComponentName component =
                                    ComponentName.unflattenFromString(savedProvider);
                            // unflattenFromString gives null for a provider string it cannot
                            // parse, and such a row is marked for deletion.
                            if (component == null) {
                                c.markDeleted("Widget without a provider");
                                continue;
                            }
                            if (widgetProviders == null) {
                                widgetProviders = getAllProvidersMap(context);
                            }
                            final AppWidgetProviderInfo provider = widgetProviders.get(
                                    new ComponentKey(component, c.user));
                            final boolean isProviderReady = isValidProvider(provider);
                            // The restore flag records whether the provider was missing when the
                            // row was saved.
                            final boolean wasProviderReady = !c.hasRestoreFlag(
                                    LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY);
                            // A widget is deleted only if its provider was ready before and is
                            // gone now, and only outside safe mode and for non-custom widgets; a
                            // row that still waits for its provider is kept.
                            if (!isSafeMode && !customWidget && wasProviderReady
                                    && !isProviderReady) {
                                c.markDeleted("Deleting widget that isn't installed anymore: "
                                        + component);
                                continue;
                            }
                            LauncherAppWidgetInfo appWidgetInfo =
                                    new LauncherAppWidgetInfo(appWidgetId, component);
                            appWidgetInfo.restoreStatus = c.restoreFlag;
                            // When a provider that was not ready is now ready, the flag is cleared
                            // both in memory and in the row.
                            if (!wasProviderReady && isProviderReady) {
                                // The provider is available now: stop waiting for it.
                                appWidgetInfo.restoreStatus &=
                                        ~LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY;
                                c.updater().put(Favorites.RESTORED, appWidgetInfo.restoreStatus)
                                        .commit();
                            }
                            appWidgetInfo.providerInfo = provider;
                            c.applyCommonProperties(appWidgetInfo);
                            appWidgetInfo.spanX = c.getInt(spanXIndex);
                            appWidgetInfo.spanY = c.getInt(spanYIndex);
                            appWidgetInfo.user = c.user;
                            // A zero or negative span, such as 0x2, cannot be placed, so the row
                            // is deleted.
                            if (appWidgetInfo.spanX <= 0 || appWidgetInfo.spanY <= 0) {
                                c.markDeleted("Widget has invalid size: "
                                        + appWidgetInfo.spanX + "x" + appWidgetInfo.spanY);
                                continue;
                            }
                            // Widgets are only allowed on the workspace or the hotseat; a widget
                            // in any other container is deleted.
                            if (!c.isOnWorkspaceOrHotseat()) {
                                c.markDeleted("Widget found where container != "
                                        + "CONTAINER_DESKTOP nor CONTAINER_HOTSEAT - ignoring!");
                                continue;
                            }
                            c.checkAndAddItem(appWidgetInfo, mBgDataModel);
                            break;
                        }
                        // Any unrecognized type is marked for deletion; break here has the same
                        // effect as continue.
                        default:
                            c.markDeleted("Unknown item type " + c.itemType);
                            break;
                    }
                }
            } finally {
                // The cursor is closed in finally even if reading a row throws, but it is still
                // used below for the pending deletions and restores.
                c.close();
            }

            // Break early if we've stopped loading
            if (mStopped) {
                // A stopped load leaves an empty model and returns before commitDeleted, so rows
                // marked during a partial read are not removed from the database.
                mBgDataModel.clear();
                return;
            }

            // Remove dead items
            c.commitDeleted();
            // Writes the rows marked as restored while reading back to the database.
            c.commitRestoredItems();

            // Sort the folder items by their rank.
            for (FolderInfo folder : mBgDataModel.folders) {
                // Folder contents are sorted by rank, so ranks 2, 0, 1 give the order 0, 1, 2.
                folder.contents.sort((a, b) -> Integer.compare(a.rank, b.rank));
            }
        }
    }

    /**
     * Builds one map over every user profile so widget rows can look up their provider by
     * component and user.
     */
    private static HashMap<ComponentKey, AppWidgetProviderInfo> getAllProvidersMap(
            Context context) {
        HashMap<ComponentKey, AppWidgetProviderInfo> result = new HashMap<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (UserHandle user : UserCache.INSTANCE.get(context).getUserProfiles()) {
            List<AppWidgetProviderInfo> providers = manager.getInstalledProvidersForProfile(user);
            // A profile whose provider list is null is skipped, so the map holds entries only for
            // the profiles that return a list.
            if (providers == null) {
                continue;
            }
            for (AppWidgetProviderInfo info : providers) {
                // Keyed by provider and profile to match the ComponentKey that loadWorkspace
                // builds from the row's component and user.
                result.put(new ComponentKey(info.provider, info.getProfile()), info);
            }
        }
        return result;
    }

    /** The packages whose icons were just loaded with the workspace need no update. */
    protected void setIgnorePackages(IconCacheUpdateHandler updateHandler) {
        // Ignore packages which have a promise icon.
        HashSet<String> packagesToIgnore = new HashSet<>();
        synchronized (mBgDataModel) {
            // Promise shortcuts with a target and widgets still flagged as provider-not-ready add
            // their package to the ignore set.
            for (ItemInfo info : mBgDataModel.itemsIdMap) {
                if (info instanceof WorkspaceItemInfo) {
                    WorkspaceItemInfo si = (WorkspaceItemInfo) info;
                    if (si.isPromise() && si.getTargetComponent() != null) {
                        packagesToIgnore.add(si.getTargetComponent().getPackageName());
                    }
                } else if (info instanceof LauncherAppWidgetInfo) {
                    LauncherAppWidgetInfo lawi = (LauncherAppWidgetInfo) info;
                    if (lawi.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY)) {
                        packagesToIgnore.add(lawi.providerName.getPackageName());
                    }
                }
            }
        }
        // The handler then leaves these packages out of the updateIcons calls in run.
        updateHandler.setPackagesToIgnore(packagesToIgnore);
    }

    /** Reads the launchable activities of every user into all apps. */
    protected List<LauncherActivityInfo> loadAllApps() {
        // Rebuilds the list from scratch: it is cleared first, then filled profile by profile.
        final List<UserHandle> profiles = mUserManager.getUserProfiles();
        List<LauncherActivityInfo> allActivityList = new ArrayList<>();
        // Clear the list of apps
        mBgAllAppsList.clear();
        for (UserHandle user : profiles) {
            // Query for the set of apps
            final List<LauncherActivityInfo> apps = mLauncherApps.getActivityList(null, user);
            // Skip users without any apps
            if (apps == null || apps.isEmpty()) {
                // A null or empty activity list skips the profile, so its activities are left out
                // of the returned list too.
                continue;
            }
            // Quiet mode is read once per user and passed to every AppInfo of that user.
            boolean quietMode = mUserManager.isQuietModeEnabled(user);
            // Create the ApplicationInfos
            for (int i = 0; i < apps.size(); i++) {
                LauncherActivityInfo app = apps.get(i);
                // Packages that the device policy bans from the launcher are left out.
                if (CustomizeRestrictionManager.isCustomizeIconBannedInLauncher(
                        app.getComponentName().getPackageName())) {
                    // Banned packages stay out of mBgAllAppsList, while the addAll below still
                    // passes the user's whole activity list on to the icon update.
                    continue;
                }
                // This builds the icon bitmaps.
                mBgAllAppsList.add(new AppInfo(app, user, quietMode), app);
            }
            // The returned list holds the activities of every profile that had any, in profile
            // order.
            allActivityList.addAll(apps);
        }

        // The flag is set here from the package-manager check; loadDeepShortcuts sets it again
        // later from the shortcut manager's host permission.
        mBgAllAppsList.setFlags(BgDataModel.Callbacks.FLAG_HAS_SHORTCUT_PERMISSION,
                PackageManagerHelper.hasShortcutsPermission(mApp.getContext()));
        // Resets the list's change flag once the full rebuild is done.
        mBgAllAppsList.getAndResetChangeFlag();
        return allActivityList;
    }

    /** Counts the deep shortcuts of each activity, for the users that are unlocked. */
    protected void loadDeepShortcuts() {
        // Counts are rebuilt from scratch, so a user without host permission or still locked ends
        // up with no counts.
        mBgDataModel.deepShortcutMap.clear();
        DeepShortcutManager shortcutManager = DeepShortcutManager.getInstance(mApp.getContext());
        mBgAllAppsList.setFlags(BgDataModel.Callbacks.FLAG_HAS_SHORTCUT_PERMISSION,
                shortcutManager.hasHostPermission());
        // Without host permission the map stays empty, and bindDeepShortcuts then binds an empty
        // map.
        if (shortcutManager.hasHostPermission()) {
            for (UserHandle user : mUserManager.getUserProfiles()) {
                if (mUserManager.isUserUnlocked(user)) {
                    List<ShortcutInfo> shortcuts = shortcutManager.queryForAllShortcuts(user);
                    // Shortcuts are queried per unlocked user; the null package argument passes
                    // through to updateDeepShortcutCounts together with the user's shortcuts.
                    mBgDataModel.updateDeepShortcutCounts(null, user, shortcuts);
                }
            }
        }
    }

    /** Whether the widget provider is installed and usable. */
    public static boolean isValidProvider(AppWidgetProviderInfo provider) {
        // Valid means the info, its provider component and that component's package are all
        // non-null; a null from the map lookup is therefore invalid.
        return (provider != null) && (provider.provider != null)
                && (provider.provider.getPackageName() != null);
    }
}
