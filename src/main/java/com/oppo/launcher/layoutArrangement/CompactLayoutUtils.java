/*
 * Arranges icons on a compact grid where items are kept packed in row-major reading order, so a
 * drop or a reorder shifts neighbouring icons along that order rather than leaving gaps. A single
 * shared instance decides whether a drop onto a free cell still needs a reorder, locates empty
 * cells by counting along the row-major index x + y * countX, and builds CompactLayoutViewCluster
 * objects. Each cluster works out, in its constructor, the region of cells whose icons must move.
 * Its shiftAndMarkCells moves the intersecting views one by one into free cells of a scratch
 * GridOccupancy and rewrites their CellAndSpan entries. Region computation may change the
 * target-cell and direction arrays it works on.
 */
package com.oppo.launcher.layoutArrangement;

import android.appwidget.AppWidgetHostView;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorCellLayout;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.util.GridOccupancy;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * compact layout
 */
public class CompactLayoutUtils implements LayoutUtilsInterface {

	private static final String TAG = "CompactLayoutUtils";
	/**
	 * Scratch rectangle used by the direction-based resetViewClusterRegion through the outer
	 * instance; because the instance is a singleton, every cluster overwrites this same object on
	 * each use.
	 */
	private Rect mTmpRect = new Rect();

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * object to other threads.
	 */
	private static volatile CompactLayoutUtils sInstance;
	private CompactLayoutUtils() {}

	public static CompactLayoutUtils getInstance() {
		if (sInstance == null) {
			synchronized (CompactLayoutUtils.class) {
				if (sInstance == null) {
					sInstance = new CompactLayoutUtils();
				}
			}
		}
		return sInstance;
	}

	@Override
	public boolean shallReorderWhenTargetNotOccupied(CellLayout targetLayout, int[] targetCell, boolean layoutRtl) {
		if (targetLayout instanceof ColorCellLayout) {
			ColorCellLayout layout = (ColorCellLayout) targetLayout;
			if (layout.isTargetCellBehindAllIcons(targetCell, layoutRtl)) {
    			// check whether there are any empty cell ahead
    			int[] lastIcon = new int[2];
    			// lastIcon is an out array that is filled here and then read as the coordinates of
    			// the last icon.
    			layout.findLastIconView(lastIcon);
    			if (targetLayout.hasEmptyCellAhead(lastIcon[0], lastIcon[1])) {
    				return true;
    			}
			}
		} else {
			// Reached for null as well as for any CellLayout that is not a ColorCellLayout,
			// because instanceof is false for null.
			DebugLog.e(TAG, "shallReorderWhenTargetNotOccupied targetLayout is null!");
		}
		return false;
	}

	@Override
	public boolean orderIconsFree() {
		return false;
	}

    @Override
    public int[] findEmptyCellForReorder(CellLayout layout, int[] targetCell, int spanX, int spanY, boolean pivotLTR,
			ArrayList<View> views) {
		int[] cell = new int[] {-1, -1};
		if (layout.findCellForSpan(cell, spanX, spanY)) {
			DebugLog.debugDrag(TAG, "findEmptyCellForReorder -- cell = [" + cell[0] + ", " + cell[1] + "], targetCell = [" + targetCell[0] + ", " + targetCell[1] + "]");
			// find first empty cell, other than cells that mark as occupied before mark target item
			if (targetCell[1] > cell[1] || (targetCell[1] == cell[1] && targetCell[0] > cell[0])) {
				return cell;
			}
			int count = views.size();
			DebugLog.debugDrag(TAG, "findEmptyCellForReorder -- count = " + count);
			// With no views to account for, the target cell itself is the answer.
			if (count == 0) {
				cell[0] = targetCell[0];
				cell[1] = targetCell[1];
				return cell;
			}
			int nCountX = layout.getCountX();
			int nCountY = layout.getCountY();
			int x = targetCell[0];
			// dx steps both the column and, at each row wrap, the row, so the scan direction is
			// the same along both axes.
			int dx = pivotLTR ? -1 : 1;
			int y = targetCell[1];

			int nCount = 0;
			while (y >= 0 && y < nCountY) {
				while (x >= 0 && x < nCountX) {
					// skip cells covered by the span of the target item
					if (!layout.isOccupied(x, y) && (y >= (targetCell[1] + spanY) || !(x >= targetCell[0] && x < (targetCell[0] + spanX)))) {
						nCount++;
						DebugLog.debugDrag(TAG, "findEmptyCellForReorder -- find [" + x + ", " + y + "]");
						if (nCount >= count) {
							cell[0] = x;
							cell[1] = y;
							return cell;
						}
					}
					x = x + dx;
				}
				// Wraps to the far edge of the next row in scan order: the last column when moving
				// backward, column 0 when moving forward.
				x = pivotLTR ? nCountX - 1 : 0;
				y = y + dx;
			}
		}

		// If the scan runs off the grid before finding enough cells, the findCellForSpan result is
		// returned.
		return cell;
	}

