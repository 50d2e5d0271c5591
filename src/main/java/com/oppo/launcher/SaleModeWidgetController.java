/*
 * Places widgets that mark themselves for sell mode onto the workspace. addSaleWidgetToLauncher
 * scans every widget provider for an integer page index in its receiver meta-data and sorts the
 * hits by that index. For each hit it allocates and binds a widget id, makes room on the target
 * screen, and writes a desktop item at cell 0,0. The database work goes to one worker executor on
 * the model looper. The screen rewrite is queued ahead of the item insert, so its delete cannot
 * remove the new widget row.
 */
package com.oppo.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.android.launcher3.LauncherAppWidgetHost;
import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.ContentWriter;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.LooperExecutor;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.operators.VersionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class SaleModeWidgetController {

    private static final String TAG = "SaleModeWidgetController";

    /**
     * Meta-data key whose integer value, on a widget provider's receiver, gives the page the
     * widget goes on; if the key is absent, the provider is not a sale widget.
     */
    private static final String SALE_MODE_WIDGET_META_KAY = "com.heytap.launcher.sale";
    private Context mContext;
    /**
     * Runs on the model executor's looper; both database helpers post to it in call order, which
     * keeps the screen rewrite ahead of the item insert.
     */
    private final Executor mWorkerExecutor;

    public SaleModeWidgetController(Context context) {
        mContext = context;
        mWorkerExecutor = new LooperExecutor(Executors.MODEL_EXECUTOR.getLooper());
    }

    /**
     * Does nothing unless sell mode is on. A failure on one provider, in either loop, is logged
     * and only that provider is skipped.
     */
    public void addSaleWidgetToLauncher() {
        if (FeatureOption.isSellMode()) {
            WidgetManagerHelper manageHelper = new WidgetManagerHelper(mContext);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
            List<AppWidgetProviderInfo> appWidgets = manageHelper.getAllProviders(null);
            List<Result> providers = new ArrayList<>();
            for (AppWidgetProviderInfo widgetInfo : appWidgets) {
                try {
                    ActivityInfo info = mContext.getPackageManager().getReceiverInfo(widgetInfo.provider,
                            PackageManager.GET_META_DATA | PackageManager.MATCH_DIRECT_BOOT_AWARE
                                    | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
                    // A receiver with the key set to 2 yields Result(info, 2). Without the key,
                    // getInt returns the -1 default and the provider is skipped. An absent
                    // meta-data bundle throws here and ends in the catch below.
                    int pageIndex = info.metaData.getInt(SALE_MODE_WIDGET_META_KAY, -1);
                    if (pageIndex != -1) {
                        providers.add(new Result(widgetInfo, pageIndex));
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "findSaleWidgetToLauncher  e " + e);
                }
            }
            // Sorts by ascending page index, so a widget meant for page 0 is placed before one
            // meant for page 3.
            Collections.sort(providers);
            for (Result result : providers) {
                try {
                    LauncherAppWidgetProviderInfo widgetInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(mContext, result.widgetInfo);
                    int pageIndex = result.index;
                    DebugLog.d(TAG, "addSaleWidgetToLauncher  widgetInfo pageIndex " + result.index);
                    // A fresh host per widget is used to allocate the id; if binding is refused,
                    // the id is deleted again so no unbound id stays allocated.
                    AppWidgetHost widgetHost = new LauncherAppWidgetHost(mContext);
                    int widgetId = widgetHost.allocateAppWidgetId();
                    LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(widgetId, widgetInfo.provider);
                    appWidgetInfo.spanX = widgetInfo.spanX;
                    appWidgetInfo.spanY = widgetInfo.spanY;
                    appWidgetInfo.minSpanX = widgetInfo.minSpanX;
                    appWidgetInfo.minSpanY = widgetInfo.minSpanY;
                    appWidgetInfo.container = Favorites.CONTAINER_DESKTOP;
                    DebugLog.d(TAG, "addSaleWidgetToLauncher  appWidgetInfo.spanX " + appWidgetInfo.spanX + " appWidgetInfo.spanY = "
                            + appWidgetInfo.spanY + "appWidgetInfo.minSpanX= " + appWidgetInfo.minSpanX + " appWidgetInfo.minSpanY = "
                            + appWidgetInfo.minSpanY + " widgetId = " + widgetId);
                    if (!widgetManager.bindAppWidgetIdIfAllowed(widgetId, widgetInfo.provider)) {
                        widgetHost.deleteAppWidgetId(widgetId);
                        DebugLog.e(TAG,"addSaleWidgetToLauncher  deleteAppWidgetId widgetId " + widgetId);
                        continue;
                    }
                    // Must come before the insert below so that its task is queued first; its
                    // delete of the top rows on this page would otherwise remove the widget row
                    // just written at cellY 0.
                    updateSaleWidgetScreen(pageIndex, appWidgetInfo.spanY);
                    addSaleWidgetItemToDatabase(appWidgetInfo, Favorites.CONTAINER_DESKTOP, pageIndex, 0, 0);
                } catch (Exception e) {
                    DebugLog.e(TAG, "addSaleWidgetToLauncher e " + e);
                }
            }
        }
    }

    /**
     * Makes room for a widget spanY rows tall at the top of the given page, and rejects negative
     * pages. On the worker it reads the current screen ids. Unless the device check matches, it
     * appends a screen row whose id and rank equal the old screen count. It then moves desktop
     * items with cellY below spanY from each screen at or after the target onto the next screen.
     * Last, it deletes desktop items left in those top rows of the target page.
     */
    private void updateSaleWidgetScreen(int saleWidgetScreenId, int spanY) {
        if (saleWidgetScreenId < 0) {
            DebugLog.e(TAG, "updateSaleWidgetScreen  saleWidgetScreenId   is error ");
            return;
        }
        mWorkerExecutor.execute(() -> {
            IntArray workspaceScreens = LauncherModel.loadWorkspaceScreensDb(mContext);
            ContentResolver cr = mContext.getContentResolver();
            int count = workspaceScreens.size();
            if (!VersionInfo.isReno5Model(mContext)) {
                ContentValues values = new ContentValues();
                values.put(LauncherSettings.WorkspaceScreens._ID, count);
                values.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, count);
                Uri saleWidgetScreenUri = cr.insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
                if (saleWidgetScreenUri == null) {
                    DebugLog.e(TAG, "updateSaleWidgetScreen  insert  error");
                }
                // Walks screens from last to first so an item moved from screen s to s+1 is not
                // moved a second time. With screens [0,1,2] and target 1, screen 2's top rows go
                // to the new screen 3, then screen 1's go to 2, and screen 0 stays.
                for (int i = count - 1; i >= 0; i--) {
                    int screenId = workspaceScreens.get(i);
                    if (screenId >= saleWidgetScreenId) {
                        values = new ContentValues();
                        values.put(Favorites.SCREEN, screenId + 1);
                        int updateRow = cr.update(LauncherSettings.Favorites.CONTENT_URI, values,
                                Favorites.SCREEN + "=" + screenId + " AND " + Favorites.CONTAINER + "=" + Favorites.CONTAINER_DESKTOP + " AND " + Favorites.CELLY + "<" + spanY,
                                null);
                        DebugLog.i(TAG, "updateSaleWidgetScreen  screenId  = " + screenId + "updateRow " + updateRow);
                    }
                }
            }

            // Runs on both branches. When the shift ran and the target page is in the list, its
            // top rows were already moved away. When the shift was skipped, this delete is what
            // frees the rows the widget will cover.
            int delRow = cr.delete(LauncherSettings.Favorites.CONTENT_URI,
                    Favorites.SCREEN + "=" + saleWidgetScreenId + " AND " + Favorites.CONTAINER + "=" + Favorites.CONTAINER_DESKTOP + " AND " + Favorites.CELLY + "<" + spanY,
                    null);
            if (delRow < 0) {
                DebugLog.e(TAG, "updateSaleWidgetScreen  delete    saleWidgetScreenId  = " + saleWidgetScreenId + " error ");
            }
        });
    }

    /**
     * Sets the item's container and cell, and takes a fresh item id from the launcher settings
     * provider on the calling thread. It then queues the row insert on the worker. Does nothing at
     * all in children mode.
     */
    private void addSaleWidgetItemToDatabase(final ItemInfo item, final int container,
                                             final int screenId, final int cellX, final int cellY) {
        if (ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
            Log.w(TAG, "addSaleWidgetItemToDatabase: In children mode, don't handle database operation.");
            return;
        }
        final ContentResolver cr = mContext.getContentResolver();
        // The title is read before the task is queued and is written explicitly next to the
        // columns that onAddToDatabase supplies.
        final CharSequence title = item.title;

        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
        item.screenId = screenId;
        // The id is assigned before queueing, so item.id is already set when this method returns,
        // even though the row may not be written yet.
        item.id = LauncherSettings.Settings.call(cr,
                LauncherSettings.Settings.METHOD_NEW_ITEM_ID).getInt(LauncherSettings.Settings.EXTRA_VALUE);
        mWorkerExecutor.execute(() -> {
            final ContentWriter writer = new ContentWriter(mContext);
            item.onAddToDatabase(writer);
            writer.put(LauncherSettings.BaseLauncherColumns._ID, item.id);
            writer.put(LauncherSettings.Favorites.TITLE, title);
            cr.insert(LauncherSettings.Favorites.CONTENT_URI,
                    writer.getValues(mContext));
        });
    }
    /**
     * Pairs a provider with the page index from its meta-data; compareTo returns -1 when the other
     * index is larger, which sorts by ascending index.
     */
    private static class Result implements Comparable<Result> {
        public AppWidgetProviderInfo widgetInfo;
        public int index;

        public Result(AppWidgetProviderInfo widgetInfo, int index) {
            this.widgetInfo = widgetInfo;
            this.index = index;
        }

        @Override
        public int compareTo(Result other) {
            return other.index > index ? -1 : 1;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "widgetInfo=" + widgetInfo +
                    ", index=" + index +
                    "}";
        }
    }
}
