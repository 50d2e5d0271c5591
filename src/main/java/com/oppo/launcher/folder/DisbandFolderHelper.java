/*
 * Supports turning a desktop folder back into loose icons on its cell layout. It finds the free
 * cells plus the folder's own cell, reserves a run of cells around the folder, shifts existing
 * single-cell items out of that run, and places the folder's items in the freed cells. The methods
 * are static and share no state, but their results chain together. The points from
 * getEmptyCellsAndFolderPointFromCellLayout feed computeEmptyCellsAndItemCells, whose moves suit
 * animateExistItemsToPosition and whose free cells suit batchBindItemToEmptyPoint, with
 * removeFolderContent dropping the folder itself.
 */
package com.oppo.launcher.folder;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorCellLayout;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.Executors;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DisbandFolderHelper {

    //duration of the move animation for existing items
    private static final int APPLY_ANIMATION_DURATION = 150;

    /**
     * The class only has static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private DisbandFolderHelper() {
        //do nothing
    }

    public static void statsClickDisbandFolder(Context context) {
        LauncherStatistics.getInstance(context).statsClickDisbandFolder();
    }

    public static boolean isSupportDisbandFolder() {
        return FeatureOption.isSupportDisbandFolder();
    }

    /**
     * Returns the layout's empty cells and, for a folder placed directly on the desktop, the
     * folder's own cell. That cell is added to the list because it becomes free once the folder
     * goes, and the list is then sorted row by row, left to right. For any other container the
     * point is null and the list keeps the order getEmptyCells returned.
     */
    public static Pair<List<Point>, Point> getEmptyCellsAndFolderPointFromCellLayout(
            FolderInfo folderInfo, ColorCellLayout cellLayout) {
        List<Point> emptyCells = cellLayout.getEmptyCells();
        Point folderPoint = null;
        if (folderInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            folderPoint = new Point(folderInfo.cellX, folderInfo.cellY);
            emptyCells.add(folderPoint);
            emptyCells.sort((point1, point2) -> {
                if (point1.y < point2.y) {
                    return -1;
                } else if (point1.y > point2.y) {
                    return 1;
                } else {
                    return point1.x - point2.x;
                }
            });
        }
        return new Pair<>(emptyCells, folderPoint);
    }

    /**
     * Views are indexed by the top-left cell in their layout params. Each item's view is found
     * through its current cellX/cellY and animated over 150 ms to its target cell. The item's row
     * is then rewritten as a desktop item on this layout's screen with the same span.
     */
    public static void animateExistItemsToPosition(Launcher launcher, ColorCellLayout cellLayout,
                                                    List<Pair<ItemInfo, Point>> resultItemsToAdd) {
        Map<Point, View> iconMap = new HashMap<>();
        ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
        int size = shortcutAndWidgetContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = shortcutAndWidgetContainer.getChildAt(i);
            CellLayout.LayoutParams clp = (CellLayout.LayoutParams) child.getLayoutParams();
            iconMap.put(new Point(clp.cellX, clp.cellY), child);
        }

        // One Point is reused as the lookup key; this works because HashMap only compares by
        // equals/hashCode during get and this key is never stored in the map.
        Point cellPoint = new Point();
        int screenId = cellLayout.getScreenId();
        for (Pair<ItemInfo, Point> positionItem : resultItemsToAdd) {
            ItemInfo itemInfo = positionItem.first;
            Point targetPoint = positionItem.second;
            cellPoint.set(positionItem.first.cellX, positionItem.first.cellY);

            View animateView = iconMap.get(cellPoint);
            cellLayout.animateChildToPosition(animateView, targetPoint.x, targetPoint.y,
                    APPLY_ANIMATION_DURATION, 0, true, true);

            launcher.getModelWriter().modifyItemInDatabase(itemInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, targetPoint.x, targetPoint.y, itemInfo.spanX, itemInfo.spanY);
        }
    }

    /**
     * With delay true, an update is first queued on the model executor that sets container to
     * desktop for every row whose container is this folder's id. This makes those rows stop
     * pointing at the folder, but only the container column changes, so their screen and cell
     * columns keep the values they held inside the folder. With delay false nothing is reparented
     * here, and the items need their own writes, such as the moveItemInDatabase calls in
     * batchBindItemToEmptyPoint.
     */
    public static void removeFolderContent(Launcher launcher, FolderInfo folderInfo, FolderIcon folderIcon, boolean delay) {
        if (delay) {
            Executors.MODEL_EXECUTOR.execute(() -> {
                ContentValues values = new ContentValues(1);
                values.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
                launcher.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI, values,
                        "container=" + folderInfo.id, null);
            });
        }
        launcher.removeItem(folderIcon, folderInfo, false, false, false);
        launcher.getModelWriter().deleteFolderFromDatabase(folderInfo);
    }

    /**
     * Item i is written at emptyCells[i] on this layout's screen, and all items are then bound in
     * one bindItems call. emptyCells needs at least as many entries as itemToAdd, otherwise get
     * throws IndexOutOfBoundsException, and extra cells are ignored.
     */
    public static void batchBindItemToEmptyPoint(Launcher launcher, ColorCellLayout cellLayout,
                                                 List<ItemInfo> itemToAdd, List<Point> emptyCells) {
        final int screenId = cellLayout.getScreenId();
        for (int i = 0; i < itemToAdd.size(); i++) {
            ItemInfo item = itemToAdd.get(i);
            Point point = emptyCells.get(i);
            launcher.getModelWriter().moveItemInDatabase(item,
                    LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, point.x,
                    point.y);
        }
        launcher.bindItems(itemToAdd, true);
    }

    /**
     * Reserves fromPage cells (the folder cell plus up to fromPage - 1 nearby empty cells) and
     * collects every single-cell item lying between the first and last reserved cell in row-major
     * order. Items before the folder are packed toward the start of that span and items after it
     * toward the end, so the free cells end up contiguous around the folder. Returns those free
     * cells and the (item, new cell) moves. Both input lists are sorted in place.
     */
    public static Pair<List<Point>, List<Pair<ItemInfo, Point>>> computeEmptyCellsAndItemCells(
            Point folderPoint, int fromPage, List<Point> emptyCells, List<ItemInfo> itemInfoList) {
        // Row-major order, by row y and then column x; the subtraction cannot overflow for
        // grid-sized indices.
        Comparator<Point> pointComparator = (point1, point2) -> {
            if (point1.y < point2.y) {
                return -1;
            } else if (point1.y > point2.y) {
                return 1;
            } else {
                return point1.x - point2.x;
            }
        };
        Comparator<ItemInfo> itemComparator = (item1, item2) -> {
            if (item1.cellY < item2.cellY) {
                return -1;
            } else if (item1.cellY > item2.cellY) {
                return 1;
            } else {
                return item1.cellX - item2.cellX;
            }
        };
        emptyCells.sort(pointComparator);
        itemInfoList.sort(itemComparator);

        // Reserved cells stay in row-major order because cells after the folder are appended and
        // cells before it are prepended.
        LinkedList<Point> sortedPoint = new LinkedList<>();
        sortedPoint.offerLast(folderPoint);
        int lengthCells = emptyCells.size();
        // folderPoint must be in emptyCells, as getEmptyCellsAndFolderPointFromCellLayout ensures
        // for desktop folders; if it is absent, indexOf gives -1 and picking starts at index 0.
        int centerIndex = emptyCells.indexOf(folderPoint);
        int beforeIndex = centerIndex - 1;
        int afterIndex = centerIndex + 1;
        // Prefers cells after the folder and falls back to cells before it once the end is
        // reached. When both sides run out, the remaining iterations add nothing, so fewer than
        // fromPage cells may be reserved; fromPage 0 or 1 reserves only the folder cell.
        for (int i = 0; i < fromPage - 1; i++) {
            if (afterIndex < lengthCells) {
                sortedPoint.offerLast(emptyCells.get(afterIndex));
                afterIndex++;
            } else if (beforeIndex >= 0) {
                sortedPoint.offerFirst(emptyCells.get(beforeIndex));
                beforeIndex--;
            }
        }
        //the first and last point need move items
        Point needMoveBeforePoint = sortedPoint.peekFirst();
        Point needMoveAfterPoint = sortedPoint.peekLast();

        LinkedList<ItemInfo> needMoveBefore = new LinkedList<>();
        LinkedList<ItemInfo> needMoveAfter = new LinkedList<>();
        // itemInfoList is already sorted, so both move lists come out in row-major order.
        for (ItemInfo itemInfo : itemInfoList) {
            if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                    || itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET
                    || itemInfo.spanX > 1 || itemInfo.spanY > 1) {
                //skip widgets and items spanning more than one cell
                continue;
            }
            // Matches items strictly between the first reserved cell and the folder in reading
            // order: whole rows in between, the partial first and folder rows, or the shared row
            // when both sit on one row. With nothing reserved before the folder, the first cell
            // equals folderPoint and the shared-row test x < folder.x && x > folder.x never
            // matches.
            if (needMoveBeforePoint != null && itemInfo.cellY >= needMoveBeforePoint.y
                    && itemInfo.cellY <= folderPoint.y) {
                if (itemInfo.cellY > needMoveBeforePoint.y
                        && itemInfo.cellY < folderPoint.y) {
                    needMoveBefore.offerLast(itemInfo);
                } else if (needMoveBeforePoint.y == folderPoint.y) {
                    if (itemInfo.cellX < folderPoint.x && itemInfo.cellX > needMoveBeforePoint.x) {
                        needMoveBefore.offerLast(itemInfo);
                    }
                } else if (itemInfo.cellY == needMoveBeforePoint.y) {
                    if (itemInfo.cellX > needMoveBeforePoint.x) {
                        needMoveBefore.offerLast(itemInfo);
                    }
                } else if (itemInfo.cellY == folderPoint.y) {
                    if (itemInfo.cellX < folderPoint.x) {
                        needMoveBefore.offerLast(itemInfo);
                    }
                }
            }
            // Mirror test for items strictly after the folder and before the last reserved cell.
            if (needMoveAfterPoint != null && itemInfo.cellY >= folderPoint.y
                    && itemInfo.cellY <= needMoveAfterPoint.y) {
                if (itemInfo.cellY > folderPoint.y && itemInfo.cellY < needMoveAfterPoint.y) {
                    needMoveAfter.offerLast(itemInfo);
                } else if (needMoveAfterPoint.y == folderPoint.y) {
                    if (itemInfo.cellX > folderPoint.x && itemInfo.cellX < needMoveAfterPoint.x) {
                        needMoveAfter.offerLast(itemInfo);
                    }
                } else if (itemInfo.cellY == folderPoint.y) {
                    if (itemInfo.cellX > folderPoint.x) {
                        needMoveAfter.offerLast(itemInfo);
                    }
                } else if (itemInfo.cellY == needMoveAfterPoint.y) {
                    if (itemInfo.cellX < needMoveAfterPoint.x) {
                        needMoveAfter.offerLast(itemInfo);
                    }
                }
            }
        }

        // The moved items' cells join the reserved ones, so sortedPoint now holds every cell of
        // the span except those under skipped widgets and multi-cell items.
        for (ItemInfo itemInfo : needMoveBefore) {
            sortedPoint.offerLast(new Point(itemInfo.cellX, itemInfo.cellY));
        }

        for (ItemInfo itemInfo : needMoveAfter) {
            sortedPoint.offerLast(new Point(itemInfo.cellX, itemInfo.cellY));
        }
        sortedPoint.sort(pointComparator);

        List<Pair<ItemInfo, Point>> resultItemsToAdd = new ArrayList<>();
        // Items before the folder take cells from the front in order, and items after it take
        // cells from the back, last item to last cell, which leaves the reserved count of cells in
        // the middle. Example on a 4-wide grid with empty (0,0),(3,1),(2,2), folder (1,1) and
        // fromPage 4: items at (1,0),(2,0),(3,0),(0,1) go to (0,0)..(3,0), items at
        // (2,1),(0,2),(1,2) go to (0,2),(1,2),(2,2), and (0,1)..(3,1) are returned.
        while (!needMoveBefore.isEmpty()) {
            resultItemsToAdd.add(new Pair<>(needMoveBefore.pollFirst(), sortedPoint.pollFirst()));
        }
        while (!needMoveAfter.isEmpty()) {
            resultItemsToAdd.add(new Pair<>(needMoveAfter.pollLast(), sortedPoint.pollLast()));
        }
        return new Pair<>(sortedPoint, resultItemsToAdd);
    }
}
