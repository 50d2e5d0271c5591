package com.android.launcher3;

import android.app.ActivityOptions;
import android.appwidget.AppWidgetHostView;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.AllAppsGridAdapter;
import com.android.launcher3.allapps.AllAppsTransitionController;
import com.android.launcher3.dot.ColorFolderDotInfo;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.dragndrop.ColorDragController;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ColorBaseLoaderTask;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.PopupDataProvider;
import com.android.launcher3.popup.SystemShortcut;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.util.ActivityTracker;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.PendingRequestArgs;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.util.ViewOnDrawExecutor;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.launcher3.widget.WidgetAddFlowHandler;
import com.android.launcher3.widget.WidgetListRowEntry;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.oppo.launcher.FolderNameHelper;
import com.oppo.launcher.allapps.DrawAppSortManagerUtil;
import com.oppo.launcher.badge.BadgeDataProviderCompat;
import com.oppo.launcher.pageindicators.ColorPageIndicator;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * The home screen activity: it shows the workspace and the hotseat and moves between the
 * launcher's states.
 */
public class Launcher extends StatefulActivity<LauncherState>
        implements InvariantDeviceProfile.OnIDPChangeListener, BgDataModel.Callbacks {

    public static final String TAG = "Launcher";

    /** The launcher that is created now, for the parts outside it that need it. */
    public static final ActivityTracker<Launcher> ACTIVITY_TRACKER = new ActivityTracker<>();

    private static final String RUNTIME_STATE = "launcher.state";

    /** The request code of a widget's configuration activity. */
    protected static final int REQUEST_CREATE_APPWIDGET = 5;

    public final Handler mHandler = new Handler(Looper.getMainLooper());

    protected StateManager<LauncherState> mStateManager;
    private ModelWriter mModelWriter;
    private DragController mDragController;
    private boolean mWorkspaceLoading = true;
    private LauncherState mPrevLauncherState;
    /** The state whose onStateEnabled ran last. */
    private LauncherState mEnabledLauncherState = LauncherState.NORMAL;
    private InvariantDeviceProfile mIdp;
    private int mSynchronouslyBoundPage = -1;
    /** The binds of the other pages, waiting for the first page to be drawn. */
    private ViewOnDrawExecutor mPendingExecutor;
    protected Configuration mOldConfig;

    protected LauncherOverlayManager mOverlayManager;
    protected LauncherAppTransitionManager mAppTransitionManager;
    public final View.OnFocusChangeListener mFocusHandler = (v, hasFocus) -> { };
    protected BubbleTextViewPool mBubbleTextViewPool;
    protected boolean mFinishBind;
    protected boolean mIsUserUnlocked;
    protected int mPendingActivityRequestCode = -1;
    /** The item that waits for the result of an activity that the launcher started. */
    protected PendingRequestArgs mPendingRequestArgs;
    private boolean mWidgetTouchResizeEnabled = true;

    /** The model that loads the items and binds them to this launcher. */
    private ColorLauncherModel mModel;
    protected IconCache mIconCache;
    /** The host of the widgets on the pages, and the platform's widget manager. */
    protected LauncherAppWidgetHost mAppWidgetHost;
    protected WidgetManagerHelper mAppWidgetManager;
    /** Whether the widget host listens: it starts once the launcher runs for an unlocked user. */
    protected boolean mCanListenAppWidget;
    /** Starts the widget host listening if it does not yet. */
    protected final Runnable mEnsureListenTask = this::ensureListenAppWidget;
    /** The notification dots of the apps, which the product launcher reads. */
    protected BadgeDataProviderCompat mBadgeDataProviderCompat;
    private final PopupDataProvider mPopupDataProvider = new PopupDataProvider();
    private final View.AccessibilityDelegate mAccessibilityDelegate =
            new View.AccessibilityDelegate();

    private LauncherRootView mLauncherView;
    protected ColorDragLayer mDragLayer;
    protected ColorWorkspace mWorkspace;
    protected ColorHotseat mHotseat;
    /** The bar of drop targets over the pages while an item is dragged, where the layout has one. */
    protected DropTargetBar mDropTargetBar;
    /** The drawer with all apps, shown in ALL_APPS. */
    protected AllAppsContainerView mAppsView;
    private AllAppsTransitionController mAllAppsController;
    private View mOverviewPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITY_TRACKER.handleCreate(this);
        mOldConfig = new Configuration(getResources().getConfiguration());
        mIdp = InvariantDeviceProfile.INSTANCE.get(this);
        initDeviceProfile(mIdp);
        mIdp.addOnChangeListener(this);

        LauncherAppState app = LauncherAppState.getInstance(this);
        mModel = app.getModel();
        mIconCache = app.getIconCache();
        mAppWidgetManager = new WidgetManagerHelper(this);
        mAppWidgetHost = new OppoLauncherAppWidgetHost(this);

        mDragController = new ColorDragController(this);
        mStateManager = new StateManager<>(this, LauncherState.NORMAL);
        mAllAppsController = new AllAppsTransitionController(this);
        mPrevLauncherState = LauncherState.NORMAL;

        mBubbleTextViewPool = new BubbleTextViewPool(this);
        mLauncherView = (LauncherRootView) LayoutInflater.from(this).inflate(R.layout.launcher,
                null);
        // The views are the activity's before they are set up, so that the parts set up with them
        // find theirs through the activity.
        setContentView(mLauncherView);
        beforeLauncherViewsSetup();
        setupViews();
        afterLauncherViewsSetup();

        mOverlayManager = getDefaultOverlay();
        mAppTransitionManager = createAppTransitionManager();
        restoreState(savedInstanceState);
        mLauncherView.dispatchInsets();

        // The model loads the items (or binds those it holds) to this launcher.
        mModel.addCallbacks(this);
        mModel.startLoader();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new icon theme, style or pack reaches the launcher as a configuration change: the
        // items are loaded again, and the load takes the new icons.
        if (ColorBaseLoaderTask.clearIconDbIfThemeChanged(this, mIconCache, false)) {
            mModel.forceReload();
        }
    }

    /** How the launcher opens and closes apps. */
    protected LauncherAppTransitionManager createAppTransitionManager() {
        return new LauncherAppTransitionManager();
    }

    /** The -1 screen overlay; this launcher has none. */
    protected LauncherOverlayManager getDefaultOverlay() {
        return new LauncherOverlayManager() { };
    }

    /** Called before the launcher's views are set up from the inflated layout. */
    protected void beforeLauncherViewsSetup() { }

    /** Called once the launcher's views are set up. */
    protected void afterLauncherViewsSetup() { }

    private void setupViews() {
        mDragLayer = mLauncherView.findViewById(R.id.drag_layer);
        mWorkspace = mDragLayer.findViewById(R.id.workspace);
        mHotseat = mDragLayer.findViewById(R.id.hotseat);
        mAppsView = mDragLayer.findViewById(R.id.apps_view);
        mOverviewPanel = mLauncherView.findViewById(R.id.overview_panel);
        mDropTargetBar = mDragLayer.findViewById(R.id.drop_target_bar);

        mDragLayer.setup(mDragController);
        if (mDropTargetBar != null) {
            mDropTargetBar.setup(mDragController);
        }
        mWorkspace.setPageIndicatorViewId(R.id.page_indicator);
        mWorkspace.initParentViews(mDragLayer);
        mWorkspace.setup(mDragController);
        mDragController.addDragListener(mWorkspace);
        mHotseat.resetLayout(false);
        mAllAppsController.setupViews(mAppsView);
        // The launcher draws behind the status and navigation bars; its root view takes their
        // insets (ColorLauncherRootView) and its parts keep clear of them.
        mLauncherView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Takes the device profile of the current display from {@code idp}. */
    protected void initDeviceProfile(InvariantDeviceProfile idp) {
        mDeviceProfile = idp.getDeviceProfile(this);
        mModelWriter = null;
    }

    /** Tells the views that depend on the device profile that it changed. */
    protected void dispatchDeviceProfileChanged() {
        if (mAppTransitionManager != null) {
            mAppTransitionManager.onDeviceProfileChanged(mDeviceProfile);
        }
        if (mLauncherView != null) {
            mLauncherView.dispatchInsets();
        }
    }

    @Override
    public void onIdpChanged(int changeFlags, InvariantDeviceProfile profile) {
        initDeviceProfile(profile);
        dispatchDeviceProfileChanged();
        reapplyUi();
    }

    private void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        LauncherState state = LauncherState.values()[
                savedState.getInt(RUNTIME_STATE, LauncherState.NORMAL.ordinal)];
        if (!state.shouldDisableRestore()) {
            mStateManager.goToState(state, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(RUNTIME_STATE, mStateManager.getState().ordinal);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mOverlayManager.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOverlayManager.onActivityResumed(this);
        ensureListenAppWidget();
    }

    /** Starts the widget host listening, once, when the launcher runs for an unlocked user. */
    private void ensureListenAppWidget() {
        if (!mCanListenAppWidget && mIsUserUnlocked && isStarted()) {
            mCanListenAppWidget = true;
            startFirstTimeListening();
        }
    }

    /** Drops the pending start of the widget host's listening. */
    protected void removeEnsureListenTask() {
        mHandler.removeCallbacks(mEnsureListenTask);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mOverlayManager.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mOverlayManager.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDragController.cancelDrag();
        mOverlayManager.onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOverlayManager.onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ACTIVITY_TRACKER.onActivityDestroyed(this);
        mIdp.removeOnChangeListener(this);
        mOverlayManager.onActivityDestroyed(this);
        removeEnsureListenTask();
        mModel.removeCallbacks(this);
        mAppWidgetHost.setListenIfResumed(false);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (requestCode != -1) {
            mPendingActivityRequestCode = requestCode;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPendingActivityRequestCode = requestCode;
        PendingRequestArgs requestArgs = mPendingRequestArgs;
        if (requestCode == REQUEST_CREATE_APPWIDGET && requestArgs != null
                && requestArgs.getWidgetId() != -1) {
            // The widget's configuration returned: it is added, or its id is given back.
            mPendingRequestArgs = null;
            if (resultCode == RESULT_OK) {
                completeAddAppWidget(requestArgs.getWidgetId(), requestArgs, null, null);
            } else {
                mAppWidgetHost.deleteAppWidgetId(requestArgs.getWidgetId());
            }
        }
        handlePendingRequest();
        mPendingActivityRequestCode = -1;
    }

    /** Handles the return from an activity that the launcher started for a result. */
    protected boolean handlePendingRequest() {
        return false;
    }

    /** Keeps {@code args} until the result of the request comes back; null drops it. */
    public void setWaitingForResult(PendingRequestArgs args) {
        mPendingRequestArgs = args;
    }

    /** Called before the launcher starts an app. */
    protected void beforeStartActivity(Intent intent) { }

    /** Starts the app of {@code item}; a missing activity is told with a toast. */
    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        beforeStartActivity(intent);
        try {
            ActivityOptions options = mAppTransitionManager.getActivityLaunchOptions(this, v);
            startActivity(intent, options == null ? null : options.toBundle());
            // The app's window closes back into the item that opened it.
            getModel().getBgAllAppsList().addRecentClickedAppInfo(item);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to launch. tag=" + item + " intent=" + intent, e);
            return false;
        }
    }

    public LauncherAppTransitionManager getAppTransitionManager() {
        return mAppTransitionManager;
    }

    /** Called when {@code user} is unlocked. */
    public void onUserUnlocked(UserHandle user) {
        mIsUserUnlocked = true;
        mHandler.post(mEnsureListenTask);
    }

    public UserHandle getUser() {
        return Process.myUserHandle();
    }

    public SharedPreferences getSharedPrefs() {
        return Utilities.getPrefs(this);
    }

    /** Whether an open folder stays open while another activity is shown over the launcher. */
    public boolean isHoldFolderOpen() {
        return false;
    }

    /** Whether this is the product's launcher rather than the base one. */
    public boolean isOppoLauncher() {
        return false;
    }

    /** Starts the widget host listening the first time the launcher is shown. */
    protected void startFirstTimeListening() { }

    public static void showToastMsg(Context context, String msg, boolean longDuration) {
        Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToastMsg(Context context, int msgId, boolean longDuration) {
        showToastMsg(context, context.getString(msgId), longDuration);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.println(prefix + "Launcher state=" + mStateManager.getState()
                + " workspaceLoading=" + mWorkspaceLoading + " pages="
                + (mWorkspace == null ? 0 : mWorkspace.getChildCount()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isHomeIntent = Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_HOME);
        if (isHomeIntent) {
            // HOME closes what floats over the workspace and goes back to NORMAL.
            AbstractFloatingView.closeAllOpenViews(this, isStarted());
            if (!isInState(LauncherState.NORMAL)) {
                mStateManager.goToState(LauncherState.NORMAL);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mDragController.isDragging()) {
            mDragController.cancelDrag();
            return;
        }
        AbstractFloatingView topView = AbstractFloatingView.getTopOpenView(this);
        if (topView != null && topView.onBackPressed()) {
            return;
        }
        mStateManager.getState().onBackPressed(this);
    }

    // ------------------------------------------------------------------------------------------
    // Binding: the model's callbacks that put the loaded items on the pages

    /** The page that the loader binds first, before the others. */
    public int getPageToBindSynchronously() {
        if (mSynchronouslyBoundPage != -1) {
            return mSynchronouslyBoundPage;
        }
        return mWorkspace.getCurrentPage();
    }

    public void onPageBoundSynchronously(int page) {
        mSynchronouslyBoundPage = page;
        mWorkspace.setCurrentPage(page);
    }

    /** Drops the binds that wait for the next draw; the loader binds everything again. */
    public void clearPendingBinds() {
        if (mPendingExecutor != null) {
            mPendingExecutor.markCompleted();
            mPendingExecutor = null;
        }
    }

    /** Empties the pages and the hotseat before the loader binds them again. */
    public void startBinding() {
        setWorkspaceLoading(true);
        mWorkspace.removeAllWorkspaceScreens();
        mHotseat.resetLayout(false);
    }

    /** Adds a page for each screen id, in order. */
    public void bindScreens(IntArray orderedScreenIds) {
        for (int i = 0; i < orderedScreenIds.size(); i++) {
            int screenId = orderedScreenIds.get(i);
            if (mWorkspace.getScreenWithId(screenId) == null) {
                mWorkspace.insertNewWorkspaceScreenBeforeEmptyScreen(screenId);
            }
        }
    }

    /** Binds items added after the load, on new pages if need be. */
    public void bindAppsAdded(IntArray newScreens, ArrayList<ItemInfo> addNotAnimated,
            ArrayList<ItemInfo> addAnimated) {
        if (newScreens != null) {
            bindScreens(newScreens);
        }
        if (addNotAnimated != null && !addNotAnimated.isEmpty()) {
            bindItems(addNotAnimated, false);
        }
        if (addAnimated != null && !addAnimated.isEmpty()) {
            bindItems(addAnimated, true);
        }
        mWorkspace.removeExtraEmptyScreen(false);
    }

    /** Puts the views of {@code items} on their pages or in the hotseat. */
    public void bindItems(List<ItemInfo> items, boolean forceAnimateIcons) {
        for (ItemInfo item : items) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT && mHotseat == null) {
                continue;
            }
            View view;
            switch (item.itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT: {
                    WorkspaceItemInfo info = (WorkspaceItemInfo) item;
                    view = createShortcut((ViewGroup) mWorkspace.getChildAt(
                            Math.max(0, mWorkspace.getCurrentPage())), info);
                    break;
                }
                case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                    view = ColorFolderIcon.fromXml(R.layout.folder_icon, this,
                            (ViewGroup) mWorkspace.getChildAt(Math.max(0, mWorkspace.getCurrentPage())),
                            (FolderInfo) item);
                    break;
                default:
                    view = inflateItem(item);
                    if (view == null) {
                        continue;
                    }
                    break;
            }
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                CellLayout cl = mWorkspace.getScreenWithId(item.screenId);
                if (cl != null && cl.isOccupied(item.cellX, item.cellY)) {
                    // Two items saved on one cell: the later one is dropped from the database.
                    getModelWriter().deleteItemFromDatabase(item);
                    continue;
                }
            }
            mWorkspace.addInScreenFromBind(view, item);
        }
        mWorkspace.requestLayout();
    }

    /** The view of an item that is neither an icon nor a folder: a widget. */
    protected View inflateItem(ItemInfo item) {
        if (item instanceof LauncherAppWidgetInfo) {
            return inflateAppWidget((LauncherAppWidgetInfo) item);
        }
        return null;
    }

    /**
     * The host view of a loaded widget; a widget whose provider is gone is removed from the
     * database and gets no view.
     */
    protected View inflateAppWidget(LauncherAppWidgetInfo item) {
        // A launcher-provided widget has no id of the system's: its provider is the one the
        // loader found for it.
        LauncherAppWidgetProviderInfo appWidgetInfo = !item.isCustomWidget()
                ? mAppWidgetManager.getLauncherAppWidgetInfo(item.appWidgetId)
                : item.providerInfo == null ? null
                : LauncherAppWidgetProviderInfo.fromProviderInfo(this, item.providerInfo);
        if (appWidgetInfo == null) {
            Log.w(TAG, "Removing widget without provider: " + item);
            getModelWriter().deleteItemFromDatabase(item);
            return null;
        }
        item.providerInfo = appWidgetInfo;
        AppWidgetHostView view = mAppWidgetHost.createView(this, item.appWidgetId, appWidgetInfo);
        prepareAppWidget(view, item);
        return view;
    }

    /** Ties the widget's view to its item, so that a tap or a drag finds the item. */
    protected void prepareAppWidget(AppWidgetHostView hostView, LauncherAppWidgetInfo item) {
        hostView.setTag(item);
        hostView.setFocusable(true);
        hostView.setOnFocusChangeListener(mFocusHandler);
    }

    /**
     * Places the picked widget at its cell: binds a new widget id to its provider, then adds it
     * (after its configuration activity, when it has one).
     */
    protected void addAppWidgetFromDrop(PendingAddWidgetInfo info) {
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        WidgetAddFlowHandler addFlowHandler = new WidgetAddFlowHandler(info.info);
        if (mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.info)) {
            addAppWidgetImpl(appWidgetId, info, null, addFlowHandler, 0);
        } else {
            Log.w(TAG, "Not allowed to bind widget " + info.info.provider);
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
        }
    }

    /** Adds the widget now, or once its configuration activity returns. */
    protected void addAppWidgetImpl(int appWidgetId, ItemInfo info, AppWidgetHostView boundWidget,
            WidgetAddFlowHandler addFlowHandler, int delay) {
        if (!addFlowHandler.startConfigActivity(this, appWidgetId, info,
                REQUEST_CREATE_APPWIDGET)) {
            completeAddAppWidget(appWidgetId, info, boundWidget,
                    addFlowHandler.getProviderInfo(this));
        }
    }

    /** Writes the widget to the database and puts its view at the item's cell. */
    protected void completeAddAppWidget(int appWidgetId, ItemInfo info, AppWidgetHostView hostView,
            LauncherAppWidgetProviderInfo appWidgetInfo) {
        if (appWidgetInfo == null) {
            appWidgetInfo = mAppWidgetManager.getLauncherAppWidgetInfo(appWidgetId);
        }
        if (appWidgetInfo == null) {
            return;
        }
        LauncherAppWidgetInfo launcherInfo =
                new LauncherAppWidgetInfo(appWidgetId, appWidgetInfo.provider);
        launcherInfo.spanX = info.spanX;
        launcherInfo.spanY = info.spanY;
        launcherInfo.minSpanX = info.minSpanX;
        launcherInfo.minSpanY = info.minSpanY;
        launcherInfo.user = appWidgetInfo.getProfile();
        launcherInfo.providerInfo = appWidgetInfo;
        getModelWriter().addItemToDatabase(launcherInfo, info.container, info.screenId,
                info.cellX, info.cellY);
        if (hostView == null) {
            hostView = mAppWidgetHost.createView(this, appWidgetId, appWidgetInfo);
        }
        prepareAppWidget(hostView, launcherInfo);
        mWorkspace.addInScreen(hostView, launcherInfo);
    }

    /** Adds the picked item at the given cell of the container. */
    public void addPendingItem(PendingAddItemInfo info, int container, int screenId,
            int[] cell, int spanX, int spanY) {
        info.container = container;
        info.screenId = screenId;
        if (cell != null) {
            info.cellX = cell[0];
            info.cellY = cell[1];
        }
        info.spanX = spanX;
        info.spanY = spanY;
        if (info instanceof PendingAddWidgetInfo) {
            addAppWidgetFromDrop((PendingAddWidgetInfo) info);
        } else {
            throw new IllegalStateException("Unknown item type: " + info.itemType);
        }
    }

    /**
     * Inflates the search widget on the pages again, so that it shows what the host receives
     * once it listens; {@code force} also replaces a view that shows already.
     */
    protected void inflateSearchWidgetBox(boolean force) {
        ArrayList<ItemInfo> searchWidgets = new ArrayList<>();
        ArrayList<View> views = new ArrayList<>();
        mWorkspace.mapOverItems((info, view) -> {
            if (info instanceof LauncherAppWidgetInfo
                    && ((LauncherAppWidgetInfo) info).providerName != null
                    && OppoLauncherProvider.GLOBAL_SEARCH_WIDGET_INTENT.equals(
                    ((LauncherAppWidgetInfo) info).providerName.flattenToString())
                    && (force || !(view instanceof AppWidgetHostView))) {
                searchWidgets.add(info);
                views.add(view);
            }
            return false;
        });
        for (int i = 0; i < searchWidgets.size(); i++) {
            View view = inflateAppWidget((LauncherAppWidgetInfo) searchWidgets.get(i));
            if (view != null) {
                mWorkspace.removeWorkspaceItem(views.get(i));
                mWorkspace.addInScreen(view, searchWidgets.get(i));
            }
        }
    }

    /** Runs the executor's tasks once the bound first page has been drawn. */
    public void executeOnNextDraw(ViewOnDrawExecutor executor) {
        clearPendingBinds();
        mPendingExecutor = executor;
        executor.attachTo(mDragLayer);
    }

    /** Called when the first page is bound, before the other pages. */
    public void finishFirstPageBind(ViewOnDrawExecutor executor) {
        if (executor != null) {
            executor.onLoadAnimationCompleted();
        }
    }

    /** Called when all items are bound: the workspace shows {@code pageBoundFirst}. */
    public void finishBindingItems(int pageBoundFirst) {
        setWorkspaceLoading(false);
        if (pageBoundFirst >= 0 && pageBoundFirst < mWorkspace.getChildCount()) {
            mWorkspace.setCurrentPage(pageBoundFirst);
        }
        mSynchronouslyBoundPage = -1;
        mFinishBind = true;
        InstallShortcutReceiver.disableAndFlushInstallQueue(InstallShortcutReceiver.FLAG_LOADER_RUNNING, this);
    }

    /** Apps added after the load, to be put on the workspace where the mode does so. */
    public void bindAppsAddedToWorkspace(ArrayList<AppInfo> apps) { }

    @Override
    public void preAddApps() { }

    /** Shows the apps' new icons and labels on their items. */
    @Override
    public void bindWorkspaceItemsChanged(ArrayList<WorkspaceItemInfo> updated) {
        if (!updated.isEmpty()) {
            mWorkspace.updateShortcuts(updated);
        }
    }

    /** Inflates again the widgets whose restore went on. */
    @Override
    public void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> widgets) {
        for (LauncherAppWidgetInfo widget : widgets) {
            View oldView = mWorkspace.getHomescreenIconByItemId(widget.id);
            View view = inflateAppWidget(widget);
            if (oldView != null && view != null) {
                mWorkspace.removeWorkspaceItem(oldView);
                mWorkspace.addInScreen(view, widget);
            }
        }
    }

    @Override
    public void bindRestoreItemsChange(HashSet<ItemInfo> updates) {
        mWorkspace.updateRestoreItems(updates);
    }

    @Override
    public void bindDeepShortcutMap(HashMap<ComponentKey, Integer> deepShortcutMap) { }

    /** Hands all apps to the drawer. */
    @Override
    public void bindAllApplications(AppInfo[] apps, int flags) {
        mAppsView.getAppsStore().setApps(apps, flags);
    }

    /** Hands the widgets to the pickers. */
    @Override
    public void bindAllWidgets(ArrayList<WidgetListRowEntry> widgets) {
        mPopupDataProvider.setAllWidgets(widgets);
    }

    @Override
    public void bindAppsAddedOrUpdated(ArrayList<AppInfo> apps) {
        DrawAppSortManagerUtil.bindAppAddOrUpdate(this, apps);
        mAppsView.getAppsStore().addOrUpdateApps(apps);
    }

    @Override
    public void bindAppInfosRemoved(ArrayList<AppInfo> appInfos) {
        DrawAppSortManagerUtil.bindAppRemove(this, appInfos);
        mAppsView.getAppsStore().removeApps(appInfos);
    }

    /**
     * Redraws the notification dots of the icons whose app {@code updatedDots} matches, and of the
     * folders that hold such an app: a folder's dot sums its apps' dots.
     */
    public void updateNotificationDots(Predicate<PackageUserKey> updatedDots) {
        mWorkspace.mapOverItems((info, view) -> {
            if (view instanceof BubbleTextView && info != null
                    && updatedDots.test(PackageUserKey.fromItemInfo(info))) {
                ((BubbleTextView) view).applyDotState(info, true);
            } else if (view instanceof FolderIcon && info instanceof FolderInfo
                    && ((FolderInfo) info).contents.stream().anyMatch(item ->
                    item.getTargetComponent() != null
                            && updatedDots.test(PackageUserKey.fromItemInfo(item)))) {
                ColorFolderDotInfo folderDotInfo = new ColorFolderDotInfo();
                for (WorkspaceItemInfo item : ((FolderInfo) info).contents) {
                    if (!ColorAppFilter.isHideDot(this, item.getTargetComponent())) {
                        folderDotInfo.addDotInfo(getDotInfoForItem(item));
                    }
                }
                ((FolderIcon) view).setDotInfo(folderDotInfo);
            }
            return false;
        });
    }

    /** Re-inflates the widgets that were bound while the user was locked. */
    public void rebindWidgetsWhenUserUnlocked(ArrayList<LauncherAppWidgetInfo> widgets) { }

    /** Removes the widget of {@code provider}; returns whether it did. */
    public boolean bindAppWidgetRemove(String provider) {
        return false;
    }

    /** Binds a widget added after the load; returns whether it did. */
    public boolean bindAppWidgetAdd(IntArray newScreens, LauncherAppWidgetInfo info,
            boolean needSnapToPage) {
        return false;
    }

    /** Called when the model wrote an update or a delete to the database. */
    public void notifyDatabaseUpdateOrDeleteAction() { }

    /** Called when the uninstall of {@code packageName} for {@code user} has ended. */
    public void notifyUninstallEndAction(String packageName, UserHandle user) { }

    /** Removes the items that {@code matcher} matches, for example those of an app removed. */
    public void bindWorkspaceComponentsRemoved(ItemInfoMatcher matcher) {
        mWorkspace.removeItemsByMatcher(matcher);
        mDragController.onAppsRemoved(matcher);
    }

    /** Takes the device profile again from the grid, for example after the insets changed. */
    public void updateDeviceProfile() {
        initDeviceProfile(mIdp);
        dispatchDeviceProfileChanged();
    }

    /**
     * Allows or stops resizing widgets by touch; stopping it closes the resize frame that is
     * open.
     */
    public void setWidgetTouchResizeEnable(boolean enable) {
        mWidgetTouchResizeEnabled = enable;
        if (!enable) {
            AbstractFloatingView.closeOpenViews(this, false,
                    AbstractFloatingView.TYPE_WIDGET_RESIZE_FRAME);
        }
    }

    public boolean isWidgetTouchResizeEnabled() {
        return mWidgetTouchResizeEnabled;
    }

    /** Sets the -1 screen that scrolling left past the first page pulls in. */
    public void setLauncherOverlay(LauncherOverlayManager.LauncherOverlay overlay) {
        mWorkspace.setLauncherOverlay(overlay);
    }

    /** Whether the -1 screen is being scrolled in. */
    public boolean isOverlayScrolling() {
        return mWorkspace.isOverlayScrolling();
    }

    /** The controllers that the drag layer gives the touches to, in order. */
    public TouchController[] createTouchControllers() {
        return new TouchController[] {getDragController()};
    }

    /** Refreshes the apps that all apps suggests; this launcher suggests none. */
    public void tryAndUpdatePredictedApps(ArrayList<ComponentName> removeQueueApps) { }

    /** Whether the latest move between states started from {@code state}. */
    public boolean isFromState(LauncherState state) {
        return mStateManager.getLastColorState() == state;
    }

    @Override
    public StateManager<LauncherState> getStateManager() {
        return mStateManager;
    }

    @Override
    protected void collectStateHandlers(List<StateHandler> out) {
        out.add(mAllAppsController);
        out.add(mWorkspace);
        if (mOverviewPanel instanceof StateHandler) {
            out.add((StateHandler) mOverviewPanel);
        }
    }

    @Override
    public void onStateSetStart(LauncherState state) {
        super.onStateSetStart(state);
        // Compared with the state last enabled, not the last settled one: a move that was
        // cancelled before it settled (HOME's move to NORMAL) still enabled its state.
        if (mEnabledLauncherState != state) {
            mEnabledLauncherState.onStateDisabled(this);
            state.onStateEnabled(this);
            mEnabledLauncherState = state;
        }
    }

    @Override
    public void onStateSetEnd(LauncherState state) {
        super.onStateSetEnd(state);
        state.onStateTransitionEnd(this);
        if (mPrevLauncherState != state && mPrevLauncherState instanceof ColorBaseLauncherState) {
            ((ColorBaseLauncherState) mPrevLauncherState).onStateDisableTransitionEnd(this);
        }
        mPrevLauncherState = state;
    }

    @Override
    public <T extends View> T getOverviewPanel() {
        return (T) mOverviewPanel;
    }

    @Override
    public LauncherRootView getRootView() {
        return mLauncherView;
    }

    @Override
    public ColorDragLayer getDragLayer() {
        return mDragLayer;
    }

    /** The launcher behind a view's activity context. */
    public static Launcher cast(ActivityContext activityContext) {
        return (Launcher) activityContext;
    }

    public ColorWorkspace getWorkspace() {
        return mWorkspace;
    }

    public ColorHotseat getHotseat() {
        return mHotseat;
    }

    public ColorLauncherModel getModel() {
        return mModel;
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    /** The widgets that the model bound, for the pickers. */
    public PopupDataProvider getPopupDataProvider() {
        return mPopupDataProvider;
    }

    public View.AccessibilityDelegate getAccessibilityDelegate() {
        return mAccessibilityDelegate;
    }

    public AllAppsTransitionController getAllAppsController() {
        return mAllAppsController;
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    /** Whether the drawer's grid shows the marks for choosing several apps at once. */
    public boolean isAllAppsViewInSelectState() {
        if (mAppsView == null || mAppsView.getActiveRecyclerView() == null) {
            return false;
        }
        Object adapter = mAppsView.getActiveRecyclerView().getAdapter();
        return adapter instanceof AllAppsGridAdapter
                && ((AllAppsGridAdapter) adapter).isShowSelectedView();
    }

    public DragController getDragController() {
        return mDragController;
    }

    public boolean isWorkspaceLoading() {
        return mWorkspaceLoading;
    }

    protected void setWorkspaceLoading(boolean workspaceLoading) {
        mWorkspaceLoading = workspaceLoading;
    }

    /**
     * Returns whether the view is the dock's cell layout.
     */
    public boolean isHotseatLayout(View layout) {
        Hotseat hotseat = getHotseat();
        return hotseat != null && layout != null && layout == hotseat;
    }

    /**
     * Returns the CellLayout of the specified container at the specified screen.
     */
    public CellLayout getCellLayout(int container, int screenId) {
        return (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT)
                ? getHotseat() : getWorkspace().getScreenWithId(screenId);
    }

    /**
     * Creates a view representing a shortcut inflated from the specified resource.
     */
    public View createShortcut(ViewGroup parent, WorkspaceItemInfo info) {
        BubbleTextView favorite = (BubbleTextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_icon, parent, false);
        favorite.applyFromWorkspaceItem(info);
        favorite.setOnClickListener(getItemOnClickListener());
        favorite.setOnFocusChangeListener(null);
        return favorite;
    }

    /** What a tap on an item does: launch it. */
    public View.OnClickListener getItemOnClickListener() {
        return ItemClickHandler.INSTANCE;
    }

    /**
     * Creates and adds new folder to CellLayout
     */
    public FolderIcon addFolder(CellLayout layout, int container, final int screenId, int cellX,
            int cellY) {
        return addFolder(layout, container, screenId, cellX, cellY, "");
    }

    /**
     * Creates and adds a new folder of the given name to CellLayout
     */
    public FolderIcon addFolder(CellLayout layout, int container, final int screenId, int cellX,
            int cellY, CharSequence title) {
        final FolderInfo folderInfo = new FolderInfo();
        // The folder is stored under the name that it shows.
        folderInfo.title = FolderNameHelper.getDisplayName(this, title);

        // Update the model
        getModelWriter().addItemToDatabase(folderInfo, container, screenId, cellX, cellY);

        // Create the view
        FolderIcon newFolder = ColorFolderIcon.fromXml(R.layout.folder_icon, this, layout,
                folderInfo);
        getWorkspace().addInScreen(newFolder, folderInfo);
        // Force measure the new folder icon
        CellLayout parent = getWorkspace().getParentCellLayoutForView(newFolder);
        parent.getShortcutsAndWidgets().measureChild(newFolder);
        return newFolder;
    }

    /**
     * The dot of the item's app. The launcher itself keeps no notifications; a launcher that
     * reads the badge provider answers with its dots.
     */
    public DotInfo getDotInfoForItem(ItemInfo info) {
        return null;
    }

    /** The entries that an item's long-press menu may offer. */
    public java.util.stream.Stream<SystemShortcut.Factory> getSupportedShortcuts() {
        return java.util.stream.Stream.of(SystemShortcut.APP_INFO, SystemShortcut.INSTALL);
    }

    /** The view's bounds on the screen. */
    public android.graphics.Rect getViewBounds(View v) {
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        return new android.graphics.Rect(pos[0], pos[1], pos[0] + v.getWidth(),
                pos[1] + v.getHeight());
    }

    public ModelWriter getModelWriter() {
        if (mModelWriter == null) {
            mModelWriter = mModel.getWriter(mDeviceProfile.isVerticalBarLayout(), true);
        }
        return mModelWriter;
    }

    public static Launcher getLauncher(android.content.Context context) {
        return fromContext(context);
    }

    /**
     * Keeps workspace icons that no page shows any more for reuse, so that binding a page does
     * not inflate every icon again.
     */
    public static class BubbleTextViewPool {
        private final Launcher mLauncher;
        private final ArrayList<BubbleTextView> mViews = new ArrayList<>();

        BubbleTextViewPool(Launcher launcher) {
            mLauncher = launcher;
        }

        /** A kept icon, or a newly inflated one when none is kept. */
        public BubbleTextView getView() {
            if (!mViews.isEmpty()) {
                return mViews.remove(mViews.size() - 1);
            }
            return (BubbleTextView) LayoutInflater.from(mLauncher).inflate(R.layout.app_icon,
                    mLauncher.mWorkspace, false);
        }

        /** Keeps {@code view}, which no page shows any more. */
        public void recycle(BubbleTextView view) {
            if (view.getParent() == null) {
                mViews.add(view);
            }
        }
    }
}
