/*
 * Rearranges a cluster of launcher grid views that a drag displaces, writing each view's new cell
 * into the shared ItemConfiguration map and marking it in a GridOccupancy so that later moves see
 * it as taken. Constructors fix the grid size from the CellLayout and, in the two richer forms,
 * also record empty cells and a drag direction, then sort the configuration's views row by row.
 * Each shiftAndMarkCells variant walks the cluster in row-major order (or in reverse) and packs
 * views into vacant cells. It moves a cursor cell by cell and wraps at row ends. Subclasses supply
 * the cluster region that isIntersectedView tests.
 */
package com.oppo.launcher.layoutArrangement;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.util.GridOccupancy;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 调整后影响到的view集群.
 * 每个view:
 * 	1.X方向移动一个格.
 * 	2.X方向移动多个格.
 * 	3.Y方向移动.
 */
public abstract class ColorAbstractViewCluster {
	private static final String TAG = "ColorAbstractViewCluster";
	/**
	 * X轴格子数.
	 */
	protected final int mCellCountX;

	/**
	 * Y轴格子数.
	 */
	protected final int mCellCountY;

	/**
	 * View集群.
	 */
	public final ArrayList<View> mIntersectingViews;

	/**
	 * Stays null until set from outside the shown code; isIntersectedView logs a warning and
	 * answers false while it is null.
	 */
	protected Region mIntersectedViewRegion = null;

	/**
	 * 各view的位置和span.
	 */
	protected final CellLayout.ItemConfiguration mConfig;

	/***
	 * 目标位置.
	 */
	protected int[] mTargetCell;

	protected int mSpanX;
	protected int mSpanY;

	/***
	 * 栈末尾空的位置.
	 */
	protected int[] mEmptyCell;

	/**
	 * View集群移动的方向.
	 */
	protected int[] mDirection;

	/**
	 * 左边第一个空格子.
	 */
	protected int[] mLeftEmptyCell;

	/**
	 * 右边开始的空格子.
	 */
	protected int[] mRightEmptyCell;

	/**
	 * Grid counts are read from this layout once, in the constructor, so later changes to the
	 * layout's size are not seen by this cluster.
	 */
	protected CellLayout mTargetLayout;

	/**
	 * 
	 * @param targetLayout
	 *            目标CellLayout, 提供X轴和Y轴格子数.
	 * @param intersectingViews
	 *            与它相交的一簇view.
	 * @param config
	 *            相交的view占位条目.
	 * @param targetCell
	 *            目标位置.
	 */
	public ColorAbstractViewCluster(CellLayout targetLayout,
			ArrayList<View> intersectingViews,
			CellLayout.ItemConfiguration config, int[] targetCell) {
		// This base constructor leaves the empty cells and direction null, so only the
		// shiftAndMarkCells(boolean, int, GridOccupancy) variant can be used with it.
		this.mTargetLayout = targetLayout;
		mIntersectingViews = intersectingViews;
		mConfig = config;
		mCellCountX = mTargetLayout.getCountX();
		mCellCountY = mTargetLayout.getCountY();
		mTargetCell = targetCell;
	}

	public ColorAbstractViewCluster(CellLayout targetLayout,
			ArrayList<View> intersectingViews,
			CellLayout.ItemConfiguration config, int[] empty, int[] target,
			int[] direction) {
		// Used by shiftAndMarkCells(GridOccupancy, int, int), which reads mEmptyCell as a moving
		// cursor and updates it in place.
		this(targetLayout, intersectingViews, config, target);
		mEmptyCell = empty;
		mDirection = direction;
		sortConfigurationByCellXY();
	}

	public ColorAbstractViewCluster(CellLayout targetLayout,
			ArrayList<View> intersectingViews,
			CellLayout.ItemConfiguration config, int[] leftEmpty,
			int[] rightEmpty, int[] target, int[] direction) {
		// Used by the zigzag shiftAndMarkCells(GridOccupancy); a coordinate of -1 in either empty
		// cell turns that side off.
		this(targetLayout, intersectingViews, config, target);
		mLeftEmptyCell = leftEmpty;
		mRightEmptyCell = rightEmpty;
		mDirection = direction;
		sortConfigurationByCellXY();
	}

	public void addView(View v) {
		mIntersectingViews.add(v);
	}
	
	/**
	 * ArrayList.remove(Object) removes only the first equal entry, and does nothing if the view is
	 * absent.
	 */
	public void removeView(View v) {
		mIntersectingViews.remove(v);
	}

