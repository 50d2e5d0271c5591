/*
 * Tracks which apps the system access-control service marks as hidden, takes their icons out of
 * the normal app lists, and collects them into a virtual folder that opens on request. Observer
 * callbacks and a permission-guarded broadcast queue worker-thread tasks. These tasks re-read the
 * hidden list, diff it against mProtectedApps, enqueue PackageUpdatedTask batches and add or
 * remove entries in mProtectedItems. Launcher lifecycle callbacks open the folder once the
 * broadcast has brought home to the front, and close it on pause, back or home. The hidden map is
 * mirrored into shared preferences so it can be restored before the user unlocks. An optional
 * private-safe shortcut joins the folder when a settings password exists.
 */
package com.oppo.launcher.filter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.FolderPagedView;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.LauncherIcons;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.PackageUpdatedTask;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.Preconditions;
import com.heytap.compat.a.a.c;
import com.oplus.app.IOplusAccessControlObserver;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.app.OplusAccessControlInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherApplication;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.NewUpdatedAppsManager;
import com.oppo.launcher.R;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.shimmer.IconShimmerManager;
import com.oppo.launcher.sort.AppNameComparator;
import com.oppo.launcher.superPowerSave.SuperPowerModeManager;
import com.oppo.launcher.wallpaper.WallpaperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

/**
 * Process-wide singleton that also acts as a launcher lifecycle observer. The folder-showing flag
 * set by the broadcast receiver is read back in onResume, which is how a broadcast turns into an
 * open folder.
 */
public class DeepProtectedAppsManager implements Launcher.ILauncherLifecycleObserver {

    /**
     * Extra key, paired with OPEN_HIDDEN_FOLDER, that the receiver puts on the home intent it
     * starts.
     */
    public static final String INTENT_FROM = "intent_from";
    public static final String OPEN_HIDDEN_FOLDER = "open_hidden_folder";

    private static final boolean DEBUG = DebugLog.ASSERT_DEBUG;
    /**
     * Item type given to the virtual folder's FolderInfo in createVirtualFolder; it is the largest
     * int value.
     */
    public static final int VIRTUAL_FOLDER_ITEM_TYPE = Integer.MAX_VALUE;

    /**
     * Only senders holding OPPO_COMPONENT_SAFE_PERMISSION can deliver this action, because init
     * registers the receiver with that permission.
     */
    private static final String ACTION_SHOW_HIDE_APP = "oppo.intent.action.SHOW_DEEP_PROTECT_APPS";
    private static final String OPPO_COMPONENT_SAFE_PERMISSION = "oppo.permission.OPPO_COMPONENT_SAFE";

    /**
     * Preference mirrors of the hide switch and the hidden list, read by initFromSharedPref when
     * the user is still locked.
     */
    private static final String PREF_LOCAL_PRIVACY_SWITCH_STATE = "pref_local_privacy_switch_state";
    private static final String PREF_LOCAL_DEEP_PROTECTED_PACKAGES = "pref_local_deep_protected_packages";
    /**
     * Separator between formatted ProtectedAppInfo records in the saved preference string.
     */
    private static final String PREF_APP_SPLIT_CHAR = "/";

    private static final String TAG = "DeepProtectedAppsManager";
    private static volatile DeepProtectedAppsManager sInstance = null;

    /**
     * The protect-type value this class treats as hidden; every other value, including the 0 it
     * writes itself, counts as not hidden.
     */
    private static final int PROTECT_HIDE_ICON = 1;

    /**
     * Layout constants for the virtual folder: items are placed on a 3 x 4 grid, so each page
     * holds 12.
     */
    private static final int START_SCREEN_ID = 1000;
    private static final int CELL_COUNT_X = 3;
    private static final int CELL_COUNT_Y = 4;
    private static final int MAX_ITEMS_PER_PAGE = CELL_COUNT_X * CELL_COUNT_Y;
    /**
     * Extra added to the private-safe launch intent, with PRIVATE_SPACE as its value.
     */
    private static final String FROM_SPACE_TYPE = "from_space_type";
    private static final int PRIVATE_SPACE = 1;
    /**
     * Intent action resolved to find the private-safe activity, and the drawable name looked up in
     * that package for its icon.
     */
    private static final String PRIVATE_SAFE_ACTION = "com.coloros.filemanager.FILE_SAFE";
    private static final String PRIVATE_SAFE_ICON_NAME = "private_safe_icon";

    /**
     * Keep local copy of current hidden apps.
     */
    private final ConcurrentHashMap<String, ProtectedAppInfo> mProtectedApps =
            new ConcurrentHashMap<>();
    /**
     * Items the virtual folder shows, one per package and user. It is a copy-on-write list, so
     * worker-thread adds and removes never break an iteration running on the UI thread.
     */
    private final List<WorkspaceItemInfo> mProtectedItems = new CopyOnWriteArrayList<>();

    /**
     * Application context, cast in the constructor; it is used for every system service,
     * preference and resource lookup here.
     */
    private LauncherApplication mContext;
    /**
     * Folder icon bound to the virtual folder's FolderInfo, and mFolderInfo itself; both stay null
     * until the launcher creates them.
     */
    private FolderIcon mVirtualFolder;
    private FolderInfo mFolderInfo;
    /**
     * Built private-safe shortcut and the package it resolved to. isPrivateSafeShortcut compares
     * targets against mPrivateSafePackage.
     */
    private WorkspaceItemInfo mPrivateSafeInfo;
    private String mPrivateSafePackage = "";
    /**
     * True from the moment a show request is accepted until the folder is closed, so it can be
     * true before the folder view is actually open.
     */
    private boolean mIsProtectedAppsFolderShowing = false;
    /**
     * Last known state of the hide switch; accessControlSwitchStatusChangedTask compares new
     * readings against it to detect a flip.
     */
    private boolean mIsPrivacySwitchOn = false;
    /**
     * Set by markHomePressedByDialog so that the next home-key event leaves the folder open; that
     * event then clears it.
     */
    private boolean mHomePressedByDialog;

    /**
     * Stores only the application context, so callers may pass any context. The cast throws if the
     * application is not a LauncherApplication.
     */
    private DeepProtectedAppsManager(Context context) {
        mContext = (LauncherApplication) context.getApplicationContext();
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check under the lock stops two racing first calls from creating two instances.
     */
    public static DeepProtectedAppsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeepProtectedAppsManager.class) {
                if (sInstance == null) {
                    sInstance = new DeepProtectedAppsManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Called from onCreate. It registers the show broadcast and one observer for both hide and
     * encrypt events. A failure in the observer registration is logged, and the receiver stays
     * registered.
     */
    public void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_HIDE_APP);
        mContext.registerReceiver(mReceiver, filter, OPPO_COMPONENT_SAFE_PERMISSION, null);
        try {
            OPlusAccessControlManager.getInstance().registerAccessControlObserver("type_hide", mControlObserver);
            OPlusAccessControlManager.getInstance().registerAccessControlObserver("type_encrypt", mControlObserver);
        } catch (Exception e) {
            DebugLog.e(TAG, "init:register observer fail! e = " + e);
        }
    }

