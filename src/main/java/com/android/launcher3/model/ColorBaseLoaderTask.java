/*
 * Loads the launcher's apps, workspace, deep shortcuts and widgets in a background run and hands
 * each stage to ColorBaseLoaderResults for binding. run calls prepare first, which resets the
 * shared tables and fills the per-user maps, pinned-shortcut map and install sessions that
 * loadAllApps and loadSpecificScreenItems read later. The workspace is read one container at a
 * time from the favorites provider: the hotseat, then the current screen, then the other screens,
 * with folders loaded recursively. Rows that no longer resolve are deleted.
 * clearIconDbIfThemeChanged compares stored theme and icon settings with the current ones to
 * decide whether the icon cache is wiped. Subclasses supply the ordering, the duplicate policy and
 * the hooks.
 */
package com.android.launcher3.model;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.MutableInt;
import android.util.TimingLogger;

import com.android.launcher3.AppFilter;
import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.icons.ColorLauncherActivityCachingLogic;
import com.android.launcher3.icons.ComponentWithLabelAndIcon;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.LauncherIcons;
import com.android.launcher3.icons.cache.IconCacheUpdateHandler;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.provider.ImportDataTask;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.shortcuts.ShortcutRequest;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.MultiHashMap;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.TraceHelper;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.color.inner.content.res.ConfigurationWrapper;
import com.heytap.compat.app.a;
import com.heytap.compat.c.a.b;
import com.oplus.uxicon.ui.util.UxIconPackHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.DefaultWorkspaceHelper;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LaunchComponentAliasVerifier;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.NewUpdatedAppsManager;
import com.oppo.launcher.OplusFavoritesProvider;
import com.oppo.launcher.custom.CustomizeRestrictionManager;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.limitedApp.AppLimitedStartUpManager;
import com.oppo.launcher.operators.BaseOrangeCotaCustomize;
import com.oppo.launcher.operators.Customizer;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.theme.LauncherIconConfig;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.util.LauncherSettingsUtil;
import com.oppo.launcher.util.WidgetUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

/**
 * Abstract: subclasses must implement the hooks declared near the end. prepare rebuilds the
 * per-user and pinned-shortcut tables below under the mBgDataModel lock, and
 * loadSpecificScreenItems reads them under the same lock.
 */
public abstract class ColorBaseLoaderTask extends LoaderTask {
    private static final String TAG = "ColorBaseLoaderTask";
    /**
     * Serves both as the system settings key for the current theme id and as the shared-preference
     * key for the last id seen. This lets clearIconDbIfThemeChanged compare the two on the next
     * load.
     */
    public static final String THEME_UUID_KEY = "persist.sys.oppo.theme_uuid";
    /**
     * Shared-preference keys that hold the values clearIconDbIfThemeChanged saw last. Each one is
     * compared with the current value and rewritten only when a clear happens with update set.
     */
    public static final String PREF_THEME_CHANGE_FLAG = "theme_change_flag";
    public static final String PREF_ICON_STYLE_FLAG = "icon_style_flag";
    public static final String PREF_ICON_DARK_FLAG = "icon_dark_flag";
    /**
     * Used in place of an empty system theme id and as the stored default. A device that never had
     * an id therefore compares "-1" with "-1" and reports no change.
     */
    public static final String DEFAULT_THEME_UUID = "-1";
    public static final String PREF_ICON_PKG_NAME = "icon_pkg_name";

    /**
     * Writer from getWriter(false, false). It is passed to FindSpaceHelper when extra pinned
     * shortcuts or no-position items are placed on the workspace.
     */
    ModelWriter mModelWrite;

    private LauncherAppsCompat mLauncherAppsCompat;
    /**
     * Read from the package manager in prepare. In safe mode, missing widgets and packages are
     * kept instead of deleted, and items whose target is not a system app are flagged disabled.
     */
    private boolean mIsSafeMode;
    /**
     * Whether boot had completed when prepare ran. While it is false, items whose package is
     * missing are queued in mPendingPackages instead of deleted.
     */
    private boolean mIsSdCardReady;
    /**
     * Created in prepare, so the item loader and every other user of it must run after prepare.
     */
    private PackageManagerHelper mPmHelper;

    /**
     * Pinned deep shortcuts of every unlocked user, filled in prepare. Deep-shortcut rows look up
     * their ShortcutInfo here. Entries with no pin count and no pending install are placed as
     * extra workspace items and are checked again later for unpinning.
     */
    private final Map<ShortcutKey, ShortcutInfo> mShortcutKeyToPinnedShortcuts = new HashMap<>();
    // HashMap which contains the (user serial number to UserHandle) mapping of all users.
    private final LongSparseArray<UserHandle> mAllUsers = new LongSparseArray<>();
    /**
     * Maps a serial number to the quiet-mode state captured in prepare. Items whose user has quiet
     * mode on get FLAG_DISABLED_QUIET_USER.
     */
    private final LongSparseArray<Boolean> mQuietMode = new LongSparseArray<>();
    /**
     * Maps a serial number to true only when the user is unlocked and that user's pinned-shortcut
     * query succeeded. False makes deep shortcuts load disabled and makes widgets of that user
     * count as user-missing instead of deleted.
     */
    private final LongSparseArray<Boolean> mUnlockedUsers = new LongSparseArray<>();
    /**
     * Maps a user to the packages whose items were kept even though the package was missing before
     * boot completed. finishLoadWorkspace hands it to SdCardAvailableReceiver.
     */
    private final MultiHashMap<UserHandle, String> mPendingPackages = new MultiHashMap<>();
    /**
     * Active install sessions keyed by package and user, replaced wholesale in prepare. Used for
     * install progress and to decide whether a restoring item is kept.
     */
    private HashMap<PackageUserKey, PackageInstaller.SessionInfo> mInstallingPkgs = new HashMap<>();

    /**
     * Set in prepare from the model. loadAllApps and the item loader call it without a null check,
     * so prepare must run before them.
     */
    private NewUpdatedAppsManager mNewUpdatedAppsManager = null;
    /**
     * Result of clearIconDbIfThemeChanged in prepare. When true, newly drawn icons are written
     * back to their rows, and content observers are notified after the workspace loads.
     */
    private boolean              mIsIconThemeChanged;

    /**
     * Created in the constructor and cast to ColorAppFilter in loadAllApps, so
     * AppFilter.newInstance must return that type here.
     */
    private AppFilter mAppFilter;

    /**
     * The same object as mResults, typed for the extra binding calls this class makes.
     */
    ColorBaseLoaderResults mColorLoaderResults;

    /**
     * The results argument is cast, so it must be a ColorBaseLoaderResults; any other type makes
     * construction fail with ClassCastException.
     */
    ColorBaseLoaderTask(LauncherAppState app, AllAppsList bgAllAppsList, BgDataModel bgModel,
                        LoaderResults results) {
        super(app, bgAllAppsList, bgModel, results);
        mAppFilter = AppFilter.newInstance(app.getContext());
        mColorLoaderResults = (ColorBaseLoaderResults)results;
        mModelWrite = app.getModel().getWriter(false, false);
        mLauncherAppsCompat = LauncherAppsCompat.getInstance(mApp.getContext());
    }

    /**
     * Runs the load in four stages with idle waits between them. Stage one is the workspace. Stage
     * two covers all apps, the virtual folder and the app icon cache. Stage three is deep
     * shortcuts, and stage four is widgets and their icon cache. A CancellationException from any
     * step lands in the catch, so transaction.commit() runs only after every stage has finished.
     * The timing log is dumped either way.
     */
    @Override
    public void run() {
        // Checked under the lock before any work, so a task stopped before it started returns
        // before opening its trace section.
        synchronized (this) {
            // Skip fast if we are already stopped.
            if (mStopped) {
                return;
            }
        }

        final Context context = mApp.getContext();
        DebugLog.d(TAG, "Load for mode: " + LauncherModeManager.getInstance().getCurLauncherMode() + ", user: " + android.os.Process.myUserHandle().getIdentifier());
        // A local filter used for provisioning and the filtered-app list. loadAllApps uses the
        // separate instance held in the mAppFilter field.
        final ColorAppFilter mAppFilter =(ColorAppFilter) AppFilter.newInstance(context);
        ProvisionManager.getInstance().init(context);
        ProvisionManager.getInstance().checkManagedStatus(mAppFilter);
        Object traceToken = TraceHelper.INSTANCE.beginSection(TAG);
        TimingLogger timingLogger = new TimingLogger(TAG, "run");
        try (LauncherModel.LoaderTransaction transaction = mApp.getModel().beginLoader(this)) {
            // The limited-app and filtered-app lists are initialized first, before prepare and
            // before any app or item is filtered.
            AppLimitedStartUpManager.getInstance(context).initLimitAppList();
            mAppFilter.initFilteredAppsList();
            timingLogger.addSplit("step[1.1]: init list");
            // prepare must come before loadAllApps: it clears both models and sets
            // mNewUpdatedAppsManager, which loadAllApps dereferences.
            prepare(context);
            // The virtual folder is created before loadAllApps, which adds hidden protected apps
            // to the same manager. The folder is bound only in stage two, after all apps.
            FolderInfo deepfolder = DeepProtectedAppsManager.getInstance(context).createVirtualFolder();
            timingLogger.addSplit("step[1.2]: prepare");
            verifyNotStopped();
            List<LauncherActivityInfo> allActivityList = loadAllApps();
            final Customizer customizer = DefaultWorkspaceHelper.getCustomizer();
            // Only this customizer type receives the loaded app list. A true result is only logged
            // and does not trigger a reload here.
            if (customizer instanceof BaseOrangeCotaCustomize) {
                if (((BaseOrangeCotaCustomize)customizer).onAppAdded(context, mBgAllAppsList.data, true)) {
                    DebugLog.debug(TAG,"has change dataBase,need reload");
                }
            }
            timingLogger.addSplit("step[1.3]: load all apps");

            // Workspace loading and binding run before all apps are bound, which makes the home
            // screen the first thing bound in this run.
            loadAndBindWorkspace(context);

            timingLogger.addSplit("step[1.4]: load and bind workspace");
            // Notify the installer packages of packages with active installs on the first screen.
            verifyNotStopped();
            // The broadcast was built in prepare from the same install-session map used while
            // loading items.
            sendFirstScreenActiveInstallsBroadcast();

            // Take a break
            waitForIdle();
            timingLogger.addSplit("step 1 completed, wait for idle");
            verifyNotStopped();
            // preBindAllApps runs immediately before mResults.bindAllApps in the same stage.
            mColorLoaderResults.preBindAllApps();
            // Take a break
            verifyNotStopped();
            mResults.bindAllApps();
            timingLogger.addSplit("step[2.1]: bind all apps");
            // Take a break
            verifyNotStopped();
            mColorLoaderResults.bindVirtualFolder(deepfolder);
            timingLogger.addSplit("step[2.2]: bind virtual folder");
            verifyNotStopped();
            // One update handler serves both the app icon pass and the widget icon pass. It is
            // finished only after both, at the end of stage four.
            final IconCacheUpdateHandler updateHandler = mIconCache.getUpdateHandler();
            setIgnorePackages(updateHandler);

            final ColorLauncherActivityCachingLogic updaterForAllApps = new ColorLauncherActivityCachingLogic();
            final ColorLauncherModel updaterModel = (ColorLauncherModel) mApp.getModel();
            // Refreshes cached icons for exactly the activities loadAllApps returned, with the
            // model's onPackageIconsUpdated as the callback.
            updateHandler.updateIcons(allActivityList, updaterForAllApps, updaterModel::onPackageIconsUpdated);
            timingLogger.addSplit("step[2.3]: update icon cache");
            // Take a break
            waitForIdle();
            timingLogger.addSplit("step 2 completed, wait for idle");
            verifyNotStopped();
            loadDeepShortcuts();
            timingLogger.addSplit("step[3.1]: load deep shortcuts");
            // Take a break
            verifyNotStopped();
            mResults.bindDeepShortcuts();
            timingLogger.addSplit("step[3.2]: bind deep shortcuts");
            // Take a break
            waitForIdle();
            timingLogger.addSplit("step 3 completed, wait for idle");
            verifyNotStopped();
            // Refreshes the widget model with a null package argument. The returned components
            // feed the widget icon pass further down.
            final List<ComponentWithLabelAndIcon> widgets = mBgDataModel.widgetsModel.update(mApp, null);
            timingLogger.addSplit("step[4.1]: update widgets");
            verifyNotStopped();
            mResults.bindWidgets();
            timingLogger.addSplit("step[4.2]: bind widgets");
            verifyNotStopped();
            final ComponentWithLabelAndIcon.ComponentWithIconCachingLogic updaterForWidgets =
                    new ComponentWithLabelAndIcon.ComponentWithIconCachingLogic(mApp.getContext(), true);
            final ColorLauncherModel updaterForWidgetModel = (ColorLauncherModel) mApp.getModel();
            updateHandler.updateIcons(widgets, updaterForWidgets, updaterForWidgetModel::onWidgetLabelsUpdated);
            timingLogger.addSplit("step[4.3]: update widget icon cache");
            verifyNotStopped();
            // finish is called once, after both icon passes, and only then is the transaction
            // committed.
            updateHandler.finish();
            timingLogger.addSplit("step 4: finish icon cache update");
            transaction.commit();
        } catch (CancellationException e) {
            e.printStackTrace();
            timingLogger.addSplit("Cancelled");
        } finally {
            timingLogger.dumpToLog();
        }

        TraceHelper.INSTANCE.endSection(traceToken);
    }