	/**
	 * 如果是shiftOver模式，返回这个外溢空格子位置.
	 * 
	 * @return
	 */
	public int[] getEmptyCellOverShift() {
		// Returns the live array, not a copy; after a zigzag or span-aware shift it holds where
		// the cursor stopped.
		return mEmptyCell;
	}

	/**
	 * 这个view是否位于集群区域内.
	 * 
	 * @param view
	 * @return
	 */
	public boolean isIntersectedView(View view) {
		if (mIntersectedViewRegion == null) {
			DebugLog.w(TAG,
					"mIntersectedViewRegion not initial!");
			return false;
		}
		if (mIntersectedViewRegion.isEmpty()) {
			return false;
		}
		// a view could have multi-span, but shift as just one(cellX, cellY), if
		// any part of this view is in intersected rect, shift it.
		CellAndSpan c = mConfig.map.get(view);
		// If the view has no entry in mConfig.map, c is null and this line throws.
		return mIntersectedViewRegion.contains(c.cellX, c.cellY);
	}

	/** 摞起来，往回缩，不留空格. */
	public void shiftAndMarkCells(boolean left, int shiftX, GridOccupancy occupied) {
		// With a zero shift the do-while below would never move the cell, so it would loop for as
		// long as that cell stayed occupied.
		if (shiftX == 0) return;
		for (View view : mIntersectingViews) {
			CellAndSpan c = mConfig.map.get(view);
			int cellX = c.cellX;
		    int cellY = c.cellY;
		
		    // Steps the view's top-left cell by shiftX, wrapping across rows, until a 1x1 vacant
		    // cell is found. For example, with 4 columns, (0,2) shifted left by 1 gives -1 and
		    // wraps to (3,1).
		    if (left) {
		    	do {
		    		c.cellX -= shiftX;
		            if (c.cellX < 0) {
		                c.cellX = mCellCountX - 1;
		                c.cellY--;
		                if (c.cellY < 0) {
		                    DebugLog.w(TAG, "shiftAndMarkCells cellY will out of range! c = " + c);
		                    break;
		                }
		            }
		            //move to left cell.
		        } while (!occupied.isRegionVacant(c.cellX, c.cellY, 1, 1));
		    } else {
		    	do {
		            c.cellX += shiftX;
		            if (c.cellX > (mCellCountX - 1)) {
		                c.cellX = 0;
		                c.cellY++;
		                if (c.cellY > (mCellCountY - 1)) {
		                    DebugLog.w(TAG, "shiftAndMarkCells cellY will out of range! c = " + c);
		                    break;
		                }
		            }
		          //move to right cell.
		        } while (!occupied.isRegionVacant(c.cellX, c.cellY, 1, 1));
		    }
		    DebugLog.debugDrag(TAG,
					"shiftAndMarkCells -- end. shift " + ((ItemInfo) view.getTag()).title + ", from (" + cellX + ", " + cellY + "), to " + c);
		    // A view pushed past the first or last row is left with that out-of-range cell and is
		    // not marked.
		    if (c.cellY >= 0 && c.cellY <= (mCellCountY - 1)) {
		    	occupied.markCells(c, true);
		    }
		    
		}
	}

