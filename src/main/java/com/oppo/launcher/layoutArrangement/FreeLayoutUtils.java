/*
 * Free-arrangement strategy for reordering items on a CellLayout grid, exposed as a lazily created
 * singleton. Its search methods walk the grid in row-major order, using the linear index x + y *
 * countX, to find empty cells near a drop target. The private view cluster turns those results
 * into a Region of one-unit cell squares covering the cells that lie between the target and the
 * empty cell or cells. All clusters share the singleton's scratch Rect while building regions. The
 * remaining policy methods return fixed answers: no reorder onto a free target, free ordering
 * allowed, and no work on screen checks.
 */
package com.oppo.launcher.layoutArrangement;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class FreeLayoutUtils implements LayoutUtilsInterface {
    private static final String TAG = "FreeLayoutUtils";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile FreeLayoutUtils sInstance;

    public static FreeLayoutUtils getInstance() {
        if (sInstance == null) {
            synchronized (FreeLayoutUtils.class) {
                if (sInstance == null) {
                    sInstance = new FreeLayoutUtils();
                }
            }
        }
        return sInstance;
    }

    private FreeLayoutUtils() {

    }

    /**
     * Scratch rectangle reused for every cell added to a region; Region.union reads it at once, so
     * each set-then-union pair stands on its own.
     */
    private Rect mRegionRect = new Rect();

    /**
     * Walks the grid row by row from cell, forward when clockwise is false and backward when true.
     * It counts cells that are unoccupied and outside the spanX×spanY rectangle anchored at cell.
     * It returns the cell where the count reaches emptyCells.size(), or {-1, -1} if the grid ends
     * first. Only the list's size is used.
     */
    @Override
    public int[] findEmptyCellForReorder(CellLayout targetLayout, int[] cell, int spanX, int spanY,
            boolean clockwise, ArrayList<View> emptyCells) {
        targetLayout.printCellOccupy(false);
        final int[] emptyCell = new int[] { -1, -1 };
        final int needCount = emptyCells.size();
        DebugLog.debugDrag(TAG, "findEmptyCellForReorder -- count = " + needCount + ", targetCell = " + Arrays.toString(cell)
                + ", reverse = " + clockwise);
        // With no empty cells wanted, the answer is the target cell itself.
        if (needCount == 0) {
            emptyCell[0] = cell[0];
            emptyCell[1] = cell[1];
            return emptyCell;
        }

        final int countX = targetLayout.getCountX();
        final int countY = targetLayout.getCountY();

        int x = cell[0], y = cell[1];
        final int increment = clockwise ? -1 : 1;

        int foundCount = 0;
        // Rect.contains treats right and bottom as exclusive, so exactly the spanX×spanY cells
        // starting at cell are skipped.
        final Rect targetRect = new Rect(cell[0], cell[1], cell[0] + spanX, cell[1] + spanY);
        while (y >= 0 && y < countY) {
            while (x >= 0 && x < countX) {
                if (!targetLayout.isOccupied(x, y) && !targetRect.contains(x, y)) {
                    foundCount++;
                    DebugLog.debugDrag(TAG, "findEmptyCellForReorder -- find [" + x + ", " + y + "]");
                    if (foundCount == needCount) {
                        emptyCell[0] = x;
                        emptyCell[1] = y;
                        return emptyCell;
                    }
                }

                x += increment;
            }

            // After a row ends, the next row restarts at its first column going forward or at its
            // last column going backward; on a 4-wide grid from [2,1] forward the order is
            // (2,1),(3,1),(0,2),(1,2).
            x = clockwise ? countX - 1 : 0;
            y += increment;
        }

        return emptyCell;
    }

    /**
     * Looks for requestCount empty cells around cell using linear indices and returns true as soon
     * as enough are counted, or false if the grid runs out. The last forward find is reported in
     * rightEmptyCell and a backward find in leftEmptyCell. The final pass reads leftEmptyCell, so
     * callers pass it with negative entries when no left cell is known.
     */
    @Override
    public boolean findEmptyCells(final CellLayout layout, final int[] cell, final int[] sourceCell,
            final int requestCount, final int[] leftEmptyCell, final int[] rightEmptyCell) {
        final int cellCountX = layout.getCountX();
        final int maxIndex = layout.getCountY() * cellCountX;
        // Example: a 4-column grid with cell [2,1] gives startIndex 6.
        final int startIndex = cell[0] + cell[1] * cellCountX;
        int foundCount = 0;
        int searchIndex = startIndex;
        if (searchIndex < 0 || searchIndex >= maxIndex) {
            DebugLog.w(TAG, "findEmptyCells -- invalid param!!, searchIndex = " + searchIndex + ", maxIndex = " + maxIndex);
            return false;
        }
        // When sourceCell has a negative column, step backward from the start cell (inclusive) to
        // the nearest empty cell and take it as the left cell. The forward search then resumes
        // just after the start cell, which this pass has already checked.
        if (sourceCell[0] < 0) {
            while (searchIndex >= 0) {
                final int x = searchIndex % cellCountX;
                final int y = searchIndex / cellCountX;
                if (!layout.isOccupied(x, y)) {
                    foundCount++;
                    leftEmptyCell[0] = x;
                    leftEmptyCell[1] = y;
                    if (DebugLog.ASSERT_DEBUG) {
                        DebugLog.d(TAG, "findEmptyCells -- 11 find empty: [" + x + ", " + y + "]");
                    }
                    if (foundCount == requestCount) {
                        return true;
                    }
                    searchIndex = startIndex + 1;
                    break;
                }

                searchIndex--;
            }
            // Nothing found before the start cell, search forward from the start cell
            if (foundCount == 0) {
                searchIndex = startIndex;
            }
        }
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "findEmptyCells 11 -- searchIndex = " + searchIndex);
        }

        // Forward pass: every empty cell overwrites rightEmptyCell, so on success it holds the
        // cell that brought the count to requestCount.
        while (searchIndex < maxIndex) {
            final int x = searchIndex % cellCountX;
            final int y = searchIndex / cellCountX;
            if (!layout.isOccupied(x, y)) {
                foundCount++;
                rightEmptyCell[0] = x;
                rightEmptyCell[1] = y;
                if (DebugLog.ASSERT_DEBUG) {
                    DebugLog.d(TAG, "findEmptyCells -- 22 find empty: [" + x + ", " + y + "]");
                }
                if (foundCount == requestCount) {
                    return true;
                }
            }

            searchIndex++;
        }

        // Backward pass for any shortfall, starting just before the left cell already found or
        // just before the start cell; leftEmptyCell is overwritten only when this pass completes
        // the count.
        if (leftEmptyCell[0] >= 0 && leftEmptyCell[1] >= 0) {
            searchIndex = leftEmptyCell[0] + leftEmptyCell[1] * cellCountX - 1;
        } else {
            searchIndex = startIndex - 1;
        }
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "findEmptyCells 22 -- searchIndex = " + searchIndex);
        }
        while (searchIndex >= 0) {
            final int x = searchIndex % cellCountX;
            final int y = searchIndex / cellCountX;
            if (!layout.isOccupied(x, y)) {
                foundCount++;
                if (DebugLog.ASSERT_DEBUG) {
                    DebugLog.d(TAG, "findEmptyCells -- 33 find empty: [" + x + ", " + y + "]");
                }
                if (foundCount == requestCount) {
                    leftEmptyCell[0] = x;
                    leftEmptyCell[1] = y;
                    return true;
                }
            }

            searchIndex--;
        }

        // Fewer than requestCount empty cells exist; rightEmptyCell may still hold a partial
        // result from the forward pass.
        return false;
    }

    /**
     * Cluster for the direction-based search, whose region runs from the left empty cell to the
     * target and from the target to the right empty cell.
     */
    @Override
    public ColorAbstractViewCluster getViewCluster(CellLayout layout, ArrayList<View> views,
            CellLayout.ItemConfiguration currentState, int[] leftEmptyCell, int[] rightEmptyCell, int[] target,
            int[] direction) {
        return new FreeLayoutViewCluster(layout, views, currentState, leftEmptyCell, rightEmptyCell, target, direction);
    }

    /**
     * Cluster for the clockwise search; leftEmptyCell and rightEmptyCell reach the constructor as
     * the empty cell and the new position.
     */
    @Override
    public ColorAbstractViewCluster getViewCluster(CellLayout layout, ArrayList<View> views,
            CellLayout.ItemConfiguration currentState, int[] leftEmptyCell, int[] rightEmptyCell, int spanX, int spanY,
            boolean clockwise, int[] target) {
        return new FreeLayoutViewCluster(layout, views, currentState, spanX,
                spanY, leftEmptyCell, rightEmptyCell, clockwise, target);
    }

    @Override
    public boolean shallReorderWhenTargetNotOccupied(CellLayout targetLayout, int[] targetXY,
            boolean sameLayout) {
        return false;
    }

    @Override
    public boolean orderIconsFree() {
        return true;
    }

    @Override
    public void checkLayoutForScreen(CellLayout layout, boolean horizontal) {
    }

    /**
     * Non-static inner class so its region builders can reuse the outer singleton's mRegionRect.
     */
    private class FreeLayoutViewCluster extends ColorAbstractViewCluster {

        public FreeLayoutViewCluster(CellLayout targetLayout, ArrayList<View> intersectingViews,
                CellLayout.ItemConfiguration dragViews, int[] leftEmptyCell, int[] rightEmptyCell, int[] targetXY,
                int[] direction) {
            super(targetLayout, intersectingViews, dragViews, leftEmptyCell, rightEmptyCell, targetXY, direction);
            // Built after super returns, passing the superclass's mTargetCell as the target; that
            // builder may shift the target and direction arrays it is given.
            mIntersectedViewRegion = resetViewClusterRegion(leftEmptyCell, rightEmptyCell, mTargetCell, direction);
        }

        public FreeLayoutViewCluster(CellLayout targetLayout,
                ArrayList<View> intersectingViews, CellLayout.ItemConfiguration dragViews, int spanX, int spanY,
                int[] targetEmptyCell, int[] newPosition, boolean clockwise, int[] targetXY) {
            super(targetLayout, intersectingViews, dragViews, targetEmptyCell, newPosition, targetXY);
            // Spans are stored after super returns, so the superclass constructor cannot see them.
            mSpanX = spanX;
            mSpanY = spanY;
            mIntersectedViewRegion = resetViewClusterRegion(targetEmptyCell, mTargetCell, targetXY, clockwise);
        }

        /**
         * Collects in row-major order either the cells strictly after targetEmptyCell up to
         * newPosition, when newPosition comes later, or the cells from newPosition up to the one
         * just before targetEmptyCell. Each cell becomes a 1×1 rect in grid units.
         */
        @Override
        Region resetViewClusterRegion(int[] targetEmptyCell, int[] newPosition, int[] targetXY, boolean clockwise) {
            Region region = new Region();
            int startx, starty;
            int endx, endy;
            boolean scanForward = (newPosition[1] > targetEmptyCell[1])
                    || (newPosition[1] == targetEmptyCell[1]) && (newPosition[0] > targetEmptyCell[0]);
            if (scanForward) {
                // An empty cell in the last column makes the run start at column 0 of the next
                // row, clamped to the last row.
                if (targetEmptyCell[0] >= mCellCountX - 1) {
                    starty = Math.min(targetEmptyCell[1] + 1, mCellCountY - 1);
                    startx = 0;
                } else {
                    starty = targetEmptyCell[1];
                    startx = targetEmptyCell[0] + 1;
                }
                endy = newPosition[1];
                endx = newPosition[0];
            } else {
                starty = newPosition[1];
                startx = newPosition[0];
                // An empty cell in column 0 makes the run end at the last column of the previous
                // row; for [0,0], endy becomes -1 and the region stays empty.
                if (targetEmptyCell[0] == 0) {
                    endy = targetEmptyCell[1] - 1;
                    endx = mCellCountX - 1;
                } else {
                    endx = targetEmptyCell[0] - 1;
                    endy = targetEmptyCell[1];
                }
            }
            // Only the first row starts at startx and only the last row stops at endx. Example on
            // 4 columns with empty [3,0] and newPosition [1,1]: start (0,1), end (1,1), giving
            // cells (0,1) and (1,1).
            for (int currentY = starty; currentY <= endy; currentY++) {
                int lastx = mCellCountX - 1;
                if (currentY == endy) {
                    lastx = endx;
                }
                for (int currentX = startx; currentX <= lastx; currentX++) {
                    mRegionRect.set(currentX, currentY, currentX + 1, currentY + 1);
                    region.union(mRegionRect);
                }
                startx = 0;
            }
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.d(TAG, "target = " + Arrays.toString(newPosition) + ", empty = " + Arrays.toString(targetEmptyCell));
            }
            DebugLog.d(TAG, "region = " + region);
            return region;
        }

        /**
         * Builds the region with linear indices, from leftEmptyCell through the target and from
         * the target through rightEmptyCell. A side is skipped when its empty cell has a negative
         * coordinate. When it moves the target, it writes into the target and direction arrays.
         */
        @Override
        Region resetViewClusterRegion(final int[] leftEmptyCell, final int[] rightEmptyCell,
                final int[] target, final int[] direction) {
            Region region = new Region();
            int currentIndex = target[0] + target[1] * mCellCountX;
            int lastIndex;

            if (leftEmptyCell[0] >= 0 && leftEmptyCell[1] >= 0) {
                int leftIndex = leftEmptyCell[0] + leftEmptyCell[1] * mCellCountX;
                // Moving right (direction[0] > 0) leaves the target out of the left run; otherwise
                // the target is included. Example on 4 columns: left [1,0], target [3,0] and
                // direction 1 give cells (1,0) and (2,0).
                lastIndex = direction[0] > 0 ? currentIndex - 1 : currentIndex;
                while (leftIndex <= lastIndex) {
                    final int x = leftIndex % mCellCountX;
                    final int y = leftIndex / mCellCountX;
                    mRegionRect.set(x, y, x + 1, y + 1);
                    region.union(mRegionRect);
                    leftIndex++;
                }
                DebugLog.d(TAG, "resetViewClusterRegion -- left region = " + region);
            } else if (mTargetLayout.isOccupied(target[0], target[1]) && direction[0] < 0
                    && target[0] != mCellCountX - 1) {
                // With no left cell, an occupied target outside the last column and a leftward
                // direction, the target moves one column right and the direction flips to
                // rightward, changing the caller's arrays.
                target[0]++;
                direction[0] = 1;
                currentIndex++;
            }
            if (rightEmptyCell[0] >= 0 && rightEmptyCell[1] >= 0) {
                // A leftward direction keeps the target out of the right run, which then starts
                // one cell later. With direction 1, target [3,0] and right [2,1] on 4 columns,
                // indices 3 to 6 are added.
                if (direction[0] < 0 && target[0] != mCellCountX - 1) {
                    currentIndex++;
                }
                lastIndex = rightEmptyCell[0] + rightEmptyCell[1] * mCellCountX;
                while (currentIndex <= lastIndex) {
                    final int x = currentIndex % mCellCountX;
                    final int y = currentIndex / mCellCountX;
                    mRegionRect.set(x, y, x + 1, y + 1);
                    region.union(mRegionRect);
                    DebugLog.d(TAG, "resetViewClusterRegion -- right region = " + region);
                    currentIndex++;
                }
            } else if (mTargetLayout.isOccupied(target[0], target[1]) && direction[0] < 0
                    && target[0] != mCellCountX - 1) {
                // Same shift as above when there is no right cell, so the adjusted target still
                // reaches the caller.
                target[0]++;
                direction[0] = 1;
            }
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.d(TAG, "target = " + Arrays.toString(target) + ", leftEmptyCell = " + Arrays.toString(leftEmptyCell)
                        + ", rightEmptyCell = " + Arrays.toString(rightEmptyCell) + ", region = " + region);
            }
            return region;
        }

    }

}
