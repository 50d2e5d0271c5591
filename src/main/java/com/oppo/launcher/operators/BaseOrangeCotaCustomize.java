/*
 * Places the app whose package is ORANGE_UPDATE_APP_NAME onto the home screen when it appears
 * among added apps, and keeps trying on later calls until an arrangement succeeds for the current
 * launcher mode. onAppAdded checks per-mode preference flags, the subclass's widget component
 * state and whether the user is unlocked, then schedules arrangeWorkspaceData on the model's
 * worker thread after a one-second delay. That job loads the first and last screens from the
 * favorites provider and looks for a free 2x1 block on the first screen. If there is none, it
 * shrinks a tall weather widget (shifting a full-width search widget up beside it) and searches
 * again, or otherwise takes the last-screen path. Subclasses supply the widget component and the
 * placement itself, using helpers here that write provider rows and mirror them into the in-memory
 * screen data. init must run first because it sets the context, package manager and grid size.
 */
package com.oppo.launcher.operators;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherAppWidgetHost;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.WorkSpaceScreenData;
import com.oppo.launcher.layoutArrangement.LauncherLayoutUtils;
import com.oppo.launcher.layoutArrangement.LayoutDataLoaderCursor;
import com.oppo.launcher.util.LauncherSettingsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Concrete subclasses provide getAppWidgetComponent and the two placement methods at the end;
 * everything else here decides when they run and feeds them loaded screen data and free cell
 * positions.
 */
public abstract class BaseOrangeCotaCustomize extends Customizer {
    private static final String TAG = "BaseOrangeCotaCustomize";
    /**
     * Preferred column and row handed to findPreferVacantCell when findContinuousPosition is asked
     * for a preferred spot.
     */
    private static final int PREFER_X = 1;
    private static final int PREFER_Y = 3;
    /**
     * Delay in milliseconds between onAppAdded and the worker-thread arrangement job.
     */
    private static final long DELAY_ARRANGE_WORKSPACE = 1000;
    /**
     * Base of the preference key recording a finished arrangement; getHasResolveKey appends the
     * mode suffix so each launcher mode keeps its own flag.
     */
    private static final String HAVE_RESOLVED_LAYOUT_KEY = "hasResolveCotaLayout";
    /**
     * Base of the per-mode preference key that, once set, stops onAppAdded from arranging
     * anything.
     */
    private static final String USE_LAUNCHER_LAYOUT_TO_INIT ="userLauncherLayoutToInit";
    private static final String WEATHER_WIDGET_PACKAGE_NAME = "com.coloros.alarmclock";
    /**
     * The 4x3 class is looked up on the first screen and, when no free block exists, replaced by a
     * widget of the 4x2 class.
     */
    private static final String WEATHER_WIDGET_CLASS_NAME_4x2="com.coloros.widget.smallweather.OppoWeather";
    private static final String WEATHER_WIDGET_CLASS_NAME_4x3="com.coloros.widget.smallweather.OppoWeatherVertical";
    private static final String SEARCH_BOX_PACKAGE_NAME = "com.google.android.googlequicksearchbox";
    private static final String SEARCH_BOX_CLASS_NAME = "com.google.android.googlequicksearchbox.SearchWidgetProvider";
    protected static final String ORANGE_UPDATE_APP_NAME = "com.orange.update";
    /**
     * Block size in cells searched for on the first screen, two columns by one row;
     * REQUIRED_SPAN_X is also reused as the row span of the shrunken weather widget.
     */
    protected static final int REQUIRED_SPAN_X = 2;
    protected static final int REQUIRED_SPAN_Y = 1;