    @Override
    public void checkLayoutForScreen(CellLayout targetLayout, boolean layoutRtl) {
    	if (targetLayout instanceof ColorCellLayout) {
	    	// find first empty cell, and make sure all cells before that are marked as occupied
	        final int[] firstEmptyCell = targetLayout.findFirstEmptyCell(false);
	        if (firstEmptyCell != null) {
	        	ColorCellLayout layout = (ColorCellLayout) targetLayout;
	        	// Called only when findFirstEmptyCell produced a cell; a null result is logged
	        	// instead.
	        	layout.fillUpEmptyCell(firstEmptyCell, null, layoutRtl, false);
	        } else {
	        	DebugLog.e(TAG, "checkLayoutForScreen emptyCell is null!");
	        }
    	} else {
			DebugLog.e(TAG, "checkLayoutForScreen targetLayout is null!");
    	}
    }

    @Override
    public boolean findEmptyCells(CellLayout targetLayout, int[] targetCell, int[] direction,
        						 int minimumRequiredEmptyCellCount, int[] emptyCell, int[] markEmptyCell) {
    	final int nCellCountX = targetLayout.getCountX();
    	final int nCellCountY = targetLayout.getCountY();
    	final int maxIdx = nCellCountX * nCellCountY;
    	// Example: with 4 columns, target [1,2] gives index 1 + 2 * 4 = 9.
    	final int order = targetCell[0] + targetCell[1] * nCellCountX;
    	if (order < 0 || order >= maxIdx) {
    		DebugLog.w(TAG, "findEmptyCells -- invalid param!!, searchIndex = " + order + ", maxIndex = " + maxIdx);
    		return false;
    	}
    	final int[] firstEmptyCell = targetLayout.findFirstEmptyCell(false);
    	// A negative coordinate from findFirstEmptyCell means there is no free cell, so no shift
    	// is possible.
    	if (firstEmptyCell[0] < 0 || firstEmptyCell[1] < 0) {
			return false;
		}
		final boolean targetLayoutRightOfEmptyCell = targetCell[1] > firstEmptyCell[1]
				|| (targetCell[1] == firstEmptyCell[1] && targetCell[0] > firstEmptyCell[0]);
		int startIdx = order;
    	// When the target lies after the first free cell, counting starts at that free cell and
    	// emptyCell records it; otherwise counting starts at the target and emptyCell is left
    	// unchanged.
    	if (targetLayoutRightOfEmptyCell) {
			startIdx = firstEmptyCell[0] + firstEmptyCell[1] * nCellCountX;
			emptyCell[0] = firstEmptyCell[0];
			emptyCell[1] = firstEmptyCell[1];
		}
		DebugLog.w(TAG, "findEmptyCells -- targetRightOfEmpty = " + targetLayoutRightOfEmptyCell + ", firstEmpty = " + Arrays.toString(emptyCell));
    	int emptyCellCount = 0;
		for (int idx = startIdx; idx < maxIdx; idx++) {
        	final int nTargetCellX = idx % nCellCountX;
        	final int nTargetCellY = idx / nCellCountX;
        	if (!targetLayout.isOccupied(nTargetCellX, nTargetCellY)) {
				emptyCellCount++;
				// record an empty cell
				if (DebugLog.ASSERT_DEBUG) {
					DebugLog.d(TAG, "findEmptyCells -- 11 find empty: [" + nTargetCellX + ", " + nTargetCellY + "]");
				}
				if (emptyCellCount == minimumRequiredEmptyCellCount) {
					// markEmptyCell is written only when the matching cell lies past the target.
					// Example: 4 columns, target index 9, first free cell at index 3, and the
					// second free cell at index 10, so markEmptyCell becomes [2,2].
					if (idx > order) {
						markEmptyCell[0] = nTargetCellX;
						markEmptyCell[1] = nTargetCellY;
					}
					return true;
				}
			}
        }
    	return false;
    }

