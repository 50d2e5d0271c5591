/*
 * Keeps the launcher's record of apps that the market and game center packages are downloading or
 * installing, and turns their progress reports into workspace icon updates. Store reports enter
 * through onDownloadInfoChange and are sorted into alive pings, serious errors or per-package
 * updates. Per-package state lands in mDownloadAppInfoList, the full record saved through
 * DownloadDatabaseUtil on the shared "download" worker thread, and in mUpdateInfoMap, the changes
 * waiting to reach the model. The handler mHandler drains that map on MSG_UPDATE_APPS, deletes
 * icons, shows warning dialogs, and resets a store's downloading icons when its alive timer runs
 * out. Clicks, deletions and storage cleaning go back to the stores through startStoreService.
 * init loads the saved list asynchronously, so lookups made before that task runs see only entries
 * added since.
 */
package com.oppo.launcher.downloadApp;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.android.launcher3.AppFilter;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.compat.PackageInstallerCompat;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.cdo.oaps.b.a;
import com.cdo.oaps.b.b;
import com.cdo.oaps.b_2;
import com.cdo.oaps.f;
import com.cdo.oaps.g;
import com.cdo.oaps.i;
import com.cdo.oaps.j;
import com.cdo.oaps.l;
import com.cdo.oaps.p;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.util.PackageChangeUtil;
import com.oppo.launcher.util.StaticHandler;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadAppsManager implements Launcher.ILauncherLifecycleObserver {
    private static final String TAG = "DownloadAppsManager";
    private static final boolean DEBUG_ENABLE = false;
    /**
     * Message codes handled by DownloadAppsManagerHandler. Each store has its own clear-animation
     * code, so each store's timeout can be rescheduled on its own through
     * clearAndSendMessageDelay.
     */
    private static final int MSG_UPDATE_APPS = 1000;

    private static final int MSG_DELETE_APP = 1001;
    private static final int MSG_SHOW_WARNNING_DIALOG = 1002;
    private static final int MSG_CLEAR_APP_STORE_DOWNLOADING_ANIMATION = 1003;
    private static final int MSG_CLEAR_GAME_CENTER_DOWNLOADING_ANIMATION = 1004;

    /**
     * Milliseconds a store may stay silent after an alive report before clearDownloadingAnim
     * resets its downloading icons.
     */
    private static final int DEFAULT_CLEAR_DOWNLOADING_ANIMATION_DELAY = 5000;

    /**
     * Longer window used after the launcher rebinds its items in finishBindingItems.
     */
    private static final int LAUNCHER_RELOAD_CLEAR_DOWNLOADING_ANIMATION_DELAY = 7000;

    /**
     * Milliseconds MSG_UPDATE_APPS is normally delayed, so several progress reports merge into one
     * model update.
     */
    private static final int UPDATE_DOWNLOAD_INFO_DELAY = 100;
    /**
     * Smallest progress change, in either direction, that updateDownloadingApp pushes when the
     * state is unchanged; for example 40 to 41 is dropped, while 40 to 42 or 42 to 40 is pushed.
     */
    private static final int PROGRESS_CHANGE_UPDATE_INTERVAL = 2;

    /**
     * ContentValues keys and an item class name. DOWNLOAD_APP_CLASSNAME is compared with target
     * component class names in findInstallInfoByPackageName.
     */
    public static final String APK_PACKAGENAME = "packageName";
    public static final String APK_PATH = "apkPath";
    public static final String INSTALLER_PACKAGENAME = "installerPackageName";
    public static final String ICON_RESOURCE = "iconResource";
    public static final String DOWNLOAD_APP_CLASSNAME = "downloadAppClassName";
    /**
     * When a report has both icon keys, this one wins over ICON_RESOURCE.
     */
    private static final String ICON_RESOURCE_URI = "iconResourceUri";

    private static final String KEY_WARNING_ID = "warningId";
    private static final String KEY_FLOW_SIZE = "flowSize";

    /**
     * Sentinels that tell startStoreService to leave out the dst and dtp parameters.
     */
    private static final int DOWNLOAD_INVALID_STATE = -1;
    private static final int DOWNLOAD_INVALID_TYPE = 0;

    public static final String SAU_PACKAGENAME = "com.coloros.sau";

    /**
     * Warning ids sent by the stores. Any positive id posts MSG_SHOW_WARNNING_DIALOG, and only the
     * data-network id carries a flowSize value.
     */
    static final int WARNING_ID_STORAGE_LOW = 1;
    static final int WARNING_ID_DATA_NETWORK_DOWNLOAD = 2;

    /**
     * Pseudo-states returned by DownloadAppUtil.appStoreState2InterestState. onDownloadInfoChange
     * sends them to onDownloadAlive or onSeriousError instead of treating them as a package
     * update.
     */
    static final int DOWNLOAD_ALIVE = 1000;
    static final int SERIOUS_ERROR = 1001;

    private static final String KEY_DOWNLOAD_APP_NAME = "appName";

    /**
     * One worker thread shared by all instances. It runs every DownloadDatabaseUtil load and write
     * in post order, so a delete queued after an insert also runs after it.
     */
    private static final HandlerThread sDownloadWorkThread = new HandlerThread("download");
    /**
     * Set only inside the loading task on the worker thread. It is volatile so the early return in
     * init sees it from other threads.
     */
    private volatile boolean mInitialized;
    /**
     * Every tracked download or install, kept to one entry per package name by the lookups done
     * before each add. The list is also the lock for its own reads and writes.
     */
    private final ArrayList<ColorPackageInstallInfo> mDownloadAppInfoList =
            new ArrayList<>();
    /**
     * Package name to info for changes not yet pushed to the model; MSG_UPDATE_APPS clears it. If
     * a key is already present, updateDownloadingApp skips the database write, so one write is
     * queued per package between flushes.
     */
    private final HashMap<String, ColorPackageInstallInfo> mUpdateInfoMap =
            new HashMap<>();
    private Handler mDownloadHandler;
    private Handler mHandler;
    private Context mContext;
    private DownloadAppDialogManager mDownloadAppDialogManager;
    private PackageInstallerCompat mPackageInstallerCompat;
    /**
     * Whether install progress is shown. It is false when the market package is missing or
     * disabled at init, or when setIsSupportDownloadProgress turns it off.
     */
    private boolean mShowInstallProgressSupportted = true;
    /**
     * Cached network check. It is refreshed on each store click, and while it is false it is
     * rechecked on each update so the flush delay can drop to zero.
     */
    private boolean mIsNetworkAvailable = false;
    static {
        // Started in the static block, so its looper exists before the constructor builds
        // mDownloadHandler on it.
        sDownloadWorkThread.start();
    }

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static DownloadAppsManager sInstance = null;

    private DownloadAppsManager(Context context) {
        // Keeps only the application context, since the singleton outlives any activity.
        mContext = context.getApplicationContext();
        mDownloadAppDialogManager = new DownloadAppDialogManager(mContext);
        mHandler = new DownloadAppsManagerHandler(this);
        mDownloadHandler = new Handler(sDownloadWorkThread.getLooper());
        // init runs during construction, so the saved list starts loading as soon as the singleton
        // exists.
        init();
        DebugLog.d(TAG, "DownloadAppsManager init");
    }

    /**
     * Double-checked locking on the class. Only the first caller's context is used; later context
     * arguments are ignored.
     */
    public static DownloadAppsManager getInstance(Context context){
        if (sInstance == null){
            synchronized (DownloadAppsManager.class){
                if (sInstance == null) {
                    sInstance = new DownloadAppsManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Closes both warning dialogs that MSG_SHOW_WARNNING_DIALOG can open.
     */
    public void dismissMobileNetworkAndStorageSpaceDialog() {
        mDownloadAppDialogManager.dismissMobileNetworkDialog();
        mDownloadAppDialogManager.dismissStorageSpaceDialog();
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ColorPackageInstallInfo> getDownloadApps() {
        synchronized (mDownloadAppInfoList) {
            // Returns a snapshot so callers can iterate without holding the list lock. The
            // ArrayList copy is shallow, so the info objects inside are the tracked ones.
            return new ArrayList<>(mDownloadAppInfoList);
        }
    }

    /**
     * Returns early once loading has finished. If the market package is installed, progress
     * support follows whether that package is disabled, and the database load is posted to the
     * front of the worker queue so it runs before writes already queued. Because mInitialized is
     * set only later, a second init call can queue a second task; the check inside the lock stops
     * it from loading the list twice.
     */
    public void init() {
        if (mInitialized) {
            return;
        }
        boolean isColorOSMarketInstalled = Utilities.isPackageInstalled(
                mContext, PackageChangeUtil.getMarketPackage(), Process.myUserHandle());
        if (isColorOSMarketInstalled) {
            mShowInstallProgressSupportted = Utilities.getApplicationEnabledSetting(
                    mContext, PackageChangeUtil.getMarketPackage())
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            mDownloadHandler.postAtFrontOfQueue(() -> {
                synchronized (mDownloadAppInfoList) {
                    if (!mInitialized) {
                        mDownloadAppInfoList.addAll(
                                DownloadDatabaseUtil.loadAllDownloadAppInfos(mContext));
                        mInitialized = true;
                        DebugLog.i(TAG, "DownloadAppInfo is initialized");
                    }
                }
            });
        } else {
            // Without the market package no progress is shown, and the saved list is never loaded.
            mShowInstallProgressSupportted = false;
        }
        DebugLog.d(TAG,
                "init: isColorOSMarketInstalled: " + isColorOSMarketInstalled
                        + ", mShowInstallProgressSupportted: " + mShowInstallProgressSupportted);
    }

    /**
     * Runs when a store's alive timer fires. Each downloading or pending item from that source is
     * set to install state 2, the same value updateDownloadingApp uses after logging a
     * downloading-to-paused statistic. The items are then queued for the model and counted in
     * statistics. In children mode nothing changes.
     */
    private void clearDownloadingAnim(String downloadSource) {
        DebugLog.debugInstallApp(TAG, "clearDownloadingAnim downloadSource = " + downloadSource);
        if (ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
            DebugLog.debugInstallApp(TAG, "clearDownloadingAnim childred mode, "
                    + "we don't reset state to pause, icon is not created!");
        } else {
            // Changes are collected under the list lock first and merged into mUpdateInfoMap under
            // its own lock afterwards, so this method never holds both locks at once.
            HashMap<String, ColorPackageInstallInfo> changedMap = new HashMap<>();
            synchronized (mDownloadAppInfoList) {
                for (ColorPackageInstallInfo info : mDownloadAppInfoList) {
                    // Only downloading or pending entries from this source are touched. Paused,
                    // installing and other-source entries keep their state.
                    if ((info.mState.isDownloadingState() || info.mState.isPendingState())
                            && info.mInstallSource.equals(downloadSource)) {
                        DebugLog.debugInstallApp(TAG,
                                "clearDownloadingAnim --packageName = " + info.mPackageName);
                        info.mState.setInstallState(2);
                        changedMap.put(info.mPackageName, info);
                    }
                }
            }
            synchronized (mUpdateInfoMap) {
                mUpdateInfoMap.putAll(changedMap);
            }
            // One pending MSG_UPDATE_APPS is enough, because the handler pushes the whole map at
            // once.
            if (!mHandler.hasMessages(MSG_UPDATE_APPS)) {
                mHandler.sendEmptyMessage(MSG_UPDATE_APPS);
            }
            synchronized (mUpdateInfoMap) {
                if (changedMap.size() > 0) {
                    for (Map.Entry<String, ColorPackageInstallInfo> entry : changedMap.entrySet()) {
                        LauncherStatistics.getInstance(mContext)
                                .statsDownloadingToPausedByMarket(entry.getKey());
                    }
                }
            }
        }
    }

    /**
     * Builds a request map for one store action and dispatches it. Returns false for a null
     * context, or for a source that is neither the market nor the game center package. Callers
     * pass operationType 0 from onDownloadPackageClick, 1 from downloadNowOrByAppointment, 2 from
     * deleteDownloadPackageFromLauncher and 3 from cleanStorageSpace.
     */
    private static boolean startStoreService(Context context, String downloadSource,
                                             String pkgName, int appState, int downloadType,
                                             int operationType) {
        if (context == null) {
            DebugLog.w(TAG, "startStoreService fail for context = null");
            return false;
        } else {
            HashMap<String, Object> map = new HashMap<>();
            b_2 superUri = b_2.b(map);
            superUri.x("oaps");
            // The source package picks the host string, mk or gc. Any other source returns false
            // before anything is dispatched.
            if (PackageChangeUtil.getMarketPackage().equals(downloadSource)) {
                superUri.y("mk");
            } else if (PackageChangeUtil.getGameCenterPackage().equals(downloadSource)){
                superUri.y("gc");
            } else {
                DebugLog.w(TAG, "startStoreService for invalid downloadSource = "
                        + downloadSource);
                return false;
            }
            superUri.z("/deskdown");
            b b1 = b.g(map);
            // enterId is always 10. The package, state and download type are added only when the
            // caller supplies them.
            b1.b("enterId", "10");
            if (!TextUtils.isEmpty(pkgName)) {
                b1.b("pkg", pkgName);
            }
            if (appState != DOWNLOAD_INVALID_STATE) {
                // The launcher state is translated through DownloadAppUtil.state2AppStoreState
                // before it is sent.
                b1.b("dst", Integer.valueOf(DownloadAppUtil.state2AppStoreState(appState)));
            }
            b1.b("tp", Integer.valueOf(operationType));
            if (downloadType != DOWNLOAD_INVALID_TYPE) {
                b1.b("dtp", Integer.valueOf(downloadType));
            }
            Context applicationContext = context.getApplicationContext();
            a a1 = a.f(map);
            String mk = a.f(map).getHost();
            // An mk host becomes mk_op only when the first two l.b checks fail and the third
            // passes. In every other case it stays mk.
            if (!TextUtils.isEmpty(mk) && ("mk".equals(mk) || "mk_op".equals(mk))) {
                if (!l.b(applicationContext, p.E("Y29tLm9wcG8ubWFya2V0")) && !l.b(applicationContext,
                        p.E("Y29tLmhleXRhcC5tYXJrZXQ=")) && l.b(applicationContext, p.E("Y29tLm9uZXBsdXMubWFya2V0"))) {
                    mk = "mk_op";
                } else {
                    mk = "mk";
                }
            }
            a1.y(mk);
            String mk2 = b_2.b(map).getHost();
            // The host read back from the map picks one of the objects i, g, j or f, with f as the
            // fallback. The boolean from its a(context, map) call is the result.
            boolean result = ("mk".equals(mk2) ? new i() : "gc".equals(mk2) ? new g()
                    : "mk_op".equals(mk2) ? new j() : new f()).a(applicationContext, map);
            return result;
        }
    }

    /**
     * Called from onClickDownloadApp on the AsyncTask executor. It refreshes mIsNetworkAvailable,
     * replaces state 100 with 4 (statsDownloadStateChange counts both as installing), and forwards
     * the click with no download type.
     */
    private void onDownloadPackageClick(
            Context context, String downloadSource, String pkgName, int appState) {
        mIsNetworkAvailable = DownloadAppUtil.isNetworkAvailable(mContext);
        if (appState == 100) {
            appState = 4;
        }
        boolean result = startStoreService(context, downloadSource, pkgName, appState,
                DOWNLOAD_INVALID_TYPE, 0);
        DebugLog.debugInstallApp(TAG,
                "onDownloadPackageClick downloadSource=" + downloadSource + " pkgName = "
                        + pkgName + " installState = " + appState + " result = " + result);
    }

    /**
     * Asks the store to delete the package's download, with no state and no download type. It does
     * not change the local list.
     */
    public static void deleteDownloadPackageFromLauncher(Context context,
                                                         String downloadSource, String pkgName) {
        boolean result = startStoreService(context, downloadSource, pkgName,
                DownloadAppsManager.DOWNLOAD_INVALID_STATE, DownloadAppsManager.DOWNLOAD_INVALID_TYPE,2);
        DebugLog.debugInstallApp(TAG,
                "deleteDownloadPackageFromLauncher downloadSource=" + downloadSource + " pkgName "
                        + pkgName + " result = " + result);
    }

    /**
     * Asks the store to start the download, passing the download type the caller chose.
     */
    static void downloadNowOrByAppointment(Context context,
                                           String downloadSource, String pkgName, int downloadType) {
        boolean result = startStoreService(context, downloadSource, pkgName,
                DownloadAppsManager.DOWNLOAD_INVALID_STATE, downloadType,1);
        DebugLog.debugInstallApp(TAG,
                "downloadNowOrByAppointment downloadSource=" + downloadSource +
                        " pkgName " + pkgName + " result = " + result);
    }

    /**
     * Sends the storage-cleaning request with no package name, so the pkg parameter is left out.
     */
    static void cleanStorageSpace(Context context,String downloadSource) {
        boolean result = startStoreService(context, downloadSource, null,
                DownloadAppsManager.DOWNLOAD_INVALID_STATE, DownloadAppsManager.DOWNLOAD_INVALID_TYPE,3);
        DebugLog.w(TAG, "cleanStorageSpace: downloadSource: " + downloadSource
                + ", result: " + result);
    }

    // After launcher reload, reset the downloading icons of a store that sends no
    // alive message within LAUNCHER_RELOAD_CLEAR_DOWNLOADING_ANIMATION_DELAY
    public void finishBindingItems() {
        // Both stores get a fresh timer. A store that reports alive before it fires pushes its
        // deadline to DEFAULT_CLEAR_DOWNLOADING_ANIMATION_DELAY from that report.
        onDownloadAlive(PackageChangeUtil.getMarketPackage(),
                LAUNCHER_RELOAD_CLEAR_DOWNLOADING_ANIMATION_DELAY);
        onDownloadAlive(PackageChangeUtil.getGameCenterPackage(),
                LAUNCHER_RELOAD_CLEAR_DOWNLOADING_ANIMATION_DELAY);
        synchronized (mUpdateInfoMap) {
            DebugLog.d(TAG,"finishBindingItems, mUpdateInfoMap:" + mUpdateInfoMap.size());
            // Changes that piled up during binding are flushed shortly afterwards, unless a flush
            // is already pending.
            if (mUpdateInfoMap.size() > 0 && !mHandler.hasMessages(MSG_UPDATE_APPS)) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_APPS, UPDATE_DOWNLOAD_INFO_DELAY);
            }
        }
    }

    /**
     * Restarts the timer for this source, so its icons stay animated only while alive reports keep
     * arriving. Sources other than the two stores are ignored.
     */
    private void onDownloadAlive(String downloadSource, int time) {
        DebugLog.debugInstallApp(TAG, "onDownloadAlive downloadSource = "
                + downloadSource + ", delay = " + time);
        if (PackageChangeUtil.getMarketPackage().equals(downloadSource)) {
            clearAndSendMessageDelay(MSG_CLEAR_APP_STORE_DOWNLOADING_ANIMATION, time);
        } else if (PackageChangeUtil.getGameCenterPackage().equals(downloadSource)) {
            clearAndSendMessageDelay(MSG_CLEAR_GAME_CENTER_DOWNLOADING_ANIMATION, time);
        }
    }

    /**
     * Drops every tracked package from the source. Upgrades are marked installed and pushed as
     * state updates; new installs get MSG_DELETE_APP. removePackage also clears mUpdateInfoMap, so
     * the upgrade entries are merged back into the map only after the loop.
     */
    private void onSeriousError(String downloadSource) {
        DebugLog.debugInstallApp(TAG, "onSeriousError downloadSource = " + downloadSource);
        // getDownloadInfoBySource returns null when the list is empty, which is why null is
        // checked.
        ArrayList<ColorPackageInstallInfo> downloadApps = getDownloadInfoBySource(downloadSource);
        if (downloadApps == null || downloadApps.size() == 0) {
            DebugLog.d(TAG, "onSeriousError -- downloadApps is null, return!");
            return;
        }
        HashMap<String, ColorPackageInstallInfo> changedMap = new HashMap<>();
        for (ColorPackageInstallInfo info : downloadApps) {
            if (info.mState.isUpgradingType()) {
                info.mState.markInstalled();
                changedMap.put(info.mPackageName, info);
            } else {
                Message message = Message.obtain(mHandler, MSG_DELETE_APP);
                message.obj = info;
                // The info object travels in the message, so the handler can still act after the
                // entry is removed below.
                mHandler.sendMessage(message);
            }
            removePackage(info.mPackageName);
        }
        synchronized (mUpdateInfoMap) {
            mUpdateInfoMap.putAll(changedMap);
        }
        if (!mHandler.hasMessages(MSG_UPDATE_APPS)) {
            mHandler.sendEmptyMessage(MSG_UPDATE_APPS);
        }
    }

    /**
     * Looks the package up under the list lock. A new package needs a caller that passes
     * SignCheckUtil for the source, or a SecurityException is thrown. A new report with state 5
     * for a package that already has launchable activities is skipped until a later report. New
     * entries get an icon unless children mode is on; in that case, and for existing entries, the
     * report goes to updateDownloadingApp.
     */
    private void createOrUpdateDownloadApp(String downloadSource, String packageName,
                                            String label, String iconPath, int appState,
                                            int progress, int warningId, String flowSize) {
        boolean isNewApp = true;
        ColorPackageInstallInfo appInfo = null;
        synchronized (mDownloadAppInfoList) {
            for (ColorPackageInstallInfo info : mDownloadAppInfoList) {
                if (info.mPackageName.equals(packageName)) {
                    isNewApp = false;
                    appInfo = info;
                    break;
                }
            }
            if (isNewApp) {
                if (!SignCheckUtil.checkCallingPackagePermission(mContext, downloadSource)) {
                    throw new SecurityException(
                            "Illegal application intends to add a downloading package!");
                }
                List<LauncherActivityInfo> list = LauncherAppsCompat.getInstance(mContext)
                        .getActivityList(packageName, Process.myUserHandle());
                // Existing launchable activities mean this download updates an installed app.
                // addDownloadAppInfo records that in the state flags.
                boolean isPackageAlreadyInstalled = list != null && list.size() > 0;
                if (isPackageAlreadyInstalled && appState == 5) {
                    DebugLog.debugInstallApp(TAG, "createOrUpdateDownloadApp "
                            + "this is a new reserved task for upgrading, don't show the icon until the download start!");
                    return;
                }
                appInfo = addDownloadAppInfo(downloadSource, packageName, label, appState,
                        progress, isPackageAlreadyInstalled, iconPath);
            }
        }
        // appInfo is null only when an early return has already happened, so this guard only
        // matters for unusual flows.
        if (appInfo != null) {
            if (isNewApp && !ChildrenModeManager.getInstance(mContext)
                    .isInChildrenMode()) {
                createDownloadingApp(appInfo);
            } else {
                updateDownloadingApp(appInfo, appState, progress,
                        iconPath, warningId, flowSize);
            }
        }
    }

    /**
     * Only new installs load the icon from the store-given path here; other types get no icon set
     * by this method. The model is then told about the entry.
     */
    private void createDownloadingApp(ColorPackageInstallInfo appInfo) {
        DebugLog.debugInstallApp(TAG, "createDownloadingApp: appInfo: " + appInfo);
        if (appInfo.mState.isNewInstallingType()) {
            appInfo.setIcon(DownloadAppUtil.loadIconFromIconPath(mContext,
                    appInfo.mIconPath, true));
        }
        notifyDownloadAppCreated(appInfo);
    }

    /**
     * Queues each downloading, merging or installing entry that is not already queued. If anything
     * is queued, MSG_UPDATE_APPS is scheduled after UPDATE_DOWNLOAD_INFO_DELAY. The map lock is
     * taken inside the list lock, in the same order initInstallState uses.
     */
    public void updateDownloadingAppsProgress() {
        synchronized (mDownloadAppInfoList) {
            for (ColorPackageInstallInfo info : mDownloadAppInfoList) {
                if (info.mState.isDownloadingState() || info.mState.isMergePackageState()
                        || info.mState.isInstallingState()) {
                    synchronized (mUpdateInfoMap) {
                        if (!mUpdateInfoMap.containsKey(info.mPackageName)) {
                            mUpdateInfoMap.put(info.mPackageName, info);
                        }
                    }
                }
            }
        }
        synchronized (mUpdateInfoMap) {
            if (mUpdateInfoMap.size() > 0) {
                DebugLog.d(TAG, "mUpdateInfoMap = " + mUpdateInfoMap);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_APPS, UPDATE_DOWNLOAD_INFO_DELAY);
            }
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DebugLog.d(TAG, "onResume");
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState != null) {
            Launcher launcher = (Launcher) appState.getModel().getLauncher();
            if (launcher != null && !launcher.isWorkspaceLoading()) {
                updateDownloadingAppsProgress();
            } else {
                DebugLog.d(TAG, "workspace loading, launcher null:" + (launcher == null));
            }
        }
    }

    /**
     * Applies one report to an existing entry. A positive warningId first posts a dialog message.
     * A new install with no icon path takes the report's iconPath. For an entry not in reserved
     * state, state 5 is logged as downloading-to-paused and turned into 2. The entry changes only
     * if the icon changed, the state differs, or progress moved by at least
     * PROGRESS_CHANGE_UPDATE_INTERVAL.
     */
    private void updateDownloadingApp(ColorPackageInstallInfo obj, int state, int progress,
                                      String iconPath, int warningId, String flowSize) {
        DebugLog.debugInstallApp(TAG, "updateDownloadingApp -- appInfo: "
                + obj.mPackageName + ", state value: " + obj.mState.value()
                + ", install state = " + obj.mState.getInstallState()
                + ", state: " + state + ", progress: " + progress + ", warningId: "
                + warningId + ", flowSize: " + flowSize);
        if (warningId > 0) {
            DebugLog.debugInstallApp(TAG,
                    "updateDownloadingApp -- warningId = " + warningId);
            // arg1 carries the warning id and obj carries the info. The flow size rides in the
            // bundle only for the data-network warning, and only when it is not empty.
            Message message = mHandler.obtainMessage(MSG_SHOW_WARNNING_DIALOG, warningId, 0);
            message.obj = obj;
            if (warningId == WARNING_ID_DATA_NETWORK_DOWNLOAD) {
                if (!TextUtils.isEmpty(flowSize)) {
                    Bundle data = new Bundle();
                    data.putString(KEY_FLOW_SIZE, flowSize);
                    message.setData(data);
                }
            }
            mHandler.sendMessage(message);
        }
        // Statistics use the incoming state before any 5-to-2 change, and the stored state as the
        // old value.
        statsDownloadStateChange(state, obj.mState.getInstallState(), obj.mPackageName);
        boolean needUpdate = false;
        if (obj.mState.isNewInstallingType() && TextUtils.isEmpty(obj.mIconPath)
                && !TextUtils.isEmpty(iconPath)) {
            needUpdate = true;
            obj.mIconPath = iconPath;
            obj.setIcon(DownloadAppUtil.loadIconFromIconPath(mContext, iconPath, true));
        }
        if (!obj.mState.isReservedState()
                && state == 5) {
            LauncherStatistics.getInstance(mContext).statsDownloadingToPausedByMarket(obj.mPackageName);
            state = 2;
        }

        // Example: stored 40 and reported 41 with the same state gives increase 1, so nothing is
        // updated or persisted.
        int increase = progress - obj.mProgress;
        if (needUpdate || (obj.mState.getInstallState() != state)
                || Math.abs(increase) >= PROGRESS_CHANGE_UPDATE_INTERVAL) {
            obj.mState.setInstallState(state);
            obj.mProgress = progress;
            boolean sendMessage = false;
            // The database write is queued only when the package enters the map. The lambda holds
            // obj itself, so the write stores the entry's fields as they are when it runs.
            synchronized (mUpdateInfoMap) {
                if (!mUpdateInfoMap.containsKey(obj.mPackageName)) {
                    mUpdateInfoMap.put(obj.mPackageName, obj);
                    sendMessage = true;
                }
            }
            if (sendMessage) {
                mDownloadHandler.post(() -> DownloadDatabaseUtil.update(mContext, obj));
            }

            if (!mHandler.hasMessages(MSG_UPDATE_APPS)) {
                int time = UPDATE_DOWNLOAD_INFO_DELAY;
                // While the network looked down it is checked again. If it is still down, the
                // flush happens at once instead of after 100 ms.
                if (!mIsNetworkAvailable) {
                    mIsNetworkAvailable = DownloadAppUtil.isNetworkAvailable(mContext);
                    if (!mIsNetworkAvailable) {
                        time = 0;
                    }
                }
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_APPS, time);
            }
        }
    }

    /**
     * Replaces any pending message with this code, so only the latest deadline counts.
     */
    private void clearAndSendMessageDelay(int msg, int time) {
        if(mHandler.hasMessages(msg)) {
            mHandler.removeMessages(msg);
        }
        mHandler.sendEmptyMessageDelayed(msg, time);
    }

    /**
     * The caller must pass SignCheckUtil for its source. The entry comes from the download list
     * or, failing that, is rebuilt from a workspace item. The package is removed from both
     * collections and MSG_DELETE_APP is sent with the entry. Nothing is sent back to the store.
     */
    public void deleteDownloadAppBySource(String downloadSource, String packageName) {
        DebugLog.debugInstallApp(TAG, "deleteDownloadAppBySource: downloadSource: " + downloadSource + ", pkgName: " + packageName);
        if (!SignCheckUtil.checkCallingPackagePermission(mContext, downloadSource)) {
            throw new SecurityException(
                    "Illegal application intends to delete the downloading package!");
        }
        // Not in the download list, so look for the downloading item in the workspace data.
        ColorPackageInstallInfo appInfo = getDownloadInfoByPkgName(packageName);
        if (appInfo == null) {
            appInfo = findInstallInfoByPackageName(packageName);
        }
        if (appInfo != null) {
            removePackage(packageName);
            Message message = Message.obtain(mHandler, MSG_DELETE_APP);
            message.obj = appInfo;
            mHandler.sendMessage(message);
        } else {
            DebugLog.w(TAG, "deleteDownloadAppBySource -- can not find package info in download list!");
        }
    }

    /**
     * Scans the model's items under the model lock for one whose target component has class
     * DOWNLOAD_APP_CLASSNAME, the given package and the current user. Returns null if there is
     * none.
     */
    private ColorPackageInstallInfo findInstallInfoByPackageName(String packageName) {
        ItemInfo info = null;
        BgDataModel dataModel = LauncherAppState.getInstance(mContext).getModel().mBgDataModel;
        synchronized (dataModel) {
            for (ItemInfo item : dataModel.itemsIdMap) {
                ComponentName cn = item.getTargetComponent();
                if (cn != null) {
                    if (DOWNLOAD_APP_CLASSNAME.equals(cn.getClassName())
                            && packageName.equals(cn.getPackageName())
                            && Process.myUserHandle().equals(item.user)) {
                        DebugLog.d(TAG, " findInstantShortcutByPackageName item = " + item);
                        info = item;
                        break;
                    }
                }
            }
        }
        // The rebuilt info takes the item's title, state value, source and icon path, with
        // progress 0. It is not added to mDownloadAppInfoList.
        return info == null ? null : new ColorPackageInstallInfo(
                info.title.toString(), info.getTargetComponent().getPackageName(),
                info.mInstallState.value(), 0,
                info.mInstallSource, info.mIconPath);
    }

    /**
     * The state value is 32768 when the package already exists or 16384 when it does not,
     * bitwise-ORed with installState. For example, isExist false and state 4 gives 16388. The
     * entry is added to the list and its database insert is queued on the worker thread.
     */
    private ColorPackageInstallInfo addDownloadAppInfo(String installerPackage, String packageName,
                                                String label, int installState, int progress,
                                                boolean isExist, String iconpath) {
        DebugLog.debugInstallApp(TAG, "addDownloadAppInfo: pkgName: " + packageName + ", appName: " + label
                + ", isExist: " + isExist);
        final ColorPackageInstallInfo appInfo = new ColorPackageInstallInfo(label, packageName,
                (isExist ? 32768 : 16384)
                        | installState, progress, installerPackage, iconpath);
        synchronized (mDownloadAppInfoList) {
            mDownloadAppInfoList.add(appInfo);
        }
        mDownloadHandler.post(() -> DownloadDatabaseUtil.addDownloadItem(mContext,
                appInfo));
        return appInfo;
    }

    /**
     * Handles the start of an install session. Nothing happens without progress support. A missing
     * package name is read from the apk, and hidden apps are skipped. A tracked entry moves to
     * state 4 and is pushed at once. An untracked package gets a new entry only outside children
     * mode, and only when DownloadAppUtil.isPackageLaunchOnScreen accepts the apk path.
     */
    public void onAppInstallStarted(String pkgName, String installSource, String apkPath) {
        if (!mShowInstallProgressSupportted) {
            return;
        }

        if(TextUtils.isEmpty(pkgName) && apkPath != null) {
            pkgName = DownloadAppUtil.getApkPackageName(mContext, apkPath);
        }

        if (!AppFilter.newInstance(mContext).shouldShowApp(pkgName, Process.myUserHandle()) ||
                AppFilter.newInstance(mContext).isHideDownloadApp(pkgName)) {
            DebugLog.debugInstallApp(TAG, "onAppInstallStarted -- package " + pkgName
                    + " is hidden on launcher, don't show progress!");
            return;
        }
        DebugLog.debugInstallApp(TAG, "onAppInstallStarted -- pkgName " + pkgName
                + ", installSource = " + installSource + ", apkPath = " + apkPath);
        ColorPackageInstallInfo downloadInfo = getDownloadInfoByPkgName(pkgName);
        if (downloadInfo != null) {
            if (ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
                if (!downloadInfo.mState.isInstallingState() && downloadInfo.mState.isUpgradingType()) {
                    downloadInfo.mState.setInstallState(4);
                    // In children mode only the saved copy is refreshed, and only for an upgrade
                    // that is not yet installing. No model update is sent.
                    mDownloadHandler.post(() -> DownloadDatabaseUtil.update(
                            mContext, downloadInfo));
                }
                DebugLog.debugInstallApp(TAG, "onAppInstallStarted -- in ChildrenMode just return!");
                return;
            }
            // Statistics run first, while the old state can still be read.
            statsDownloadStateChange(4,
                    downloadInfo.mState.getInstallState(), downloadInfo.mPackageName);
            downloadInfo.mState.setInstallState(4);
            // The session's installer becomes the entry's source, even if a different store
            // created the entry.
            downloadInfo.mInstallSource = installSource;

            HashMap<String, ColorPackageInstallInfo> infos = new HashMap<>();
            infos.put(pkgName, downloadInfo);
            // This push goes straight to the model instead of waiting for the MSG_UPDATE_APPS
            // delay.
            notifyDownloadAppsUpdated(infos);
            return;
        }
        if (ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
            DebugLog.debugInstallApp(TAG, "onAppInstallStarted -- in childred mode2 just return");
            return;
        }
        if (!DownloadAppUtil.isPackageLaunchOnScreen(apkPath)) {
            DebugLog.debugInstallApp(TAG, "onAppInstallStarted -- The package has no icon in launcher, don't show the installing progress!");
            return;
        }
        List<LauncherActivityInfo> list = LauncherAppsCompat.getInstance(mContext)
                .getActivityList(pkgName, Process.myUserHandle());
        boolean isPackageAlreadyInstalled = list != null && list.size() > 0;
        // Starts with an empty label, progress 0 and no icon path. It is saved like the entries
        // that stores report.
        ColorPackageInstallInfo newInfo = addDownloadAppInfo(installSource, pkgName, "",
                4, 0, isPackageAlreadyInstalled, null);
        if (newInfo.mState.isNewInstallingType()) {
            // New installs take their icon from the apk file, because there is no installed app to
            // supply one.
            newInfo.setIcon(DownloadAppUtil.getApkIcon(mContext, apkPath));
        }
        notifyDownloadAppCreated(newInfo);
    }

    /**
     * Does nothing while the list is empty. If the package still has launchable activities, its
     * entry is marked installed, removed, and the model is told the package changed. Otherwise the
     * entry is removed and, if one existed, MSG_DELETE_APP is sent.
     */
    public void onAppInstallFailed(String pkgName, String installSource) {
        int downloadAppListSize = 0;
        synchronized (mDownloadAppInfoList) {
            downloadAppListSize = mDownloadAppInfoList.size();
        }
        DebugLog.debugInstallApp(TAG, "onAppInstallFailed: downloadAppListSize: "
                + downloadAppListSize + ", pkgName: " + pkgName + ", installSource: " + installSource);
        if (downloadAppListSize>0) {
            List<LauncherActivityInfo> list = LauncherAppsCompat.getInstance(mContext)
                    .getActivityList(pkgName, Process.myUserHandle());
            boolean isPackageExistOnLauncher = list != null && list.size() > 0;
            DebugLog.debugInstallApp(TAG, "onAppInstallFailed: isPackageExistOnLauncher: " + isPackageExistOnLauncher);
            if (isPackageExistOnLauncher) {
                final ColorPackageInstallInfo appInfo = getDownloadInfoByPkgName(pkgName);
                DebugLog.debugInstallApp(TAG, "updateDownloadApp appInfo = " + appInfo);
                if (appInfo != null) {
                    appInfo.mState.markInstalled();
                    removePackage(pkgName);
                    LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
                    if (launcherAppState != null) {
                        launcherAppState.getModel().onPackageChanged(
                                Process.myUserHandle(), pkgName);
                    }
                }
            } else {
                final ColorPackageInstallInfo appInfo = getDownloadInfoByPkgName(pkgName);
                // Removal runs even when no entry is found, which then only clears any stray map
                // key.
                removePackage(pkgName);

                if (appInfo != null) {
                    Message message = Message.obtain(mHandler, MSG_DELETE_APP);
                    message.obj = appInfo;
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Rejects a null package or source. Otherwise it accepts the report unless the package is
     * already tracked under another source; for example, a game center report for a package the
     * market is downloading is ignored.
     */
    private boolean shouldHandlePackageForAddOrUpdate(String pkgName, String installerPkgName) {
        if (pkgName == null || installerPkgName == null) {
            DebugLog.debugInstallApp(TAG,
                    "shouldHandlePackageForAddOrUpdate return pkgName " + pkgName
                            + ", source = " + installerPkgName);
            return false;
        }
        synchronized (mDownloadAppInfoList) {
            if (mDownloadAppInfoList.size() == 0) {
                // No download record yet, it's easy to handle.
                return true;
            }
            for (ColorPackageInstallInfo downloadInfo : mDownloadAppInfoList) {
                if (pkgName.equals(downloadInfo.mPackageName)) {
                    return installerPkgName.equals(downloadInfo.mInstallSource);
                }
            }
        }
        return true;
    }

    /**
     * Sorts this source's entries into the two lists the caller passes, upgrades and new installs,
     * then removes them. The lists are appended to, not cleared, so names already in them are also
     * removed from mUpdateInfoMap.
     */
    void onAppStoreOrGameCenterDataCleared(String dateClearedAppPkg,
                                           ArrayList<String> upgradingPackagesList,
                                           ArrayList<String> installingPackagesList) {
        DebugLog.debug(TAG,
                "onAppStoreOrGameCenterDataCleared dateClearedAppPkg = " + dateClearedAppPkg);
        ArrayList<ColorPackageInstallInfo> downloadApps = getDownloadInfoBySource(dateClearedAppPkg);
        if (downloadApps == null || downloadApps.isEmpty()) {
            return;
        }

        for (ColorPackageInstallInfo appInfo : downloadApps) {
            if (appInfo.mState.isUpgradingType()) {
                upgradingPackagesList.add(appInfo.mPackageName);
            } else {
                installingPackagesList.add(appInfo.mPackageName);
            }
        }
        List<String> packagesList = new ArrayList<>();
        packagesList.addAll(upgradingPackagesList);
        packagesList.addAll(installingPackagesList);
        removePackagesWhenStoreClearData(packagesList, dateClearedAppPkg);
    }

    /**
     * Removes every list entry whose source is installerPkg, not only the named ones, and queues
     * one batch database delete. It then drops each named package from mUpdateInfoMap. The model
     * is not notified here.
     */
    private void removePackagesWhenStoreClearData(List<String> packageNames, String installerPkg) {
        if (TextUtils.isEmpty(installerPkg) || packageNames == null || packageNames.isEmpty()) {
            DebugLog.debugInstallApp(TAG,
                    "removePackagesWhenStoreClearData return for installSource = "
                            + installerPkg + " packageNames = " + packageNames);
            return;
        }
        final ArrayList<String> downloadAppToBeDelete = new ArrayList<>();
        synchronized (mDownloadAppInfoList) {
            Iterator<ColorPackageInstallInfo> iterator = mDownloadAppInfoList.iterator();
            while (iterator.hasNext()) {
                ColorPackageInstallInfo downloadInfo = iterator.next();
                if (installerPkg.equals(downloadInfo.mInstallSource)) {
                    iterator.remove();
                    downloadAppToBeDelete.add(downloadInfo.mPackageName);
                }
            }
        }
        if (!downloadAppToBeDelete.isEmpty()) {
            mDownloadHandler.post(() -> DownloadDatabaseUtil.deleteDownloadItems(
                    mContext, downloadAppToBeDelete));
        }
        for (String packageName : packageNames) {
            removePackageInUpdateInfoMap(packageName);
        }
    }

    /**
     * Removes the package from memory, queues its database delete, and drops any pending update.
     * An empty name is ignored, and the model is not notified.
     */
    public void removePackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            removePackageInDownloadAppList(packageName);
            removePackageInUpdateInfoMap(packageName);
        }
    }

    /**
     * Removes only the first match. createOrUpdateDownloadApp and onAppInstallStarted both look
     * the package up before adding, which keeps names unique.
     */
    private void removePackageInDownloadAppList(String packageName) {
        if(TextUtils.isEmpty(packageName)) {
            return;
        }
        String packageTobeDelete = null;
        synchronized (mDownloadAppInfoList) {
            Iterator<ColorPackageInstallInfo> iterator = mDownloadAppInfoList.iterator();
            while (iterator.hasNext()) {
                ColorPackageInstallInfo downloadInfo = iterator.next();
                if (packageName.equals(downloadInfo.mPackageName)) {
                    DebugLog.debugInstallApp(TAG,
                            "removePackageInDownloadAppList -- pkgName " + packageName);
                    iterator.remove();
                    packageTobeDelete = downloadInfo.mPackageName;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(packageTobeDelete)) {
            // packageTobeDelete is reassigned, so the lambda needs an effectively final copy.
            String tobeDelete = packageTobeDelete;
            mDownloadHandler.post(() -> DownloadDatabaseUtil.deleteDownloadItem(
                    mContext, tobeDelete));
        }
    }

    private void removePackageInUpdateInfoMap(String packageName) {
        synchronized (mUpdateInfoMap) {
            mUpdateInfoMap.remove(packageName);
        }
    }

    /**
     * Linear search under the list lock. It returns the tracked instance itself, so callers change
     * the live entry, and returns null for an empty name.
     */
    public ColorPackageInstallInfo getDownloadInfoByPkgName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            synchronized (mDownloadAppInfoList) {
                if (!mDownloadAppInfoList.isEmpty()) {
                    for (ColorPackageInstallInfo installInfo : mDownloadAppInfoList) {
                        if (pkgName.equals(installInfo.mPackageName)) {
                            return installInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is tracked at all, and an empty list when entries exist but none
     * match the source.
     */
    private ArrayList<ColorPackageInstallInfo> getDownloadInfoBySource(String installerPackage) {
        ArrayList<ColorPackageInstallInfo> downloadApps = null;
        synchronized (mDownloadAppInfoList) {
            if (!mDownloadAppInfoList.isEmpty()) {
                downloadApps = new ArrayList<ColorPackageInstallInfo>();
                for (ColorPackageInstallInfo downloadInfo : mDownloadAppInfoList) {
                    if (downloadInfo.mInstallSource.equals(installerPackage)) {
                        downloadApps.add(downloadInfo);
                    }
                }
            }
        }
        return downloadApps;
    }

    public boolean isPkgExistInDownloadAppList(String pkgName) {
        final boolean result = getDownloadInfoByPkgName(pkgName) != null;
        DebugLog.debugInstallApp(TAG, "isPkgExistInDownloadAppList: " + pkgName + ", " + result);
        return result;
    }

    /**
     * Progress shows only when the feature option does not disable it and
     * mShowInstallProgressSupportted allows it.
     */
    public boolean isDownloadProgressSupported() {
        final boolean result =
                !FeatureOption.isDisableDownloadProgress() && mShowInstallProgressSupportted;
        DebugLog.debugInstallApp(TAG, "isDownloadProgressSupported: " + result);
        return result;
    }

    public void setIsSupportDownloadProgress(boolean isSupport) {
        mShowInstallProgressSupportted = isSupport;
    }

    /**
     * For an icon still downloading, the store request is built on AsyncTask's executor, and a
     * click statistic is logged for the downloading or paused state. Clicks on installing icons
     * are only logged and ignored.
     */
    public void onClickDownloadApp(final ItemInfoWithIcon appInfo) {
        if (appInfo.mInstallState.isStillInDownloading()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    onDownloadPackageClick(mContext,
                            appInfo.mInstallSource, appInfo.getTargetComponent().getPackageName(),
                            appInfo.mInstallState.getInstallState());
                }
            });
            if (appInfo.mInstallState.isDownloadingState()) {
                LauncherStatistics.getInstance(mContext)
                        .statsClickInstallIconInDownloading(appInfo.getTargetComponent().getPackageName());
            } else if (appInfo.mInstallState.isPausedState()) {
                LauncherStatistics.getInstance(mContext)
                        .statsClickInstallIconInPaused(appInfo.getTargetComponent().getPackageName());
            }
        } else if (appInfo.mInstallState.isInstallingState()) {
            DebugLog.debugInstallApp(TAG, "onClickDownloadApp ignore click event for the app is installing now");
        }
    }

    /**
     * True when the package is not tracked here but matches a verified install session from
     * mPackageInstallerCompat. Returns false when there is no installer helper or the name is
     * empty.
     */
    private boolean isPlayStoreDownloadingFirst(String pkgName) {
        boolean result = false;
        if (mPackageInstallerCompat != null && !isPkgExistInDownloadAppList(pkgName)) {
            List<PackageInstaller.SessionInfo> sessionInfos = mPackageInstallerCompat.getAllVerifiedSessions();
            if (sessionInfos != null && !TextUtils.isEmpty(pkgName)) {
                for (PackageInstaller.SessionInfo session : sessionInfos) {
                    if (pkgName.equals(session.appPackageName)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Entry point for store reports. The store state is mapped first. Negative results are
     * ignored, while DOWNLOAD_ALIVE and SERIOUS_ERROR act on the whole source. Anything else
     * becomes a per-package create or update, after the hidden-app and source-ownership checks.
     * installState, downloadProgress and warningId must be present, because they are unboxed to
     * int.
     */
    public void onDownloadInfoChange(ContentValues values, String downloadSource) {
        int appStoreState = values.getAsInteger("installState");
        int appState = DownloadAppUtil.appStoreState2InterestState(appStoreState);
        if (appState < 0) {
            DebugLog.debugInstallApp(TAG, "onDownloadInfoChange ignore appStoreState = " + appStoreState);
            return;
        }

        if (appState == DOWNLOAD_ALIVE) {
            onDownloadAlive(downloadSource, DEFAULT_CLEAR_DOWNLOADING_ANIMATION_DELAY);
            return;
        }

        if (appState == SERIOUS_ERROR) {
            onSeriousError(downloadSource);
            return;
        }

        String pkgName = values.getAsString(APK_PACKAGENAME);

        if (!AppFilter.newInstance(mContext).shouldShowApp(pkgName, Process.myUserHandle()) ||
                AppFilter.newInstance(mContext).isHideDownloadApp(pkgName)) {
            return;
        }

        // Keeps a second store from taking over a package that another store is already tracking.
        if (!shouldHandlePackageForAddOrUpdate(pkgName, downloadSource)) {
            DebugLog.debugInstallApp(TAG, "createOrUpdateDownloadApp - don't handle package "
                    + pkgName + ", from " + downloadSource);
            return;
        }

        String appLabel = values.getAsString(KEY_DOWNLOAD_APP_NAME);
        String iconPath = null;
        // A URI icon source is preferred, then a plain resource path. With neither, iconPath stays
        // null, and an entry without an icon stays without one.
        if (values.containsKey(ICON_RESOURCE_URI)) {
            iconPath = values.getAsString(ICON_RESOURCE_URI);
        } else if (values.containsKey(ICON_RESOURCE)) {
            iconPath = values.getAsString(ICON_RESOURCE);
        }

        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG,"onDownloadInfoChange: iconpath: " + iconPath);
        }

        int progress = values.getAsInteger("downloadProgress");
        int warningId = values.getAsInteger(KEY_WARNING_ID);
        String flowSize = values.getAsString(KEY_FLOW_SIZE);
        createOrUpdateDownloadApp(downloadSource, pkgName, appLabel, iconPath,
                appState, progress, warningId, flowSize);
    }

    /**
     * Syncs a workspace item with its tracked entry. An entry that is not installing or merging
     * copies its state, source, progress and icon path onto the item; with useCache, new installs
     * also get the icon decoded. An installing or merging entry is removed from both collections
     * and the database. Returns true unless such a removal hits an item that is a new install
     * whose package is not installed.
     */
    public boolean initInstallState(
            final String packageName, final WorkspaceItemInfo info, boolean useCache) {
        boolean isNew = true;
        if (!TextUtils.isEmpty(packageName)) {
            isNew = true;
            List<String> deletePackages = new ArrayList<String>();
            synchronized (mDownloadAppInfoList) {
                Iterator<ColorPackageInstallInfo> iterator = mDownloadAppInfoList.iterator();
                while (iterator.hasNext()) {
                    ColorPackageInstallInfo downloadInfo = iterator.next();
                    if (packageName.equals(downloadInfo.mPackageName)) {
                        if (!downloadInfo.mState.isInstallingState()
                                && !downloadInfo.mState.isMergePackageState()) {
                            // The full state value, flags included, is copied, so the item keeps
                            // whether it is a new install or an update.
                            info.mInstallState.reset(downloadInfo.mState.value());
                            info.mInstallSource = downloadInfo.mInstallSource;
                            info.setInstallProgress(downloadInfo.mProgress);
                            info.mIconPath = downloadInfo.mIconPath;
                            if (useCache && downloadInfo.mState.isNewInstallingType()) {
                                Bitmap icon = DownloadAppUtil.loadIconFromIconPath(mContext,
                                        info.mIconPath, true);
                                if (icon != null) {
                                    info.bitmap = BitmapInfo.fromBitmap(icon);
                                }
                            }

                        } else {
                            iterator.remove();
                            deletePackages.add(downloadInfo.mPackageName);
                            // The map lock is taken while the list lock is held, the same order
                            // used by updateDownloadingAppsProgress.
                            removePackageInUpdateInfoMap(downloadInfo.mPackageName);
                            if (info.mInstallState.isNewInstallingType() &&
                                    !Utilities.isPackageInstalled(mContext, downloadInfo.mPackageName)) {
                                isNew = false;
                            }
                        }
                    }
                }
            }
            // All removals found in this pass go to the database in one batch after the lock is
            // released.
            if (!deletePackages.isEmpty()) {
                mDownloadHandler.post(() -> DownloadDatabaseUtil.deleteDownloadItems(
                        mContext, deletePackages));
            }
        }
        return isNew;
    }

    /**
     * New installs get an install session icon through the model, unless cloud recovery has
     * started. Updates, and every entry during cloud recovery, only get a state update. Nothing
     * happens if LauncherAppState does not exist yet.
     */
    private void notifyDownloadAppCreated(ColorPackageInstallInfo appInfo) {
        LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
        if (launcherAppState != null) {
            boolean isLoadFromCloud = launcherAppState.getModel().isCloudRecoveryStarted();
            DebugLog.d(TAG, "notifyDownloadAppCreated -- isCloudRecoveryStarted = " + isLoadFromCloud);
            if (appInfo.mState.isNewInstallingType() && !isLoadFromCloud) {
                launcherAppState.getModel().onInstallSessionCreated(appInfo);
            } else {
                HashMap<String, ColorPackageInstallInfo> infos = new HashMap<>();
                infos.put(appInfo.mPackageName, appInfo);
                notifyDownloadAppsUpdated(infos);
            }
        }
    }

    /**
     * Pushes each info's state to the model. The map is only read, so MSG_UPDATE_APPS clears it
     * afterwards while still holding the same lock.
     */
    public void notifyDownloadAppsUpdated(HashMap<String, ColorPackageInstallInfo> infos) {
        LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
        if (launcherAppState != null) {
            for (Map.Entry<String, ColorPackageInstallInfo> entry : infos.entrySet()) {
                launcherAppState.getModel().setPackageState(entry.getValue());
            }
        }
    }

    /**
     * Runs on the handler for MSG_DELETE_APP. A null info is ignored.
     */
    private void notifyDownloadAppDeleted(ColorPackageInstallInfo appInfo) {
        if (appInfo != null) {
            DebugLog.debugInstallApp(TAG, "notifyDownloadAppDeleted: appInfo: " + appInfo);
            LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
            if (launcherAppState != null) {
                // a new install: remove the downloading icon completely
                if (appInfo.mState.isNewInstallingType()) {
                    launcherAppState.getModel().onPackageRemoved(
                            appInfo.mPackageName, Process.myUserHandle());
                } else {
                    // an upgrade: the app stays, only refresh its state
                    launcherAppState.getModel().onPackageChanged(
                            Process.myUserHandle(), appInfo.mPackageName);
                }
            } else {
                DebugLog.w(TAG, "notifyDownloadAppDeleted: launcherAppState is null!");
            }
        }
    }

    /**
     * Counts a change into state 4 or 100, but not a repeat of the same state. For example, old 2
     * to new 4 is counted, while 4 to 4 is not.
     */
    private void statsDownloadStateChange(int newState, int oldState, String componentPkg) {
        if (newState != oldState) {
            if (newState == 4 ||
                    newState == 100) {
                LauncherStatistics.getInstance(mContext)
                        .statsAppChangedToInstalling(componentPkg);
            }
        }
    }

    /**
     * Writes the tracked list, the pending map and the model's all-apps list. It then walks
     * workspace icons for tracked packages while holding the list lock.
     */
    public void dumpDownloadAppInfo(String prefix, final PrintWriter writer) {
        writer.println(prefix + "== dumpDownloadAppInfo start==");
        synchronized (mDownloadAppInfoList) {
            for (ColorPackageInstallInfo info : mDownloadAppInfoList) {
                writer.println(prefix + "dumpDownloadAppInfo info " + info);
            }
        }

        synchronized (mUpdateInfoMap) {
            for (Map.Entry<String, ColorPackageInstallInfo> entry : mUpdateInfoMap.entrySet()) {
                writer.println(prefix + "key = " + entry.getKey() + " appInfo = " + entry.getValue());
            }
        }
        writer.println(prefix + "== dumpDownloadAppInfo end==");
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            AllAppsList allAppsList = app.getModel().getBgAllAppsList();
            if (allAppsList != null) {
                allAppsList.dump(prefix, writer);
            } else {
                writer.println(prefix + "== allAppsList = null==");
            }

            synchronized (mDownloadAppInfoList) {
                com.android.launcher3.Launcher launcher =
                        app.getModel().getLauncher();
                if (launcher instanceof Launcher) {
                    ColorWorkspace workspace = ((Launcher) launcher).getWorkspace();
                    dumpDownloadIcons(workspace, mDownloadAppInfoList);
                }
            }
        } else {
            writer.println(prefix + "== app = null==");
        }
    }

    /**
     * Walks workspace and hotseat cells and matches each shortcut's target package against a copy
     * of the list. A match is removed from the copy, so each package is handled for at most one
     * icon, and the walk stops as soon as the copy is empty. Matching bubble views are handed to
     * the worker thread.
     */
    private void dumpDownloadIcons(
            ColorWorkspace workspace, ArrayList<ColorPackageInstallInfo> downloadAppInfoList) {
        if (downloadAppInfoList.size() == 0) {
            DebugLog.d(TAG, "dumpDownloadIcons -- downloadAppInfoList size is 0, no downloading icons");
            return;
        }
        List<ColorPackageInstallInfo> downloadAppInfoCopyList =
                new ArrayList<ColorPackageInstallInfo>(downloadAppInfoList);
        if (workspace != null) {
            CellLayout[] cellLayouts = workspace.getWorkspaceAndHotseatCellLayouts();
            for (CellLayout cellLayout : cellLayouts) {
                ShortcutAndWidgetContainer swc = cellLayout.getShortcutsAndWidgets();
                int n = swc.getChildCount();
                for (int j = 0; j < n; j++) {
                    View itemView = swc.getChildAt(j);
                    Object tag = itemView.getTag();
                    if (tag instanceof WorkspaceItemInfo) {
                        WorkspaceItemInfo info = (WorkspaceItemInfo) tag;
                        // Iterates backwards so removing matches does not skip the next element.
                        for (int i = downloadAppInfoCopyList.size() - 1; i >= 0; i--) {
                            ColorPackageInstallInfo downloadInfo = downloadAppInfoCopyList.get(i);
                            ComponentName cn = info.getTargetComponent();
                            if (cn != null && cn.getPackageName().equals(downloadInfo.mPackageName)) {
                                if (itemView instanceof ColorBubbleTextView) {
                                    mDownloadHandler.post(
                                            () -> dumpDownloadingBitmap(
                                                    ((ColorBubbleTextView)itemView)));
                                }
                                downloadAppInfoCopyList.remove(downloadInfo);
                            }
                        }
                    }
                    if (downloadAppInfoCopyList.size() == 0) {
                        return;
                    }
                }
                if (downloadAppInfoCopyList.size() == 0) {
                    return;
                }
            }
        }
    }

    private static void dumpDownloadingBitmap(ColorBubbleTextView btv) {
        final ItemInfo info = (ItemInfo) btv.getTag();
        String name = null;
        if (info != null && !TextUtils.isEmpty(info.title)) {
            name = info.title.toString();
        }
        btv.getIcon();
    }

    /**
     * Dispatches the manager's message codes. ref is the manager the handler works on.
     */
    private static class DownloadAppsManagerHandler extends StaticHandler<DownloadAppsManager> {

        DownloadAppsManagerHandler(DownloadAppsManager reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg, DownloadAppsManager ref) {
            switch (msg.what) {
                case MSG_UPDATE_APPS: {
                    // Flushes pending updates under the map lock, so reports arriving at the same
                    // time wait and are not wiped by the clear. In children mode the map is kept
                    // for a later flush.
                    synchronized (ref.mUpdateInfoMap) {
                        if (ChildrenModeManager.getInstance(
                                ref.mContext).isInChildrenMode()) {
                            DebugLog.debugInstallApp(TAG,"MSG_UPDATE_APPS in children mode, ignore update message");
                        } else {
                            ref.notifyDownloadAppsUpdated(ref.mUpdateInfoMap);
                            ref.mUpdateInfoMap.clear();
                        }
                    }
                }
                break;
                case MSG_DELETE_APP:
                    ref.notifyDownloadAppDeleted((ColorPackageInstallInfo) msg.obj);
                    break;
                case MSG_SHOW_WARNNING_DIALOG:
                    ColorPackageInstallInfo downloadAppInfo = (ColorPackageInstallInfo) msg.obj;
                    // The bundle is present only when a flow size was attached, so flowSize can be
                    // null.
                    Bundle bundle = msg.getData();
                    String flowSize = null;
                    if (bundle != null) {
                        flowSize = bundle.getString(KEY_FLOW_SIZE);
                    }
                    ref.mDownloadAppDialogManager.showDownloadAppWarningDialog(
                            msg.arg1, flowSize , downloadAppInfo);
                    break;
                // Each fires when that store's alive timer runs out and resets its downloading
                // icons.
                case MSG_CLEAR_APP_STORE_DOWNLOADING_ANIMATION:
                    ref.clearDownloadingAnim(PackageChangeUtil.getMarketPackage());
                    break;
                case MSG_CLEAR_GAME_CENTER_DOWNLOADING_ANIMATION:
                    ref.clearDownloadingAnim(PackageChangeUtil.getGameCenterPackage());
                    break;
            }
        }
    }
}
