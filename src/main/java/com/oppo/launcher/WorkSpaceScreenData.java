package com.oppo.launcher;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntSparseArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one workspace page (or of the hotseat), as the layout arrangement and the backup
 * read them from the database: its apps, shortcuts and folders, its widgets, and its id and rank.
 */
public class WorkSpaceScreenData {

    /** The apps, shortcuts and folders of the page, and the items of its folders. */
    public final ArrayList<ItemInfo> workspaceItems = new ArrayList<>();

    /** The widgets of the page. */
    public final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<>();

    /** The folders of the page, by id. */
    public final IntSparseArrayMap<FolderInfo> folders = new IntSparseArrayMap<>();

    private int mScreenId = -1;
    private int mScreenRank = -1;

    public int getScreenId() {
        return mScreenId;
    }

    public void setScreenId(int screenId) {
        mScreenId = screenId;
    }

    public int getScreenRank() {
        return mScreenRank;
    }

    public void setScreenRank(int screenRank) {
        mScreenRank = screenRank;
    }

    /**
     * Adds the item: widgets to the widgets, the others to the items; a folder is also kept by
     * id, and an item in a folder joins the folder's contents (unless it is a new item).
     */
    public void addItem(ItemInfo item, boolean newItem) {
        if (item == null) {
            return;
        }
        if (item instanceof LauncherAppWidgetInfo) {
            appWidgets.add((LauncherAppWidgetInfo) item);
            return;
        }
        if (item instanceof FolderInfo) {
            folders.put(item.id, (FolderInfo) item);
        } else if (!newItem && item instanceof WorkspaceItemInfo
                && item.container != Favorites.CONTAINER_DESKTOP
                && item.container != Favorites.CONTAINER_HOTSEAT) {
            findOrMakeFolder(item.container).add((WorkspaceItemInfo) item, false);
        }
        workspaceItems.add(item);
    }

    /** The folder of the id, made empty when it was not read yet. */
    public FolderInfo findOrMakeFolder(int id) {
        FolderInfo folderInfo = folders.get(id);
        if (folderInfo == null) {
            folderInfo = new FolderInfo();
            folderInfo.id = id;
            folders.put(id, folderInfo);
        }
        return folderInfo;
    }

    public void clear() {
        workspaceItems.clear();
        appWidgets.clear();
        folders.clear();
    }

    /** The cells that the page's items and widgets take, on a grid of the given size. */
    public GridOccupancy fillOccupancy(int countX, int countY) {
        GridOccupancy occupied = new GridOccupancy(countX, countY);
        fillOccupied(occupied, appWidgets);
        fillOccupied(occupied, workspaceItems);
        return occupied;
    }

    /** Marks the cells of the items that sit on a page (not in a folder) as taken. */
    public static void fillOccupied(GridOccupancy occupied, List<? extends ItemInfo> items) {
        for (ItemInfo item : items) {
            if (item.container == Favorites.CONTAINER_DESKTOP
                    || item.container == Favorites.CONTAINER_HOTSEAT) {
                occupied.markCells(item, true);
            }
        }
    }

    /**
     * Finds the first free cell of the page, row by row; returns false when the page is full or
     * there is no page.
     */
    public static boolean findFirstEmptyCell(int[] cell, WorkSpaceScreenData data,
            int countX, int countY) {
        if (data == null) {
            return false;
        }
        GridOccupancy occupied = data.fillOccupancy(countX, countY);
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                if (!occupied.cells[x][y]) {
                    cell[0] = x;
                    cell[1] = y;
                    return true;
                }
            }
        }
        return false;
    }
}
