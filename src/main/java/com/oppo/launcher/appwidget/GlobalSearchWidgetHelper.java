/*
 * Rearranges and seeds search app widgets on the launcher workspace. changeVeticalWeatherWidget
 * splits a tall widget into a one-row search widget on its bottom row and a shorter weather widget
 * above it. It writes both to the database through the model writer, then on the main thread has
 * every bound callback remove the given package and bind the new pair. emptyLineAboveFirstIcon
 * must run before addWidgetAboveFirstIcon, because it stores in mCellY the row where the
 * full-width widget is placed. checkAndAddGlobalSearch and checkAndAddBrowserSearch keep flags in
 * launcher shared preferences, so each addition is requested through a settings call at most once.
 */
package com.oppo.launcher.appwidget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserHandle;

import com.android.launcher3.ColorCellLayout;
import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherAppWidgetHost;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.widget.ColorAppWidgetUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.mode.DisplayDensityUtils;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.util.AppFeatureUtils;
import com.oppo.launcher.util.LauncherUtil;

/**
 * Replaces the vertical weather widget with a search widget plus a smaller
 * weather widget, and adds search widgets to the workspace once.
 */
public class GlobalSearchWidgetHelper {
    private static final String TAG = "GlobalSearchWidgetUtil";

    /**
     * Launcher preference keys. Once a key is true, the matching check method never requests that
     * widget again, even if the provider is installed later.
     */
    private static final String HAS_BIND_GLOBAL_SEARCH_APPWIDGET = "has_bind_global_search_appwidget";
    private static final String HAS_BIND_BROWSER_SEARCH_APPWIDGET = "has_bind_browser_search_appwidget";
    /**
     * Both search widgets are one row tall, and the split and the full-width placement derive
     * their rows from this value.
     */
    private static final int GLOBAL_WIDGET_DEFAULT_SPANY = 1; //the default spanY of global search widget.

    private Context mContext;
    /**
     * Set by emptyLineAboveFirstIcon and read by addWidgetAboveFirstIcon. It stays -1 until an
     * icon is found below row 0.
     */
    private int mCellY = -1;
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GlobalSearchWidgetHelper sInstance;

