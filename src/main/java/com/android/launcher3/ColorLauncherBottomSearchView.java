/*
 * Hosts a bottom search bar as an app widget inside this frame and manages its removal. When
 * FeatureOption.isExp() is false, the frame itself takes input: a tap starts a launcher search,
 * and a long press shows a popup. The popup's remove action stores a hidden flag in prefs and
 * broadcasts a layout refresh locally. inflateAndBindSearchBox reuses a widget id stored in shared
 * prefs, or allocates and binds a new one, and replaces it when its provider no longer matches. It
 * then creates, sizes and adds the host view. In isExp builds, reInflateIfNeed repeats this when
 * only a placeholder view exists.
 */
package com.android.launcher3;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.widget.ColorUserLockedAppWidgetHostView;
import com.android.launcher3.widget.DeferredAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.PendingAppWidgetHostView;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.android.quickstep.SysUINavigationMode;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.BottomSearchBoxManager;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherApplication;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.operators.VersionInfo;

/**
 * Search view at the bottom of the launcher.
 */
public class ColorLauncherBottomSearchView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "ColorLauncherBottomSearchView";

    /**
     * Used both as the shared-prefs key and as the broadcast extra; removal writes false under
     * both.
     */
    public static final String IS_SHOW_SEARCH_BOX = "is_show_search_box";
    public static final String IS_NEED_RESET_INDICATOR = "is_need_reset_indicator";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it.
     */
    public static final String REFRESH_LAYOUT_ACTION =
            "com.android.launcher3.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION";
    private static final String SOURCE_KEY = "source";
    private static final String SOURCE_VALUE = "launcher_bottom_search";

    private PopupWindow mRemovePopupWindow;

    /**
     * Prefs key that keeps the bound widget id across restarts; -1 means none is stored.
     */
    public static final String SEARCH_APPWIDGET_ID = "search_appwidget_id";
    /**
     * Stays -1 until an id is read or allocated.
     */
    public int mAppWidgetId = -1;
    private AppWidgetHostView mSearchBoxWidgetView;

    private static final String GOOGLE_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";
    private static final String GOOGLE_SEARCH_WIDGET_PROVIDER =
            GOOGLE_SEARCH_PACKAGE + ".SearchWidgetProvider";

    private static final String CHROME_SEARCH_PACKAGE = "com.android.chrome";
    private static final String CHROME_SEARCH_WIDGET_PROVIDER =
            "org.chromium.chrome.browser.searchwidget.SearchWidgetProvider";

    private Context mContext;

    public ColorLauncherBottomSearchView(Context context) {
        this(context, null);
    }

    public ColorLauncherBottomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLauncherBottomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * In isExp builds nothing is wired up here, so the frame gets no background, icon or click
     * handling. The icon lookup is posted because, during construction, findViewById cannot yet
     * see children that are added afterwards.
     */
    private void initView() {
        if (FeatureOption.isExp()) {
            return;
        }
        setOnLongClickListener(this);
        setBackground(mContext.getDrawable(R.drawable.bg_launcher_search_view));
        post(() -> {
            ImageView searchImageView = findViewById(R.id.iv_search_icon);
            searchImageView.setVisibility(View.VISIBLE);
        });

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Serves both the popup's remove action and a tap on the search box, told apart by view
        // id; any other id is ignored.
        switch (v.getId()) {
            case R.id.remove_search_box:
                // A locked launcher shows a toast and leaves the box in place.
                if(com.oppo.launcher.Utilities.checkLauncherLockedAndToast(mContext)){
                    return;
                }
                LauncherSharedPrefs.putBoolean(mContext,IS_SHOW_SEARCH_BOX,false);

                // Update the layout
                Intent intent = new Intent(REFRESH_LAYOUT_ACTION);
                intent.putExtra(IS_SHOW_SEARCH_BOX,false);
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);

                if(mRemovePopupWindow != null && mRemovePopupWindow.isShowing()){
                    mRemovePopupWindow.dismiss();
                }
                break;
            case R.id.search_box_view:
                // Taps are ignored while the launcher is in overview state.
                if(Launcher.getLauncher(getContext()).isInState(LauncherState.OVERVIEW)){
                    DebugLog.d(TAG, "search box view onClick -- launcher is in state overview!");
                    return;
                }
                Bundle args = new Bundle();
                args.putString(SOURCE_KEY, SOURCE_VALUE);
                // Starts with an empty query and the keyboard requested, and puts the source tag
                // in the args bundle.
                Launcher.getLauncher(getContext()).startSearch("", false, args, true /* show keyboard */);

                LauncherStatistics.getInstance(mContext).statsClickBottomSearch();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // In overview state it returns false so the long press is not consumed; otherwise it shows
        // the popup and consumes the event.
        if(Launcher.getLauncher(getContext()).isInState(LauncherState.OVERVIEW)){
            DebugLog.d(TAG, "search box view onLongClick -- launcher is in state overview!");
            return false;
        }
        showRemovePopWindow(v);
        return true;
    }

    /**
     * The PopupWindow is created once and reused; its size, focus and outside-touch dismissal are
     * set on every call, so a tap outside closes it.
     */
    private void showRemovePopWindow(View v){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View remove_view = inflater.inflate(R.layout.pop_remove_search_box, this,
                false);
        remove_view.setOnClickListener(this);
        if(mRemovePopupWindow == null){
            mRemovePopupWindow = new PopupWindow(remove_view);
        }
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.pop_remove_search_box_with);
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.pop_remove_search_box_height);
        mRemovePopupWindow.setWidth(w);
        mRemovePopupWindow.setHeight(h);
        mRemovePopupWindow.setOutsideTouchable(true);
        mRemovePopupWindow.setFocusable(true);

        int location[]= new int[2];
        v.getLocationOnScreen(location);
        int gravityAbsolute = 0;
        int x = 0;
        int y = 0;
        mRemovePopupWindow.setAnimationStyle(R.style.remove_pop_animation);
        boolean multiWindowMode = ActivityContext.lookupContext(mContext).getDeviceProfile().isMultiWindowMode;
        // In multi-window mode the popup sits at bottom center, raised by a margin that depends on
        // whether NO_BUTTON navigation is active. Otherwise it is centered just above v: v at
        // screen x 100 with width 800 and w 200 gives x = 100 + 400 - 100 = 400, and y is v's top
        // minus h.
        if(multiWindowMode){
            gravityAbsolute = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            x = 0;
            if (SysUINavigationMode.INSTANCE.get(getContext()).getMode() == SysUINavigationMode.Mode.NO_BUTTON) {
                y = getResources().getDimensionPixelOffset(R.dimen.search_box_margin_bottom_no_navigation);
            } else {
                y = getResources().getDimensionPixelOffset(R.dimen.search_box_margin_bottom);
            }
        }else {
            x = location[0] + v.getWidth() / 2 - (w / 2);
            y = (location[1] - h);
        }
        mRemovePopupWindow.showAtLocation(v,gravityAbsolute,x,y);
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void disMissRemovePopupWindow(){
        if(mRemovePopupWindow != null && mRemovePopupWindow.isShowing()){
            mRemovePopupWindow.dismiss();
        }
    }

    /**
     * Without force, an existing view is kept. Otherwise the view held in the field is removed
     * from the frame before rebuilding.
     */
    public void inflateAndBindSearchBox(boolean force) {
        if (mSearchBoxWidgetView != null && !force) {
            return;
        } else {
            removeView(mSearchBoxWidgetView);
        }
        LauncherAppWidgetHost widgetHost = Launcher.getLauncher(mContext).getAppWidgetHost();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);

        int searchBoxHeight = 0;
        ComponentName searchWidgetName = null;
        // Provider and height depend on this version check; getSearchLayoutParams makes the same
        // check to pick its padding, so the two must stay in step.
        if (VersionInfo.isRussianVersion()) {
            searchWidgetName = new ComponentName(CHROME_SEARCH_PACKAGE, CHROME_SEARCH_WIDGET_PROVIDER);
            searchBoxHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.chrome_search_box_height);
        } else {
            searchWidgetName = new ComponentName(GOOGLE_SEARCH_PACKAGE, GOOGLE_SEARCH_WIDGET_PROVIDER);
            searchBoxHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.search_box_height);
        }

        try {
            // A stored id is reused. Only when none is stored is a new one allocated and bound,
            // and a refused bind returns with no view.
            mAppWidgetId = LauncherSharedPrefs.getInt(mContext, SEARCH_APPWIDGET_ID, -1);
            if (mAppWidgetId == -1) {
                mAppWidgetId = widgetHost.allocateAppWidgetId();
                if (!isCanBindSearchAppWidgetId(widgetHost, widgetManager, searchWidgetName)) {
                    return;
                }
            }

            WidgetManagerHelper widgetManagerHelper = new WidgetManagerHelper(mContext);
            LauncherAppWidgetProviderInfo info = widgetManagerHelper.getLauncherAppWidgetInfo(mAppWidgetId);
            // A stored id whose provider is missing or different is deleted and replaced by a
            // freshly allocated and bound id, whose info is then reloaded.
            if (info == null || !isSearchBoxAppWidget(searchWidgetName, info)) {
                widgetHost.deleteAppWidgetId(mAppWidgetId);
                mAppWidgetId = widgetHost.allocateAppWidgetId();
                if (!isCanBindSearchAppWidgetId(widgetHost, widgetManager, searchWidgetName)) {
                    return;
                }
                info = widgetManagerHelper.getLauncherAppWidgetInfo(mAppWidgetId);
            }

            mSearchBoxWidgetView = widgetHost.createView(Launcher.getLauncher(mContext), mAppWidgetId, info);
            // The search-box flag is set only when the host returned a LauncherAppWidgetHostView.
            if (mSearchBoxWidgetView instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) mSearchBoxWidgetView).setIsSearchBoxWidgetView(true);
            }

        } catch (Exception e){
            // Don't show the search box when binding the widget fails
            mSearchBoxWidgetView = null;
            // Any exception leaves the frame without a widget view, and nothing is added.
            DebugLog.e(TAG, "fail to inflate and bind search box widget, we will handle it at onUserUnlocked again  : " + searchWidgetName.toShortString());
            return;
        }

        // The widget spans the display width minus the left margin taken on both sides, e.g. 1080
        // - 2 * 24 = 1032 px.
        int searchBoxWidth = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelOffset(R.dimen.search_box_view_margin_left) * 2;
        FrameLayout.LayoutParams layoutParams = getSearchLayoutParams(searchBoxWidth, searchBoxHeight);
        mSearchBoxWidgetView.setAlpha(0.85f);
        mSearchBoxWidgetView.setOnLongClickListener(this);
        // The tag pairs the widget id with its provider.
        mSearchBoxWidgetView.setTag(new LauncherAppWidgetInfo(mAppWidgetId, searchWidgetName));
        // Reports the same size as both minimum and maximum, so the provider is told one exact box
        // size.
        mSearchBoxWidgetView.updateAppWidgetSize(null, searchBoxWidth, searchBoxHeight, searchBoxWidth, searchBoxHeight);
        addView(mSearchBoxWidgetView, layoutParams);
    }

    /**
     * Binds the current mAppWidgetId to the provider. On success the id is stored in prefs for
     * reuse. On refusal the id is deleted, the stored id is reset to -1 and the view field is
     * cleared, so the next inflate starts over.
     */
    private boolean isCanBindSearchAppWidgetId(LauncherAppWidgetHost widgetHost, AppWidgetManager widgetManager, ComponentName searchWidgetName) {
        if (widgetManager.bindAppWidgetIdIfAllowed(mAppWidgetId, searchWidgetName)) {
            LauncherSharedPrefs.putInt(mContext, SEARCH_APPWIDGET_ID, mAppWidgetId);
            return true;
        } else {
            widgetHost.deleteAppWidgetId(mAppWidgetId);
            LauncherSharedPrefs.putInt(mContext, SEARCH_APPWIDGET_ID, -1);
            mSearchBoxWidgetView = null;
            DebugLog.e(TAG, "fail to bind search box appWidgetId : " + searchWidgetName.toShortString());
            return false;
        }
    }

    /**
     * Enlarges the view by the widget padding and pulls it back with negative margins, so the
     * padding falls outside the frame's edges. The version branch adds the padding once per side.
     * The default branch adds twice the padding per side horizontally: width 1032 and padding 8
     * give 1064 px with a start margin of -16, and the height grows by 16 with a top margin of -8.
     */
    private FrameLayout.LayoutParams getSearchLayoutParams(int width, int height) {
        FrameLayout.LayoutParams layoutParams;
        if (VersionInfo.isRussianVersion()) {
            int chromeSearchPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.search_box_chrome_widget_padding);
            layoutParams = new FrameLayout.LayoutParams(width + 2 * chromeSearchPadding, height + 2 * chromeSearchPadding);
            layoutParams.setMarginStart(-chromeSearchPadding);
            layoutParams.topMargin = -chromeSearchPadding;
        } else {
            int googleSearchPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.search_box_google_widget_padding);
            layoutParams = new FrameLayout.LayoutParams(width + 4 * googleSearchPadding, height + 2 * googleSearchPadding);
            layoutParams.setMarginStart(-2 * googleSearchPadding);
            layoutParams.topMargin = -googleSearchPadding;
        }
        return layoutParams;
    }

    /**
     * Acts only in isExp builds. It forces a rebuild when the current view is a deferred,
     * user-locked or pending placeholder, and leaves a real widget view alone.
     */
    public void reInflateIfNeed() {
        if (!FeatureOption.isExp()) {
            return;
        }
        if (mSearchBoxWidgetView instanceof DeferredAppWidgetHostView
                || mSearchBoxWidgetView instanceof ColorUserLockedAppWidgetHostView
                || mSearchBoxWidgetView instanceof PendingAppWidgetHostView) {
            inflateAndBindSearchBox(true);
        }
    }

    /**
     * Compares flattened component strings, so package and class must both match.
     */
    private boolean isSearchBoxAppWidget(ComponentName searchWidgetName, AppWidgetProviderInfo info) {
        return TextUtils.equals(info.provider.flattenToString(), searchWidgetName.flattenToString());
    }

    /**
     * True only in isExp builds where BottomSearchBoxManager does not report the box as disabled;
     * all other builds get false.
     */
    public static boolean isDefaultShow() {
        if (FeatureOption.isExp()) {
            return !BottomSearchBoxManager.isDisableBottomSearchBox(LauncherApplication.getAppContext());
        }
        return false;
    }
}
