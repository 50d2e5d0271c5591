/*
 * Shows one-time guide panels over the launcher's drag layer and keeps a secure-settings
 * slide-slip flag in step with launcher state. Entering the toggle bar state calls showGuidePage,
 * which inflates a bottom-sheet panel, fills a ViewPager2 from a GuidePagerAdapter and slides the
 * sheet up. Home, back, pause and state changes lead to hideGuidePage. mCurrentGuidePage marks
 * which guide is up and turns non-NO_GUIDE only when the sheet expands. A navigation-gesture guide
 * starts from a settings observer, and the app guide waits until it ends.
 */
package com.oppo.launcher.guide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import color.support.v7.widget.pageindicator.ColorPageIndicator;

import com.android.launcher3.LauncherState;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.color.support.dialog.panel.ColorGuideBehavior;
import com.color.support.widget.ColorDraggableVerticalLinearLayout;
import com.coloros.anim.EffectiveAnimationView;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.SecureSettings;
import com.oppo.launcher.guide.appguide.AppGuideManager;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;

import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * Reacts to launcher state changes, activity lifecycle, guide completion and navigation-guide
 * completion; init must run first so getLauncher can resolve the activity in those callbacks.
 */
public class GuidePageManager implements StateManager.StateListener<LauncherState>, Launcher.ILauncherLifecycleObserver,
        AbsGuideView.OnGuideFinishCallback, BaseNavGesturesHelper.OnNavigationFinishedListener {

    private static final int GUIDE_VIEW_ANIMATION_TIME = 200;
    /**
     * Values stored under the slide-slip key: 0 means enabled and 1 means disabled, the reverse of
     * the usual boolean order.
     */
    private static final int SLIDE_SLIP_ENABLE = 0;
    private static final int SLIDE_SLIP_DISABLE = 1;

    /**
     * Milliseconds to wait before expanding the sheet when the system remove-animation option is
     * on, in place of the normal immediate expand.
     */
    private static final long DELAY_WITHOUT_ANIMATION = 50;

    private static final String LAUNCHER_SLID_SLIP_ENABLE_STATE = "launcher_slid_slip_enable_state";
    private static final String TAG = "GuidePageManager";

    private static final float FLOAT_ZERO = 0f;
    private static final float FLOAT_0_15 = 0.15f;
    private static final float FLOAT_ONE = 1f;

    /**
     * Duration in ms of the timer animator in doCollapsedAnim; the sheet is asked to expand when
     * it ends.
     */
    private static final Long DURATION_DO_COLLAPSED_ANIM = new Long(300);
    /**
     * Milliseconds before the bottom sheet is made visible, which is 10 ms after the 300 ms
     * animator ends.
     */
    private static final Long BOTTOMSHEET_SHOW = new Long(310);

    /**
     * Delay in ms before the tip bulb animation plays on the first page; later pages use
     * OTHER_PAGE_BULB_ANIM.
     */
    private static final int FIRST_PAGE_BULB_ANIM = 700;

    private static final int OTHER_PAGE_BULB_ANIM = 500;

    private Handler mHandler;
    /**
     * Stays NO_GUIDE while the panel is only sliding in; the expanded-state callback sets it, and
     * changeSettings or the on_pause path resets it.
     */
    private Page mCurrentGuidePage = Page.NO_GUIDE;
    private AbsGuideView mGuideView;
    /**
     * Held weakly so the manager does not keep the activity alive; getLauncher returns null before
     * init or once the activity is collected.
     */
    private WeakReference<Launcher> mLauncherRef;
    /**
     * Set by onPause only when no guide is up; onResume and isOnPause read and clear it.
     */
    private boolean mIsOnPause = false;
    private boolean mInited;
    private boolean mIsRunShowGuide = false;
    /**
     * Captured in showGuidePage and reused to remove the panel on hide, on the hidden state and in
     * onDestroy.
     */
    private DragLayer mDragLayer;
    public enum Page {
        NO_GUIDE,
        MULTI_FINGER,
        BATCH_PROCESS
    }

    private CoordinatorLayout mGuideViewPanel;
    private ColorDraggableVerticalLinearLayout mBottemSheet;
    private ViewPager2 mGuidContent;
    private ColorPageIndicator mColorPageIndicator;
    private ColorGuideBehavior<ColorDraggableVerticalLinearLayout> mPanelGuideBehavior;
    private ObjectAnimator mAlpahAnimator;
    private GuidePagerAdapter mGuidePagerAdapter;
    private BaseNavGesturesHelper mNavGesturesHelper;
    /**
     * True from the moment a navigation-gesture guide starts until its helper reports completion;
     * while true, the app guide is held back.
     */
    private boolean mIsShowingNavGestures;
    /**
     * Cached copy of the batch-process preference: true while that guide is still owed; cleared by
     * changeSettings and re-read in onGuideFinished.
     */
    private boolean mIsFirstEnterTogglebar;
    private boolean mIsFirstDrag;

    /**
     * Writes 0 for enable or 1 for disable to the launcher secure setting; callers enable it while
     * a guide panel or a non-normal state is up.
     */
    public static void setSlideSlipSettings(Context context, boolean enable) {
        SecureSettings.putInt(context.getContentResolver(), LAUNCHER_SLID_SLIP_ENABLE_STATE,
                enable ? SLIDE_SLIP_ENABLE : SLIDE_SLIP_DISABLE);
    }

    /**
     * Only loads the two show-once preferences; the launcher reference is not set until init.
     */
    public GuidePageManager(Context context) {
        mIsFirstDrag = GuidePrefUtils.getShowMultiFingerOperationGuide(context);
        mIsFirstEnterTogglebar = GuidePrefUtils.getShowBatchProcessIconsGuide(context);
    }

    /**
     * Returns this so construction and init can be chained; mInited only feeds the warning in
     * checkInitState.
     */
    public GuidePageManager init(Launcher launcher) {
        mLauncherRef = new WeakReference<>(launcher);
        mInited = true;
        DebugLog.d(TAG, "GuidePageManager: init"
                        + " mIsFirstEnterTogglebar: " + mIsFirstEnterTogglebar
                        + ", mIsFirstDrag: " + mIsFirstDrag
        );
        return this;
    }

    /**
     * Picks the slide-slip or up-slip helper by feature option, then sets mIsShowingNavGestures
     * before showing so that showAppGuideViewIfNeeded is held off until onNavGuideFinished.
     */
    public void showGestureViewIfNeeded(Launcher launcher) {
        if (BaseNavGesturesHelper.needShowGuidePage(launcher)) {
            if (FeatureOption.isSlideSlipGestureAsDefault()) {
                mNavGesturesHelper = new SlideSlipGestureHelper();
            } else {
                mNavGesturesHelper = new UpSlipGestureHelper();
            }
            mIsShowingNavGestures = true;
            mNavGesturesHelper.setOnNavGuideFinishedListener(this);
            mNavGesturesHelper.showGuidePage(launcher);
        }
    }

    /**
     * Built with a Handler on the constructing thread's looper, so onChange runs there; each
     * change of the watched setting re-checks whether the gesture guide is needed.
     */
    ContentObserver mNeedShowGestureContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.d(TAG, "onChange,showGestureViewIfNeeded");
            showGestureViewIfNeeded(getLauncher());
        }
    };

    public void registerNeedShowGestureListener(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        DebugLog.d(TAG, "registerNeedShowGestureListener");
        // Watches the secure setting URI and its descendants for the current user; onDestroy
        // unregisters the same observer instance.
        launcher.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("show_navigation_gestures_guide"), true,
                mNeedShowGestureContentObserver,
                ActivityManager.getCurrentUser());
    }

    private void unRegisterNeedShowGestureListener(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        DebugLog.d(TAG, "unRegisterNeedShowGestureListener");
        launcher.getContentResolver().unregisterContentObserver(mNeedShowGestureContentObserver);
    }

    private Launcher getLauncher() {
        return mLauncherRef != null ? mLauncherRef.get() : null;
    }

    @Override
    public void onStateTransitionStart(LauncherState toState) {
        DebugLog.d(TAG, "onStateTransitionStart, toState" + toState);
        // Hides when a panel has been inflated and either the target is not the toggle bar or a
        // guide is fully shown; so even a transition into TOGGLE_BAR closes an expanded guide.
        boolean shouldHide = mGuideViewPanel != null
                && (!showInState(toState) || isGuideShowing());
        if (shouldHide) {
            hideGuidePage("other_case");
        }
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        DebugLog.d(TAG, "onStateTransitionComplete: LauncherState: " + finalState.ordinal);
        // In NORMAL the slide-slip flag is turned off only when no folder is open; every other
        // state turns it on.
        if (finalState == LauncherState.NORMAL) {
            if (Folder.getOpen(launcher) == null) {
                setSlideSlipSettings(launcher, false);
            }
        } else {
            setSlideSlipSettings(launcher, true);
        }
        // Arriving in the toggle bar is the trigger for the batch-process guide; showGuidePage
        // itself drops the request if that guide was already seen.
        if (finalState == ColorBaseLauncherState.TOGGLE_BAR) {
            showGuidePage(launcher, Page.BATCH_PROCESS);
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        // Registers for state changes and for the gesture-guide setting; onDestroy undoes both.
        launcher.getStateManager().addStateListener(this);
        registerNeedShowGestureListener(launcher);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        if (mNavGesturesHelper != null) {
            mNavGesturesHelper.onResume();
        }
        // mIsOnPause stays false if a guide was up at pause time, so a guide up across a pause is
        // removed at once on resume through the on_pause path.
        if (isGuideShowing() && !mIsOnPause) {
            hideGuidePage("on_pause");
            return;
        }
        // Reached only when a guide came up after a pause that began with none showing; the sheet
        // is put back to expanded.
        if (isGuideShowing()) {
            mPanelGuideBehavior.setState(ColorGuideBehavior.STATE_EXPANDED);
        }
        mIsOnPause = false;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DebugLog.d(TAG, "onPause!");
        // Marks the pause only when no guide is up; this is what lets onResume tell the two cases
        // apart.
        if (!isGuideShowing()) {
            mIsOnPause = true;
        }
        if (mNavGesturesHelper != null) {
            mNavGesturesHelper.onPause();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DebugLog.d(TAG, "onStop");
    }

    @Override
    public void onHomeKeyPressed(Launcher launcher) {
        DebugLog.d(TAG, "onHomeKeyPressed!");
        hideGuidePage("home_key");
    }

    @Override
    public boolean onBackPressed(Launcher launcher) {
        // Consumes the back key while the guide animator runs or when a guide was actually hidden;
        // otherwise back falls through to the launcher.
        return isGuideViewAnimating() || hideGuidePage("back_key");
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        hideGuidePage("other_case");
        // The owner is cast directly, so this callback expects to be registered on a Launcher.
        Launcher launcher = (Launcher) owner;
        DebugLog.d(TAG, "onDestroy: Launcher: " + owner);
        if (mNavGesturesHelper != null) {
            mNavGesturesHelper.removeGuidePage(launcher);
        }
        unRegisterNeedShowGestureListener(launcher);
        launcher.getStateManager().removeStateListener(this);
        // Detaches the panel if one was inflated; removeView is expected to tolerate a panel
        // already removed by the hidden-state callback.
        if (mDragLayer != null && mGuideViewPanel != null) {
            mDragLayer.removeView(mGuideViewPanel);
        }
        if (getLauncher() != null) {
            getLauncher().getToggleBarManager().setToggleBarRootViewElevation(true);
        }
        // Drops view references so delayed callbacks that check for null stop acting after
        // destroy.
        release();
    }

    public boolean isGuideShowing() {
        return mCurrentGuidePage != Page.NO_GUIDE;
    }

    /**
     * Re-reads both preferences rather than trusting the cached flags, so a guide finished
     * elsewhere is not offered again.
     */
    @Override
    public void onGuideFinished(String interruptType) {
        checkInitState();
        Launcher launcher = getLauncher();
        if (launcher != null) {
            mIsFirstDrag = GuidePrefUtils.getShowMultiFingerOperationGuide(launcher);
            mIsFirstEnterTogglebar = GuidePrefUtils.getShowBatchProcessIconsGuide(launcher);
            mCurrentGuidePage = Page.NO_GUIDE;
            if (launcher.isInState(LauncherState.NORMAL)) {
                setSlideSlipSettings(launcher, false);
            }
        }
        if (mGuideView != null) {
            mGuideView = null;
        }
    }

    public void showAppGuideViewIfNeeded() {
        if (!mIsShowingNavGestures) {
            AppGuideManager.getInstance().showAppGuideView(getLauncher());
        }
    }

    @Override
    public void onNavGuideFinished(BaseNavGesturesHelper helper) {
        mIsShowingNavGestures = false;
        // Detaches this listener before starting the app guide so the helper cannot report
        // completion twice to it.
        helper.setOnNavGuideFinishedListener(null);
        showAppGuideViewIfNeeded();
    }

    public void showGuidePage(com.android.launcher3.Launcher androidLauncher,
                              Page whichPage) {
        if (androidLauncher == null) {
            DebugLog.w(TAG, "showGuidePage: launcher is null!");
            return;
        }
        if (androidLauncher.isInMultiWindowMode()) {
            DebugLog.w(TAG, "showGuidePage: in multi mode!");
            return;
        }
        // Repeat requests for the page already expanded are ignored; note NO_GUIDE passes the
        // first-time checks below.
        if (whichPage == mCurrentGuidePage) {
            DebugLog.d(TAG, "showGuidePage: " + whichPage + " is showing already!");
            return;
        }
        // Each guide is shown only while its show-once preference is still true.
        if (whichPage == Page.BATCH_PROCESS) {
            if (!mIsFirstEnterTogglebar) {
                DebugLog.d(TAG, "!mIsFirstEnterTogglebar");
                return;
            }
        } else if (whichPage == Page.MULTI_FINGER) {
            if (!mIsFirstDrag) {
                DebugLog.d(TAG, "!mIsFirstDrag");
                return;
            }
        }

        mDragLayer = androidLauncher.getDragLayer();
        if (mDragLayer == null) {
            DebugLog.w(TAG, "showGuidePage: dragLayer is null!");
            return;
        }
        // Blocks a second panel while one is still attached, including the window where it is
        // sliding in and mCurrentGuidePage is still NO_GUIDE.
        if (GuidePrefUtils.isChildView(mDragLayer, mGuideViewPanel)) {
            DebugLog.w(TAG, "showGuidePage: has added mGuideViewPanel");
            return;
        }
        // A fresh adapter per show, built for the requested page, which the pager and page
        // indicator read in initView.
        mGuidePagerAdapter = new GuidePagerAdapter(whichPage);
        // Inflated with attachToRoot false so layout params come from the drag layer but the add
        // happens later in initView.
        mGuideViewPanel = (CoordinatorLayout) LayoutInflater.from(androidLauncher).
                inflate(R.layout.guid_page_panel_layout, mDragLayer, false);
        // A tap on the panel closes the guide through the animated hide path.
        mGuideViewPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.d(TAG, "mGuideViewPanel.setOnClickListener");
                hideGuidePage("other_case");
            }
        });
        switch (whichPage) {
            case MULTI_FINGER:
                DebugLog.d(TAG, "MULTI_FINGER ");
                break;
            case BATCH_PROCESS:
                DebugLog.d(TAG, "BATCH_PROCESS ");
                break;
            default:
                DebugLog.d(TAG, "showGuidePage: wrong type: " + whichPage);
                break;
        }
        if (mGuideViewPanel != null) {
            DebugLog.d(TAG, "showGuidePage: add view in draglayer.");
            setSlideSlipSettings(androidLauncher, true);
            // initViewId must run first because initView uses the pager, indicator and behaviour
            // it looks up.
            initViewId();
            initView(whichPage);
        }
        DebugLog.d(TAG, " mCurrentGuidePage = whichPage");
    }

    public boolean hideGuidePage(String interruptType) {
        DebugLog.d(TAG, " hideGuidePage,interruptType" + interruptType);
        DebugLog.d(TAG, " hideGuidePage,mCurrentGuidePage = " + mCurrentGuidePage);
        if (!isGuideShowing()) {
            return false;
        }
        DebugLog.d(TAG, " hideGuidePage,mCurrentGuidePage = Page.NO_GUIDE");

        // The pause path removes the panel at once with no slide-out and restores toggle bar
        // elevation itself, since the hidden-state callback will not run.
        if (interruptType.equals("on_pause")) {
            DebugLog.d(TAG, "AbsGuideView.INTERRUPT_BY_ON_PAUSE");
            changeSettings();
            mDragLayer.removeView(mGuideViewPanel);
            if (getLauncher() != null) {
                getLauncher().getToggleBarManager().setToggleBarRootViewElevation(true);
            }
            mCurrentGuidePage = Page.NO_GUIDE;
        } else {
            DebugLog.d(TAG, "!interruptType.equals(AbsGuideView.INTERRUPT_BY_ON_PAUSE)");
            // changeSettings runs before the sheet is hidden, so when the hidden callback later
            // calls it again mCurrentGuidePage is already NO_GUIDE and only the slide-slip check
            // repeats.
            changeSettings();
            if (mPanelGuideBehavior != null) {
                mPanelGuideBehavior.setState(ColorGuideBehavior.STATE_HIDDEN);
            }
        }
        changeNavigationColor();
        checkInitState();

        // Stops guide and bulb animations on every page so none keep running on a detached panel.
        if (mGuidePagerAdapter != null) {
            for (EffectiveAnimationView imageView : mGuidePagerAdapter.getGuidImageView()) {
                if (imageView != null) {
                    imageView.cancelAnimation();
                }
            }
            for (EffectiveAnimationView bulbView : mGuidePagerAdapter.getGuideTipBulb()) {
                if (bulbView != null) {
                    bulbView.cancelAnimation();
                }
            }
        }
        mIsOnPause = false;
        // Removes a pending delayed expand and drops the handler; doCollapsedAnim creates a new
        // one if needed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        return true;
    }

    /**
     * Marks the current guide as seen in both preferences and cache, turns slide-slip off if the
     * launcher is in NORMAL with no open folder, then clears the current page.
     */
    private void changeSettings() {
        Launcher launcher = getLauncher();
        DebugLog.d(TAG, "mIsOnPause" + mIsOnPause);
        if (mCurrentGuidePage == Page.MULTI_FINGER) {
            GuidePrefUtils.setShowMultiFingerOperationGuide(launcher, false);
            mIsFirstDrag = false;
        }
        if (mCurrentGuidePage == Page.BATCH_PROCESS) {
            GuidePrefUtils.setShowBatchProcessIconsGuide(launcher, false);
            mIsFirstEnterTogglebar = false;
        }
        if (launcher != null && launcher.isInState(LauncherState.NORMAL) && Folder.getOpen(launcher) == null) {
            setSlideSlipSettings(launcher, false);
        }
        mCurrentGuidePage = Page.NO_GUIDE;
    }

    private boolean isGuideViewAnimating() {
        // Parsed as (showing and animator present) ? running : false, so it is false whenever no
        // guide is up.
        return isGuideShowing() && mAlpahAnimator != null ? mAlpahAnimator.isRunning() : false;
    }

    /**
     * Only logs; callers carry on even when init was never called.
     */
    private void checkInitState() {
        if (!mInited) {
            DebugLog.w(TAG, "The guidepage manager has not been inited yet!");
        }
    }

    private boolean showInState(LauncherState state) {
        return state == ColorBaseLauncherState.TOGGLE_BAR;
    }

    /**
     * Order matters: the adapter and dot count go in before the panel is attached, and the pager
     * callback and sheet callback are set before the slide-in animation starts.
     */
    private void initView(Page whichPage) {
        removeOverScrollShade();
        mGuidContent.setAdapter(mGuidePagerAdapter);
        mColorPageIndicator.setDotsCount(mGuidePagerAdapter.getItemCount());
        if (getLauncher() != null) {
            // Lowers the toggle bar elevation so the panel can draw above it; every removal path
            // sets it back to true.
            getLauncher().getToggleBarManager().setToggleBarRootViewElevation(false);
        }
        DebugLog.d(TAG, "dragLayer.addView(mGuidViewPanel)");
        mDragLayer.addView(mGuideViewPanel);
        setColorGuidePagerCall();
        if (mPanelGuideBehavior != null) {
            // Hideable with collapse skipped, so the sheet moves between expanded and hidden only.
            mPanelGuideBehavior.setHideable(true);
            mPanelGuideBehavior.setSkipCollapsed(true);
            mPanelGuideBehavior.addBottomSheetCallback(new ColorGuideBehavior.ColorBottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {

                    switch (newState) {
                        case ColorGuideBehavior.STATE_DRAGGING:
                            break;
                        case ColorGuideBehavior.STATE_SETTLING:
                            getLauncher().getWindow().setNavigationBarColor(ContextCompat.getColor(getLauncher(),
                                    R.color.guide_panel_navigation_bar_background_color));
                            break;
                        case ColorGuideBehavior.STATE_EXPANDED:
                            getLauncher().getWindow().setNavigationBarColor(ContextCompat.getColor(getLauncher(),
                                    R.color.guide_panel_navigation_bar_background_color));
                            // The guide counts as showing only from here; whichPage is the value
                            // passed to initView.
                            mCurrentGuidePage = whichPage;
                            DebugLog.d(TAG, " case ColorGuideBehavior.STATE_EXPANDED");
                            break;
                        case ColorGuideBehavior.STATE_COLLAPSED:
                            getLauncher().getWindow().setNavigationBarColor(ContextCompat.getColor(getLauncher(),
                                    R.color.guide_panel_navigation_bar_background_color));
                            DebugLog.d(TAG, " case ColorGuideBehavior.STATE_COLLAPSED");
                            break;
                        // Final teardown for animated hides: detach the panel, record the guide as
                        // seen and restore navigation colour and toggle bar elevation.
                        case ColorGuideBehavior.STATE_HIDDEN:
                            mDragLayer.removeView(mGuideViewPanel);
                            changeSettings();
                            changeNavigationColor();
                            if (getLauncher() != null) {
                                getLauncher().getToggleBarManager().setToggleBarRootViewElevation(true);
                            }
                            DebugLog.d(TAG, " case ColorGuideBehavior.STATE_HIDDEN");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });
        }
        doCollapsedAnim();
    }

    private void initViewId() {
        mBottemSheet = (ColorDraggableVerticalLinearLayout) mGuideViewPanel.findViewById(R.id.bottom_sheet_cv);
        mGuidContent = (ViewPager2) mGuideViewPanel.findViewById(R.id.guide_content_container);
        mColorPageIndicator = (ColorPageIndicator) mGuideViewPanel.findViewById(R.id.guide_content_indicator);
        mPanelGuideBehavior = ColorGuideBehavior.from(mBottemSheet);
        // Starts hidden so doCollapsedAnim can later move it to expanded.
        mPanelGuideBehavior.setState(ColorGuideBehavior.STATE_HIDDEN);
        // Clears the root view's system gesture exclusion areas while the panel is set up.
        getLauncher().getRootView().setSystemGestureExclusionRects(Collections.emptyList());
    }

    private void removeOverScrollShade() {
        // ViewPager2 keeps its RecyclerView as its first child; turning its overscroll off removes
        // the edge glow.
        View child = mGuidContent.getChildAt(0);
        if (child instanceof RecyclerView) {
            child.setOverScrollMode(ViewPager2.OVER_SCROLL_NEVER);
        }
    }

    private void setColorGuidePagerCall() {
        if (mColorPageIndicator != null && mGuidContent != null) {
            // One flag per page so each bulb animation plays once per panel; the array is captured
            // by the callbacks, and lambdas may write its elements.
            boolean[] isBulbShowed = {false, false};
            mGuidContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    mColorPageIndicator.b(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                        mColorPageIndicator.onPageSelected(position);
                        if (mGuidePagerAdapter == null) {
                            DebugLog.d(TAG, "mGuidePagerAdapter == null,return");
                            return;
                        }
                        if (position >= mGuidePagerAdapter.getGuidImageView().length) {
                            DebugLog.d(TAG, "position >= mGuidePagerAdapter.getGuidImageView().length, return");
                            return;
                        }
                        if (mGuidePagerAdapter.getGuidImageView()[position] != null) {
                            mGuidePagerAdapter.getGuidImageView()[position].playAnimation();
                            mGuidePagerAdapter.getGuidImageView()[position].playAnimation();
                        }
                        if (position >= mGuidePagerAdapter.getGuideTipBulb().length) {
                            DebugLog.d(TAG, "position >= mGuidePagerAdapter.getGuideTipBulb().length,return");
                            return;
                        }
                        if (mGuidePagerAdapter.getGuideTipBulb()[position] != null &&
                                !isBulbShowed[position]) {
                            // Example: landing on page 0 waits 700 ms before the bulb plays,
                            // landing on page 1 waits 500 ms.
                            long delay = (position == 0) ? FIRST_PAGE_BULB_ANIM : OTHER_PAGE_BULB_ANIM;
                            mGuidePagerAdapter.getGuideTipBulb()[position].postDelayed(() -> {
                                // The adapter may have been released by the time the delayed task
                                // runs, so it is checked again.
                                if (mGuidePagerAdapter == null) {
                                    DebugLog.d(TAG, "delay,mGuidePagerAdapter == null,return");
                                    return;
                                }
                                if (mGuidePagerAdapter.getGuideTipBulb()[position] != null) {
                                    mGuidePagerAdapter.getGuideTipBulb()[position].playAnimation();
                                    isBulbShowed[position] = true;
                                }
                            }, delay);
                        }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    mColorPageIndicator.onPageScrollStateChanged(state);
                }
            });

            // Tapping an indicator dot moves the pager, which then fires onPageSelected above.
            mColorPageIndicator.setOnDotClickListener(
                    position -> mGuidContent.setCurrentItem(position));
        }
    }

    /**
     * Drives the slide-in: a value animator used only as a timer, with the sheet expanded when it
     * ends and made visible slightly afterwards.
     */
    private void doCollapsedAnim() {
        if (mBottemSheet == null || mGuideViewPanel == null || mPanelGuideBehavior == null) {
            return;
        }

        // The end value is the panel's unconstrained measured height; only the duration and end
        // event matter here.
        final ValueAnimator anim = ValueAnimator.ofInt(0, getDisplayViewSize(mGuideViewPanel)[1]);
        anim.setDuration(DURATION_DO_COLLAPSED_ANIM);
        // Cubic curve with control points (0, 0) and (0.15, 1), which rises fast and eases into
        // the end.
        anim.setInterpolator(new PathInterpolator(0, FLOAT_ZERO, FLOAT_0_15, FLOAT_ONE));
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mPanelGuideBehavior != null) {
                    // With the system remove-animation option on, the expand is posted 50 ms later
                    // on the main looper; the handler is kept so hideGuidePage can cancel it.
                    if (GuidePrefUtils.isRemoveAnimationOn(getLauncher())) {
                        if (mHandler == null) {
                            mHandler = new Handler(Looper.getMainLooper());
                        }
                        mHandler.postDelayed(() -> {
                            if (mPanelGuideBehavior != null) {
                                mPanelGuideBehavior.setState(ColorGuideBehavior.STATE_EXPANDED);
                            }
                        }, DELAY_WITHOUT_ANIMATION);
                    } else {
                        mPanelGuideBehavior.setState(ColorGuideBehavior.STATE_EXPANDED);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();

        // Posted on the sheet itself, so it runs on that view's thread after 310 ms and only if
        // the sheet is still referenced.
        mBottemSheet.postDelayed(() -> {
            if (mBottemSheet != null) {
                mBottemSheet.setVisibility(View.VISIBLE);
            }
        }, BOTTOMSHEET_SHOW);
    }

    /**
     * Measures the view with UNSPECIFIED specs in both axes and returns [width, height]; this
     * replaces the view's last measured size.
     */
    public static int[] getDisplayViewSize(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int[] result = new int[2];
        result[0] = view.getMeasuredWidth();
        result[1] = view.getMeasuredHeight();
        return result;
    }

    private void changeNavigationColor() {
        if (WallpaperBitmapManager.isWallpaperBright()) {
            getLauncher().getWindow().setNavigationBarColor(ContextCompat.getColor(getLauncher(),
                    R.color.guide_panel_navigation_bar_bright));
        } else {
            getLauncher().getWindow().setNavigationBarColor(ContextCompat.getColor(getLauncher(),
                    R.color.guide_panel_navigation_bar_dark));
        }
        getLauncher().getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Read-and-clear: returns true once after a pause that began with no guide up, then false
     * until the next such pause.
     */
    public boolean isOnPause() {
        if (mIsOnPause) {
            mIsOnPause = false;
            return true;
        }
        return false;
    }

    /**
     * Clears the view, behaviour and adapter references; the pending checks in delayed callbacks
     * rely on these being null after destroy.
     */
    private void release() {
        mBottemSheet = null;
        mGuidContent = null;
        mColorPageIndicator = null;
        mPanelGuideBehavior = null;
        mGuidePagerAdapter = null;
    }
}
