/*
 * Extends the all-apps drawer container with a drawer indicator arrow, a floating "manage" divider
 * header, a sort-and-select popup menu, multi-selection of app icons and broadcasting of the
 * chosen sort rule. onFinishInflate finds the child views, builds the popup and registers sort
 * listeners. onAttachedToWindow registers a launcher state listener, a layout listener and a
 * split-screen observer, and onDetachedFromWindow removes all three. State transitions, scroll
 * callbacks and touch interception decide whether the arrow, the floating divider and the keyboard
 * are visible. mSelectedViewList is shared state: selectView toggles entries up to rows times
 * cols, and clearSelectData and package removal shrink it.
 */
package com.android.launcher3.allapps;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import color.support.v7.app.AlertDialog;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.views.RecyclerViewFastScroller;
import com.android.launcher3.views.WorkEduView;
import com.color.support.widget.popupwindow.ColorPopupListWindow;
import com.color.support.widget.popupwindow.PopupListItem;
import com.oplus.app.IOplusSplitScreenObserver;
import com.oplus.app.OplusSplitScreenObserver;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.AllAppsBatchTipView;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.allapps.ColorAppsSearchContainerLayout;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.shimmer.IconShimmerManager;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.util.ClickUtils;
import com.oppo.launcher.util.LauncherUtil;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for both manager titles, as the adapter's bind callback so it can capture
 * the header title view, and as the recycler listener so scrolling can switch between the in-list
 * divider and the floating divider.
 */
