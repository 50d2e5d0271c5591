/*
 * Runs the home screen shown while super power-save mode is active: a three-column grid of chosen
 * apps, with tip placeholders in the empty slots. The launcher model's loader drives it through
 * BgDataModel.Callbacks. Desktop, all-apps, added or updated and removed apps feed mAppInfoList,
 * which is rebuilt into mWorkSpaceAppList; most other callbacks only log. mWorkSpaceAppList is
 * shared with the grid adapter and pushed to SuperPowerModeManager after each change, and a slot
 * at cell (x, y) lives at list index x + y * 3. Normal mode offers exit and adding apps through a
 * select-app activity; edit mode selects and removes apps, persisting each slot by cell.
 */
package com.oppo.launcher.superPowerSave;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.support.v7.app.AlertDialog;

import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.ViewOnDrawExecutor;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.widget.WidgetListRowEntry;
import com.color.support.util.ColorThemeOverlay;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.mode.DisplayDensityUtils;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveAppsManager;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveItemInfo;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveModelItemInfo;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveModelWriter;
import com.oppo.launcher.superPowerSave.utils.SuperPowerSaveUtils;
import com.oppo.launcher.superPowerSave.view.SuperPowerSaveHomeAppsAdapter;
import com.oppo.launcher.util.ClickUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Serves as the loader's callback target and as the adapter's edit-mode and selection callbacks,
 * so the grid and this activity share the same list and selection state.
 */
