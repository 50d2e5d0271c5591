/*
 * Rearranges the launcher's desktop and hotseat rows when the grid size changes, and repairs
 * favorites rows. Loading reads each screen row, runs the provider's empty-folder cleanup, then
 * fills one WorkSpaceScreenData holder per screen plus a HotSeatData holder appended last.
 * arrangeDesktopLayouts resizes widget spans, repacks each old screen into one or more new
 * screens, trims to the page limit, moves surplus hotseat items to the desktop and renumbers
 * screens. updateNewDesktopLayoutsToDatabase turns that result into one batch of screen and item
 * operations. doAutoFill compacts items on the current grid, and syncDataForLauncherMode deletes
 * app rows whose target is gone.
 */
package com.oppo.launcher.layoutArrangement;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oppo.launcher.CellLayoutHelper;
import com.oppo.launcher.DbUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.WorkSpaceScreenData;
import com.oppo.launcher.backup.LauncherColorOS50BackupPlugin;
import com.oppo.launcher.backup.LayoutBackupHelper;
import com.oppo.launcher.backup.LayoutRestoreHelper;
import com.oppo.launcher.downloadApp.ColorPackageInstallInfo;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.util.LauncherSettingsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stateless utility: every member is static, and data passes between methods only through
 * WorkSpaceScreenData holders and lists of ContentProviderOperation.
 */
public class LauncherLayoutUtils {

    private static final String TAG = "LauncherLayoutUtils";
    /**
     * The package and the two activity class names per variant that updateSTKClassName swaps
     * between; only rows for this package are ever rewritten.
     */
    public static final String STK_PACKAGENAME = "com.android.stk";
    public static final String STK_QUALCOM_COMPONTNAME_CLASSNAME1 = "com.android.stk.OppoStkLauncherActivity1";
    public static final String STK_QUALCOM_COMPONTNAME_CLASSNAME2 = "com.android.stk.OppoStkLauncherActivity2";
    public static final String STK_MTK_COMPONTNAME_CLASSNAME1 = "com.android.stk.StkLauncherActivityI";
    public static final String STK_MTK_COMPONTNAME_CLASSNAME2 = "com.android.stk.StkLauncherActivityII";
    private static final boolean DEBUG_DATA = false;

    /**
     * Column set passed to the favorites query in loadFavoriteItemsOnScreenOrHotSeat, whose rows
     * are wrapped in LayoutDataLoaderCursor.
     */
    private static final String[] PROJECTION = new String[] {
            "_id", "title",
            "intent", "container",
            "screen", "cellX",
            "cellY", "spanX",
            "spanY", "itemType",
            "appWidgetId", "appWidgetProvider",
            "iconPackage", "iconResource",
            "restored", "profileId",
            "rank", "options",
            "user_id" };

    /**
     * Generate backup layout for specified row/col
     * 
     * @param row target cell count X
     * @param col target cell count Y
     */
    public static List<WorkSpaceScreenData> generateBackupLayoutData(Context context, int row,
            int col) {
        // Index 0 and 1 hold the current cell counts. When the target equals them, the stored
        // layout is returned as loaded, with the hotseat holder last and rows of apps still being
        // installed left out.
        int[] currentLayout = UiConfig.getCurrentLayoutSettings(context);
        if (row == currentLayout[0] && col == currentLayout[1]) {
            return loadAllFavoriteItems(context, true);
        } else {
            // Otherwise the layout is recomputed in memory with the ColorOS 3.2 widget-span rule
            // and no removeScreens list, so screens past the page limit are simply absent from the
            // result and nothing is written to the database.
            List<WorkSpaceScreenData> backupData = arrangeDesktopLayouts(context,
                    currentLayout[0], currentLayout[1], row, col, true, null);
            return backupData;
        }
    }

    /**
     * Switch desktop layout to specified row/col
     * 
     * @param backAction back action, don't check isCellNumChanged if true
     * @return True: successful
     */
    public static boolean switchCellsLayout(Context context, int row, int col, boolean backAction) {
        // Reads the current grid so the private overload can compare it against the target.
        int[] currentLayout = UiConfig.getCurrentLayoutSettings(context);
        return switchCellsLayout(context, new int[] {
                row, col
        }, currentLayout, backAction);
    }

    /**
     * Switch desktop layout to specified row/col
     * 
     * @return True: successful
     */
    public static boolean switchCellsLayout(Context context, int row, int col) {
        // Non-back variant: an unchanged grid returns true without any rearranging.
        return switchCellsLayout(context, row, col, false);
    }

    /**
     * Switch desktop layout
     * 
     * @param newlayoutSettings <p>
     *            <b>Index 0:</b> target cellX <br>
     *            <b>Index 1:</b> target cellY <br>
     * @param currentLayoutSettings <p>
     *            <b>Index 0:</b> current cellX <br>
     *            <b>Index 1:</b> current cellY <br>
     * @param backAction back action, don't check isCellNumChanged if true
     * @return True: successful
     */
    private static boolean switchCellsLayout(Context context, int[] newlayoutSettings,
            int[] currentLayoutSettings, boolean backAction) {
        DebugLog.d(TAG, "switchCellsLayout: " + Arrays.toString(currentLayoutSettings) + " -> " + Arrays.toString(newlayoutSettings));
        // Both arrays must hold exactly two counts, X then Y; anything else fails before any
        // database work.
        if (newlayoutSettings.length != currentLayoutSettings.length
                || newlayoutSettings.length != 2) {
            DebugLog.w(TAG, "switchCellsLayout, invalid parames, targetCellXY = " + Arrays.toString(newlayoutSettings) +
                    ", currCellXY = " + Arrays.toString(currentLayoutSettings));
            return false;
        }
        // An unchanged grid is a no-op that reports success, unless backAction is set; then the
        // full rearrange and rewrite still run on the same grid, which repacks items and renumbers
        // screens.
        if (newlayoutSettings[0] == currentLayoutSettings[0]
                && newlayoutSettings[1] == currentLayoutSettings[1]) {
            if (!backAction) {
                DebugLog.w(TAG, "switchCellsLayout: CellX and cellY is same,and backAction is not null");
                return true;
            }
        }
        // Filled by arrangeDesktopLayouts with the screens that exceed the page limit; their items
        // are deleted in the same batch that writes the new layout.
        ArrayList<WorkSpaceScreenData> removeScreens = new ArrayList<WorkSpaceScreenData>();
        List<WorkSpaceScreenData> newData = arrangeDesktopLayouts(context, currentLayoutSettings[0],
                    currentLayoutSettings[1], newlayoutSettings[0], newlayoutSettings[1], false, removeScreens);
        return updateNewDesktopLayoutsToDatabase(context, newData, removeScreens);
    }

    /**
     * Switch desktop layout from the current cellX/cellY to the target cellX/cellY
     * 
     * @return True: successful
     */
    public static boolean switchCellsLayout(Context context, int[] newlayoutSettings,
            int[] currentLayoutSettings) {
        return switchCellsLayout(context, newlayoutSettings, currentLayoutSettings, false);
    }

    public static void changeCellsLayout(Context context, String gridName) {
        // Hands the grid change by name to InvariantDeviceProfile; no favorites rows are read or
        // written here.
        InvariantDeviceProfile.INSTANCE.get(context).setCurrentGrid(context, gridName, 16);
    }

