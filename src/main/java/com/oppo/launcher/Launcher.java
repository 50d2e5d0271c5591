/*
 * Extends the Quickstep launcher activity with device-specific behaviour hooked into its lifecycle
 * and model-binding callbacks. onCreate wires singletons, receivers and observers that onDestroy
 * releases, and onResume/onPause start and stop animated fancy icon drawables on a thread pool.
 * The binding callbacks (startBinding, bindItems, finishBindingItems, finishFirstPageBind) refresh
 * toggle-bar previews, children-mode UI and wallpaper state, and run any intent-driven state
 * change held back until the first page is bound. Widget add and remove paths write to the model
 * database and animate host views with springs. App-limited updates arrive through
 * AppLimitedStateCallback, are posted to mHandler and applied to workspace, hotseat and
 * open-folder cells keyed by package and user.
 */
package com.oppo.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.DefaultLifecycleObserver;

import color.support.v7.app.AlertDialog;

import com.android.launcher3.AppFilter;
import com.android.launcher3.AppUpdateDotManager;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.ColorCellLayout;
import com.android.launcher3.ColorDragLayer;
import com.android.launcher3.ColorHotseat;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Hotseat;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.android.launcher3.breeno.OplusBreenoController;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.dot.ColorDotInfo;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.ColorFolder;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.FolderPagedView;
import com.android.launcher3.folder.recommend.SwitchManageHelper;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.AutomaticAddNoPositionItemsTask;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.popup.ColorBaseSystemShortcut;
import com.android.launcher3.popup.RealmeUIBaseSystemShortcut;
import com.android.launcher3.popup.SystemShortcut;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.testing.TestProtocol;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.touch.WorkspacePullDownDetectController;
import com.android.launcher3.uioverrides.QuickstepLauncher;
import com.android.launcher3.util.ColorPackageManagerHelper;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.LauncherModeUtil;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.Preconditions;
import com.android.launcher3.util.TraceHelper;
import com.android.launcher3.util.ViewOnDrawExecutor;
import com.android.launcher3.widget.ColorAppWidgetUtils;
import com.android.launcher3.widget.ColorUserLockedAppWidgetHostView;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.launcher3.widget.WidgetAddFlowHandler;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.coloros.commons.utils.LogUtils;
import com.coloros.quickstep.events.EventBus;
import com.coloros.quickstep.events.ui.FinishRunningRecentsAnimationEvent;
import com.coloros.quickstep.gesture.helper.ColorInputInterceptHelper;
import com.coloros.quickstep.misc.KillAppWrapper;
import com.heytap.compat.d.a;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import com.oplus.common.utils.LogUtil;
import com.oplus.common.utils.SoundPlayerUtil;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.allapps.ColorAppsSearchContainerLayout;
import com.oppo.launcher.allapps.NeuronSystem;
import com.oppo.launcher.appwidget.GlobalSearchWidgetHelper;
import com.oppo.launcher.appwidget.MyUncaughtExceptionHandler;
import com.oppo.launcher.badge.BadgeDataProviderCompat;
import com.oppo.launcher.batchdrag.BatchDragViewManager;
import com.oppo.launcher.batchdrag.ISelectableBubbleTextView;
import com.oppo.launcher.custom.CustomizeRestrictionManager;
import com.oppo.launcher.downloadApp.DownloadAppUtil;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.filter.GameAccelerationBoxHelper;
import com.oppo.launcher.folder.DisbandFolderHelper;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;
import com.oppo.launcher.limitedApp.AppLimitedStartUpManager;
import com.oppo.launcher.mode.DisplayDensityUtils;
import com.oppo.launcher.mode.FontManager;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.pageindicators.ColorPageIndicator;
import com.oppo.launcher.guide.GuidePageManager;
import com.oppo.launcher.pagepreview.PagePreviewManager;
import com.oppo.launcher.pool.ThreadPoolManager;
import com.oppo.launcher.shimmer.IconShimmerManager;
import com.oppo.launcher.superPowerSave.SuperPowerModeManager;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.toggleBar.InnerWallpaperImporter;
import com.oppo.launcher.toggleBar.ToggleBarManager;
import com.oppo.launcher.toggleBar.state.ToggleBarIconState;
import com.oppo.launcher.toggleBar.state.ToggleBarLayoutState;
import com.oppo.launcher.toggleBar.uiController.ToggleBarIconUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarLayoutUIController;
import com.oppo.launcher.util.AppFeatureUtils;
import com.oppo.launcher.util.ColorComponentKeyMapper;
import com.oppo.launcher.util.LauncherLogEngine;
import com.oppo.launcher.util.LauncherUtil;
import com.oppo.launcher.wallpaper.LauncherBitmapManager;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;
import com.oppo.launcher.wallpaper.WallpaperUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class Launcher extends QuickstepLauncher implements AppLimitedStartUpManager.AppLimitedStateCallback{
    private static final String TAG = "OLauncher";
    private static final boolean PROFILE_ACTIVITY_CREATE = false;

    /**
     * Action codes passed to updateFancyIcons; resume and pause run on ThreadPoolManager, while
     * clean-up runs on the caller's thread.
     */
    private static final int RESUME_FANCY_ICONS = 1;
    private static final int PAUSE_FANCY_ICONS = 2;
    private static final int CLEAN_UP_FANCY_ICONS = 3;

    private static final int REQUEST_GC_DELAY = 5 * 1000;
    /**
     * Delay in milliseconds before onResume refreshes the predicted apps when resuming into
     * all-apps with the animation-round feature on; without that feature the refresh runs at once.
     */
    private static final long UPDATE_PREDICTED_TIME_WHEN_UPDATE = 800;
    /**
     * Durations in milliseconds used by animateFadeScreen: 135 for the workspace fading in, 80 for
     * fading out.
     */
    private static final int FADE_IN_SCREEN_ANIM_DURATION = 135;
    private static final int FADE_OUT_SCREEN_ANIM_DURATION = 80;
    /**
     * How long bindAppWidgetAdd waits before moving the workspace to the page of a newly bound
     * widget, giving the bind time to place the view first.
     */
    private static final int SNAP_TO_PAGE_ON_WIDGET_ADDED_DELAY = 300;

    /**
     * MIME type that shareApkFile puts on its ACTION_SEND intent.
     */
    private static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
    /**
     * Package and action of the activity opened from the encrypted-app hint dialog's settings
     * button.
     */
    private static final String PAK_NAME_SAFE_CENTER = "com.coloros.safecenter";
    private static final String INTENT_ACTION_APP_PROTECT_LIST_ACTIVITY = "com.oppo.safe.action.APP_PROTECT_LIST_ACTIVITY";
    /**
     * Extras read by changeStateByNewIntent; the state value's first "_"-separated token chooses
     * the target and the rest is passed on, while the back action travels with it unchanged.
     */
    private static final String INTENT_EXTRA_STATE = "state";
    private static final String INTENT_EXTRA_BACK_ACTION = "back_action";
    /**
     * Appended to getPackageName() to form the FileProvider authority in shareApkFile.
     */
    private static final String FILE_AUTHORITIES_POSTFIX = ".file_provider";
    /**
     * Content URI that initSimpleModeObserver watches for launcher-mode changes.
     */
    private static final String SIMPLE_MODE_PROVIDER_URI = "content://com.coloros.scenemode.provider";
    /**
     * Bundle keys under which onSaveInstanceState stores the all-apps search query and focus, read
     * back by onRestoreInstanceState.
     */
    private static final String RUNTIME_STATE_ALL_APPS_PRE_QUERY = "launcher.all_apps.pre_query";
    private static final String RUNTIME_STATE_ALL_APPS_SEARCH_FOCUS = "launcher.all_apps.search_focus";
    /**
     * Installer packages that startActivityForUninstall targets; PAK_NAME_GOOGLE_PACK_INSTALLER is
     * used when FeatureOption.isExp() is true, PAK_NAME_PACK_INSTALLER otherwise.
     */
    private static final String PAK_NAME_PACK_INSTALLER = "com.android.packageinstaller";
    private static final String PAK_NAME_GOOGLE_PACK_INSTALLER = "com.google.android.packageinstaller";

    private WorkspacePullDownDetectController mPullDownDetectController;
    private BottomSearchBoxManager mBottomSearchBoxManager;
    private HomeKeyObserver mHomeKeyObserver;
    /**
     * Set by finishFirstPageBind; until it is true, changeStateByNewIntent stores its state change
     * in mNewIntentTask instead of running it.
     */
    private boolean mHasBindFirstPage = false;
    /**
     * True only while the most recent startActivityForResult used the hidden-folder request code;
     * reported through isHoldFolderOpen.
     */
    private boolean mHoldFolderOpen = false;
    /**
     * Starts true, is cleared in onResume after the fancy icons are resumed and set again in
     * onPause; read by isPaused and logged by the home-key listener.
     */
    private boolean mPaused = true;
    /**
     * Tracks whether the window is visible; bindAppWidgetAdd uses it to choose an animated
     * snapToPage over an instant setCurrentPage.
     */
    private boolean mVisible = false;
    /**
     * Holds at most one deferred state change; a later intent arriving before the first page binds
     * replaces the earlier task, and finishFirstPageBind runs it once and clears it.
     */
    private Runnable mNewIntentTask;
    private MyUncaughtExceptionHandler mUncaughtExceptionHandler;
    /**
     * Blocking view shown to a guest user before unlock; removed by back, home or
     * removeLoadingView once the user is unlocked.
     */
    private View mLoadingView;
    /**
     * True from onChildrenModeChanged until finishBindingItems completes the rebind, so callers of
     * isSwitchChildrenModeLoading can tell a children-mode switch is in progress.
     */
    private boolean mSwitchChildrenModeLoading = false;

    private BatchDragViewManager mBatchDragViewManager;
    private ToggleBarManager mToggleBarManager;
    private PagePreviewManager mPagePreviewManager;
    private GuidePageManager mGuidePageManager;
    private LauncherSimpleModeObserver mLauncherSimpleModeObserver;
    private WallpaperBitmapManager mWallpaperBitmapManager;
    /**
     * Item that showUninstallPanel acts on; set by uninstallOrDisableApplication and cleared when
     * the app turns out to be encrypted.
     */
    private ItemInfoWithIcon mUninstallPkgInfo;
    /**
     * Kept so only one hint dialog shows at a time and so dismissEncryptedHintDialog can close it
     * and drop the reference.
     */
    private AlertDialog mAppEncryptedHintDialog;
    /**
     * Stored so onDestroy can remove the very listener instance that onCreate registered.
     */
    private Consumer<Void> mAppUpdateDotChangeListener;
    /**
     * Callbacks run once when workspace loading next ends, then dropped; see setWorkspaceLoading.
     */
    private final ArrayList<OnWorkspaceLoadedCallback> mOnWorkspaceLoadedCallbacks = new ArrayList<>();
    // add for textview exit children mode
    private TextView mExitChildrenModeView;
    /**
     * Registered on the lifecycle in onCreate and removed in onDestroy; also receives home-key,
     * back and save-state events forwarded from this activity.
     */
    private ILauncherLifecycleObserver mLauncherLifecycleObserver;

    /**
     * animateFadeScreen does nothing unless this is true, so the fade only runs while a layout
     * switch is under way.
     */
    private boolean mIsSwitchingLayout = false;
    /**
     * Set in onStop when the launcher is left outside the normal and all-apps states or with a
     * folder open; onResume clears it and sends the matching false notification to the lock
     * screen.
     */
    private boolean mIsSkipSpeedUnlock = false;
    /**
     * Snapshot of the resource configuration taken in onStop, exposed through
     * getLastActivityConfiguration.
     */
    private Configuration mLastActivityConfiguration = new Configuration();
    /**
     * A field rather than a local because the lambda in bindAppWidgetRemove writes it, and Java
     * lambdas can only capture effectively final locals.
     */
    private boolean mIsRemoveAppwidgetSuccesful = false;

    /**
     * Registered through mWallpaperBitmapManager in onCreate and unregistered in onDestroy; every
     * broadcast it receives is handed to handleWallpaperChanged without checking the action, and
     * the time spent is logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.d(TAG, "onReceive start, action = " + intent.getAction());
            long startTime = System.currentTimeMillis();
            if (mWallpaperBitmapManager != null) {
                mWallpaperBitmapManager.handleWallpaperChanged();
            }
            DebugLog.d(TAG, "onReceive end, time  = " + (System.currentTimeMillis() - startTime)
                    + ", uptimeMillis = " + SystemClock.uptimeMillis());
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // The activity is attached to the context DisplayDensityUtils returns instead of the given
        // one, so resources resolved later come from that context.
        base = DisplayDensityUtils.getDefaultDisplayContext(base);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object traceToken = TraceHelper.INSTANCE.beginSection("OLauncher-onCreate");
        DebugLog.d(TAG, "onCreate: " + this);
        Utilities.initScreenData(this);
        mUncaughtExceptionHandler = new MyUncaughtExceptionHandler(mAppWidgetHost, this);
        getGuidePageManager().showGestureViewIfNeeded(this);
        // The badge provider is bound to this activity here and detached with setLauncher(null) in
        // onDestroy; getDotInfoForItem delegates to it.
        mBadgeDataProviderCompat = BadgeDataProviderCompat.getInstance(this);
        mBadgeDataProviderCompat.setLauncher(this);
        ThemeUtil.resetCheckState();
        ThemeUtil.initColorUIEngine(this);
        // Before super.onCreate starts the model's load, so that the load leaves out banned apps.
        CustomizeRestrictionManager.initCustomizeRestrictionManager(this,
                LauncherAppState.getInstance(this).getModel());
        // In super power mode onCreate stops right after the superclass setup, so the home-key
        // listener, lifecycle observer, wallpaper receiver and the other registrations below are
        // never made and their fields stay null.
        super.onCreate(savedInstanceState);
        if (SuperPowerModeManager.getInstance(this).isInSuperPowerMode()) {
            return;
        }
        MultiAppManager.getInstance().setCallBacks(mBadgeDataProviderCompat);
        listenHomeKey();
        LayoutUtilsManager.initLayoutArrangementType(this);
        AppLimitedStartUpManager.getInstance(this).setCallbacks(this);
        LauncherStatistics.getInstance(this).setLauncher(this);
        mLauncherLifecycleObserver = new LauncherLifecycleObserver();
        getLifecycle().addObserver(mLauncherLifecycleObserver);
        DefaultWorkspaceHelper.getCustomizer().onActivityCreated(this);
        mWallpaperBitmapManager = new WallpaperBitmapManager(this);
        mWallpaperBitmapManager.registerWallpaperChangeReceiver(this, mReceiver);
        mWallpaperBitmapManager.initTextThemeColor(this);
        LauncherLogEngine.getInstance().regesterReceiver(this);
        LauncherInputDeviceManager.getInstance().registerInputDeviceListener();
        // Read before showLoadingViewIfNeed and initSimpleModeObserver, which both branch on it;
        // onUserUnlocked later sets it to true.
        mIsUserUnlocked = UserCache.INSTANCE.get(this).isUserUnlocked(android.os.Process.myUserHandle());
        showLoadingViewIfNeed();
        if (FeatureOption.isSupportAppUpdateDotSwitch()) {
            // The lambda is kept in a field because removeListener in onDestroy needs the same
            // instance.
            mAppUpdateDotChangeListener = v -> onAppUpdateDotChange();
            AppUpdateDotManager.getInstance(this).addOnChangeListener(mAppUpdateDotChangeListener);
        }
        // With the dynamic indicator the workspace page indicator stays hidden; reapplyUi applies
        // the same rule again after profile changes.
        if (LauncherUtil.isSupportDynamicIndicator(this)) {
            mWorkspace.getPageIndicator().setVisibility(View.GONE);
        }
        if (FeatureOption.isSupportBottomSearchBox()) {
            mBottomSearchBoxManager = new BottomSearchBoxManager(this);
            mBottomSearchBoxManager.registerSearchBoxLocalReceiver();
        }
        // If the user is still locked this returns early, and onUserUnlocked calls it again once
        // unlock happens.
        initSimpleModeObserver(mIsUserUnlocked);
        OplusBreenoController.INSTANCE.init(this, mHandler);
        mOverlayManager.onActivityCreated(this, null);
        resetRecentsVisibility();
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    /**
     * Called from finishBindingItems; does nothing if onCreate never created the wallpaper
     * manager.
     */
    private void initWallpaper() {
        if (mWallpaperBitmapManager != null) {
            mWallpaperBitmapManager.initWallpaperGaussianBlur();
            mWallpaperBitmapManager.initWallpaperBrightness(true);
        }
    }

    /**
     * Called from finishBindingItems except on the first visit to drawer mode.
     */
    private void initFirstLauncherBitmap(){
        LauncherBitmapManager.getInstance().createLauncherBitmap(this);
    }


    @Override
    protected LauncherOverlayManager getDefaultOverlay() {
        return new LauncherCallbacksImp(this);
    }

    @Override
    protected void onStart() {
        Object traceToken = TraceHelper.INSTANCE.beginSection("OLauncher-onStart");
        // The stopped flag is cleared before super.onStart and set again in onStop after
        // super.onStop, bracketing the started period.
        setActivityStopped(false);
        super.onStart();
        DebugLog.d(TAG, "onStart");

        // The visibility broadcast is sent on a background executor so onStart does not wait for
        // it.
        BackgroundExecutor.get().submit(this::onLauncherStarted);
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    protected void onResume() {
        Object traceToken = TraceHelper.INSTANCE.beginSection("OLauncher-onResume");
        LauncherLogEngine.getInstance().refreshLogState(1001);
        DebugLog.d(TAG, "onResume, loading" + isWorkspaceLoading());
        super.onResume();
        // Clears the flag that onStop set and tells the lock screen the skip no longer applies.
        if (mIsSkipSpeedUnlock) {
            mIsSkipSpeedUnlock = false;
            Utilities.notifyLockScreenIfSkipSpeedUnlock(this, false);
        }
        resumeFancyIcons();
        mPaused = false;
        // When resuming straight into all-apps the predicted row is refreshed, after
        // UPDATE_PREDICTED_TIME_WHEN_UPDATE when animation rounds are supported, otherwise at
        // once.
        if (mStateManager != null && isInState(LauncherState.ALL_APPS)) {
            if (FeatureOption.isSupportAnimationRound()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryAndUpdatePredictedApps(null);
                    }
                }, UPDATE_PREDICTED_TIME_WHEN_UPDATE);
            } else {
                tryAndUpdatePredictedApps(null);
            }
        }
        getWorkspace().updatePageAlphaValues(true);
        if (mWallpaperBitmapManager != null) {
            mWallpaperBitmapManager.resume();
        }

        if (getDragLayer() != null) {
            getDragLayer().checkResetBackgroundFlag(this);
        }
        // The helper is touched only if it already exists, so resuming never creates it.
        if (SwitchManageHelper.isInstance()) {
            SwitchManageHelper.getInstance(this).resume();
        }
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    protected void onPause() {
        DebugLog.d(TAG, "onPause, loading" + isWorkspaceLoading());
        Object traceToken = TraceHelper.INSTANCE.beginSection("OLauncher-onPause");
        super.onPause();
        pauseFancyIcons();
        mPaused = true;
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    protected void onStop() {
        DebugLog.d(TAG, "onStop, loading" + isWorkspaceLoading());
        Object traceToken = TraceHelper.INSTANCE.beginSection("OLauncher-onStop");
        // The configuration is recorded before the superclass stops the activity.
        mLastActivityConfiguration.updateFrom(getResources().getConfiguration());
        // The empty branch is intentional: leaving from normal or all-apps with no open folder
        // needs no lock-screen notification, while any other state sets mIsSkipSpeedUnlock for
        // onResume to undo.
        if ((isInState(LauncherState.NORMAL) || isInState(LauncherState.ALL_APPS))
            && (Folder.getOpen(this) == null || !Folder.getOpen(this).isOpen())) {
            // do nothing
        } else {
            mIsSkipSpeedUnlock = true;
            Utilities.notifyLockScreenIfSkipSpeedUnlock(this, true);
        }
        super.onStop();
        setActivityStopped(true);
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    /**
     * Runs on BackgroundExecutor; the broadcast reaches only receivers holding the given
     * permission, and any failure is logged and swallowed so it cannot crash the background task.
     */
    private void onLauncherStarted() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.oppo.launcher.action.LAUNCHER_VISIBLE");
            // include background receivers
            intent.addFlags(0x01000000);
            sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        } catch (Exception e) {
            DebugLog.d(TAG, "onLauncherStarted -- Exception:" + e.toString());
        }
    }

    @Override
    protected void beforeLauncherViewsSetup() {
        super.beforeLauncherViewsSetup();
        // The pull-down controller is created before the views are set up, unlike the managers
        // built in afterLauncherViewsSetup.
        mPullDownDetectController = new WorkspacePullDownDetectController(this);
    }

    @Override
    protected void afterLauncherViewsSetup() {
        // These managers are built after the views exist because they take the workspace; the
        // batch-drag manager also listens to state changes, and the drag controller scrolls the
        // workspace during drags.
        mToggleBarManager = new ToggleBarManager(this);
        mPagePreviewManager = new PagePreviewManager(this);
        mBatchDragViewManager = new BatchDragViewManager(this, getWorkspace());
        mStateManager.addStateListener(mBatchDragViewManager);
        getDragController().setDragScroller(getWorkspace());
    }

    @Override
    public void onBackPressed() {
        // The lifecycle observer gets first refusal; returning true consumes back entirely,
        // skipping the overlay hide and superclass handling.
        if (mLauncherLifecycleObserver.onBackPressed(this)) {
            return;
        }
        // The guest loading view is only removed once the user is unlocked, so back cannot dismiss
        // it while locked.
        if (mIsUserUnlocked) {
            removeLoadingView();
        }
        mOverlayManager.hideOverlay(false);
        setWidgetTouchResizeEnable(false);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The difference is taken against mOldConfig before the superclass handles the change;
        // only a screen-size or density change re-reads screen data and the target grid.
        int diff = newConfig.diff(mOldConfig);
        int requestedOrientation = getRequestedOrientation();
        DebugLog.d(TAG, "onConfigurationChanged -- diff = " + Integer.toHexString(diff)
                + ", orientation = " + newConfig.orientation
                + ", RequestedOrientation:" + requestedOrientation
                + ", window.width:" + getWindow().getAttributes().width
                + ", window.height:" + getWindow().getAttributes().height
                + ", isMultiWindowMode:" + getDeviceProfile().isMultiWindowMode);
        FileLog.d(TAG, "onConfigurationChanged -- new orientation = " + newConfig.orientation
                + ", old orientation = " + mOldConfig.orientation
                + ", RequestedOrientation:" + requestedOrientation);
        if ((diff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0
                || (diff & ActivityInfo.CONFIG_DENSITY) != 0) {
            Utilities.initScreenData(this);
            LauncherModeManager.getInstance().initTargetIdpGrid();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Log engine and sound player are released before super.onDestroy, the remaining managers
        // after it; each optional manager is null-checked since onCreate may have returned early.
        LauncherLogEngine.getInstance().clearAll(this);
        DebugLog.d(TAG, "onDestroy, this = " + this);
        SoundPlayerUtil.getInstance().release();
        super.onDestroy();
        if (mToggleBarManager != null) {
            mToggleBarManager.destroy();
        }
        if (mWallpaperBitmapManager != null) {
            mWallpaperBitmapManager.unRegisterReceiver(this, mReceiver);
        }
        DownloadAppUtil.recycleStaticResources();
        LauncherInputDeviceManager.getInstance().unRegisterInputDeviceListener();
        if (mHomeKeyObserver != null) {
            mHomeKeyObserver.stopListen();
            mHomeKeyObserver = null;
        }
        getLifecycle().removeObserver(mLauncherLifecycleObserver);
        if (getAppTransitionManager() != null) {
            getAppTransitionManager().onDestroy();
        }
        LauncherStatistics.getInstance(this).setLauncher(null);
        if (FeatureOption.isSupportAppUpdateDotSwitch() && mAppUpdateDotChangeListener != null) {
            AppUpdateDotManager.getInstance(this).removeListener(mAppUpdateDotChangeListener);
        }
        if (mBadgeDataProviderCompat != null) {
            mBadgeDataProviderCompat.setLauncher(null);
        }
        if (mBottomSearchBoxManager != null) {
            mBottomSearchBoxManager.unRegisterSearchBoxLocalReceiver();
        }
        if (mIconCache != null) {
            // Fancy drawables are cleared and their engine cleaned so no animated icon outlives
            // the activity.
            mIconCache.clearFancyDrawable();
            mIconCache.cleanFancyIconEngine();
        }
        if (mLauncherSimpleModeObserver != null) {
            getContentResolver().unregisterContentObserver(mLauncherSimpleModeObserver);
            mLauncherSimpleModeObserver = null;
        }
        OplusBreenoController.INSTANCE.destory();
        if (SwitchManageHelper.isInstance()) {
            SwitchManageHelper.getInstance(this).destroy();
        }
        // Posting this event finishes any running recents animation, and the input intercept
        // listener is dropped last.
        EventBus.getDefault().post(new FinishRunningRecentsAnimationEvent());
        ColorInputInterceptHelper.INSTANCE.get().setListener(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes outside all-apps clear the search field's focus so it does not keep the
        // keyboard.
        if (mAppsView.getSearchUiManager() != null && !isInState(LauncherState.ALL_APPS)) {
            ((ColorAppsSearchContainerLayout)mAppsView.getSearchUiManager()).clearSearchEditFocus();
        }
    }

    /**
     * Only records visibility for isVisible; no other behaviour depends on the call here.
     */
    public void onWindowVisibilityChanged(int visibility) {
        mVisible = visibility == View.VISIBLE;
        DebugLog.d("OLauncher", "onWindowVisibilityChanged -- visibility = " + visibility);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public ToggleBarManager getToggleBarManager() {
        return mToggleBarManager;
    }

    public PagePreviewManager getPagePreviewManager() {
        return mPagePreviewManager;
    }

    /**
     * Created lazily because onCreate asks for it before the views exist; every later call returns
     * the same instance.
     */
    public GuidePageManager getGuidePageManager() {
        if (mGuidePageManager == null) {
            mGuidePageManager = new GuidePageManager(this);
        }
        return mGuidePageManager;
    }

    public WallpaperBitmapManager getWallpaperBitmapManager() {
        return mWallpaperBitmapManager;
    }

    public WorkspacePullDownDetectController getPullDownDetectController() {
        return mPullDownDetectController;
    }

    /**
     * Returns false whenever the overlay is not a LauncherCallbacksImp.
     */
    public boolean isAssistScreenConnected() {
        if (mOverlayManager instanceof LauncherCallbacksImp) {
            return ((LauncherCallbacksImp) mOverlayManager).isAssistScreenConnected();
        }
        return false;
    }

    public boolean isAssistScreenEnable() {
        if (mOverlayManager instanceof LauncherCallbacksImp) {
            return ((LauncherCallbacksImp) mOverlayManager).isAssistScreenEnable(this);
        }
        return false;
    }

    public BatchDragViewManager getBatchDragViewManager() {
        return mBatchDragViewManager;
    }

    @Override
    public void bindAppsAddedToWorkspace(ArrayList<AppInfo> apps) {
        boolean addAppOnWorkspace = LauncherModeManager.getInstance().isAddAppToWorkspace();
        DebugLog.d(TAG, "addAppOnWorkspace: " + addAppOnWorkspace
                + ", mode: " + LauncherModeManager.getInstance().getCurLauncherMode());
        DefaultWorkspaceHelper.getCustomizer().onAddApp(this, apps);
        if (addAppOnWorkspace) {
            ArrayList<Pair<ItemInfo, Object>> workspaceItems = new ArrayList<>();
            for (AppInfo app : apps) {
                workspaceItems.add(Pair.create(app, null));
            }
            if (!workspaceItems.isEmpty()) {
                getModel().addAndBindAddedWorkspaceItems(workspaceItems);
            }
        }
    }

    @Override
    public void startBinding() {
        DebugLog.d(TAG, "startBinding -- isLandscape = " + getDeviceProfile().isLandscape
                + ", availableWidthPx = " + mDeviceProfile.availableWidthPx);
        FileLog.d(TAG, "startBinding -- isLandscape = " + getDeviceProfile().isLandscape
                + ", availableWidthPx = " + mDeviceProfile.availableWidthPx);
        super.startBinding();

        bindExitChildrenModeIcon();

        ((ColorAllAppsContainerView) mAppsView).setIndicatorArrowVisibility(View.VISIBLE);
        mAppsView.getSearchUiManager().updateQueryUi();
        mIconCache.clearFancyDrawable();

    }

    @Override
    public void bindItems(List<ItemInfo> items, boolean forceAnimateIcons) {
        super.bindItems(items, forceAnimateIcons);
        if (getToggleBarManager() != null && getToggleBarManager().getTopState() != null
            && getToggleBarManager().getTopState() instanceof ToggleBarIconState
            && ((ToggleBarIconState)getToggleBarManager().getTopState()).getUiController() != null) {
            DebugLog.d(TAG, "bindItems: uiController initPreviewIcons");
            ((ToggleBarIconUIController)((ToggleBarIconState)getToggleBarManager().getTopState()).getUiController()).initPreviewIcons();
        }

        if (getToggleBarManager() != null && getToggleBarManager().getTopState() != null
            && getToggleBarManager().getTopState() instanceof ToggleBarLayoutState
            && ((ToggleBarLayoutState)getToggleBarManager().getTopState()).getUiController() != null && containsAppWidget(items)) {
            DebugLog.d(TAG, "bindItems: uiController refreshCurrentPage");
            ((ToggleBarLayoutUIController)((ToggleBarLayoutState)getToggleBarManager().getTopState()).getUiController()).refreshCurrentPage();
        }
    }

    /**
     * Returns false for a null or empty list and stops at the first item whose type is
     * ITEM_TYPE_APPWIDGET; null entries are skipped.
     */
    private boolean containsAppWidget(List<ItemInfo> items) {
        boolean containWidget = false;
        if (items != null && !items.isEmpty()) {
            for(ItemInfo itemInfo : items) {
                if (itemInfo != null && itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                    containWidget = true;
                    break;
                }
            }
        }
        return containWidget;
    }

    @Override
    public void finishBindingItems(int pageBoundFirst) {
        DebugLog.d(TAG, "finishBindingItems -- isLandscape = " + getDeviceProfile().isLandscape
                + ", state = " + TestProtocol.stateOrdinalToString(getStateManager().getState().ordinal));
        FileLog.d(TAG, "finishBindingItems -- isLandscape = " + getDeviceProfile().isLandscape
                + ", state = " + TestProtocol.stateOrdinalToString(getStateManager().getState().ordinal));
        super.finishBindingItems(pageBoundFirst);
        // Alpha is forced back to 1 because a layout switch may have faded the workspace out.
        mWorkspace.setAlpha(1f);
        getModelWriter().removeGhostWidgets();

        if (!FeatureOption.isDisableDownloadProgress()) {
            AppFilter.newInstance(this).getDownloadHideAppList(getBaseContext());
        }
        Hotseat hotSeat = getHotseat();
        if (hotSeat instanceof ColorHotseat) {
            ((ColorHotseat) hotSeat).updateHotseatDataState();
        }
        // Ends the children-mode switch that onChildrenModeChanged started; outside children mode
        // the extra empty screen is removed.
        mSwitchChildrenModeLoading = false;
        if (!ChildrenModeManager.getInstance(this).isInChildrenMode()) {
            mWorkspace.removeExtraEmptyScreen(true);
        }
        InnerWallpaperImporter.getInstance(getApplicationContext()).saveWallpaperThumbnail();
        AppLimitedStartUpManager.getInstance(getApplicationContext()).forceBindLimitedApp();
        initWallpaper();

        mWorkspace.checkCurrentPageVisibility();
        // Controllers and state handlers are recreated because binding may have changed the device
        // profile they were built with.
        getDragLayer().recreateControllers();
        getStateManager().recreateStateHandlers();
        Utilities.showStatusBar(getWindow());
        DownloadAppsManager.getInstance(this).finishBindingItems();

        // Toggle-bar and page-preview states are not kept in multi-window mode, so binding there
        // returns to NORMAL, as onMultiWindowModeChanged does.
        if (getDeviceProfile().isMultiWindowMode &&
            (isInState(ColorBaseLauncherState.TOGGLE_BAR) || isInState(ColorBaseLauncherState.PAGE_PREVIEW))) {
            mStateManager.goToState(LauncherState.NORMAL);
        }

        mFinishBind = true;

        if (mOverlayManager instanceof LauncherCallbacksImp) {
            ((LauncherCallbacksImp)mOverlayManager).connectAssist("connect assist when finish bind");
        }
        PackageDeleteManager.getInstance(this).init();

        getGuidePageManager().showAppGuideViewIfNeeded();
        // On the first drawer-mode visit, before the apps view has been shown, the method returns
        // here, so the launcher bitmap, icon shimmer and global-search check are all skipped for
        // that bind.
        if (LauncherModeManager.getInstance().isInDrawerMode() &&
            !getSharedPrefs().getBoolean("launcher.apps_view_shown", false)) {
            DebugLog.d(TAG, "enter drawer mode for the first time, do not perform GC collection" +
                " operation for animation");
            return;
        }
        else {
            initFirstLauncherBitmap();
            if (FeatureOption.isSupportIconShimmer()) {
                IconShimmerManager.getInstance().checkToShimmer(8);
            }
        }
        // The global-search widget is only checked for an unlocked user, and the check runs on the
        // model executor.
        boolean isUserUnlocked = UserCache.INSTANCE.get(this).isUserUnlocked(getUser());
        DebugLog.d(TAG, "onResume: isUserUnlocked = " + isUserUnlocked);
        if (isUserUnlocked) {
            Executors.MODEL_EXECUTOR.execute(() -> {
                GlobalSearchWidgetHelper.getInstance(getApplicationContext()).checkAndAddGlobalSearch(getUser());
            });
        }
    }

    @Override
    public void finishFirstPageBind(ViewOnDrawExecutor executor) {
        super.finishFirstPageBind(executor);
        animateFadeScreen(true, null);
        LogUtils.d(TAG, "finishFirstPageBind");
        mHasBindFirstPage = true;
        if(mNewIntentTask != null){
            mNewIntentTask.run();
            mNewIntentTask = null;
        }
    }

    /**
     * Asks the runtime for a collection; the runtime is free to ignore the request.
     */
    private static void requestGC() {
        DebugLog.d(TAG, "[GC]");
        Runtime.getRuntime().gc();
    }

    @Override
    protected View inflateAppWidget(LauncherAppWidgetInfo item) {
        DebugLog.d(TAG, "inflateAppWidget, item = " + item);
        boolean isUnlocked = UserCache.INSTANCE.get(this).isUserUnlocked(item.user);
        // runtime flag 1: user locked
        if (item.hasRuntimeFlag(1) && isUnlocked) {
            DebugLog.w(TAG, "inflateAppWidget, widget item locked, "
                    + "but user is unlock, item = " + item);
        } else if (!item.hasRuntimeFlag(1) && !isUnlocked) {
            item.runtimeStatusFlags |= 1;
            DebugLog.w(TAG, "inflateAppWidget, widget item unlock, "
                    + "but user is locked, item = " + item);
        }
        // A flagged widget gets a placeholder host view instead of the real one;
        // rebindWidgetsWhenUserUnlocked later re-inflates these placeholders.
        if (item.hasRuntimeFlag(1)) {
            ColorUserLockedAppWidgetHostView hostView = new ColorUserLockedAppWidgetHostView(this,
                    item);
            prepareAppWidget(hostView, item);
            DebugLog.w(TAG, "inflateAppWidget, item user locked, create locked view. item = " + item);
            return hostView;
        }
        return super.inflateAppWidget(item);
    }

    @Override
    public void bindAllApplications(AppInfo[] apps, int flags) {
        super.bindAllApplications(apps, flags);
        if (LauncherState.ALL_APPS.equals(mStateManager.getState())) {
            DebugLog.debug(TAG, "bindAllApplications all APP");
            //update recommend
            tryAndUpdatePredictedApps(null);
        } else {
            DebugLog.debug(TAG, "bindAllApplications state = "+ mStateManager.getState());
        }
    }

    @Override
    protected void addAppWidgetFromDrop(PendingAddWidgetInfo info) {
        if (info == null) {
            DebugLog.w(TAG, "addAppWidgetFromDrop, info == null!");
            return;
        }
        super.addAppWidgetFromDrop(info);
    }

    @Override
    protected void completeAddAppWidget(final int appWidgetId, final ItemInfo info,
                                        AppWidgetHostView hostView,
                                        LauncherAppWidgetProviderInfo appWidgetInfo) {
        boolean needBindView = hostView != null;
        if (appWidgetInfo == null) {
            appWidgetInfo = mAppWidgetManager.getLauncherAppWidgetInfo(appWidgetId);
        }
        if (appWidgetInfo == null) {
            DebugLog.w(TAG, "completeAddAppWidget: appWidgetInfo is null. " +
                    "id = " + appWidgetId + ", info = " + info);
            return;
        }

        LauncherAppWidgetInfo launcherInfo = new LauncherAppWidgetInfo(appWidgetId, appWidgetInfo.provider);

        // Spans and user are copied from the pending item and provider before the row is written
        // at the item's container, screen and cell.
        launcherInfo.spanX = info.spanX;
        launcherInfo.spanY = info.spanY;
        launcherInfo.minSpanX = info.minSpanX;
        launcherInfo.minSpanY = info.minSpanY;
        launcherInfo.user = appWidgetInfo.getProfile();
        launcherInfo.providerInfo = appWidgetInfo;

        getModelWriter().addItemToDatabase(launcherInfo, info.container, info.screenId, info.cellX,
                info.cellY);

        if (hostView == null) {
            hostView = mAppWidgetHost.createView(this, appWidgetId, appWidgetInfo);
        }
        hostView.setVisibility(View.VISIBLE);
        prepareAppWidget(hostView, launcherInfo);
        // If the workspace cannot place the view, the row just added is deleted so model and
        // screen stay in step.
        boolean addSuccess = mWorkspace.addInScreen(hostView, launcherInfo);
        if (!addSuccess) {
            getModelWriter().deleteItemFromDatabase(launcherInfo);
        }

        new ColorPackageManagerHelper(this).unFreezePackageIfNeeded(appWidgetInfo.provider.getPackageName(),
                appWidgetInfo.getUser().getIdentifier());

        // Only a host view created here, when needBindView was false, gets the pop-in animation;
        // the toggle bar is then told its item changed.
        startWidgetViewAddAnimation(hostView, needBindView);

        mToggleBarManager.onToggleBarItemParamsChanged(info);
    }

    /**
     * Pops a widget in with underdamped springs (damping 0.59, so a slight overshoot): alpha goes
     * 0 to 1 and both scales 0.8 to 1, all three sharing one SpringForce whose final position is
     * 1.
     */
    private void startWidgetViewAddAnimation(View bindWidget, boolean needBindView) {
        if (!needBindView && bindWidget != null) {
            bindWidget.setAlpha(0.0f);
            SpringForce springForce = new SpringForce();
            springForce.setStiffness(512.03f);
            springForce.setDampingRatio(0.59F);
            springForce.setFinalPosition(1.0f);
            SpringAnimation alphaAnim = new SpringAnimation(bindWidget, SpringAnimation.ALPHA).setMinimumVisibleChange(
                    0.001f).setSpring(springForce).setStartVelocity(0);
            SpringAnimation scaleXAnim = new SpringAnimation(bindWidget, SpringAnimation.SCALE_X)
                    .setStartValue(0.8F).setMinimumVisibleChange(0.001F).setSpring(springForce)
                    .setStartVelocity(0);
            SpringAnimation scaleYAnim = new SpringAnimation(bindWidget, SpringAnimation.SCALE_Y)
                    .setStartValue(0.8F).setMinimumVisibleChange(0.001F).setSpring(springForce)
                    .setStartVelocity(0);
            alphaAnim.start();
            scaleXAnim.start();
            scaleYAnim.start();
        }
    }

    @Override
    protected void addAppWidgetImpl(int appWidgetId, ItemInfo info, AppWidgetHostView boundWidget,
            WidgetAddFlowHandler addFlowHandler, int delay) {
        if (!addFlowHandler.startConfigActivity(this, appWidgetId, info,
                REQUEST_CREATE_APPWIDGET)) {
            completeAddAppWidget(appWidgetId, info, boundWidget, addFlowHandler.getProviderInfo(this));
        }
    }

    /**
     * Existing layout params keep their size and only get centre gravity; missing params become
     * MATCH_PARENT in both directions, centred.
     */
    protected void prepareView(View view) {
        // Center the widget in the workspace

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (flp == null) {
            flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            flp.gravity = Gravity.CENTER;
        } else {
            flp.gravity = Gravity.CENTER;
        }

        view.setLayoutParams(flp);
    }

    private void resumeFancyIcons() {
        ThreadPoolManager.getInstance().start(() -> updateFancyIcons(RESUME_FANCY_ICONS));
    }

    private void pauseFancyIcons() {
        ThreadPoolManager.getInstance().start(() -> updateFancyIcons(PAUSE_FANCY_ICONS));
    }

    private void cleanUpFancyIcons() {
        updateFancyIcons(CLEAN_UP_FANCY_ICONS);
    }

    /**
     * Applies one action to every cached drawable that is an IColorFancyDrawable, skipping others;
     * an empty cache returns at once, and clean-up also empties the map afterwards.
     */
    private void updateFancyIcons(int action) {
        IconCache iconCache = LauncherAppState.getInstance(this).getIconCache();
        if (iconCache == null) {
            return;
        }
        ConcurrentHashMap<FancyIconKey, Drawable> fancyIcons = iconCache.getFancyIcons();
        if (fancyIcons.isEmpty()) {
            return;
        }
        DebugLog.d(TAG, "updateFancyIcons: op: " + action);
        for (Drawable drawable : fancyIcons.values()) {
            if (drawable instanceof IColorFancyDrawable) {
                IColorFancyDrawable d = (IColorFancyDrawable) drawable;
                if (action == RESUME_FANCY_ICONS) {
                    d.onResume();
                    d.onResumeThread();
                }
                if (action == PAUSE_FANCY_ICONS) {
                    d.onPause();
                    d.onPauseThread();
                }
                if (action == CLEAN_UP_FANCY_ICONS) {
                    d.onCleanUp();
                }
            }
        }
        if (action == CLEAN_UP_FANCY_ICONS) {
            fancyIcons.clear();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (isFinishing()) {
            DebugLog.e(TAG, "onNewIntent, launcher isFinishing.");
            return;
        }
        if (intent != null) {
            String from;
            Bundle newIntentBundle = intent.getExtras();
            if (newIntentBundle != null) {
                from = newIntentBundle.getString("intent_from", "");
                if ("open_hidden_folder".equals(from)) {
                    DeepProtectedAppsManager.getInstance(this).setHiddenAppsFolderState(true);
                }
            }
            LogUtils.d(TAG, "onNewIntent");
            changeStateByNewIntent(intent);
        }
        DownloadAppsManager.getInstance(this).dismissMobileNetworkAndStorageSpaceDialog();
        super.onNewIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mStateManager != null && isInState(LauncherState.ALL_APPS) && mAppsView != null && mAppsView.getSearchUiManager() instanceof ColorAppsSearchContainerLayout) {
            String preQuery = savedInstanceState == null ? null : savedInstanceState.getString(RUNTIME_STATE_ALL_APPS_PRE_QUERY);
            boolean isFocus = savedInstanceState != null && savedInstanceState.getBoolean(RUNTIME_STATE_ALL_APPS_SEARCH_FOCUS, false);
            ((ColorAppsSearchContainerLayout) mAppsView.getSearchUiManager()).setQuery(preQuery, isFocus);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DownloadAppsManager.getInstance(this).dismissMobileNetworkAndStorageSpaceDialog();
        super.onSaveInstanceState(outState);
        mLauncherLifecycleObserver.onSaveInstanceState(this, outState);
        if (isInState(LauncherState.ALL_APPS) && mAppsView.getSearchUiManager() instanceof ColorAppsSearchContainerLayout) {
            outState.putString(RUNTIME_STATE_ALL_APPS_PRE_QUERY, ((ColorAppsSearchContainerLayout) mAppsView.getSearchUiManager()).getPreQuery());
            outState.putBoolean(RUNTIME_STATE_ALL_APPS_SEARCH_FOCUS, ((ColorAppsSearchContainerLayout) mAppsView.getSearchUiManager()).isSearchEditHasFocus());
        }
    }

    /**
     * Each extra read is wrapped because a malformed bundle can throw; a null or empty state stops
     * here. The overlay is hidden, animated only when started and not forced invisible, before the
     * state change runs or waits for the first page.
     */
    private void changeStateByNewIntent(Intent intent) {
        String state = null;
        try {
            state = intent.getStringExtra(INTENT_EXTRA_STATE);
        } catch (Exception e) {
            DebugLog.e(TAG, "Exception(getParcelableExtra): key: " + INTENT_EXTRA_STATE);
        }
        if (state == null || TextUtils.isEmpty(state)) {
            LogUtils.d(TAG, "changeStateByIntent state is null ");
            return;
        }
        String backAction = null;
        try {
            backAction = intent.getStringExtra(INTENT_EXTRA_BACK_ACTION);
        } catch (Exception e) {
            DebugLog.e(TAG, "Exception(getParcelableExtra): key: " + INTENT_EXTRA_BACK_ACTION);
        }
        if (mOverlayManager != null) {
            mOverlayManager.hideOverlay(isStarted() && !isForceInvisible());
        }
        String finalState = state;
        String finalBackAction = backAction;
        Runnable changeStateTask = new Runnable() {
            @Override
            public void run() {
                changeState(finalState, finalBackAction);
            }
        };
        if (mHasBindFirstPage) {
            changeStateTask.run();
        } else {
            mNewIntentTask = changeStateTask;
        }
    }

    /**
     * The state is split on "_": for "ToggleBar_abc" the type is ToggleBar and "abc" is passed on,
     * while plain "ToggleBar" passes null. A locked layout returns after a toast, multi-window
     * mode breaks out after a toast, and other types do nothing.
     */
    private void changeState(String state, String backAction) {
        DebugLog.d(TAG, "changeStateOnLauncherStart -- state = " + state
                + ", backAction = " + backAction);
        String[] splits = state.split("_");
        String type = "";
        if (splits.length > 0 && !TextUtils.isEmpty(splits[0])) {
            type = splits[0];
        }
        switch (type) {
            case "ToggleBar":
                if (LauncherModeManager.getInstance().isLauncherLayoutLocked()) {
                    Utilities.checkLauncherLockedAndToast(this);
                    return;
                }
                if (mDeviceProfile.isMultiWindowMode) {
                    DebugLog.d(TAG, "launcher is MultiWindowMode, can't go to ToggleBar");
                    Toast.makeText(this, R.string.launcher_not_support_split_screen_for_feature, Toast.LENGTH_SHORT).show();
                    break;
                }
                mToggleBarManager.gotoToggleBarOnLauncherNewIntent(splits.length > 1 ? splits[1] : null, backAction);
                break;
            default:
                break;
        }
    }


    /**
     * Any previous exit button is removed first so rebinding never stacks two; in children mode a
     * new button replaces the hotseat, otherwise the hotseat is shown again only in NORMAL state.
     */
    private void bindExitChildrenModeIcon() {
        final Hotseat hotseat = getHotseat();
        final DragLayer dragLayer = getDragLayer();
        if (mExitChildrenModeView != null) {
            dragLayer.removeView(mExitChildrenModeView);
            mExitChildrenModeView = null;
        }
        final ChildrenModeManager manager = ChildrenModeManager.getInstance(this);
        if (manager.isInChildrenMode()) {
            mExitChildrenModeView = inflateExitChildrenModeView(dragLayer);
            hotseat.setVisibility(View.GONE);
            dragLayer.addView(mExitChildrenModeView);
            mExitChildrenModeView.setVisibility(View.VISIBLE);
            mExitChildrenModeView.setOnClickListener(v -> {
                DebugLog.debug(TAG, "Start to quit children mode.");
                manager.exitChildrenMode();
            });
        } else if (isInState(LauncherState.NORMAL)) {
            hotseat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a navigation bar the bottom margin grows by the bar height less an offset: for example
     * margin 40, bar 120, offset 30 gives 130. When the bar is hidden the view is also shifted
     * down by the bar height less a second offset.
     */
    private TextView inflateExitChildrenModeView(ViewGroup container) {
        TextView childrenModeView =
                (TextView) getLayoutInflater().inflate(R.layout.exit_children_mode_view, container, false);
        updateExitChildrenModeIconStyle(childrenModeView);
        if (Utilities.hasNavigationBar()) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) childrenModeView.getLayoutParams();
            int marginOffset = (int) getResources().getDimension(R.dimen.exit_children_mode_icon_margin_bottom_offset_6_row);
            int navBarHeight = Utilities.getNavigationBarHeight(this, true);
            int newMarginBottom = flp.bottomMargin + navBarHeight - marginOffset;
            flp.setMargins(flp.leftMargin, flp.topMargin, flp.rightMargin, newMarginBottom);
            childrenModeView.setLayoutParams(flp);
            if (Utilities.isNavBarHidden(this)) {
                int hideNavMarginOffset =
                        (int) getResources().getDimension(R.dimen.exit_children_mode_icon_margin_bottom_offset_hide_nav);
                childrenModeView.setTranslationY(navBarHeight - hideNavMarginOffset);
            }
        }
        return childrenModeView;
    }

    /**
     * With the default theme text colour, a bright wallpaper switches to the dark icon and text; a
     * custom theme colour tints the standard icon and text instead. A missing wallpaper manager
     * counts as not bright.
     */
    private void updateExitChildrenModeIconStyle(TextView exitChildrenModeView) {
        boolean isBright = mWallpaperBitmapManager != null ? mWallpaperBitmapManager.isExitChildrenModeIconWallpaperBright() : false;
        int iconId = R.drawable.ic_exit_children_mode_btn;
        int textColorId = R.color.exit_children_mode_text_color;
        if (ThemeUtil.isThemeTextColorDefault()) {
            if (isBright) {
                iconId = R.drawable.ic_exit_children_mode_btn_dark;
                textColorId = R.color.exit_children_mode_text_color_dark;
            }
            exitChildrenModeView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
            exitChildrenModeView.setTextColor(getResources().getColor(textColorId));
        } else {
            int themeTextColor = ThemeUtil.getThemeTextColor();
            Drawable drawable = getDrawable(R.drawable.ic_exit_children_mode_btn);
            if (drawable != null) {
                drawable.setTint(themeTextColor);
            }
            exitChildrenModeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            exitChildrenModeView.setTextColor(themeTextColor);
        }
    }

    /**
     * Returns the button's bounds in screen coordinates from its on-screen location and size, or
     * null when children mode shows no button.
     */
    public Rect getRectOfExitChildrenModeIcon() {
        if (mExitChildrenModeView == null) {
            DebugLog.w(TAG, "getRectOfExitChildrenModeIcon. " +
                    "The mExitChildrenModeIcon is null!");
            return null;
        }
        Rect rect = new Rect();
        int[] location = new int[2];
        mExitChildrenModeView.getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + mExitChildrenModeView.getWidth();
        rect.bottom = rect.top + mExitChildrenModeView.getHeight();
        return rect;
    }

    @Override
    public void tryAndUpdatePredictedApps(ArrayList<ComponentName> removeQueueApps) {
        final int appNum = getDeviceProfile().inv.numAllAppsColumns;
        List<ColorComponentKeyMapper> componentKeys = new ArrayList<>();
        if (LauncherModeManager.getInstance().isShowIndicatedAppForDrawerMode()) {
            int queryCount = appNum + ColorAppFilter.newInstance(this).getHidePackageSize();
            List<String> recommendedApps = NeuronSystem.getInstance().getRecommendedApps(queryCount);
            DebugLog.d(TAG, "tryAndUpdatePredictedApps,recommendedPkgs : " + recommendedApps);
            if (recommendedApps == null) {
                return;
            }
            for (String pkg : recommendedApps) {
                List<LauncherActivityInfo> apps = LauncherAppsCompat.getInstance(this).getActivityList(pkg, android.os.Process.myUserHandle());
                if (apps.size() == 0) {
                    continue;
                }
                LauncherActivityInfo info = apps.get(0);
                if (ColorAppFilter.newInstance(this).shouldShowApp(info.getComponentName())) {
                    if (removeQueueApps != null && removeQueueApps.contains(info.getComponentName())) {
                        DebugLog.d(TAG, "tryAndUpdatePredictedApps, not recommended  ComponentName:" + info.getComponentName());
                        continue;
                    }
                    componentKeys.add(new ColorComponentKeyMapper(info.getComponentName(), info.getUser()));
                    if (componentKeys.size() == appNum) {
                        break;
                    }
                }
            }
        }
        getAppsView().getAppsStore().setPredictedApps(componentKeys, appNum);
    }

    /**
     * The home-key listener forwards to the lifecycle observer, removes the loading view only when
     * unlocked and turns off widget resize, mirroring onBackPressed.
     */
    private void listenHomeKey() {
        mHomeKeyObserver = new HomeKeyObserver(this);
        mHomeKeyObserver.setHomeKeyListener(new HomeKeyObserver.OnHomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "onHomeKeyPressed -- mPaused = " + mPaused);
                }
                mLauncherLifecycleObserver.onHomeKeyPressed(Launcher.this);
                if (mIsUserUnlocked) {
                    removeLoadingView();
                }
                setWidgetTouchResizeEnable(false);
            }

            @Override
            public void onHomeKeyLongPressed() {
                mLauncherLifecycleObserver.onHomeKeyLongPressed(Launcher.this);
            }
        });
        mHomeKeyObserver.startListen();
    }

    /**
     * The window attributes are read, passed with val to the compat call and written back; if the
     * compat call throws, the error is logged and the attributes are still re-applied.
     */
    public void setIgnoreHomeMenuKeyFlag(int val) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            try {
                a.a_2.a(param, val);
            } catch (com.heytap.compat.c.a.a e) {
                DebugLog.e(TAG, "setHomeAndMenuKeyState e:"+e.getMessage());
                e.printStackTrace();
            }
            window.setAttributes(param);
        }
    }

    /**
     * Shares the APK through a content URI so the receiver gets temporary read permission instead
     * of a file path; the user picks the target from a chooser.
     */
    public void shareApkFile(File file) {
        Uri fileUri = FileProvider.getUriForFile(
                this, getPackageName()
                        + Launcher.FILE_AUTHORITIES_POSTFIX,
                file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(MIME_TYPE_APK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action)));
    }

    /**
     * Null items, items without a package, system apps and forbidden-list apps are ignored, as are
     * items that are neither ITEM_TYPE_APPLICATION nor still downloading. New installs go straight
     * to the panel; others are checked for encryption on a worker thread before the panel or hint
     * dialog shows.
     */
    public void uninstallOrDisableApplication(ItemInfoWithIcon itemInfo) {
        if (itemInfo == null) {
            DebugLog.w(TAG, "uninstallOrDisableApplication. The itemInfo is null!");
            return;
        }
        final String pkgName = itemInfo.getTargetComponent() == null ? "" : itemInfo.getTargetComponent().getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        boolean bUninstall = !Utilities.isSystemApp(getPackageManager(), pkgName)
                && !Utilities.isInForbidUnstallList(itemInfo);
        if (!bUninstall) {
            return;
        }
        boolean isDownLoading = itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || itemInfo.mInstallState.isStillInDownloading();
        if (!isDownLoading) {
            return;
        }
        mUninstallPkgInfo = itemInfo;
        if (itemInfo.mInstallState.isNewInstallingType()) {
            showUninstallPanel();
        } else {
            LauncherModel.runOnWorkerThreadAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // The clone user is only checked when the main app is not encrypted, the item
                    // belongs to the current user and a clone exists; either result blocks the
                    // panel, and the result is applied on the main thread through mHandler.
                    boolean isAppEncrypted = DeepProtectedAppsManager
                            .isPackageUserEncrypted(Launcher.this, pkgName, itemInfo.user);
                    boolean mMultiEncrypted = false;
                    if (!isAppEncrypted
                            && android.os.Process.myUserHandle().equals(itemInfo.user)
                            && MultiAppManager.getInstance().isMultiAppAdded(pkgName)) {
                        mMultiEncrypted = DeepProtectedAppsManager
                                .isPackageUserEncrypted(Launcher.this, pkgName, MultiAppManager.MULTI_USER_HANDLE);
                    }
                    final boolean finalIsAppEncrypted = isAppEncrypted;
                    final boolean finalMultiEncrypted = mMultiEncrypted;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalIsAppEncrypted || finalMultiEncrypted) {
                                mUninstallPkgInfo = null;
                                showAppEncryptedHintDialog();
                            } else {
                                showUninstallPanel();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * With work-profile support, a package that is device owner or has active admins goes to the
     * system uninstall activity instead of the launcher's panel.
     */
    private void showUninstallPanel() {
        if (mUninstallPkgInfo == null) {
            DebugLog.e(TAG, "onPrepareDialog --->DIALOG_UNINSTALL_APP ---> appInfo null. ");
            return;
        }

        if (FeatureOption.isSupportWorkProfile() && mUninstallPkgInfo.getTargetComponent() != null) {
            String packgeName = mUninstallPkgInfo.getTargetComponent().getPackageName();
            if (isDeviceOwnerOrActiveAdmins(packgeName)) {
                startActivityForUninstall(packgeName);
                return;
            }
        }


        new UninstallAppPanel(this).showUninstallAppPanel(mUninstallPkgInfo);
    }
    /**
     * A second request while the dialog is showing is ignored; the dialog is told to ignore the
     * home key before it is shown.
     */
    public void showAppEncryptedHintDialog() {
        if (mAppEncryptedHintDialog != null && mAppEncryptedHintDialog.isShowing()) {
            DebugLog.d(TAG, "showAppEncryptedHintDialog -- mAppEncryptedHintDialog dialog is showing, don't show another!");
            return;
        }
        mAppEncryptedHintDialog = createSecurityHintDialog();
        Utilities.setDialogIgnoreHomeKey(mAppEncryptedHintDialog);
        mAppEncryptedHintDialog.show();
    }

    /**
     * Both button listeners end in dismissEncryptedHintDialog, so the field is cleared whichever
     * button is pressed; the settings listener first opens the protected-apps list in a new task.
     */
    private AlertDialog createSecurityHintDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.m(R.string.security_toast_title_new);
        builder.n(R.string.security_dialog_message_new);
        builder.a(getString(R.string.security_setting_btn_new), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Launcher.INTENT_ACTION_APP_PROTECT_LIST_ACTIVITY);
                intent.setPackage(Launcher.PAK_NAME_SAFE_CENTER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dismissEncryptedHintDialog();
            }
        });
        builder.b(getString(R.string.cancel_action), (dialog, which) -> {
            dismissEncryptedHintDialog();
        });
        builder.d(true);
        return builder.E();
    }

    private void dismissEncryptedHintDialog(){
        if(mAppEncryptedHintDialog != null){
            mAppEncryptedHintDialog.dismiss();
            mAppEncryptedHintDialog = null;
        }
    }

    /**
     * A missing policy service counts as neither owner nor admin.
     */
    private boolean isDeviceOwnerOrActiveAdmins(String packgeName) {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean flag = false;
        if (dpm != null && (dpm.isDeviceOwnerApp(packgeName) || dpm.packageHasActiveAdmins(packgeName))) {
            flag = true;
        }
        DebugLog.d(TAG, "isDeviceOwnerOrActiveAdmins ---> flag = " + flag);
        return flag;
    }

    /**
     * Builds an ACTION_DELETE intent for a "package:" URI and keeps the uninstall screen out of
     * recents.
     */
    private void startActivityForUninstall(String packageName) {
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        if (FeatureOption.isExp()) {
            intent.setPackage(PAK_NAME_GOOGLE_PACK_INSTALLER);
        } else {
            intent.setPackage(PAK_NAME_PACK_INSTALLER);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Marks the switch as loading and rebuilds drag controllers now, then on the next main-loop
     * pass drops pending binds and rebinds, which also rebuilds the exit button;
     * finishBindingItems clears the flag.
     */
    public void onChildrenModeChanged() {
        mSwitchChildrenModeLoading = true;
        getDragLayer().recreateControllers();
        mHandler.post(() -> {
            clearPendingBinds();
            startBinding();
            mWorkspace.getPageIndicator().updateInsetForChildrenMode();
            if (FeatureOption.isSupportBottomSearchBox()) {
                final AllAppsContainerView allAppsContainerView = getAppsView();
                if (allAppsContainerView instanceof ColorAllAppsContainerView) {
                    final Rect rect = getDeviceProfile().getSystemWindowRect();
                    ((ColorAllAppsContainerView) allAppsContainerView)
                        .setWindowInsets(rect);
                }
            }
        });
    }

    public boolean isSwitchChildrenModeLoading() {
        return mSwitchChildrenModeLoading;
    }

    void showOutOfSpaceMessage() {
        int strId;
        strId = R.string.widget_not_enough_space_and_suggest_other_screen;
        showToastMsg(this, getString(strId), false);
    }

    /**
     * The widget goes on the given page, committing the extra empty screen first when that page is
     * it. Width shrinks before height: a 4x2 widget with minimum 2x1 tries 4x2, 3x2 and 2x2, then
     * 2x1. Success is read from cellXY, which starts at -1,-1.
     */
    public boolean addWidgetFromToggleItemClick(PendingAddWidgetInfo appWidgetInfo, int currentPage) {
        int screenId;
        appWidgetInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        CellLayout cl = (CellLayout) mWorkspace.getChildAt(currentPage);
        if (cl == null) {
            DebugLog.w(TAG, "addWidgetFromToggleItemClick, cl is null!" +
                    ", screen = " + currentPage +
                    ", count = " + mWorkspace.getChildCount());
            return false;
        }
        int page = mWorkspace.getIdForScreen(cl);
        // -201: extra empty screen id
        if (page == -201) {
            screenId = mWorkspace.commitExtraEmptyScreen();
        } else {
            screenId = page;
        }
        LauncherAppWidgetProviderInfo info = appWidgetInfo.info;
        int[] cellXY = new int[]{-1, -1};
        int spanX = info.spanX;
        int spanY = info.spanY;
        int minSpanX = info.minSpanX;
        int minSpanY = info.minSpanY;

        while (!cl.findCellForSpan(cellXY, spanX, spanY) && spanX > minSpanX) {
            spanX--;
        }

        while (!cl.findCellForSpan(cellXY, spanX, spanY) && spanY > minSpanY) {
            spanY--;
        }

        boolean findSuccess = cellXY[0] >= 0 && cellXY[1] >= 0;
        if (!findSuccess) {
            showOutOfSpaceMessage();
            DebugLog.w(TAG, "addWidgetFromToggleItemClick can not find cell for widget! widget info = " + info);
            return false;
        }
        addPendingItem(appWidgetInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cellXY, spanX, spanY);
        return true;
    }

    /**
     * Text colours on workspace, page indicator, hotseat and all-apps are refreshed so labels stay
     * readable against the new wallpaper brightness.
     */
    public void onWallpaperBrightnessChanged(){
        DebugLog.debugWallpapers(TAG, "onWallpaperBrightnessChanged");
        if(mWorkspace != null){
            mWorkspace.updateTextColor();
            ColorPageIndicator indicator = mWorkspace.getPageIndicator();
            if(indicator != null){
                indicator.onWallpaperBrightnessChanged();
            }
        }
        Hotseat hotseat = getHotseat();
        if (hotseat != null) {
            hotseat.updateCellLayoutItemColor();
        }
        if (mAppsView instanceof ColorAllAppsContainerView) {
            ((ColorAllAppsContainerView) mAppsView).onWallPaperBrightnessChanged();
        }
    }

    /**
     * Only restyles an exit button that is currently shown.
     */
    public void onExitChildrenModeIconWallpaperBrightnessChanged(){
        if(mExitChildrenModeView != null){
            updateExitChildrenModeIconStyle(mExitChildrenModeView);
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        dumpLauncherStatus(prefix, writer);
        LogUtil.INSTANCE.onLauncherDump(args);
        LauncherLogEngine.getInstance().refreshLogFromDump(args);
        DownloadAppsManager.getInstance(this).dumpDownloadAppInfo(prefix, writer);
    }

    /**
     * Prints the current state and page count between start and end markers.
     */
    private void dumpLauncherStatus(String prefix, PrintWriter writer) {
        writer.println(prefix + "======== Launcher status start ========");
        writer.println(prefix + "Current state: "
                + TestProtocol.stateOrdinalToString(mStateManager.getState().ordinal));
        writer.println(prefix + "Current page count: " + mWorkspace.getPageCount());
        writer.println(prefix + "======== Launcher status end ========");
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Called when the limited state of apps changes.
     */
    @Override
    public void onAppsLimitedStateChange(final ArrayList<AppInfo> limitedApps) {
        if (limitedApps == null || limitedApps.isEmpty()) {
            return;
        }
        mHandler.post(() -> updateAppLimitedState(toMap(limitedApps)));
    }

    /**
     * Entries with no app, component, package or user are skipped; when two entries share a
     * package and user, the later one wins.
     */
    private Map<PackageUserKey, AppInfo> toMap(ArrayList<AppInfo> limitedApps) {
        Map<PackageUserKey, AppInfo> limitedAppMap = new HashMap<>();
        for (AppInfo appInfo : limitedApps) {
            if (appInfo == null || appInfo.componentName == null) continue;
            String pkgName = appInfo.componentName.getPackageName();
            if (TextUtils.isEmpty(pkgName) || appInfo.user == null) continue;
            limitedAppMap.put(new PackageUserKey(pkgName, appInfo.user), appInfo);
        }
        return limitedAppMap;
    }

    /**
     * Workspace and hotseat layouts are updated first, then each page of an open folder, since its
     * icons are separate views.
     */
    private void updateAppLimitedState(Map<PackageUserKey, AppInfo> newLimitedAppInfos) {
        if (mWorkspace != null) {
            mapOverItems(newLimitedAppInfos, mWorkspace.getWorkspaceAndHotseatCellLayouts());
        }

        // Update limited states in the open folder
        Folder openFolder = Folder.getOpen(this);
        if (openFolder instanceof ColorFolder) {
            FolderPagedView contents = openFolder.getContent();
            int pageCount = contents.getChildCount();
            CellLayout[] cellLayouts = new CellLayout[pageCount];
            for (int i = 0; i < pageCount; i++) {
                cellLayouts[i] = (CellLayout) contents.getChildAt(i);
            }
            mapOverItems(newLimitedAppInfos, cellLayouts);
        }
    }

    /**
     * Iterates over the items in the layouts and updates their limited state
     * as necessary
     */
    private void mapOverItems(Map<PackageUserKey, AppInfo> newLimitedAppInfos,
        CellLayout[] layouts) {
        // Null layouts are skipped.
        for (CellLayout layout : layouts) {
            if (layout != null) {
                mapOverCellLayout(newLimitedAppInfos, layout);
            }
        }
    }

    /**
     * For folder icons, each content whose package and user match takes the new limited flag and
     * the preview redraws once if any changed; for plain icons the flag is copied and the view
     * reapplies it. Only mLimitedStart is copied, never the whole AppInfo.
     */
    private void mapOverCellLayout(Map<PackageUserKey, AppInfo> newLimitedAppInfos,
        CellLayout cellLayout) {
        ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
        int itemCount = container.getChildCount();
        for (int itemIdx = 0; itemIdx < itemCount; itemIdx++) {
            View view = container.getChildAt(itemIdx);
            ItemInfo info = (ItemInfo) view.getTag();
            if (info instanceof FolderInfo && view instanceof ColorFolderIcon) {
                // Update limited state of apps in workspace folders
                boolean folderNeedUpdate = false;
                ColorFolderIcon folderIcon = (ColorFolderIcon) view;
                Folder folder = folderIcon.getFolder();
                if (folder instanceof ColorFolder) {
                    List<WorkspaceItemInfo> folderWorkspaceItems = folder.mInfo.contents;
                    ItemInfoWithIcon eachItem;
                    int folderAppsSize = folderWorkspaceItems.size();
                    for (int k = 0; k < folderAppsSize; k++) {
                        WorkspaceItemInfo info1 = folderWorkspaceItems.get(k);
                        eachItem = getAppInfoInList(newLimitedAppInfos, info1);
                        if (eachItem != null) {
                            info1.mLimitedStart = eachItem.mLimitedStart;
                            folderNeedUpdate = true;
                        }
                    }
                    if (folderNeedUpdate) {
                        folderIcon.updatePreview();
                    }
                }
            } else if ((info instanceof ItemInfoWithIcon) && (view instanceof ColorBubbleTextView)) {
                // Update limited state of apps in workspace, hotSeat, folderContainer
                final ColorBubbleTextView targetView = (ColorBubbleTextView) view;
                final ItemInfoWithIcon newLimitedInfo = getAppInfoInList(newLimitedAppInfos,
                    info);
                if (newLimitedInfo != null) {
                    final ItemInfoWithIcon limitedInfo = (ItemInfoWithIcon) info;
                    limitedInfo.mLimitedStart = newLimitedInfo.mLimitedStart;
                    targetView.applyLimitedState(limitedInfo);
                }
            }
        }
    }

    /**
     * Returns null for a null item, missing component, empty package or null user; otherwise looks
     * up the package-and-user key.
     */
    private AppInfo getAppInfoInList(Map<PackageUserKey, AppInfo> newLimitedAppInfos,
        ItemInfo info) {
        AppInfo finalInfo = null;
        ComponentName cn = info != null ? info.getTargetComponent() : null;
        String pkgName = cn != null ? cn.getPackageName() : null;
        if (!TextUtils.isEmpty(pkgName) && info.user != null) {
            finalInfo = newLimitedAppInfos.get(new PackageUserKey(pkgName, info.user));
        }
        return finalInfo;
    }

    @Override
    public ColorDotInfo getDotInfoForItem(ItemInfo info) {
        if (mBadgeDataProviderCompat != null) {
            return mBadgeDataProviderCompat.getDotInfoForItem(info);
        }
        return null;
    }

    @Override
    public void updateNotificationDots(final Predicate<PackageUserKey> updatedDots) {
        super.updateNotificationDots(updatedDots);
        DeepProtectedAppsManager.getInstance(this).updateNotificationDots(updatedDots);
    }

    @Override
    public void onUserUnlocked(UserHandle user) {
        DebugLog.d(TAG, "onUserUnlocked: " + user + "; " + mCanListenAppWidget);
        mHandler.postDelayed(() -> {
            if (mOverlayManager instanceof LauncherCallbacksImp) {
                ((LauncherCallbacksImp)mOverlayManager).connectAssist("onUserUnlocked");
            }
        }, 800);
        mIsUserUnlocked = true;
        initSimpleModeObserver(mIsUserUnlocked);
        if (!mCanListenAppWidget) {
            removeEnsureListenTask();
            mHandler.postDelayed(mEnsureListenTask, 800);
        }
        new Thread(() -> {
            AppLimitedStartUpManager.getInstance(this).checkLimitedAppOnUserUnlocked();
            DeepProtectedAppsManager.getInstance(this).checkHiddenAppsOnUserUnlocked();
            GameAccelerationBoxHelper.getInstance(this).checkHiddenGameAppsOnUserUnlocked();
        }).start();
    }

    @Override
    public void rebindWidgetsWhenUserUnlocked(ArrayList<LauncherAppWidgetInfo> appWidgetsInContainer) {
        DebugLog.d(TAG, "rebindWidgetsWhenUserUnlocked: widget size = " + appWidgetsInContainer.size());
        if (appWidgetsInContainer.isEmpty()) {
            return;
        }
        List<ColorUserLockedAppWidgetHostView> lockedHostViews =
                new ArrayList<ColorUserLockedAppWidgetHostView>();
        mWorkspace.mapOverItems((item, view) -> {
            if (view instanceof ColorUserLockedAppWidgetHostView && appWidgetsInContainer.contains(item)) {
                lockedHostViews.add((ColorUserLockedAppWidgetHostView) view);
            }
            return false;
        });
        DebugLog.d(TAG, "bindWidgetsUserUnlocked: locked widget host view size = "
                + lockedHostViews.size());
        for (ColorUserLockedAppWidgetHostView w : lockedHostViews) {
            w.reInflate();
        }
    }

    @Override
    public View createShortcut(ViewGroup parent, WorkspaceItemInfo info) {
        BubbleTextView bubbleTextView;
        if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            bubbleTextView = (BubbleTextView) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.hot_seat_app_icon, parent, false);
        } else if (parent instanceof ColorCellLayout) {
            bubbleTextView = mBubbleTextViewPool.getView();
            if (bubbleTextView != null) {
                WallpaperUtil.updateTextColor(bubbleTextView);
            }
        } else {
            bubbleTextView = (BubbleTextView) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.app_icon, parent, false);
        }
        bubbleTextView.applyFromWorkspaceItem(info);
        bubbleTextView.setOnClickListener(ItemClickHandler.INSTANCE);
        bubbleTextView.setOnFocusChangeListener(mFocusHandler);
        if (bubbleTextView instanceof ISelectableBubbleTextView) {
            ISelectableBubbleTextView selectableIcon = (ISelectableBubbleTextView) bubbleTextView;
            selectableIcon.setDragSource(mWorkspace);
            if (info.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                LauncherState launcherState = getStateManager().getState();
                boolean isInBatchDragState = launcherState instanceof ColorBaseLauncherState
                        && ((ColorBaseLauncherState) launcherState)
                        .supportIconSelected(this);
                selectableIcon.applySelectedState(isInBatchDragState, 0, false);
            }
        }
        return bubbleTextView;
    }
    @Override
    public void bindWorkspaceComponentsRemoved(ItemInfoMatcher matcher) {
        getDragController().onAppsRemoved(matcher);
        mWorkspace.removeItemsByMatcher(matcher);
    }

    @Override
    public boolean bindAppWidgetRemove(String provider) {
        if (TextUtils.isEmpty(provider)) {
            return false;
        }
       ComponentName cn = ComponentName.unflattenFromString(provider);
       if (cn == null) {
           DebugLog.w(TAG, "bindAppWidgetRemove -- provider is null! name = " + provider);
           return false;
       }
       ItemInfo item = getModel().findWidgetInfoInWorkHandler(cn);
       LauncherAppWidgetInfo widget = item instanceof LauncherAppWidgetInfo
               ? (LauncherAppWidgetInfo) item : null;
       if (widget == null) {
           DebugLog.w(TAG, "bindAppWidgetRemove -- can not find widget,  item = " + item);
           return false;
       }
        mIsRemoveAppwidgetSuccesful = false;
       mWorkspace.mapOverItems((info, hostView) -> {
           if (info instanceof LauncherAppWidgetInfo
                && widget.providerName.equals(((LauncherAppWidgetInfo) info).providerName)) {
               DebugLog.d(TAG, "bindAppWidgetRemove remove widget");
               removeItem(hostView, info, true, true, false);
               mWorkspace.stripEmptyScreens();
               mIsRemoveAppwidgetSuccesful = true;
               return true;
           }
           return false;
       });

       // delete data if the widget has not been removed from container
       if (!mIsRemoveAppwidgetSuccesful) {
           getModel().mBgDataModel.appWidgets.remove(cn);
           getModelWriter().deleteItemFromDatabase(item);
           DebugLog.d(TAG, "bindAppWidgetRemove: just reomove data, becuase has not found this widget from container");
       }
       return true;
    }

    @Override
    public boolean bindAppWidgetAdd(IntArray packageUser, LauncherAppWidgetInfo info,
            boolean needSnapToPage) {
        Preconditions.assertUIThread();
        final ArrayList<ItemInfo> items = new ArrayList<>();
        items.add(info);
        bindAppsAdded(packageUser, items, null);
        if (needSnapToPage) {
            mWorkspace.postDelayed(() -> {
                int page = mWorkspace.getPageIndexForScreenId(info.screenId);
                if (isVisible()) {
                    mWorkspace.snapToPage(page);
                } else {
                    mWorkspace.setCurrentPage(page);
                }
            }, SNAP_TO_PAGE_ON_WIDGET_ADDED_DELAY);
        }
        return true;
    }

    @Override
    public void notifyDatabaseUpdateOrDeleteAction() {
        if (LauncherModeManager.getInstance().isInDrawerMode()){
            return;
        }
        if (getModel() != null) {
            getModel().enqueueModelUpdateTask(new AutomaticAddNoPositionItemsTask());
        }
    }

    /**
     * Folders with no contents or non-folder items are ignored. When the contents outnumber the
     * empty cells of the current page, the folder is removed and the apps are batch-added from the
     * last page on. Otherwise, a hotseat folder fills empty cells directly, while a workspace
     * folder moves nearby items aside and places the apps 150 ms later.
     */
    public void disbandFolder(View folderView, ItemInfo folderItemInfo) {
        if (folderItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
            DebugLog.w(TAG, "disbandFolder: the item to disband is not a folder, ignore !");
            return;
        }
        FolderInfo folderInfo = (FolderInfo) folderItemInfo;
        if (folderInfo.contents.isEmpty()) {
            DebugLog.d(TAG, "disbandFolder: folderInfo.contents to disband is empty, ignore !");
            return;
        }
        ColorFolderIcon folderIcon = (ColorFolderIcon) folderView;
        ColorWorkspace workspace = getWorkspace();
        ColorCellLayout currentWorkspacePage = (ColorCellLayout) workspace.getPageAt(workspace.getCurrentPage());
        List<ItemInfo> workspaceItemInfoList = new ArrayList<>(folderInfo.contents);

        Pair emptyCellsAndFolderPointPair =
                DisbandFolderHelper.getEmptyCellsAndFolderPointFromCellLayout(folderInfo, currentWorkspacePage);

        List emptyCellPosList = (List) emptyCellsAndFolderPointPair.first;
        Point folderPoint = (Point) emptyCellsAndFolderPointPair.second;
        boolean isFolderIconInDocker = (null == folderPoint);

        if (workspaceItemInfoList.size() > emptyCellPosList.size()) {
            DebugLog.d(TAG, "disbandFolder: batchAndBindAddedWorkspaceItems");
            DisbandFolderHelper.removeFolderContent(this, folderInfo, folderIcon, false);
            // An empty-cell count equal to countX times countY means the page is entirely empty,
            // for example 20 of a 4x5 grid, so empty screens are stripped before the batch add.
            if (emptyCellPosList.size() == currentWorkspacePage.getCountX() * currentWorkspacePage.getCountY()) {
                workspace.stripEmptyScreens();
            }
            int[] targetPageRef = {workspace.getPageCount() - 1};
            List<Pair<ItemInfo, Object>> appList = new ArrayList<>();
            workspaceItemInfoList.forEach(workspaceItemInfo -> appList.add(new Pair<>(workspaceItemInfo, null)));
            // Runs when the batch animation starts; in compact arrangement the cell the folder
            // occupied is filled by shifting the page's items.
            LauncherModel.CallbackTask animationStartTask = callbacks -> {
                if (LayoutUtilsManager.isCompactArrangement() && currentWorkspacePage instanceof ColorCellLayout) {
                    DebugLog.d(TAG, "disbandFolder: fillUpEmptyCell");
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) folderView.getLayoutParams();
                    int[] oldFolderCell = new int[]{lp.cellX, lp.cellY};
                    ((ColorCellLayout) currentWorkspacePage).fillUpEmptyCell(oldFolderCell, null, true, false);
                }
            };
            getModel().batchAndBindAddedWorkspaceItems(appList, animationStartTask, targetPageRef);
            return;
        }

        if (isFolderIconInDocker) {
            DebugLog.d(TAG, "disbandFolder: isFolderIconInDocker = true");
            DisbandFolderHelper.removeFolderContent(this, folderInfo, folderIcon, true);
            DisbandFolderHelper.batchBindItemToEmptyPoint(this, currentWorkspacePage, workspaceItemInfoList, emptyCellPosList);
        } else {
            DebugLog.d(TAG, "disbandFolder: isFolderIconInDocker = false");
            List<ItemInfo> iconInfoList = currentWorkspacePage.getItemInfoList();
            iconInfoList.remove(folderInfo);
            Pair movedItems =
                    DisbandFolderHelper.computeEmptyCellsAndItemCells(folderPoint, workspaceItemInfoList.size(), emptyCellPosList, iconInfoList);
            DisbandFolderHelper.removeFolderContent(this, folderInfo, folderIcon, true);
            DisbandFolderHelper.animateExistItemsToPosition(this, currentWorkspacePage, (List) movedItems.second);
            workspace.postDelayed(() -> DisbandFolderHelper
                        .batchBindItemToEmptyPoint(this, currentWorkspacePage, workspaceItemInfoList, (List) movedItems.first), (long) 150);
        }
    }

    @Override
    public void notifyUninstallEndAction(String packageName, UserHandle user) {
        mHandler.post(() -> {
            if (isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
                getBatchDragViewManager().updateSelectedViewListAfterPackageDeleted(packageName, user);
            } else if (isAllAppsViewInSelectState() && getAppsView() instanceof ColorAllAppsContainerView) {
                ((ColorAllAppsContainerView) getAppsView()).updateSelectedViewListAfterPackageDeleted(packageName, user);
                }
            if (LauncherModeManager.getInstance().isInDrawerMode()) {
                tryAndUpdatePredictedApps(null);
            }
        });
    }

    /** Removes the item's view from its page, and with deleteFromDb its row. */
    public boolean removeItem(View view, ItemInfo itemInfo, boolean deleteFromDb) {
        // Keeps the screen and skips animation, as the five-argument overload does with both flags
        // false.
        return removeItem(view, itemInfo, deleteFromDb, false, false);
    }

    /**
     * Returns false for item types other than shortcut, folder or widget. A shortcut whose
     * container is a folder icon's id is removed from that folder; otherwise its fancy icon and
     * view go. Folders drop their listeners before removal, and widgets may animate out before the
     * view, row, toggle-bar item and empty screens are updated.
     */
    public boolean removeItem(final View view, final ItemInfo itemInfo, final boolean deleteFromDb, final boolean updateScreen, final boolean animate) {
        if (itemInfo instanceof WorkspaceItemInfo) {
            View fi = mWorkspace.getHomescreenIconByItemId(itemInfo.container);
            if (fi instanceof FolderIcon) {
                ((FolderInfo) fi.getTag()).remove((WorkspaceItemInfo) itemInfo, true);
            } else {
                IconCache iconCache = LauncherAppState.getInstance(this).getIconCache();
                if (iconCache != null) {
                    iconCache.removeFancyIcon(itemInfo);
                }
                mWorkspace.removeWorkspaceItem(view, updateScreen);
            }
            if (deleteFromDb) {
                getModelWriter().deleteItemFromDatabase(itemInfo);
            }
            return true;
        } else if (itemInfo instanceof FolderInfo) {
            final FolderInfo folderInfo = (FolderInfo) itemInfo;
            if (view instanceof FolderIcon) {
                ((FolderIcon) view).removeListeners();
            }
            mWorkspace.removeWorkspaceItem(view, updateScreen);
            if(deleteFromDb) {
                getModelWriter().deleteFolderAndContentsFromDatabase(folderInfo);
            }
            return true;
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            final LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) itemInfo;

            Runnable animateRemove = () -> {
                mWorkspace.removeWorkspaceItem(view, updateScreen);
                if (deleteFromDb) {
                    getModelWriter().deleteWidgetInfo(widgetInfo, getAppWidgetHost());
                }
                mToggleBarManager.onToggleBarItemParamsChanged(itemInfo);
                mWorkspace.stripEmptyScreens();
            };
            if (animate) {
                removeWidgetWithAnimate(view, animateRemove);
            } else {
                animateRemove.run();
            }
            return true;
        }
        return false;
    }

    /**
     * Shrinks a widget out: alpha springs to 0 and both scales to 0.8 from a small negative start
     * velocity. The end runnable is attached to the alpha spring alone and runs whether it ends or
     * is cancelled.
     */
    private void removeWidgetWithAnimate(View removeView, Runnable endRunnable) {
        final SpringForce alphaSpringForce = new SpringForce();
        alphaSpringForce.setStiffness(512.03f);
        alphaSpringForce.setDampingRatio(0.59f);
        alphaSpringForce.setFinalPosition(0f);
        SpringAnimation alphaAnim =
                (SpringAnimation) (new SpringAnimation(removeView, SpringAnimation.ALPHA).
                setStartValue(1.0f).setMinValue(0).setSpring(alphaSpringForce)
                        .setMinimumVisibleChange(0.001f).setStartVelocity(-1.0f));
        alphaAnim.addEndListener((animation, canceled, value, velocity) -> {
            if (endRunnable != null) {
                endRunnable.run();
            }
        });
        final SpringForce scaleSpringForce = new SpringForce();
        scaleSpringForce.setStiffness(512.03f);
        scaleSpringForce.setDampingRatio(0.59f);
        scaleSpringForce.setFinalPosition(0.8f);
        SpringAnimation scaleXAnim =
                (SpringAnimation) (new SpringAnimation(removeView, SpringAnimation.SCALE_X).
                        setStartValue(1.0f).setMinValue(0.8f).setMinimumVisibleChange(0.001f)
                        .setSpring(scaleSpringForce).setStartVelocity(-1.0f));
        SpringAnimation scaleYAnim =
                (SpringAnimation) (new SpringAnimation(removeView, SpringAnimation.SCALE_Y).
                        setStartValue(1.0f).setMinValue(0.8f).setMinimumVisibleChange(0.001f)
                        .setSpring(scaleSpringForce).setStartVelocity(-1.0f));
        alphaAnim.start();
        scaleXAnim.start();
        scaleYAnim.start();
    }

    @Override
    protected void initDeviceProfile(InvariantDeviceProfile idp) {
        super.initDeviceProfile(idp);
        // The app names keep the size that the user picked in the edit mode's icons tab.
        FontManager fontManager = FontManager.INSTANCE.get(this);
        fontManager.updateLauncherTextScale(this);
        fontManager.applyLauncherTextSize(this, fontManager.mTextSizeScale);
    }

    @Override
    public void onIdpChanged(int changeFlags, InvariantDeviceProfile profile) {
        if (mWorkspace != null) {
            if ((changeFlags & 0x10) != 0) {
                mWorkspace.setCurrentPage(0);
            }
        }
        mUserEventDispatcher = null;
        DeviceProfile oldProfile = getDeviceProfile();
        initDeviceProfile(profile);
        dispatchDeviceProfileChanged();
        reapplyUi();

        getDragLayer().recreateControllers();
        mStateManager.recreateStateHandlers();
        if (mDropTargetBar != null) {
            mDropTargetBar.setup(getDragController());
        }
        onSaveInstanceState(new Bundle());

        if (oldProfile != getDeviceProfile()) {
            if ((changeFlags & 8) != 0) {
                getModel().forceReload();
            } else {
                getModel().rebindCallbacks();
            }
        }
    }
    @Override
    public void reapplyUi() {
        super.reapplyUi();
        ((ColorAllAppsContainerView) getAppsView()).updateAllAppsParamsWhenIdpChanged();
        getWorkspace().getPageIndicator().setSize(false);
        if (VersionInfo.IS_REALME_BRAND && isInState(LauncherState.NORMAL)) {
            ColorPageIndicator pageIndicator = getWorkspace().getPageIndicator();
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setAlpha(1.0f);
            if (LauncherUtil.isSupportDynamicIndicator(this)) {
                pageIndicator.setVisibility(View.GONE);
                getAppsView().getActiveRecyclerView().isInit = true;
            }
        }
    }

    /**
     * Called when the app-update dot switch flips; the workspace and all-apps store each refresh
     * their dots.
     */
    private void onAppUpdateDotChange() {
        if (mWorkspace != null) {
            mWorkspace.onAppUpdateDotSwitchChange();
        }
        if (mAppsView != null) {
            mAppsView.getAppsStore().onAppUpdateDotSwitchChange();
        }
    }

    /**
     * False whenever the overlay is not a LauncherCallbacksImp.
     */
    public boolean isAssistScreenShown() {
        if (mOverlayManager instanceof LauncherCallbacksImp) {
            return ((LauncherCallbacksImp) mOverlayManager).isAssistScreenShown();
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // key code 289: camera key
        if (VersionInfo.IS_REALME_BRAND && keyCode == 289) {
            try {
                Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                intent.setPackage("com.oppo.camera");
                startActivity(intent);
            } catch (Exception e) {
                DebugLog.e(TAG, "Launcher do not found camera action!");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setIsSwitchingLayout(boolean isSwitchingLayout) {
        mIsSwitchingLayout = isSwitchingLayout;
    }
    /**
     * Skips without a workspace or outside a layout switch; otherwise animates workspace alpha 0
     * to 1 over 135 ms when fading in, or 1 to 0 over 80 ms when fading out, with the optional
     * listener attached.
     */
    public void animateFadeScreen(boolean fadeIn, Animator.AnimatorListener listener) {
        if (mWorkspace == null) {
            DebugLog.d(TAG, "animateFadeScreen() mWorkspace is null.");
            return;
        }

        if (!mIsSwitchingLayout) {
            DebugLog.d(TAG, "animateFadeScreen() mIsSwitchingLayout is false.");
            return;
        }

        float finalAlphaVal = fadeIn ? 1f : 0f;
        float initalAlphaVal = fadeIn ? 0f : 1f;
        int duration = fadeIn ? FADE_IN_SCREEN_ANIM_DURATION : FADE_OUT_SCREEN_ANIM_DURATION;
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(mWorkspace, "alpha", initalAlphaVal,
                finalAlphaVal);
        valueAnimator.setDuration(duration);
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.start();
    }

    @Override
    public void onTrimMemory(int level) {
        DebugLog.d(TAG, "onTrimMemory: level: " + level);
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            Canvas.freeCaches();
            Canvas.freeTextLayoutCaches();
            LauncherAssetManager.getInstance(this).clearCategoryMap();
        }
    }

    /**
     * Only a guest user who is still locked sees the loading view, placed on top of the drag layer
     * with focus so input stops there.
     */
    private void showLoadingViewIfNeed() {
        if (mIsUserUnlocked) {
            return;
        }
        if (!UserCache.INSTANCE.get(this).isGuestUser()) {
            return;
        }
        ColorDragLayer dragLayer = getDragLayer();
        if (dragLayer == null) {
            DebugLog.w(TAG, "showLoadingViewIfNeed: dragLayer is null!");
            return;
        }
        DebugLog.d(TAG, "showLoadingViewIfNeed -- show loading view in guest user!");
        mLoadingView = LayoutInflater.from(this).inflate(R.layout.launcher_loading_view_before_unlock, dragLayer, false);
        dragLayer.addView(mLoadingView);
        mLoadingView.requestFocus();
        mLoadingView.bringToFront();
    }

    /**
     * Without a drag layer the reference is kept, so a later call can still remove the view.
     */
    public void removeLoadingView() {
        DebugLog.d(TAG, "removeLoadingView, mLoadingView: " + mLoadingView
                + ", mIsUserUnlocked = " + mIsUserUnlocked);
        if (mLoadingView != null) {
            ColorDragLayer dragLayer = getDragLayer();
            if (dragLayer == null) {
                DebugLog.w(TAG, "removeLoadingView: dragLayer is null!");
                return;
            }
            dragLayer.removeView(mLoadingView);
            mLoadingView = null;
        }
    }

    /**
     * True only when the view exists and is still a child of the drag layer.
     */
    public boolean isLoadingViewShowing() {
        ColorDragLayer dragLayer = getDragLayer();
        if (dragLayer == null) {
            DebugLog.w(TAG, "isLoadingViewShowing: dragLayer is null!");
            return false;
        }
        return mLoadingView != null && dragLayer.indexOfChild(mLoadingView) != -1;
    }

    /**
     *  It is used to quit AssistScreen specially.
     */
    public void hideAssistScreenIfShown() {
        // Nothing happens unless the overlay is a LauncherCallbacksImp showing the assist screen.
        if (mOverlayManager instanceof LauncherCallbacksImp) {
            if (((LauncherCallbacksImp) mOverlayManager).isAssistScreenShown()) {
                ((LauncherCallbacksImp) mOverlayManager).shouldHideAssistScreen();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        if (isInMultiWindowMode && (isInState(ColorBaseLauncherState.TOGGLE_BAR)
            || isInState(ColorBaseLauncherState.PAGE_PREVIEW))) {
            getStateManager().goToState(LauncherState.NORMAL);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    protected void beforeStartActivity(Intent intent) {
        super.beforeStartActivity(intent);
        ComponentName componentName;
        if (intent != null
                && (componentName = intent.getComponent()) != null
                && "com.oppo.camera".equals(componentName.getPackageName())) {
            if (AppFeatureUtils.INSTANCE.isFastClearForCamera()) {
                Executors.UI_HELPER_EXECUTOR.execute(() -> {
                    KillAppWrapper.clearCacheForCamera(this);
                });
            }
        }
    }

    @Override
    public Stream<SystemShortcut.Factory> getSupportedShortcuts() {
        if (VersionInfo.IS_REALME_BRAND) {
            return Stream.of(SystemShortcut.APP_INFO, SystemShortcut.INSTALL,
                ColorBaseSystemShortcut.ICON_DELETE, RealmeUIBaseSystemShortcut.APP_UNINSTALL,
                ColorBaseSystemShortcut.APP_SHARE, ColorBaseSystemShortcut.FOLDER_DISBAND,
                ColorBaseSystemShortcut.DISABLE_PREDICTION);
        }
        return Stream.of(SystemShortcut.APP_INFO, SystemShortcut.INSTALL, ColorBaseSystemShortcut.APP_UNINSTALL,
                ColorBaseSystemShortcut.ICON_DELETE, ColorBaseSystemShortcut.APP_SHARE,
                ColorBaseSystemShortcut.FOLDER_DISBAND, ColorBaseSystemShortcut.DISABLE_PREDICTION);
    }

    @Override
    protected boolean handlePendingRequest() {
        if (mPendingRequestArgs != null) {
            DebugLog.d(TAG, "handlePendingRequest: mPendingRequestArgs != null, handled = true");
            return true;
        }
        boolean handled = true;
        switch (mPendingActivityRequestCode) {
            case 10001:
                break;
            case 10002:
                getToggleBarManager().onBackPressed();
                break;
            case 10011:
            case 10012:
            case 10013:
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        DebugLog.d(TAG, "handlePendingRequest: mPendingActivityRequestCode = "
                + mPendingActivityRequestCode + ", handled = " + handled);
        return handled;
    }

    @Override
    public boolean isFromState(LauncherState state) {
        return mStateManager.getLastColorState() == state;
    }

    public Configuration getLastActivityConfiguration() {
        return mLastActivityConfiguration;
    }

    /**
     * Any failure reaching the window manager service is logged and ignored.
     */
    private void resetRecentsVisibility() {
        try {
            WindowManagerGlobal.getWindowManagerService().setRecentsVisibility(false);
        } catch (Exception e) {
            DebugLog.w(TAG, "resetRecentsVisibility error, " + e);
        }
    }

    @Override
    protected void setWorkspaceLoading(boolean workspaceLoading) {
        super.setWorkspaceLoading(workspaceLoading);
        if (!workspaceLoading && !mOnWorkspaceLoadedCallbacks.isEmpty()) {
            ArrayList<OnWorkspaceLoadedCallback> callbacks = new ArrayList<>(mOnWorkspaceLoadedCallbacks);
            mOnWorkspaceLoadedCallbacks.clear();
            for(OnWorkspaceLoadedCallback callback : callbacks) {
                callback.onWorkspaceLoaded();
            }
            callbacks.clear();
        }
    }

    /**
     * The callback waits for the next setWorkspaceLoading(false), even if loading has already
     * finished.
     */
    public void addWorkspaceLoadedCallback(OnWorkspaceLoadedCallback callback) {
        mOnWorkspaceLoadedCallbacks.add(callback);
    }

    @Override
    protected void startFirstTimeListening() {
        super.startFirstTimeListening();
        DebugLog.d(TAG, "startFirstTimeListening ");
        new Thread(() -> {
            long t1 = System.currentTimeMillis();
            ColorAppWidgetUtils.getAllProviders(Launcher.this,
                    AppWidgetManager.getInstance(Launcher.this), null);
            DebugLog.d(TAG, "startFirstTimeListening getAllProviders cost "
                    + (System.currentTimeMillis() - t1) + "; isStarted = " + isStarted());
            if (!isStarted()) {
                return;
            }
            Executors.MAIN_EXECUTOR.postDelayed(() -> {
                boolean isHostListened = mAppWidgetHost.alreadyListened();
                DebugLog.d(TAG, "startFirstTimeListening listened = " + isHostListened);

                mAppWidgetHost.setListenIfResumed(true);
                if (!isHostListened) {
                    // start searchWidget
                    inflateSearchWidgetBox(true);
                }
            }, 50);
        }).start();
    }

    /**
     * Returns early when an observer already exists, the user is locked or simple mode is
     * unsupported, so repeated calls register at most one. A registration failure leaves the field
     * null so a later call can retry.
     */
    private void initSimpleModeObserver(boolean isUserUnlocked) {
        if (mLauncherSimpleModeObserver != null) {
            return;
        }
        if (!isUserUnlocked) {
            DebugLog.i(TAG, "user not unlocked");
            return;
        }
        if (!FeatureOption.isSupportSimpleModeLauncher()) {
            DebugLog.i(TAG, "not support SimpleMode");
            return;
        }

        try {
            mLauncherSimpleModeObserver = new LauncherSimpleModeObserver(this, null);
            getContentResolver().registerContentObserver(Uri
                     .parse(SIMPLE_MODE_PROVIDER_URI), false,
                     mLauncherSimpleModeObserver);
            LauncherModeUtil.INSTANCE.refreshLauncherMode(this);
        } catch (SecurityException | IllegalArgumentException e) {
            DebugLog.e(TAG, "initSimpleModeObserver error, " + e);
            mLauncherSimpleModeObserver = null;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // request code 20210113: open hidden folder
        mHoldFolderOpen = requestCode == 20210113;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean isHoldFolderOpen() {
        return mHoldFolderOpen;
    }

    @Override
    public boolean isOppoLauncher() {
        return true;
    }

    /**
     * Every default is a no-op; onBackPressed returning true stops Launcher.onBackPressed from
     * doing anything else.
     */
    public interface ILauncherLifecycleObserver extends DefaultLifecycleObserver {
        default void onHomeKeyPressed(Launcher launcher) {

        }

        default void onHomeKeyLongPressed(Launcher launcher) {

        }

        default boolean onBackPressed(Launcher launcher) {
            return false;
        }

        default void onSaveInstanceState(Launcher launcher, Bundle bundle) {

        }
    }

    /**
     * Registered through addWorkspaceLoadedCallback and called once when loading ends.
     */
    public interface OnWorkspaceLoadedCallback {
        void onWorkspaceLoaded();
    }
}