public class ColorAllAppsContainerView extends AllAppsContainerView implements View.OnClickListener,
        SystemWindowInsettable, AllAppsGridAdapter.BindViewCallback, AllAppsRecyclerView.AllAppsRecyclerViewListener {
    private static final String TAG = "ColorAllAppsContainerView";
    /**
     * Fade-in duration of the arrow in milliseconds, used by showIndicatorArrow.
     */
    private static final int SHOW_EXIT_TIME = 200;
    /**
     * Passed to WorkEduView.showEduFlowIfNeeded and replaced by its return value each time a
     * non-work tab is entered.
     */
    private StateManager.StateListener<LauncherState> mWorkTabListener;
    /**
     * Apps currently selected in selection mode. getSelectedViewList returns this same list, so
     * callers see later changes.
     */
    private List<AppInfo> mSelectedViewList = new ArrayList<>();
    private View.OnLayoutChangeListener mLayoutChangeListener;
    private StateManager.StateListener mStateListener;
    /**
     * Created lazily on attach and set to null on detach, so each attach registers a freshly
     * created observer.
     */
    private IOplusSplitScreenObserver mIOplusSplitScreenObserver;
    private ImageView mIndicatorArrow;
    /**
     * One animator is reused for every arrow fade-in. showIndicatorArrow replaces its update
     * listeners each time it starts it.
     */
    private ValueAnimator mShowExitAnimator;

    /**
     * Pinned copy of the divider, shown when the in-list header title scrolls above
     * mManagerViewTopHeight.
     */
    private View mFloatDividerLayoutView = null;
    /**
     * Captured in onBindView when the header item is bound. Until then onScrollChanged only logs
     * an error.
     */
    private TextView mHeadManagerTextView = null;
    private TextView mFloatManagerTextView = null;
    /**
     * Anchored to whichever manager title was clicked. Item 0 opens the sort dialog and item 1
     * enters selection mode.
     */
    private ColorPopupListWindow mPopupWindow;
    private List<PopupListItem> mItemList;
    /**
     * Kept as a field so that state transitions and leaving split-screen can dismiss it.
     */
    private AlertDialog mDrawSortAlertDialog = null;

    private ColorAppsSearchContainerLayout mColorAppsSearchContainerLayout = null;
    /**
     * Notified in registration order with the index chosen in the sort dialog.
     */
    private ArrayList<DrawAppSortUpdateListener> mDrawAppSortUpdateListenerList = new ArrayList<>();
    /**
     * Preference key read by getDrawAppSortRule. When no value is stored, index 0 is used.
     */
    public static final String DRAW_APP_SORT_RULE_KEY = "draw_app_sort_rule_key";
    /**
     * Window y threshold set in onMeasure. onScrollChanged shows the floating divider when the
     * header title's top goes above it.
     */
    private int mManagerViewTopHeight = 0;

    public ColorAllAppsContainerView(Context context) {
        super(context);
    }

    public ColorAllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registered as a sort listener in onFinishInflate, right after the apps list.
     */
    private RecyclerViewFastScroller mRecyclerViewFastScroller = null;

    /**
     * Runs after inflation. The arrow, the divider views and the search layout must be looked up
     * here before the tinting, margin and listener code below uses them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The base class's floating header stays hidden. The pinned divider in
        // mFloatDividerLayoutView takes that place here.
        hideFloatingHeader();

        initColorPopListWindow();

        mIndicatorArrow = (ImageView) findViewById(R.id.drawer_indicator);
        mFloatDividerLayoutView = findViewById(R.id.float_apps_divider_layout);
        mFloatManagerTextView = (TextView) findViewById(R.id.float_apps_divider_manager_title);
        mColorAppsSearchContainerLayout = (ColorAppsSearchContainerLayout) findViewById(R.id.search_container_all_apps);
        View view = findViewById(R.id.v_line);
        mColorAppsSearchContainerLayout.setSearchLine(view);

        mRecyclerViewFastScroller = (RecyclerViewFastScroller) findViewById(R.id.fast_scroller);

        // The apps list is registered before the fast scroller, so it receives each sort change
        // first.
        registeredAppSortUpdateListener(getApps());
        registeredAppSortUpdateListener(mRecyclerViewFastScroller);

        mSearchUiManager.initialize(this);
        mFloatManagerTextView.setOnClickListener(this);
        mFloatDividerLayoutView.setOnClickListener(this);

        // The arrow is tinted only when the theme text color is not the default. Otherwise the
        // drawable keeps its own colors.
        if (!ThemeUtil.isThemeTextColorDefault()) {
            mIndicatorArrow.getBackground().setTint(ThemeUtil.getThemeTextColor());
        }

        // Under this brand flag the arrow also gets a fixed dp_10 height and its own drawable with
        // force-dark disabled. The top-margin logic is the same in both branches.
        if (VersionInfo.IS_REALME_BRAND) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIndicatorArrow.getLayoutParams();
            lp.height = (int) getResources().getDimension(R.dimen.dp_10);
            // In multi-window mode the top margin is the landscape dimension in landscape and 0 in
            // portrait. Outside multi-window it is always the portrait dimension, whatever the
            // orientation.
            if (mLauncher.getDeviceProfile().isMultiWindowMode) {
                int deltOffset = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_nav_margin_top_land) : 0;
                lp.topMargin = deltOffset;
            } else {
                lp.topMargin = mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_nav_margin_top);
            }
            mIndicatorArrow.setBackgroundResource(R.drawable.launcher_drawer_all_app_arrow);
            // Stops the system force-dark pass from recoloring the arrow drawable.
            mIndicatorArrow.setForceDarkAllowed(false);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIndicatorArrow.getLayoutParams();
            if (mLauncher.getDeviceProfile().isMultiWindowMode) {
                int deltOffset = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_nav_margin_top_land) : 0;
                lp.topMargin = deltOffset;
            } else {
                lp.topMargin = mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_nav_margin_top);
            }
        }

        // Only the MAIN holder's recycler and adapter report to this view, so scrolling or binding
        // in other tabs never moves the floating divider.
        mAH[AdapterHolder.MAIN].recyclerView.setRecyclerViewListener(this);
        mAH[AdapterHolder.MAIN].adapter.setBindViewCallback(this);

        // Animation
        mShowExitAnimator = ValueAnimator.ofFloat(0, 1);
        ((Launcher) mLauncher).getStateManager().addStateListener(new StateManager.StateListener<LauncherState>() {

            // The popup and the sort dialog are dismissed when a transition toward NORMAL or
            // OVERVIEW starts. The same check repeats on completion, so one opened during the
            // animation is closed as well.
            @Override
            public void onStateTransitionStart(LauncherState toState) {
                 if (toState==LauncherState.NORMAL||toState==LauncherState.OVERVIEW){
                     if (mPopupWindow!=null&&mPopupWindow.isShowing()){
                         mPopupWindow.dismiss();
                     }
                     if (mDrawSortAlertDialog !=null&& mDrawSortAlertDialog.isShowing()){
                         mDrawSortAlertDialog.dismiss();
                     }
                 }
            }

            @Override
            public void onStateTransitionComplete(LauncherState toState) {
                if (toState==LauncherState.NORMAL||toState==LauncherState.OVERVIEW){
                    if (mPopupWindow!=null&&mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    }
                    if (mDrawSortAlertDialog !=null&& mDrawSortAlertDialog.isShowing()){
                        mDrawSortAlertDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * The base header can be null, so it is hidden only when present.
     */
    private void hideFloatingHeader(){
        if (getFloatingHeaderView()!=null){
            getFloatingHeaderView().setVisibility(View.GONE);
        }
    }

    /**
     * Builds the two-item popup once, and sets it to close on an outside touch.
     */
    private void initColorPopListWindow(){
        mPopupWindow = new ColorPopupListWindow(mContext);
        mItemList = new ArrayList<>();
        mItemList.add(new PopupListItem(mContext.getString(R.string.drawer_app_sort_sort),true));
        mItemList.add(new PopupListItem(mContext.getString(R.string.drawer_app_sort_select),true));
        mPopupWindow.setItemList(mItemList);
        mPopupWindow.setDismissTouchOutside(true);

        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DebugLog.i(TAG,"initColorPopListWindow onItemClick view = "+view+"position = "+position +" id "+id);
                // The popup is closed before acting, so it does not stay above the dialog or the
                // selection UI. Positions other than 0 and 1 do nothing.
                mPopupWindow.dismiss();
                if (position==0){
                    createDrawSortOptionDialog();
                }else if (position==1){
                    drawManagerChooseClick();
                }
            }
        });
    }

    /**
     * When an upward scroll ends, this triggers the shimmer check if shimmer is supported, and
     * then may open the keyboard.
     */
    @Override
    public void onScrollUpEnd() {
        super.onScrollUpEnd();
        if (FeatureOption.isSupportIconShimmer()){
            IconShimmerManager.getInstance().checkToShimmer(11);
        }
        showKeyboardInDrawerPage();
    }

    /**
     * The keyboard opens only when the feature is supported, the search container is a
     * ColorAppsSearchContainerLayout and the "show_inputmethod_in_drawer_switch" preference is on.
     * The preference counts as off when unset.
     */
    public void showKeyboardInDrawerPage(){
        if (FeatureOption.isSupportShowInputInDrawer() && mSearchContainer!=null && mSearchContainer instanceof ColorAppsSearchContainerLayout
                && LauncherSharedPrefs.getBoolean(mContext,"show_inputmethod_in_drawer_switch",false)){
            ((ColorAppsSearchContainerLayout) mSearchContainer).showKeyboard();
        }
    }

    /**
     * After the base reset, this restores the arrow, the in-list divider item, the search alpha
     * and the selection state.
     */
    @Override
    public void reset(boolean animate) {
        super.reset(animate);
        setIndicatorArrowVisibility(View.VISIBLE);
        resetAllAppsDividerItemView();
        refreshBackgroundColor();
        resetSelectState();

        //reset了，就释放了手指
        if (mTouchHandler != null) {
            // mTouchHandler is not cleared here. onInterceptTouchEvent assigns it again on the
            // next ACTION_DOWN.
            mTouchHandler.handleUpEvent();
        }

    }

    /**
     * Makes the in-list divider item visible again, since onScrollChanged sets it INVISIBLE while
     * the floating copy is shown. The adapter returns null when that item is not bound.
     */
    private void resetAllAppsDividerItemView(){
        AllAppsGridAdapter adapter = (AllAppsGridAdapter) getActiveRecyclerView().getAdapter();
        View allAppsView = adapter.getAllAppsDividerItemView();
        if (allAppsView != null)
            allAppsView.setVisibility(View.VISIBLE);
    }


    /**
     * Acts only in Drawer mode in the ALL_APPS state, where it forces the search view alpha to 1.
     * In any other mode or state it only logs.
     */
    private void refreshBackgroundColor() {
        LauncherModeManager modeManager = LauncherModeManager.getInstance();
        LauncherMode cur = modeManager.getCurLauncherMode();
        LauncherState state = ((Launcher) mLauncher).getStateManager().getState();
        DebugLog.d(TAG,"refreshBackgroundColor cur = "+cur + " state = "+state);
        if (cur == LauncherMode.Drawer && state == LauncherState.ALL_APPS){
            mColorAppsSearchContainerLayout.setSearchViewAnimateAlpha(1);
        }
    }

    /**
     * 重置选中状态
     */
    private void resetSelectState() {
        // The adapter's selected views are cleared only while selection mode is showing. The batch
        // tip view check runs in every case.
        if (getActiveRecyclerView() != null
                && getActiveRecyclerView().getAdapter() != null
                && ((AllAppsGridAdapter) getActiveRecyclerView().getAdapter()).isShowSelectedView()) {
            ((AllAppsGridAdapter) getActiveRecyclerView().getAdapter()).clearSelectedViews();
        }
        AllAppsBatchTipView.checkAndRemoveAllAppsBatchTipView(mLauncher);
    }

    /**
     *  根据Allapps的显示隐藏而同步显示或隐藏箭头
     */
    public void setIndicatorArrowVisibility(int visibility) {
        DebugLog.d(TAG, "setIndicatorArrowVisibility -> state = " + ((Launcher) mLauncher).getStateManager().getState()
                + ", visibility = " + visibility);
        // VISIBLE takes effect only when every condition holds: Drawer mode, NORMAL state, not
        // children mode, and no open folder. Any other requested value, or any failed condition,
        // hides the arrow. For example, requesting VISIBLE while in ALL_APPS hides it.
        if (visibility == View.VISIBLE
                && LauncherModeManager.getInstance().getCurLauncherMode() == LauncherMode.Drawer
                && ((Launcher) mLauncher).getStateManager().getState() == LauncherState.NORMAL
                && !ChildrenModeManager.getInstance(mLauncher).isInChildrenMode()
                && Folder.getOpen((Launcher) mLauncher) == null) {

            showIndicatorArrow();
        } else {
            hideIndicatorArrow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Going to OVERVIEW hides the arrow at once. Going to NORMAL re-evaluates the arrow and
        // hides the floating divider. Every transition start hides the keyboard, resets search and
        // clears selection.
        mStateListener = new StateManager.StateListener<LauncherState>() {

            @Override
            public void onStateTransitionStart(LauncherState toState) {
                if (toState == LauncherState.OVERVIEW) {
                    mIndicatorArrow.setVisibility(INVISIBLE);
                } else if (toState == LauncherState.NORMAL) {
                    setIndicatorArrowVisibility(View.VISIBLE);
                    mFloatDividerLayoutView.setVisibility(View.GONE);
                }
                hideKeyboardAndResetSearchView();
            }

            @Override
            public void onStateTransitionComplete(LauncherState finalState) {
                // Entering ALL_APPS shows the fast scrollbar. Every completed transition then
                // refreshes the search alpha and re-evaluates the arrow.
                if (finalState == LauncherState.ALL_APPS) {
                    RecyclerViewFastScroller recyclerViewFastScroller = getActiveRecyclerView().getScrollbar();
                    recyclerViewFastScroller.setVisibility(View.VISIBLE);
                }
                refreshBackgroundColor();
                setIndicatorArrowVisibility(View.VISIBLE);
            }
        };
        ((Launcher) mLauncher).getStateManager().addStateListener(mStateListener);

        // A query left over from before clears on attach, so the drawer opens unfiltered.
        resetSearchIfNessary();
        setIndicatorArrowVisibility(View.VISIBLE);

        // Runs only without the dynamic indicator, in landscape, while the all-apps progress
        // equals the current stable state's vertical progress, and when the page indicator bottom
        // is below the shift range. The arrow margin is then forced to the landscape dimension.
        mLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // 横屏且处于稳定状态时，若页面指示器底部超出位移范围，调整箭头的上边距
            if (!LauncherUtil.isSupportDynamicIndicator(mLauncher)) {
                if (mLauncher.getDeviceProfile().isLandscape && ((Launcher) mLauncher).getAllAppsController().getProgress() == ((Launcher) mLauncher)
                        .getStateManager().getCurrentStableState().getVerticalProgress(((Launcher) mLauncher)) &&
                        (((Launcher) mLauncher).getWorkspace().getPageIndicator().getBottom() > ((Launcher) mLauncher).getAllAppsController().getShiftRange())) {
                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIndicatorArrow.getLayoutParams();
                    int indicatorMarginBottomWillSet = mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_nav_margin_top_land);
                    // Layout params are set only when the margin differs, because setLayoutParams
                    // requests a new layout from inside this layout callback and would otherwise
                    // repeat it.
                    if (lp.topMargin != indicatorMarginBottomWillSet){
                        lp.topMargin = indicatorMarginBottomWillSet;
                        mIndicatorArrow.setLayoutParams(lp);
                    }
                }
            }
        };
        addOnLayoutChangeListener(mLayoutChangeListener);
        if (mIOplusSplitScreenObserver == null) {
            // Reacts only to the "splitScreenModeChange" action. Leaving split-screen (flag false
            // or absent) dismisses the sort dialog, and entering split-screen does nothing.
            mIOplusSplitScreenObserver = new OplusSplitScreenObserver() {
                public void onStateChanged(String curAction, Bundle bundle) throws RemoteException {
                    if (curAction.equals("splitScreenModeChange")) {
                        boolean isSplitScreenMode = bundle.getBoolean("isInSplitScreenMode", false);
                        if (isSplitScreenMode) {
                            return;
                        }
                        if (mDrawSortAlertDialog != null) {
                            mDrawSortAlertDialog.dismiss();
                        }
                    }
                }
            };
        }
        OplusSplitScreenManager.getInstance().registerSplitScreenObserver(mIOplusSplitScreenObserver);
    }

    /**
     * Does nothing when there is no search manager or the query is empty.
     */
    private void resetSearchIfNessary() {
        if (mSearchUiManager==null){
            return;
        }
        String query = mSearchUiManager.getQuery();
        if (!TextUtils.isEmpty(query)){
            DebugLog.d(TAG,"resetSearch query:"+query);
            mSearchUiManager.resetSearch();
        }
    }

    /**
     * Undoes each registration made in onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((Launcher) mLauncher).getStateManager().removeStateListener(mStateListener);
        removeOnLayoutChangeListener(mLayoutChangeListener);
        OplusSplitScreenManager.getInstance().unregisterSplitScreenObserver(mIOplusSplitScreenObserver);
        mIOplusSplitScreenObserver = null;
    }

    /**
     * Zeroing mNavBarScrimHeight before each draw means the base drawing always sees a height of
     * 0, whatever value was set elsewhere.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        mNavBarScrimHeight = 0;
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mIndicatorArrow.getLayoutParams();
        // Landscape always uses the landscape dimension here, even outside multi-window, unlike
        // onFinishInflate. Portrait uses 0 in multi-window and the portrait dimension otherwise.
        int deltOffset = newConfig.orientation  == Configuration.ORIENTATION_LANDSCAPE
                ? mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_nav_margin_top_land)
                : (mLauncher.getDeviceProfile().isMultiWindowMode ? 0 : mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_nav_margin_top));
        param.topMargin = deltOffset;
        mIndicatorArrow.setLayoutParams(param);
    }
    
    /**
     * 当桌面布局参数改变的时候更新此值
     */
    public void updateAllAppsParamsWhenIdpChanged(){
        // Either the active recycler or its scrollbar may be missing, so both are checked before
        // the width update.
        RecyclerViewFastScroller sclbar = getActiveRecyclerView() == null ? null : getActiveRecyclerView().getScrollbar();
        if(sclbar != null)
            sclbar.updateWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the host is a StatefulActivity outside ALL_APPS, nothing is intercepted and
        // children get every event.
        if (mLauncher instanceof StatefulActivity && !((StatefulActivity) mLauncher).isInState(LauncherState.ALL_APPS)) {
            return false;
        }
        int action = ev.getAction();
        // On each down, the fast scrollbar becomes the touch handler if the touch hits it.
        // Otherwise the handler is cleared, so later moves of this gesture go to children.
        if (action == MotionEvent.ACTION_DOWN) {
            //检测点击位置是否可以拖动 Scrollbar
            AllAppsRecyclerView activeRecyclerView = getActiveRecyclerView();
            if (activeRecyclerView != null &&
                    activeRecyclerView.getScrollbar().isHitInParent(ev.getX(), ev.getY(), mFastScrollerOffset)) {
                mTouchHandler = activeRecyclerView.getScrollbar();
            } else {
                mTouchHandler = null;
            }
            // This calls the search layout's own method, not this class's
            // hideKeyboardAndResetSearchView, so a tap outside the search bar keeps the current
            // selection.
            if (!isInTopSearchViewArea(ev) && mSearchContainer instanceof ColorAppsSearchContainerLayout) {
                ((ColorAppsSearchContainerLayout) mSearchContainer).hideKeyboardAndResetSearchView();
            }
        }
        // While the scrollbar handler consumes the event, the whole gesture is intercepted and
        // drives scrolling.
        if (mTouchHandler != null && mTouchHandler.handleTouchEvent(ev, mFastScrollerOffset)) {
            return true;
        }
        // A first or extra finger landing inside the search bar is intercepted only while
        // selection mode is showing, so the search bar's children do not receive that tap.
        return (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
                // 多个手指的其中一个点那屏
                && isInTopSearchViewArea(ev)
                && getActiveRecyclerView() != null
                && getActiveRecyclerView().getAdapter() instanceof AllAppsGridAdapter
                && ((AllAppsGridAdapter) getActiveRecyclerView().getAdapter()).isShowSelectedView();
    }

    /**
     * The event's action index picks the pointer that caused the action, which is 0 for
     * ACTION_DOWN. The bounds are strict: for a container at left 0 with width 1080, x 0 and x
     * 1080 are outside and x 1 is inside.
     */
    private boolean isInTopSearchViewArea(MotionEvent ev){
        if (mSearchContainer!=null){
            final int pointCount = ev.getActionIndex();
            int[] loc = new int[2];
            mSearchContainer.getLocationInWindow(loc);
            mLauncher.getDragLayer().getLocationInDragLayer(mSearchContainer, loc);
            int left = loc[0];
            int right = loc[0] + mSearchContainer.getWidth();
            int top = loc[1];
            int bottom = loc[1] + mSearchContainer.getHeight();
            if (ev.getX(pointCount) > left && ev.getX(pointCount) < right
                    && ev.getY(pointCount) > top && ev.getY(pointCount) < bottom ){
                return true;
            }
        }
        return false;
    }

    /**
     * Insets pass straight to the children. This view's own padding and margins come from
     * setWindowInsets.
     */
    @Override
    public void setInsets(Rect insets) {
        InsettableFrameLayout.dispatchInsets(this, insets);
    }

    @Override
    public void setWindowInsets(Rect insets) {

        DeviceProfile grid = mLauncher.getDeviceProfile();

        // For example, a workspace margin of 16 and cell padding of 8 give 24 on both sides. The
        // right side also gets the landscape offset when the layout uses a vertical bar.
        int leftRightPadding = grid.desiredWorkspaceLeftRightMarginPx +
                grid.cellLayoutPaddingLeftRightPx;

        // Use collective workspace padding as padding for apps view. Workspace already applies the
        // cell layout padding, so we need to reduce it from the result
        int offsetHorizontal = grid.isVerticalBarLayout() ?
                getResources().getDimensionPixelSize(R.dimen.all_apps_edge_land_offset) : 0;
        // Every adapter holder gets the same padding, so all tabs line up. The bottom padding
        // follows the window's bottom inset.
        for (int i = 0; i < mAH.length; i++) {
            mAH[i].padding.bottom = insets.bottom;
            mAH[i].padding.left = leftRightPadding;
            mAH[i].padding.right = leftRightPadding + offsetHorizontal;
            mAH[i].applyPadding();
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // With a vertical bar, the margins take the side insets and the padding takes the
        // workspace padding. When the nav bar shows, its height is taken from the right at
        // ROTATION_90 and from the left otherwise. For example, right padding 100 with nav height
        // 48 gives 52.
        if (grid.isVerticalBarLayout()) {
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            if (grid.mIsNarBarShowingInNavMode) {
                if (DefaultDisplay.INSTANCE.get(mLauncher).getInfo().rotation == Surface.ROTATION_90) {
                    setPadding(grid.workspacePadding.left, 0, grid.workspacePadding.right - grid.mNavBarHeight, 0);
                } else {
                    setPadding(grid.workspacePadding.left - grid.mNavBarHeight, 0, grid.workspacePadding.right, 0);
                }
            } else {
                setPadding(grid.workspacePadding.left, 0, grid.workspacePadding.right, 0);
            }
        } else {
            // We only inset the top and bottom. The right and left insets are handled at the cell
            // layout level
            mlp.leftMargin = 0;
            mlp.rightMargin = 0;
            setPadding(0, 0, 0, 0);
        }
        // Applies the margin changes made above to this view.
        setLayoutParams(mlp);

        ((Launcher) mLauncher).getAllAppsController().setScrollRangeDelta(mSearchUiManager.getScrollRangeDelta(insets));

        ((Launcher) mLauncher).getAllAppsController().setProgress(((Launcher) mLauncher)
                .getStateManager().getCurrentStableState().getVerticalProgress(((Launcher) mLauncher)));
        // The floating divider uses the list's side padding plus the divider margin on both sides.
        // For example, 24 + 12 gives 36 on each side.
        int paddingStart = leftRightPadding + mLauncher.getResources().getDimensionPixelSize(R.dimen.all_apps_divider_margin);
        mFloatDividerLayoutView.setPadding(paddingStart, 0, paddingStart, 0);
        // In landscape at a stable state, the arrow's top margin becomes the overlap between the
        // page indicator bottom and the shift range. For example, 900 - 850 = 50, plus the
        // bottom-margin dimension when the hotseat shows a search box. The float result is
        // truncated to int.
        if (!LauncherUtil.isSupportDynamicIndicator(mLauncher)) {
            if (mLauncher.getDeviceProfile().isLandscape && ((Launcher) mLauncher).getAllAppsController().getProgress() == ((Launcher) mLauncher)
                    .getStateManager().getCurrentStableState().getVerticalProgress(((Launcher) mLauncher))) {
                int deviceBottom = ((Launcher) mLauncher).getWorkspace().getPageIndicator().getBottom();
                float shiftRange = ((Launcher) mLauncher).getAllAppsController().getShiftRange();
                if (((Launcher) mLauncher).getHotseat().isShowSearchBox() && (deviceBottom > shiftRange)) {
                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIndicatorArrow.getLayoutParams();
                    lp.topMargin = (int) (deviceBottom - shiftRange + getResources().getDimensionPixelSize(R.dimen.page_indicator_bottom_margin_no_nav));
                    mIndicatorArrow.setLayoutParams(lp);
                } else if (deviceBottom > shiftRange) {
                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIndicatorArrow.getLayoutParams();
                    lp.topMargin = (int) (deviceBottom - shiftRange);
                    mIndicatorArrow.setLayoutParams(lp);
                }
            }
        }
    }

    @Override
    public void onDropCompleted(View target, final DropTarget.DragObject d, boolean success) {
        super.onDropCompleted(target, d, success);

        // Statistics are recorded only for successful drops.
        if (success) {
            LauncherStatistics.getInstance(mContext).statsDragAppToWorkspaceFromDrawer(d.dragInfo);
        }
    }
    /**
     * 根据墙纸亮度改变指示器的颜色
     */
    public void onWallPaperBrightnessChanged() {
        // Does nothing before the arrow has been found.
        if (mIndicatorArrow == null) return;
        // With the dynamic indicator, a dark wallpaper clears the tint list so the drawable's own
        // colors show. Without it, the arrow is always tinted with either the bright-wallpaper
        // color or the default color.
        if (FeatureOption.isSupportDynamicIndicator()) {
            if (WallpaperBitmapManager.isWallpaperBright()) {
                mIndicatorArrow.getBackground().setTint(getResources().getColor(R.color_2.oppo_launcher_text_color_bright_wallpaper));
            } else {
                mIndicatorArrow.getBackground().setTintList(null);
            }
        } else {
            int color = WallpaperBitmapManager.isWallpaperBright() ?
                    getResources().getColor(R.color_2.oppo_launcher_text_color_bright_wallpaper) :
                    getResources().getColor(R.color_2.oppo_launcher_mainmenu_default_text_color);
            mIndicatorArrow.getBackground().setTint(color);
        }
    }

    public void hideKeyboardAndResetSearchView() {
        if (mSearchContainer!=null && mSearchContainer instanceof ColorAppsSearchContainerLayout){
            ((ColorAppsSearchContainerLayout) mSearchContainer).hideKeyboardAndResetSearchView();
        }
        // Also leaves selection mode and removes the batch tip view, which the search layout's own
        // reset does not do.
        resetSelectState();
    }

    public AllAppsGridAdapter getMainAdapter() {
        // Always the MAIN holder's adapter, whichever tab is active.
        return mAH[AdapterHolder.MAIN].adapter;
    }

    public List<AppInfo> getSelectedViewList() {
        return mSelectedViewList;
    }

    /**
     * Toggles one app's selection. Null views, null tags and tags that are not AppInfo are only
     * logged.
     */
    public void selectView(View view) {
        if (view == null) {
            DebugLog.w(TAG, "selectView, view is null!");
            return;
        }
        Object tag = view.getTag();
        if (tag == null) {
            DebugLog.w(TAG, "selectView, tag is null!");
            return;
        }
        if (tag instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) tag;
            // Membership uses AppInfo equality, so a second tap on the same app removes it.
            if (mSelectedViewList.contains(appInfo)) {
                // 已经在选中列表里，移除
                view.setSelected(false);
                mSelectedViewList.remove(appInfo);
            } else {
                // 不在选中列表里，尝试加入
                int maxCount = UiConfig.getRows() * UiConfig.getCols();
                if (mSelectedViewList.size() >= maxCount) {
                    // 已达上限，不能选中
                    Toast.makeText(mLauncher, String.format(
                            mLauncher.getString(R.string.selected_item_exceeded_the_max_count),
                            maxCount), Toast.LENGTH_SHORT).show();
                } else {
                    // 可以选中
                    view.setSelected(true);
                    mSelectedViewList.add(appInfo);
                }
            }
            // Runs after every toggle, including the cap-reached case where the list did not
            // change.
            getMainAdapter().updateEnableUninstallBtn(true);

        } else {
            DebugLog.w(TAG, "select view not a shortcut, tag = " + tag);
        }
    }


    /**
     * 清除选中数据
     */
    public void clearSelectData() {
        // Only the list is emptied. Views' selected flags and the adapter are left as they are.
        if (mSelectedViewList != null && mSelectedViewList.size() > 0) {
            mSelectedViewList.clear();
        }

    }

    /**
     * 当应用被卸载之后，更新选中的 view 列表
     *
     * @param packageName 包名
     * @param userHandle 安装的用户
     */
    public void updateSelectedViewListAfterPackageDeleted(String packageName, UserHandle userHandle) {

        // Returns early on an empty package name, a null user, or an empty selection.
        if (TextUtils.isEmpty(packageName) || userHandle == null || null == mSelectedViewList || mSelectedViewList.size() == 0) {
            DebugLog.debug(TAG, "updateSelectedViewList , packageName " + packageName
                    + " , userHandle: " + userHandle + " , mSelectedViewList : " + mSelectedViewList);
            return;
        }

        // Matches are collected first and removed afterwards, because removing from the list while
        // iterating over it would throw ConcurrentModificationException.
        List<AppInfo> deleteViews = new ArrayList<>();
        //筛选可以删除的view
        for (AppInfo info : mSelectedViewList) {

            ComponentName targetComponent = info.getTargetComponent();
            // An entry is removed only when both the target package and the user match. Entries
            // with no target component always stay. For example, the same package selected for two
            // users loses only the entry of the given user.
            if (targetComponent != null
                    && packageName.equals(targetComponent.getPackageName())
                    && userHandle.equals(info.user)) {
                deleteViews.add(info);
            }
        }

        DebugLog.debug(TAG, "updateSelectedViewList , deleteViews size: " + deleteViews.size()
                + " , mSelectedViewList size: " + mSelectedViewList.size());

        // The adapter is updated only when at least one entry was removed.
        if (deleteViews.size() == 0) return;

        mSelectedViewList.removeAll(deleteViews);

        //到这里，选中了的view列表发生改变
        getMainAdapter().updateEnableUninstallBtn(false);
    }

    public void onPageEndTransition() {
        // Under the brand flag the arrow goes through setIndicatorArrowVisibility, so its mode and
        // state checks apply. Otherwise it is shown or hidden directly.
        if (VersionInfo.IS_REALME_BRAND) {
            setIndicatorArrowVisibility(View.VISIBLE);
        } else {
            showIndicatorArrow();
        }
    }

    public void onPageBeginTransition() {
        if (VersionInfo.IS_REALME_BRAND) {
            // setIndicatorArrowVisibility with any value other than VISIBLE always hides the
            // arrow.
            setIndicatorArrowVisibility(View.INVISIBLE);
        } else {
            hideIndicatorArrow();
        }
    }

    /**
     * Makes the arrow visible. If its alpha is not 1, a fade starts after 100 ms and lasts
     * SHOW_EXIT_TIME.
     */
    public void showIndicatorArrow() {
        mIndicatorArrow.setVisibility(View.VISIBLE);
        if (mIndicatorArrow.getAlpha() != 1) {
            mShowExitAnimator.setDuration(SHOW_EXIT_TIME);
            mShowExitAnimator.removeAllUpdateListeners();
            // The listener only raises alpha, never lowers it. An arrow at 0.4 stays at 0.4 until
            // the animated value passes 0.4.
            mShowExitAnimator.addUpdateListener(animation -> {
                final float alpha = (float) animation.getAnimatedValue();
                if (alpha > mIndicatorArrow.getAlpha()){
                    mIndicatorArrow.setAlpha(alpha);
                }
            });
            mShowExitAnimator.setStartDelay(100);
            mShowExitAnimator.start();
        }
        // With the dynamic indicator, the workspace page indicator is hidden while the arrow
        // shows.
        if(FeatureOption.isSupportDynamicIndicator()) {
            Launcher launcher = (Launcher) mLauncher;
            launcher.getWorkspace().getPageIndicator().setVisibility(View.GONE);
        }
    }

    public void hideIndicatorArrow() {
        // An arrow that is already invisible or gone keeps its alpha. Otherwise alpha drops to 0,
        // so the next show fades it back in.
        if (mIndicatorArrow.getVisibility() != View.VISIBLE) {
            return;
        }
        mIndicatorArrow.setVisibility(View.INVISIBLE);
        mIndicatorArrow.setAlpha(0);
    }

    @Override
    public void onBindView(AllAppsGridAdapter.ViewHolder holder,boolean changePosition) {
        // The title is captured again on every bind of this item type, so the field holds the most
        // recently bound header view.
        if (holder.getItemViewType() == 16) {
            mHeadManagerTextView = (TextView) holder.itemView.findViewById(R.id.header_divider_manager_title);
            mHeadManagerTextView.setOnClickListener(this);
        }
    }

    /**
     * Compares the header title's window top with mManagerViewTopHeight to decide which of the two
     * dividers is shown.
     */
    @Override
    public void onScrollChanged(AllAppsRecyclerView v, int l, int t, int oldl, int oldt) {
        int [] location = new int[2];
          if (mHeadManagerTextView != null){
              mHeadManagerTextView.getLocationInWindow(location);
              int managerTopHeight = location[1];
              // A zero x or y in the window location falls back to the global visible rect's
              // top-left.
              if (location[0] == 0 || location[1] == 0) {
                  Rect rect = new Rect();
                  mHeadManagerTextView.getGlobalVisibleRect(rect);
                  location[0] = rect.left;
                  location[1] = rect.top;
                  managerTopHeight = location[1];
              }
              // Switching happens only while the search layout is in its normal state.
              if (mFloatDividerLayoutView != null && mColorAppsSearchContainerLayout.isNormalSearchState()) {
                  View allAppsDividerItemView = ((AllAppsGridAdapter) getActiveRecyclerView().getAdapter()).getAllAppsDividerItemView();
                  // For example, with a threshold of 230, a title top of 200 shows the floating
                  // divider. The floating divider appears only outside OVERVIEW and NORMAL, but
                  // the in-list divider is hidden either way.
                  if (managerTopHeight < mManagerViewTopHeight && mFloatDividerLayoutView.getVisibility() == View.GONE) {
                      if (mLauncher instanceof StatefulActivity) {
                          if (!((StatefulActivity) mLauncher).isInState(LauncherState.OVERVIEW)
                                  && !((StatefulActivity) mLauncher).isInState((LauncherState.NORMAL))) {
                              mFloatDividerLayoutView.setVisibility(View.VISIBLE);
                          }
                      }
                      if (allAppsDividerItemView != null) {
                          allAppsDividerItemView.setVisibility(View.INVISIBLE);
                      }
                  }

                  // A title top at or below the threshold, for example 230 or 260, hides the
                  // floating divider and shows the in-list one again.
                  if (managerTopHeight >= mManagerViewTopHeight && mFloatDividerLayoutView.getVisibility() == View.VISIBLE
                  ) {
                      mFloatDividerLayoutView.setVisibility(View.GONE);
                      if (allAppsDividerItemView != null) {
                          allAppsDividerItemView.setVisibility(View.VISIBLE);
                      }
                  }
              }

          }else{
              DebugLog.e(TAG,"onScrollChanged mHeadManagerTextView is null ");
          }

    }

    @Override
    public void onClick(final View v) {
        // Both titles open the same popup, each anchoring it to itself.
        switch(v.getId()){
                 case R.id.float_apps_divider_manager_title:
                     handleManagerTextViewClick(mFloatManagerTextView);
                     break;
                case R.id.header_divider_manager_title:
                    handleManagerTextViewClick(mHeadManagerTextView);
                    break;
                default:
                    break;
        }
    }


    private void handleManagerTextViewClick(TextView textView){
        // Opens only in ALL_APPS, and never opens a second popup while one is showing.
        if (textView != null && ((Launcher) mLauncher).isInState(LauncherState.ALL_APPS)){
            if (mPopupWindow.isShowing()==false){
                mPopupWindow.show(textView);
            }
        }
    }

    /**
     * The dialog's checked item is the stored rule index. Picking an option sends its index to the
     * sort listeners, dismisses the dialog and records statistics. This method only reads the
     * stored rule.
     */
    private void createDrawSortOptionDialog() {
        mDrawSortAlertDialog = new AlertDialog.Builder(mContext)
                .a(R.array.draw_sort_options,
                        getDrawAppSortRule(mContext),
                        (dialog, which) -> {
                            Log.i(TAG, "createDrawSortOptionDialog which = " + which);
                            notifyAppSortUpdateListener(which);
                            mDrawSortAlertDialog.dismiss();
                            LauncherStatistics.getInstance(mLauncher).statsClickDrawerAppSort(which);
                        }).D()
                .e(mContext.getString(R.string.drawer_app_sort)).E();
        mDrawSortAlertDialog.show();
    }


    private void drawManagerChooseClick() {
        // The guards run in order: Drawer mode outside ALL_APPS, simple or standard mode, a locked
        // launcher (which shows a toast), then the click throttle. Any one of them stops entry
        // into selection mode.
        if (LauncherModeManager.getInstance().isInDrawerMode() && mLauncher instanceof StatefulActivity && !((StatefulActivity) mLauncher).isInState(LauncherState.ALL_APPS)) {
            // 点击时，已经不是AllApps的状态了，不执行
            return;
        }

        if (LauncherModeManager.getInstance().isInSimpleMode() || LauncherModeManager.getInstance().isStandardMode()) {
            return;
        }

        if (Utilities.checkLauncherLockedAndToast(mLauncher)) {
            return;
        }

        if (!ClickUtils.clickable()) {
            DebugLog.w(TAG, "AppChoose. clickable false.");
            return;
        }

        PopupContainerWithArrow.closeOpenContainer((mLauncher), 2);

        // The list starts empty. replacePredictionIcon fills it, then showSelectedViews receives
        // it.
        ArrayList<AppInfo> apps = new ArrayList<>();
        getMainAdapter().replacePredictionIcon(apps);
        getMainAdapter().showSelectedViews(apps);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The base measure runs first, so the search container's measured height is current when
        // the threshold is computed below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        DeviceProfile grid = mLauncher.getDeviceProfile();

        // 排除状态栏的高度
        mManagerViewTopHeight = LauncherUtil.getRealStatusBarHeight(mLauncher) + mColorAppsSearchContainerLayout.getMeasuredHeight();
        if (grid.isMultiWindowMode && !grid.isVerticalBarLayout()) {
            mManagerViewTopHeight = mColorAppsSearchContainerLayout.getMeasuredHeight();
        }
        // 当悬浮的时候，把高度传给 recyclerView ， layoutManager 用来给 headManagerTextView 添加相应的 offset 属性
        mAH[0].recyclerView.setOffset(mFloatDividerLayoutView.getMeasuredHeight());
    }

    private int getDrawAppSortRule(Context context) {
        // Returns 0 when no rule has been stored.
        return LauncherSharedPrefs.getInt(context, DRAW_APP_SORT_RULE_KEY, 0);
    }

    /**
     * Null listeners are ignored. Duplicates are not checked, so a listener registered twice is
     * notified twice.
     */
    public void registeredAppSortUpdateListener(DrawAppSortUpdateListener sortUpdateListener) {
        if (mDrawAppSortUpdateListenerList != null) {
            if (sortUpdateListener != null) {
                mDrawAppSortUpdateListenerList.add(sortUpdateListener);
            } else {
                DebugLog.i(TAG, "registeredAppSortUpdateListener sortUpdateListener is null");
            }
        }
    }

    /**
     * Each registered listener receives the same index.
     */
    private void notifyAppSortUpdateListener(int updateValue) {
        if (mDrawAppSortUpdateListenerList != null && mDrawAppSortUpdateListenerList.size() > 0) {
            for (DrawAppSortUpdateListener listener : mDrawAppSortUpdateListenerList) {
                listener.drawAppSortUpdate(updateValue);
            }
        }
    }

    public ColorAppsSearchContainerLayout getColorAppsSearchContainerLayout() {
        return mColorAppsSearchContainerLayout;
    }

    public View getFloatDividerLayoutView() {
        return mFloatDividerLayoutView;
    }

    @Override
    public void onTabChanged(int index) {
        super.onTabChanged(index);
        // Hosts that are not a Launcher get only the base tab handling.
        if (!(mLauncher instanceof Launcher)) {
            DebugLog.d(TAG, "mLauncher type is not com.android.launcher3.Launcher");
            return;
        }

        // The education flows run only when tabs are in use. The WORK tab shows work education,
        // and any other tab shows the personal-apps flow and keeps its returned listener.
        if (mUsingTabs) {
            // Let's use `index` to determine which tab we're on
            if (index == AdapterHolder.WORK) {
                // Show WorkEdu if needed on first time entering Work Tab
                WorkEduView.showWorkEduIfNeeded((Launcher) mLauncher);
            } else {
                // Show EduFlow if needed on first time entering personal apps tab
                mWorkTabListener = WorkEduView.showEduFlowIfNeeded((Launcher) mLauncher, mWorkTabListener);
            }
        }
    }

    /**
     * Implemented by views that must react when the user picks a sort rule. updateValue is the
     * position chosen in the sort dialog's option list.
     */
    public interface DrawAppSortUpdateListener {
        void drawAppSortUpdate(int updateValue);
    }

}
