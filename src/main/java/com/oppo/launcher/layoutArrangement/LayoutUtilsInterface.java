/*
 * Strategy contract for reordering items on a CellLayout during drags: finding empty cells,
 * building view clusters that describe which cells shift, deciding whether to reorder onto a free
 * target, checking a screen's layout, and reporting whether icons may be ordered freely.
 * FreeLayoutUtils implements it.
 */
package com.oppo.launcher.layoutArrangement;

import android.view.View;

import com.android.launcher3.CellLayout;

import java.util.ArrayList;

public interface LayoutUtilsInterface {

    boolean shallReorderWhenTargetNotOccupied(CellLayout targetLayout, int[] targetXY, boolean sameLayout);

    int[] findEmptyCellForReorder(CellLayout targetLayout, int[] cell, int spanX, int spanY, boolean clockwise, ArrayList<View> emptyCells);

    ColorAbstractViewCluster getViewCluster(CellLayout layout, ArrayList<View> intersectingViews, CellLayout.ItemConfiguration dragViews, int[] leftEmptyCell, int[] rightEmptyCell, int[] target, int[] direction);

    ColorAbstractViewCluster getViewCluster(CellLayout layout, ArrayList<View> intersectingViews, CellLayout.ItemConfiguration dragViews, int[] leftEmptyCell, int[] rightEmptyCell, int spanX, int spanY, boolean clockwise, int[] targetXY);

    /**
     * In FreeLayoutUtils, leftEmptyCell and rightEmptyCell are out-parameters that receive the
     * empty cells found.
     */
    boolean findEmptyCells(CellLayout layout, int[] cell, int[] sourceCell, int requestCount, int[] leftEmptyCell, int[] rightEmptyCell);


    void checkLayoutForScreen(CellLayout layout, boolean horizontal);

	boolean orderIconsFree();
}
