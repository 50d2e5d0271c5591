/*
 * Runs the app recommendation footer under a folder. It decides whether the footer may show, asks
 * RequestMarketManager for a list of 20 apps, decodes their icons and reveals the apps four to a
 * page in a RecommendRecyclerView. Two H handlers split the work: one on the main looper changes
 * views, and one on the manager's HandlerThread decodes icons and runs the load timeout. Both
 * dispatch the same message codes. mData, guarded by mDataLock, is shared by both threads along
 * with the per-page icon counters. Calls to folderOpenOrClose set the order: hook up and start
 * loading when opening begins, reveal when it ends, and hide, report exposure and clear state on
 * close.
 */
package com.android.launcher3.folder.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.folder.ColorFolder;
import com.android.launcher3.folder.recommend.beans.AppStatBean;
import com.android.launcher3.folder.recommend.beans.DataBean;
import com.android.launcher3.folder.recommend.beans.IconUrlBean;
import com.android.launcher3.folder.recommend.beans.RecommendAppsChangedBean;
import com.android.launcher3.folder.recommend.market.RequestMarketManager;
import com.android.launcher3.folder.recommend.view.RecommendEntryAdapter;
import com.android.launcher3.folder.recommend.view.RecommendRecyclerView;
import com.android.launcher3.folder.recommend.view.RecommendSwitchPanel;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconDrawable;
import com.oplus.uxicon.ui.util.UxIconLoaderHelper;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.mode.FontManager;
import com.oppo.launcher.pageindicators.ColorPageIndicator;
import com.oppo.launcher.theme.LauncherIconConfig;
import com.oppo.launcher.util.ClickUtils;
import com.oppo.launcher.util.GlobalUtils;
import com.oppo.launcher.views.NestedScrollingParentRelativeLayout;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;
import com.oppo.launcher.wallpaper.WallpaperUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles taps on the next button and the settings icon, and receives destroy, panel-dismiss and
 * switch-change callbacks from the manager, the settings panel and SwitchManageHelper.
 */
public class FooterController implements View.OnClickListener, DestroyCallback, DialogDismissCallback, SwitchManageHelper.SwitchChangeCallback {

    /**
     * Message codes switched on in H.handleMessage. Either the main or the worker handler may
     * receive them, and both run the same switch.
     */
    public static final int MSG_BIND_COMPLETE = 1722;
    public static final int MSG_ICON_LOADED = 1723;
    public static final int MSG_DATA_LOADED = 1724;
    public static final int MSG_ITEM_POSITION_CHANGED = 1725;
    public static final int MSG_SERVICE_DIED = 1726;
    public static final int MSG_LOAD_FAILED = 1727;
    public static final int MSG_NO_CONNECTION = 1728;
    public static final int MSG_BIND_FAILED = 1729;
    public static final int MSG_SERVICE_DISCONNECTED = 1730;

    private static final String TAG = "FooterController";
    /**
     * Milliseconds between snapping to a changed item's page and running checkDownloadProgress.
     */
    private static final long CHECK_DOWNLOAD_PROGRESS_DELAY = 500;
    public static final float UPLIFT_FACTOR = 0.65f;
    private static final int COLOR_NO_CONNECTION_TEXT = 0x8CFFFFFF;

    public static final int JUMP_RECOMMEND_DETAIL_CODE = 20210113;
    /**
     * Milliseconds that mLoadFailCheck waits on the worker handler. setData and notifyNoConnection
     * remove it if an answer arrives first.
     */
    private static final long LOAD_WAIT_TIME = 5320;
    /**
     * Interval passed to ClickUtils.clickable in onItemClick; when that returns false the item tap
     * is dropped.
     */
    private static final int RECOMMEND_FOLDER_SHORT_CLICK = 350;
    private Context mContext;
    /**
     * The whole recommend footer: {@link com.android.launcher3.R.layout#oplus_folder_recommended_layout}.
     */
    private ConstraintLayout mRecommendFooter;
    private RecommendRecyclerView mRecyclerView;
    private TextView mRecommendedNext;
    private ColorFolder mFolder;
    /**
     * Null when the constructor returned before fetching it; switchChanged fetches it lazily in
     * that case.
     */
    private RequestMarketManager mMarketManager; //获取数据，处理后传递给UI刷新
    private Resources mResources;
    private boolean mIsSpecifiedFolder;
    private ImageView mFolderRecommendSetting;
    /**
     * Either empty or the exactly 20 items accepted by setData. Item i belongs to page i / 4, so
     * 20 items fill pages 0 to 4. Access from the worker thread goes through mDataLock.
     */
    private ArrayList<DataBean> mData; //收集到的数据，准备显示
    private final Object mDataLock = new Object();
    private RecommendEntryAdapter mAdapter;
    /**
     * Count of MSG_ICON_LOADED messages handled since the last reset. Zero means no page has
     * finished loading; moveToNextPage needs at least 4, and hideAndResetRecommendFooter records
     * exposure only above 4.
     */
    private int mIconLoadedCount;
    /**
     * Icons decoded per page, indexed by position / 4. A page is reported to the main handler once
     * its counter reaches 4. It is cleared together with mData under mDataLock.
     */
    private int[] mIconLoadedAsPage = new int[20];
    private TextView mLoadMsgTip;
    /**
     * Bound to the main looper; every message-driven view change is routed through it.
     */
    private H mMainHandler;
    /**
     * Bound to the manager's HandlerThread looper. It stays null when that thread is absent at
     * construction, and onDestroy nulls it.
     */
    private H mWorkHandler;
    private IconConfig mIconConfig;
    private SwitchManageHelper mSwitchManageHelper;
    /**
     * Set when a no-connection result arrives while the folder is still animating open.
     * showRecommendContent consumes it once opening ends, and closing clears it.
     */
    private boolean mNeedHandleNoConnection;
    /**
     * Same deferral as mNeedHandleNoConnection, for a load failure.
     */
    private boolean mNeedHandleLoadFailed;
    /**
     * The latest footer animation, either the reveal from showWithAnimation or the failure
     * animation. Load animators from the adapter wait for it to finish.
     */
    private Animator mAnimation;
    private TextView mRecommendedTitle;
    /**
     * Footer height last written into the folder background's bottom margin, so
     * updateBackgroundMargin only re-lays out when the height changes.
     */
    private int mMeasuredHeight;
    private RecommendSwitchPanel mRecommendSwitchPanel;
    private NestedScrollingParentRelativeLayout mContainer;
    private View mPlaceHolder;
    /**
     * Records exposure for the page that was landed on, limited to pages 0 to 4, the five pages a
     * 20-item list fills.
     */
    private RecommendRecyclerView.OnSnapToDestPageListener mOnSnapToDestPageListener = (currentPage, oldPage) -> {
        if (currentPage >= 0 && currentPage < 5) {
            exposureAppsRecord(currentPage);
        }
    };