    /**
     * The context from the first call is kept for the life of the process, and contexts passed
     * later are ignored.
     */
    public static GlobalSearchWidgetHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GlobalSearchWidgetHelper.class) {
                if (sInstance == null) {
                    sInstance = new GlobalSearchWidgetHelper(context);
                }
            }
        }
        return sInstance;
    }

    private GlobalSearchWidgetHelper(Context context) {
        mContext = context;
    }

    /**
     * Change the type of the vertical weather widget
     * If REALME, change it to browser
     * else, to global search
     * @param vertical the vertical weather appwidget
     */
    public void changeVeticalWeatherWidget(String newPkg, LauncherAppWidgetInfo vertical) {
        // The brand check picks the provider of the one-row search widget. Either way the widget
        // takes the bottom row of the vertical widget, and the weather widget takes the rows
        // above.
        LauncherAppWidgetInfo newInfo = VersionInfo.IS_REALME_BRAND
                ? getBrowserInfo(vertical) : getGlobalInfo(vertical);
        refreshWorkSpace(newPkg, newInfo, changetoBeGeneralInfo(vertical));
    }

    //checks whether the line above the first icon of the first screen is empty and remembers it
    public boolean emptyLineAboveFirstIcon() {
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null) {
            DebugLog.w(TAG, "emptyLineAboveFirstIcon, appState is null! ");
            return false;
        }
        Launcher launcher = (Launcher) appState.getModel().getLauncher();
        // Only the first workspace page, child 0, is examined.
        ColorCellLayout cellLayout = (ColorCellLayout) launcher.getWorkspace().getChildAt(0);
        int[] cellXY = { -1, -1 };
        // findFirtIconView writes the first icon's column and row into cellXY; they stay -1 when
        // it finds none.
        cellLayout.findFirtIconView(cellXY);
        // With no icon, or with the icon already in row 0, there is no row above it, so the result
        // is false. For example, a first icon at column 2, row 3 sets mCellY to 2 and returns
        // whether row 2 is empty.
        if (cellXY[0] < 0 || cellXY[1] <= 0) {
            return false;
        }
        mCellY = cellXY[1] - 1;
        return mCellY >= 0 && cellLayout.isEmptyLine(mCellY);
    }

    public void addWidgetAboveFirstIcon() {
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null) {
            DebugLog.w(TAG, "addWidgetAboveFirstIcon, appState is null! ");
            return;
        }
        ColorLauncherModel launcherModel = appState.getModel();
        if (launcherModel == null) {
            DebugLog.d(TAG, "addWidgetAboveFirstIcon: launcherModel is null");
            return;
        }
        Launcher launcher = (Launcher) launcherModel.getLauncher();
        // Uses mCellY from the last emptyLineAboveFirstIcon call; without that call it is still
        // -1.
        final LauncherAppWidgetInfo browserWidgetInfo = getBrowserWidgetInfo(mCellY);
        // The database write runs on the calling thread, while the view binding is posted to the
        // main executor.
        launcher.getModelWriter().addItemToDatabase(browserWidgetInfo, browserWidgetInfo.container, browserWidgetInfo.screenId,
                browserWidgetInfo.cellX, browserWidgetInfo.cellY);

        Executors.MAIN_EXECUTOR.execute(() -> {
            BgDataModel.Callbacks[] callbacksList = launcherModel.getCallbacks();
            if (callbacksList != null && callbacksList.length > 0) {
                for (BgDataModel.Callbacks callbacks : callbacksList) {
                    // A fresh IntArray for each callback, holding only the widget's screen, which
                    // is 0 here.
                    IntArray screen = new IntArray();
                    screen.add(browserWidgetInfo.screenId);
                    callbacks.bindAppWidgetAdd(screen, browserWidgetInfo, false);
                }
            } else {
                DebugLog.d(TAG, "refreshWorkSpace: add appwidget to firstScreen failed.");
            }
        });
    }

    private int createAppWidgetId(String pkg) {
        // Each call allocates a new id, so every widget built in this class gets its own.
        AppWidgetHost host = new LauncherAppWidgetHost(mContext);
        final int mGlobalSearchAppWidgetId = host.allocateAppWidgetId();
        ComponentName appWidgetProviderComponentName = ComponentName.unflattenFromString(pkg);
        Context context = DisplayDensityUtils.getDefaultDisplayContext(mContext);
        // bindAppWidgetIdIfAllowed returns false when the launcher may not bind this provider
        // without asking the user.
        boolean permission = AppWidgetManager.getInstance(context)
                .bindAppWidgetIdIfAllowed(mGlobalSearchAppWidgetId, appWidgetProviderComponentName);
        // On refusal the allocated id is released and -1 is returned; callers store the result in
        // appWidgetId as it is.
        if (!permission) {
            host.deleteAppWidgetId(mGlobalSearchAppWidgetId);
            DebugLog.d(TAG, "addGlobalSearchAppwidgetToDB: appWidgetId change from "
                    + mGlobalSearchAppWidgetId + " tobe NO_ID");
            return -1;
        }
        return mGlobalSearchAppWidgetId;
    }

    //global search widget spanY = 1
    private LauncherAppWidgetInfo getGlobalInfo(LauncherAppWidgetInfo vertical) {
        final LauncherAppWidgetInfo globalSearchWidget = new LauncherAppWidgetInfo();
        globalSearchWidget.cellX = vertical.cellX;

        globalSearchWidget.spanY = GLOBAL_WIDGET_DEFAULT_SPANY;
        // This places the widget on the bottom row of the vertical widget: cellY 1 with spanY 3
        // gives 1 + 3 - 1 = 3.
        globalSearchWidget.cellY = vertical.cellY + vertical.spanY - globalSearchWidget.spanY;
        globalSearchWidget.spanX = vertical.spanX;
        final String newPkg = "com.heytap.quicksearchbox/com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider";

        globalSearchWidget.appWidgetId = createAppWidgetId(newPkg);
        globalSearchWidget.providerName = ComponentName.unflattenFromString(newPkg);
        globalSearchWidget.screenId = vertical.screenId;
        globalSearchWidget.container = vertical.container;
        return globalSearchWidget;
    }

    //browser search widget spanY = 1
    private LauncherAppWidgetInfo getBrowserInfo(LauncherAppWidgetInfo vertical) {
        final LauncherAppWidgetInfo browserWidget = new LauncherAppWidgetInfo();
        browserWidget.cellX = vertical.cellX;

        browserWidget.spanY = GLOBAL_WIDGET_DEFAULT_SPANY;
        browserWidget.cellY = vertical.cellY + vertical.spanY - browserWidget.spanY;
        browserWidget.spanX = vertical.spanX;
        final String newPkg = "com.heytap.browser/com.android.browser.widget.DefaultSearchWidgetProvider";

        browserWidget.appWidgetId = createAppWidgetId(newPkg);
        browserWidget.providerName = ComponentName.unflattenFromString(newPkg);
        browserWidget.screenId = vertical.screenId;
        browserWidget.container = vertical.container;
        return browserWidget;
    }

    private LauncherAppWidgetInfo changetoBeGeneralInfo(LauncherAppWidgetInfo vertical) {
        final LauncherAppWidgetInfo beGeneralWidget = new LauncherAppWidgetInfo();
        final String pkg = "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeather";
        beGeneralWidget.providerName = ComponentName.unflattenFromString(pkg);
        beGeneralWidget.cellX = vertical.cellX;
        beGeneralWidget.cellY = vertical.cellY;
        // This keeps the top rows: with cellY 1 and spanY 3 the widget covers rows 1 and 2, and
        // the search widget takes row 3, so together they fill the original area. A vertical
        // widget with spanY 1 gives spanY 0 here.
        beGeneralWidget.spanY = vertical.spanY - GLOBAL_WIDGET_DEFAULT_SPANY;
        beGeneralWidget.spanX = vertical.spanX;
        beGeneralWidget.appWidgetId = createAppWidgetId(pkg);
        beGeneralWidget.screenId = vertical.screenId;
        beGeneralWidget.container = vertical.container;
        return beGeneralWidget;
    }

    //browser search widget across the whole first screen row
    private LauncherAppWidgetInfo getBrowserWidgetInfo(int cellY) {
        final LauncherAppWidgetInfo browserWidget = new LauncherAppWidgetInfo();
        final String pkg = "com.heytap.browser/com.android.browser.widget.DefaultSearchWidgetProvider";
        browserWidget.providerName = ComponentName.unflattenFromString(pkg);
        browserWidget.cellX = 0;
        browserWidget.cellY = cellY;
        browserWidget.spanY = GLOBAL_WIDGET_DEFAULT_SPANY;
        // The widget starts at column 0 and spans every grid column, on screen 0 in container
        // -100.
        browserWidget.spanX = InvariantDeviceProfile.INSTANCE.get(mContext).numColumns;
        browserWidget.appWidgetId = createAppWidgetId(pkg);
        browserWidget.screenId = 0;
        browserWidget.container = -100;
        return browserWidget;
    }

    private void refreshWorkSpace(String newPkg,final LauncherAppWidgetInfo info,
            final LauncherAppWidgetInfo beGeneral) {
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null) {
            DebugLog.w(TAG, "refreshWorkSpace, appState is null! provider = " + info);
            return;
        }
        if (mContext == null) {
            DebugLog.w(TAG, "refreshWorkSpace, context is null! provider = " + info);
            return;
        }
        final ColorLauncherModel model = appState.getModel();
        if (model == null) {
            DebugLog.d(TAG, "refreshWorkSpace: launcherModel is null");
            return;
        }
        Launcher launcher = (Launcher) appState.getModel().getLauncher();
        // The weather widget is written before the search widget, and both share the vertical
        // widget's screen and container.
        launcher.getModelWriter().addItemToDatabase(beGeneral, beGeneral.container, beGeneral.screenId,
                beGeneral.cellX, beGeneral.cellY);
        launcher.getModelWriter().addItemToDatabase(info, info.container, info.screenId,
                info.cellX, info.cellY);
        Executors.MAIN_EXECUTOR.execute(() -> {
            BgDataModel.Callbacks[] callbacksList = model.getCallbacks();
            if (callbacksList != null && callbacksList.length > 0) {
                for (BgDataModel.Callbacks callbacks : callbacksList) {
                    // 1.remove first
                    callbacks.bindAppWidgetRemove(newPkg);
                    // Removal by package runs before both adds, so the new pair is bound after
                    // whatever that call clears.
                    IntArray screen = new IntArray();
                    screen.add(info.screenId);
                    // 2.add item to workspace
                    callbacks.bindAppWidgetAdd(screen, info, false);
                    // The search widget is bound before the weather widget, the reverse of the
                    // database order. Both go on info's screen, which beGeneral shares.
                    callbacks.bindAppWidgetAdd(screen, beGeneral, false);
                }
            } else {
                DebugLog.d(TAG, "refreshWorkSpace: transe appwidget tobe global search failed");
            }
        });
    }

    /**
     * Adds the search widget once for the primary user; synchronized so that
     * repeated calls do not add it twice.
     */
    public synchronized void checkAndAddGlobalSearch(UserHandle user) {
        DebugLog.d(TAG, "checkAndAddGlobalSearch: Build BRAND = " + Build.BRAND);
        // 1 add global search widget
        if (user.getIdentifier() == 0
                && VersionInfo.IS_OPPO_BRAND && !FeatureOption.isExp()) {
            SharedPreferences prefs = LauncherSharedPrefs.
                    getLauncherPrefs(mContext.getApplicationContext());
            if (!prefs.getBoolean(HAS_BIND_GLOBAL_SEARCH_APPWIDGET, false)) {
                if (ColorAppWidgetUtils.isProviderInstalled(mContext,
                        "com.heytap.quicksearchbox/com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider", user)) {
                    // The add is requested by method name through the launcher settings provider.
                    // The flag is set afterwards whether or not the provider was installed, so
                    // this runs at most once.
                    LauncherSettings.Settings.call(mContext.getContentResolver(),
                            "METHOD_ADD_GLOBAL_SEARCH_APPWIDGET");
                }
                prefs.edit().putBoolean(HAS_BIND_GLOBAL_SEARCH_APPWIDGET, true).apply();
            }
        }
        // 2 add browser search widget
        if (user.getIdentifier() == 0
                && VersionInfo.IS_REALME_BRAND && !FeatureOption.isExp() && !AppFeatureUtils.INSTANCE.isDisableAddBrowserWidgetWhenOTA()) {
            // Reached only for user 0, with the other brand check passing, isExp false and
            // isDisableAddBrowserWidgetWhenOTA false. The one-time flag is checked inside.
            checkAndAddBrowserSearch(user);
        }
    }

    /**
     * Does its own one-time check, but none of the user or brand checks that
     * checkAndAddGlobalSearch applies before calling it.
     */
    public void checkAndAddBrowserSearch(UserHandle user) {
        SharedPreferences prefs = LauncherSharedPrefs.
                getLauncherPrefs(mContext.getApplicationContext());
        boolean isReplaced = prefs.getBoolean(HAS_BIND_BROWSER_SEARCH_APPWIDGET, false);
        DebugLog.d(TAG, "checkAndAddBrowserSearch isReplaced: " + isReplaced);
        if (!isReplaced) {
            // Returns before the flag is set, so a later call tries again.
            LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
            if (appState == null) {
                DebugLog.w(TAG, "checkAndAddBrowserSearch, appState is null! ");
                return;
            }
            // The widget is requested only when isShowSearchBox returns false and either browser
            // search provider is installed.
            final boolean isScreenEmpty = LauncherUtil.isShowSearchBox((Launcher)appState.getModel().getLauncher());
            if (!isScreenEmpty &&
                    (ColorAppWidgetUtils.isProviderInstalled(mContext,
                    "com.heytap.browser/com.android.browser.widget.DefaultSearchWidgetProvider", user)
                            || ColorAppWidgetUtils.isProviderInstalled(mContext,
                    "com.heytap.browser/com.android.browser.widget.NaviSearchWidgetProvider", user))) {
                LauncherSettings.Settings.call(mContext.getContentResolver(),
                        "METHOD_ADD_BROWSER_SEARCH_APPWIDGET");
            }
            // The flag is set whenever the launcher state existed, even if nothing was added.
            prefs.edit().putBoolean(HAS_BIND_BROWSER_SEARCH_APPWIDGET, true).apply();
        }
    }
}