    /**
     * Binds the hotseat first, then the current screen, then every other screen. It then places
     * extra pinned shortcuts and no-position items, removes empty screens and unpins stale
     * shortcuts. Example: with screen ids [0, 1, 2] and position 1 from getCurrentScreen, screen 1
     * loads and binds before finishFirstPageBind, and the loop then handles 0 and 2. When the
     * position is negative, the current id is -1: the first-page query asks for screen -1 and the
     * loop loads every screen whose id is not -1.
     */
    private void loadAndBindWorkspace(Context context) {
        TimingLogger timingLogger = new TimingLogger("loadAndBindWorkspace", "loadAndBindWorkspace");
        // Load the workspace
        // Take a break
        verifyNotStopped();
        // Also appends the ids to mBgDataModel.workspaceScreens, which finishLoadWorkspace prunes
        // later.
        IntArray orderedScreenIds = loadWorkspaceScreens(context);
        DebugLog.d(TAG, "get orderedScreenIds: " + orderedScreenIds.toConcatString());
        timingLogger.addSplit("step[1]: load all workspace screens");
        // Take a break
        verifyNotStopped();
        // startBinding is called before any other bind call of this load.
        mColorLoaderResults.startBinding();
        timingLogger.addSplit("step[2]: start bind");

        verifyNotStopped();
        // Initialized before any item row is read, because loadSpecificScreenItems asks it for
        // each app's install state.
        DownloadAppsManager.getInstance(context).init();
        timingLogger.addSplit("step[3]: init download apps");

        // Take a break
        verifyNotStopped();
        mColorLoaderResults.bindWorkspaceScreen(orderedScreenIds);
        timingLogger.addSplit("step[4]: bind all workspace screens");

        DebugLog.d(TAG, "table name = " + LauncherSettingsUtil.getCurrentItemTable());

        // This is a position within orderedScreenIds, not a screen id; a negative value means no
        // current screen was found.
        int firstScreenPos = mColorLoaderResults.getCurrentScreen(orderedScreenIds);
        if (firstScreenPos < 0) {
            DebugLog.w(TAG, "current screen error! currentScreen = " + firstScreenPos);
        }

        boolean validFirstPage = firstScreenPos >= 0;
        // Take a break
        verifyNotStopped();
        // The hotseat query filters by container only, so the -1 screen argument is not used in
        // its where clause.
        loadSpecificScreenItems(context, LauncherSettings.Favorites.CONTAINER_HOTSEAT, -1);
        timingLogger.addSplit("step[5]: load hot seat items");
        // Take a break
        verifyNotStopped();
        // Hotseat items are bound right after they load, before any desktop screen is read.
        mColorLoaderResults.bindWorkspaceItems(0, true, validFirstPage, true);
        timingLogger.addSplit("step[6]: bind hot seat items");

        // Converts the position to an id. Example: position 2 in [5, 7, 9] gives id 9.
        int firstScreenItemId = validFirstPage ? orderedScreenIds.get(firstScreenPos) : -1;
        DebugLog.d(TAG, "validFirstPage = " + validFirstPage + ", currentScreen = " + firstScreenPos + ", currentScreenId = " + firstScreenItemId);
        // Take a break
        verifyNotStopped();
        loadSpecificScreenItems(context, LauncherSettings.Favorites.CONTAINER_DESKTOP, firstScreenItemId);
        timingLogger.addSplit("step[7]: load screen[" + firstScreenItemId + "] items");
        // Take a break
        verifyNotStopped();
        mColorLoaderResults.bindWorkspaceItems(firstScreenItemId, false, validFirstPage, true);
        timingLogger.addSplit("step[8]: bind current screen items");

        verifyNotStopped();
        // Called once, after the hotseat and the current screen are bound and before the remaining
        // screens load.
        mColorLoaderResults.finishFirstPageBind(validFirstPage, false);
        timingLogger.addSplit("step[9]: finish first page bind");

        verifyNotStopped();
        final int orderSize = orderedScreenIds.size();
        for(int i = 0; i < orderSize; i++) {
            final int screenId = orderedScreenIds.get(i);
            DebugLog.d(TAG, "loadAndBindWorkspace, i = " + i + ", screenId = " + screenId + ", currentScreenId = " + firstScreenItemId);
            // The current screen was loaded and bound above, so it is skipped here to avoid
            // reading its rows twice.
            if (screenId != firstScreenItemId) {
                loadSpecificScreenItems(context, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId);
                timingLogger.addSplit("step[10]: load screen[" + screenId + "] items");
                verifyNotStopped();
                mColorLoaderResults.bindWorkspaceItems(screenId, false, validFirstPage, true);
                timingLogger.addSplit("step[10]: bind screen[" + screenId + "] items");
            }
        }

        // Take a break
        verifyNotStopped();
        // Runs after every screen's rows are read, so the pin counts it checks are taken once all
        // workspace items are in the model.
        loadAndBindExtraPinnedShortcut(context, validFirstPage);
        timingLogger.addSplit("step[11]: load and bind pinned shortcuts");

        // Add the extra promise app items to the no position list.
        ArrayList<AppInfo> AppInfoItems = new ArrayList<>();
        // Promise app entries are gathered into a separate list and appended under the model lock,
        // after the entries already in the no-position list.
        mBgAllAppsList.addExtraPromissAppInfo(context,AppInfoItems);
        synchronized (mBgDataModel) {
            Log.d(TAG, "loadAndBindWorkspace: no position size = " + mBgDataModel.mNoPositionList.size());
            mBgDataModel.mNoPositionList.addAll(AppInfoItems);
        }
        verifyNotStopped();
        // Subclass hook, called with the first-page outcome and the current screen id after all
        // screens and extra shortcuts are bound.
        onWorkspaceScreenBindCompleted(validFirstPage, firstScreenItemId);
        timingLogger.addSplit("step[12]: bind no position items");

        // Take a break
        verifyNotStopped();
        // Removes empty screens only after every item, including the extra placed ones, is in the
        // model.
        finishLoadWorkspace(context);
        timingLogger.addSplit("step[13]: finish load workspace");

        verifyNotStopped();
        // Check if we need to clear any unused shortcut ids.
        HashSet<ShortcutKey> installingShortcut = InstallShortcutReceiver.getPendingShortcuts(context);
        // Uses the same test as loadAndBindExtraPinnedShortcut: a pinned shortcut that has no pin
        // count, or a count of zero, and is not waiting to be installed is unpinned.
        synchronized (mBgDataModel) {
            for (ShortcutKey key : mShortcutKeyToPinnedShortcuts.keySet()) {
                MutableInt pinCount = mBgDataModel.pinnedShortcutCounts.get(key);
                if ((pinCount == null || pinCount.value == 0) && !installingShortcut.contains(key)) {
                    DebugLog.d(TAG, "unpin the shortcut, key = " + key);
                    mBgDataModel.unpinShortcut(context, key);
                }
            }
        }
        // When the icon theme changed, icons were rewritten into the database during this load, so
        // observers of both favorites URIs are notified.
        if (mIsIconThemeChanged) {
            context.getContentResolver().notifyChange(LauncherSettings.Favorites.getContentUri(), null);
            context.getContentResolver().notifyChange(OplusFavoritesProvider.AUTHORITY_URI, null);
        }
        timingLogger.addSplit("step[14]: unpin shortcuts");
        verifyNotStopped();
        // After a theme-triggered clear, the stored dark-icon flag may be -1. The current value, 0
        // or 1, then differs from it and is saved, so the next clearIconDbIfThemeChanged sees no
        // change.
        if (mIsIconThemeChanged) {
            Configuration configuration = null;
            try {
                // If this call throws, configuration stays null and no flag is written.
                configuration = a.getConfiguration();
            } catch (com.heytap.compat.c.a.a e) {
                DebugLog.e(TAG, "getConfiguration e:" + e.getMessage());
                e.printStackTrace();
            }
            final boolean iconConfigured = LauncherIconConfig.isIconConfigLoaded();
            if (configuration != null && iconConfigured) {
                boolean darkMode = configuration.isNightModeActive();
                boolean darkModeIcon = LauncherIconConfig.isDarkModeIcon();
                int saveDarkModeIconFlag = LauncherSharedPrefs.getInt(context, PREF_ICON_DARK_FLAG, 0);
                // 1 only when night mode is active and the icon config uses dark icons. Example:
                // night mode on with dark icons off gives 0.
                int currentDarkModeFlag = darkMode && darkModeIcon ? 1 : 0;
                if (currentDarkModeFlag != saveDarkModeIconFlag) {
                    // Dark mode icon option has changed, save state to sharedpreferences for later check.
                    LauncherSharedPrefs.putInt(context, PREF_ICON_DARK_FLAG, currentDarkModeFlag);
                }
            }
        }
        // Last bind call of the workspace phase, with -1 as its second argument.
        mColorLoaderResults.finishBindWorkspace(validFirstPage, -1);
        timingLogger.addSplit("step[15]: finish bind workspace");
        timingLogger.dumpToLog();
    }