    @Override
    public ColorAbstractViewCluster getViewCluster(CellLayout targetLayout, ArrayList<View> intersectedViews,
    		CellLayout.ItemConfiguration itemConfiguration, int[] emptyCell, int[] markEmptyCell, int[] targetCell, int[] direction) {
    	return new CompactLayoutViewCluster(targetLayout, intersectedViews, itemConfiguration, emptyCell, markEmptyCell, targetCell, direction);
    }

    @Override
	public ColorAbstractViewCluster getViewCluster(CellLayout targetLayout, ArrayList<View> intersectedViews,
			CellLayout.ItemConfiguration itemConfiguration, int[] emptyCell, int[] targetCell, int xOffset, int yOffset, boolean pivotLTR, int[] outTargetCell) {
		return new CompactLayoutViewCluster(targetLayout, intersectedViews, itemConfiguration, xOffset, yOffset, emptyCell, targetCell, pivotLTR, outTargetCell);
	}

    /**
     * compact layout view cluster
     */
    private class CompactLayoutViewCluster extends ColorAbstractViewCluster {

		/**
		 * Builds the region with the direction-based overload, passing emptyCell as the left free
		 * cell and markEmptyCell as the right one.
		 */
		public CompactLayoutViewCluster(CellLayout targetLayout, ArrayList<View> intersectedViews,
				CellLayout.ItemConfiguration itemConfiguration, int[] emptyCell, int[] markEmptyCell, int[] targetCell, int[] direction) {
			super(targetLayout, intersectedViews, itemConfiguration, emptyCell, markEmptyCell, targetCell, direction);
			mIntersectedViewRegion = resetViewClusterRegion(emptyCell, markEmptyCell, mTargetCell, direction);
		}

    	public CompactLayoutViewCluster(CellLayout targetLayout, ArrayList<View> intersectedViews,
				CellLayout.ItemConfiguration itemConfiguration, int xOffset, int yOffset, int[] emptyCell, int[] markEmptyCell, boolean pivotLTR, int[] outTargetCell) {
			super(targetLayout, intersectedViews, itemConfiguration, emptyCell, markEmptyCell, outTargetCell);
			// The offsets become mSpanX and mSpanY, which the region and shift code use as the
			// width and height of the target item in cells.
			mSpanX = xOffset;
			mSpanY = yOffset;
			mIntersectedViewRegion = resetViewClusterRegion(emptyCell, mTargetCell, outTargetCell, pivotLTR);
		}

		@Override
		Region resetViewClusterRegion(int[] emptyCell, int[] targetCell, int[] outMarkEmptyCell, boolean pivotLTR) {
			final Region region = new Region();
			final boolean findEmptyCell = outMarkEmptyCell[0] < 0;
			// first one refers the direction to shift, positive - towards right-bottom, negative - towards left-top
			final boolean targetRightOfEmptyCell = targetCell[1] > emptyCell[1]
					|| (targetCell[1] == emptyCell[1] && targetCell[0] > emptyCell[0]);
			final Rect tempRect = new Rect();
			if (targetRightOfEmptyCell) {
				// for left-top, plus 1 is not needed as the icon specified by targetCell should be include to the region
				if (!pivotLTR && targetCell[0] != 0 && !findEmptyCell) {
					targetCell[0] -= 1;
				}
				// Starts on the row after emptyCell when emptyCell is in the last column, and on
				// the bottom row stops at the right edge of the target span. Example: 4 columns,
				// empty [1,0], target [2,1] with a 1x1 span gives (2,0), (3,0), (0,1), (1,1) and
				// (2,1).
				for (int cellY = emptyCell[0] >= mCellCountX - 1 ? emptyCell[1] + 1 : emptyCell[1],
						bottomY = targetCell[1] + mSpanY - 1; cellY <= bottomY; cellY++) {
					for (int cellX = cellY == emptyCell[1] ? emptyCell[0] + 1 : 0,
							rightX = (cellY == bottomY ? targetCell[0] + mSpanX :  mCellCountX) - 1; cellX <= rightX; cellX++) {
						final View child = mTargetLayout.getChildAt(cellX, cellY);
						// Empty cells and widget views are left out of the region and are not
						// shifted.
						if (child == null || child instanceof AppWidgetHostView) {
							continue;
						}
						tempRect.set(cellX, cellY, cellX + 1, cellY + 1);
						region.union(tempRect);
					}
				}
			} else {
				// for right-bottom
				if (!pivotLTR && targetCell[0] != mCellCountX - 1 && findEmptyCell
						&& (emptyCell[0] != targetCell[0] || emptyCell[1] != targetCell[1])) {
					targetCell[0] += 1;
				}
				// Walks backward from the cell just before emptyCell down to the target, starting
				// on the previous row when emptyCell is in column 0.
				for (int cellY = emptyCell[0] == 0 ? emptyCell[1] - 1 : emptyCell[1],
						topY = targetCell[1]; cellY >= topY; cellY--) {
					for (int cellX = (cellY == emptyCell[1] ? emptyCell[0] : mCellCountX) - 1,
							leftX = cellY > targetCell[1] ? 0 : targetCell[0]; cellX >= leftX; cellX--) {
						final View child = mTargetLayout.getChildAt(cellX, cellY);
						if (child == null || child instanceof AppWidgetHostView) {
							continue;
						}
						tempRect.set(cellX, cellY, cellX + 1, cellY + 1);
						region.union(tempRect);
					}
				}
			}
			if (DebugLog.ASSERT_DEBUG) {
				DebugLog.d(TAG, "target = " + Arrays.toString(targetCell) + ", empty = " + Arrays.toString(emptyCell));
			}
			DebugLog.d(TAG, "region = " + region);
			return region;
		}