public class SuperPowerSaveModeLauncher extends AppCompatActivity
        implements View.OnClickListener, BgDataModel.Callbacks,
        ActivityContext, SuperPowerSaveHomeAppsAdapter.EnterEditModeCallback,
        SuperPowerSaveHomeAppsAdapter.RemoveSelectedAppCallback {
    private static final String TAG = "SuperPowerSaveModeLauncher.";
    /**
     * Intent extra keys shared with the select-app activity: the tapped cell goes out with the
     * request and comes back with the result, together with the chosen component and user id.
     */
    public static final String CLICK_POSITION_X = "CLICK_X";
    public static final String CLICK_POSITION_Y = "CLICK_Y";
    /**
     * Carries the apps already placed in the grid, as package, class and user id.
     */
    public static final String FILTER_PACKAGE_LIST = "FILTER_PACKAGE_LIST";
    public static final String CLICK_APP_INFO_COMPONENT = "CLICK_APP_INFO_COMPONENT";
    public static final String CLICK_APP_USER_IDENTIFIER = "CLICK_APP_USER_IDENTIFIER";

    /**
     * Request code sent by startSelectAppActivity; onActivityResult acts only on this code paired
     * with SAVE_MODE_SELECT_APP_RESULT_CODE.
     */
    public static final int SAVE_MODE_LAUNCHER_REQUEST_CODE = 100;
    public static final int SAVE_MODE_SELECT_APP_RESULT_CODE = 101;
    /**
     * Passed as the argument to dismissSplitScreenMode in onCreate.
     */
    private static final int SPLIT_SCREEN_FROM_SUPER_POWER = 6;

    /**
     * Exit confirmation dialog, created on first use and discarded on multi-window changes so the
     * next showAlertDialog builds it again.
     */
    private AlertDialog mAlertDialog;
    private LinearLayout mNavigationTool;
    private RecyclerView mAppsRecycleView;
    private SuperPowerSaveHomeAppsAdapter mSuperPowerSaveHomeAppsAdapter;

    private TextView mComplete;
    private TextView mSelectAll;
    private TextView mAvailableTime;
    private ImageView mEdit;
    private ImageView mExit;
    private Button mBottomBtn;

    /**
     * Backing list of the grid adapter, one entry per slot; entries with view type 0 are placed
     * apps, and removing an app puts a tip item in its slot so the size and the other indices stay
     * fixed.
     */
    private List<SuperPowerSaveItemInfo> mWorkSpaceAppList =
            Collections.synchronizedList(new ArrayList<SuperPowerSaveItemInfo>());
    /**
     * Latest app list from the loader; stays null until a bind callback stores one.
     */
    private ArrayList<AppInfo> mAppInfoList = null;
    /**
     * Apps picked in edit mode; the bottom remove button is enabled only while this is non-empty.
     */
    private ArrayList<SuperPowerSaveItemInfo> mSelectedList
            = new ArrayList<SuperPowerSaveItemInfo>();
    /**
     * Number of placed apps, recomputed after each add or remove and persisted through
     * SuperPowerSaveModelWriter.
     */
    private int mAppCount;
    private boolean mIsEditMode = false;
    /**
     * True while the select-all label reads deselect-all, so the next tap clears the selection
     * instead of selecting everything.
     */
    private boolean mSelectAllFlag = false;
    /**
     * Set only at the end of a full onCreate in power-save mode; resetDataState does nothing
     * before that.
     */
    private boolean mIsInit = false;
    /**
     * Guards the observer so onStart and onStop never register or unregister it twice.
     */
    private boolean mHasRegisterAvailableTimeObserver = false;

    /**
     * Elapsed realtime at onCreate; the exit path reports the difference as usage time.
     */
    private long mStartTime;
    private LauncherAppState mLauncherAppState;
    private ColorLauncherModel mEnergySaveLauncherModel;
    private SuperPowerSaveAppsManager mSuperPowerSaveAppsManager;

    /**
     * The Handler is created with the activity, so onChange runs on that thread and can update the
     * available-time text directly.
     */
    private ContentObserver mSuperPowerModeAvailableTimeObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.d(TAG, "onChange , super_powersave_available_Time = "
                    + SuperPowerSaveUtils.getSuperPowerModeAvailableTime(SuperPowerSaveModeLauncher.this)
                    + " selfChange = " + selfChange);
            updateAvailableTime();
        }
    };

    /**
     * Called from onStart; it registers only once for that system setting (no descendant URIs) and
     * refreshes the text every time, so the value is current even when no change arrives while
     * stopped.
     */
    private void registerSuperPowerAvailableTimeObserver() {
        DebugLog.d(TAG, "registerSuperPowerAvailableTimeObserver.");
        try {
            if (!mHasRegisterAvailableTimeObserver) {
                getContentResolver().registerContentObserver(Settings.System.getUriFor(
                                "remain_time_on_super_powersave"),
                        false, mSuperPowerModeAvailableTimeObserver);
                mHasRegisterAvailableTimeObserver = true;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "registerSuperPowerAvailableTimeObserver e = " + e);
        }
        updateAvailableTime();
    }

    /**
     * Paired with onStop, so the observer is active only while the activity is visible.
     */
    private void unregisterSuperPowerAvailableTimeObserver() {
        DebugLog.d(TAG, "unregisterSuperPowerAvailableTimeObserver.");
        try {
            if (mHasRegisterAvailableTimeObserver) {
                getContentResolver().unregisterContentObserver(mSuperPowerModeAvailableTimeObserver);
                mHasRegisterAvailableTimeObserver = false;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "unregisterSuperPowerAvailableTimeObserver e = " + e);
        }
    }

    /**
     * Back only leaves edit mode; super is never called, so in normal mode back does nothing and
     * the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (mIsEditMode) {
            changeToNormalMode();
        }
    }

    /**
     * Receives clicks from the two buttons in the exit dialog's layout; the title-bar exit icon
     * shares the exit id but has its own listener set in initUI.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                mAlertDialog.dismiss();
                break;
            case R.id.exit:
                boolean canExit = SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).exitable();
                DebugLog.d(TAG, "onClick, canExit = " + canExit);
                // When the manager reports the mode cannot be exited, the dialog closes and a
                // toast explains it, leaving the mode running.
                if (!canExit) {
                    mAlertDialog.dismiss();
                    Toast.makeText(this, R.string.super_power_can_not_exit_toast,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Detaches this activity from the model before the manager exits the mode, then
                // records usage time: started at 10,000 ms and exited at 70,000 ms reports 60,000
                // ms.
                mEnergySaveLauncherModel.removeCallbacksOnSuperPowerExit(this);
                SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).exit(this);
                mAlertDialog.dismiss();
                LauncherStatistics.getInstance(SuperPowerSaveModeLauncher.this)
                        .statsSuperPowerSaveUsageTime(SystemClock.elapsedRealtime() - mStartTime);
                LauncherStatistics.getInstance(SuperPowerSaveModeLauncher.this).statsCloseSuperPowerSaveModeBattery(SuperPowerSaveUtils.getSystemBattery(SuperPowerSaveModeLauncher.this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCreate");
        ColorThemeOverlay.getInstance().applyThemeOverlays(this);
        mStartTime = SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);

        if (!SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).isInSuperPowerMode()) {
            if (!SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).exitLauncherSystem()) {
                SuperPowerModeManager
                        .getInstance(SuperPowerSaveModeLauncher.this).exitSuperPowerMode(this, true);
            }
            return;
        }
        // Error is caught as well as Exception, so a missing or failing split-screen call at
        // runtime is logged and does not abort onCreate.
        try {
            OplusSplitScreenManager.getInstance().
                    dismissSplitScreenMode(SPLIT_SCREEN_FROM_SUPER_POWER);
        } catch (Exception | Error e) {
            DebugLog.e(TAG, "onCreate: dismissSplitScreenMode error = " + e);
        }
        // Java binds & tighter than |, so this is (current & ~LIGHT_STATUS_BAR) | LAYOUT_STABLE |
        // LAYOUT_HIDE_NAVIGATION: dark status-bar icons, with the layout extending under the
        // navigation bar.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(getWindow()
                        .getDecorView()
                        .getSystemUiVisibility()
                        & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Density is reset before setContentView, so the layout inflates at the default display
        // density.
        setDefaultDisplay(this);
        setContentView(R.layout.super_power_save_launcher_layout);
        initData();
        initUI();

        // Order matters: the apps manager must exist before the loader binds, because initApps
        // skips building the grid when it is null. The loaded flags are cleared so startLoader
        // runs a fresh load, and finishBindingItems later sets all-apps-loaded back to true.
        mLauncherAppState = LauncherAppState.getInstance(this);
        mEnergySaveLauncherModel = mLauncherAppState.setSuperPowerSaveLauncher(this);
        mSuperPowerSaveAppsManager = new SuperPowerSaveAppsManager(this);
        mEnergySaveLauncherModel.resetLoadedFlag();
        SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).setAllAppsLoaded(false);
        mEnergySaveLauncherModel.startLoader();

        SuperPowerModeManager.getInstance(this).resetErrorState();
        LauncherStatistics.getInstance(SuperPowerSaveModeLauncher.this).statsOpenSuperPowerSaveModeBattery(SuperPowerSaveUtils.getSystemBattery(SuperPowerSaveModeLauncher.this));
        mIsInit = true;
    }

    /**
     * Clears the light status-bar flag and adds FLAG_FORCE_NOT_FULLSCREEN to the window
     * attributes.
     */
    public void setWindowFlagsNotFullScreen() {
        View decorView = getWindow().getDecorView();

        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(
                visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * Reads the persisted count of placed apps into mAppCount.
     */
    private void initData() {
        mAppCount = SuperPowerSaveModelWriter.getSuperPowerSaveAppCount(this);
    }

    /**
     * Runs from onCreate and again on configuration changes outside edit mode; each run makes a
     * new adapter over the same mWorkSpaceAppList and re-attaches all listeners. The span of 3
     * must match the x + y * 3 index math used elsewhere.
     */
    private void initUI() {
        mAppsRecycleView = findViewById(R.id.super_power_save_apps_grid);
        mSuperPowerSaveHomeAppsAdapter = new SuperPowerSaveHomeAppsAdapter(this,
                mWorkSpaceAppList, this, this);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        initNavigationTool();
        mAppsRecycleView.setLayoutManager(manager);
        mAppsRecycleView.setAdapter(mSuperPowerSaveHomeAppsAdapter);
        mAppsRecycleView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        mComplete = (TextView) this.findViewById(R.id.complete);
        mComplete.setOnClickListener((View v) -> {
            changeToNormalMode();
        });
        mSelectAll = (TextView) this.findViewById(R.id.selectAll);
        // Select-all toggle. Turning it on marks every app item selected and rebuilds
        // mSelectedList from the items now selected (with four placed apps it holds four) and
        // enables remove only if at least one exists. Turning it off clears everything.
        mSelectAll.setOnClickListener((View v) -> {
            if (mSelectAllFlag) {
                mSelectAllFlag = false;
                mSelectedList.clear();
                mBottomBtn.setEnabled(false);
                changeAllAppSelectedStatus(false);
                mSelectAll.setText(
                        getResources()
                                .getString(
                                        R.string.super_power_save_select_all));
            } else {
                mSelectAllFlag = true;
                mSelectedList.clear();
                changeAllAppSelectedStatus(true);
                for (SuperPowerSaveItemInfo info : mWorkSpaceAppList) {
                    if (info.getViewType() == 0
                            && info.isSelected()) {
                        mSelectedList.add(info);
                    }
                }
                mSelectAll.setText(
                        getResources()
                                .getString(
                                        R.string.super_power_save_deselect_all));
                if (mSelectedList.size() > 0) {
                    mBottomBtn.setEnabled(true);
                }
            }
        });

        mAvailableTime = this.findViewById(R.id.available_time);
        mAvailableTime.setVisibility(View.VISIBLE);
        mAvailableTime.setTypeface(SuperPowerSaveUtils.getTextTypeface());
        // Shows the current value at once instead of waiting for the observer.
        updateAvailableTime();

        mEdit = (ImageView) this.findViewById(R.id.edit);
        mEdit.setOnClickListener((View v) -> {
            changeToEditMode();
        });

        mExit = (ImageView) this.findViewById(R.id.exit);
        // ClickUtils.shortClickable throttles repeated taps; edit mode is left before the dialog
        // opens, so its selection state does not linger.
        mExit.setOnClickListener((View v) -> {
            if (!ClickUtils.shortClickable()) {
                DebugLog.d(TAG, "short time, cant click exit button again.");
                return;
            }
            changeToNormalMode();
            showAlertDialog();
        });
    }

    /**
     * Clears the loaded flag, the model's all-apps list and the shared background data model, so
     * the next load starts empty; it does nothing before onCreate finished in power-save mode.
     */
    public void resetDataState() {
        DebugLog.d(TAG, "resetDataState, mIsInit = " + mIsInit);
        if (!mIsInit) {
            return;
        }
        if (mEnergySaveLauncherModel != null) {
            mEnergySaveLauncherModel.resetLoadedFlag();
        }

        if (mEnergySaveLauncherModel != null && mEnergySaveLauncherModel.getBgAllAppsList() != null) {
            mEnergySaveLauncherModel.getBgAllAppsList().clear();
        }
        mLauncherAppState.getModel().mBgDataModel.clear();
    }

    /**
     * The dialog is built once with the popup layout, whose exit and cancel buttons route to
     * onClick; show is skipped while it is already visible, so repeated calls open only one
     * dialog.
     */
    private void showAlertDialog() {
        DebugLog.d(TAG, "-- SuperPowerSaveModeLauncher,showAlertDialog --");
        if (mAlertDialog == null) {
            View popLayout = LayoutInflater.from(this).inflate(
                    R.layout.super_power_save_popupwindow_layout, null);
            popLayout.findViewById(R.id.exit).setOnClickListener(this);
            popLayout.findViewById(R.id.cancel).setOnClickListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mAlertDialog = builder
                    .c(popLayout)
                    .D()
                    .E();
        }
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    /**
     * The remove button is the first child of the navigation bar, which stays hidden until edit
     * mode. If the layout has no such bar, mBottomBtn stays null.
     */
    private void initNavigationTool() {
        mNavigationTool = (LinearLayout) findViewById(R.id.navigation_remove);
        if (mNavigationTool == null) {
            return;
        }
        mBottomBtn = (Button) mNavigationTool.getChildAt(0);
        mNavigationTool.setVisibility(View.GONE);

        // After removal the button is disabled because the selection is now empty; when no apps
        // remain the screen returns to normal mode, since changeToEditMode refuses an empty grid
        // anyway.
        mBottomBtn.setOnClickListener((View v) -> {
            if (mIsEditMode) {
                removeSelectedAllApps(mSelectedList);
                mBottomBtn.setEnabled(false);
                if (SuperPowerSaveUtils.getSuperPowerSaveAppCount(mWorkSpaceAppList) == 0) {
                    changeToNormalMode();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy");
    }

    /**
     * Closes without a transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.debug(TAG, "onNewIntent: intent: " + intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerSuperPowerAvailableTimeObserver();
    }

    /**
     * Redraws the grid on return, picking up changes made while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSuperPowerSaveHomeAppsAdapter != null) {
            mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterSuperPowerAvailableTimeObserver();
    }

    /**
     * This and the other callbacks that only log exist because the interface requires them; this
     * mode has no workspace pages or widgets to bind.
     */
    @Override
    public void clearPendingBinds() {
        DebugLog.d(TAG, "clearPendingBinds.");
    }

    @Override
    public void startBinding() {
        DebugLog.d(TAG, "startBinding.");
    }

    @Override
    public void bindItems(List<ItemInfo> shortcuts, boolean forceAnimateIcons) {
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.debug(TAG, "bindItems: " + shortcuts + "forceAnimateIcons: " + forceAnimateIcons);
        }
    }

    @Override
    public void bindScreens(IntArray orderedScreenIds) {
        DebugLog.debug(TAG, "bindScreens.");
    }

    @Override
    public void bindAllWidgets(ArrayList<WidgetListRowEntry> l) {
    }

    @Override
    public void bindPredictedItems(List<AppInfo> l, IntArray ids) {
    }

    @Override
    public void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> widgets) {

    }

    @Override
    public void finishFirstPageBind(ViewOnDrawExecutor executor) {
        DebugLog.debug(TAG, "finishFirstPageBind.");
    }

    /**
     * Marks loading complete in the manager, pairing with the false set in onCreate, then flushes
     * the queue of pending shortcut installs.
     */
    @Override
    public void finishBindingItems(int currentPage) {
        DebugLog.debug(TAG, "finishBindingItems: " + currentPage);
        SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).setAllAppsLoaded(true);
        InstallShortcutReceiver.disableAndFlushInstallQueue(2, this);
    }

    @Override
    public void executeOnNextDraw(ViewOnDrawExecutor executor) {

    }

    /**
     * Null or empty input becomes an empty list, so initApps still runs and the grid is built,
     * possibly with only placeholders.
     */
    @Override
    public void bindSuperPowerDesktopApps(ArrayList<AppInfo> desktopAppsList) {
        if (desktopAppsList == null || desktopAppsList.size() == 0) {
            desktopAppsList = new ArrayList<>();
        }
        DebugLog.d(TAG, "bindSuperPowerDesktopApps:" + desktopAppsList.size());
        mAppInfoList = desktopAppsList;
        initApps();
        DebugLog.d(TAG, "superpowerload - finish.");
    }

    /**
     * Copies the array into a list and forwards it; null or empty arrays give an empty list, which
     * the other overload ignores.
     */
    @Override
    public void bindAllApplications(AppInfo[] apps, int flags) {
        ArrayList<AppInfo> allApps = new ArrayList<>();
        if (apps != null && apps.length > 0) {
            for (AppInfo appInfo : apps) {
                allApps.add(appInfo);
            }
        }
        bindAllApplications(allApps);
    }


    /**
     * Only stores the list; the grid is not rebuilt here, and empty or null input keeps the
     * previous list.
     */
    public void bindAllApplications(ArrayList<AppInfo> appsList) {
        if (appsList == null || appsList.size() == 0) {
            return;
        }
        DebugLog.d(TAG, "bindAllApplications:" + appsList.size());
        mAppInfoList = appsList;
    }

    /**
     * Builds the slot list from mAppInfoList through the apps manager, then refreshes the view and
     * publishes the list to SuperPowerModeManager.
     */
    protected void initApps() {
        if (mSuperPowerSaveAppsManager != null) {
            mSuperPowerSaveAppsManager.buildWorkSpaceAppList(mAppInfoList, mWorkSpaceAppList);
        }
        updateAppsView();
        SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).setSuperPowerList(mWorkSpaceAppList);
    }

    /**
     * Each non-null app replaces its equal entry, moving it to the end of mAppInfoList. If a saved
     * slot at the app's cell has the same package, its class and title are updated, so an app
     * whose launch activity changed keeps its slot. The grid is then rebuilt.
     */
    @Override
    public void bindAppsAddedOrUpdated(ArrayList<AppInfo> apps) {
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "bindAppsAddedOrUpdated = " + apps);
        }
        if (apps == null || apps.size() <= 0) {
            return;
        }

        for (AppInfo appInfo : apps) {
            if (appInfo == null) {
                continue;
            }
            mAppInfoList.remove(appInfo);
            mAppInfoList.add(appInfo);
            if (appInfo.componentName != null) {
                SuperPowerSaveModelItemInfo savedItem =
                        SuperPowerSaveModelWriter.getItemFromSp(this, appInfo.cellX, appInfo.cellY);
                if (savedItem != null && TextUtils.equals(savedItem.packageName, appInfo.componentName.getPackageName())) {
                    savedItem.className = appInfo.componentName.getClassName();
                    savedItem.title = appInfo.title;
                    SuperPowerSaveModelWriter.addOrUpdateItemToSp(this, savedItem);
                }
            }
        }

        mSuperPowerSaveAppsManager.buildWorkSpaceAppList(mAppInfoList, mWorkSpaceAppList);
        updateAppsView();
    }

    /**
     * The manager gets the list on the calling thread; the adapter refresh and statistics are
     * posted with runOnUiThread, which runs them at once when already on the UI thread.
     */
    private void updateAppsView() {

        SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).setSuperPowerList(mWorkSpaceAppList);
        runOnUiThread(() -> {
            if (mSuperPowerSaveHomeAppsAdapter != null) {
                mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
            }
            LauncherStatistics.getInstance(getApplicationContext())
                    .statsSuperPowerSaveModeApps(mWorkSpaceAppList);
        });
    }

    @Override
    public void bindWorkspaceComponentsRemoved(ItemInfoMatcher matcher) {
        DebugLog.debug(TAG, "bindWorkspaceComponentsRemoved = " + matcher);
    }

    @Override
    public void preAddApps() {
        DebugLog.debug(TAG, "preAddApps.");
    }

    @Override
    public void bindAppsAdded(IntArray newScreens,
                              ArrayList<ItemInfo> addNotAnimated, ArrayList<ItemInfo> addAnimated) {
        DebugLog.debug(TAG, "bindAppsAdded：" + "addNotAnimated： " + addNotAnimated + " addAnimated； " + addAnimated);
    }

    @Override
    public void bindPromiseAppProgressUpdated(PromiseAppInfo app) {
        DebugLog.debug(TAG, "bindPromiseAppProgressUpdated = " + app);
    }

    @Override
    public void bindWorkspaceItemsChanged(ArrayList<WorkspaceItemInfo> updated) {
        DebugLog.debug(TAG, "bindWorkspaceItemsChange = " + updated);
    }

    @Override
    public void bindRestoreItemsChange(HashSet<ItemInfo> updates) {
        DebugLog.d(TAG, "bindRestoreItemsChange = " + updates);
    }

    /**
     * Drops the removed apps from the source list and rebuilds the grid, so their slots are
     * rebuilt from the remaining apps.
     */
    @Override
    public void bindAppInfosRemoved(ArrayList<AppInfo> appInfos) {
        DebugLog.d(TAG, "bindAppInfosRemoved = " + appInfos);
        mAppInfoList.removeAll(appInfos);
        initApps();
    }

    @Override
    public void onPageBoundSynchronously(int page) {
        DebugLog.debug(TAG, "onPageBoundSynchronously = " + page);
    }

    @Override
    public void bindDeepShortcutMap(HashMap<ComponentKey, Integer> deepShortcutMapCopy) {
        DebugLog.debug(TAG, "bindDeepShortcutMap = " + deepShortcutMapCopy);
    }

    /**
     * No drag layer exists in this activity, so callers get null.
     */
    @Override
    public BaseDragLayer getDragLayer() {
        return null;
    }

    /**
     * A null intent, item or user shows a toast and logs instead of launching. Two listed
     * messaging packages also get FLAG_ACTIVITY_CLEAR_TASK so they open as a fresh task; every
     * other app gets only NEW_TASK. Launch failures from a missing activity or a permission denial
     * become the same toast.
     */
    public void startActivitySafe(Intent intent, ItemInfo item) {
        Context context = this;
        UserHandle user = item == null ? UserHandle.CURRENT : item.user;
        if (intent == null || user == null || item == null) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            DebugLog.e(TAG, "Unable to launch. tag=" + item + " intent=" + intent);
            return;
        }
        if ("com.google.android.apps.messaging".equals(item.getOrderInfo2())
                || "com.android.mms".equals(item.getOrderInfo2())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivityAsUser(intent, user);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            DebugLog.e(TAG, "Unable to launch. tag=" + item + " intent=" + intent, e);
        }
    }

    /**
     * Lists every placed app as package, class and user id so the picker can filter them, and
     * sends the tapped cell so the result can name its slot. Any failure is only logged.
     */
    public void startSelectAppActivity(int clickX, int clickY) {
        try {
            ArrayList<SuperPowerSaveModelItemInfo> filterList = new ArrayList<>();
            for (SuperPowerSaveItemInfo saveItemInfo : mWorkSpaceAppList) {
                if (saveItemInfo.getViewType() == 0) {
                    SuperPowerSaveModelItemInfo itemInfo = new SuperPowerSaveModelItemInfo();
                    itemInfo.packageName = saveItemInfo.componentName.getPackageName();
                    itemInfo.className = saveItemInfo.componentName.getClassName();
                    itemInfo.userIdentifier = saveItemInfo.user.getIdentifier();
                    filterList.add(itemInfo);
                }
            }

            Intent intent = new Intent(this, SuperPowerSaveSelectAppActivity.class);
            intent.putExtra(CLICK_POSITION_X, clickX);
            intent.putExtra(CLICK_POSITION_Y, clickY);

            intent.putParcelableArrayListExtra(FILTER_PACKAGE_LIST, filterList);
            startActivityForResult(intent, SAVE_MODE_LAUNCHER_REQUEST_CODE);
        } catch (Exception e) {
            DebugLog.i(TAG, "startSelectAppActivity  e : " + e);
        }
    }

    /**
     * Outside edit mode, density and views are rebuilt for the new configuration; in edit mode
     * this is skipped so the current selection and visibility survive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!mIsEditMode) {
            setDefaultDisplay(this);
            initUI();
        }
    }

    /**
     * Window mode changes drop the dialog so it is rebuilt for the new window.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = null;
        }
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return mLauncherAppState.getInvariantDeviceProfile().getDeviceProfile(this);
    }

    /**
     * Only app items change; placeholders keep their state. The adapter refresh makes the
     * checkmarks match.
     */
    private void changeAllAppSelectedStatus(boolean selected) {
        if (mWorkSpaceAppList != null && mWorkSpaceAppList.size() > 0) {
            for (SuperPowerSaveItemInfo appInfo : mWorkSpaceAppList) {
                if (appInfo.getViewType() == 0) {
                    appInfo.setSelected(selected);
                }
            }
        }

        if (mSuperPowerSaveHomeAppsAdapter != null) {
            mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The item's current isSelected decides whether it joins or leaves mSelectedList; the first
     * selection enables remove and emptying the list disables it, then the select-all label is
     * recomputed.
     */
    @Override
    public void addSelectedApp(SuperPowerSaveItemInfo item) {
        if (item.isSelected()) {
            if (!mBottomBtn.isEnabled()) {
                mBottomBtn.setEnabled(true);
            }

            mSelectedList.add(item);
        } else {
            mSelectedList.remove(item);
            if (mSelectedList.size() == 0) {
                mBottomBtn.setEnabled(false);
            }
        }
        updateSelectedTitle();
    }

    /**
     * Consumes the list from its head until empty; the caller passes mSelectedList, so it ends up
     * cleared. Each app's slot index is cellX + cellY * 3 (cell (2,1) is index 5) and is swapped
     * for a tip item at the same cell, and its persisted entry is deleted. Afterwards the count is
     * recomputed and saved.
     */
    private void removeSelectedAllApps(ArrayList<SuperPowerSaveItemInfo> selectedAppList) {
        if (selectedAppList == null || selectedAppList.size() <= 0) {
            return;
        }
        while (selectedAppList.size() > 0) {
            SuperPowerSaveItemInfo saveItem = selectedAppList.get(0);
            if (mWorkSpaceAppList != null) {
                int pos = saveItem.cellX;
                int posY = saveItem.cellY;
                // the grid has three columns
                int index = pos + posY * 3;
                mWorkSpaceAppList.remove(index);
                selectedAppList.remove(saveItem);
                mWorkSpaceAppList.add(index, mSuperPowerSaveAppsManager.buildTipIconItem(pos, posY));
                SuperPowerSaveModelWriter.removeSharedPrefsItem(SuperPowerSaveModeLauncher.this, pos, posY);
            }
        }

        if (mSuperPowerSaveHomeAppsAdapter != null) {
            mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
        }

        SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).setSuperPowerList(mWorkSpaceAppList);
        LauncherStatistics.getInstance(SuperPowerSaveModeLauncher.this).statsSuperPowerSaveModeApps(mWorkSpaceAppList);
        mAppCount = SuperPowerSaveUtils.getSuperPowerSaveAppCount(mWorkSpaceAppList);
        SuperPowerSaveModelWriter.setSuperPowerSaveAppCount(SuperPowerSaveModeLauncher.this, mAppCount);
    }


    /**
     * Edit mode is left first on any result. Only the select-app request with its success code is
     * processed, and a missing or unreadable component ends it early.
     */
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIsEditMode) {
            changeToNormalMode();
        }
        if (requestCode == SAVE_MODE_LAUNCHER_REQUEST_CODE
                && resultCode == SAVE_MODE_SELECT_APP_RESULT_CODE) {
            ComponentName selectedApp;
            try {
                selectedApp = (ComponentName) data.getParcelableExtra(CLICK_APP_INFO_COMPONENT);
            } catch (Exception e) {
                DebugLog.d(TAG, "data.getParcelableExtra exception :" + e.getMessage());
                return;
            }
            int changedX = data.getIntExtra(CLICK_POSITION_X, -1);
            int changedY = data.getIntExtra(CLICK_POSITION_Y, -1);
            int identifier = data.getIntExtra(CLICK_APP_USER_IDENTIFIER, 0);

            SuperPowerSaveItemInfo saveItemInfo =
                    mSuperPowerSaveAppsManager.findMatchItem(selectedApp, identifier, mAppInfoList);
            // Nothing is placed when no loaded app matches or an equal entry is already in the
            // grid, which keeps one slot per app.
            if (saveItemInfo == null || mWorkSpaceAppList.contains(saveItemInfo)) {
                DebugLog.d(TAG, "onActivityResult saveItemInfo is null or has exist same app, just return");
                return;
            }
            saveItemInfo.cellX = changedX;
            saveItemInfo.cellY = changedY;
            saveItemInfo.setViewType(0);
            // Same cell-to-index rule as removal: cell (1,2) replaces the entry at index 7,
            // keeping the list size unchanged.
            int index = changedX + changedY * 3;
            mWorkSpaceAppList.remove(index);
            mWorkSpaceAppList.add(index, saveItemInfo);
            mAppCount = SuperPowerSaveUtils.getSuperPowerSaveAppCount(mWorkSpaceAppList);
            SuperPowerSaveModelWriter.setSuperPowerSaveAppCount(SuperPowerSaveModeLauncher.this, mAppCount);

            LauncherStatistics.getInstance(SuperPowerSaveModeLauncher.this).statsSuperPowerSaveModeApps(mWorkSpaceAppList);
            mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
            // The new slot is persisted only when a component came back, so the app stays at that
            // cell on the next load.
            if (selectedApp != null) {
                SuperPowerSaveModelItemInfo savedItem = SuperPowerSaveAppsManager.generateSpecialDefaultItem(
                        selectedApp.getPackageName(), selectedApp.getClassName(), identifier,
                        changedX, changedY);
                SuperPowerSaveModelWriter.addOrUpdateItemToSp(this, savedItem);
            }
            SuperPowerModeManager.getInstance(SuperPowerSaveModeLauncher.this).setSuperPowerList(mWorkSpaceAppList);
        }
    }

    @Override
    public void enterEditMode() {
        changeToEditMode();
    }


    /**
     * Resets every piece of edit state together: visibility, flags, the selection and item marks.
     * It needs the views from initUI, so it cannot run before onCreate set them up.
     */
    private void changeToNormalMode() {
        mAvailableTime.setVisibility(View.VISIBLE);
        mComplete.setVisibility(View.GONE);
        mSelectAll.setVisibility(View.GONE);
        mNavigationTool.setVisibility(View.GONE);
        mEdit.setVisibility(View.VISIBLE);
        mExit.setVisibility(View.VISIBLE);
        mIsEditMode = false;
        mSelectAllFlag = false;
        mSelectedList.clear();
        mBottomBtn.setEnabled(false);
        mSuperPowerSaveHomeAppsAdapter.setEditMode(false);
        changeAllAppSelectedStatus(false);
    }

    /**
     * Refuses to start when no apps are placed, since there would be nothing to select.
     */
    private void changeToEditMode() {
        if (SuperPowerSaveUtils.getSuperPowerSaveAppCount(mWorkSpaceAppList) == 0) {
            DebugLog.d(TAG, "changeToEditMode, no saved item, return");
            return;
        }
        mAvailableTime.setVisibility(View.GONE);
        mComplete.setVisibility(View.VISIBLE);
        mSelectAll.setVisibility(View.VISIBLE);
        mSelectAll.setText(getString(R.string.super_power_save_select_all));
        mNavigationTool.setVisibility(View.VISIBLE);
        mEdit.setVisibility(View.GONE);
        mExit.setVisibility(View.GONE);
        mSelectedList.clear();
        mBottomBtn.setEnabled(false);
        mIsEditMode = true;
        mSelectAllFlag = false;
        mSuperPowerSaveHomeAppsAdapter.setEditMode(true);
        changeAllAppSelectedStatus(false);
    }

    /**
     * Counts the app items and compares with the selection: four apps with four selected shows
     * deselect-all and sets the flag, and three of four shows select-all.
     */
    private void updateSelectedTitle() {
        if (mSelectAll != null) {
            int size = 0;
            if (mWorkSpaceAppList != null && mWorkSpaceAppList.size() > 0) {
                for (int i = 0; i < mWorkSpaceAppList.size(); i++) {
                    if (mWorkSpaceAppList.get(i).getViewType() == 0) {
                        size++;
                    }
                }
            }

            boolean selectedAll = (size == mSelectedList.size()) ? true : false;
            if (selectedAll) {
                mSelectAllFlag = true;
                mSelectAll.setText(getResources().getString(R.string.super_power_save_deselect_all));
            } else {
                mSelectAllFlag = false;
                mSelectAll.setText(getResources().getString(R.string.super_power_save_select_all));
            }
        }
    }

    @Override
    public void notifyUninstallEndAction(String packageName, UserHandle user) {
        DebugLog.debug(TAG, "notifyUninstallEndAction.");
    }

    /**
     * Reads the remaining-time text from SuperPowerSaveUtils; it runs on create, on start and on
     * each observer change.
     */
    private void updateAvailableTime() {
        mAvailableTime.setText(SuperPowerSaveUtils.getSuperPowerModeAvailableTime(SuperPowerSaveModeLauncher.this));
    }

    /**
     * Wraps the base context so resources use the default display density from the first
     * inflation.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(DisplayDensityUtils.getDefaultDisplayContext(newBase));
    }

    /**
     * On API levels above 23 it rewrites densityDpi in the resources configuration to the default
     * display density and applies it, undoing any user display-size scaling for this activity.
     */
    private void setDefaultDisplay(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            DebugLog.w(TAG, "setDefaultDisplay");
            Configuration config = context.getResources().getConfiguration();
            config.densityDpi = DisplayDensityUtils.getDefaultDisplayDensity(context);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
}