    /**
     * Turns the show broadcast into a home-activity start; the folder itself is opened later by
     * showVirtualFolderIfNeeded through onResume.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            DebugLog.debug(TAG, "onReceive -- action = " + action);

            // In super power mode the request is refused with a toast before the action is even
            // checked.
            if (SuperPowerModeManager.getInstance(context).isInSuperPowerMode()) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.super_power_show_hide_app_tips),
                        Toast.LENGTH_LONG).show();
                DebugLog.debug(TAG, "onReceive --  isInSuperPowerMode.");
                return;
            }

            if (ACTION_SHOW_HIDE_APP.equals(action)) {
                // A repeated request while the folder is already flagged open is ignored, so the
                // home activity is not started twice.
                if (isHiddenAppsFolderOpen()) {
                    DebugLog.debug(TAG, "onReceive -- Hidden Apps folder is already open!");
                    return;
                }
                if (ChildrenModeManager.getInstance(context).isInChildrenMode()) {
                    DebugLog.debug(TAG, "onReceive -- Launcher is in children mode now, can not "
                            + "enter private mode from children mode!");
                    return;
                }
                DebugLog.debug(TAG, "onReceive -- Hidden Apps count: " + mProtectedItems.size());
                // The flag is set before starting home, because onResume reads it to decide
                // whether to open the folder. With no folder info or no items, the flag is cleared
                // instead and nothing opens.
                if (mFolderInfo != null && !mProtectedItems.isEmpty()) {
                    setHiddenAppsFolderState(true);
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainIntent.putExtra(INTENT_FROM, OPEN_HIDDEN_FOLDER);
                    mainIntent.setPackage(context.getPackageName());
                    mainIntent.addCategory(Intent.CATEGORY_HOME);
                    mContext.startActivity(mainIntent);
                } else {
                    setHiddenAppsFolderState(false);
                }
            }
        }
    };

    /**
     * Service callbacks arrive on a binder thread; every state change is pushed to the launcher
     * worker thread through enqueueModelTask rather than handled in place.
     */
    private IOplusAccessControlObserver mControlObserver =new
            IOplusAccessControlObserver.Stub() {
                @Override
                public void onEncryptStateChange(OplusAccessControlInfo controlInfo) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "onEncryptStateChange: colorAccessControlInfo = " + controlInfo);
                    }
                }

                @Override
                public void onHideStateChange (OplusAccessControlInfo controlInfo) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "onHideStateChange: colorAccessControlInfo = " + controlInfo);
                    }
                    // A package name means one app's hide state changed; an empty name only
                    // prompts the private-safe shortcut check, and only when the fast-enter
                    // feature is on.
                    final String pkgName = controlInfo.mName;
                    if (!TextUtils.isEmpty(pkgName)) {
                        enqueueModelTask(packageProtectedStatusChangedTask(pkgName));
                    } else if (isSupportFastEnterPrivate()) {
                        addPrivateSafeShortcutIfNeed(false);
                    }
                }

                @Override
                public void onEncryptEnableChange(boolean b) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "onEncryptEnableChange: b = " + b);
                    }
                    // Encrypt and hide enable changes both run the same task, and that task reads
                    // only the hide switch.
                    enqueueModelTask(accessControlSwitchStatusChangedTask());
                }

                @Override
                public void onHideEnableChange(boolean b) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "onHideEnableChange: b = " + b);
                    }
                    enqueueModelTask(accessControlSwitchStatusChangedTask());
                }
            };

    /**
     * Reads the hide switch for the current user and saves the result to preferences as a side
     * effect, so every caller also refreshes the locked-boot mirror. On an exception the switch
     * reads as off.
     */
    private boolean getAccessControlSwitchState() {
        boolean isSwitchOn = false;
        try {
            isSwitchOn = OPlusAccessControlManager.getInstance().getAccessControlEnabled(
                    "type_hide",
                    OPlusAccessControlManager.USER_CURRENT);
        } catch (Exception e) {
            DebugLog.e(TAG, "getAccessControlSwitchState e =  " + e);
        }
        DebugLog.i(TAG, "getAccessControlSwitchState -- isSwitchOn = " + isSwitchOn);
        savePrivacySwitchStateToSharedPref(isSwitchOn);
        return isSwitchOn;
    }

    private void savePrivacySwitchStateToSharedPref(boolean isOn) {
        LauncherSharedPrefs.putBoolean(mContext, PREF_LOCAL_PRIVACY_SWITCH_STATE, isOn);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DebugLog.d(TAG, "onResume: Show protected apps in virtual folder if needed.");
        Launcher launcher = (Launcher) owner;
        // Posted rather than run inline, so the folder opens from the launcher handler after the
        // resume callback has returned.
        launcher.mHandler.post(() -> showVirtualFolderIfNeeded(launcher));
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DebugLog.d(TAG, "onPause: Close protected apps virtual folder if needed.");
        // Pausing closes without animation; save-state, back and home close with animation.
        closeVirtualFolderIfOpened(false);
    }

    @Override
    public void onSaveInstanceState(Launcher launcher, Bundle outState) {
        DebugLog.d(TAG, "onSaveInstanceState: Close protected apps virtual folder if needed.");
        closeVirtualFolderIfOpened();
    }

    @Override
    public boolean onBackPressed(Launcher launcher) {
        DebugLog.d(TAG, "onBackPressed: Close protected apps virtual folder if needed.");
        closeVirtualFolderIfOpened();
        // Always returns false, so closing the folder does not consume the back press.
        return false;
    }

    @Override
    public void onHomeKeyPressed(Launcher launcher) {
        // A home press from a dialog, flagged beforehand, does not close the folder, and the flag
        // is then cleared so only that one press is affected. A paused launcher does not close it
        // either.
        if (!launcher.isPaused() && !mHomePressedByDialog) {
            closeVirtualFolderIfOpened();
        }
        if (mHomePressedByDialog) {
            mHomePressedByDialog = false;
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        init();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Clearing the folder icon removes the old icon's listeners. The receiver and both
        // observers are unregistered in one try, so an exception from an earlier call skips the
        // unregistrations after it.
        setVirtualFolderIcon(null);
        try {
            mContext.unregisterReceiver(mReceiver);
            OPlusAccessControlManager.getInstance().unregisterAccessControlObserver("type_encrypt",
                    mControlObserver);
            OPlusAccessControlManager.getInstance().unregisterAccessControlObserver("type_hide",
                    mControlObserver);
        } catch (Exception e) {
            DebugLog.e(TAG, "onDestroy:unregister observer fail! e = " + e);
        }

    }

    /**
     * All model-changing work here goes through the launcher's worker thread, which runs these
     * tasks one after another.
     */
    private void enqueueModelTask(Runnable task) {
        LauncherModel.runOnWorkerThread(task);
    }

    /**
     * Builds the task that reacts to the hide switch. It reads the live switch, which also updates
     * its preference, and acts only when the reading differs from mIsPrivacySwitchOn.
     */
    private Runnable accessControlSwitchStatusChangedTask() {
        return () -> {
            boolean isSwitchOn = getAccessControlSwitchState();
            DebugLog.d(TAG, "accessControlSwitchStatusChangedTask -- mIsPrivacySwitchOn = "
                    + mIsPrivacySwitchOn + ", isSwitchOn = " + isSwitchOn);

            // XOR is true only on a flip. Example: stored false, reading true takes the switch-on
            // branch; stored true, reading true does nothing.
            if (mIsPrivacySwitchOn ^ isSwitchOn) {
                if (isSwitchOn) {
                    // On switch-on, the full hidden list is queried, saved, swapped into
                    // mProtectedApps under its lock, and then hidden while the lock is still held.
                    ConcurrentHashMap<String, ProtectedAppInfo> privateMap = initPrivacyAppInfo();
                    saveProtectedAppsToSharedPref(privateMap);
                    synchronized (mProtectedApps) {
                        mProtectedApps.clear();
                        mProtectedApps.putAll(privateMap);
                        hideProtectedApps(mProtectedApps);
                    }
                } else {
                    showAllProtectedApps();
                }
            }
            mIsPrivacySwitchOn = isSwitchOn;
            // With the switch off and the fast-enter feature on, the private-safe entry is dropped
            // from the folder items.
            if (isSupportFastEnterPrivate() && !mIsPrivacySwitchOn) {
                mProtectedItems.remove(mPrivateSafeInfo);
            }
        };
    }

    /**
     * Builds the task for a single package. It re-queries the whole hidden list and applies only
     * that package's entry; a package missing from the list is applied as 0, 0, which unhides it
     * for both users.
     */
    private Runnable packageProtectedStatusChangedTask(String packageName) {
        return () -> {
            ConcurrentHashMap<String, ProtectedAppInfo> protectedAppList = initPrivacyAppInfo();
            ProtectedAppInfo protectedAppInfo = protectedAppList.get(packageName);
            DebugLog.d(TAG, "onChange -- get new protected info: " + protectedAppInfo);
            if(protectedAppInfo != null) {
                onPackageProtectStateChanged(packageName, protectedAppInfo.mProtectType,
                        protectedAppInfo.mMultiProtectType);
            } else {
                onPackageProtectStateChanged(packageName, 0, 0);
            }
        };
    }

    /**
     * Undoes every hide when the switch turns off. Under the map lock, it takes each hidden item
     * out of the folder list, gathers the packages to add back, clears the map and saves an empty
     * preference.
     */
    private void showAllProtectedApps() {
        synchronized (mProtectedApps) {
            if(mProtectedApps.isEmpty()) {
                DebugLog.d(TAG, "showAllProtectedApps, no protected app!");
                return;
            }
            List<String> notifications = new ArrayList<>();
            List<String> multiNotifications = new ArrayList<>();
            Set<String> mapKey = mProtectedApps.keySet();
            for (String key : mapKey) {
                ProtectedAppInfo packageProtectState = mProtectedApps.get(key);
                if (packageProtectState.mProtectType == PROTECT_HIDE_ICON) {
                    // A package that GameAccelerationBoxHelper reports as hidden is still removed
                    // from the folder but is not added back to the app list.
                    if(!GameAccelerationBoxHelper.getInstance(mContext).
                            isGamePackageHide(packageProtectState.mPkgName)) {
                        notifications.add(packageProtectState.mPkgName);
                    }
                    removeItem(packageProtectState.mPkgName, Process.myUserHandle());
                }
                if (packageProtectState.mMultiProtectType == PROTECT_HIDE_ICON) {
                    // Multi-user items are restored only when multi-app is supported and this is
                    // the system user; otherwise the package is only logged.
                    if (supportMultiApp(mContext)){
                        multiNotifications.add(packageProtectState.mPkgName);
                        removeItem(packageProtectState.mPkgName, MultiAppManager.MULTI_USER_HANDLE);
                    } else {
                        DebugLog.w(TAG, "showAllProtectedApps, do not support multi app, pkg = " +
                                    packageProtectState.mPkgName);
                    }
                }
            }
            mProtectedApps.clear();
            // Saving the now-empty map writes an empty string, which initFromSharedPref reads back
            // as no hidden apps.
            saveProtectedAppsToSharedPref(mProtectedApps);
            DebugLog.d(TAG, "showAllProtectedApps -- app size = " +
                    notifications.size() + ", multi app size = " + multiNotifications.size());

            LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
            // Packages are re-added in one OP_ADD batch per user instead of one task per package.
            if (!notifications.isEmpty()) {
                String[] packages = notifications.toArray(new String[notifications.size()]);
                model.enqueueModelUpdateTask(new PackageUpdatedTask(
                        PackageUpdatedTask.OP_ADD, Process.myUserHandle(), packages));
            }
            if(!multiNotifications.isEmpty()) {
                String[] packages = multiNotifications.toArray(new String[multiNotifications.size()]);
                model.enqueueModelUpdateTask(new PackageUpdatedTask(
                        PackageUpdatedTask.OP_ADD, MultiAppManager.MULTI_USER_HANDLE, packages));
            }
        }
    }

    /**
     * Multi-app handling needs both the feature flag and the system user.
     */
    private boolean supportMultiApp(Context context) {
        return FeatureOption.isSupportMultiApp()
                && UserCache.INSTANCE.get(context).isSystemUser();
    }

    /**
     * Applies a freshly loaded hidden map. Each entry goes through onPackageProtectStateChanged
     * for the users it hides, and package batches are enqueued with operation 14, one batch per
     * user.
     */
    private void hideProtectedApps(ConcurrentHashMap<String, ProtectedAppInfo> privateAppList) {
        if(privateAppList.isEmpty()) {
            DebugLog.d(TAG, "hideProtectedApps, no protected apps");
            return;
        }
        List<String> notifications = new ArrayList<>();
        List<String> multiNotifications = new ArrayList<>();
        Set<String> mapKey = privateAppList.keySet();
        for (String key : mapKey) {
            ProtectedAppInfo packageProtectState = privateAppList.get(key);
            // A package hidden for both users takes a single combined state call; its name goes
            // only into the primary-user batch, not the multi-user batch.
            if (packageProtectState.mProtectType == PROTECT_HIDE_ICON
                    && packageProtectState.mMultiProtectType == PROTECT_HIDE_ICON) {
                notifications.add(packageProtectState.mPkgName);
                onPackageProtectStateChanged(packageProtectState.mPkgName, PROTECT_HIDE_ICON,
                        PROTECT_HIDE_ICON);
            } else {
                if (packageProtectState.mProtectType == PROTECT_HIDE_ICON) {
                    notifications.add(packageProtectState.mPkgName);
                    onPackageProtectStateChanged(packageProtectState.mPkgName, PROTECT_HIDE_ICON,
                            0);
                }
                if (packageProtectState.mMultiProtectType == PROTECT_HIDE_ICON) {
                    // Multi-user-only entries are skipped when multi-app is not supported, so such
                    // a package is neither updated nor batched.
                    if (supportMultiApp(mContext)){
                        multiNotifications.add(packageProtectState.mPkgName);
                        onPackageProtectStateChanged(packageProtectState.mPkgName, 0,
                                PROTECT_HIDE_ICON);
                    } else {
                        DebugLog.w(TAG, "hideProtectedApps, do not support multi app, pkg = " +
                                    packageProtectState.mPkgName);
                    }
                }
            }
        }
        DebugLog.d(TAG, "hideProtectedApps, app size = " +
                notifications.size() + ", multi app size = " + multiNotifications.size());
        LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
        if (!notifications.isEmpty()) {
            String[] packages = notifications.toArray(new String[notifications.size()]);
            model.enqueueModelUpdateTask(new PackageUpdatedTask(
                    14, Process.myUserHandle(), packages));
        }
        if(!multiNotifications.isEmpty()) {
            String[] packages = multiNotifications.toArray(new String[multiNotifications.size()]);
            model.enqueueModelUpdateTask(new PackageUpdatedTask(
                    14, MultiAppManager.MULTI_USER_HANDLE, packages));
        }
    }

    /**
     * Reports the requested state held in mIsProtectedAppsFolderShowing, not whether the folder
     * view is open.
     */
    public boolean isHiddenAppsFolderOpen() {
        return mIsProtectedAppsFolderShowing;
    }

    public void setHiddenAppsFolderState(boolean open) {
        mIsProtectedAppsFolderShowing = open;
    }

    public boolean isPackageProtected(String packageName) {
        return isPackageProtected(packageName, Process.myUserHandle());
    }

    public boolean isPackageMultiProtected(String packageName) {
        return isPackageProtected(packageName, MultiAppManager.MULTI_USER_HANDLE);
    }

    /**
     * Looks a package up in the shared map and checks the flag for the given user. Example: an
     * entry (pkg,1,0) is protected for the current user and not for the multi-app user. A user
     * that is neither, or an empty name, gives false.
     */
    public boolean isPackageProtected(String packageName, UserHandle user) {
        if (TextUtils.isEmpty(packageName)) return false;
        synchronized (mProtectedApps) {
            if (mProtectedApps.containsKey(packageName)) {
                ProtectedAppInfo info = mProtectedApps.get(packageName);
                if(isMultiUser(user) && info.mMultiProtectType == PROTECT_HIDE_ICON) {
                    DebugLog.d(TAG, "Package is Protected: info: " + info + ", user: " + user);
                    return true;
                }
                if(isCurrentUser(user) && info.mProtectType == PROTECT_HIDE_ICON) {
                    DebugLog.d(TAG, "Package is Protected: info: " + info + ", user: " + user);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads mProtectedApps at startup. When the user is unlocked it queries the service, or leaves
     * the list empty if the switch is off. When locked, it falls back to the preference copy. A
     * null UserManager leaves the map and the switch flag unchanged.
     */
    public void initProtectedAppList() {
        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        if(um != null) {
            ConcurrentHashMap<String, ProtectedAppInfo> privacyAppList = new ConcurrentHashMap<>();
            if (um.isUserUnlocked()) {
                mIsPrivacySwitchOn = getAccessControlSwitchState();
                if (mIsPrivacySwitchOn) {
                    privacyAppList = initPrivacyAppInfo();
                    saveProtectedAppsToSharedPref(privacyAppList);
                }
            } else {
                privacyAppList = initFromSharedPref();
            }
            // Replaced under the lock so readers in isPackageProtected never see a half-filled
            // map.
            synchronized (mProtectedApps) {
                mProtectedApps.clear();
                mProtectedApps.putAll(privacyAppList);
            }
            if (isSupportFastEnterPrivate()) {
                addPrivateSafeShortcutIfNeed(false);
            }
        }
    }

    /**
     * Queries the hidden apps for the current user and then for user id 999, and merges both into
     * one map keyed by package. Example: primary {a:1, b:2} and multi {a:1, c:3} give a (1,1) and
     * c (0,1); b is skipped because bit 0x01 is clear. If the first query fails it is logged and
     * adds nothing.
     */
    private ConcurrentHashMap<String, ProtectedAppInfo> initPrivacyAppInfo() {
        long startTime = System.currentTimeMillis();
        ConcurrentHashMap<String, ProtectedAppInfo> privacyAppList = new ConcurrentHashMap<>();
        Map<String, Integer> privacyApps = null;
        try {
            privacyApps = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo("type_hide",
                    Process.myUserHandle().getIdentifier());
        } catch (Exception e) {
            DebugLog.e(TAG, "initPrivacyAppInfo getAccessControlAppsInfo(Process.myUserHandle()"
                    + ".getIdentifier()) error = " + e);
        }
        if (privacyApps != null) {
            Set<String> set = privacyApps.keySet();
            for(String singleKey : set) {
                // Only bit 0x01 of the returned value is tested; other bits do not affect the
                // result.
                int type = privacyApps.get(singleKey);
                if ((type & 0x01) != 0) {
                    ProtectedAppInfo info = new ProtectedAppInfo(singleKey, PROTECT_HIDE_ICON, 0);
                    if (DEBUG) {
                        DebugLog.d(TAG, "initPrivacyAppInfo -- Got protected app: " + singleKey);
                    }
                    privacyAppList.put(singleKey, info);
                }
            }
        }
        try {
            privacyApps = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo("type_hide",
                    999); //999: multi-user space
        } catch (Exception e) {
            DebugLog.e(TAG, "initPrivacyAppInfo getAccessControlAppsInfo(MULTI_USER_ID) error = "
                    + e);
        }
        if(privacyApps != null) {
            Set<String> set = privacyApps.keySet();
            for(String singleKey : set) {
                int type = privacyApps.get(singleKey);
                if ((type & 0x01) != 0) {
                    // A package already found for the primary user gets its multi flag set on the
                    // same object, so one entry covers both users.
                    if(privacyAppList.get(singleKey) != null) {
                        privacyAppList.get(singleKey).mMultiProtectType = PROTECT_HIDE_ICON;
                    } else {
                        ProtectedAppInfo info = new ProtectedAppInfo(singleKey, 0, PROTECT_HIDE_ICON);
                        if (DEBUG) {
                            DebugLog.d(TAG, "initPrivacyAppInfo -- Got mulit user protected app: " + singleKey);
                        }
                        privacyAppList.put(singleKey, info);
                    }
                }
            }
        }
        long endTime = System.currentTimeMillis();
        DebugLog.d(TAG, "initPrivacyAppInfo: Protected apps count: " + privacyAppList.size()
                + ", cost: " + (endTime - startTime) + " ms.");
        return privacyAppList;
    }

    /**
     * Restores the hidden map from preferences when the service cannot be used. With the saved
     * switch off it returns an empty map and sets mIsPrivacySwitchOn to false.
     */
    private ConcurrentHashMap<String, ProtectedAppInfo> initFromSharedPref() {
        ConcurrentHashMap<String, ProtectedAppInfo> apps = new ConcurrentHashMap<>();
        mIsPrivacySwitchOn = LauncherSharedPrefs.getBoolean(mContext, PREF_LOCAL_PRIVACY_SWITCH_STATE, false);
        if(!mIsPrivacySwitchOn) {
            DebugLog.d(TAG, "initFromSharedPref -- mIsPrivacySwitchOn = " + mIsPrivacySwitchOn);
            return apps;
        }

        String packages = LauncherSharedPrefs.getString(mContext, PREF_LOCAL_DEEP_PROTECTED_PACKAGES, null);
        if (!TextUtils.isEmpty(packages)) {
            // Example: "(a.b,1,0)/(c.d,0,1)/" splits into two records, because String.split drops
            // the trailing empty piece. Records that parse to null are skipped.
            String[] packageList = packages.split(PREF_APP_SPLIT_CHAR);
            for (String protectInfo : packageList) {
                if (!TextUtils.isEmpty(protectInfo)) {
                    ProtectedAppInfo info = ProtectedAppInfo.parse(protectInfo);
                    if (info != null) {
                        apps.put(info.mPkgName, info);
                    }
                }
            }
        }

        DebugLog.d(TAG, "initFromSharedPref: -- End. mProtectedApps.size = " + apps.size());
        return apps;
    }

    /**
     * Writes every entry as "(pkg,type,multiType)" followed by the separator, so the result always
     * ends with a separator unless the map is empty.
     */
    private void saveProtectedAppsToSharedPref(ConcurrentHashMap<String, ProtectedAppInfo> apps) {
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, ProtectedAppInfo>> set = apps.entrySet();
        for (Map.Entry<String, ProtectedAppInfo> entry : set) {
            builder.append(entry.getValue().format());
            builder.append(PREF_APP_SPLIT_CHAR);
        }

        String privacyAppsStr = builder.toString();
        LauncherSharedPrefs.putString(mContext, PREF_LOCAL_DEEP_PROTECTED_PACKAGES, privacyAppsStr);
        DebugLog.d(TAG, "saveProtectedAppsToSharedPref: " + privacyAppsStr);
    }

    /**
     * Closes the hidden apps folder with animation if it is open.
     */
    public boolean closeVirtualFolderIfOpened() {
        return closeVirtualFolderIfOpened(true);
    }

    /**
     * Closes only when a folder icon is bound and the flag says open; the flag is cleared along
     * with the close. Returns whether anything was closed.
     */
    private boolean closeVirtualFolderIfOpened(boolean animate) {
        boolean result = false;
        if (mVirtualFolder != null && isHiddenAppsFolderOpen()) {
            mVirtualFolder.getFolder().close(animate);
            setHiddenAppsFolderState(false);
            result = true;
        }
        DebugLog.d(TAG, "closeHiddenAppsFolder: " + result);
        return result;
    }

    /**
     * Carries the hide flags over to the renamed package. The new name is applied first and the
     * old key is removed afterwards, so the folder and the batches use the new name. If the names
     * are equal, or the old package was not hidden, nothing happens.
     */
    public void onPackageNameChanged(String oldPackage, String newPackage) {
        if (TextUtils.equals(oldPackage, newPackage)) {
            DebugLog.d(TAG,
                    "onPackageNameChanged -- same package name! pkgName: " + oldPackage);
            return;
        }
        int oldProtectType = isPackageProtected(oldPackage) ? PROTECT_HIDE_ICON : 0;
        int oldMultiProtectType = isPackageMultiProtected(oldPackage) ? PROTECT_HIDE_ICON : 0;
        if (oldProtectType != 0 || oldMultiProtectType != 0) {
            onPackageProtectStateChanged(newPackage, oldProtectType, oldMultiProtectType);
            synchronized (mProtectedApps) {
                mProtectedApps.remove(oldPackage);
            }
            DebugLog.w(TAG, "onPackageNameChanged, o = " + oldPackage
                    + ", n = " + newPackage
                    + ", pt = " + oldProtectType
                    + ", mpt = " + oldMultiProtectType);

        }
    }

    /**
     * Central state change for one package, always run under the map lock. It compares the
     * requested types with the stored entry. For each user whose flag changed, it enqueues a hide
     * (operation 14) or an OP_ADD task and adds or removes that user's folder item. At the end it
     * re-adds the private-safe item and saves the map.
     */
    private void onPackageProtectStateChanged(final String packageName,
                                              int protectType,
                                              int multiProtectType){
        DebugLog.d(TAG, "onPackageProtectStateChanged -- packageName = " + packageName
                + ", protectType = " + protectType + ", multiProtectType = " + multiProtectType);
        UserHandle user = Process.myUserHandle();
        // The game-box check is done once for the primary user, and its result also decides the
        // multi-user re-add further down.
        boolean isHide = GameAccelerationBoxHelper.getInstance(mContext).isGamePackageHide(packageName, user);
        synchronized (mProtectedApps) {
            ColorLauncherModel model = LauncherAppState.getInstance(mContext).getModel();
            ProtectedAppInfo existPackageInfo = mProtectedApps.get(packageName);
            DebugLog.d(TAG, "onPackageProtectStateChanged -- ProtectedAppInfo = " + existPackageInfo);
            if (existPackageInfo != null) {
                // Unchanged types only repair the folder: if the primary-user item is missing, the
                // whole hide is applied again through updatePackageUserToProtectState.
                if (existPackageInfo.mProtectType == protectType
                        && existPackageInfo.mMultiProtectType == multiProtectType){
                    WorkspaceItemInfo protectApp = getItem(mProtectedItems,
                            packageName, user);
                    if (protectApp == null) {
                        updatePackageUserToProtectState(packageName,
                                protectType, multiProtectType);
                    }
                } else {
                    if(existPackageInfo.mProtectType != protectType) {
                        existPackageInfo.mProtectType = protectType;
                        mProtectedApps.put(packageName, existPackageInfo);
                        if (protectType == PROTECT_HIDE_ICON) {
                            model.enqueueModelUpdateTask(new PackageUpdatedTask(
                                    14, user, packageName));
                            addProtectedItem(packageName, user);
                        } else {
                            // A package that GameAccelerationBoxHelper hides stays out of the app
                            // list when unhidden here, but its folder item is still removed.
                            if (!isHide){
                                model.enqueueModelUpdateTask(new PackageUpdatedTask(
                                    PackageUpdatedTask.OP_ADD, user, packageName));
                            }
                            removeItem(packageName, user);
                        }
                    }
                    if(existPackageInfo.mMultiProtectType != multiProtectType) {
                        if (supportMultiApp(mContext)) {
                            existPackageInfo.mMultiProtectType = multiProtectType;
                            mProtectedApps.put(packageName, existPackageInfo);

                            // From here on, user refers to the multi-app user, so the add or
                            // remove calls below act on that user's item.
                            user = MultiAppManager.MULTI_USER_HANDLE;
                            if (multiProtectType == PROTECT_HIDE_ICON) {
                                model.enqueueModelUpdateTask(new PackageUpdatedTask(
                                        14, user, packageName));
                                addProtectedItem(packageName, user);
                            } else {
                                if (!isHide){
                                    model.enqueueModelUpdateTask(new PackageUpdatedTask(
                                            PackageUpdatedTask.OP_ADD, user, packageName));
                                }
                                removeItem(packageName, user);
                            }
                        } else {
                            DebugLog.w(TAG, "onPackageProtectStateChanged" +
                                    ", do not support multi app" +
                                    ", packageName = " + packageName);
                        }
                    }
                    // An entry with neither flag set is dropped, so the map only holds packages
                    // hidden for at least one user.
                    if (protectType != PROTECT_HIDE_ICON && multiProtectType != PROTECT_HIDE_ICON) {
                        if (mProtectedApps.containsKey(packageName)) {
                            mProtectedApps.remove(packageName);
                        }
                    }
                }
            } else {
                // A package not yet in the map is added only if one of the requested types hides
                // it; 0, 0 for an unknown package changes nothing before the save.
                updatePackageUserToProtectState(packageName, protectType, multiProtectType);
            }
            if (isSupportFastEnterPrivate()) {
                if (mPrivateSafeInfo != null) {
                    addItem(mPrivateSafeInfo);
                } else {
                    addPrivateSafeShortcutIfNeed(false);
                }
            }
            saveProtectedAppsToSharedPref(mProtectedApps);
         }
    }

    /**
     * Creates a map entry and performs the hide for each flagged user. When neither type hides the
     * package, it does nothing. The entry is stored even if multi-app is unsupported and only the
     * multi flag is set.
     */
    private void updatePackageUserToProtectState(String packageName,
                                                 int protectType,
                                                 int multiProtectType){
        ColorLauncherModel model = LauncherAppState.getInstance(mContext).getModel();
        UserHandle user = Process.myUserHandle();
        if (protectType == PROTECT_HIDE_ICON || multiProtectType == PROTECT_HIDE_ICON) {
            ProtectedAppInfo info = new ProtectedAppInfo(packageName, protectType, multiProtectType);
            mProtectedApps.put(packageName, info);
            if (protectType == PROTECT_HIDE_ICON) {
                model.enqueueModelUpdateTask(new PackageUpdatedTask(
                        14, user, packageName));
                addProtectedItem(packageName, user);
            }
            if (multiProtectType == PROTECT_HIDE_ICON) {
                if (supportMultiApp(mContext)){
                    model.enqueueModelUpdateTask(new PackageUpdatedTask(
                            14, MultiAppManager.MULTI_USER_HANDLE, packageName));
                    addProtectedItem(packageName, MultiAppManager.MULTI_USER_HANDLE);
                } else {
                    DebugLog.w(TAG, "onPackageProtectStateChanged2" +
                            ", do not support multiApp" +
                            ", pkg = " + packageName);
                }
            }
            DebugLog.d(TAG, "onPackageProtectStateChanged hide package[2]: " + packageName);
        }
    }

    /**
     * Builds a folder item for one package and user. It looks first in the model's all-apps list,
     * then falls back to querying launcher activities. When the package has several activities,
     * the first returned one is used, and a warning is logged.
     */
    private void addProtectedItem(String pkg, UserHandle user) {
        DebugLog.d(TAG, "addProtectedItem: Package: " + pkg + ", User: " + user);

        // Skips packages that already have an item for this user, so repeated hide calls never
        // create duplicates.
        boolean exist = getItem(mProtectedItems, pkg, user) != null;
        if (exist) {
            DebugLog.d(TAG, "addProtectedItem: Already exist, skip.");
            return;
        }

        final LauncherAppState appState = LauncherAppState.getInstance(mContext);
        IconCache iconCache = appState.getIconCache();
        ArrayList<AppInfo> apps = appState.getModel().getBgAllAppsList().data;

        WorkspaceItemInfo info = null;
        // The new-update flag is read once per package and copied onto whichever item gets built.
        final boolean newUpdated = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(pkg);
        for (AppInfo app : apps) {
            if (app == null || app.componentName == null) {
                continue;
            }
            String itemPackage = app.componentName.getPackageName();
            if (app.user.equals(user) && pkg.equals(itemPackage)) {
                info = new WorkspaceItemInfo();
                info.intent = app.intent;
                info.title = app.title;
                info.user = user;
                info.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
                info.mIsNewUpdated = newUpdated;

                iconCache.getTitleAndIcon(info, false);
                DebugLog.debug(TAG, "addProtectedItem: found in mBgAllAppsList.");
                break;
            }
        }

        // The fallback covers apps missing from the all-apps list; if no activity is found either,
        // no item is added.
        if (info == null) {
            List<LauncherActivityInfo> activities = LauncherAppsCompat
                    .getInstance(mContext).getActivityList(pkg, user);
            if (activities != null && !activities.isEmpty()) {
                if (activities.size() > 1) {
                    DebugLog.w(TAG, "addProtectedItem: more than one component found. cout:["
                            + activities.size() + "]");
                } else {
                    DebugLog.debug(TAG, "addProtectedItem: LauncherActivityInfo: "
                            + activities.get(0));
                }
                LauncherActivityInfo lai = activities.get(0);
                AppInfo ai = new AppInfo(mContext, lai, user);

                info = new WorkspaceItemInfo();
                info.intent = ai.intent;
                info.title = ai.title;
                info.user = user;
                info.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
                info.mIsNewUpdated = newUpdated;

                iconCache.getTitleAndIcon(info, lai, false);
            }
        }

        if (info != null) {
            addItem(info);
        }
    }

    /**
     * Encrypted means the global encrypt switch is on and the service reports this package for
     * this user. An empty package name returns true; any exception, including one from a null
     * user, returns false. The per-package query runs only when the switch is on.
     */
    public static boolean isPackageUserEncrypted(Context context, String packageName,
                                                 UserHandle user){
        if(TextUtils.isEmpty(packageName)) {
            return true;
        }
        boolean isEncrypted = false;
        try {
            isEncrypted = OPlusAccessControlManager.getInstance().getAccessControlEnabled(
                    "type_encrypt", OPlusAccessControlManager.USER_CURRENT)
                    && OPlusAccessControlManager.getInstance().isEncryptedPackage(packageName,
                    user.getIdentifier());
        } catch (Exception e) {
            DebugLog.e(TAG, "isPackageUserEncrypted: e = " +  e);
        }
        return isEncrypted;
    }

    private static boolean isCurrentUser(UserHandle user) {
        return user != null && user.equals(Process.myUserHandle());
    }

    private static boolean isMultiUser(UserHandle user) {
        return MultiAppManager.getInstance().isMultiAppUserHandle(user);
    }

    /**
     * Adds an item only if it targets a package and no item already matches that package and user.
     * Null info or a null user fails the Preconditions checks.
     */
    public void addItem(WorkspaceItemInfo info) {
        Preconditions.assertNotNull(info);
        Preconditions.assertNotNull(info.user);

        ComponentName cn = info.getTargetComponent();
        if (cn == null || TextUtils.isEmpty(cn.getPackageName())) {
            DebugLog.w(TAG, "addItem: PackageName is null, item info: " + info);
            return;
        }

        boolean exist = getItem(mProtectedItems, cn.getPackageName(), info.user) != null;
        DebugLog.d(TAG, "addItem: " + info + ", exist: " + exist);

        if (!exist) {
            mProtectedItems.add(info);
        }
    }

    /**
     * Removes the first item matching package and user; when none matches, the list is unchanged.
     */
    private void removeItem(String pkg, UserHandle user) {
        WorkspaceItemInfo delInfo = getItem(mProtectedItems, pkg, user);
        DebugLog.d(TAG, "removeItem: " + delInfo);
        if (delInfo != null) {
            mProtectedItems.remove(delInfo);
        }
    }

    public boolean isProtectAppsFolder(Folder folder) {
        // Identity comparison, so only the exact Folder instance of the bound icon counts.
        return mVirtualFolder != null && mVirtualFolder.getFolder() == folder;
    }

    /**
     * On the first call, a new item id is requested through the settings provider and the folder
     * info is created with the virtual item type on screen 0. Later calls keep that info and empty
     * mProtectedItems. The title is reassigned from resources on every call.
     */
    public FolderInfo createVirtualFolder() {
        DebugLog.d(TAG, "createVirtualFolder: " + mFolderInfo);

        if (mFolderInfo == null) {
            ContentResolver resolver = mContext.getContentResolver();
            Bundle newItemIdBundle = LauncherSettings.Settings.call(
                    resolver, LauncherSettings.Settings.METHOD_NEW_ITEM_ID);
            int newItemId = newItemIdBundle.getInt(LauncherSettings.Settings.EXTRA_VALUE);

            mFolderInfo = new FolderInfo();
            mFolderInfo.id = newItemId;
            mFolderInfo.itemType = VIRTUAL_FOLDER_ITEM_TYPE;
            // Use home screen as the default screen id.
            mFolderInfo.screenId = 0;
        } else {
            mProtectedItems.clear();
        }
        mFolderInfo.title = mContext.getString(R.string.hidden_apps);

        return mFolderInfo;
    }

    public FolderInfo getFolderInfo() {
        return mFolderInfo;
    }

    /**
     * Before another icon replaces the bound one, the old icon's listeners are removed; passing
     * null only unbinds. A ColorFolderIcon also gets initRuleForVirtual.
     */
    public void setVirtualFolderIcon(FolderIcon folderIcon) {
        if (mVirtualFolder != null && mVirtualFolder != folderIcon) {
            mVirtualFolder.removeListeners();
        }

        mVirtualFolder = folderIcon;
        if (mVirtualFolder instanceof ColorFolderIcon) {
            ((ColorFolderIcon) mVirtualFolder).initRuleForVirtual();
        }

        DebugLog.d(TAG, "setVirtualFolderIcon: " + folderIcon);
    }

    public FolderIcon getVirtualFolderIcon() {
        return mVirtualFolder;
    }

    /**
     * Runs on resume. If a show was requested and the folder is not already open, it refills the
     * folder info from mProtectedItems, sorted by name, and opens it as if its icon were tapped.
     */
    private void showVirtualFolderIfNeeded(Launcher launcher) {
        if (isHiddenAppsFolderOpen()) {
            if (mVirtualFolder != null
                    && mVirtualFolder.getFolder() != null
                    && mVirtualFolder.getFolder().isOpen()) {
                DebugLog.d(TAG, "showVirtualFolderIfNeeded -- Folder is already opened!");
                return;
            }

            // The contents are copied first so that removing each item does not change the list
            // being walked.
            ArrayList<WorkspaceItemInfo> contents = new ArrayList<>(mFolderInfo.contents);
            for (int i = 0, size = contents.size(); i < size; i++) {
                WorkspaceItemInfo app = contents.get(i);
                mFolderInfo.remove(app, false);
            }

            // Sorting the copy-on-write list replaces its contents, and the snapshot taken next
            // fixes the order used for ranks.
            mProtectedItems.sort(AppNameComparator.COMPLEX_COMPARATOR);
            List<WorkspaceItemInfo> sortedItems = new ArrayList<>(mProtectedItems);
            int count = sortedItems.size();
            for (int i = 0; i < count; i++) {
                WorkspaceItemInfo app = sortedItems.get(i);
                // Rank is the sorted index, and cells wrap on the 3-column, 12-item page. Example:
                // i = 5 gives cell (2,1), and i = 13 gives cell (1,0) on the next page. Every item
                // gets screen id START_SCREEN_ID.
                app.screenId = START_SCREEN_ID;
                app.container = mFolderInfo.id;
                app.rank = i;
                app.cellX = i % CELL_COUNT_X;
                app.cellY = (i % MAX_ITEMS_PER_PAGE) / CELL_COUNT_X;
                if (isSupportFastEnterPrivate()) {
                    // With fast-enter on, the private-safe shortcut is inserted at index 0 instead
                    // of being appended.
                    if (isPrivateSafeShortcut(app)) {
                        mFolderInfo.add(app, 0, false);
                    } else {
                        mFolderInfo.add(app, false);
                    }
                } else {
                    mFolderInfo.add(app, false);
                }
            }
            DebugLog.d(TAG, "showVirtualFolderIfNeeded -- count: " + count);

            // View work is done only when an icon is bound; without one, the folder info is
            // refilled but nothing opens.
            if (mVirtualFolder != null) {

                // The folder name color and the page indicator are refreshed to match the
                // wallpaper before opening.
                WallpaperUtil.updateTextColor(mVirtualFolder.getFolder().mFolderName);
                FolderPagedView folderPagedView = mVirtualFolder.getFolder().getContent();
                if(folderPagedView != null) {
                    if (folderPagedView.getPageIndicator() != null) {
                        folderPagedView.getPageIndicator().onWallpaperBrightnessChanged();
                    }
                }

                launcher.hideAssistScreenIfShown();
                ItemClickHandler.onClickFolderIcon(mVirtualFolder);

                if (FeatureOption.isSupportIconShimmer()) {
                    IconShimmerManager.getInstance().checkToShimmer(6, 700L);
                }
            }
        }
    }

    /**
     * Sets the new-update flag on each folder item whose target is in the package, then redraws
     * each matching view on the UI executor. An empty name or a missing folder info returns early.
     */
    public void updateNewUpdatedAppFlag(Executor mUiExecutor, String packageName, boolean needNewUpdated) {
        if(TextUtils.isEmpty(packageName)){
            DebugLog.w(TAG, "updateNewUpdatedAppFlag -- packageName is null!");
            return;
        }
        if (mFolderInfo == null) {
            DebugLog.w(TAG, "updateNewUpdatedAppFlag -- folderInfo is null, return!");
            return;
        }
        for (WorkspaceItemInfo itemInfo : mFolderInfo.contents) {
            if (itemInfo.getTargetComponent() == null) {
                DebugLog.w(TAG, "updateNewUpdatedAppFlag -- itemInfo.mComponentName is null!");
                continue;
            }
            if (packageName.equals(itemInfo.getTargetComponent().getPackageName())) {
                itemInfo.mIsNewUpdated = needNewUpdated;
                updateItemInUiExecutor(mUiExecutor, itemInfo);
            }
        }
    }

    /**
     * On the UI executor, walks every page of the folder and reapplies itemInfo to the
     * BubbleTextView whose tag is that very object. It does nothing if the icon or folder is gone.
     */
    private void updateItemInUiExecutor(Executor mUiExecutor, WorkspaceItemInfo itemInfo) {
          mUiExecutor.execute(() -> {
               if (mVirtualFolder == null) {
                    DebugLog.w(TAG, "updateNewUpdatedAppFlag -- mFolderIcon is null!");
                    return;
                }
                Folder folder = mVirtualFolder.getFolder();
                if (folder != null) {
                    FolderPagedView content = folder.getContent();
                    int pageCount = content.getPageCount();
                    for (int page = 0; page < pageCount; page++) {
                        ShortcutAndWidgetContainer cellLayoutChildren = content.getPageAt(page)
                                .getShortcutsAndWidgets();
                        int childCount = cellLayoutChildren.getChildCount();
                        for (int i = 0; i < childCount; ++i) {
                            View itemView = cellLayoutChildren.getChildAt(i);
                            Object tag = itemView.getTag();
                            if (itemView instanceof BubbleTextView) {
                                boolean sameObject = tag instanceof WorkspaceItemInfo && tag == itemInfo;
                                if (sameObject) {
                                    BubbleTextView shortcut = (BubbleTextView) itemView;
                                    shortcut.applyFromWorkspaceItem(itemInfo);
                                }
                            }
                        }
                    }
                }

             });
    }

    /**
     * Removes the folder item only for a package still in the hidden map; the map entry itself is
     * kept.
     */
    public void removeProtectedItem(String packageName, UserHandle user) {
        ProtectedAppInfo app = null;
        synchronized (mProtectedApps) {
            app = mProtectedApps.get(packageName);
        }
        if (app == null) {
            DebugLog.d(TAG, "removeProtectedApp, info is null! pkg = " + packageName);
            return;
        }
        removeItem(packageName, user);
    }

    /**
     * Reconciles the hidden map after unlock. With the switch off, everything is unhidden.
     * Otherwise the map is diffed against a fresh query: packages in both are updated only if they
     * differ, old-only packages are unhidden, and new-only packages are hidden. Each change is
     * queued as its own worker task.
     */
    public void checkHiddenAppsOnUserUnlocked() {
        mIsPrivacySwitchOn = getAccessControlSwitchState();
        if (!mIsPrivacySwitchOn) {
            showAllProtectedApps();
        } else {
            synchronized (mProtectedApps) {
                // Snapshot the previous state, so the diff below can see what each package was
                // before unlock.
                Map<String, ProtectedAppInfo> currentProtectedAppList = new HashMap<>(mProtectedApps);
                DebugLog.d(TAG, "checkHiddenAppsOnUserUnlocked -- currentHiddenAppList.size = " +
                        currentProtectedAppList.size());
                ConcurrentHashMap<String, ProtectedAppInfo> allProtectedApps = initPrivacyAppInfo();
                DebugLog.d(TAG, "checkHiddenAppsOnUserUnlocked -- sHiddenApps.size = " + allProtectedApps.size());
                Map<String, ProtectedAppInfo> sCacheProtectedApps = new HashMap<>(allProtectedApps);

                Iterator<Map.Entry<String, ProtectedAppInfo>> iterator = sCacheProtectedApps.entrySet().iterator();
                while (iterator.hasNext()){
                    // A package found in both maps is removed from both copies, so afterwards the
                    // first copy holds only packages no longer hidden and the second only newly
                    // hidden ones.
                    String pkgName = iterator.next().getKey();
                    ProtectedAppInfo oldValue = currentProtectedAppList.get(pkgName);
                    ProtectedAppInfo newValue = sCacheProtectedApps.get(pkgName);
                    if(oldValue != null){
                        if(!ProtectedAppInfo.equals(oldValue, newValue)){
                            // Changes are queued rather than applied here, so they run after this
                            // method releases the map lock.
                            LauncherModel.runOnWorkerThread(() ->
                                    onPackageProtectStateChanged(
                                            pkgName, newValue.mProtectType,
                                            newValue.mMultiProtectType));
                        }
                        currentProtectedAppList.remove(pkgName);
                        iterator.remove();
                    }
                }

                for (Map.Entry<String, ProtectedAppInfo> entry : currentProtectedAppList.entrySet()) {
                    LauncherModel.runOnWorkerThread(() -> {
                        String pkg = entry.getKey();
                        onPackageProtectStateChanged(pkg, 0, 0);
                    });
                }

                for (Map.Entry<String, ProtectedAppInfo> entry : sCacheProtectedApps.entrySet()) {
                    ProtectedAppInfo value = entry.getValue();
                    LauncherModel.runOnWorkerThread(() -> {
                        String pkg = entry.getKey();
                        onPackageProtectStateChanged(pkg, value.mProtectType,
                                value.mMultiProtectType);
                    });
                }
            }
        }
    }

    /**
     * Matches by package and user id only, not by activity class, so it returns the first item of
     * that package for that user. An empty package or a null user returns null.
     */
    private static WorkspaceItemInfo getItem(List<WorkspaceItemInfo> protectedItems,
                                             String pkg, UserHandle user){
        if (!TextUtils.isEmpty(pkg) && user != null) {
            for (WorkspaceItemInfo itemInfo : protectedItems) {
                ComponentName componentName = itemInfo.getTargetComponent();
                if (componentName != null
                        && pkg.equals(componentName.getPackageName())) {
                    int userId = user.getIdentifier();
                    int applicationInfoUserId = itemInfo.user.getIdentifier();
                    if (userId == applicationInfoUserId) {
                        return itemInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Refreshes a hidden item after its package changes. If the package has no activities, or its
     * launch target is gone and several activities remain, the item is dropped from the icon cache
     * and the folder. If only one activity remains, the item is retargeted to it. Matching items
     * get fresh titles and icons.
     */
    public void updateHiddenPackage(Executor mUiExecutor, Context context, String packageName,
                                    UserHandle user, boolean needToUpdateNewUpdated) {
        if (mFolderInfo == null) {
            DebugLog.w(TAG, "updateNewUpdatedAppFlag -- folderInfo is null, return!");
            return;
        }
        WorkspaceItemInfo finalUpdateApp = getItem(mProtectedItems, packageName, user);
        DebugLog.d(TAG, "updateHiddenPackage -- updateApp = " + finalUpdateApp);
        if (finalUpdateApp == null) {
            DebugLog.w(TAG, "updateHiddenPackage -- updateApp is null, return!");
            return;
        }
        int app_size = 0;
        boolean shouldRemove = false;
        List<LauncherActivityInfo> apps = LauncherAppsCompat.getInstance(context).getActivityList(packageName, user);
        IconCache iconCache = LauncherAppState.getInstance(context).getIconCache();
        // app_size is 0, so this branch runs whenever the package has at least one launcher
        // activity.
        if (apps.size() > app_size) {
            boolean itemUpdated = AllAppsList.findActivity(apps, finalUpdateApp.getTargetComponent());
            if (!itemUpdated) {
                // Example: the package now has one activity, and the old target is not among them,
                // so the intent is pointed at that activity instead of dropping the item.
                if (apps.size() == 1) {
                    ComponentName oldComponent = finalUpdateApp.getTargetComponent();
                    ComponentName newComponent = apps.get(0).getComponentName();
                    finalUpdateApp.intent.setComponent(newComponent);
                    DebugLog.w(TAG, "updateHiddenPackage - "
                            + "Changing launch component: [" + oldComponent + "] -> "
                            + "[" + newComponent + "]");
                } else {
                    DebugLog.d(TAG, "updateHiddenPackage -- can not find activity for "
                            + finalUpdateApp.getTargetComponent() + ", need remvoe it!");
                    iconCache.remove(finalUpdateApp.getTargetComponent(), user);
                    shouldRemove = true;
                }
            }
            for (LauncherActivityInfo app: apps) {
                WorkspaceItemInfo info = findItemInfo(app.getComponentName(), app.getUser());
                if (info != null) {
                    iconCache.getTitleAndIcon(info, app, true);
                }
            }
        } else {
            iconCache.remove(finalUpdateApp.getTargetComponent(), user);
            shouldRemove = true;
        }
        final boolean needRemove = shouldRemove;
        // Folder changes are made on the UI executor. The keep path sets the flag and then posts
        // the view refresh as another task on the same executor.
        mUiExecutor.execute(() -> {
            if (needRemove) {
                mFolderInfo.remove(finalUpdateApp, false);
            } else {
                finalUpdateApp.mIsNewUpdated = needToUpdateNewUpdated;
                updateItemInUiExecutor(mUiExecutor, finalUpdateApp);
            }
        });
    }

    /**
     * Exact component and user match, unlike getItem. Each item must have a non-null target
     * component, or reading its package throws.
     */
    public WorkspaceItemInfo findItemInfo(ComponentName componentName, UserHandle userHandle) {
        for (WorkspaceItemInfo info : mProtectedItems) {
            ComponentName target = info.getTargetComponent();
            if (info.user.equals(userHandle)
                    && TextUtils.equals(componentName.getPackageName(), target.getPackageName())
                    && TextUtils.equals(componentName.getClassName(), target.getClassName())) {
                return info;
            }
        }

        return null;
    }

    /**
     * Reapplies dot state to every folder view whose package-user key either cannot be built or
     * passes the predicate. The operator always returns false, so mapOverItems visits every view.
     */
    public void updateNotificationDots(Predicate<PackageUserKey> updatedDots) {
        if (mVirtualFolder == null) {
            DebugLog.w(TAG, "updateNewUpdatedAppFlag -- mFolderIcon is null!");
            return;
        }
        // One key object is reused and refilled from each item, so no key is allocated per view.
        final PackageUserKey tmpPackageUserKey = new PackageUserKey(null, null);
        mapOverItems((info, v) -> {
            if (!tmpPackageUserKey.updateFromItemInfo(info) || updatedDots.test(tmpPackageUserKey)) {
                DebugLog.debug(TAG, "updateNotificationDots -- info:" + info);
                ((BubbleTextView) v).applyDotState(info, mVirtualFolder.getFolder().isOpen());
            }
            return false;
        });
    }

    /**
     * Goes through all the items on every page of the folder and calls the ItemOperator on each of them
     */
    private boolean mapOverItems(Workspace.ItemOperator op) {
        // Stops at the first item for which the operator returns true and reports that. Every
        // child's tag must be an ItemInfo, or the cast throws. Callers must have checked that
        // mVirtualFolder is not null.
        boolean success = false;
        Folder folder = mVirtualFolder.getFolder();
        if (folder != null) {
            FolderPagedView content = folder.getContent();
            final int pageCount = content.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                ShortcutAndWidgetContainer cellLayoutChildren = content.getPageAt(i)
                        .getShortcutsAndWidgets();
                final int itemCount = cellLayoutChildren.getChildCount();
                for (int itemIdx = 0; itemIdx < itemCount; itemIdx++) {
                    final View v = cellLayoutChildren.getChildAt(itemIdx);
                    final ItemInfo info = (ItemInfo) v.getTag();
                    if (op.evaluate(info, v)) {
                        success = true;
                        return success;
                    }
                }
            }
        }
        return success;
    }


    /**
     * Builds the private-safe shortcut once, or again when isReset is true. It resolves the
     * activity for the safe action across direct-boot states and loads its label and a badged icon
     * from that package's drawable. Any exception, including an unresolved action, returns with
     * mPrivateSafeInfo unchanged.
     */
    private void createPrivateSafeShortcut(boolean isReset){
        if(mPrivateSafeInfo != null && !isReset) return;
        BitmapInfo iconInfo = null;
        String info_title = null;
        ComponentName componentName = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            Intent privateSafeIntent = new Intent(PRIVATE_SAFE_ACTION);
            int flag = PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
            ResolveInfo privateSafeApp = pm.resolveActivity(privateSafeIntent, flag);
            componentName = privateSafeApp.getComponentInfo().getComponentName();
            info_title = (String) privateSafeApp.loadLabel(pm);
            mPrivateSafePackage = componentName.getPackageName();
            pm = mContext.getPackageManager();
            Resources resources = pm.getResourcesForApplication(mPrivateSafePackage);
            if (resources != null) {
                int drawable = resources.getIdentifier(
                        PRIVATE_SAFE_ICON_NAME, "drawable", mPrivateSafePackage);
                Drawable drawableIcon = resources.getDrawable(drawable, null);
                Drawable icon = c.a(mContext.getPackageManager(), mPrivateSafePackage, drawableIcon);
                // LauncherIcons comes from a pool, so it is recycled right after the badged bitmap
                // is made.
                LauncherIcons li = LauncherIcons.obtain(mContext);
                iconInfo = li.createBadgedIconBitmap(icon,
                        Process.myUserHandle(), 0);
                li.recycle();
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, "can not find private safe application");
            return;
        }

        // The launch intent names the resolved component, marks the request as coming from the
        // private space, and uses the view action.
        final Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra(FROM_SPACE_TYPE, PRIVATE_SPACE);
        intent.setAction(Intent.ACTION_VIEW);

        WorkspaceItemInfo itemInfo = new WorkspaceItemInfo();
        itemInfo.intent = intent;
        itemInfo.title = info_title;
        itemInfo.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
        // The info is stored only when an icon was built, so a shortcut without an icon is never
        // shown.
        if (iconInfo != null) {
            itemInfo.bitmap = iconInfo;
            mPrivateSafeInfo = itemInfo;
        }
    }

    /**
     * Asks the privacy state provider for "state_result" and reads that column from the first row.
     * A positive value means a password exists; no row, a missing column or any exception gives
     * false. The cursor is closed in all cases.
     */
    private boolean hasSettingsPassword() {
        Cursor cursor = null;
        int paswordType = 0;
        if (mContext != null) {
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = Uri.withAppendedPath(SETTINGS_PASSWORD_URI, "state_result");
            try {
                cursor = cr.query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        int keyType = cursor.getColumnIndex("state_result");
                        paswordType = cursor.getInt(keyType);
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return (paswordType > 0);
    }

    /**
     * Identifies the shortcut by package alone, compared against the package found when the
     * shortcut was built.
     */
    private boolean isPrivateSafeShortcut(WorkspaceItemInfo info) {
        if (info == null) return false;
        ComponentName componentName = info.getTargetComponent();
        return (componentName != null
                && TextUtils.equals(componentName.getPackageName(), mPrivateSafePackage));
    }

    /**
     * Runs on the worker thread; without a settings password nothing is built or added. addItem's
     * duplicate check keeps repeated calls from adding the shortcut twice.
     */
    public void addPrivateSafeShortcutIfNeed(boolean isReset) {
        enqueueModelTask(() -> {
            if (hasSettingsPassword()) {
                createPrivateSafeShortcut(isReset);
                if (mPrivateSafeInfo != null) {
                    addItem(mPrivateSafeInfo);
                }
            }
        });
    }

    /**
     * The fast-enter feature needs both the VersionInfo brand flag and FeatureOption.isExp to
     * hold.
     */
    public static boolean isSupportFastEnterPrivate() {
        return VersionInfo.IS_REALME_BRAND  && FeatureOption.isExp();
    }

    /**
     * Counts packages, not folder items, so a package hidden for both users counts once.
     */
    public int getProtectHideAppSize() {
        return mProtectedApps.size();
    }

    private static final Uri SETTINGS_PASSWORD_URI = Uri.parse("content://com.oppo.settings.privacy.PrivacyStateProvider");

    /**
     * Must be called before the dialog's home press reaches onHomeKeyPressed for the folder to
     * stay open.
     */
    public void markHomePressedByDialog() {
        mHomePressedByDialog = true;
    }

    /**
     * Hide state for one package: mProtectType for the current user and mMultiProtectType for the
     * multi-app user. Both use PROTECT_HIDE_ICON as the hidden value.
     */
    public static class ProtectedAppInfo {
        String mPkgName;
        int mProtectType;
        int mMultiProtectType;
        private final static String START_CHAR = "(";
        private final static String END_CHAR = ")";
        private final static String MEMBER_SPLIT_CHAR = ",";
        private final static int MEMBER_COUNT = 3;

        ProtectedAppInfo(String pkgName, int protectType, int multiProtectType) {
            mPkgName = pkgName;
            mProtectType = protectType;
            mMultiProtectType = multiProtectType;
        }

        /**
         * Example: package a.b hidden only for the primary user formats as "(a.b,1,0)".
         */
        String format() {
            return START_CHAR + mPkgName + MEMBER_SPLIT_CHAR
                    + mProtectType + MEMBER_SPLIT_CHAR + mMultiProtectType + END_CHAR;
        }

        /**
         * Strips every parenthesis, splits on commas, and accepts exactly three parts. Example:
         * "(a.b,1,0)" becomes a.b with types 1 and 0. Any other part count returns null. A
         * non-numeric type field makes Integer.parseInt throw, and that exception is not caught
         * here.
         */
        static ProtectedAppInfo parse(final String packageSettings) {
            ProtectedAppInfo info = null;
            String settings = packageSettings.replace(START_CHAR, "");
            settings = settings.replace(END_CHAR, "");
            String[] members = settings.split(MEMBER_SPLIT_CHAR);

            if (members.length == MEMBER_COUNT) {
                info = new ProtectedAppInfo(members[0], Integer.parseInt(members[1]),
                        Integer.parseInt(members[2]));
            }

            return info;
        }

        /**
         * Field-by-field comparison, static so it does not override Object.equals. Both arguments
         * must be non-null.
         */
        public static boolean equals(ProtectedAppInfo info, ProtectedAppInfo info2) {
            return TextUtils.equals(info.mPkgName, info2.mPkgName)
                    && info.mProtectType == info2.mProtectType
                    && info.mMultiProtectType == info2.mMultiProtectType;
        }

        @Override
        public String toString() {
            return "ProtectInfo{"
                    + " PackageName: " + mPkgName
                    + ", ProtectType: " + mProtectType
                    + ", MultiProtectType: " + mMultiProtectType + " }";
        }
    }
}