    /**
     * Turns pinned deep shortcuts that no workspace row pins, and that are not pending
     * installation, into workspace items with newly drawn icons. They are queued in
     * mExtraWorkspaceItemList and then placed. Nothing is placed when every pinned shortcut is
     * already on the workspace.
     */
    private void loadAndBindExtraPinnedShortcut(Context context, boolean validFirstPage) {
        List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        // Collect the pinned shortcuts which are not placed anywhere yet.
        HashSet<ShortcutKey> installingShortcut = InstallShortcutReceiver.getPendingShortcuts(context);
        synchronized (mBgDataModel) {
            for (ShortcutKey key : mShortcutKeyToPinnedShortcuts.keySet()) {
                MutableInt pinCount = mBgDataModel.pinnedShortcutCounts.get(key);
                if ((pinCount == null || pinCount.value == 0) && !installingShortcut.contains(key)) {
                    shortcutInfos.add(mShortcutKeyToPinnedShortcuts.get(key));
                }
            }
        }
        if (!shortcutInfos.isEmpty()) {
            List<WorkspaceItemInfo> workspaceItemInfos = new ArrayList<>();
            for (ShortcutInfo info : shortcutInfos) {
                WorkspaceItemInfo workspaceItemInfo = new WorkspaceItemInfo(info, context);
                // Each icon draw obtains its own LauncherIcons and recycles it right after use.
                LauncherIcons li = LauncherIcons.obtain(context);
                workspaceItemInfo.bitmap = li.createShortcutIcon(info);
                li.recycle();
                workspaceItemInfos.add(workspaceItemInfo);
            }

            // Appended under the lock because bindExtraWorkspaceItemList reads and places the same
            // list under it.
            synchronized (mBgDataModel) {
                mBgDataModel.mExtraWorkspaceItemList.addAll(workspaceItemInfos);
            }
            verifyNotStopped();
            bindExtraWorkspaceItemList(context, validFirstPage);
        }
    }

    /**
     * Finds cells for the queued extra items, which may create screens. It then saves the new
     * screen order and binds new screens before the items placed on them. Entries still in the
     * list afterwards are only logged.
     */
    private void bindExtraWorkspaceItemList(Context context, boolean validFirstPage) {
        IntArray orderedScreenIds = new IntArray();
        IntArray newScreens = new IntArray();
        ArrayList<ItemInfo> addNotAnimated = new ArrayList<>();
        synchronized (mBgDataModel) {
            // Placement holds the model lock because it reads and changes model lists. The helper
            // fills orderedScreenIds, newScreens and addNotAnimated.
            FindSpaceHelper.findSpaceForItems(mApp, mBgDataModel, mModelWrite, orderedScreenIds,
                    newScreens, mBgDataModel.mExtraWorkspaceItemList, true, addNotAnimated, -1);
        }
        // New screens are saved and bound before the items placed on them are bound.
        if (!newScreens.isEmpty()) {
            DebugLog.d(TAG, "added extra screens " + newScreens.toConcatString());
            LauncherModel.updateWorkspaceScreenOrder(context, orderedScreenIds);
            mColorLoaderResults.bindWorkspaceScreen(newScreens);
        }
        if (!addNotAnimated.isEmpty()) {
            DebugLog.d(TAG, "added extra ItemInfo " + addNotAnimated.size());
            // Items are bound through the deferred executor chosen from validFirstPage.
            mColorLoaderResults.bindWorkspaceItems(addNotAnimated, mColorLoaderResults.getDeferredExecutor(
                    validFirstPage, false));
        }
        synchronized (mBgDataModel) {
            if (!mBgDataModel.mExtraWorkspaceItemList.isEmpty()) {
                DebugLog.w(TAG, "still exist extra item list, size = " +
                        mBgDataModel.mExtraWorkspaceItemList.size());
            }
        }
    }

    /**
     * Gives no-position items a place on the workspace. App entries first get their title and
     * icon, then the placement helper runs with an argument that depends on the device mode, and
     * any new screens and placed items are bound. The whole method holds the model lock, and a
     * verifyNotStopped inside it can end it early.
     */
    void loadAndBindNoPositionItem(Context context, boolean validFirstPage) {
        synchronized (mBgDataModel) {
            DebugLog.d(TAG, "loadAndBindNoPositionItem, count: " + mBgDataModel.mNoPositionList.size());
            if (!mBgDataModel.mNoPositionList.isEmpty()) {
                // Load the titles and icons of the app items first.
                for (ItemInfo itemInfo : mBgDataModel.mNoPositionList) {
                    verifyNotStopped();
                    // Only application entries that carry an icon are filled from the icon cache;
                    // other entries keep their current title and icon.
                    if (itemInfo instanceof ItemInfoWithIcon && itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                        mIconCache.getTitleAndIcon((ItemInfoWithIcon) itemInfo, false);
                    }
                }
                IntArray orderedScreenIds = new IntArray();
                IntArray newScreens = new IntArray();
                ArrayList<ItemInfo> addNotAnimated = new ArrayList<>();
                // In sell mode on that model, the helper gets the current screen count (e.g. 4
                // screens give 4, or 0 when workspaceScreens is null). The other branch passes 1,
                // and the default passes no extra argument.
                if (FeatureOption.isSellMode() && VersionInfo.isReno5Model(context)) {
                    int currentScreen = mBgDataModel.workspaceScreens == null ? 0 : mBgDataModel.workspaceScreens.size();
                    FindSpaceHelper.findSpaceForNoPositionItems(mApp, mBgDataModel, mModelWrite, orderedScreenIds,
                            newScreens, mBgDataModel.mNoPositionList, addNotAnimated, currentScreen);
                } else if (VersionInfo.isDeTMobileVersion()) {
                    FindSpaceHelper.findSpaceForNoPositionItems(mApp, mBgDataModel, mModelWrite, orderedScreenIds,
                            newScreens, mBgDataModel.mNoPositionList, addNotAnimated, 1);
                } else {
                    FindSpaceHelper.findSpaceForNoPositionItems(mApp, mBgDataModel, mModelWrite, orderedScreenIds,
                            newScreens, mBgDataModel.mNoPositionList, addNotAnimated);
                }

                // New screens are saved and bound before the placed items.
                if (!newScreens.isEmpty()) {
                    DebugLog.d(TAG, "loadAndBindNoPositionItem, added screenids: " + newScreens.toConcatString());
                    verifyNotStopped();
                    LauncherModel.updateWorkspaceScreenOrder(context, orderedScreenIds);
                    mColorLoaderResults.bindWorkspaceScreen(newScreens);
                }
                if (!addNotAnimated.isEmpty()) {
                    DebugLog.d(TAG, "loadAndBindNoPositionItem, added itemInfos count: " + addNotAnimated.size());
                    verifyNotStopped();
                    mColorLoaderResults.bindWorkspaceItems(addNotAnimated, mColorLoaderResults.getDeferredExecutor(
                            validFirstPage, false));
                }
                // Leftover entries are only logged and stay in the list.
                if (!mBgDataModel.mNoPositionList.isEmpty()) {
                    DebugLog.w(TAG, "still exist no position item list, count: " + mBgDataModel.mNoPositionList.size());
                }
            }
        }
    }