    /**
     * Save new desktop layouts to database.
     */
    private static boolean updateNewDesktopLayoutsToDatabase(Context context,
            List<WorkSpaceScreenData> newData, List<WorkSpaceScreenData> removeScreens) {
        // Every screen row is deleted before the new ones are inserted, so old screen ids never
        // survive next to the renumbered ones. newData ends with the hotseat holder, so
        // newData.size() - 1 is the desktop screen count, and the inserted ids 0 to n - 1 match
        // the ids arrangeDesktopLayouts assigned.
        ArrayList<ContentProviderOperation> unitOperations = new ArrayList<ContentProviderOperation>();
        // Delete all screens
        addNonNullItem(unitOperations, ContentProviderOperation.newDelete(
                LauncherSettings.WorkspaceScreens.CONTENT_URI).build());
        // Insert screen list
        addNonNullItems(unitOperations, buildScreenInsertOperations(newData.size() - 1));
        // Update new desktop layout data
        for (WorkSpaceScreenData wsData : newData) {
            // Each item and widget row gets its container, span, screen and cell rewritten from
            // the arranged data, hotseat holder included.
            addNonNullItems(unitOperations, buildScreenItemsUpdateOperations(wsData));
        }
        // Delete the items on the removed screens
        if (removeScreens != null && !removeScreens.isEmpty()) {
            // Items on screens beyond the page limit have no place in the new layout, so their
            // favorites rows are deleted, widgets and other items alike.
            for (WorkSpaceScreenData screenData : removeScreens) {
                for (LauncherAppWidgetInfo info : screenData.appWidgets) {
                    addNonNullItem(unitOperations, buildFavoritesItemDeleteOperation(info));
                }
                for (ItemInfo info : screenData.workspaceItems) {
                    addNonNullItem(unitOperations, buildFavoritesItemDeleteOperation(info));
                }
            }
        }
        // Returns whatever DbUtils.applyBatch reports for the whole batch of deletes, inserts and
        // updates.
        boolean bResult = DbUtils.applyBatch(context, unitOperations);
        DebugLog.d(TAG, "updateNewDesktopLayoutsToDatabase result: " + bResult);
        return bResult;
    }