		@Override
		Region resetViewClusterRegion(int[] leftEmptyCell, int[] rightEmptyCell, int[] targetCell, int[] direction) {
			final Region region = new Region();
			int cellStart = targetCell[0] + targetCell[1] * mCellCountX;
			if (leftEmptyCell[0] >= 0 && leftEmptyCell[1] >= 0) {
				// When moving right (direction[0] > 0), the left range stops one cell before the
				// target. Example: 4 columns, left free [3,0] at index 3 and target [1,1] at index
				// 5 cover indices 3 and 4.
				final int epsilon = direction[0] > 0 ? -1 : 0;
				int cellEnd = leftEmptyCell[0] + leftEmptyCell[1] * mCellCountX;
				for (int cellNo = cellEnd, last = cellStart + epsilon;
						cellNo <= last; cellNo++) {
					final int cellX = cellNo % mCellCountX;
					final int cellY = cellNo / mCellCountX;
					CompactLayoutUtils.this.mTmpRect.set(cellX, cellY, cellX + 1, cellY + 1);
					region.union(CompactLayoutUtils.this.mTmpRect);
				}
				DebugLog.d(TAG, "resetViewClusterRegion -- left region = " + region);
			} else if (mTargetLayout.isOccupied(targetCell[0], targetCell[1])
					&& (direction[0] < 0) && targetCell[0] != mCellCountX - 1) {
				// With no left free cell, an occupied target that is not in the last column is
				// moved one column right, and the direction is flipped to positive; both caller
				// arrays change.
				targetCell[0]++;
				direction[0] = 1;
			}
			if (rightEmptyCell[0] >= 0 && rightEmptyCell[1] >= 0) {
				// When moving left, the right range starts one past the target so the target is
				// excluded.
				if (direction[0] < 0 && targetCell[0] != mCellCountX - 1) {
					cellStart++;
				}
				int cellEnd = rightEmptyCell[0] + rightEmptyCell[1] * mCellCountX;
				for (int cellNo = cellStart; cellNo <= cellEnd; cellNo++) {
					final int cellX = cellNo % mCellCountX;
					final int cellY = cellNo / mCellCountX;
					CompactLayoutUtils.this.mTmpRect.set(cellX, cellY, cellX + 1, cellY + 1);
					region.union(CompactLayoutUtils.this.mTmpRect);
					DebugLog.d(TAG, "resetViewClusterRegion -- right region = " + region);
				}
			}else if (mTargetLayout.isOccupied(targetCell[0], targetCell[1])
					&& direction[0] > 0 && targetCell[0] > 0) {
				// Mirror case: with no right free cell, the target moves one column left and the
				// direction becomes negative.
				targetCell[0]--;
				direction[0] = -1;
			}
			if (DebugLog.ASSERT_DEBUG) {
				DebugLog.d(TAG, "target = " + Arrays.toString(targetCell) + ", leftEmptyCell = " + Arrays.toString(leftEmptyCell)
						+ ", rightEmptyCell = " + Arrays.toString(rightEmptyCell) + ", region = " + region);
			}
			return region;
		}