    /**
     * Under the model lock, registers the pending-package receiver when needed and drops workspace
     * screens that hold no desktop item.
     */
    private void finishLoadWorkspace(Context context) {
        synchronized (mBgDataModel) {
            // Packages are queued only while boot is incomplete. A receiver on the model looper
            // rechecks them on ACTION_BOOT_COMPLETED.
            if (!mIsSdCardReady && !mPendingPackages.isEmpty()) {
                context.registerReceiver(new SdCardAvailableReceiver(mApp, mPendingPackages),
                        new IntentFilter(Intent.ACTION_BOOT_COMPLETED), null,
                        new Handler(Executors.MODEL_EXECUTOR.getLooper()));
            }

            // Remove any empty screens
            IntArray unusedScreens = mBgDataModel.workspaceScreens.clone();
            ItemInfo item;
            // Starts from a clone of all screen ids and strikes out every id a desktop item uses.
            // Example: screens [1, 2, 3] with desktop items on 1 and 3 leave [2]. Hotseat items
            // and items inside folders do not count.
            for (int i = 0; i < mBgDataModel.itemsIdMap.size(); i ++) {
                item = mBgDataModel.itemsIdMap.valueAt(i);
                if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    int screenId = item.screenId;
                    if (unusedScreens.contains(screenId)) {
                        unusedScreens.removeValue(screenId);
                    }
                }
            }

            // The remaining ids are written back as the new order (e.g. [1, 3]) only when at least
            // one screen was removed.
            if (unusedScreens.size() != 0) {
                mBgDataModel.workspaceScreens.removeAllValues(unusedScreens);
                LauncherModel.updateWorkspaceScreenOrder(context, mBgDataModel.workspaceScreens);
            }
        }
    }

    /**
     * Resets every table this loader and the model keep, brings the database up to date and takes
     * a snapshot of per-user state. Import or reset happens before default favorites load. User
     * profiles are read before any items load, because loadSpecificScreenItems looks up row
     * serials in mQuietMode and mUnlockedUsers. Ends by updating the icon config and recording
     * whether the icon cache was cleared for a theme change.
     */
    protected void prepare(Context context) {
        ContentResolver resolver = context.getContentResolver();
        mPmHelper = new PackageManagerHelper(context);

        // All shared tables and both models are cleared together under the model lock, so code
        // that takes the lock never sees a partial reset.
        synchronized (mBgDataModel) {
            mShortcutKeyToPinnedShortcuts.clear();
            mAllUsers.clear();
            mQuietMode.clear();
            mUnlockedUsers.clear();
            mPendingPackages.clear();
            mInstallingPkgs.clear();
            mBgDataModel.clear();
            mBgAllAppsList.clear();
            mIsSafeMode = mPmHelper.isSafeMode();
            mIsSdCardReady = Utilities.isBootCompleted();
            // Replaces the session map with the current active sessions and updates the icon cache
            // per session. The first-screen broadcast is built from the same map.
            mInstallingPkgs = mSessionHelper.getActiveSessions();
            mInstallingPkgs.forEach(mApp.getIconCache()::updateSessionCache);
            mFirstScreenBroadcast = new FirstScreenBroadcast(mInstallingPkgs);
        }
        // Loads the package names flagged as newly updated. loadAllApps and the item loader mark
        // matching items with mIsNewUpdated.
        final ColorLauncherModel colorLauncherModel = (ColorLauncherModel) mApp.getModel();
        if (colorLauncherModel instanceof ColorLauncherModel ) {
            mNewUpdatedAppsManager = colorLauncherModel.getNewUpdatedAppsManager();
            mNewUpdatedAppsManager.loadNewUpdatedAppPkgNames();
        }

        // try to import data at first.
        boolean isSucc = true;
        // Any exception from the import counts as failure. The database is then reset to empty
        // before defaults load, and alias verification is skipped.
        try {
            ImportDataTask.performImportIfPossible(context);
        } catch (Exception e) {
            isSucc = false;
        }

        // Reset the database if the import failed.
        if (!isSucc) {
            Log.d(TAG, "prepare: resetting launcher database");
            LauncherSettings.Settings.call(resolver, LauncherSettings.Settings.METHOD_CREATE_EMPTY_DB);
        }

        Log.d(TAG, "prepare: loading default favorites");
        // Default favorites load in both cases, after any reset.
        LauncherSettings.Settings.call(resolver, LauncherSettings.Settings.METHOD_LOAD_DEFAULT_FAVORITES);

        if (isSucc) {
            LaunchComponentAliasVerifier.verify(context);
        }

        synchronized (mBgDataModel) {
            // Records, per profile, the serial-to-user mapping, quiet mode and unlocked state. The
            // tables are keyed by serial because loaderCursor exposes each row's user as
            // serialNumber.
            for (UserHandle user : mUserManager.getUserProfiles()) {
                mAllUsers.put(mUserManager.getSerialNumberForUser(user), user);
                final long serial = mUserManager.getSerialNumberForUser(user);
                mQuietMode.put(serial, mUserManager.isQuietModeEnabled(user));
                boolean unlockUserSuccess = mUserManager.isUserUnlocked(user);
                // Pinned shortcuts are queried only for unlocked users. A failed query records the
                // user as not unlocked, so that user's deep shortcuts load disabled and their
                // widgets count as user-missing.
                if (unlockUserSuccess) {
                    // Query for shortcuts first, as we do not update shortcuts if another
                    // loader is running.
                    ShortcutRequest.QueryResult deepShortcuts = new ShortcutRequest(context, user)
                            .query(ShortcutRequest.PINNED);
                    if (deepShortcuts.wasSuccess()) {
                        for (ShortcutInfo info : deepShortcuts) {
                            mShortcutKeyToPinnedShortcuts.put(ShortcutKey.fromInfo(info), info);
                        }
                    } else {
                        unlockUserSuccess = false;
                    }
                }
                mUnlockedUsers.put(serial, unlockUserSuccess);
            }
        }

        LauncherIconConfig.update(context);
        // Passes update = true, so a detected change clears the cache and saves the new values.
        // The result drives icon write-back during item loading.
        mIsIconThemeChanged = clearIconDbIfThemeChanged(mApp.getContext(), mIconCache, true);
    }

    // Clears the icon cache when the theme, icon style, dark icon mode or icon pack has changed.
    public static boolean clearIconDbIfThemeChanged(Context context, IconCache iconCache, boolean update) {
        // The checks are ordered and short-circuit. Icon style (under the default theme only) and
        // dark-icon mode are always compared. The theme flag, theme id and icon pack are each
        // compared only if no earlier check found a change, so their stored values are left
        // untouched when an earlier check fires. The returned value is that change decision; the
        // OTA clear below never alters it.
        long startTime = System.currentTimeMillis();

        String currentThemeUuid = Settings.System.getString(context.getContentResolver(), THEME_UUID_KEY);
        // An empty system value becomes -1, matching the stored default.
        if (TextUtils.isEmpty(currentThemeUuid)) {
            DebugLog.d(TAG, "clearIconDbIfThemeChanged currentThemeUuid = " + currentThemeUuid);
            currentThemeUuid = DEFAULT_THEME_UUID;
        }

        Configuration configuration = null;
        // If this call throws, configuration stays null. That skips the dark-icon check, and the
        // null is still passed to the icon-pack and flag lookups below.
        try {
            configuration = a.getConfiguration();
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "getConfiguration e:" + e.getMessage());
            e.printStackTrace();
        }

        boolean clear = false;
        String pkgName = UxIconPackHelper.getIconPackName(configuration);
        boolean isDefaultTheme = ThemeUtil.isDefaultTheme();

        boolean iconStyleChanged = false;
        long prevIconStyleFlag = 0;
        long curIconStyleFlag = 0;
        // Icon style counts only under the default theme. If reading the current style throws, it
        // stays 0, so a stored 0 then means no change.
        if (isDefaultTheme) {
            prevIconStyleFlag = LauncherSharedPrefs.getLong(context, PREF_ICON_STYLE_FLAG, 0);
            try {
                curIconStyleFlag = com.heytap.compat.a.b.a.a(configuration);
            } catch (com.heytap.compat.c.a.a e) {
                e.printStackTrace();
            }
            iconStyleChanged = (curIconStyleFlag != prevIconStyleFlag);
            clear = iconStyleChanged;
        }

        boolean darkIconChanged = false;
        int prevDarkIconFlag = 0;
        int currentDarkModeFlag = 1;
        final boolean iconConfigured = LauncherIconConfig.isIconConfigLoaded();
        // Example: a stored 0 with night mode active and dark icons enabled gives a current 1,
        // which flags a change.
        if (configuration != null && iconConfigured) {
            boolean darkMode = configuration.isNightModeActive();
            boolean darkModeIcon = LauncherIconConfig.isDarkModeIcon();
            prevDarkIconFlag = LauncherSharedPrefs.getInt(context, PREF_ICON_DARK_FLAG, 0);
            currentDarkModeFlag = darkMode && darkModeIcon ? 1 : 0;
            darkIconChanged = (currentDarkModeFlag != prevDarkIconFlag);
            clear = darkIconChanged || clear;
        }

        boolean themeChanged = false;
        int prevThemeFlag = 0;
        int currentThemeFlag = 1;
        // Both the stored and the current theme flag default to 1, so a missing preference and a
        // failed read compare as equal.
        if (!clear) {
            prevThemeFlag = LauncherSharedPrefs.getInt(context, PREF_THEME_CHANGE_FLAG, 1);
            try {
                // A false result goes through the same exception, which leaves currentThemeFlag at
                // 1.
                if (!b.fk()) {
                    throw new com.heytap.compat.c.a.a();
                }
                currentThemeFlag = ConfigurationWrapper.getThemeChanged(configuration);
            } catch (com.heytap.compat.c.a.a e) {
                e.printStackTrace();
            }
            themeChanged = (currentThemeFlag != prevThemeFlag);
            clear = themeChanged;
        }

        boolean themeUuidChanged = false;
        String prevThemeUuid = "";
        // The stored theme id defaults to -1, the same value that replaces an empty system id.
        if (!clear) {
            prevThemeUuid = LauncherSharedPrefs.getString(context, THEME_UUID_KEY, DEFAULT_THEME_UUID);
            themeUuidChanged = !prevThemeUuid.equals(currentThemeUuid);
            clear = themeUuidChanged;
        }
        String prevPkgName = "";
        boolean pkgNameChange = false;
        // The stored pack name defaults to empty and is compared with String.equals against the
        // current name.
        if (!clear) {
            prevPkgName = LauncherSharedPrefs.getString(context, PREF_ICON_PKG_NAME, "");
            pkgNameChange = !prevPkgName.equals(pkgName);
            clear = pkgNameChange;
        }

        DebugLog.d(TAG,"CheckThemeStyle: prevDarkIconFlag: " + prevDarkIconFlag
                + ", currentDarkIconFlag: "+ currentDarkModeFlag
                + " prevThemeFlag: "+ prevThemeFlag
                + ", currentThemeFlag: " + currentThemeFlag
                + ", prevIconStyleFlag: " + prevIconStyleFlag
                + ", curIconStyleFlag: " + curIconStyleFlag
                + ", prevThemeUuid: " + prevThemeUuid
                + ", currentThemeUuid: " + currentThemeUuid
                + ", styleChanged: " + iconStyleChanged
                + ", themeFlagChanged: " + themeChanged
                + ", themeUuidChanged: " + themeUuidChanged
                + ",prevPkgName = " + prevPkgName + " ,currentPkgName = " + (pkgName)
                + ", clear: " + clear
                + ", configuration: " + (configuration != null ? configuration.windowConfiguration : "null")
                + ", update:" + update
        );

        // Nothing is written unless update is set, and each value is rewritten only for the check
        // that fired. The dark flag gets -1, which loadAndBindWorkspace later replaces. The theme
        // id is saved on a flag or id change, and the pack name on a style or pack change.
        if (clear && update) {
            if (iconCache != null) {
                iconCache.clearIconsCacheAndDb();
            }
            if (darkIconChanged) {
                LauncherSharedPrefs.putInt(context, PREF_ICON_DARK_FLAG, -1);
            }
            if (iconStyleChanged) {
                LauncherSharedPrefs.putLong(context, PREF_ICON_STYLE_FLAG, curIconStyleFlag);
            }
            if (themeChanged) {
                LauncherSharedPrefs.putInt(context, PREF_THEME_CHANGE_FLAG, currentThemeFlag);
            }
            if (themeChanged || themeUuidChanged) {
                LauncherSharedPrefs.putString(context, THEME_UUID_KEY, currentThemeUuid);
            }
            if (iconStyleChanged || pkgNameChange) {
                LauncherSharedPrefs.putString(context, PREF_ICON_PKG_NAME, pkgName);
            }
        }

        // After an OTA update the cache is cleared whatever the checks found, even when update is
        // false. The returned value still reflects only the checks.
        if (LauncherModeManager.isOtaVersionUpdate()) {
            DebugLog.d(TAG, " when OTA version update, clear IconDB anyway");
            if (iconCache != null) {
                iconCache.clearIconsCacheAndDb();
            }
        }

        long time = System.currentTimeMillis() - startTime;
        DebugLog.d(TAG, "clearIconDbIfThemeChanged cost: " + time + ", changed = " + clear);
        return clear;
    }

    /**
     * Loads the launchable activities of all profiles into the in-memory app list.
     */
    @Override
    protected List<LauncherActivityInfo> loadAllApps() {
        // Per profile, adds each shown activity to mBgAllAppsList and to the returned list, and
        // sends filtered-out protected apps to the virtual folder's manager. It also tracks the
        // slowest single item for the log.
        final long t1 = System.currentTimeMillis();
        final Context context = mApp.getContext();
        final List<UserHandle> profiles = mUserManager.getUserProfiles();
        List<LauncherActivityInfo> allActivityList = new ArrayList<>();
        final ColorAppFilter colorAppFilter =(ColorAppFilter)mAppFilter;
        final DeepProtectedAppsManager deepAppManager = DeepProtectedAppsManager.getInstance(context);
        long maxActivityTime = 0;
        CharSequence maxActivityTitle = null;

        // Query for the set of apps
        for (UserHandle user : profiles) {
            // A null or empty list skips the profile entirely, including the private-shortcut step
            // at the end of the loop.
            List<LauncherActivityInfo> apps = mLauncherAppsCompat.getActivityList(null, user);
            if (DebugLog.ASSERT_DEBUG) DebugLog.d(TAG, "loadAllApps apps."+"size()= " + (apps == null ? 0 : apps.size()));
            // Skip users without any apps
            if (apps == null || apps.isEmpty()) {
                continue;
            }
            // Create the ApplicationInfos
            boolean quietEnabled = mUserManager.isQuietModeEnabled(user);
            for (int i = 0; i < apps.size(); i++) {
                final LauncherActivityInfo app = apps.get(i);
                long start = System.currentTimeMillis();
                ComponentName cn = app.getComponentName();
                // Banned packages are dropped before filtering, so they reach neither list nor the
                // virtual folder.
                if (cn != null && CustomizeRestrictionManager.isCustomizeIconBannedInLauncher(cn.getPackageName())) {
                    DebugLog.d(TAG,"company customize icon banned in launcher package = " + cn.getPackageName());
                    continue;
                }
                if (colorAppFilter.shouldShowApp(cn,user)){
                    // Titles start empty and are read from the activity only in simple mode; in
                    // other modes the title stays empty here.
                    AppInfo ai = new AppInfo(app, user, quietEnabled);
                    ai.mIsNewUpdated = mNewUpdatedAppsManager.isNewUpdatedApp(cn.getPackageName());
                    ai.title = "";
                    if (LauncherModeManager.getInstance().isInSimpleMode()) {
                        ai.title = ColorLauncherActivityCachingLogic.getActivityLabel(app);
                    }
                    // Added with the boolean argument false, then reported to the
                    // onAddAppWhileLoad hook.
                    mBgAllAppsList.add(ai, app, false);
                    onAddAppWhileLoad(ai);
                    allActivityList.add(app);
                    long now = System.currentTimeMillis();
                    long cost = now - start;
                    // Keeps the largest per-item time and that item's title. Outside simple mode
                    // the title is empty, so the log shows an empty name.
                    if (cost > maxActivityTime) {
                        maxActivityTime = cost;
                        maxActivityTitle = ai.title;
                    }

                } else {
                    String pkgName = cn != null ? cn.getPackageName() : null;
                    // A hidden app is kept only when the protected-apps manager reports its
                    // package as protected. The item gets its label, new-updated flag and cached
                    // icon before it is handed over. A null component gives a null package name
                    // here.
                    if (deepAppManager.isPackageProtected(pkgName, user)) {
                        // Keep hidden protected apps as items of the virtual folder.
                        AppInfo ai = new AppInfo(context, app, user);
                        ai.title = ColorLauncherActivityCachingLogic.getActivityLabel(app);
                        final WorkspaceItemInfo si = new WorkspaceItemInfo();
                        si.intent = ai.intent;
                        si.title =  ai.title;
                        si.user = user;
                        si.itemType =  LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
                        si.mIsNewUpdated = mNewUpdatedAppsManager.isNewUpdatedApp(pkgName);
                        mIconCache.getTitleAndIcon(si, app, false);
                        deepAppManager.addItem(si);
                    }

                }
            }
            // Runs once per profile that returned apps, when fast private entry is supported.
            if (DeepProtectedAppsManager.isSupportFastEnterPrivate()) {
                deepAppManager.addPrivateSafeShortcutIfNeed(true);
            }
        }

        // 2: quiet mode enabled
        mBgAllAppsList.setFlags(2,
                mUserManagerState.isAnyProfileQuietModeEnabled());
        // 1: shortcut permission granted
        mBgAllAppsList.setFlags(1,
                PackageManagerHelper.hasShortcutsPermission(mApp.getContext()));
        // 4: quiet mode change permission granted
        mBgAllAppsList.setFlags(4,
                mApp.getContext().checkSelfPermission(android.Manifest.permission.MODIFY_QUIET_MODE)
                        == PackageManager.PERMISSION_GRANTED);
        // Resets the added list after the initial fill, then calls onAllAppsLoaded.
        mBgAllAppsList.added = new ArrayList<>();
        onAllAppsLoaded();
        final long t2 = System.currentTimeMillis();
        final long diff = t2 - t1;
        // The count falls back to 1 so the average never divides by zero. Example: 200 apps in
        // 1000 ms log an average of 5, and an empty load logs a count of 1.
        int installedApp = allActivityList.isEmpty() ? 1 : allActivityList.size();
        DebugLog.d(TAG, "[cost]loadAllApps: count: " + installedApp + ", cost: " + diff +
                ", average: " + diff / installedApp + ", max: " + maxActivityTime + " [" + maxActivityTitle + "]");
        return allActivityList;
    }

    /**
     * Reads the saved screen order under the model lock and appends it to workspaceScreens. The
     * query result replaces the initial empty IntArray.
     */
    private IntArray loadWorkspaceScreens(Context context) {
        IntArray orderedScreens = new IntArray();
        synchronized (mBgDataModel) {
            orderedScreens = LauncherModel.loadWorkspaceScreensDb(context);
            mBgDataModel.workspaceScreens.addAll(orderedScreens);
        }
        return orderedScreens;
    }

    /**
     * This column order fixes the positions loaderCursor reads. The recommend variant copies these
     * 19 columns and appends recommendId at index 19.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",                      // 0
            "title",                    // 1
            "intent",                   // 2
            "container",                // 3
            "screen",                   // 4
            "cellX",                    // 5
            "cellY",                    // 6
            "spanX",                    // 7
            "spanY",                    // 8
            "itemType",                 // 9
            "appWidgetId",              // 10
            "appWidgetProvider",        // 11
            "iconPackage",              // 12
            "iconResource",             // 13
            "restored",                 // 14
            "profileId",                // 15
            "rank",                     // 16
            "options",                  // 17
            "user_id",                  // 18
    };

    /**
     * Loads the favorites rows of one container (for the desktop, one screen) into mBgDataModel,
     * fixing or deleting rows that no longer resolve. Folders recurse into their own rows, with
     * the folder id as the container. Each row is handled in its own try, so an exception skips
     * that row after logging. Deletions, restores and updates are committed after the loop unless
     * loading was stopped, in which case the model is cleared instead.
     */
    private void loadSpecificScreenItems(Context context, int container, int screenId) {
        final long startTime = SystemClock.uptimeMillis();
        synchronized (mBgDataModel) {
            final ContentResolver contentResolver = context.getContentResolver();

            StringBuilder sqlWhereSb = new StringBuilder();
            // The hotseat and positive folder ids filter by container alone. Otherwise the screen
            // is added too: for example, screen 3 gives "screen=3 AND container=" followed by the
            // container value.
            if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT || container > 0) {
                sqlWhereSb.append("container=");
                sqlWhereSb.append(container);
            } else {
                sqlWhereSb.append("screen=");
                sqlWhereSb.append(screenId);
                sqlWhereSb.append(" AND container=");
                sqlWhereSb.append(container);
            }

            // Folder rows sort by rank, hotseat rows by screen, and desktop rows by cellY then
            // cellX, so a desktop screen loads row by row.
            String orderBy = container > 0 ? "rank" : container == LauncherSettings.Favorites.CONTAINER_HOTSEAT ?
                    "screen" : "cellY, cellX";
            Cursor c = contentResolver.query(
                    LauncherSettings.Favorites.CONTENT_URI, PROJECTION, sqlWhereSb.toString(),
                    null, orderBy);
            // With recommend support, the query is repeated with recommendId appended. The second
            // cursor replaces the first only when it is non-null; otherwise the first stays, and
            // the folder branch logs a failed recommendId read.
            if (isSupportRecommendApp()) {
                String[] recommendProjection = Arrays.copyOf(PROJECTION, PROJECTION.length + 1);
                recommendProjection[PROJECTION.length] = "recommendId";
                Cursor recommendCursor = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI, recommendProjection,
                        sqlWhereSb.toString(), null, orderBy);
                if (recommendCursor != null) {
                    IOUtils.closeSilently(c);
                    c = recommendCursor;
                }
            } else {
                Log.d(TAG, "loadSpecificScreenItems: is not SupportRecommendApp");
            }

            final ColorLoaderCursor loaderCursor;
            // Loaded lazily for the first widget item.
            Map<ComponentKey, AppWidgetProviderInfo> widgetProviderInfoMap = null;
            loaderCursor = new ColorLoaderCursor(c, mApp, mUserManagerState);
            DebugLog.d(TAG, "loadSpecificScreenItems ------ begin ------ , container: " + container + ", screen: " + screenId + ", count: " + loaderCursor.getCount());

            // Copies mAllUsers into the cursor's table. The app branch later looks up each row's
            // user in it.
            int size = mAllUsers.size();
            for (int j = 0; j < size; j++) {
                loaderCursor.allUsers.put(mAllUsers.keyAt(j), mAllUsers.valueAt(j));
            }

            long t2;
            DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);
            try {
                // The loop checks mStopped on every row, so a stop ends it at the next row. Nested
                // folder loads check the same flag.
                while (!mStopped && loaderCursor.moveToNext()) {
                    t2 = SystemClock.uptimeMillis();
                    try {
                        if (DebugLog.ASSERT_DEBUG) {
                            DebugLog.d(TAG, "loadSpecificScreenItems: title = " + loaderCursor.getTitle()
                                    + ", intent = " + loaderCursor.getString(loaderCursor.intentIndex)
                                    + ", cellX = " + loaderCursor.getInt(loaderCursor.cellXIndex)
                                    + ", cellY = " + loaderCursor.getInt(loaderCursor.cellYIndex)
                                    + ", screenId = " + loaderCursor.getInt(loaderCursor.screenIndex)
                                    + ", container = " + loaderCursor.getInt(loaderCursor.containerIndex)
                                    + ", itemType = " + loaderCursor.itemType
                                    + ", id = " + loaderCursor.id
                                    + ", user = " + loaderCursor.user
                                    + ", restore = " + Integer.toHexString(loaderCursor.restoreFlag)
                                    + ", count = " + loaderCursor.getCount());
                        }

                        // If the user doesn't exist anymore, skip loading the item.
                        if (loaderCursor.user == null) {
                            loaderCursor.markDeleted("User has been deleted");
                            continue;
                        }
                        switch (loaderCursor.itemType) {
                            case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
                            case LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET: { // widgets
                                // Custom widgets are exempt from both the user-lock check and the
                                // provider-ready deletion rule.
                                final boolean customWidget = loaderCursor.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET;
                                String iconPkgName = loaderCursor.getString(loaderCursor.iconResourceIndex);
                                int appWidgetId = loaderCursor.getInt(loaderCursor.mAppWidgetIdIndex);
                                String savedProvider = loaderCursor.getString(loaderCursor.mAppWidgetProviderIndex);
                                // A row without a saved provider is skipped but not deleted.
                                if (TextUtils.isEmpty(savedProvider)) {
                                    DebugLog.w(TAG, "loadSpecificScreenItems savedProvider is empty! appWidgetId = " + appWidgetId + " id = " + loaderCursor.id);
                                    continue;
                                }
                                // A provider saved under the old weather widget package is
                                // rewritten in memory to the replacement package before it is
                                // parsed, and the alias verifier is asked to adjust that widget.
                                if (savedProvider.contains("com.coloros.widget.smallweather/")) {
                                    DebugLog.d(TAG, "adjust old oppo weather widget info savedProvider =" + savedProvider);
                                    // adjust old oppo weather widget info which should point to alarmClock.
                                    savedProvider = savedProvider.replace("com.coloros.widget.smallweather/", "com.coloros.alarmclock/");
                                    LaunchComponentAliasVerifier.adjustOppoWeatherWidget(context);
                                }
                                ComponentName oldPkg = ComponentName.unflattenFromString(savedProvider);

                                if (oldPkg != null) {
                                    // A non-custom widget counts as user-missing when its user is
                                    // not unlocked or that user's shortcut query failed. Such a
                                    // widget is kept rather than deleted.
                                    final boolean userMissing = !customWidget
                                            && !mUnlockedUsers.get(loaderCursor.serialNumber).booleanValue();
                                    final boolean isIdValid = !loaderCursor.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_ID_NOT_VALID);
                                    final boolean wasProviderReady = !loaderCursor.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY);
                                    if (widgetProviderInfoMap == null) {
                                        widgetProviderInfoMap = WidgetManagerHelper.getAllProvidersMap(context);
                                    }
                                    final AppWidgetProviderInfo provider = widgetProviderInfoMap.get(
                                            new ComponentKey(ComponentName.unflattenFromString(savedProvider), loaderCursor.user));
                                    final boolean isProviderReady = isValidProvider(provider);

                                    DebugLog.d(TAG, "loadSpecificScreenItems --- WIDGET, provider = " + provider + ", isProviderReady = " + isProviderReady
                                            + ", wasProviderReady = " + wasProviderReady + ", customWidget = " + customWidget + ", widgetUserLocked = " + userMissing);
                                    // Deletes only when all of these hold: not in safe mode, not
                                    // custom, provider ready at the last load, not ready now, and
                                    // user present. Example: an uninstalled provider on an
                                    // unlocked user with no restore flags is removed.
                                    if (!mIsSafeMode && !customWidget && wasProviderReady&& !isProviderReady && !userMissing) {
                                        loaderCursor.markDeleted("Deleting widget that isn't installed anymore: " + provider);
                                    } else {
                                        final LauncherAppWidgetInfo appWidgetInfo;
                                        if (isProviderReady) {
                                            appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, provider.provider);
                                            // The provider is available. So the widget is either
                                            // available or not available. We do not need to track
                                            // any future restore updates.
                                            int status = loaderCursor.restoreFlag & ~LauncherAppWidgetInfo.FLAG_RESTORE_STARTED
                                                    & ~LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY;
                                            if (!wasProviderReady && isIdValid) {
                                                // If provider was not previously ready, update the
                                                // status to UI not ready so that an install
                                                // task will be started for this widget
                                                status |= LauncherAppWidgetInfo.FLAG_UI_NOT_READY;
                                            }

                                            appWidgetInfo.restoreStatus = status;
                                            appWidgetInfo.providerInfo = provider;
                                        } else {
                                            Log.v(TAG, "Widget restore pending id=" + loaderCursor.id
                                                    + " appWidgetId=" + appWidgetId
                                                    + " status =" + loaderCursor.restoreFlag);
                                            // No provider yet: the widget keeps its saved
                                            // component and restore flags, and a user-missing
                                            // widget gets runtime flag 1.
                                            appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, oldPkg);
                                            if (userMissing) {
                                                appWidgetInfo.runtimeStatusFlags |= 1;
                                            }
                                            appWidgetInfo.restoreStatus = loaderCursor.restoreFlag;
                                            PackageInstaller.SessionInfo si = mInstallingPkgs.get(
                                                    new PackageUserKey(oldPkg.getPackageName(), loaderCursor.user));
                                            // Progress of a matching install session as a
                                            // percentage, e.g. 0.42 becomes 42. It is null when no
                                            // session exists and is stored as 0 below.
                                            Integer installProgress = si == null ? null
                                                    : (int) (si.getProgress() * 100);

                                            // For a restore not yet started: an active session
                                            // marks it started, and a locked user or the
                                            // restore-flag test on 35 keeps it with a warning.
                                            // Otherwise the row is deleted unless in safe mode.
                                            if (!loaderCursor.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_RESTORE_STARTED)) {
                                                if (installProgress != null) {
                                                    appWidgetInfo.restoreStatus |= LauncherAppWidgetInfo.FLAG_RESTORE_STARTED;
                                                } else if (userMissing) {
                                                    DebugLog.w(TAG, "widget user locked! user id = " + loaderCursor.serialNumber + ", cn = " + oldPkg);
                                                } else if (loaderCursor.hasRestoreFlag(35)) {
                                                    DebugLog.w(TAG, "auto install widget cn = " + oldPkg);
                                                } else if (!mIsSafeMode) {
                                                    loaderCursor.markDeleted("Unrestored widget removed: " + oldPkg);
                                                    continue;
                                                }
                                            }
                                            appWidgetInfo.installProgress = installProgress == null ? 0 : installProgress;
                                        }

                                        // Widgets that need direct config take their bind options
                                        // from the row's intent column.
                                        if (appWidgetInfo.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_DIRECT_CONFIG)) {
                                            appWidgetInfo.bindOptions = loaderCursor.parseIntent();
                                        }

                                        loaderCursor.applyCommonProperties(appWidgetInfo);
                                        appWidgetInfo.spanX = loaderCursor.getInt(loaderCursor.mSpanXIndex);
                                        appWidgetInfo.spanY = loaderCursor.getInt(loaderCursor.mSpanYIndex);

                                        appWidgetInfo.user = loaderCursor.user;
                                        if (!TextUtils.isEmpty(iconPkgName)) {
                                            appWidgetInfo.mIconRes = iconPkgName;
                                        }

                                        // Non-positive spans, or a container other than desktop or
                                        // hotseat, delete the row.
                                        if (appWidgetInfo.spanX <= 0 || appWidgetInfo.spanY <= 0) {
                                            loaderCursor.markDeleted("Widget has invalid size: "
                                                    + appWidgetInfo.spanX + "x" + appWidgetInfo.spanY);
                                            continue;
                                        } else if (!loaderCursor.isOnWorkspaceOrHotseat()) {
                                            loaderCursor.markDeleted("Widget found where container != CONTAINER_DESKTOP" +
                                                    " nor CONTAINER_HOTSEAT - ignoring!");
                                            continue;
                                        } else {
                                            if (!customWidget) {
                                                String providerName =
                                                        appWidgetInfo.providerName.flattenToString();
                                                // Writes the provider name and restore status back
                                                // only when either differs from the row, so
                                                // unchanged widgets cause no write.
                                                if (!providerName.equals(savedProvider) ||
                                                        (appWidgetInfo.restoreStatus != loaderCursor.restoreFlag)) {
                                                    loaderCursor.updater()
                                                            .put("appWidgetProvider",
                                                                    providerName)
                                                            .put("restored",
                                                                    appWidgetInfo.restoreStatus).commit();
                                                }
                                            }
                                            // Any remaining restore status marks the widget as
                                            // pending, so its package title and icon are loaded
                                            // for the placeholder.
                                            if (appWidgetInfo.restoreStatus != 0) {
                                                // Load the package title and icon for the pending widget.
                                                String pkg = appWidgetInfo.providerName.getPackageName();
                                                appWidgetInfo.pendingItemInfo = new PackageItemInfo(pkg);
                                                appWidgetInfo.pendingItemInfo.user = appWidgetInfo.user;
                                                mIconCache.getTitleAndIconForApp(
                                                        appWidgetInfo.pendingItemInfo, false);
                                            }

                                            DebugLog.d(TAG, "--loadSpecificScreenItems: widget info = " + appWidgetInfo);
                                            loaderCursor.checkAndAddItem(appWidgetInfo, mBgDataModel);
                                            WidgetUtil.updateCqsbWidgetInfo(context, provider);
                                        }
                                    }
                                } else {
                                    loaderCursor.markDeleted("unflatten component name error: savedProvider = " + savedProvider);
                                    continue;
                                }
                                break;
                            }
                            case LauncherSettings.Favorites.ITEM_TYPE_FOLDER: {
                                // Obtained from findOrMakeFolder with the row id, which the nested
                                // load below uses as its container.
                                final FolderInfo folderInfo = mBgDataModel.findOrMakeFolder(loaderCursor.id);
                                loaderCursor.applyCommonProperties(folderInfo);

                                folderInfo.title = loaderCursor.getString(loaderCursor.titleIndex);
                                folderInfo.spanX = 1;
                                folderInfo.spanY = 1;
                                folderInfo.options = loaderCursor.getInt(loaderCursor.mOptionsIndex);
                                if (isSupportRecommendApp()) {
                                    DebugLog.d(TAG, "loadSpecificScreenItems: isSupportRecommendApp");
                                    try {
                                        folderInfo.mRecommendId = loaderCursor.getInt(loaderCursor.getColumnIndexOrThrow("recommendId"));
                                    } catch (Exception e) {
                                        DebugLog.w(TAG, "loadSpecificScreenItems: isSupportRecommendApp", e);
                                    }
                                    DebugLog.d(TAG, "loadSpecificScreenItems: recommendId = " + folderInfo.mRecommendId
                                            + " ota = " + LauncherModeManager.isOtaVersionUpdate());
                                    // After an OTA update, a folder with a negative recommend id
                                    // is matched by title, against both the literal English titles
                                    // and the localized resource strings. Top Apps gives 1 and
                                    // Popular Apps gives 2, and a match is written back to the
                                    // row.
                                    if (folderInfo.mRecommendId < 0 && LauncherModeManager.isOtaVersionUpdate()) {
                                        String originTop = context.getResources().getString(R.string.sysfolder_top_apps);
                                        String originPopular = context.getResources().getString(R.string.sysfolder_popular);
                                        // After an OTA update, recognize the recommend folders by their titles.
                                        if (TextUtils.equals(folderInfo.title, "\u00A0Top Apps") || TextUtils.equals(folderInfo.title, originTop)) {
                                            folderInfo.mRecommendId = 1;
                                        } else if (TextUtils.equals(folderInfo.title, "\u00A0Popular Apps") || TextUtils.equals(folderInfo.title, originPopular)) {
                                            folderInfo.mRecommendId = 2;
                                        }

                                        DebugLog.d(TAG, "RecommendApp folder title = " + folderInfo.title
                                                + ", originTop = \u00A0Top Apps, mRecommendId = " + folderInfo.mRecommendId);

                                        if (folderInfo.mRecommendId > 0) {
                                            loaderCursor.updater().put("recommendId", folderInfo.mRecommendId).commit();
                                        }
                                    }
                                } else {
                                    DebugLog.d(TAG, "loadSpecificScreenItems: is not SupportRecommendApp");
                                }

                                // Mark it as restored if it was marked as disabled before.
                                loaderCursor.markRestored();
                                // Load this folder contents.
                                loadSpecificScreenItems(context, loaderCursor.id, 0);
                                // The nested call above loads this folder's rows. A folder left
                                // empty is removed from the folder map and its row is deleted
                                // instead of being added.
                                if (folderInfo.contents.size() > 0) {
                                    loaderCursor.checkAndAddItem(folderInfo, mBgDataModel);
                                } else {
                                    mBgDataModel.folders.remove(loaderCursor.id);
                                    DebugLog.w(TAG, "loadSpecificScreenItems: folder size is 0, need delete it! " + folderInfo);
                                    loaderCursor.markDeleted("empty folder! id = " + loaderCursor.id + ", title = " + loaderCursor.getTitle());
                                }
                                break;
                            }

                            case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                            case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                            case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT: {
                                // A missing or unparsable intent deletes the row.
                                Intent intent = loaderCursor.parseIntent();
                                if (intent == null) {
                                    loaderCursor.markDeleted("Invalid or null intent");
                                    continue;
                                }
                                int disabledState = 0;
                                // A serial missing from mQuietMode is only logged; the item is not
                                // disabled for quiet mode.
                                if (mQuietMode.get(loaderCursor.serialNumber) == null) {
                                    DebugLog.d(TAG, "No user in mQuietMode: " + loaderCursor.serialNumber);
                                } else if (mQuietMode.get(loaderCursor.serialNumber).booleanValue()) {
                                    // Disabled because the profile is in quiet mode.
                                    disabledState = ItemInfoWithIcon.FLAG_DISABLED_QUIET_USER;
                                }

                                ComponentName cn = intent.getComponent();
                                String targetPkg = (cn != null) ? cn.getPackageName() : intent.getPackage();

                                String targetCls = (cn == null) ? null : cn.getShortClassName();
                                // Index of the row's user in the table copied from mAllUsers. A
                                // negative index means the row's user is not among the profiles
                                // read in prepare.
                                int user = loaderCursor.allUsers.indexOfValue(loaderCursor.user);
                                // If the shortcut points to a different user, disable it.
                                if (user < 0) {
                                    if (loaderCursor.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                                        loaderCursor.markDeleted("Legacy shortcuts are only allowed for current users");
                                        continue;
                                    } else if (loaderCursor.restoreFlag != 0) {
                                        loaderCursor.markDeleted("Restore from other profiles not supported");
                                        continue;
                                    }
                                }

                                // Only legacy shortcuts may lack a target package; rows of other
                                // types without one are deleted.
                                if (TextUtils.isEmpty(targetPkg) && loaderCursor.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                                    loaderCursor.markDeleted("Only legacy shortcuts can have null package");
                                    continue;
                                }

                                // If there is no target package, it's an implicit intent
                                // (legacy shortcut) which is always valid
                                boolean validTarget = TextUtils.isEmpty(targetPkg) ||
                                        mLauncherAppsCompat.isPackageEnabledForProfile(targetPkg, loaderCursor.user);
                                DebugLog.d(TAG, "validTarget: " + validTarget + ", package: " + targetPkg + ", user: " + loaderCursor.user);

                                // With an enabled package and an explicit component, an enabled
                                // activity marks the row restored. Otherwise, if the package is
                                // installed or the class is the download placeholder, the
                                // package's launch intent becomes the target and is saved. If no
                                // launch intent exists, the row is deleted.
                                if (cn != null && validTarget) {
                                    // If the apk is present and the shortcut points to a specific
                                    // component.

                                    // If the component is already present
                                    if (mLauncherAppsCompat.isActivityEnabledForProfile(cn, loaderCursor.user)) {
                                        DebugLog.d(TAG, "[1]activity enable, mark restored, cn = " + cn + ", c.user = " + loaderCursor.user);
                                        loaderCursor.markRestored();
                                    } else {
                                        boolean launcherIntentChanged = com.oppo.launcher.Utilities.isPackageInstalled(context, targetPkg);
                                        boolean isDownloadClsName = "downloadAppClassName".equals(targetCls);
                                        DebugLog.d(TAG, "launcherIntentChanged: " + launcherIntentChanged + ", isDownloadClsName: " + isDownloadClsName);
                                        if (launcherIntentChanged || isDownloadClsName) {
                                            // try to auto recover the changed icon info
                                            Intent launchIntent = mPmHelper.getAppLaunchIntent(targetPkg, loaderCursor.user);
                                            if (launchIntent == null) {
                                                loaderCursor.markDeleted("Unable to find a launch target: " + cn);
                                                continue;
                                            }
                                            loaderCursor.restoreFlag = 0;
                                            // Deep shortcuts keep their own intent with only the
                                            // component swapped; other types take the whole launch
                                            // intent.
                                            if (loaderCursor.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                                                intent.setComponent(launchIntent.getComponent());
                                            } else {
                                                intent = launchIntent;
                                            }
                                            loaderCursor.updater().put("intent", intent.toUri(0)).commit();

                                            cn = intent.getComponent();
                                            DebugLog.d(TAG, "updater: " + intent.toUri(0));
                                        } else {
                                            loaderCursor.markDeleted("activity disabled, delete it! cn = " + cn + ", c.user = " + loaderCursor.user);
                                            continue;
                                        }
                                    }
                                }

                                // else if cn == null => can be safely ignored, but we want to
                                // make sure that we are able to recover it later (for e.g.
                                // the case where shortcut target is a SD card app that is not
                                // mounted at the moment).

                                WorkspaceItemInfo info;
                                boolean allowMissingTarget = false;

                                // For a package named in the row but not enabled, a non-restoring
                                // row is disabled if its app is on removable storage. It is
                                // deleted if boot has completed, and otherwise queued in
                                // mPendingPackages. A restoring row is kept if its restore
                                // started, a session exists or it is auto-install; otherwise it is
                                // deleted.
                                if (!TextUtils.isEmpty(targetPkg) && !validTarget) {
                                    // The package is being restored.
                                    if (loaderCursor.restoreFlag == 0) {
                                        if (mPmHelper.isAppOnSdcard(targetPkg, loaderCursor.user)) {
                                            // Disabled because the app is not available.
                                            disabledState |= ItemInfoWithIcon.FLAG_DISABLED_NOT_AVAILABLE;
                                        } else if (mIsSdCardReady) {
                                            // Do not wait for external media load anymore.
                                            // If the app is not loaded by now, it may not be available
                                            loaderCursor.markDeleted("Invalid package removed: " + targetPkg);
                                            continue;
                                        } else {
                                            Log.d(TAG, "Missing pkg, will check later: " + targetPkg);
                                            mPendingPackages.addToList(loaderCursor.user, targetPkg);
                                        }
                                        allowMissingTarget = true;
                                    } else {
                                        FileLog.d(TAG, "package not yet restored: " + targetPkg);
                                        if (loaderCursor.hasRestoreFlag(WorkspaceItemInfo.FLAG_RESTORE_STARTED)) {
                                            // Ignore restore items that have already been started.
                                            if (loaderCursor.hasRestoreFlag(WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON)) {
                                                disabledState |= ItemInfoWithIcon.FLAG_DISABLED_NOT_AVAILABLE;
                                            }
                                        } else if (mInstallingPkgs.containsKey(new PackageUserKey(targetPkg, loaderCursor.user))) {
                                            if (loaderCursor.hasRestoreFlag(WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON)) {
                                                disabledState |= ItemInfoWithIcon.FLAG_DISABLED_NOT_AVAILABLE;
                                            }
                                            // An active session marks the restore as started and
                                            // saves the new flag to the row.
                                            loaderCursor.restoreFlag |= WorkspaceItemInfo.FLAG_RESTORE_STARTED;
                                            loaderCursor.updater().put("restored", loaderCursor.restoreFlag).commit();
                                        } else if (loaderCursor.hasRestoreFlag(WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON)) {
                                            disabledState |= ItemInfoWithIcon.FLAG_DISABLED_NOT_AVAILABLE;
                                            DebugLog.w(TAG, "auto install app targetPkg = " + targetPkg);
                                        } else {
                                            loaderCursor.markDeleted("Unrestored app removed: " + targetPkg);
                                            continue;
                                        }
                                    }
                                }

                                // Rows that support a web UI never count as valid, so they are not
                                // marked restored below.
                                if ((loaderCursor.restoreFlag & WorkspaceItemInfo.FLAG_SUPPORTS_WEB_UI) != 0) {
                                    validTarget = false;
                                }

                                if (validTarget) {
                                    DebugLog.d(TAG, "[2]activity enable, mark restored, cn = " + cn + ", c.user = " + loaderCursor.user);
                                    // The shortcut points to a valid target (either no target
                                    // or something which is ready to be used)
                                    loaderCursor.markRestored();
                                }

                                // Apps the filter hides are deleted from the database, not just
                                // skipped.
                                if (!ColorAppFilter.newInstance(context).shouldShowApp(targetPkg, loaderCursor.user)) {
                                    loaderCursor.markDeleted("should hide app, pkg:" + targetPkg);
                                    continue;
                                }
                                // With the containers queried here, an item outside the workspace
                                // and hotseat is a folder child, and it is loaded as hidden.
                                boolean hidden = !loaderCursor.isOnWorkspaceOrHotseat();

                                // Chooses how the item is built: restoring rows build a restored
                                // item, apps an app item, legacy shortcuts a simple item, and deep
                                // shortcuts come from the pinned-shortcut map.
                                if (loaderCursor.restoreFlag != 0) {
                                    DebugLog.d(TAG, "getRestoredItemInfo: " + intent);
                                    info = loaderCursor.getRestoredItemInfo(intent, validTarget);
                                } else if (loaderCursor.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                                    info = loaderCursor.getAppShortcutInfo(intent, allowMissingTarget, hidden);
                                    DebugLog.d(TAG, "c.getAppShortcutInfo: intent: " + intent + ", allowMissingTarget: " + allowMissingTarget + ", result info: " + info);

                                    if (info != null) {
                                        info.itemType = loaderCursor.itemType;
                                    }
                                } else if (loaderCursor.itemType != LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                                    info = loaderCursor.loadSimpleWorkspaceItem();
                                    if (!TextUtils.isEmpty(targetPkg) && mPmHelper.isAppSuspended(targetPkg, loaderCursor.user)) {
                                        // Disabled because the app is suspended.
                                        disabledState |= ItemInfoWithIcon.FLAG_DISABLED_SUSPENDED;
                                    }
                                    String intentAction = intent.getAction();
                                    // Launcher-style legacy intents get NEW_TASK and
                                    // RESET_TASK_IF_NEEDED added.
                                    if (intentAction != null && intent.getCategories() != null &&
                                            (intentAction.equals(Intent.ACTION_MAIN) && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER))) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    }
                                } else {
                                    ShortcutKey key = ShortcutKey.fromIntent(intent, loaderCursor.user);
                                    // For a user that is locked, or whose pinned query failed in
                                    // prepare, the deep shortcut loads disabled instead of being
                                    // looked up.
                                    if (!mUnlockedUsers.get(loaderCursor.serialNumber).booleanValue()) {
                                        // Create a shortcut info in disabled mode for now.
                                        info = loaderCursor.loadSimpleWorkspaceItem();
                                        // Disabled because the user is locked.
                                        info.runtimeStatusFlags |= ItemInfoWithIcon.FLAG_DISABLED_LOCKED_USER;
                                    } else {
                                        ShortcutInfo pinnedShortcut = mShortcutKeyToPinnedShortcuts.get(key);
                                        if (pinnedShortcut == null) {
                                            // The shortcut is no longer valid.
                                            loaderCursor.markDeleted("Pinned shortcut not found");
                                            continue;
                                        } else {
                                            info = new WorkspaceItemInfo(pinnedShortcut, context);
                                            LauncherIcons li = LauncherIcons.obtain(context);
                                            final WorkspaceItemInfo iconInfo = info; // lambda expression needs it.
                                            // Fallback for the icon builder: yields the item only
                                            // if the row's stored icon could be loaded.
                                            Supplier w = () -> {
                                                return loaderCursor.loadIcon(iconInfo) ? iconInfo : null;
                                            };
                                            info.bitmap = li.createShortcutIcon(pinnedShortcut, true, w);

                                            // A newly drawn icon is written back to the row after
                                            // a theme change, and also when the row has no stored
                                            // icon.
                                            if (mIsIconThemeChanged) {
                                                loaderCursor.updater().putIcon(info.bitmap,loaderCursor.user).commit();
                                            }

                                            if (loaderCursor.isNull(loaderCursor.getColumnIndex("icon"))) {
                                                loaderCursor.updater().putIcon(info.bitmap,loaderCursor.user).commit();
                                            }
                                            li.recycle();
                                            if (mPmHelper.isAppSuspended(
                                                    pinnedShortcut.getPackage(), info.user)) {
                                                info.runtimeStatusFlags |= ItemInfoWithIcon.FLAG_DISABLED_SUSPENDED;
                                            }
                                            // The built item's intent replaces the row intent for
                                            // the remaining steps of this row.
                                            intent = info.intent;
                                        }
                                    }
                                }
                                // Finishing steps shared by every built item: position, 1x1 span,
                                // disabled flags, install progress and install state.
                                if (info != null) {
                                    if (loaderCursor.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                                        info.mIsNewUpdated = mNewUpdatedAppsManager.isNewUpdatedApp(targetPkg);
                                        DebugLog.d(TAG, "info.mIsNewUpdated: " + info.mIsNewUpdated);
                                    }
                                    loaderCursor.applyCommonProperties(info);
                                    info.intent = intent;
                                    info.rank = loaderCursor.getInt(loaderCursor.mRankIndex);
                                    info.spanX = 1;
                                    info.spanY = 1;
                                    info.runtimeStatusFlags |= disabledState;
                                    // In safe mode, every target that is not a system app is
                                    // disabled.
                                    if (mIsSafeMode && !PackageManagerHelper.isSystemApp(context, intent)) {
                                        // Disabled in safe mode.
                                        info.runtimeStatusFlags |= ItemInfoWithIcon.FLAG_DISABLED_SAFEMODE;
                                        DebugLog.d(TAG, "info.runtimeStatusFlags: " + info.runtimeStatusFlags);
                                    }

                                    // For a restoring row, an active session supplies the
                                    // progress; without one, the session-active status bit is
                                    // cleared.
                                    if (loaderCursor.restoreFlag != 0 && !TextUtils.isEmpty(targetPkg)) {
                                        PackageInstaller.SessionInfo si = mInstallingPkgs.get(
                                                new PackageUserKey(targetPkg, loaderCursor.user));
                                        if (si == null) {
                                            info.status &= ~WorkspaceItemInfo.FLAG_INSTALL_SESSION_ACTIVE;
                                        } else {
                                            info.setInstallProgress((int) (si.getProgress() * 100));
                                        }
                                    }
                                    boolean unlocked = mUnlockedUsers.get(loaderCursor.serialNumber).booleanValue();
                                    // The download manager can reject the item's install state,
                                    // which deletes the row. A new-install item is also deleted
                                    // when download progress is unsupported.
                                    if (!downloadAppsManager.initInstallState(targetPkg, info, unlocked)) {
                                        loaderCursor.markDeleted("Invalid isNewInstallType targetPkg = " + targetPkg);
                                        continue;
                                    }
                                    boolean newInstallType = info.mInstallState.isNewInstallingType();
                                    if (newInstallType && !downloadAppsManager.isDownloadProgressSupported()) {
                                        loaderCursor.markDeleted("Invalid or new install app for not support");
                                        continue;
                                    }
                                    // A new-install item whose target is already valid is treated
                                    // as installed. Its restore flag is cleared and saved, its
                                    // state is marked installed, and the package is dropped from
                                    // the download manager.
                                    if (newInstallType && validTarget) {
                                        DebugLog.d(TAG, "New installed app: " + targetPkg
                                                + " has illegal install state: " + info.mInstallState.value() + ", verify it.");
                                        loaderCursor.restoreFlag = 0;
                                        loaderCursor.updater()
                                                .put("restored",
                                                        loaderCursor.restoreFlag).commit();
                                        info.mInstallState.markInstalled();
                                        DownloadAppsManager.getInstance(context).removePackage(targetPkg);
                                    }

                                    // When duplicates are not allowed, an app item is looked up in
                                    // the no-position list with findShortcutInfo. Outside safe
                                    // mode, an app that is not found there and is neither
                                    // installing nor auto-install is deleted as a non-existent
                                    // package.
                                    if (!allowDuplicatedAppIcons()) {
                                        ItemInfo itemInfo = findShortcutInfo(info, mBgDataModel.mNoPositionList, 0, mBgDataModel.mNoPositionList.size());
                                        if (itemInfo == null) {
                                            if (!mIsSafeMode && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && !info.mInstallState.isNewInstallingType() && !info.isAutoInstallApp()) {
                                                loaderCursor.markDeleted("Non-exist package: " + info);
                                                continue;
                                            }
                                        }
                                    }

                                    if (!loaderCursor.checkAndAddItemResult(info, mBgDataModel)) {
                                        DebugLog.w(TAG, "c.checkAndAddItemResult failed! item: " + info);
                                    } else {
                                        // Apps inside folders get their title and icon from the
                                        // cache once they have been added.
                                        if (info.container > 0 && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && !info.mInstallState.isNewInstallingType()) {
                                            mIconCache.getTitleAndIcon(info, false);
                                        }

                                        // Installing or upgrading items also get a promise entry,
                                        // which carries the item's bitmap when it has one and may
                                        // replace the matching entry in the all-apps list.
                                        if (info.isNewInstallingOrUpgradingApp()) {
                                            PromiseAppInfo pai = PromiseAppInfo.from(context, info);
                                            pai.user = loaderCursor.user;
                                            // After a theme change, the promise icon is saved to
                                            // the row unless it is null or low resolution.
                                            if (mIsIconThemeChanged) {
                                                if (!pai.bitmap.isNullOrLowRes()) {
                                                    loaderCursor.updater().putIcon(pai.bitmap, loaderCursor.user).commit();
                                                }
                                            }
                                            if (info.bitmap != null) {
                                                pai.bitmap = info.bitmap;
                                            }
                                            mBgAllAppsList.tryToReplaceAppInfoWithPromiseAppInfo(pai,
                                                    mBgDataModel.mNoPositionList, comparatorForAllApps());
                                        }

                                        onAppOrShortInfoLoaded(info);
                                    }
                                } else {
                                    // Caught by the per-row catch, so the row is logged and
                                    // skipped but not deleted.
                                    throw new RuntimeException("Unexpected null WorkspaceItemInfo" + ", cn = " + cn);
                                }
                                break;
                            }

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "loadSpecificScreenItems loading interrupted", e);
                    }
                    DebugLog.d(TAG, "--loadSpecificScreenItems: load one item cost: " + (SystemClock.uptimeMillis() - t2) + " ms.");
                }
            } finally {
                // The cursor is closed even if the loop throws.
                IOUtils.closeSilently(loaderCursor);
            }

            // Break early if we've stopped loading
            if (mStopped) {
                // A stop clears the whole model and skips the commits, so nothing partly loaded
                // stays in mBgDataModel.
                DebugLog.w(TAG, "loadSpecificScreenItems mStopped! container = " + container + ", screenId = " + screenId);
                mBgDataModel.clear();
                return;
            }

            // When rows were deleted, the provider is asked to remove folders on this screen, or
            // in the hotseat, that are now empty. Each returned id is removed from workspaceItems,
            // folders and itemsIdMap.
            if (loaderCursor.commitDeleted()) {
                Bundle bundle = new Bundle();
                bundle.putInt("screen_id",  screenId);
                bundle.putBoolean("only_hot_seat",
                        container == LauncherSettings.Favorites.CONTAINER_HOTSEAT ? true : false);
                Bundle result = LauncherSettings.Settings.call(contentResolver,
                        "delete_specific_screen_empty_folders", bundle);
                int[] folderIds = result != null ? result.getIntArray("value") : null;
                if (folderIds != null && folderIds.length > 0) {
                    final int size2 = folderIds.length;
                    for (int index = 0; index < size2; index++) {
                        int folderId = folderIds[index];
                        mBgDataModel.workspaceItems.remove(mBgDataModel.folders.get(folderId));
                        mBgDataModel.folders.remove(folderId);
                        mBgDataModel.itemsIdMap.remove(folderId);
                    }
                }
            }

            // Restored flags and pending row updates are committed last.
            loaderCursor.commitRestoredItems();
            loaderCursor.commitUpdate();
            DebugLog.d(TAG, "--loadSpecificScreenItems: ----- end ----- cost: " + (SystemClock.uptimeMillis() - startTime) + " ms.");
        }
    }

    /**
     * Binary search of allAppsInfos between beginPos and endPos inclusive, using
     * comparatorForAllApps, so the list must be sorted by that comparator. Returns null for
     * non-app items, bad bounds, an empty list or a stopped load. endPos is clamped to the last
     * index. Example: size 5 with endPos 5 becomes 4, middle is (0 + 4) >> 1 = 2, and an item
     * greater than the middle continues in 3..4.
     */
    ItemInfo findShortcutInfo(WorkspaceItemInfo shortcutInfo, List<ItemInfo> allAppsInfos, int beginPos, int endPos) {
        if (shortcutInfo == null || allAppsInfos == null || allAppsInfos.size() <= 0 || beginPos < 0 || endPos < 0 || beginPos > endPos || mStopped) {
            DebugLog.debugLoader(TAG, "findShortcutInfo. The shortcutInfo is not found. " +
                    ", allAppsInfo.size = " + (allAppsInfos == null ? 0 : allAppsInfos.size())
                    +", shortcutInfo = " + shortcutInfo + ", from = " + beginPos + ", to = " + endPos + ", mStopped = " + mStopped);
            return null;
        }
        if (shortcutInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            DebugLog.debugLoader(TAG, "findShortcutInfo. Not app: " + shortcutInfo + ", return null.");
            return null;
        }
        endPos = endPos >= allAppsInfos.size() ? allAppsInfos.size() - 1 : endPos;
        int middle = (beginPos + endPos) >> 1;
        ItemInfo midInfo = allAppsInfos.get(middle);

        int diff = comparatorForAllApps().compare(shortcutInfo, midInfo);
        if (diff == 0) {
            return midInfo;
        } else if (diff > 0) {
            return findShortcutInfo(shortcutInfo, allAppsInfos, middle + 1, endPos);
        } else {
            return findShortcutInfo(shortcutInfo, allAppsInfos, beginPos, middle - 1);
        }
    }

    /**
     * Subclass hook, called from loadAndBindWorkspace after every screen and the extra pinned
     * shortcuts are bound.
     */
    protected abstract void onWorkspaceScreenBindCompleted(boolean validFirstPage, int currentScreenId);
    /**
     * Called for each item loadSpecificScreenItems adds successfully; its result is not used here.
     */
    protected abstract boolean onAppOrShortInfoLoaded(WorkspaceItemInfo info);
    /**
     * Called once at the end of loadAllApps, after the list flags are set.
     */
    protected abstract void onAllAppsLoaded();
    /**
     * Called for each app added during loadAllApps; the default does nothing.
     */
    protected void onAddAppWhileLoad(AppInfo info) {

    }
    /**
     * Ordering used by findShortcutInfo and by the promise-entry replacement. The no-position list
     * must be sorted by it for the search to work.
     */
    protected abstract Comparator comparatorForAllApps();
    /**
     * When true, the no-position lookup and its deletion rule are skipped.
     */
    protected abstract boolean allowDuplicatedAppIcons();
    /**
     * Puts null items first, then items without a target component. Other items are compared by
     * user string, then package, then class name, using the default-locale collator. Example: same
     * user and package with classes .A and .B give a negative result.
     */
    public static final Comparator<ItemInfo> PACKAGE_CLASS_NAME_COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public final int compare(ItemInfo a, ItemInfo b) {
            if (a == null) {
                DebugLog.w(TAG, "PACKAGE_CLASS_NAME_COMPARATOR.compare. a = null, b = " + b);
                return ((b == null) ? 0 : -1);
            }
            if (b == null) {
                DebugLog.w(TAG, "PACKAGE_CLASS_NAME_COMPARATOR.compare. a = " + a + ", b = null");
                return 1;
            }
            if (a.getTargetComponent() == null) {
                DebugLog.w(TAG, "PACKAGE_CLASS_NAME_COMPARATOR.compare. a.component = null, b = " + b);
                return ((b.getTargetComponent() == null) ? 0 : -1);
            }
            if (b.getTargetComponent() == null) {
                DebugLog.w(TAG, "PACKAGE_CLASS_NAME_COMPARATOR.compare. a = " + a + ", b.component = null");
                return 1;
            }
            int diff = sCollator.compare(a.user.toString(), b.user.toString());
            if (diff == 0) {
                diff = sCollator.compare(a.getTargetComponent().getPackageName(), b.getTargetComponent().getPackageName());
                if (diff == 0) {
                    diff = sCollator.compare(a.getTargetComponent().getClassName(), b.getTargetComponent().getClassName());
                }
            }

            return diff;
        }
    };
    /**
     * Assigned after the comparator during static initialization; this works because compare reads
     * it only when called.
     */
    private static final Collator sCollator = Collator.getInstance();

    /**
     * Recommend folders are supported only in Standard and Drawer modes; other modes skip the
     * recommendId column and the title matching.
     */
    private static boolean isSupportRecommendApp() {
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().
          getCurLauncherMode();
        return curLauncherMode == LauncherMode.Standard || curLauncherMode == LauncherMode.Drawer;
    }
}