	/**
	 * 新的shiftAndMarkCells函数，z字形模式.
	 * @param gridOccupancy
	 */
	public void shiftAndMarkCells(GridOccupancy gridOccupancy) {
		// Row-major index of the target. For example, with 4 columns, target (1,2) gives 9.
		int targetIndex = mTargetCell[0] + mTargetCell[1] * mCellCountX;
		//向左拖，左半边开始向左空间挤压，不超过右半边.
		mEmptyCell = mLeftEmptyCell;
		if (mEmptyCell[0] != -1 && mEmptyCell[1] != -1) {
			int endIndex;
			// In the 9 example, dragging leftward lets views up to index 9 move left; any other
			// direction stops at 8.
			if (mDirection[0] < 0) {
				endIndex = targetIndex;
			} else {
				endIndex = targetIndex - 1;
			}
			
			DebugLog.d(TAG,
					"shiftAndMarkCells -- move left, endIndex = " + endIndex );
			
			for (View view : mIntersectingViews) {
				CellAndSpan c = mConfig.map.get(view);
				int index = c.cellX + c.cellY * mCellCountX;
				// The loop ends at the first view past endIndex, so it moves only the leading run
				// of the list in its stored order.
				if (index > endIndex) {
					break;
				}
				DebugLog.d(TAG, "shiftAndMarkCells -- shift " + ((ItemInfo) view.getTag()).title
						+ ", from [" + c.cellX + ", " + c.cellY + "], left to "
						+ Arrays.toString(mEmptyCell));
				c.cellX = mEmptyCell[0];
				c.cellY = mEmptyCell[1];
				if (c.cellY >= 0 && c.cellY <= (mCellCountY - 1)) {
					gridOccupancy.markCells(c, true);
				}

				// After filling the cursor cell, moves the cursor forward row by row to the next
				// vacant cell. It gives up after the last row, and the next view then lands out of
				// range and is not marked.
				while (!gridOccupancy.isRegionVacant(mEmptyCell[0], mEmptyCell[1], 1,
						1)) {
					//recycle find empty.
					mEmptyCell[0] = mEmptyCell[0] + 1;
					if (mEmptyCell[0] >= mCellCountX) {
						mEmptyCell[0] = 0;
						mEmptyCell[1] = mEmptyCell[1] + 1;
					}
					if (mEmptyCell[1] > (mCellCountY - 1)) {
						DebugLog.w(TAG,
								"shiftAndMarkCells empty will out of range! empty = "
										+ Arrays.toString(mEmptyCell));
						break;
					}
				}
			}
			DebugLog.d(TAG, "shiftAndMarkCells -- move left end, mEmptyCell=" + Arrays.toString(mEmptyCell));
		}

		//右半边开始向右面挤压，不超过左半边.
		if (mRightEmptyCell[0] != -1 && mRightEmptyCell[1] != -1) {
			// Copied so the right-hand cursor can move without changing mRightEmptyCell.
			int[] empty = {mRightEmptyCell[0], mRightEmptyCell[1]};
			int endIndex = targetIndex;
			// In the 9 example, a leftward drag not in the last column raises the bound to 10, so
			// the view at index 9 is left to the left-hand pass.
			if (mDirection[0] < 0 && mTargetCell[0] != (mCellCountX - 1)) {
				endIndex += 1;
			}
			DebugLog.d(TAG, "shiftAndMarkCells -- move right, endIndex = " + endIndex);
			// Walks from the list end so the views furthest right fill the right-side empty cell
			// first.
			for (int i = mIntersectingViews.size() - 1; i >= 0; i--) {
				View view = mIntersectingViews.get(i);
				CellAndSpan c = mConfig.map.get(view);
				int index = c.cellX + c.cellY * mCellCountX;
				if (index >= endIndex) {
					DebugLog.d(TAG, "shiftAndMarkCells -- shift " + ((ItemInfo) view.getTag()).title
							+ ", from [" + c.cellX + ", " + c.cellY + "], " + "right to "
							+ Arrays.toString(empty));
					c.cellX = empty[0];
					c.cellY = empty[1];
					if (c.cellY >= 0 && c.cellY <= (mCellCountY - 1)) {
						gridOccupancy.markCells(c, true);
					}

					// Moves the cursor backward, wrapping from column 0 to the last column of the
					// row above, and stops below row 0.
					while (!gridOccupancy.isRegionVacant(empty[0], empty[1], 1,
							1)) {
						//recycle find empty.
						empty[0] = empty[0] - 1;
						if (empty[0] < 0) {
							empty[0] = mCellCountX - 1;
							empty[1] = empty[1] - 1;
						}
						if (empty[1] < 0) {
							DebugLog.w(TAG,
									"shiftAndMarkCells empty will out of range! empty = "
											+ Arrays.toString(empty));
							break;
						}
					}
				} else {
					break;
				}
			}
			DebugLog.d(TAG, "shiftAndMarkCells -- move right end, mEmptyCell=" + Arrays.toString(empty));
		}
	}