    /**
     * Columns requested from the favorites provider for each screen load; the trailing numbers
     * record each column's position in the result.
     */
    private static final String[] PROJECTION = {
            Favorites._ID, // 0
            Favorites.TITLE, // 1
            Favorites.INTENT, // 2
            Favorites.CONTAINER, // 3
            Favorites.SCREEN, // 4
            Favorites.CELLX, // 5
            Favorites.CELLY, // 6
            Favorites.SPANX, // 7
            Favorites.SPANY, // 8
            Favorites.ITEM_TYPE, // 9
            Favorites.APPWIDGET_ID, // 10
            Favorites.APPWIDGET_PROVIDER, // 11
            "iconPackage", // 12
            "iconResource", // 13
            Favorites.RESTORED, // 14
            Favorites.PROFILE_ID, // 15
            Favorites.RANK, // 16
            Favorites.OPTIONS,  //17
            "user_id",    // 18
    };
    protected Context mContext;
    /**
     * Grid size read from the device profile in init; it sizes the occupancy grid and defines a
     * full-width widget in checkGoogleSearchBelowWeather.
     */
    private int mRowCount;
    private int mColumnCount;
    protected PackageManager mPackageManager;

    @Override
    public void onApplicationCreated(Context context) {
        // Every other method relies on the fields set here, so this callback must run before
        // onAppAdded.
        init(context);
    }

    @Override
    public String getSpecialPackageName() {
        return BaseOrangeCotaCustomize.ORANGE_UPDATE_APP_NAME;
    }

    /**
     * The stored context is the application context, so this long-lived object does not hold on to
     * the caller's context.
     */
    public void init(Context context) {
        InvariantDeviceProfile profile = LauncherAppState.getIDP(context);
        mRowCount = profile.numRows;
        mColumnCount = profile.numColumns;

        mContext = context.getApplicationContext();
        mPackageManager = context.getPackageManager();
    }

    /**
     * Once set, both onAppAdded and the delayed job return early for the current mode.
     */
    protected void setHaveResolvedLayout() {
        LauncherSharedPrefs.getLauncherPrefs(mContext)
                .edit()
                .putBoolean(getHasResolveKey(), true)
                .apply();
    }

    private String getHasResolveKey() {
        return HAVE_RESOLVED_LAYOUT_KEY + "_" + getModeSuffix();
    }

    private String getUseLauncherLayoutToInitKey() {
        return USE_LAUNCHER_LAYOUT_TO_INIT + "_" + getModeSuffix();
    }

    /**
     * Any mode other than the three listed gives an empty suffix, so its keys end in a bare
     * underscore, e.g. "hasResolveCotaLayout_".
     */
    private String getModeSuffix() {
        LauncherMode mode = LauncherModeManager.getInstance().getCurLauncherMode();
        if (LauncherMode.Drawer == mode) {
            return "drawer";
        } else if (LauncherMode.Standard == mode) {
            return "standard";
        } else if (LauncherMode.Simple == mode) {
            return "simple";
        }
        return "";
    }

    protected boolean haveResolvedLayout() {
        return LauncherSharedPrefs.getLauncherPrefs(mContext)
                .getBoolean(getHasResolveKey(), false);
    }

    /**
     * Opt-out for the current mode; after it is set, onAppAdded returns false without scheduling
     * anything.
     */
    public void setUseLauncherLayoutToInit() {
        LauncherSharedPrefs.getLauncherPrefs(mContext)
                .edit()
                .putBoolean(getUseLauncherLayoutToInitKey(), true)
                .apply();
    }

    protected boolean isUserLauncherLayoutToInit(){
        return LauncherSharedPrefs.getLauncherPrefs(mContext)
                .getBoolean(getUseLauncherLayoutToInitKey(), false);
    }

    /**
     * Returns false on each early exit below and true otherwise, including when no model is
     * available and nothing is scheduled; the upgrade argument only appears in the log.
     */
    public boolean onAppAdded(Context context, List<AppInfo> apps, boolean upgrade) {
        DebugLog.d(TAG, "onAppAdded start isLoading =  " + upgrade);
        if (haveResolvedLayout()) {
            return false;
        }

        if (isUserLauncherLayoutToInit()){
            return false;
        }

        // Both the target app among the added apps and the subclass's widget component in an
        // enabled or default state are needed to continue.
        AppInfo orangeUpdate = getOrangeUpdateApp(apps);
        if (null == orangeUpdate || !isAppWidgetComponentEnabled()){
            DebugLog.debug(TAG, "checkUpdateApp not contain appCenter");
            return false;
        }

        // The arrangement is skipped while the app's user profile is locked.
        if (!UserCache.INSTANCE.get(context).isUserUnlocked(orangeUpdate.user)) {
            DebugLog.d(TAG, "onAppAdded user locked!");
            return false;
        }

        final LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
        if (null != model) {
            // The flag is checked again because the first check ran when the job was scheduled,
            // and another run may have completed the arrangement during the delay.
            LauncherModel.runOnWorkerThreadDelayed(() -> {
                if (haveResolvedLayout()) {
                    return;
                }

                // When nothing is arranged (no screens, or the app already present on a loaded
                // screen) the flag stays unset, so a later onAppAdded call tries again.
                if (!arrangeWorkspaceData(orangeUpdate)){
                    DebugLog.d(TAG, "onAppAdded did not arrange");
                    return;
                }

                setHaveResolvedLayout();
                DebugLog.d(TAG, "onAppAdded forceReload");
                // The reload makes the launcher pick up the rows that were written directly to the
                // provider.
                model.forceReload();
            }, DELAY_ARRANGE_WORKSPACE);
        }

        return true;
    }

