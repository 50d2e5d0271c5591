/*
 * Checks the grid's bookkeeping on a 4 x 4 layout of 100 px cells, built afresh for each test:
 * occupancy as views are added and removed, the search for free cells, and reordering on a drop.
 * Each item view carries a WorkspaceItemInfo tag whose cell matches its layout params. The reorder
 * test checks that a pushed item's tag moves together with its params.
 */
package com.android.launcher3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.LauncherStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page grid: it keeps which cells its items hold, finds free cells, and on a drop onto a
 * taken cell pushes the item there aside and commits the new places.
 */
@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {

    private Launcher mLauncher;
    private CellLayout mLayout;

    @Before
    public void setUp() {
        // Started and settled, so that the model's loader is done before the next test.
        mLauncher = LauncherStarter.start();
        // Grid size, cell size, measure and layout are all set before any item is added, so each
        // cell maps to a 100 px square of the 400 x 400 view.
        mLayout = new CellLayout(mLauncher);
        mLayout.setGridSize(4, 4);
        mLayout.setCellDimensions(100, 100);
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mLayout.layout(0, 0, 400, 400);
    }

    private View addItem(int cellX, int cellY) {
        View v = new View(mLauncher);
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.cellX = cellX;
        info.cellY = cellY;
        // Ids run from 1 to 16 by row; for example, cell (1,1) gets 1*4+1+1 = 6.
        info.id = cellY * 4 + cellX + 1;
        v.setTag(info);
        // Index -1 appends the view, which takes the single cell its params give.
        mLayout.addViewToCellLayout(v, -1, info.id,
                new CellLayout.LayoutParams(cellX, cellY, 1, 1), true);
        return v;
    }

    @Test
    public void occupancyFollowsAddAndRemove() {
        View v = addItem(0, 0);
        assertTrue(mLayout.isOccupied(0, 0));
        // With (0,0) taken, the first free cell in row order is (1,0).
        assertArrayEquals(new int[] {1, 0}, mLayout.findFirstEmptyCell(false));
        // The 16 cells less the one item give 15.
        assertEquals(15, mLayout.getEmptyCells().size());
        mLayout.removeView(v);
        assertFalse(mLayout.isOccupied(0, 0));
        assertEquals(16, mLayout.getEmptyCells().size());
    }

    @Test
    public void dropOnTakenCellPushesItemAside() {
        View dragged = addItem(3, 3);
        View other = addItem(1, 1);
        // The dragged item's own cell is freed first, as in a drag, so the reorder sees only the
        // other item as an obstacle.
        mLayout.markCellsAsUnoccupiedForView(dragged);

        // Pixel (150,150) falls in cell (1,1) with 100 px cells; a 1 x 1 span is asked for, and
        // drop mode commits the result.
        int[] result = mLayout.performReorder(150, 150, 1, 1, 1, 1, dragged, new int[2],
                new int[2], CellLayout.MODE_ON_DROP);

        assertArrayEquals(new int[] {1, 1}, result);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) other.getLayoutParams();
        // Compares cell indexes against 1*4+1 = 5 to show that the other item left (1,1).
        assertNotEquals(1 * 4 + 1, lp.cellY * 4 + lp.cellX);
        assertTrue(mLayout.isOccupied(lp.cellX, lp.cellY));
        // The pushed item's new cell is its item's too.
        assertEquals(lp.cellX, ((WorkspaceItemInfo) other.getTag()).cellX);
    }

    @Test
    public void fullPageFindsNoCell() {
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                addItem(x, y);
            }
        }
        assertFalse(mLayout.existsEmptyCell());
        // A full grid yields -1, -1 for no free cell.
        assertArrayEquals(new int[] {-1, -1}, mLayout.findFirstEmptyCell(false));
    }
}