	/** 摞起来，往回缩，不留空格. 比第一个函数多了参数：依赖图标的span*/
	public void shiftAndMarkCells(GridOccupancy gridOccupancy, int spanX, int spanY) {
		if (mIntersectingViews.isEmpty()) {
			return;
		}
		// Unlike the constructors, this sorts the cluster list itself, so both loops below see
		// views in row-major order.
		Collections.sort(mIntersectingViews, new CellXYPositionComparator());

		// Cells the dragged item will cover. Rect.contains treats right and bottom as exclusive,
		// so exactly spanX by spanY cells are skipped.
		Rect exclude = new Rect(mTargetCell[0], mTargetCell[1], mTargetCell[0] + spanX,
				mTargetCell[1] + spanY);

		// Packs toward the empty cell. For example, empty (0,1) and target (2,1) share a row with
		// the target further right, so views shift left.
		boolean shiftLeft = mTargetCell[1] > mEmptyCell[1]
				|| (mTargetCell[1] == mEmptyCell[1] && mTargetCell[0] > mEmptyCell[0]);
		if (shiftLeft) {
			//向左拖，向左空间挤压.
			for (View view : mIntersectingViews) {
				CellAndSpan c = mConfig.map.get(view);
				DebugLog.d(TAG,
						"shiftAndMarkCells -- shift " + ((ItemInfo) view.getTag()).title + ", from ["
								+ c.cellX + ", " + c.cellY + "], left to "
								+ Arrays.toString(mEmptyCell));
				c.cellX = mEmptyCell[0];
				c.cellY = mEmptyCell[1];
				// Unlike the zigzag variant, the row range is not checked before marking here.
				gridOccupancy.markCells(c, true);

				// The cursor skips both occupied cells and cells inside the target footprint
				// before the next view is placed.
				while (exclude.contains(mEmptyCell[0], mEmptyCell[1])
						|| !gridOccupancy.isRegionVacant(mEmptyCell[0], mEmptyCell[1], 1,
								1)) {
					//recycle find empty.
					mEmptyCell[0] = mEmptyCell[0] + 1;
					if (mEmptyCell[0] >= mCellCountX) {
						mEmptyCell[0] = 0;
						mEmptyCell[1] = mEmptyCell[1] + 1;
					}
					if (mEmptyCell[1] > (mCellCountY - 1)) {
						DebugLog.w(TAG,
								"shiftAndMarkCells empty will out of range! empty = "
										+ Arrays.toString(mEmptyCell));
						break;
					}
				}
			}
		} else {
			//向右拖，向右空间挤压.
			for (int i = mIntersectingViews.size() - 1; i >= 0; i--) {
				View view = mIntersectingViews.get(i);
				CellAndSpan c = mConfig.map.get(view);
				DebugLog.d(TAG,
						"shiftAndMarkCells -- shift " + ((ItemInfo) view.getTag()).title + ", from ["
								+ c.cellX + ", " + c.cellY + "], right to "
								+ Arrays.toString(mEmptyCell));
				c.cellX = mEmptyCell[0];
				c.cellY = mEmptyCell[1];

				gridOccupancy.markCells(c, true);

				while (exclude.contains(mEmptyCell[0], mEmptyCell[1])
						|| !gridOccupancy.isRegionVacant(mEmptyCell[0], mEmptyCell[1], 1,
								1)) {
					//recycle find empty.
					mEmptyCell[0] = mEmptyCell[0] - 1;
					if (mEmptyCell[0] < 0) {
						mEmptyCell[0] = mCellCountX - 1;
						mEmptyCell[1] = mEmptyCell[1] - 1;
					}
					if (mEmptyCell[1] < 0) {
						DebugLog.w(TAG,
								"shiftAndMarkCells empty will out of range! empty = "
										+ Arrays.toString(mEmptyCell));
						break;
					}
				}
			}
		}
	}

	public void sortConfigurationByCellXY() {
		// Sorts the configuration's sortedViews list, not mIntersectingViews.
		Collections.sort(mConfig.sortedViews, new CellXYPositionComparator());
	}

	class CellXYPositionComparator implements Comparator<View> {
		@Override
		public int compare(View a, View b) {

			CellAndSpan ac = mConfig.map.get(a);
			CellAndSpan bc = mConfig.map.get(b);

			// Orders by row, then by column. For example, (3,0) comes before (0,1) because 0 - 1
			// is negative.
			return ac.cellY == bc.cellY ? ac.cellX - bc.cellX : ac.cellY - bc.cellY;

		}

	}

	abstract Region resetViewClusterRegion(int[] target, int[] shift, int[] direction,
			boolean scrollToNextPage);

	abstract Region resetViewClusterRegion(int[] target, int[] shift, int[] direction,
			int[] emptyCell);

	public void removeInterestsViews(List<View> views) {
		// Does nothing when the cluster list is null or empty; otherwise removes the first
		// occurrence of each given view.
		if (mIntersectingViews!=null && mIntersectingViews.size()>0) {
			for (View view : views) {
				mIntersectingViews.remove(view);
			}
		}
	}
}