    /**
     * Returns false only when no screens exist or the app is already on the first or last screen;
     * every other path writes provider rows and returns true, even when the second search fails to
     * find room.
     */
    private boolean arrangeWorkspaceData(AppInfo appinfo){
        ArrayList<WorkSpaceScreenData> screenList = loadFirstAndLastScreens();
        if (screenList.isEmpty()){
            DebugLog.w(TAG, "arrangeWorkspaceData no screenDataList");
            return false;
        }

        for (WorkSpaceScreenData screenData : screenList){
            loadFavoriteItemsOnScreen(screenData);
        }

        if(checkOrangeUpdateExist(screenList)){
            DebugLog.w(TAG, "arrangeWorkspaceData already has cota APP");
            return false;
        }

        // loadFirstAndLastScreens returns either nothing or exactly two entries, so index 1 exists
        // here; with a single screen both entries describe the same screen.
        WorkSpaceScreenData screenOne = screenList.get(0);
        WorkSpaceScreenData screenLast = screenList.get(1);
        int[] cellXY = findContinuousPosition(screenOne, true, REQUIRED_SPAN_X, REQUIRED_SPAN_Y);

        // One widget host instance serves every widget id allocated during this pass.
        LauncherAppWidgetHost mAppWidgetHost = new LauncherAppWidgetHost(mContext);
        // The cell array starts at {-1,-1}, so a negative coordinate means no free 2x1 block was
        // found on the first screen.
        if (null != cellXY && cellXY[0] >= 0 && cellXY[1] >= 0) {
            DebugLog.debug(TAG, "arrangeWorkspaceData add direct position x = " + cellXY[0] + " y = " + cellXY[1]);
            addContinuousOrangeComponentOnScreen(mAppWidgetHost, screenOne, cellXY, appinfo);
        } else {
            // The fallback applies only when the 4x3 weather widget is on the first screen;
            // otherwise the subclass places the app using the last screen and the full screen
            // list.
            LauncherAppWidgetInfo weatherWidget = getWidgetFromScreenData(screenOne, WEATHER_WIDGET_PACKAGE_NAME, WEATHER_WIDGET_CLASS_NAME_4x3);
            if (null == weatherWidget) {
                addOrangeOnLastScreen(screenList, mAppWidgetHost, screenLast, appinfo);
            } else {
                LauncherAppWidgetInfo googleWidget = getWidgetFromScreenData(screenOne, SEARCH_BOX_PACKAGE_NAME, SEARCH_BOX_CLASS_NAME);
                // This test must run before the weather widget is replaced, since it compares
                // against the widget's original row span.
                boolean below = checkGoogleSearchBelowWeather(weatherWidget, googleWidget);
                // The replacement keeps the top-left cell but spans every column and two rows; a
                // 4x3 widget at rows 0 to 2 then ends at row 1, freeing row 2.
                changeWeatherWidgetToSmall(mAppWidgetHost, screenOne, weatherWidget);

                // Continuing that example, a search widget at row 3 moves up to row 2, so the free
                // row ends up at row 3 below it instead of between the two widgets.
                if(below) {
                    if (null != googleWidget) {
                        transferGoogleSearchPosition(googleWidget);
                    }
                }

                // The second search sees the new layout because the new weather widget was added
                // to screenOne and the search widget object, taken from screenOne's own list, had
                // its row changed in place.
                cellXY = findContinuousPosition(screenOne, true, REQUIRED_SPAN_X, REQUIRED_SPAN_Y);
                addContinuousOrangeComponentOnScreen(mAppWidgetHost, screenOne, cellXY, appinfo);
            }
        }

        return true;
    }