    /**
     * Arrange items in desktop by new row/col
     * 
     * @param removeScreens screens to be deleted
     * @param arrangeForColorOS32 true: follow ColorOS 3.2 rules
     * @return Desktop layout new data with new row/col
     */
    private static List<WorkSpaceScreenData> arrangeDesktopLayouts(Context context,
            int currentCellNumX, int currentCellNumY, int newCellNumX, int newCellNumY,
            boolean arrangeForColorOS32, List<WorkSpaceScreenData> removeScreens) {
        // arrangeForColorOS32 doubles as the DownloadedOnly flag, so a backup skips apps still
        // being installed while a real grid switch keeps them.
        ArrayList<WorkSpaceScreenData> allData = loadAllFavoriteItems(context, arrangeForColorOS32);
        WorkSpaceScreenData hotSeatData = null;
        // The hotseat holder is recognised by its HotSeatData type and taken out, so only desktop
        // screens go through widget resizing and repacking.
        for (WorkSpaceScreenData item : allData) {
            if (item instanceof HotSeatData) {
                hotSeatData = item;
                break;
            }
        }
        allData.remove(hotSeatData);
        // For widgets, update the span first before arrange on screens
        resizeWidgetSpanXY(context, allData, currentCellNumX, currentCellNumY,
                newCellNumX, newCellNumY, arrangeForColorOS32);
        // Arrange all items on screen
        ArrayList<WorkSpaceScreenData> newData = new ArrayList<WorkSpaceScreenData>();
        // returnData starts as newData itself and may later become a page-limited view of it.
        List<WorkSpaceScreenData> returnData = newData;
        // Each old screen may split into several new ones when the new grid cannot hold it; an old
        // screen with no items yields nothing and so disappears. arrangeItemsOnScreen empties the
        // lists of the old holders as it goes.
        for (WorkSpaceScreenData data : allData) {
            List<WorkSpaceScreenData> newDatas = arrangeItemsOnScreen(data, newCellNumX,
                    newCellNumY);
            if (!newDatas.isEmpty()) {
                newData.addAll(newDatas);
            }
        }
        // Refresh hot seat location
        List<ItemInfo> needAddItems = new ArrayList<ItemInfo>();
        List<ItemInfo> hotseatOuttargetCellXItems = new ArrayList<ItemInfo>();
        List<Integer> folderItemIds = new ArrayList<Integer>();
        // Page limit of the current launcher mode. Example: with a limit of 3 and 5 arranged
        // screens, screens 0 to 2 are kept and screens 3 and 4 go to removeScreens.
        int maxCountPerScreen = LauncherModeManager.getInstance().getMaxWorkspacePages();
        // Screens beyond the page limit are to be removed
        if (newData.size() >= maxCountPerScreen) {
            // returnData is a subList view of newData, so later adds to it also grow newData;
            // removeScreens is replaced, not appended to.
            returnData = newData.subList(0, maxCountPerScreen);
            if (removeScreens != null) {
                removeScreens.clear();
                removeScreens.addAll(newData.subList(maxCountPerScreen, newData.size()));
            }
        }
        // In landscape with the transpose resource set, hotseat slots run down one column instead
        // of along row 0.
        boolean bLand = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        boolean needLayoutTransposeForHotseat = bLand
                && context.getResources().getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        int allCount = 0;
        // For hotseat items screenId holds the slot index. Slots below newCellNumX keep their
        // place, up to newCellNumX items; items in higher slots are collected for relocation.
        // allCount counts every item directly in the hotseat, not folder contents.
        for (ItemInfo info : hotSeatData.workspaceItems) {
            if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                allCount++;
                if (info.screenId < newCellNumX) {
                    // Caps the kept items at the slot count; an in-range item past the cap is
                    // neither kept nor queued for a free slot.
                    if (needAddItems.size() >= newCellNumX) {
                        continue;
                    }
                    needAddItems.add(info);
                    // Folder ids are remembered so their contents can stay in the hotseat together
                    // with the folder.
                    if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                        folderItemIds.add(info.id);
                    }

                    if (needLayoutTransposeForHotseat) {
                        info.cellX = 0;
                        // A transposed hotseat runs down a single column. Example: with
                        // newCellNumX = 4, slot 0 goes to cellY 3 and slot 3 to cellY 0.
                        info.cellY = newCellNumX - 1 - info.screenId;
                    } else {
                        // Without transposing, the slot index becomes the column in row 0.
                        info.cellX = info.screenId;
                        info.cellY = 0;
                    }
                } else {
                    hotseatOuttargetCellXItems.add(info);
                }

            }
        }
        final int hotSeatOutOfNewCellX = hotseatOuttargetCellXItems.size();
        DebugLog.debugLayoutChange(TAG, "arrangeHotSeatItems: New cell countX: " + newCellNumX
                + ", current hotseat item count: " + allCount + " hotseatOuttargetCellXItems = "
                + hotSeatOutOfNewCellX);

        // Free slots inside the new range are filled from the right with out-of-range items, taken
        // from the end of their list. Example: newCellNumX 4 with items in slots 0, 1, 5 and 6:
        // slot 3 receives the item from slot 6 and slot 2 the item from slot 5. Only screenId
        // changes for these items; their cellX and cellY keep their old values.
        if (hotSeatOutOfNewCellX > 0) {
            boolean[] needCell = new boolean[newCellNumX];
            for (int i = 0; i < newCellNumX; i++) {
                for (ItemInfo info : needAddItems) {
                    if (info.screenId == i) {
                        needCell[i] = true;
                    }
                }
            }
            for (int i = newCellNumX - 1; i >= 0; i--) {
                if (!needCell[i] && hotseatOuttargetCellXItems.size() > 0) {
                    ItemInfo item = hotseatOuttargetCellXItems
                            .get(hotseatOuttargetCellXItems.size() - 1);
                    item.screenId = i;
                    needAddItems.add(item);
                    hotseatOuttargetCellXItems.remove(item);
                }
            }
        }
        // When more items sat in the hotseat than the new slot count, the hotseat list is rebuilt
        // from the kept items plus their folder contents, and every other item directly in the
        // hotseat moves to the desktop.
        if (allCount > newCellNumX) {
            if (!folderItemIds.isEmpty() ) {
                for (int folderId : folderItemIds) {
                    for (ItemInfo info : hotSeatData.workspaceItems) {
                        if (info.container == folderId) {
                            needAddItems.add(info);
                        }
                    }
                }
            }
            for (ItemInfo item : needAddItems) {
                hotSeatData.workspaceItems.remove(item);
            }
            // oldItems holds everything not kept: surplus hotseat items and the contents of
            // folders that were not kept.
            List<ItemInfo> oldItems = new ArrayList<ItemInfo>(hotSeatData.workspaceItems);
            hotSeatData.workspaceItems.clear();
            hotSeatData.workspaceItems.addAll(needAddItems);
            // Surplus items go after the last arranged screen, filling its first empty cells
            // before any new screen is opened.
            WorkSpaceScreenData currentWorkSpaceData = null;
            if (!returnData.isEmpty()) {
                currentWorkSpaceData = returnData.get(returnData.size() - 1);
            }
            for (ItemInfo item : oldItems) {
                if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    // -100 is the desktop container, so the item is written back as a desktop item
                    // and gets its screenId in the renumbering loop below.
                    item.container = -100;
                    int[] cell = new int[2];
                    if (WorkSpaceScreenData.findFirstEmptyCell(cell, currentWorkSpaceData,
                            newCellNumX, newCellNumY)) {
                        DebugLog.d(TAG, "Arrange item: " + item + ": cell: [" + cell[0] + ", "
                                + cell[1] + "]");
                    } else {
                        // The current screen is full, so a new one is opened. It joins the layout
                        // only while the count after adding stays below the page limit; otherwise
                        // it goes to removeScreens, whose items get deleted, or during a backup
                        // with no removeScreens it is dropped. Example: with limit 3, one screen
                        // lets it join; with two screens it does not.
                        currentWorkSpaceData = new WorkSpaceScreenData();
                        if (returnData.size() + 1 < maxCountPerScreen) {
                            returnData.add(currentWorkSpaceData);
                        } else if (removeScreens != null) {
                            DebugLog.d(TAG, "Add item to a screen to be deleted: " + item);
                            removeScreens.add(currentWorkSpaceData);
                        }
                        WorkSpaceScreenData.findFirstEmptyCell(cell, currentWorkSpaceData,
                                newCellNumX, newCellNumY);
                        DebugLog.d(TAG, "Add a new screen for hotseat item: " + item + ": cell: ["
                                + cell[0] + ", " + cell[1] + "]");
                    }
                    item.cellX = cell[0];
                    item.cellY = cell[1];
                    currentWorkSpaceData.workspaceItems.add(item);
                }
            }
        }
        // Set screen id of widgets and normal items
        final int screenSie = returnData.size();
        // Screens are renumbered densely: id and rank both equal the list position, matching the
        // rows buildScreenInsertOperations writes. Widgets and desktop-container items get the new
        // screenId; folder contents keep theirs.
        for (int i = 0; i < screenSie; i++) {
            WorkSpaceScreenData data = returnData.get(i);
            data.setScreenId(i);
            data.setScreenRank(i);
            List<LauncherAppWidgetInfo> widgetInfos = data.appWidgets;
            if (!widgetInfos.isEmpty()) {
                for (LauncherAppWidgetInfo info : widgetInfos) {
                    info.screenId = i;
                }
            }
            ArrayList<ItemInfo> tempArr = data.workspaceItems;
            if (!tempArr.isEmpty()) {
                for (ItemInfo info : tempArr) {
                    if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                        info.screenId = i;
                    }
                }
            }
        }
        // The hotseat holder is appended last; updateNewDesktopLayoutsToDatabase relies on this
        // when counting desktop screens.
        returnData.add(hotSeatData);
        return returnData;
    }

    /**
     * Arrange all items in the specified workspace screen data
     */
    public static List<WorkSpaceScreenData> arrangeItemsOnScreen(WorkSpaceScreenData data,
            int cellNumX, int cellNumY) {
        // Repeats until both source lists are empty, each pass filling one fresh grid: widgets
        // first because they need larger regions, then items in reading order. Placed entries are
        // removed from data's own lists. Example: 30 items and no widgets on a 4 x 5 grid give two
        // screens of 20 and 10.
        List<WorkSpaceScreenData> newData = new ArrayList<WorkSpaceScreenData>();
        List<LauncherAppWidgetInfo> appWidgets = data.appWidgets;
        ArrayList<ItemInfo> workspaceItems = data.workspaceItems;
        // Widget are more big, consider widget first
        while (!appWidgets.isEmpty() || !workspaceItems.isEmpty()) {
            WorkSpaceScreenData newScreenData = new WorkSpaceScreenData();
            // A new occupancy per pass, so each new screen starts with every cell vacant.
            GridOccupancy occupied = new GridOccupancy(cellNumX, cellNumY);
            if (!appWidgets.isEmpty()) {
                List<LauncherAppWidgetInfo> widgets = arrangeWidgetsOnScreen(appWidgets, occupied);
                newScreenData.appWidgets.addAll(widgets);
                if (!widgets.isEmpty()) {
                    for (LauncherAppWidgetInfo tempAppInfo : widgets) {
                        appWidgets.remove(tempAppInfo);
                    }
                }
            }
            if (!workspaceItems.isEmpty()) {
                // Sorted by cellY then cellX so items keep their relative reading order when
                // packed.
                Collections.sort(workspaceItems, new CellXYPositionComparator());
                List<ItemInfo> newItems = arrangeNonWidgetItemsOnScreen(workspaceItems, occupied);
                newScreenData.workspaceItems.addAll(newItems);
                if (!newItems.isEmpty()) {
                    for (ItemInfo info : newItems) {
                        workspaceItems.remove(info);
                    }
                }
            }
            newData.add(newScreenData);
        }
        return newData;
    }

    /**
     * Place widgets at their original location if it is vacant, otherwise at the first vacant
     * cell, shrinking to the minimum span if needed. Stops at the first widget that doesn't fit.
     * 
     * @return the placed widgets
     */
    private static List<LauncherAppWidgetInfo> arrangeWidgetsOnScreen(List<LauncherAppWidgetInfo> widgets,
            GridOccupancy occupied) {
        List<LauncherAppWidgetInfo> result = new ArrayList<LauncherAppWidgetInfo>();
        for (LauncherAppWidgetInfo item : widgets) {
            if (item == null) {
                continue;
            }
            // Keep the original position when its region is still vacant
            boolean cellVacant = occupied.isRegionVacant(item.cellX, item.cellY, item.spanX,
                    item.spanY);
            boolean findCell = true;
            if (!cellVacant) {
                int[] cell = new int[2];
                findCell = false;
                // The original region is taken, so the first vacant region at the current span is
                // tried, then one at the minimum span, which also shrinks the widget to that span.
                if (occupied.findVacantCell(cell, item.spanX, item.spanY)) {
                    findCell = true;
                } else {
                    if (occupied.findVacantCell(cell, item.minSpanX, item.minSpanY)) {
                        findCell = true;
                        item.spanX = item.minSpanX;
                        item.spanY = item.minSpanY;
                    }
                }
                if (findCell) {
                    item.cellX = cell[0];
                    item.cellY = cell[1];
                }
            }
            if (!findCell) {
                // Later widgets in the list wait for the next screen pass, even if a smaller one
                // would still fit here.
                break;
            }
            // Marks the region so later widgets and all items on this screen avoid it.
            occupied.markCells(item.cellX, item.cellY, item.spanX, item.spanY, true);
            result.add(item);
        }
        return result;
    }

    /**
     * Call this method with all the normal items sorted by their
     * original position, means sort list by cellY -> cellX
     * 
     * @param items the specified items to be arranged
     * @param occupied Occupied status on current grid 
     * @return an all placed normal items list
     */
    private static List<ItemInfo> arrangeNonWidgetItemsOnScreen(List<ItemInfo> items,
            GridOccupancy occupied) {
        // Each desktop item takes the first vacant 1 x 1 cell GridOccupancy finds, so the old
        // position matters only through the sort order and gaps between items close up. Rows whose
        // container is not the desktop, such as folder contents, are skipped here.
        final int[] cell = new int[] { -1, -1 };
        List<Integer> folderIdList = new ArrayList<Integer>();
        // Arrange items on current screen
        List<ItemInfo> placedItems = new ArrayList<ItemInfo>();
        for (ItemInfo item : items) {
            if (item == null || item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                continue;
            }
            if (occupied.findVacantCell(cell, 1, 1)) {
                if (item.cellX != cell[0] || item.cellY != cell[1]) {
                    DebugLog.d(TAG, "Cell changed: old: [" + item.cellX + ", " + item.cellY
                            + "] -> new: [" + cell[0] + ", " + cell[1] + "], Component: "
                            + item.getTargetComponent());
                }
                item.cellX = cell[0];
                item.cellY = cell[1];
                occupied.markCells(item.cellX, item.cellY, 1, 1, true);
                if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                    folderIdList.add(item.id);
                }
                placedItems.add(item);
            } else {
                // No vacant cell left on this screen
                break;
            }
        }
        // Contents of each placed folder go to the same screen as the folder; they are matched by
        // container equal to the folder id and their own cells are left unchanged.
        if (!folderIdList.isEmpty()) {
            for (int folderId : folderIdList) {
                for (ItemInfo info : items) {
                    if (info.container == folderId) {
                        placedItems.add(info);
                    }
                }
            }
        }
        return placedItems;
    }

    /**
     * Used by arrangeItemsOnScreen to put items back into reading order before packing.
     */
    static class CellXYPositionComparator implements Comparator<ItemInfo> {
        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            // Orders by row, then by column within a row; plain subtraction suffices for the small
            // cell coordinates.
            if (lhs.cellY == rhs.cellY) {
                return lhs.cellX - rhs.cellX; // cellX ascending
            } else {
                return lhs.cellY - rhs.cellY; // cellY ascending
            }
        }
    }

    /**
     * Save screen info for quick reference
     */
    public static class ScreenInfo {
        /**
         * Database _id and screenRank of one workspace screen row.
         */
        public final int mId;
        public final int mRank;
        ScreenInfo(int id, int rank) {
            mId = id;
            mRank = rank;
        }
    }

    /**
     * Retrieve all screen info sorted by rank.
     */
    public static List<ScreenInfo> getAllScreens(Context context) {
        List<ScreenInfo> allScreens = new ArrayList<ScreenInfo>();
        Cursor sc = null;
        try {
            final String [] sWorkspaceScreensProjection = {
                    "_id", // 0
                    "screenRank", // 1
            }; 
            final ContentResolver cr = context.getContentResolver();
            // Sorted by screenRank in the query, so the list comes out in display order. Any
            // failure is logged and the rows read so far are returned.
            sc = cr.query(LauncherSettings.WorkspaceScreens.CONTENT_URI, sWorkspaceScreensProjection,
                    null, null, "screenRank");
            if (sc != null) {
                while (sc.moveToNext()) {
                    int id = sc.getInt(0);
                    int rank = sc.getInt(1);
                    allScreens.add(new ScreenInfo(id, rank));
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "loadAllWorkspaceScreens --- e = " + e);
        } finally {
            try {
                if (sc != null) {
                    sc.close();
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "loadAllWorkspaceScreens --- e = " + e);
            }
        }
        return allScreens;
    }

    /**
     * Create an empty data holder for each workspace screen
     */
    private static ArrayList<WorkSpaceScreenData> loadAllScreens(Context context) {
        // Holders carry only id and rank here; items are loaded into them afterwards.
        ArrayList<WorkSpaceScreenData> allScreens = new ArrayList<WorkSpaceScreenData>();
        List<ScreenInfo> screenInfos = getAllScreens(context);
        if (!screenInfos.isEmpty()) {
            for (ScreenInfo info : screenInfos) {
                WorkSpaceScreenData wsData = new WorkSpaceScreenData();
                wsData.setScreenId(info.mId);
                wsData.setScreenRank(info.mRank);
                allScreens.add(wsData);
            }
        }
        return allScreens;
    }

    /**
     * Retrieve all desktop and hotseat screen items in db
     * @param DownloadedOnly skip apps that are still being installed
     */
    private static ArrayList<WorkSpaceScreenData> loadAllFavoriteItems(Context context,
            boolean DownloadedOnly) {
        ArrayList<WorkSpaceScreenData> allScreens = loadAllScreens(context);
        for (WorkSpaceScreenData wsData : allScreens) {
            final int screenId = wsData.getScreenId();
            // The empty-folder provider call runs before the load, so the load sees the table as
            // that call left it.
            clearEmptyFolderItemOnScreen(context, screenId);
            loadFavoriteItemsOnScreenOrHotSeat(context, wsData, -100,
                    DownloadedOnly);
        }
        // The hotseat holder goes last in the list; arrangeDesktopLayouts finds it by type.
        HotSeatData hotSeatData = new HotSeatData();
        clearEmptyFolderItemOnHotseat(context);
        loadFavoriteItemsOnScreenOrHotSeat(context, hotSeatData, -101,
                DownloadedOnly);
        allScreens.add(hotSeatData);
        return allScreens;
    }

    /**
     * Clear empty folder item on hotseat
     */
    private static void clearEmptyFolderItemOnHotseat(Context context){
        // Screen -1 is passed with the hotseat container, which sets the only_hot_seat flag.
        clearEmptyFolderItem(context, -1, -101);
    }

    /**
     * Clear empty folder item on screen
     */
    private static void clearEmptyFolderItemOnScreen(Context context, int screenId){
        // Container -1 makes only_hot_seat false, so the call is aimed at the given screen.
        clearEmptyFolderItem(context, screenId, -1);
    }

    /**
     * Clear empty folder item on screen and hotseat
     */
    private static void clearEmptyFolderItem(Context context, int screenId, int container){

        // The provider method receives the screen id and whether only the hotseat is meant; the
        // container argument is used for nothing else.
        Bundle args = new Bundle();
        args.putInt("screen_id", screenId);
        args.putBoolean("only_hot_seat",  container == LauncherSettings.Favorites.CONTAINER_HOTSEAT);

        final ContentResolver cr = context.getContentResolver();
        Bundle bundle = LauncherSettings.Settings.call(cr,
                "delete_specific_screen_empty_folders", args);
        //get empty folder
        int[] folderId = null;
        // The returned id array is only logged; a null bundle or missing value is logged as no
        // empty folders.
        if(bundle != null){
            folderId = bundle.getIntArray("value");
        }
        if(folderId != null && folderId.length>0){
            DebugLog.d(TAG, "clearEmptyFolderItem: Screen: " + screenId + ", empty folders: "
                    + Arrays.toString(folderId));
        }else {
            DebugLog.d(TAG, "clearEmptyFolderItem: Screen: " + screenId + ", no empty folders.");
        }
    }

    /**
     * Load data on a specified screen, only suppport desktop and hotseat location.
     * 
     * @param DownloadedOnly skip apps that are still being installed
     */
    public static void loadFavoriteItemsOnScreenOrHotSeat(Context context, 
            WorkSpaceScreenData data, int container, boolean DownloadedOnly) {
        LayoutDataLoaderCursor c = null;
        UserCache userCache = UserCache.INSTANCE.get(context);
        new WidgetManagerHelper(context);
        final ContentResolver cr = context.getContentResolver();
        final int screenId = data.getScreenId();
        // Non-negative containers sort by rank; the negative desktop and hotseat containers used
        // here sort by cellY then cellX, the order getItemsToRearrangePosition expects when
        // doAutoFill feeds it these lists.
        String sortOrder = container >= 0 ? "rank" : "cellY, cellX";
        StringBuilder selection = new StringBuilder();
        // Selects rows directly in the hotseat plus rows whose container is a type-3 row in the
        // hotseat, which brings folder contents along with their folders.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            selection.append("container=").append(container);
            // Also select the items inside hotseat folders
            selection.append(" OR container IN (SELECT _id FROM ")
                .append(LauncherSettingsUtil.getCurrentItemTable())
                .append(" WHERE container=-101 AND itemType=3)");
        } else if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            // SQL binds AND before OR, so this reads as (matching screen AND desktop container) OR
            // container is a type-3 desktop row on the same screen, which again brings folder
            // contents along.
            selection.append("screen=").append(screenId);
            selection.append(" AND container=").append(container);
            // Also select the items inside folders on this screen
            selection.append(" OR container IN (SELECT _id FROM ")
                    .append(LauncherSettingsUtil.getCurrentItemTable())
                    .append(" WHERE screen=").append(screenId)
                    .append(" AND container=-100 AND itemType=3)");
        }
        // Cleared first so a reused holder does not keep items from an earlier load.
        data.clear();
        Map<ComponentKey, AppWidgetProviderInfo> widgetProviders = null;
        try {
            c = new LayoutDataLoaderCursor(cr.query(LauncherSettings.Favorites.CONTENT_URI, PROJECTION,
                    selection.toString(), null, sortOrder), context);

            {
                // Maps each profile's serial number to its UserHandle so the cursor can turn the
                // profileId column into a user.
                final LongSparseArray<UserHandle> allUsers = c.allUsers;
                List<UserHandle> argUsers = userCache.getUserProfiles();
                for (UserHandle user : argUsers) {
                    final long serialNo = userCache.getSerialNumberForUser(user);
                    allUsers.put(serialNo, user);
                }
                DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);
                while (c.moveToNext()) {
                    // Only with DownloadedOnly and only for type-0 rows carrying the given restore
                    // flag bits: when the download manager reports the target package as a new
                    // install in progress, the row is left out of the holder.
                    if (c.hasRestoreFlag(1073741826) && DownloadedOnly && c.mItemType == 0) {
                        Intent intent = c.parseIntent();
                        if (intent != null) {
                            ComponentName cn = intent.getComponent();
                            String targetPkg = (cn != null) ? cn.getPackageName() : intent.getPackage();
                            if (targetPkg != null) {
                                ColorPackageInstallInfo info = downloadAppsManager.getDownloadInfoByPkgName(targetPkg);
                                if (info != null && info.mState.isNewInstallingType()) {
                                    DebugLog.d(TAG, "Don't load downloading app: " + c.mId + ", intent: "
                                            + intent);
                                    continue;
                                }
                            }
                        }
                    }
                    // Types 0, 1 and 6 load as WorkspaceItemInfo, 3 as a folder, 5 and 99 as
                    // widgets; rows of any other type are not loaded.
                    switch (c.mItemType) {
                    case 0:
                    case 1:
                    case 6:
                        WorkspaceItemInfo shortcutInfo = c.getShortCutInfo(c.mItemType);
                        if (shortcutInfo != null) {
                            Intent intent = shortcutInfo.intent;
                            if (intent != null) {
                                ComponentName cNameTemp = intent.getComponent();
                                String packageName = (cNameTemp == null) ? intent.getPackage()
                                        : cNameTemp.getPackageName();
                                // Items whose package the app filter says not to show for that
                                // user are left out of the holder.
                                ColorAppFilter appFilter = ColorAppFilter.newInstance(context);
                                final UserHandle user = c.mUser;
                                if (!appFilter.shouldShowApp(packageName, user)) {
                                    DebugLog.d(TAG, "app should not show, pkg = " + packageName + ", user = " + user);
                                    continue;
                                }
                            }
                        }
                        data.addItem(shortcutInfo, false);
                        break;
                    case 3:
                        // The folder object is obtained from the holder by row id, filled from the
                        // cursor and then added like any other item.
                        FolderInfo folderInfo = data.findOrMakeFolder(c.mId);
                        c.updateFolderInfo(folderInfo);
                        data.addItem(folderInfo, false);
                        break;
                    case 99:
                    case 5: {
                        // The provider map is fetched at most once per call and only when a widget
                        // row appears; rows whose widget info cannot be built are logged and
                        // skipped.
                        if (widgetProviders == null) {
                            widgetProviders = WidgetManagerHelper.getAllProvidersMap(context);
                        }
                        LauncherAppWidgetInfo appWidgetInfo = c.getAppWidgetInfo(widgetProviders);

                        if (appWidgetInfo != null) {
                           data.addItem(appWidgetInfo, false);
                        } else {
                            DebugLog.w(TAG, "appWidgetInfo == null! " + c.toString());
                        }
                        break;
                    }
                    }
                }
            }
        } catch (RuntimeException e) {
            // A failure mid-read is logged, and the holder keeps the rows loaded before it.
            DebugLog.e(TAG, "loadFavoriteItemsOnScreenOrHotseat --- RuntimeException = ", e);
        } catch (Exception ex) {
            DebugLog.e(TAG, "loadFavoriteItemsOnScreenOrHotseat Exception", ex);
        } finally {
            IOUtils.closeSilently(c);
        }
    }

    /**
     * Auto arrange all items by current row/col setting.
     */
    private static boolean autoArrangeScreenItems(Context context,
            ArrayList<WorkSpaceScreenData> workspaceScreens) {
        // Nothing to arrange counts as success.
        if (workspaceScreens.isEmpty()) {
            DebugLog.w(TAG, "placeItemToScreen mWorkSpaceScreenData is empty.");
            return true;
        }
        // Uses the global grid setting rather than a target grid; screens without non-widget items
        // are skipped.
        int[] layoutSettings = LauncherModeManager.getInstance().getGlobalLayoutSettings();
        ArrayList<ContentProviderOperation> unitOperations = new ArrayList<ContentProviderOperation>();
        for (WorkSpaceScreenData wsData : workspaceScreens) {
            if (wsData != null && !wsData.workspaceItems.isEmpty()) {
                GridOccupancy occupied = new GridOccupancy(layoutSettings[0], layoutSettings[1]);
                // Widget are more big, consider widget first
                WorkSpaceScreenData.fillOccupied(occupied, wsData.appWidgets);
                List<ContentProviderOperation> result = getItemsToRearrangePosition(occupied, wsData.workspaceItems);
                if (result != null && !result.isEmpty()) {
                    for (ContentProviderOperation cpo : result) {
                        addNonNullItem(unitOperations, cpo);
                    }
                }
            }
        }
        // All moves and deletions from every screen go out in one batch.
        boolean bResult = DbUtils.applyBatch(context, unitOperations);
        DebugLog.d(TAG, "updateNewDesktopLayoutsToDatabase result: " + bResult);
        return bResult;
    }

    /**
     * Get a list of items that need to adjust their positions in case there
     * are items exceeding the boundaries
     * 
     * @param occupied Use as input & output
     * @param items Make sure all items are sorted by cellY -> cellX
     * @return null if items is empty
     */
    private static List<ContentProviderOperation> getItemsToRearrangePosition(GridOccupancy occupied, List<ItemInfo> items) {
        // Each desktop item takes the first vacant 1 x 1 cell; an update is produced only when
        // that cell differs from the stored one, so already packed items write nothing. An item
        // with no vacant cell left gets a delete operation. Example: on a 4 x 4 grid with 2 widget
        // cells marked, the 15th desktop item finds no cell and is deleted.
        final int[] cell = new int[] { -1, -1 };
        // Stays true only when the list has no entries; a list holding only nulls or folder
        // contents still yields a list.
        boolean returnNull = true;
        List<ContentProviderOperation> result = new ArrayList<ContentProviderOperation>();
        for (ItemInfo item : items) {
            returnNull = false;
            if (item == null || item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                continue;
            }
            if (occupied.findVacantCell(cell, 1, 1)) {
                if (item.cellX != cell[0] || item.cellY != cell[1]) {
                    DebugLog.d(TAG, "getItemsToRearrangePosition, Cell changed: old: ["
                            + item.cellX + ", " + item.cellY + "] -> new: [" + cell[0]
                            + ", " + cell[1] + "], Component: " + item.getTargetComponent());
                    item.cellX = cell[0];
                    item.cellY = cell[1];
                    result.add(buildFavoritesItemCellXYUpdateOperation(item));
                }
                // Marked whether or not the item moved, so later items skip this cell.
                occupied.markCells(item.cellX, item.cellY, 1, 1, true);
            } else {
                // Delete non-findable item
                DebugLog.d(TAG, "getItemsToRearrangePosition can not find cell for: " + item);
                result.add(buildFavoritesItemDeleteOperation(item));
                FileLog.d(TAG, "getItemsToRearrangePosition -- can not find cell for info: " + item);
            }
        }
        if (returnNull) {
            return null;
        }
        return result;
    }

    /**
     * Resize widgets with row/col changed.
     * 
     * @param arrangeForColorOS32 true: follow ColorOS 3.2 rules
     */
    public static void resizeWidgetSpanXY(Context context, WorkSpaceScreenData screenData,
            final int currentCellX, final int currentCellY, final int newCellX,
            final int newCellY, boolean arrangeForColorOS32) {

        DebugLog.debugLayoutChange(TAG, "resizeWidgetSpanXY: [" + currentCellX + ", " + currentCellY + "] -> [" + newCellX + ", " + newCellY + "],"
                        + " arrangeForColorOS32: " + arrangeForColorOS32);
        if (screenData != null && !screenData.appWidgets.isEmpty()) {
            for (LauncherAppWidgetInfo info : screenData.appWidgets) {
                if (info == null) {
                    continue;
                }

                // Get original information about the widget
                int originalSpanX = info.spanX, originalSpanY = info.spanY;
                // Widget sizes are measured in pixels from minWidth and minHeight plus default
                // padding, then converted to cells using the cell size of the old and of the new
                // grid.
                Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, info.providerName, null);
                Point currentCell = CellLayoutHelper.getCellSize(context, currentCellX, currentCellY);
                final int currentCellW = currentCell.x;
                final int currentCellH = currentCell.y;
                final int currentWidth = info.minWidth + padding.left + padding.right;
                final int currentHeight = info.minHeight + padding.top + padding.bottom;
                DebugLog.debugLayoutChange(TAG, "resizeWidgetSpanXY: minWidth: " + info.minWidth
                        + ", minHeight: " + info.minHeight + ", left: " + padding.left + ", right: "
                        + padding.right + ", top: " + padding.top + ", bottom: "  + padding.bottom);

                final int[] minResizeValues = info.getMinResize();
                // Without min-resize values the minimum size equals the default size, so minimum
                // spans end up equal to default spans.
                final int currentMinW = minResizeValues == null ? currentWidth
                        : minResizeValues[0] + padding.left + padding.right;
                final int currentMinH = minResizeValues == null ? currentHeight
                        : minResizeValues[1] + padding.top + padding.bottom;

                // Get minimum span
                final int[] currentMinSpans = CellLayoutHelper.rectToCell(currentCellX, currentCellY,
                        currentCellW, currentCellH, currentWidth, currentHeight);
                // currentMinSpans is the span the default pixel size needs on the old grid;
                // comparing it with the stored span below tells whether the widget had been
                // resized away from that default.
                final int currentMinSpanX = currentMinSpans[0];
                final int currentMinSpanY = currentMinSpans[1];
                DebugLog.debugLayoutChange(TAG, "resizeWidgetSpanXY:" + info.providerName + ", curSpan: [" + originalSpanX
                                + " x " + originalSpanY + "], curMinSpan: [" + currentMinSpanX
                                + " x " + currentMinSpanY + "], curCellWH: [" + currentCellW + ", " + currentCellH
                                +"], curWidthHeight: [" + currentWidth + ", " + currentHeight + "], " + 
                                "curMinWidthHeight: [" + currentWidth + ", " + currentHeight + "],"
                                + " minResizeWidthHeight: [" + currentMinW + ", " + currentMinH + "]");

                // Get spans widget reduced to
                final int[] newMinSpans;
                final int[] newSpans;

                // With the ColorOS 3.2 rule, spans come from rectToCellColosOS32 using resources
                // alone and ignore the new cell size; otherwise both pixel sizes are converted
                // with the new grid's cell size.
                if (arrangeForColorOS32) {
                    newMinSpans = LauncherColorOS50BackupPlugin.rectToCellColosOS32(context.getResources(), currentMinW, currentMinH);
                    newSpans = LauncherColorOS50BackupPlugin.rectToCellColosOS32(context.getResources(), currentWidth, currentHeight);
                } else {
                    Point newCell = CellLayoutHelper.getCellSize(context, newCellX, newCellY);
                    final int newCellW = newCell.x;
                    final int newCellH = newCell.y;
                    DebugLog.debugLayoutChange(TAG, "resizeWidgetSpanXY: newCellSize: " + newCellW + ", " + newCellH);
                    newMinSpans = CellLayoutHelper.rectToCell(newCellX, newCellY,
                            newCellW, newCellH,
                            currentMinW, currentMinH);
                    newSpans = CellLayoutHelper.rectToCell(newCellX, newCellY,
                            newCellW, newCellH,
                            currentWidth, currentHeight);
                }
                // The computed spans replace the stored ones; a widget still at its default span
                // keeps them as they are.
                info.spanX = newSpans[0];
                info.spanY = newSpans[1];
                info.minSpanX = newMinSpans[0];
                info.minSpanY = newMinSpans[1];
                DebugLog.debugLayoutChange(TAG, "resizeWidgetSpanXY: target: span: [" + info.spanX
                        + " x " + info.spanY + "]  minspan: ["
                        + info.minSpanX + " x " + info.minSpanY + "]");

                // Set the widget back to the original span if it changes, otherwise keep the new span
                // This must be done after updating info.minSpanX/Y
                final boolean xChanged = originalSpanX != currentMinSpanX;
                final boolean yChanged = originalSpanY != currentMinSpanY;

                // Only widgets whose stored span differed from their default span on the old grid
                // are adapted by resize mode. Widgets with no resize mode, or without provider
                // info, keep the computed spans.
                if (xChanged || yChanged) {
                    final int resizeMode = getWidgetResizeMode(info);
                    // This is the ratio of the spans just computed for the new grid, because
                    // info.spanX and info.spanY were overwritten above. Example: new spans 4 x 2
                    // give 2.0.
                    final float originalSpanRatio = (float) info.spanX / info.spanY;
                    DebugLog.debugLayoutChange(TAG, "resizeWidgetSpanXY: xResized: " + xChanged
                            + ", yResized: " + yChanged + ", resizeMode: " + resizeMode
                            + ", oldRatio: " + originalSpanRatio);
                    switch (resizeMode) {
                        case AppWidgetProviderInfo.RESIZE_HORIZONTAL:
                            // Each adjusted dimension is raised to its minimum span, then capped
                            // by the grid size, so the grid wins when the minimum is larger.
                            // Example: minSpanX 5 on a 4-column grid gives 4.
                            info.spanX = (int) (originalSpanRatio * info.spanY);
                            info.spanX = Math.max(info.spanX, info.minSpanX);
                            info.spanX = Math.min(newCellX, info.spanX);
                            break;
                        case AppWidgetProviderInfo.RESIZE_VERTICAL:
                            info.spanY = (int) (info.spanX / originalSpanRatio);
                            info.spanY = Math.max(info.spanY, info.minSpanY);
                            info.spanY = Math.min(newCellY, info.spanY);
                            break;
                        case AppWidgetProviderInfo.RESIZE_BOTH:
                            if (xChanged && yChanged) { // both changed
                                // Both dimensions had been resized, so both stored spans come
                                // back, bounded by minimum span and grid.
                                info.spanX = Math.max(originalSpanX, info.minSpanX);
                                info.spanY = Math.max(originalSpanY, info.minSpanY);

                                info.spanX = Math.min(newCellX, info.spanX);
                                info.spanY = Math.min(newCellY, info.spanY);
                                float newSpanRatio = ((float) info.spanX) / info.spanY;
                                DebugLog.debugLayoutChange(TAG, "resizeWidgetSpanXY: oldRatio: "
                                        + originalSpanRatio + ", newRatio: " + newSpanRatio + ", info: " + info);
                                // Clamping may change the shape, so the other dimension is scaled
                                // from the ratio. Example: with ratio 0.5 and clamped spans 4 x 2,
                                // newRatio is 2.0, so spanY becomes (int) (4 / 0.5) = 8 and is
                                // then clamped to newCellY.
                                if (newSpanRatio > originalSpanRatio) {
                                    info.spanY = (int) (info.spanX / originalSpanRatio);
                                    info.spanY = Math.max(info.spanY, info.minSpanY);
                                    info.spanY = Math.min(newCellY, info.spanY);
                                } else if (newSpanRatio < originalSpanRatio) {
                                    info.spanX = (int) (info.spanY * originalSpanRatio);
                                    info.spanX = Math.max(info.spanX, info.minSpanX);
                                    info.spanX = Math.min(newCellX, info.spanX);
                                }
                            } else if (yChanged) { // only y changed
                                // Only the resized dimension gets its stored span back, bounded
                                // the same way; the other dimension keeps its computed span.
                                info.spanY = originalSpanY;
                                info.spanY = Math.max(info.spanY, info.minSpanY);
                                info.spanY = Math.min(newCellY, info.spanY);
                            } else {
                                info.spanX = originalSpanX;
                                info.spanX = Math.max(info.spanX, info.minSpanX);
                                info.spanX = Math.min(newCellX, info.spanX);
                            }
                            break;
                    }
                }
                DebugLog.debugLayoutChange(TAG, "resizeWidgetSpanXY: final: span: [" + info.spanX + " x " + info.spanY + "] "
                        + "minSpan: [" + info.minSpanX + " x " + info.minSpanY + "]"
                        + " cell: [" + info.cellX + ", " + info.cellY + "]");
            }
        }
    }

    /**
     * Resize the widgets of all the given screens with row/col changed.
     * 
     * @param arrangeForColorOS32 true: follow ColorOS 3.2 rule
     */
    public static void resizeWidgetSpanXY(Context context, ArrayList<WorkSpaceScreenData> workspaceScreens,
            final int currentCellX, final int currentCellY, final int newCellX,
            final int newCellY, boolean arrangeForColorOS32) {
        // Applies the single-screen resize to every holder; that method skips null holders and
        // holders without widgets.
        for (WorkSpaceScreenData wsData : workspaceScreens) {
            resizeWidgetSpanXY(context, wsData, currentCellX, currentCellY, newCellX, newCellY, arrangeForColorOS32);
        }
    }

    /**
     * Return the widget's resize mode.
     */
    private static int getWidgetResizeMode(LauncherAppWidgetInfo item) {
        // Falls back to RESIZE_NONE when provider info is missing, which leaves the computed spans
        // untouched.
        int resizeMode = item != null && item.providerInfo != null ? item.providerInfo.resizeMode : AppWidgetProviderInfo.RESIZE_NONE;
        DebugLog.d(TAG, "getWidgetResizeMode: info: " + item + ", resizeMode: " + resizeMode);
        return resizeMode;
    }

    /**
     * Build update operations for all items and widgets of a screen.
     */
    private static ArrayList<ContentProviderOperation> buildScreenItemsUpdateOperations(
            WorkSpaceScreenData wsData) {
        // One update per item and per widget; folder contents are included since they sit in
        // workspaceItems.
        ArrayList<ContentProviderOperation> unitOperations = new ArrayList<ContentProviderOperation>();
        for (ItemInfo info : wsData.workspaceItems) {
            addNonNullItem(unitOperations, buildFavoritesItemUpdateOperation(info));
        }
        for (ItemInfo info : wsData.appWidgets) {
            addNonNullItem(unitOperations, buildFavoritesItemUpdateOperation(info));
        }
        return unitOperations;
    }

    /**
     * Build insert operations for screens 0 to screenSize - 1.
     */
    private static ArrayList<ContentProviderOperation> buildScreenInsertOperations(int screenSize) {
        ArrayList<ContentProviderOperation> unitOperations = new ArrayList<ContentProviderOperation>();
        // Ids and ranks both run from 0 to screenSize - 1. Example: 3 gives rows 0, 1 and 2; 0
        // gives none.
        for (int i = 0; i < screenSize; i++) {
            ContentValues values = new ContentValues();
            values.put("_id", i);
            values.put("screenRank", i);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(LauncherSettings.WorkspaceScreens.CONTENT_URI);
            builder.withValues(values);
            unitOperations.add(builder.build());
        }
        return unitOperations;
    }

    /**
     * Create one cellX/cellY update operation from an ItemInfo  
     */
    private static ContentProviderOperation buildFavoritesItemCellXYUpdateOperation(ItemInfo info) {
        // Writes only the cell position; container, span and screen stay as stored.
        DebugLog.debugLayoutChange(TAG, "buildFavoritesItemUpdateOperation, info: " + info);
        if (info != null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(LauncherSettings.Favorites.CONTENT_URI);
            ContentValues values = new ContentValues();
            values.put("cellX", info.cellX);
            values.put("cellY", info.cellY);
            builder.withValues(values);
            final String where = "_id=" + info.id;
            builder.withSelection(where, null);
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Create one update operation from an ItemInfo  
     */
    private static ContentProviderOperation buildFavoritesItemUpdateOperation(ItemInfo info) {
        DebugLog.debugLayoutChange(TAG, "buildFavoritesItemUpdateOperation, info: " + info);
        if (info != null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(LauncherSettings.Favorites.CONTENT_URI);
            ContentValues values = new ContentValues();
            values.put("container", info.container);
            values.put("spanX", info.spanX);
            values.put("spanY", info.spanY);
            // A positive container is a folder id, as the loader selects folder contents by folder
            // _id, so such rows get null screen and cell. Other rows get the arranged screen and
            // cell. Rank is not written.
            if (info.container > 0) {
                values.put("screen", (String) null);
                values.put("cellX", (String) null);
                values.put("cellY", (String) null);
            } else {
                values.put("screen", info.screenId);
                values.put("cellX", info.cellX);
                values.put("cellY", info.cellY);
            }
            builder.withValues(values);
            final String where = "_id=" + info.id;
            builder.withSelection(where, null);
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Removes the favorites row by _id; null info yields null, which addNonNullItem drops.
     */
    private static ContentProviderOperation buildFavoritesItemDeleteOperation(ItemInfo info) {
        if (info != null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(LauncherSettings.Favorites.CONTENT_URI);
            final String where = "_id=" + info.id;
            builder.withSelection(where, null);
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Lets the builders return null for null info without a check at every call.
     */
    private static void addNonNullItem(List<ContentProviderOperation> container, ContentProviderOperation item) {
        if (item != null) {
            container.add(item);
        }
    }

    /**
     * A null or empty list adds nothing.
     */
    private static void addNonNullItems(List<ContentProviderOperation> container, List<ContentProviderOperation> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        container.addAll(items);
    }

    /**
     * Swap the STK launcher activity class name between the Qualcomm variant
     * (STK_QUALCOM_COMPONTNAME_CLASSNAME1/2) and the MTK variant
     * (STK_MTK_COMPONTNAME_CLASSNAME1/2) when the saved one is not installed.
     * @param context context
     * @param itemId item id
     * @param mode mode
     * @param updatePackage restore pacakge
     * @param updateClassName restore class name
     * @return the class name written to the row, or null when the row is left as it is
     */
    private static String updateSTKClassName(Context context, int itemId,
            LauncherMode mode, String updatePackage, String updateClassName) {
        // sanity check
        if (TextUtils.isEmpty(updatePackage) || TextUtils.isEmpty(updateClassName)) {
            return null;
        }
        // Only rows of the STK package are considered.
        if (!STK_PACKAGENAME.equals(updatePackage)) {
            return null;
        }
        // Installed launcher activities are looked up for the context's user, not for the row's
        // user.
        List<LauncherActivityInfo> launcherActivityInfos = LauncherAppsCompat.getInstance(
                context).getActivityList(updatePackage, context.getUser());
        if (launcherActivityInfos == null || launcherActivityInfos.isEmpty()) {
            DebugLog.d(TAG, "updateSTKClassName launcherActivityInfos is null return");
            return null;
        }
        // A rewrite happens only when the stored class is not among those activities. Each known
        // class maps to its counterpart of the other variant, and any other class name yields
        // null.
        if (checkUpdateClassName(launcherActivityInfos, updatePackage, updateClassName)) {
            String updateClassNameToSave = null;
            // If backup is qualcom component and the current is mtk system, reverse the classname.
            // If backup is mtk component and the current is qualcom system, reverse the classname.
            if (updateClassName.equals(STK_QUALCOM_COMPONTNAME_CLASSNAME1)) {
                updateClassNameToSave = STK_MTK_COMPONTNAME_CLASSNAME1;
            } else if (updateClassName.equals(STK_QUALCOM_COMPONTNAME_CLASSNAME2)) {
                updateClassNameToSave = STK_MTK_COMPONTNAME_CLASSNAME2;
            } else if (updateClassName.equals(STK_MTK_COMPONTNAME_CLASSNAME1)) {
                updateClassNameToSave = STK_QUALCOM_COMPONTNAME_CLASSNAME1;
            } else if (updateClassName.equals(STK_MTK_COMPONTNAME_CLASSNAME2)) {
                updateClassNameToSave = STK_QUALCOM_COMPONTNAME_CLASSNAME2;
            }

            DebugLog.d(TAG, "updateSTKClassName -- className: " + updateClassName
                    + ", updateClassName = " + updateClassNameToSave);
            if (updateClassNameToSave == null) {
                return null;
            }

            ContentValues values = new ContentValues();
            values.put(LauncherSettings.Favorites.INTENT, LayoutRestoreHelper
                    .makeIntentDescription(updatePackage, updateClassNameToSave));
            // The intent column of this favorites row is replaced directly, outside any batch,
            // before the caller's own checks run.
            context.getContentResolver().update(
                    LauncherSettings.Favorites.getContentUri(itemId), values, null, null);
            return updateClassNameToSave;
        }
        return null;
    }

    /**
     * used to check if need to update the class name of STK component name.
     * @param infoList application info list for this Component.
     * @param updateClassName class name
     * @return if it is in PMS , false not need update else true need update
     */
    private static boolean checkUpdateClassName(List<LauncherActivityInfo> infoList,
            String updatePackage, String updateClassName) {
        // Returns true when the component is absent from the list, meaning a rewrite is wanted;
        // false when it is found or the list is null.
        if (null == infoList) {
            return false;
        }
        ComponentName cn = new ComponentName(updatePackage, updateClassName);
        for (LauncherActivityInfo activityInfo : infoList) {
            ComponentName targetCn = activityInfo.getComponentName();
            if (targetCn != null) {
                if (cn.equals(targetCn)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compacts desktop items on the global grid: loads every screen, apps still downloading
     * included, then moves items into the first vacant cells around widgets, deleting items that
     * no longer fit. The hotseat only gets its empty-folder call and is not arranged.
     */
    public static boolean doAutoFill(Context context) {
        DebugLog.d(TAG, "doAutoFill.");
        final ArrayList<WorkSpaceScreenData> allData = loadAllScreens(context);
        clearEmptyFolderItemOnHotseat(context);
        for (WorkSpaceScreenData screen : allData) {
            clearEmptyFolderItemOnScreen(context, screen.getScreenId());
            loadFavoriteItemsOnScreenOrHotSeat(context, screen, -100, false);
        }
        return autoArrangeScreenItems(context, allData);
    }

    /**
     * Private dummy class for hotseat
     */
    private static class HotSeatData extends WorkSpaceScreenData {

    }

    /**
     * Deletes type-0 rows of the given mode's table whose target cannot be launched: intents
     * without a component, components with no launcher activity that are neither downloading nor
     * flagged with bit value 2 in restored, and packages that are not installed, not downloading
     * and not flagged. STK class names are corrected first.
     */
    public static void syncDataForLauncherMode(Context context, LauncherMode mode) {

        DebugLog.d(TAG, "syncDataForLauncherMode: " + mode);

        final LauncherAppsCompat appsCompat = LauncherAppsCompat.getInstance(context);

        // We must pre-add the default favorites, so that the following SQL query can catch them.
        if (mode == LauncherModeManager.getInstance().getCurLauncherMode()) {
            LauncherSettings.Settings.call(context.getContentResolver(),
                    "load_default_favorites");
        }

        Cursor favoritesCursor = null;
        try {
            // Only type-0 rows are checked, in screen, row and column order.
            Uri uri = LauncherModeManager.getItemContentUri(context, mode);
            favoritesCursor = context.getContentResolver().query(uri, new String[] {
                    "_id", "intent",
                    "profileId", "user_id",
                    "restored" }, "itemType=0", null, "screen, cellY, cellX");
            if (favoritesCursor != null) {
                List<Long> deleteIds = new ArrayList<Long>();
                DownloadAppsManager downloadAppsMgr = DownloadAppsManager.getInstance(context);
                while (favoritesCursor.moveToNext()) {
                    long id = favoritesCursor.getLong(0);
                    Intent intent = LayoutBackupHelper.parseIntent(favoritesCursor.getString(1));
                    ComponentName cn = null;
                    String packageName = null;
                    String className = null;
                    int profileId = -1;
                    UserHandle user = null;
                    // Package and class come only from the component; an intent with just a
                    // package leaves packageName null.
                    if (intent != null) {
                        cn = intent.getComponent();
                        if (cn != null) {
                            packageName = cn.getPackageName();
                            className = cn.getClassName();
                        }
                    }
                    // This runs before the validity checks below, which then use the rewritten
                    // STK component.
                    String stkClassName = updateSTKClassName(context, (int) id, mode, packageName,
                            className);
                    // A rewritten STK row is checked below against its new component.
                    if (stkClassName != null) {
                        cn = new ComponentName(packageName, stkClassName);
                    }

                    // Rows whose intent failed to parse or had no component reach this delete.
                    if (TextUtils.isEmpty(packageName)) {
                        // Wrong intent, must remove it
                        deleteIds.add(id);
                        continue;
                    }
                    profileId = favoritesCursor.getInt(2);
                    int userId = favoritesCursor.getInt(3);
                    final UserCache userCache = UserCache.INSTANCE.get(context);
                    // Resolves the row's user from the profileId and user_id columns; the activity
                    // lookup below uses it.
                    user = userCache.getUserHandler(profileId, userId);
                    // True here, since a non-empty packageName was taken from cn.
                    if (cn != null) {
                        boolean existsActivity = false;
                        List<LauncherActivityInfo> infos = appsCompat.getActivityList(
                                packageName, user);
                        for (LauncherActivityInfo info : infos) {
                            ComponentName tempCn = info.getComponentName();
                            if (cn.equals(tempCn)) {
                                existsActivity = true;
                                break;
                            }
                        }
                        // A missing activity whose package is in the download list falls through
                        // to the check below, which keeps the row because its download info is not
                        // null.
                        if (!existsActivity && (DownloadAppsManager.getInstance(context)
                                .getDownloadInfoByPkgName(packageName) == null)) {
                            final int restoreFlag = favoritesCursor
                                    .getInt(4);
                            // A restored value with bit value 2 set keeps the row even without an
                            // activity.
                            final boolean isIdValid = (restoreFlag & 2) != 0;
                            if (!isIdValid) {
                                // Not restoring and no launcher activity for the component, remove it
                                deleteIds.add(id);
                                DebugLog.w(TAG,
                                        "deleteInvalidComponent, can not found a launcher activity! item = " + cn);
                            }
                            // The component no longer exists, skip the remaining checks
                            continue;
                        }
                    }
                    ColorPackageInstallInfo info = downloadAppsMgr.getDownloadInfoByPkgName(packageName);
                    final int restoreFlag = favoritesCursor.getInt(4);
                    final boolean isIdValid = (restoreFlag & 2) != 0;
                    // Reached when the activity exists or the package is downloading; the row is
                    // deleted only when all three conditions hold.
                    if (info == null && !isIdValid && !Utilities.isPackageInstalled(context, packageName, user)) {
                        DebugLog.d(TAG, "syncDataForLauncherMode -- not in download list and not exist. packageName = "
                                        + packageName + ", userId = " + userId + ", user = "
                                        + user + ", serialNumber = " + profileId);
                        // Not restoring, not downloading and not installed
                        deleteIds.add(id);
                    }
                }
                if (!deleteIds.isEmpty()) {
                    Uri deleteUri = LauncherModeManager.getItemContentUri(context, mode);
                    // Builds one IN list. Example: ids 4 and 9 give _id IN (4,9); the trailing
                    // comma removed here always exists because the list is non-empty.
                    StringBuilder sb = new StringBuilder();
                    for (Long id : deleteIds) {
                        sb.append(id).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1 );
                    final String deleteSelect = "_id IN (" + sb.toString() + ")";
                    context.getContentResolver().delete(deleteUri, deleteSelect, null);
                }
            }
        } catch (Exception e) {
            // A failure inside the loop is logged and none of the collected deletes are applied.
            DebugLog.e(TAG, "syncDataForLauncherMode failed to SyncDownloadState e = " + e.getMessage());
        } finally {
            IOUtils.closeSilently(favoritesCursor);
        }
    }
}