    private RecommendEntryAdapter.OnLoadedAnimatorReadyPlay mOnLoadedAnimatorReadyPlay = new RecommendEntryAdapter.OnLoadedAnimatorReadyPlay() {
        @Override
        public void onReady(Animator animator) {
            // Delays the adapter's load animator until the running footer animation ends, so the
            // two don't play together. With nothing running it starts at once.
            if (AnimationConstant.isAnimatorRunning(mAnimation)) {
                mAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator.start();
                    }
                });
            } else {
                animator.start();
            }
        }
    };

    /**
     * Armed by addTimeoutCheck. If neither data nor a no-connection report removes it within
     * LOAD_WAIT_TIME, the main handler shows the load-failure state.
     */
    private Runnable mLoadFailCheck = new Runnable() {
        @Override
        public void run() {
            DebugLog.d(TAG, "mLoadFailCheck running");
            mMainHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
    };

    /**
     * Wires up the footer views, adapter, listeners and handlers. It returns early, leaving most
     * fields null, when the folder has no footer layout, when the folder isn't a recommending one
     * (footer and settings icon then GONE), or when the manager has no HandlerThread.
     * supportFooterRecommend relies on mSwitchManageHelper staying null in the first two cases.
     */
    public FooterController(Launcher launcher, ColorFolder colorFolder, boolean isSpecifiedFolder) {
        mContext = launcher;
        mRecommendFooter = colorFolder.findViewById(R.id.recommended_footer);
        if (mRecommendFooter == null) {
            DebugLog.d(TAG, "have added this layout: oplus_folder_recommended_layout?");
            return;
        }

        mFolder = colorFolder;

        mFolderRecommendSetting = colorFolder.findViewById(R.id.folder_recommend_setting);
        mIsSpecifiedFolder = isSpecifiedFolder;
        if (!mIsSpecifiedFolder) {
            Log.d(TAG, "FooterController: recommendFolder is false");
            mRecommendFooter.setVisibility(View.GONE);
            mFolderRecommendSetting.setVisibility(View.GONE);
            return;
        }

        mSwitchManageHelper = SwitchManageHelper.getInstance(mContext);
        if (mSwitchManageHelper.isShouldRecommend()) {
            mRecommendFooter.setVisibility(View.VISIBLE);
        } else {
            mRecommendFooter.setVisibility(View.GONE);
        }

        mResources = mContext.getResources();

        mRecyclerView = mRecommendFooter.findViewById(R.id.recommended_recycler_view);
        mRecommendedNext = mRecommendFooter.findViewById(R.id.recommended_next);
        mLoadMsgTip = mRecommendFooter.findViewById(R.id.recommended_load_fail_msg);
        mPlaceHolder = mRecommendFooter.findViewById(R.id.recommended_footer_place_holder);
        mRecommendedTitle = mRecommendFooter.findViewById(R.id.footer_title);
        mRecommendedNext.setOnClickListener(this);
        mSwitchManageHelper.addSwitchChangeCallback(this);
        mFolderRecommendSetting.setOnClickListener(this);
        // Setting a listener makes the footer clickable, so taps on its background reach onClick
        // and are ignored there instead of passing to views behind.
        mRecommendFooter.setOnClickListener(this);

        // The capacity of 20 matches the only list size setData accepts.
        mData = new ArrayList<>(20);
        mAdapter = new RecommendEntryAdapter(launcher, mData);
        mAdapter.setItemClickListener(this::onItemClick);
        mAdapter.setOnLoadedAnimatorReadyPlay(mOnLoadedAnimatorReadyPlay);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addLastPageListener(mOnSnapToDestPageListener);
        mMainHandler = new H(Looper.getMainLooper());

        // Animation is in charge of showing recommend.
        mRecommendFooter.setVisibility(View.INVISIBLE);

        mMarketManager = RequestMarketManager.getInstance(mContext);
        // Registers onDestroy with the manager; onDestroy clears and drops both handlers.
        mMarketManager.addCallback(this::onDestroy);
        if (mMarketManager.getHandlerThread() == null) {
            return;
        }
        // Hands the worker handler to the manager through setHandler, so both sides use the one
        // HandlerThread looper.
        mWorkHandler = new H(mMarketManager.getHandlerThread().getLooper());
        mMarketManager.setHandler(mWorkHandler);

        mContainer = mRecommendFooter.findViewById(R.id.nested_recycle_view_container);
        mContainer.setSupportOverScroll(true);
    }

    @Override
    public void onClick(View v) {
        // Only the next button and the settings icon act; any other view, such as the footer
        // itself, does nothing here.
        if (v.getId() == R.id.recommended_next) {
            moveToNextPage();
        } else if (v.getId() == R.id.folder_recommend_setting) {
            showSettingPanel();
        }
    }

    public void folderOpenOrClose(boolean isOpen, boolean finalState) {
        DebugLog.d(TAG, "folderOpenOrClose: open =" + isOpen + ", complete = " + finalState);
        // Four phases: close start, close end, open start and open end. The finalState flag tells
        // the end of an animation from its start.
        if (!isOpen) {
            if (finalState) {
                // Hiding again is only needed if a page finished loading after close began; the
                // close-start branch has already hidden and reset once.
                if (mIconLoadedCount != 0) {
                    hideAndResetRecommendFooter();
                }
                if (mRecyclerView != null) {
                    mFolderRecommendSetting.setVisibility(View.INVISIBLE);
                    mRecyclerView.scrollToPosition(0);
                    mRecyclerView.resetCurrentPage(0);
                    checkSwitchEnable();
                    if (mMarketManager != null) {
                        // Detaches this controller from the manager's call object and registers an
                        // unbind callback. requestLoadRecommendData removes that callback when
                        // loading starts again.
                        mMarketManager.getCallMarket().setFootController(null);
                        mMarketManager.registerUnbindCallback();
                    }
                    // Drops deferred failure states so the next open starts without them.
                    mNeedHandleNoConnection = false;
                    mNeedHandleLoadFailed = false;
                }

            } else {
                // At the start of closing, the footer is hidden and reset, reporting the current
                // page's exposure, and then the data and per-page counters are dropped.
                hideAndResetRecommendFooter();
                recycle();
            }
        } else {
            // When supportFooterRecommend fails, both the footer and the settings icon are removed
            // from layout.
            if (supportFooterRecommend(mFolder.getLauncher())) {
                if (finalState) {
                    // At the end of the open animation the content is revealed, and any failure
                    // deferred during the animation is shown.
                    showRecommendContent();
                } else {
                    // With the user switch off the footer is GONE, but the settings icon below
                    // still becomes visible so the switch can be turned back on.
                    if (!SwitchManageHelper.getInstance(mContext).isSwitchEnable()) {
                        mRecommendFooter.setVisibility(View.GONE);
                    }
                    if (mMarketManager != null) {
                        mMarketManager.getCallMarket().setFootController(this);
                        // If startMarketService returns false, data is requested at once. If it
                        // returns true, only the timeout is armed, and the MSG_BIND_COMPLETE case
                        // in H issues the request.
                        if (!mMarketManager.startMarketService()) {
                            requestLoadRecommendData();
                        } else {
                            addTimeoutCheck();
                        }
                    }

                    if (mRecyclerView != null) {
                        mFolderRecommendSetting.setVisibility(View.VISIBLE);
                        updateRecommendSettingColor();
                        // When the service has died, the footer keeps its current visibility
                        // instead of being set INVISIBLE for the coming reveal.
                        if (mMarketManager == null || !mMarketManager.isServiceDied()) {
                            mRecommendFooter.setVisibility(View.INVISIBLE);
                            mRecyclerView.setAlpha(1f);
                        }
                    }
                }
            } else {
                mFolderRecommendSetting.setVisibility(View.GONE);
                mRecommendFooter.setVisibility(View.GONE);
            }
        }
    }

    private void updateRecommendSettingColor() {
        // Tints the settings icon black over bright wallpapers and clears the tint otherwise.
        if (WallpaperBitmapManager.isWallpaperBright()) {
            mFolderRecommendSetting.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
        } else {
            mFolderRecommendSetting.clearColorFilter();
        }
    }

    /**
     * Clears the list and the page counters in one locked step so worker-side icon loads never see
     * one without the other. It then lifts the page-animation block set by onItemClick and
     * refreshes the adapter.
     */
    private void recycle() {
        if (mData != null) {
            synchronized (mDataLock) {
                mData.clear();
                Arrays.fill(mIconLoadedAsPage, 0);
            }
            mAdapter.setPageAnimateForbidden(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showRecommendContent() {
        DebugLog.d(TAG, "showRecommendContent mNeedHandleNoConnection = " + mNeedHandleNoConnection
                + "mNeedHandleLoadFailed = " + mNeedHandleLoadFailed);
        // Guards run in order: switch and state, folder open, not animating, no failure tip,
        // deferred failures, and service state. Text colours are refreshed before the folder
        // checks, so they update even when the reveal is skipped.
        if (!enableFooterRecommend(mFolder.getLauncher())) {
            DebugLog.d(TAG, "showRecommendContent, switch off.");
            return;
        }
        WallpaperUtil.updateTextColor(mLoadMsgTip);
        WallpaperUtil.updateTextColor(mRecommendedTitle);
        WallpaperUtil.updateTextColor(mRecommendedNext);
        mLoadMsgTip.setForceDarkAllowed(false);
        mRecommendedTitle.setForceDarkAllowed(false);
        mRecommendedNext.setForceDarkAllowed(false);
        updateRecommendSettingColor();

        if (!mFolder.isOpen()) {
            DebugLog.d(TAG, "showRecommendContent, folder closed.");
            return;
        }

        if (mFolder.isAnimating()) {
            DebugLog.d(TAG, "showRecommendContent, folder is animating.");
            return;
        }

        // A visible failure tip means the failure UI owns the footer, so no reveal happens.
        if (mLoadMsgTip.getVisibility() == View.VISIBLE) {
            DebugLog.d(TAG, "showRecommendContent, mLoadMsgTip is visible.");
            return;
        }

        if (mNeedHandleNoConnection) {
            mNeedHandleNoConnection = false;
            mRecommendFooter.setVisibility(View.VISIBLE);
            RecommendUtil.animateFooterTitle(mRecommendedTitle, mRecommendedNext, null);
            handleNoConnection();
            return;
        }

        if (mNeedHandleLoadFailed) {
            mNeedHandleLoadFailed = false;
            mRecommendFooter.setVisibility(View.VISIBLE);
            RecommendUtil.animateFooterTitle(mRecommendedTitle, mRecommendedNext, null);
            handleLoadFailed();
            return;
        }

        // An unregistered callback blocks the reveal only when the service has also died.
        if (!mMarketManager.getCallbackRegistered()) {
            DebugLog.d(TAG, "showRecommendContent, mCallback is not registered.");
            if(mMarketManager.isServiceDied()) {
                return;
            }
        }

        // Reveals only once per open. Scrolling is enabled when the animation ends only if a page
        // has loaded; otherwise MSG_ICON_LOADED enables it when page 0 completes.
        if (mRecommendFooter.getVisibility() != View.VISIBLE) {
            RecommendUtil.animateFooterTitle(mRecommendedTitle, mRecommendedNext, null);
            mAnimation = mRecyclerView.showWithAnimation(() -> {
                if (mIconLoadedCount != 0) {
                    mRecyclerView.setScrollEnable(true);
                }
            });
            mRecommendFooter.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecommendedNext.setVisibility(View.VISIBLE);
            // The open statistic is sent from the worker thread to keep it off the main thread.
            mWorkHandler.post(() -> {
                if (mFolder.mInfo != null) {
                    LauncherStatistics.getInstance(mContext).statsRecommendFolderOpenDynamic(mFolder.mInfo.mRecommendId);
                }
            });
        } else {
            DebugLog.d(TAG, "showRecommendContent, content is VISIBLE");
        }
    }

    /**
     * Hides the footer and puts its state back for the next open. With no manager it only hides.
     */
    private void hideAndResetRecommendFooter() {
        DebugLog.d(TAG, "hideAndResetRecommendFooter " + (mMarketManager == null));

        mRecommendFooter.setVisibility(View.INVISIBLE);
        if (mMarketManager == null) {
            return;
        }

        // Before the counters reset, exposure is recorded for the page currently shown.
        if (mIconLoadedCount > 4) {
            exposureAppsRecord(mRecyclerView.getCurrentPage());
        }
        mMarketManager.notifyLauncherFolderHide();

        mRecyclerView.setAlpha(1f);
        mLoadMsgTip.setAlpha(1f);
        mFolderRecommendSetting.setAlpha(1f);

        mIconLoadedCount = 0;
        // With no data the tip is GONE and takes no space; with data it is INVISIBLE and keeps its
        // space.
        if (mData.size() == 0) {
            mLoadMsgTip.setVisibility(View.GONE);
        } else {
            mLoadMsgTip.setVisibility(View.INVISIBLE);
        }

        // Clearing is posted to the worker so it runs on that thread. When it runs it removes
        // everything still queued there, including a pending mLoadFailCheck and icon loads.
        mWorkHandler.post(() -> {
            mWorkHandler.removeCallbacksAndMessages(null);
        });
        // Drops queued view updates such as MSG_ICON_LOADED so they can't touch the reset footer.
        mMainHandler.removeCallbacksAndMessages(null);
        if (AnimationConstant.isAnimatorRunning(mAnimation)) {
            mAnimation.cancel();
        }
    }

    private void requestLoadRecommendData() {
        DebugLog.d(TAG, "requestLoadRecommendData");
        if (mMarketManager != null) {
            // Cancels the unbind registered on close, before the enable check.
            mMarketManager.removeUnbindCallback();
        }

        if (!enableFooterRecommend(mFolder.getLauncher())) {
            DebugLog.d(TAG, "requestLoadRecommendData, but is not enable recommend");
            return;
        }

        // The timeout is armed before the load starts, so even a load that never answers ends in
        // MSG_LOAD_FAILED.
        addTimeoutCheck();
        if (mMarketManager != null) {
            mMarketManager.loadRecommendDataList();
        }

        // View changes are posted to the main handler because this method is also reached from H,
        // whose handler may be the worker one.
        mMainHandler.post(() -> {
            mRecyclerView.setAlpha(1f);
            mLoadMsgTip.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        });
    }

    private void addTimeoutCheck() {
        // The hasCallbacks check keeps a single timer pending, and none is armed while the user
        // switch is off.
        if (mSwitchManageHelper.isSwitchEnable() && !mWorkHandler.hasCallbacks(mLoadFailCheck)) {
            DebugLog.d(TAG, "addTimeoutCheck = " + this.toString());
            mWorkHandler.postDelayed(mLoadFailCheck, LOAD_WAIT_TIME);
        }
    }

    public int getDesiredHeight() {
        if (mSwitchManageHelper.isShouldRecommend()) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.folder_recommend_footer_height);
        }

        return 0;
    }

    public void setData(List<DataBean> dataBeanList) {
        // Accepts only a list of exactly 20. For example, 19 items or null cancel the timeout and
        // send MSG_LOAD_FAILED instead.
        if (dataBeanList != null && dataBeanList.size() == 20) {
            DebugLog.d(TAG, "setData: first item:" + dataBeanList.get(0));

            synchronized (mDataLock) {
                mData.clear();
                Arrays.fill(mIconLoadedAsPage, 0);
                mData.addAll(dataBeanList);

                // Compares each item with every downloaded package name and marks matches as
                // downloaded. Empty names never match.
                for (DataBean dataBean : mData) {
                    for (String downloadedApp : RecommendUtil.getDownloadedApps()) {
                        if (!TextUtils.isEmpty(downloadedApp) && TextUtils.equals(downloadedApp, dataBean.getPkgName())) {
                            dataBean.setDownloaded(true);
                        }
                    }
                }
            }
            // Data arrived in time, so the pending timeout is dropped.
            if (mWorkHandler.hasCallbacks(mLoadFailCheck)) {
                mWorkHandler.removeCallbacks(mLoadFailCheck);
            }

            // handleAppIconUri later uses this configuration, with its size values set here, to
            // build each icon.
            mIconConfig = LauncherIconConfig.getInstance(mResources).getIconConfig().copy();
            mIconConfig.setIconSize(6000);
            mIconConfig.setForegroundSize(6000);
        } else {
            DebugLog.d(TAG, "setData: load recommend data is null or size is insufficient");
            if (mWorkHandler.hasCallbacks(mLoadFailCheck)) {
                mWorkHandler.removeCallbacks(mLoadFailCheck);
            }
            mMainHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
    }

    public ConstraintLayout getRecommendFooter() {
        return mRecommendFooter;
    }

    /**
     * Hides the footer whenever the app store pre-enable check fails, whatever the user switch
     * says.
     */
    private void checkSwitchEnable() {
        if (!mSwitchManageHelper.isAppStorePreEnable()) {
            mRecommendFooter.setVisibility(View.GONE);
        }
    }


    /**
     * switch set on or off.
     */
    @Override
    public void switchChanged(boolean enable) {
        // The body is posted to the main handler so every view change runs on the main thread.
        mMainHandler.post(() -> {
            if (!enable) { //off
                mRecommendFooter.setVisibility(View.INVISIBLE);
                mLoadMsgTip.setVisibility(View.INVISIBLE);

                // Without pre-enable, the page indicator margin is put back to its plain folder
                // value.
                if (!mSwitchManageHelper.isAppStorePreEnable()) {
                    resetPageIndicatorMargin();
                }
            }

            if (enable && mFolder.isOpen()) {//switch on
                // The manager is null when the constructor returned before fetching it, so it is
                // fetched and hooked up here.
                if (mMarketManager == null) {
                    mMarketManager = RequestMarketManager.getInstance(mContext);
                    mMarketManager.addCallback(this::onDestroy);
                }

                mFolder.centerAboutIconForRecommend();
                mMarketManager.setHandler(mWorkHandler);
                mMarketManager.getCallMarket().setFootController(this);

                // If no page has loaded, the footer is revealed and loading starts as in
                // folderOpenOrClose. Otherwise the loaded content is simply shown again.
                if (mIconLoadedCount == 0) {
                    showRecommendContent();
                    if (!mMarketManager.startMarketService()) {
                        requestLoadRecommendData();
                    } else {
                        addTimeoutCheck();
                    }
                } else {
                    mRecommendFooter.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the switch is off or the folder is closed. The settings icon goes
                // away only without pre-enable.
                if (!mSwitchManageHelper.isAppStorePreEnable()) {
                    mFolderRecommendSetting.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * check if recommend showing.
     */
    public boolean recommendIsShowing() {
        // False when the footer layout is absent.
        return mRecommendFooter != null && mRecommendFooter.getVisibility() == View.VISIBLE;
    }

    public boolean supportFooterRecommend(Launcher launcher) {
        // Null only when the constructor returned before creating the helper, so such folders
        // never support the footer.
        if (mSwitchManageHelper == null) {
            return false;
        }
        return mSwitchManageHelper.isAppStorePreEnable() && isLauncherCommonState(launcher) && mIsSpecifiedFolder;
    }

    public boolean enableFooterRecommend(Launcher launcher) {
        // Adds the user switch to the support check. Loading and revealing require this, while the
        // settings icon needs only support.
        return supportFooterRecommend(launcher) && mSwitchManageHelper.isSwitchEnable();
    }

    private boolean isLauncherCommonState(Launcher launcher) {
        // Fails in modes other than Standard and Drawer, in states other than NORMAL or
        // ICON_FALLEN_DOWN, in multi-window or landscape, in the protected-apps folder, or while
        // dragging.
        LauncherMode launcherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        if ((launcherMode != LauncherMode.Standard) && (launcherMode != LauncherMode.Drawer)) {
            return false;
        }

        if (!(launcher.isInState(LauncherState.NORMAL) || launcher.isInState(LauncherState.ICON_FALLEN_DOWN))) {
            return false;
        }

        if (launcher.getDeviceProfile().isMultiWindowMode || launcher.getDeviceProfile().isLandscape) {
            return false;
        }

        if (DeepProtectedAppsManager.getInstance(mContext).isProtectAppsFolder(mFolder)) {
            DebugLog.d(TAG, "current is Protect App Folder, title = " + mFolder.mFolderName);
            return false;
        }

        if (launcher.getDragController().isDragging()) {
            DebugLog.d(TAG, "check enableFooterRecommend for dragging.");
            return false;
        }

        return true;
    }

    public void updatePadding(Launcher launcher, boolean isUpliftRequired) {
        if (!isLauncherCommonState(launcher) || !mIsSpecifiedFolder) {
            mFolderRecommendSetting.setVisibility(View.GONE);
            return;
        }
        DebugLog.d(TAG, "updatePadding: needUpLift = " + isUpliftRequired);

        DeviceProfile dp = launcher.getDeviceProfile();
        // Half the gap between cell and icon width, so text lines up with the icons. For example,
        // with a 100 px cell and 60 px icon it is 20.
        int horizontalPadding = (dp.folderCellWidthPx - dp.iconSizePx) / 2;

        int paddingNext = mResources.getDimensionPixelOffset(R.dimen.folder_recommend_next_padding);

        // The title's start padding is paddingNext plus that gap, placed on the right side in RTL
        // layouts.
        if (Utilities.isRtl(launcher.getResources())) {
            mRecommendedTitle.setPadding(0, paddingNext, paddingNext + horizontalPadding, 0);
        } else {
            mRecommendedTitle.setPadding(paddingNext + horizontalPadding, paddingNext, 0, 0);
        }

        mRecommendedNext.setPadding(paddingNext, paddingNext, paddingNext, paddingNext);

        if (mRecyclerView != null) {
            mRecyclerView.updatePageWidth();
        }

        if (mFolder != null && mFolder.mFolderName != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFolderRecommendSetting.getLayoutParams();
            // Offsets the settings icon by half the measured width of the folder title.
            lp.setMarginStart(mFolder.mFolderName.getMeasuredWidth() / 2);
            mFolderRecommendSetting.setLayoutParams(lp);

            FrameLayout.LayoutParams nextLp = (FrameLayout.LayoutParams) mRecommendedNext.getLayoutParams();
            nextLp.setMarginEnd(horizontalPadding);
            mRecommendedNext.setLayoutParams(nextLp);

            if (mAdapter != null) {
                // The item text follows the icon text size scaled by the user's font scale.
                float textSize = dp.mIconTextSizeBasePx * FontManager.INSTANCE.get(mContext).mTextSizeScale;
                mAdapter.setBubbleTextViewSize(textSize);
            }
        }

        // The placeholder adds bottom space only when no uplift is needed. Its height depends on
        // whether a navigation bar exists.
        mPlaceHolder.setVisibility(isUpliftRequired ? View.GONE : View.VISIBLE);
        if (!isUpliftRequired) {
            ConstraintLayout.LayoutParams layoutParams = ((ConstraintLayout.LayoutParams) mPlaceHolder.getLayoutParams());
            if (!com.oppo.launcher.Utilities.hasNavigationBar()) {
                layoutParams.height = mResources.getDimensionPixelOffset(R.dimen.folder_recommend_holder_min_height_no_nav);
            } else {
                layoutParams.height = mResources.getDimensionPixelOffset(R.dimen.folder_recommend_holder_min_height);
            }

            mPlaceHolder.setLayoutParams(layoutParams);
        }
    }

    public void updateBackgroundMargin() {
        // Keeps the folder background's bottom margin equal to the visible footer's measured
        // height, rewriting it only when the height changes.
        if (mRecommendFooter != null && mRecommendFooter.getVisibility() == View.VISIBLE) {
            int measuredHeight = mRecommendFooter.getMeasuredHeight();
            if (mMeasuredHeight != measuredHeight) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFolder.mContentBackground.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                        measuredHeight);
                mFolder.mContentBackground.setLayoutParams(layoutParams);
                mMeasuredHeight = measuredHeight;
            }
        }
    }

    public View getFolderRecommendSetting() {
        return mFolderRecommendSetting;
    }

    private void showSettingPanel() {
        // The panel is built once and reused; its dismiss callback is dismiss.
        if (mRecommendSwitchPanel == null) {
            mRecommendSwitchPanel = new RecommendSwitchPanel(mContext, this::dismiss);
        }

        mRecommendSwitchPanel.showRecommendSwitchPanel();
    }

    public void scanToWhichPosition(RecommendAppsChangedBean bean) {
        // Finds the changed app's position and snaps to its page. For example, position 13 gives
        // page 13 / 4 = 3. Unknown packages are ignored.
        Pair<Integer, DataBean> position = getDataBeanForPkgName(bean.getSelectPkg());
        if (position == null || position.second == null) {
            DebugLog.d(TAG, "scanToWhichPosition: can't find a dataBean for " + bean.getSelectPkg());
            return;
        }

        int pageNumber = position.first / 4;
        Message msg = mMainHandler.obtainMessage(MSG_ITEM_POSITION_CHANGED, pageNumber);
        mMainHandler.sendMessage(msg);
    }

    public void handleAppIconUri(IconUrlBean iconUrlBean) {
        // Moves the work to the worker thread, because the private overload does file I/O and
        // bitmap decoding.
        mWorkHandler.post(() -> {
            handleAppIconUri(iconUrlBean.getIconUri(), iconUrlBean.getPkg());
        });
    }

    /**
     * Decodes the icon file for pkg and attaches it to the matching item. When a page's fourth
     * icon is done, it tells the main handler.
     */
    private void handleAppIconUri(String iconUri, String pkg) {
        Pair<Integer, DataBean> position = getDataBeanForPkgName(pkg);
        if (position == null || position.second == null) {
            DebugLog.d(TAG, "handleAppIconUri: can't find a dataBean for " + pkg + ", size = " + mData.size());
            return;
        }

        Uri uri = Uri.parse(iconUri);
        ParcelFileDescriptor imageFd = null;
        try {
            imageFd = mContext.getContentResolver().openFileDescriptor(uri, "r");
            if (imageFd == null) {
                DebugLog.w(TAG, "handleAppIconUri: imageFd is null. pkgName = " + pkg);
                return;
            }
            Bitmap bmp = RecommendUtil.decodeFixedBitmap(imageFd.getFileDescriptor(), mResources);
            if (bmp == null) {
                DebugLog.w(TAG, "loadAppGuideData: decode bitmap failed. pkgName = " + pkg);
                return;
            }

            BitmapDrawable drawable = new BitmapDrawable(mResources, bmp);
            UxIconLoaderHelper.setEnableDarkMode(GlobalUtils.isDarkMode(mContext));
            UxCustomAdaptiveIconDrawable iconDrawable = UxIconLoaderHelper.handleFileIcon(mIconConfig, drawable, mContext);

            position.second.setDrawable(iconDrawable);
            int pageNumber = position.first / 4;
            // The counter update and threshold check share the data lock with recycle and setData,
            // which reset the counters.
            synchronized (mDataLock) {
                mIconLoadedAsPage[pageNumber]++;
                if (mIconLoadedAsPage[pageNumber] >= 4) {
                    Message msg = mMainHandler.obtainMessage(MSG_ICON_LOADED, pageNumber);
                    mMainHandler.sendMessage(msg);
                }
            }
        } catch (OutOfMemoryError | IOException e) {
            e.printStackTrace();
        } finally {
            // Releases and closes the descriptor on every path, ignoring close errors.
            if (imageFd != null) {
                imageFd.releaseResources();
                try {
                    imageFd.close();
                } catch (IOException e) {

                }
            }
        }

    }

    /**
     * Linear scan under the lock, returning the first item whose package equals pkgName together
     * with its index. Null items are skipped, and an empty name or no match returns null.
     */
    private Pair<Integer, DataBean> getDataBeanForPkgName(String pkgName) {
        synchronized (mDataLock) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i) == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(pkgName) && TextUtils.equals(pkgName, mData.get(i).getPkgName())) {
                    return new Pair<>(i, mData.get(i));
                }
            }
        }

        return null;
    }

    private void exposureAppsRecord(int currentPage) {
        if (mData.size() == 0) {
            return;
        }
        // Four items per page. For example, page 2 covers positions 8 to 11.
        int firstVisibleItemPosition = currentPage * 4;
        int lastCompletelyVisibleItemPosition = firstVisibleItemPosition + 3;
        if (DebugLog.DEBUG)
            DebugLog.d(TAG, "exposureAppsRecord: pageNum = " + currentPage + ", firstVisibleItemPosition = " + firstVisibleItemPosition
                    + ", lastCompletelyVisibleItemPosition = " + lastCompletelyVisibleItemPosition);
        List<AppStatBean> appStatBeanList = new ArrayList<>();
        for (int i = firstVisibleItemPosition; i <= lastCompletelyVisibleItemPosition; i++) {
            AppStatBean appStatBean = new AppStatBean();
            appStatBean.setPos(i);
            appStatBean.setPkg(mData.get(i).getPkgName());
            appStatBeanList.add(appStatBean);
        }
        if (appStatBeanList.size() > 0) {
            mMarketManager.notifyUploadAppsExposure(appStatBeanList);
        }
    }

    private void moveToNextPage() {
        // Ignores rapid repeated taps, and ignores taps before the loaded-page count reaches 4.
        if (!ClickUtils.shortClickable()) {
            return;
        }

        if (mIconLoadedCount < 4) {
            DebugLog.d(TAG, "moveToNextPage, but current page items have not loaded completely.");
            return;
        }

        mRecyclerView.snapToNextPage();
    }

    public void onItemClick(View v, int pageNumber, int indexJZNumber, Object data) {
        if (!ClickUtils.clickable(RECOMMEND_FOLDER_SHORT_CLICK)) {
            return;
        }

        // Maps a page number to an item index. For example, page 6 and indexJZNumber 2 give 6 % 5
        // = 1, then 1 * 4 + 2 = 6. An index at or beyond the list size means data isn't loaded.
        int pageIndex = pageNumber % 5;
        int index = pageIndex * 4 + indexJZNumber;

        if (index >= mData.size()) {
            DebugLog.d(TAG, "Data has not loaded. click index = " + index);
            return; // data has not loaded.
        }

        // Page animations stay blocked until recycle clears the data on the next close.
        mAdapter.setPageAnimateForbidden(true);
        RecommendUtil.jumpToDetail(mData.get(index), mContext);

        mMarketManager.doRecommendAppsStat(new Pair<>(index, mData.get(index)));
    }

    @Override
    public void onDestroy() {
        DebugLog.d(TAG, "onDestroy");

        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    @Override
    public void dismiss() {
        // Called when the settings panel is dismissed; re-enables paging if the recycler exists.
        if (mRecyclerView == null) {
            return;
        }

        DebugLog.d(TAG, "dismiss");
        mRecyclerView.setScrollEnable(true);
    }

    /**
     * Marks items whose package now shows as downloaded, if not already marked, and refreshes each
     * such item's page, given as page number to notifyItemChanged.
     */
    private void checkDownloadProgress() {
        ArrayList<String> downloadedApps = RecommendUtil.getDownloadedApps();
        if (downloadedApps == null || downloadedApps.size() == 0) {
            return;
        }

        for (String downloadedApp : downloadedApps) {
            Pair<Integer, DataBean> idAndDataBean = getDataBeanForPkgName(downloadedApp);
            if (idAndDataBean == null || idAndDataBean.second == null) {
                continue;
            }

            if (idAndDataBean.second.isDownloaded()) {
                continue;
            }
            idAndDataBean.second.setDownloaded(true);

            int pageNumber = idAndDataBean.first / 4;
            DebugLog.d(TAG, "downloaded app : " + downloadedApp + ", pageNum = " + pageNumber);
            mAdapter.notifyItemChanged(pageNumber);
        }

    }

    private void resetPageIndicatorMargin() {
        ColorPageIndicator pageIndicator = mFolder.getIndicator();
        // Only while the folder is open and the indicator is visible. The bottom margin is
        // rewritten only if it differs.
        if (mFolder.isOpen() && pageIndicator != null && pageIndicator.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.folder_page_indicator_margin_bottom);
            if (layoutParams.bottomMargin != margin) {
                layoutParams.bottomMargin = margin;
                pageIndicator.setLayoutParams(layoutParams);
            }
        }
    }

    public void notifyNoConnection() {
        // Removes the timeout so it doesn't also report a load failure, then hands the
        // no-connection state to the main thread.
        if (mWorkHandler.hasCallbacks(mLoadFailCheck)) {
            mWorkHandler.removeCallbacks(mLoadFailCheck);
        }
        mMainHandler.sendEmptyMessage(MSG_NO_CONNECTION);
    }

    public void setCallbackRegisterSuccess() {
        // Marks the callback registered and retries the reveal on the main thread, since
        // showRecommendContent may have stopped at its registration check.
        DebugLog.d(TAG, "setCallbackRegisterSuccess:");
        if (mMarketManager != null) {
            mMarketManager.setCallbackRegistered(true);
        }
        mMainHandler.post(()-> showRecommendContent());
    }

    public void setCallbackRegisterFailed() {
        // Marks the callback unregistered and unbinds. Without pre-enable, the settings icon is
        // removed on the main thread.
        DebugLog.d(TAG, "setCallbackRegisterFailed:");
        if (mMarketManager != null) {
            mMarketManager.setCallbackRegistered(false);
            mMarketManager.unBindMarketService();
        }

        mMainHandler.post(() -> {
            if (mFolderRecommendSetting != null) {
                if (!mSwitchManageHelper.isAppStorePreEnable()) {
                    mFolderRecommendSetting.setVisibility(View.GONE);
                }
            }
        });
    }

    private void handleLoadFailed() {
        // Cancels the load first. It then stops if data already exists, hides the footer if the
        // callback isn't registered, or defers while opening. Otherwise it shows the failure tip.
        DebugLog.d(TAG, "handleLoadFailed");
        if (mMarketManager != null) {
            mMarketManager.cancelLoadRecommendData();
        }

        if (mData.size() > 0) {
            DebugLog.d(TAG, "handleLoadFailed, but recommend Data has been loaded, mData size is:" + mData.size());
            return;
        }

        if (mMarketManager != null && !mMarketManager.getCallbackRegistered()) {
            mRecommendFooter.setVisibility(View.GONE);
            return;
        }

        if (mFolder.isAnimating() && mFolder.isOpen()) {
            mNeedHandleLoadFailed = true;
            return;
        }

        if (!enableFooterRecommend(mFolder.getLauncher())) {
            DebugLog.d(TAG, "handleLoadFailed, but not enable recommend.");
            return;
        }

        mRecommendFooter.setVisibility(View.VISIBLE);
        mRecommendedNext.setVisibility(View.INVISIBLE);
        mAdapter.notifyDataSetChanged();
        mIconLoadedCount = 0;
        mLoadMsgTip.setVisibility(View.VISIBLE);

        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
        mAnimation = RecommendUtil.animateLoadFailed(mRecyclerView, mLoadMsgTip);

        mLoadMsgTip.setText(R.string.recommend_app_msg_load_fail);
        // Tapping the tip retries in the same way as opening: request now, or arm the timeout
        // while the service starts.
        mLoadMsgTip.setOnClickListener((v) -> {
            if (mMarketManager != null && !mMarketManager.startMarketService()) {
                requestLoadRecommendData();
            } else {
                addTimeoutCheck();
            }
        });
    }

    private void handleNoConnection() {
        // The data is cleared even when display is deferred, so the deferred reveal finds an empty
        // list.
        synchronized (mDataLock) {
            mData.clear();
        }

        if (mFolder.isAnimating() && mFolder.isOpen()) {
            mNeedHandleNoConnection = true;
            return;
        }

        mRecommendFooter.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();

        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
        mAnimation = RecommendUtil.animateLoadFailed(mRecyclerView, mLoadMsgTip);

        mIconLoadedCount = 0;
        mRecommendedNext.setVisibility(View.INVISIBLE);
        mLoadMsgTip.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);

        mLoadMsgTip.setText(R.string.recommend_app_msg_no_connection);
        // Unlike load failure, this tip gets no retry handler.
        mLoadMsgTip.setOnClickListener(null);
    }

    public Context getContext() {
        return mContext;
    }

    public int getRecommendId() {
        return mFolder.mInfo.mRecommendId;
    }

    /**
     * Handler used for both the main and the worker thread. Each case runs on the looper of
     * whichever instance received the message.
     */
    public class H extends Handler {

        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_COMPLETE:
                    // Registers the manager's callback and then requests the data, which also arms
                    // the timeout.
                    mMarketManager.registerCallback();
                    requestLoadRecommendData();
                    break;

                case MSG_SERVICE_DIED:
                // Treats loss of the service as a failed registration. While the folder is open
                // and recommending, it restarts the service and re-arms the timeout.
                case MSG_SERVICE_DISCONNECTED:
                    setCallbackRegisterFailed();
                    if (mFolder.isOpen() && mSwitchManageHelper.isShouldRecommend() && mMarketManager != null) {
                        mMarketManager.startMarketService();
                        addTimeoutCheck();
                    }
                    break;

                case MSG_LOAD_FAILED:
                case MSG_BIND_FAILED:
                    handleLoadFailed();
                    break;

                case MSG_NO_CONNECTION:
                    handleNoConnection();
                    break;

                // Refreshes the finished page. When page 0 completes, the next button appears and
                // scrolling is enabled. Every message also raises mIconLoadedCount.
                case MSG_ICON_LOADED:
                    synchronized (mDataLock) {
                        mAdapter.notifyItemChanged((Integer) msg.obj);
                        if ((Integer) msg.obj == 0) {
                            mRecommendedNext.setVisibility(View.VISIBLE);
                            mMainHandler.post(() -> {
                                mRecyclerView.setScrollEnable(true);
                            });
                        }
                    }
                    mIconLoadedCount++;
                    break;

                case MSG_ITEM_POSITION_CHANGED:
                    // Snaps without the first argument's alternative mode, then checks downloads
                    // after CHECK_DOWNLOAD_PROGRESS_DELAY on this same handler.
                    mRecyclerView.snapToPage(false, (Integer) msg.obj);
                    postDelayed(() -> {
                        checkDownloadProgress();
                    }, CHECK_DOWNLOAD_PROGRESS_DELAY);

                    break;

                default:
                    DebugLog.w(TAG, "undefined msg id: " + msg.what);
                    break;
            }
        }
    }

}