    /**
     * Matches on the package of each item's intent component, checking both regular items and
     * widgets on every loaded screen; a null or empty list gives false.
     */
    private boolean checkOrangeUpdateExist(ArrayList<WorkSpaceScreenData> screenDataList){
        if(null == screenDataList || screenDataList.isEmpty()){
            return false;
        }

        Intent intent;
        for(WorkSpaceScreenData data : screenDataList){
            for(ItemInfo workSpaceItem : data.workspaceItems){
                if(null == workSpaceItem){
                    continue;
                }

                intent = workSpaceItem.getIntent();
                if(null != intent && null != intent.getComponent() &&
                        ORANGE_UPDATE_APP_NAME.equals(intent.getComponent().getPackageName())) {
                    DebugLog.d(TAG, "checkOrangeUpdateExist: workspaceItem.intent.package = " + intent.getPackage());
                    return true;
                }
            }
            for(LauncherAppWidgetInfo widgetItem : data.appWidgets){
                if(null == widgetItem){
                    continue;
                }
                intent = widgetItem.getIntent();
                if(null != intent && null != intent.getComponent() &&
                        ORANGE_UPDATE_APP_NAME.equals(intent.getComponent().getPackageName())) {
                    DebugLog.d(TAG, "checkOrangeUpdateExist appWidget.intent.package = " + intent.getPackage());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Moves the given widget up one row, both in its provider row (looked up by item id) and in
     * the in-memory object, so later occupancy searches agree with the database.
     */
    private void transferGoogleSearchPosition(LauncherAppWidgetInfo weatherWidget){
        ContentValues values = new ContentValues();
        values.put(Favorites.CELLY, (weatherWidget.cellY - 1));
        mContext.getContentResolver().update(
                Favorites.getContentUri(weatherWidget.id),
                values,
                null,
                null);

        weatherWidget.cellY = weatherWidget.cellY - 1;
    }

    /**
     * True only when both widgets exist, the search widget spans every column, and its top row
     * equals the weather widget's cellY plus spanY; e.g. weather at cellY 0 with spanY 3 needs the
     * search widget at cellY 3.
     */
    private boolean checkGoogleSearchBelowWeather(LauncherAppWidgetInfo weatherWidget,
                                                             LauncherAppWidgetInfo googleWidget){
        if(null == weatherWidget || null == googleWidget){
            DebugLog.debug(TAG, "checkGoogleSearchBelowWeather google widget not exist weather = "
                    + weatherWidget + " google = " + googleWidget);
            return false;
        }

        if(googleWidget.spanX != mColumnCount){
            DebugLog.debug(TAG, "checkGoogleSearchBelowWeather google has been changed row = "
                    + mColumnCount + " spanX = " + googleWidget.spanX);
            return false;
        }

        if(googleWidget.cellY != weatherWidget.cellY + weatherWidget.spanY){
            DebugLog.d(TAG, "checkGoogleSearchBelowWeather not below gy = " + googleWidget.cellY
                    + " wy = " + weatherWidget.cellY + " wsy = " + weatherWidget.spanY);
            return false;
        }

        return true;
    }

    /**
     * Deletes the old weather row by id, then binds and writes a widget of the 4x2 class at the
     * same top-left cell with span {column count, 2}. If binding fails, the old row stays deleted
     * and no replacement row is written.
     */
    private void changeWeatherWidgetToSmall(LauncherAppWidgetHost appWidgetHost,
                                       WorkSpaceScreenData screenData,
                                       LauncherAppWidgetInfo weatherWidget){
        IntArray widgetId = new IntArray();
        widgetId.add(weatherWidget.id);
        mContext.getContentResolver().delete(
                Favorites.CONTENT_URI,
                Utilities.createDbSelectionQuery(Favorites._ID, widgetId),
                null);

        ComponentName compontent = new ComponentName(WEATHER_WIDGET_PACKAGE_NAME,
                                        WEATHER_WIDGET_CLASS_NAME_4x2);

        int[] cellXY = new int[]{weatherWidget.cellX, weatherWidget.cellY};
        // The row span reuses REQUIRED_SPAN_X, whose value is 2.
        int[] spanXY = new int[]{mColumnCount, REQUIRED_SPAN_X};
        screenData.workspaceItems.remove(weatherWidget);
        addThirdPartWidgetOnScreen(appWidgetHost, screenData, cellXY, spanXY, compontent);
    }

    /**
     * Counts as enabled when the state is explicitly enabled or left at default; if the lookup
     * throws, enable stays -1, which counts as not enabled.
     */
    private boolean isAppWidgetComponentEnabled(){

        int enable = -1;
        try {
            enable = mPackageManager.getComponentEnabledSetting(getAppWidgetComponent());
        } catch (Exception E){
            DebugLog.d(TAG, "isAppWidgetComponentEnabled " + E.getMessage());
        }

        DebugLog.d(TAG, "appWidget component state " + enable);

        return (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == enable
                || PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == enable);
    }

    protected abstract ComponentName getAppWidgetComponent();

    /**
     * Asks the provider for a fresh screen id and uses it as both id and rank. The new in-memory
     * screen is appended to the caller's list and a row with those two values is inserted before
     * the screen is returned.
     */
    protected WorkSpaceScreenData addNewScreen(List<WorkSpaceScreenData> screenDataList) {
        WorkSpaceScreenData screenSpace = new WorkSpaceScreenData();
        screenDataList.add(screenSpace);

        ContentValues value = new ContentValues();
        int screendId = LauncherSettings.Settings.call(mContext.getContentResolver(),
                "generate_new_screen_id")
                .getInt(LauncherSettings.Settings.EXTRA_VALUE);
        screenSpace.setScreenId(screendId);
        screenSpace.setScreenRank(screendId);

        value.put(Favorites._ID, screendId);
        value.put("screenRank", screendId);

        mContext.getContentResolver().insert(Favorites.CONTENT_URI, value);
        return screenSpace;
    }

    /**
     * Returns the first widget whose provider package and class both match; entries with no
     * provider name are skipped, and null is returned when nothing matches.
     */
    private LauncherAppWidgetInfo getWidgetFromScreenData(WorkSpaceScreenData screenData,
                                                          String packageName, String className) {
        ArrayList<LauncherAppWidgetInfo> appWidgets = screenData.appWidgets;

        if (appWidgets.isEmpty()) {
            return null;
        }

        for (LauncherAppWidgetInfo info : appWidgets) {
            if (null == info.providerName) {
                continue;
            }

            if (TextUtils.equals(info.providerName.getPackageName(), packageName)
                    && TextUtils.equals(info.providerName.getClassName(), className)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Builds an occupancy grid of mColumnCount by mRowCount from the screen's items, then asks
     * GridOccupancy to write a top-left cell for the requested span into the array. The search
     * starts from the preferred cell only when usePrics is true.
     */
    protected int[] findContinuousPosition(WorkSpaceScreenData screenData, boolean usePrics,
                                         int spanX, int spanY) {
        int[] cellXY = new int[]{-1, -1};
        DebugLog.debug(TAG, "findContinuousPosition mRowCount = " + mRowCount
                + " mColumnCount = " + mColumnCount + " usePrefer = " + usePrics);
        GridOccupancy mOccupied = screenData.fillOccupancy(mColumnCount, mRowCount);
        DebugLog.debug(TAG, " findContinuousPosition gridOccupancy = " + mOccupied.toString());

        if (usePrics) {
            mOccupied.findPreferVacantCell(cellXY, spanX, spanY, PREFER_X, PREFER_Y);
        } else {
            mOccupied.findVacantCell(cellXY, spanX, spanY);
        }

        return cellXY;
    }

    /**
     * Replaces the screen's in-memory items with the rows currently stored for that screen,
     * including items inside its folders.
     */
    private void loadFavoriteItemsOnScreen(WorkSpaceScreenData screenData) {
        final UserCache userCache = UserCache.INSTANCE.get(mContext);
        final ContentResolver contentResolver = mContext.getContentResolver();
        final int screenId = screenData.getScreenId();

        // Items on this desktop screen, plus the contents of folders (itemType 3) placed on it
        String mSelectionClause = Favorites.SCREEN + "=" + screenId
                + " AND " + Favorites.CONTAINER + "=" + Favorites.CONTAINER_DESKTOP
                + " OR " + Favorites.CONTAINER + " IN (SELECT " + Favorites._ID
                + " FROM " + LauncherSettingsUtil.getCurrentItemTable()
                + " WHERE " + Favorites.SCREEN + "=" + screenId
                + " AND " + Favorites.CONTAINER + "=" + Favorites.CONTAINER_DESKTOP
                + " AND " + Favorites.ITEM_TYPE + "=3)";

        // The provider map is loaded only when the first widget row is read, and then reused for
        // later widget rows.
        Map<ComponentKey, AppWidgetProviderInfo> widgetProvidersMap = null;

        LayoutDataLoaderCursor cursor = null;
        FolderInfo folderInfo;
        LauncherAppWidgetInfo appWidgetInfo;
        WorkspaceItemInfo shorcutInfo;

        // Clearing first lets the same screen object be reloaded without duplicating items.
        screenData.clear();
        try {
            // Rows come back sorted by cellY and then cellX, top to bottom and then left to right.
            cursor = new LayoutDataLoaderCursor(
                            contentResolver.query(Favorites.CONTENT_URI,
                            PROJECTION,
                            mSelectionClause,
                            null, "cellY, cellX"), mContext);

            // The cursor's serial-number-to-user map is filled from the current profiles before
            // any row is read.
            LongSparseArray<UserHandle> allUsers = cursor.allUsers;
            for (UserHandle user : userCache.getUserProfiles()) {
                allUsers.put(userCache.getSerialNumberForUser(user), user);
            }

            while (cursor.moveToNext()) {
                // Types 0, 1 and 6 become workspace items, 3 a folder, and 5 and 99 widgets; any
                // other type is ignored.
                switch (cursor.mItemType) {
                    case 0:
                    case 1:
                    case 6:
                        shorcutInfo = cursor.getShortCutInfo(cursor.mItemType);
                        DebugLog.debug(TAG, "loadFavoriteItemsOnScreen shorcutInfo = "
                                + shorcutInfo.dumpProperties());
                        screenData.addItem(shorcutInfo, false);
                        break;

                    case 3:
                        // findOrMakeFolder is keyed by the row id, so an existing folder object
                        // for that id is reused and filled from the cursor.
                        folderInfo = screenData.findOrMakeFolder(cursor.mId);
                        cursor.updateFolderInfo(folderInfo);
                        DebugLog.debug(TAG, "loadFavoriteItemsOnScreen folderInfo = "
                                + folderInfo.dumpProperties());
                        screenData.addItem(folderInfo, false);
                        break;

                    case 5:
                    case 99:

                        if (null == widgetProvidersMap) {
                            widgetProvidersMap = WidgetManagerHelper.getAllProvidersMap(mContext);
                        }

                        appWidgetInfo = cursor.getAppWidgetInfo(widgetProvidersMap);

                        // Widget rows the cursor cannot resolve are logged and left out, so their
                        // cells do not count as occupied in later searches.
                        if (appWidgetInfo != null) {
                            screenData.addItem(appWidgetInfo, false);
                            DebugLog.d(TAG, "loadFavoriteItemsOnScreen appWidgetInfo = "
                                    + appWidgetInfo.dumpProperties());
                        } else {
                            DebugLog.w(TAG, "appWidgetInfo == null! " + cursor.toString());
                        }
                        break;

                    default:
                        break;
                }
            }
        } catch (RuntimeException e) {
            DebugLog.e(TAG, "loadFavoriteItemsOnScreenOrHotseat --- RuntimeException = ", e);
        } catch (Exception ex) {
            DebugLog.e(TAG, "loadFavoriteItemsOnScreenOrHotseat Exception", ex);
        } finally {
            IOUtils.closeSilently(cursor);
        }
    }

    /**
     * Returns an empty list when there are no screens, and otherwise exactly two entries, first
     * and last, each carrying only an id and rank until loadFavoriteItemsOnScreen fills it.
     */
    private ArrayList<WorkSpaceScreenData> loadFirstAndLastScreens(){
        List<LauncherLayoutUtils.ScreenInfo> allScreenInfos = LauncherLayoutUtils.getAllScreens(mContext);
        List<LauncherLayoutUtils.ScreenInfo> screenInfos = new ArrayList<>();
        ArrayList<WorkSpaceScreenData> screenDataList = new ArrayList<>();

        if (!allScreenInfos.isEmpty()){
            LauncherLayoutUtils.ScreenInfo firstScreen = allScreenInfos.get(0);
            LauncherLayoutUtils.ScreenInfo lastScreen = allScreenInfos.get(allScreenInfos.size() -1);
            screenInfos.add(firstScreen);
            screenInfos.add(lastScreen);

            for (LauncherLayoutUtils.ScreenInfo screenInfo : screenInfos){
                WorkSpaceScreenData screenData = new WorkSpaceScreenData();
                screenData.setScreenId(screenInfo.mId);
                screenData.setScreenRank(screenInfo.mRank);
                DebugLog.debug(TAG, "loadFirstAndLastScreens id = " + screenInfo.mId + " rank = " + screenInfo.mRank);
                screenDataList.add(screenData);
            }
        }
        return screenDataList;
    }

    /**
     * Returns the first added app whose component package equals ORANGE_UPDATE_APP_NAME, or null
     * for a null list or no match.
     */
    private AppInfo getOrangeUpdateApp(List<AppInfo> apps){

        if(null == apps){
            return null;
        }

        for (AppInfo app : apps){
            if (null != app.componentName
                    && BaseOrangeCotaCustomize.ORANGE_UPDATE_APP_NAME.equals(app.componentName.getPackageName())){

                return app;
            }
        }
        return null;
    }

    /**
     * Allocates a widget id, binds it to the component and, only if both succeed, writes and
     * records the widget through addWidgetOnScreen.
     */
    protected void addThirdPartWidgetOnScreen(LauncherAppWidgetHost appWidgetHost,
                                             WorkSpaceScreenData screenData, int[] cellXY,
                                             int[] spanXY, ComponentName compontent) {

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        int appWidgetId = -1;
        try {
            appWidgetId = appWidgetHost.allocateAppWidgetId();
            // When binding is refused, the allocated id is released and no row is written; a
            // RuntimeException also ends the call without writing anything.
            if (!appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, compontent)) {
                Log.e(TAG, "Unable to bind app widget id " + compontent);
                appWidgetHost.deleteAppWidgetId(appWidgetId);
                return;
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, "Problem allocating appWidgetId", ex);
            return;
        }

        DebugLog.i(TAG, "addThirdPartWidgetOnScreen widgetId = " + appWidgetId);
        addWidgetOnScreen(screenData, cellXY, spanXY, compontent, appWidgetId);
    }

    /**
     * Inserts a widget row using a freshly generated item id and returns that id. The row stores
     * the desktop container, the screen id, the cell and span, type 5 and the flattened provider
     * name.
     */
    private int addWidgetOnScreen(WorkSpaceScreenData screenData, int[] cellXY,
                                  int[] spanXY, ComponentName compontent, int appWidgetId) {
        ContentValues values = new ContentValues();

        int itemId = LauncherSettings.Settings.call(mContext.getContentResolver(),
                "generate_new_item_id")
                .getInt(LauncherSettings.Settings.EXTRA_VALUE);

        values.put(Favorites._ID, itemId);
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        values.put(Favorites.SCREEN, screenData.getScreenId());
        values.put(Favorites.CELLX, cellXY[0]);
        values.put(Favorites.CELLY, cellXY[1]);
        values.put(Favorites.SPANX, spanXY[0]);
        values.put(Favorites.SPANY, spanXY[1]);
        values.put(Favorites.ITEM_TYPE, 5);
        values.put(Favorites.APPWIDGET_ID, appWidgetId);
        values.put(Favorites.APPWIDGET_PROVIDER, compontent.flattenToString());

        mContext.getContentResolver().insert(Favorites.CONTENT_URI, values);
        // The matching in-memory widget is added to screenData so later searches on this screen
        // treat its cells as occupied.
        LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, compontent);

        appWidgetInfo.cellX = cellXY[0];
        appWidgetInfo.cellY = cellXY[1];
        appWidgetInfo.spanX = spanXY[0];
        appWidgetInfo.spanY = spanXY[1];

        screenData.addItem(appWidgetInfo, false);
        DebugLog.debug(TAG, "addWidgetOnScreen success add widget x = " + cellXY[0]
                + " y = " + cellXY[1] + " appwidgetId = " + appWidgetId
                + " sx = " + spanXY[0] + " sy = " + spanXY[1]
                + " ct = " + screenData.getScreenId());
        return itemId;
    }

    /**
     * Adds a 1x1 launcher shortcut for the component at the given cell and returns the new item
     * id, or -1 when the package is not installed or no activity can be resolved.
     */
    protected int addAppIconOnScreen(WorkSpaceScreenData screenData,
                                     int[] cellXY, ComponentName compontent) {

        Intent intent;
        if (!com.oppo.launcher.Utilities.isPackageInstalled(mContext, compontent.getPackageName())) {
            DebugLog.w(TAG, "addAppIconOnScreen not installed cn = " + compontent);
            return -1;
        }

        ComponentName newComponent = compontent;
        ActivityInfo info = null;
        try {
            info = mPackageManager.getActivityInfo(newComponent, 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            DebugLog.e(TAG, "addAppIconOnScreen component not found[1]: " + compontent);
            String newPackageName = mPackageManager.currentToCanonicalPackageNames(
                                        new String[] {compontent.getPackageName()})[0];

            newComponent = new ComponentName(newPackageName, compontent.getClassName());
            try {
                info = mPackageManager.getActivityInfo(newComponent, 0);
            } catch (Exception unfe) {
                DebugLog.e(TAG, "addAppIconOnScreen new component not found");
            }
        }

        if (null == info) {
            DebugLog.w(TAG, "addAppIconOnScreen info not found");
            return -1;
        }

        // The stored intent launches the resolved component, which may be the canonical-name
        // variant rather than the one passed in.
        intent = new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(newComponent)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // The shortcut title is the resolved activity's label.
        String title = info.loadLabel(mPackageManager).toString();
        ContentValues values = new ContentValues();
        int itemId = LauncherSettings.Settings.call(mContext.getContentResolver(),
                "generate_new_item_id")
                .getInt(LauncherSettings.Settings.EXTRA_VALUE);

        values.put(Favorites.INTENT, intent.toUri(0));
        values.put(Favorites.TITLE, title);
        values.put(Favorites._ID, itemId);
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        values.put(Favorites.SCREEN, screenData.getScreenId());
        values.put(Favorites.CELLX, cellXY[0]);
        values.put(Favorites.CELLY, cellXY[1]);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        values.put(Favorites.ITEM_TYPE, 0);

        mContext.getContentResolver().insert(Favorites.CONTENT_URI, values);

        WorkspaceItemInfo appInfo = new WorkspaceItemInfo();
        appInfo.intent = intent;
        appInfo.cellX = cellXY[0];
        appInfo.cellY = cellXY[1];
        appInfo.spanX = 1;
        appInfo.spanY = 1;

        // Recording the icon in screenData keeps later occupancy searches on this screen
        // consistent with the inserted row.
        screenData.addItem(appInfo, false);

        return itemId;
    }

    /**
     * Called when the first screen has no free 2x1 block and no 4x3 weather widget; it receives
     * the full screen list, so an implementation can append a screen with addNewScreen.
     */
    protected abstract void addOrangeOnLastScreen(List<WorkSpaceScreenData> screenDataList,
                                                  LauncherAppWidgetHost appWidgetHost,
                                                  WorkSpaceScreenData lastSreenData,
                                                  AppInfo appInfo);

    /**
     * Called with the top-left cell returned by findContinuousPosition for a 2x1 search on the
     * given screen.
     */
    protected abstract void addContinuousOrangeComponentOnScreen(LauncherAppWidgetHost appWidgetHost,
                                                       WorkSpaceScreenData screenData,
                                                       int[] cellXY, AppInfo orangInfo);
}