		/**
		 * Shifts the intersecting views into free cells outside the target region
		 * and marks them in the given occupancy.
		 *
		 * @param pivotLTR layout direction
		 * @param occupiedCell a temp GridOccupancy(replica of core data)
		 */
		@Override
		public void shiftAndMarkCells(boolean pivotLTR, int action, GridOccupancy occupiedCell) {
			if (mIntersectingViews.isEmpty()) {
				return;
			}
			// Sorting fixes the order in which views claim cells; the cursor below starts at
			// mEmptyCell.
			Collections.sort(mIntersectingViews, new CellXYPositionComparator());
			// sorted from low to up they're occupying order
			final boolean targetLayoutRightOfEmptyCell = mTargetCell[1] > mEmptyCell[1] || (mTargetCell[1] == mEmptyCell[1] && mTargetCell[0] > mEmptyCell[0]);
			final Rect targetRegion = new Rect(mTargetCell[0], mTargetCell[1], mTargetCell[0] + mSpanX, mTargetCell[1] + mSpanY);
			int cellNoX = mEmptyCell[0];
			int cellNoY = mEmptyCell[1];
			// Moving toward the left-top, views are handled last to first so the cursor walks
			// backward through the grid.
			if (!pivotLTR && !targetLayoutRightOfEmptyCell) {
				for (int i = mIntersectingViews.size() - 1; i >= 0; i--) {
					View view = mIntersectingViews.get(i);
					// move to next available space, towards left-top
					// target cell region should have lower priority
					CellAndSpan span = mConfig.map.get(view);
					DebugLog.d(TAG, "shiftAndMarkCells -- shift " + ((ItemInfo) view.getTag()).title + ", from [" + span.cellX + ", " + span.cellY + "]" + ", right to [" + cellNoX + ", " + cellNoY + "]");
					// The cursor is never advanced after a placement, but markCells makes that
					// cell non-vacant, so the next view's loop steps past it.
					while (targetRegion.contains(cellNoX, cellNoY)
							|| !occupiedCell.isRegionVacant(cellNoX, cellNoY, 1, 1)) {
						cellNoX--;
						if (cellNoX < 0) {
							cellNoX = mCellCountX - 1;
							cellNoY--;
						}
						// ran out of cells on this screen
						if (cellNoY < 0) {
							// The cursor has left the top of the grid; mTargetCell becomes {-1,
							// -1} and the search stops.
							mTargetCell[0] = -1;
							mTargetCell[1] = -1;
							break;
						}
					}
					// mEmptyCell is overwritten with the cell each view vacates, so after the loop
					// it holds the original cell of the last view moved.
					mEmptyCell[0] = span.cellX;
					mEmptyCell[1] = span.cellY;
					span.cellX = cellNoX;
					span.cellY = cellNoY;
					occupiedCell.markCells(span, true);
				}
			} else {
				// Example: 4 columns, cursor [3,0], a 1x1 target at [0,1]. The first view lands on
				// [3,0] if that cell is vacant. The second view finds [3,0] marked, wraps to
				// [0,1], which is inside the target, and so lands on [1,1].
				for (View view : mIntersectingViews) {
					// move to next available space, towards right-bottom
					// target cell region should have lower priority
					while (targetRegion.contains(cellNoX, cellNoY)
							|| !occupiedCell.isRegionVacant(cellNoX, cellNoY, 1, 1)) {
						cellNoX++;
						if (cellNoX >= mCellCountX) {
							cellNoX = 0;
							cellNoY++;
						}
						// ran out of cells on this screen
						if (cellNoY > mCellCountY - 1) {
							// The cursor has passed the last row; mTargetCell becomes {-1, -1} and
							// the search stops.
							mTargetCell[0] = -1;
							mTargetCell[1] = -1;
							break;
						}
					}
					CellAndSpan span = mConfig.map.get(view);
					DebugLog.d(TAG, "shiftAndMarkCells -- shift " + ((ItemInfo) view.getTag()).title + ", from [" + span.cellX + ", " + span.cellY + "]" + ", left to [" + cellNoX + ", " + cellNoY + "]");
					mEmptyCell[0] = span.cellX;
					mEmptyCell[1] = span.cellY;
					span.cellX = cellNoX;
					span.cellY = cellNoY;
					occupiedCell.markCells(span, true);
				}
			}
		}
    }
}
