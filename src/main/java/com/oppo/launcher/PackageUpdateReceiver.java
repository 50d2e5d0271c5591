/*
 * Listens for package broadcasts and turns them into launcher model work. Package changed or
 * replaced becomes update or unavailable tasks queued on the model. Install start and install
 * failure go to the download manager. Data cleared resets download icons and badges, and a SIM
 * toolkit label change refreshes two toolkit packages. Restore start and end broadcasts toggle a
 * flag that stops disabled-state changes from updating icons. registerPackageUpdateReceiver must
 * run before any broadcast arrives, and unregisterPackageUpdateReceiver removes both of its
 * registrations at once.
 */
package com.oppo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.model.PackageUpdatedTask;
import com.android.launcher3.util.PackageUserKey;
import com.oppo.launcher.badge.BadgeDataProviderCompat;
import com.oppo.launcher.downloadApp.ColorPackageInstallInfo;
import com.oppo.launcher.downloadApp.DownloadAppUtil;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.filter.GameAccelerationBoxHelper;
import com.oppo.launcher.util.PackageChangeUtil;

import java.util.List;

public class PackageUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageUpdateReceiver";

    /**
     * Boolean extra on the start-install broadcast that says whether the package installer sent
     * it; absent counts as false.
     */
    private static final String EXTRA_IS_FROM_PACKAGEINSTALLER = "isFromPackageInstaller";
    public static final String BACKUPRETORE_PROCESSNAME = "com.coloros.backuprestore.remoteservice";
    public static final String PACKAGE_NOTIFICATION = "com.coloros.notificationmanager";

    /**
     * True between the restore start and restore end broadcasts; while set, a package that turns
     * disabled enqueues no update task. It lives only in this receiver instance and starts false.
     */
    private boolean mIsAppRestoring = false;

    public static final String ACTION_TRIGGER_PACKAGE = "android.intent.action.TRIGGER_PACKAGE";
    public static final String ACTION_OPPO_INSTALL_FAILED = "oppo.intent.action.OPPO_INSTALL_FAILED";
    public static final String ACTION_OPPO_START_INSTALL = "oppo.intent.action.OPPO_START_INSTALL";

    private Context mContext;

    private ColorLauncherModel mLauncherModel;

    /**
     * Created on the constructing thread's looper, so that thread must have one; the delayed
     * install-failed work runs there.
     */
    private Handler mPackageUpdateHandler;

    private static final long INSTALL_FAILED_DELAY_MS = 30L;

    public PackageUpdateReceiver(Context context, ColorLauncherModel model) {
        super();
        // The application context is kept so the receiver does not hold the caller's context; both
        // registration and unregistration go through it.
        mContext = context.getApplicationContext();
        mLauncherModel = model;
        mPackageUpdateHandler = new Handler();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        UserHandle userHandle = getUserHandleByIntent(intent);
        String sourcePkgName = null;
        if (intent.getData() != null) {
            // For package: URIs the scheme-specific part is the package name, e.g.
            // package:com.example.app gives com.example.app; broadcasts with no data leave it
            // null.
            sourcePkgName = intent.getData().getSchemeSpecificPart();
        }
        DebugLog.d(TAG, "onReceive intent = " + intent + " userHandle = " + userHandle + ", id = " + getUserIdByIntent(intent)
                + ", package = " + sourcePkgName);
        // These three actions need a package name from the data URI, whereas the install and
        // restore actions carry what they need in extras or nothing at all.
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)
                || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if (TextUtils.isEmpty(sourcePkgName)) {
                DebugLog.w(TAG, "Action: " + action + ", no package name found, do nothing.");
                return;
            }
        }
        DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);
        GameAccelerationBoxHelper gameAccelerationBoxHelper = GameAccelerationBoxHelper.getInstance(context);
        switch (action) {
            case Intent.ACTION_PACKAGE_CHANGED:
            case Intent.ACTION_PACKAGE_REPLACED:
                int appState;
                // Starts as an update; a change made during restore switches it to OP_NONE so no
                // update task is queued.
                int op = PackageUpdatedTask.OP_UPDATE;
                // A package that PackageDeleteManager reports as uninstalling for this user is
                // skipped, as is a hidden game package just below.
                if (PackageDeleteManager.getInstance(context).isPackageUninstalling(sourcePkgName, userHandle)) {
                    DebugLog.d(TAG, "ACTION_PACKAGE_CHANGED for package: " + sourcePkgName
                            + ", it is in uninstalling, so ignore the broadcast!");
                    return;
                }
                if (gameAccelerationBoxHelper.isGamePackageHide(sourcePkgName)) {
                    return;
                }
                appState = Utilities.getApplicationEnabledSetting(context, sourcePkgName);
                DebugLog.d(TAG, "package changed, name = " + sourcePkgName + ", appState = " + appState);
                // State 2: the application has been disabled
                if (appState == 2) {
                    // The caller pid comes from an int extra keyed by ACTION_TRIGGER_PACKAGE, and
                    // defaults to -1 when it is absent.
                    int processId = intent.getIntExtra(ACTION_TRIGGER_PACKAGE, -1);
                    String processNameByPid = Utilities.getProcessNameByPid(context, processId);
                    DebugLog.d(TAG, "package changed, callPid = " + processId
                            + ", callProcessName = " + processNameByPid
                            + "; isAppRestoring = " + mIsAppRestoring);
                    // A disable made by the restore process, or during a restore, is not applied.
                    // Otherwise, if the package is the market app, download progress is turned off
                    // and an unavailable task is queued, and since op stays OP_UPDATE an update
                    // task follows it.
                    if (BACKUPRETORE_PROCESSNAME.equals(processNameByPid) || mIsAppRestoring) {
                        op = PackageUpdatedTask.OP_NONE;
                    } else {
                        final String marketPkg = PackageChangeUtil.getMarketPackage();
                        if (marketPkg.equals(sourcePkgName)) {
                            downloadAppsManager.setIsSupportDownloadProgress(false);
                            mLauncherModel.enqueueModelUpdateTask(new PackageUpdatedTask(
                                    PackageUpdatedTask.OP_UNAVAILABLE, userHandle, sourcePkgName));
                        }
                    }
                } else {
                    // Any state other than disabled may restart the launcher through
                    // killSelfWhenUiEngineChanged, and turns download progress back on when the
                    // package is the market app.
                    mLauncherModel.killSelfWhenUiEngineChanged(sourcePkgName);
                    final String marketPkg = PackageChangeUtil.getMarketPackage();
                    if (marketPkg.equals(sourcePkgName)) {
                        downloadAppsManager.setIsSupportDownloadProgress(true);
                    }
                }

                if (op != PackageUpdatedTask.OP_NONE) {
                    mLauncherModel.enqueueModelUpdateTask(new PackageUpdatedTask(op, userHandle, sourcePkgName));
                }
                break;
            case ACTION_OPPO_INSTALL_FAILED:
            case ACTION_OPPO_START_INSTALL:
                // Both install actions are ignored unless download progress is supported, and
                // installs from the installer named just below are ignored too.
                if (downloadAppsManager.isDownloadProgressSupported()) {
                    String installerSource = intent.getStringExtra("installerPackageName");
                    if ("com.coloros.sau".equals(installerSource)) {
                        DebugLog.debugInstallApp(TAG, "onReceive ignore for install from com.coloros.sau");
                        return;
                    }
                    final String pkgName = intent.getStringExtra("packageName");
                    DebugLog.d(TAG, "Action: " + action + ", package: " + pkgName + ", installSource: " + installerSource);
                    if (ACTION_OPPO_START_INSTALL.equals(action)) { // Installing package is started. Packageinstaller starts installing.
                        boolean isFromPackageInstaller = intent.getBooleanExtra(EXTRA_IS_FROM_PACKAGEINSTALLER, false);
                        DebugLog.d(TAG, "isFromPackageInstaller: " + isFromPackageInstaller);
                        // Only a broadcast from the package installer starts install tracking; the
                        // apk path extra is passed along with it.
                        if (isFromPackageInstaller) {
                            downloadAppsManager.onAppInstallStarted(pkgName, installerSource,
                                    intent.getStringExtra("apkPath"));
                        } else {
                            ColorPackageInstallInfo downloadInfo = DownloadAppsManager.getInstance(mContext).getDownloadInfoByPkgName(pkgName);
                            // Another sender's start for a package the launcher is downloading
                            // removes that download task, unless the installer is the market or
                            // the game center; with no download it is only logged.
                            if (downloadInfo != null
                                    && !PackageChangeUtil.getMarketPackage().equals(installerSource)
                                    && !PackageChangeUtil.getGameCenterPackage().equals(installerSource)) {
                                DebugLog.debugInstallApp(TAG, "Package install message not from PackageInstaller but the package is downloading , so delete download task");
                                DownloadAppsManager.deleteDownloadPackageFromLauncher(mContext,
                                        downloadInfo.mInstallSource, pkgName);
                            } else {
                                DebugLog.debugInstallApp(TAG, "Ignore package install message not from PackageInstaller and the package" +
                                        " is not downloading.");
                            }
                        }
                    } else { // Installing package is failed. Packageinstaller installs failed.
                        // Failure handling waits INSTALL_FAILED_DELAY_MS on the handler thread;
                        // pkgName and installerSource are captured by the runnable.
                        mPackageUpdateHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadAppsManager.onAppInstallFailed(pkgName, installerSource);
                            }
                        }, INSTALL_FAILED_DELAY_MS);
                    }
                }
                break;
            case "oppo.intent.action.CHANGE_STK_LABLE":
                // The same feature check gates the filter registration, so this runs only when the
                // action was registered.
                if (FeatureOption.isSupportChangeStklable()) {
                    // Refresh the SIM toolkit entries
                    String[] portToCheck = {"com.android.stk","com.mediatek.StkSelection"};
                    // A single update task covers both toolkit package names.
                    mLauncherModel.enqueueModelUpdateTask(new PackageUpdatedTask(
                            PackageUpdatedTask.OP_UPDATE, userHandle, portToCheck));
                }
                break;
            case Intent.ACTION_PACKAGE_DATA_CLEARED:
                // Clearing the notification manager's data re-enables the badge switch for the
                // sending user, and the break skips the download icon and badge cleanup below.
                if (PACKAGE_NOTIFICATION.equals(sourcePkgName)) {
                    final int userId = getSendingUserId();
                    DebugLog.d(TAG, "onReceive -ACTION_PACKAGE_DATA_CLEARED--> pkgName = PACKAGE_NOTIFICATION" + ", userId= "+userId);
                    BadgeDataProviderCompat badgeDataProviderCompat = BadgeDataProviderCompat.getInstance(context);
                    badgeDataProviderCompat.updateBadgeSwitch(true, userId);
                    break;
                }
                DebugLog.d(TAG, "onReceive -ACTION_PACKAGE_DATA_CLEARED--> pkgName = " + sourcePkgName + ", userHandle = " + userHandle);
                // Remove all of download icons with this package name
                DownloadAppUtil.clearAllDownloadIcons(context, sourcePkgName);

                // The first launcher activity's application info gives the package name for the
                // badge key; a package with no launcher activities keeps its badge count.
                List<LauncherActivityInfo> apps = LauncherAppsCompat.getInstance(context)
                        .getActivityList(sourcePkgName, userHandle);

                if (apps != null && apps.size() > 0) {
                    ApplicationInfo appInfo = apps.get(0).getApplicationInfo();
                    PackageUserKey key = new PackageUserKey(appInfo.packageName, userHandle);

                    BadgeDataProviderCompat badgeDataProviderCompat = BadgeDataProviderCompat.getInstance(context);
                    badgeDataProviderCompat.clearBadgeNumberForPackageUser(context, key, true);
                }

                break;
            case "com.oppo.backuprestore.restore_app_start":
                // Raised at restore start and lowered at restore end; the flag is used only by the
                // disabled-state branch above.
                mIsAppRestoring = true;
                break;
            case "com.oppo.backuprestore.restore_app_end":
                mIsAppRestoring = false;
                break;
        }
    }
    /**
     * Two filters are needed because a filter with a data scheme matches only intents whose data
     * uses that scheme. Actions that carry no data go in the first filter, and package actions go
     * in the second with the package scheme. Both registrations require the same sender
     * permission.
     */
    public void registerPackageUpdateReceiver() {
        IntentFilter openComponentFilter = new IntentFilter();
        openComponentFilter.addAction(ACTION_OPPO_START_INSTALL);
        openComponentFilter.addAction("com.oppo.backuprestore.restore_app_start");
        openComponentFilter.addAction("com.oppo.backuprestore.restore_app_end");
        if(FeatureOption.isSupportChangeStklable()){
            openComponentFilter.addAction("oppo.intent.action.CHANGE_STK_LABLE");
        }
        mContext.registerReceiver(this, openComponentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(ACTION_OPPO_INSTALL_FAILED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        packageFilter.addDataScheme("package");
        mContext.registerReceiver(this, packageFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
    }

    /**
     * One call removes both registrations, since the same receiver instance was registered twice.
     */
    public void unregisterPackageUpdateReceiver() {
        mContext.unregisterReceiver(this);
    }

    /**
     * Uses the EXTRA_USER_HANDLE id when one is present, and falls back to this process's user
     * when it is -1 or the intent is null.
     */
    private UserHandle getUserHandleByIntent(Intent intent) {
        UserHandle userHandle;
        if (intent != null) {
            int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
            if (userId != -1) {
                userHandle = new UserHandle(userId);
            } else {
                userHandle = Process.myUserHandle();
            }
        } else {
            userHandle = Process.myUserHandle();
            DebugLog.d(TAG, "getUserHandleByIntent. The intent is null!");
        }
        return userHandle;
    }

    /**
     * Turns the EXTRA_UID uid into its user id, e.g. uid 1010123 gives user 10, and falls back to
     * this process's user; onReceive uses the result only for logging.
     */
    private int getUserIdByIntent(Intent intent) {
        int userId;
        if (intent != null) {
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            DebugLog.debug(TAG, "getUserIdByIntent uid = " + uid);
            if(uid != -1){
                userId = UserHandle.getUserId(uid);
            }else{
                userId = UserHandle.myUserId();
            }
        } else {
            userId = UserHandle.myUserId();
            DebugLog.w(TAG, "getUserIdByIntent. The intent is null!");
        }
        return userId;
    }
}
