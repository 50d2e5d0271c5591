package com.android.launcher3.model;

import android.content.Context;
import android.util.Pair;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;
import com.oppo.launcher.Launcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Finds free cells on the workspace pages for items that have no place yet (new apps, pinned
 * shortcuts, apps of the no-position list), adding pages at the end when the pages are full.
 */
public class FindSpaceHelper {

    private static final int FIRST_SCREEN_INDEX = 0;
    private static final int SECOND_SCREEN_INDEX = 1;

    /**
     * Places the items, in their order, on the first free cells from the preferred page on (the
     * first page when preferScreenIndex is negative). A placed item leaves items and joins added;
     * an app is placed as its workspace item. New pages are appended to workspaceScreens and
     * listed in addedScreens; an empty workspaceScreens stands for the workspace's pages. With
     * addToDatabase the items are written (and join the model).
     */
    public static void findSpaceForItems(LauncherAppState app, BgDataModel dataModel,
            ModelWriter writer, IntArray workspaceScreens, IntArray addedScreens,
            List<ItemInfo> items, boolean addToDatabase, ArrayList<ItemInfo> added,
            int preferScreenIndex) {
        final Context context = app.getContext();
        final InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
        final IntSparseArrayMap<GridOccupancy> occupancy = getOccupancy(dataModel, idp);
        if (workspaceScreens.isEmpty()) {
            // A caller that passes no pages places on the workspace's, and writes the list back
            // as the order of the pages.
            workspaceScreens.addAll(dataModel.workspaceScreens);
        }

        int screenIndex = Math.max(preferScreenIndex, FIRST_SCREEN_INDEX);
        Iterator<ItemInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            ItemInfo item = iterator.next();
            ItemInfo info = item instanceof AppInfo ? ((AppInfo) item).makeWorkspaceItem() : item;
            int spanX = Math.max(1, info.spanX);
            int spanY = Math.max(1, info.spanY);
            int[] cell = new int[2];
            int screenId = -1;
            for (int i = Math.min(screenIndex, workspaceScreens.size());
                    i < workspaceScreens.size(); i++) {
                int id = workspaceScreens.get(i);
                if (getScreenOccupancy(occupancy, id, idp).findVacantCell(cell, spanX, spanY)) {
                    screenId = id;
                    screenIndex = i;
                    break;
                }
            }
            if (screenId < 0) {
                // All the pages are full: add one at the end.
                screenId = LauncherSettings.Settings.call(context.getContentResolver(),
                        LauncherSettings.Settings.METHOD_NEW_SCREEN_ID)
                        .getInt(LauncherSettings.Settings.EXTRA_VALUE);
                workspaceScreens.add(screenId);
                addedScreens.add(screenId);
                screenIndex = workspaceScreens.size() - 1;
                if (!getScreenOccupancy(occupancy, screenId, idp)
                        .findVacantCell(cell, spanX, spanY)) {
                    // The item is larger than a page.
                    continue;
                }
            }
            getScreenOccupancy(occupancy, screenId, idp).markCells(cell[0], cell[1], spanX, spanY,
                    true);
            if (addToDatabase) {
                writer.addItemToDatabase(info, Favorites.CONTAINER_DESKTOP, screenId,
                        cell[0], cell[1]);
            } else {
                info.container = Favorites.CONTAINER_DESKTOP;
                info.screenId = screenId;
                info.cellX = cell[0];
                info.cellY = cell[1];
            }
            added.add(info);
            iterator.remove();
        }
    }

    /** Places the apps that have no position, from the first page on. */
    public static void findSpaceForNoPositionItems(LauncherAppState app, BgDataModel dataModel,
            ModelWriter writer, IntArray workspaceScreens, IntArray addedScreens,
            List<ItemInfo> noPositionItems, ArrayList<ItemInfo> added) {
        findSpaceForNoPositionItems(app, dataModel, writer, workspaceScreens, addedScreens,
                noPositionItems, added, FIRST_SCREEN_INDEX);
    }

    /** Places the apps that have no position, from the given page on. */
    public static void findSpaceForNoPositionItems(LauncherAppState app, BgDataModel dataModel,
            ModelWriter writer, IntArray workspaceScreens, IntArray addedScreens,
            List<ItemInfo> noPositionItems, ArrayList<ItemInfo> added, int startScreenIndex) {
        findSpaceForItems(app, dataModel, writer, workspaceScreens, addedScreens,
                noPositionItems, true, added, startScreenIndex);
    }

    /**
     * Places the new app of the package on the first page (instead of the last one), and takes
     * it out of the apps that the launcher places itself.
     */
    public static void placeTargetAppOnFirstScreenIfNeeded(Launcher launcher, List<AppInfo> apps,
            String packageName) {
        placeTargetApps(launcher, apps, java.util.Collections.singleton(packageName),
                FIRST_SCREEN_INDEX);
    }

    /** Places the new apps of the packages on the second page. */
    public static void placeTargetAppOnSecondScreenIfNeeded(Launcher launcher,
            List<AppInfo> apps, Set<String> packageNames) {
        placeTargetApps(launcher, apps, packageNames, SECOND_SCREEN_INDEX);
    }

    private static void placeTargetApps(Launcher launcher, List<AppInfo> apps,
            Set<String> packageNames, int screenIndex) {
        if (apps == null || packageNames == null) {
            return;
        }
        ArrayList<Pair<ItemInfo, Object>> targets = new ArrayList<>();
        Iterator<AppInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            AppInfo app = iterator.next();
            if (app.componentName != null
                    && packageNames.contains(app.componentName.getPackageName())) {
                targets.add(Pair.create(app, null));
                iterator.remove();
            }
        }
        if (!targets.isEmpty()) {
            LauncherAppState.getInstance(launcher).getModel().enqueueModelUpdateTask(
                    new ColorAddWorkspaceItemsTask(targets, screenIndex));
        }
    }

    /** The taken cells of each page, from the model's items and widgets. */
    private static IntSparseArrayMap<GridOccupancy> getOccupancy(BgDataModel dataModel,
            InvariantDeviceProfile idp) {
        IntSparseArrayMap<GridOccupancy> occupancy = new IntSparseArrayMap<>();
        ArrayList<ItemInfo> items = new ArrayList<>(dataModel.workspaceItems);
        for (LauncherAppWidgetInfo widget : dataModel.appWidgets) {
            items.add(widget);
        }
        for (ItemInfo item : items) {
            if (item.container == Favorites.CONTAINER_DESKTOP) {
                GridOccupancy screen = getScreenOccupancy(occupancy, item.screenId, idp);
                if (item.cellX >= 0 && item.cellY >= 0
                        && item.cellX + item.spanX <= idp.numColumns
                        && item.cellY + item.spanY <= idp.numRows) {
                    screen.markCells(item, true);
                }
            }
        }
        return occupancy;
    }

    private static GridOccupancy getScreenOccupancy(IntSparseArrayMap<GridOccupancy> occupancy,
            int screenId, InvariantDeviceProfile idp) {
        GridOccupancy screen = occupancy.get(screenId);
        if (screen == null) {
            screen = new GridOccupancy(idp.numColumns, idp.numRows);
            occupancy.put(screenId, screen);
        }
        return screen;
    }
}
