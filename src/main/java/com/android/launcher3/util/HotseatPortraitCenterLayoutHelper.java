/*
 * Keeps the portrait hotseat's icon row centred, with one cell per icon, while items are dragged
 * onto, along and off it, by resizing the cell grid and animating the hotseat's left and right
 * padding. onDragOver and onDragExit pick one of four modes. Each mode has a lazily built
 * AnimPositionCallBacks that receives an AnimObject snapshot of the views, the target cell and the
 * old and new padding. Its update step interpolates the padding and shifts each view's animX, and
 * its end step rewrites cellX values, rebuilds the occupancy grid through updateGridSize and lays
 * the container out at its final width. isMoving polls every callback so onDragEnd returns early
 * while one runs, and finishAnimation sets mWillEndDrag so the widening and re-entry modes finish
 * at once. After a drag, dealErrorState calls checkCellXAndPos to make cellX match pixel positions
 * and split shared cells, then checkSize to repack, recentre and sync the DB.
 */
package com.android.launcher3.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorHotseat;
import com.android.launcher3.DropTarget;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Relies on inherited state it never declares: mHotseat, mShortcutsAndWidgets, mLauncher,
 * mDragModeType, mValueAnimator, mDropTarget, mNeedForceRunOnDragEnd and mCheckSizeAnimCallBacks,
 * plus the DRAG_MODE_* constants that record which reshaping is under way.
 */
public class HotseatPortraitCenterLayoutHelper extends HotseatCenterLayoutHelper {
    private static final String TAG = "HotseatPortraitCenterLayoutHelper";
    /**
     * Icon count the occupancy cache was last built for; it starts at 0, so the first
     * initGridOccupancyArray call builds the cache whenever numHotseatIcons is above 0.
     */
    private int mPreNumHotseatIcons;
    /**
     * Set only by finishAnimation and cleared at drag end; while set, TO_IN and TO_OUT_TO_IN apply
     * their end state at once and ignore the folder-merge test, and TO_OUT does nothing.
     */
    private boolean mWillEndDrag = false;
    /**
     * True from drag start or any drag callback until onDragEnd completes; while true,
     * canCheckErrorState reports false.
     */
    private boolean mIsDragging = false;
    /**
     * Tells onDragEnd whether the hotseat took part in the drag; if not, the repair and DB pass is
     * skipped.
     */
    private boolean mHasDragOverHotseat = false;
    /**
     * One callback object per drag mode, built on first use and reused across drags; each keeps
     * only the AnimObject from its latest setAnimObjectData call, and isMoving polls all of them.
     */
    private AnimPositionCallBacks mTypeToInAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToOutAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToInToOutAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToOutToInAnimPositionCallBacks;
    /**
     * Reused two-element buffer for the drag view's visual centre, overwritten on each
     * getDragViewVisualCenterX call.
     */
    private float[] mDragViewVisualCenter = new float[2];
    /**
     * Cache of one-row occupancy grids where index k is k + 1 cells wide, so updateGridSize can
     * reuse mOccupieds[countX - 1] instead of allocating; mTmpOccupieds mirrors it for the
     * temporary grid.
     */
    private GridOccupancy[] mOccupieds;
    private GridOccupancy[] mTmpOccupieds;
    /**
     * Vertical padding reapplied on every setPadding call here, so the animations change only the
     * left and right padding; updateCommonPadding keeps it current.
     */
    private int mCommonTop;
    private int mCommonBottom;

    /**
     * Reads the hotseat's top and bottom padding before any animation rewrites it, then sizes the
     * occupancy cache.
     */
    public HotseatPortraitCenterLayoutHelper(Context context, ColorHotseat hotseat) {
        super(context, hotseat);
        mCommonTop = mHotseat.getPaddingTop();
        mCommonBottom = mHotseat.getPaddingBottom();
        initGridOccupancyArray();
    }

    /**
     * Rebuilds the cache only when the icon count changed, so repeated resets keep the same grid
     * objects. With 5 hotseat icons it makes grids 1, 2, 3, 4 and 5 cells wide, each one row high.
     */
    private void initGridOccupancyArray() {
        InvariantDeviceProfile idp = mLauncher.getDeviceProfile().inv;
        if (mPreNumHotseatIcons == idp.numHotseatIcons) {
            return;
        }
        mPreNumHotseatIcons = idp.numHotseatIcons;
        mOccupieds = new GridOccupancy[idp.numHotseatIcons];
        mTmpOccupieds = new GridOccupancy[idp.numHotseatIcons];
        for (int i = 0; i < idp.numHotseatIcons; i++) {
            mOccupieds[i] = new GridOccupancy((i + 1), 1);
            mTmpOccupieds[i] = new GridOccupancy((i + 1), 1);
        }
    }

    /**
     * Re-runs the cache check so a changed icon count takes effect on the next grid resize.
     */
    @Override
    public void resetLayout() {
        DebugLog.debug(TAG, "resetLayout");
        initGridOccupancyArray();
    }

    /**
     * Starts a drag with fresh flags and stores the drag object as mDropTarget.
     */
    @Override
    public void initDragState(DropTarget.DragObject dragObject) {
        if (dragObject != null) {
            DebugLog.debug(TAG, "initDragState: " + dragObject.dragInfo);
        }
        mIsDragging = true;
        // mWillEndDrag false and DRAG_MODE_NONE mark a fresh drag with no shift mode chosen yet.
        mWillEndDrag = false;
        mDragModeType = DRAG_MODE_NONE;
        // Set here as well as in onDragOver, so onDragEnd runs the repair pass for any drag
        // started through this method, even if no onDragOver call follows.
        mHasDragOverHotseat = true;
        mDropTarget = dragObject;
        checkHotseatHeightAndWidth();
        printHotseatDataState(mShortcutsAndWidgets);
    }

    @Override
    protected ValueAnimator animateHotseatPadding(AnimPositionCallBacks callBacks) {
        ValueAnimator valueAnimator = super.animateHotseatPadding(callBacks);
        // Keeps the animator only for the two runs finishAnimation can cancel: TypeToIn in
        // DRAG_MODE_TO_IN and OutToIn in DRAG_MODE_TO_OUT_TO_IN.
        if (callBacks == mTypeToInAnimPositionCallBacks && mDragModeType == DRAG_MODE_TO_IN) {
            mValueAnimator = valueAnimator;
        }
        if (callBacks == mTypeToOutToInAnimPositionCallBacks
                && mDragModeType == DRAG_MODE_TO_OUT_TO_IN) {
            mValueAnimator = valueAnimator;
        }
        return valueAnimator;
    }

    /**
     * If any mode's callback is still animating and force is false, only mNeedForceRunOnDragEnd is
     * set and every drag flag stays as it was. Otherwise the finishing state and the kept animator
     * are cleared first, and the layout is repaired only if the hotseat saw the drag.
     */
    @Override
    public void onDragEnd(boolean force) {
        if (isMoving() && !force) {
            mNeedForceRunOnDragEnd = true;
            DebugLog.debug(TAG, "onDragEnd -- return");
            return;
        }
        mWillEndDrag = false;
        mNeedForceRunOnDragEnd = false;
        mValueAnimator = null;
        if (!mHasDragOverHotseat) {
            mIsDragging = false;
            return;
        }
        // Cleared before the repair, so a second onDragEnd for the same drag leaves at the
        // mHasDragOverHotseat check.
        mHasDragOverHotseat = false;
        printDBHotseatData();
        DebugLog.debug(TAG, "onDragEnd -- orderIconsFree:  " + LayoutUtilsManager.getLayoutUtils().orderIconsFree());
        // Repair runs with animation and DB update both enabled; the mode returns to
        // DRAG_MODE_NONE afterwards.
        boolean shouldOrderIcons = true;
        dealErrorState(shouldOrderIcons, true);
        mDragModeType = DRAG_MODE_NONE;
        mIsDragging = false;
        mDropTarget = null;
    }

    /**
     * Repairs cellX values first, because checkSize packs views by those values; the first
     * argument decides whether checkSize animates. When checkSize did not start a resize, the DB
     * sync runs here; when it did, the check-size end callback syncs instead, since needUpdate is
     * passed through to it.
     */
    public void dealErrorState(boolean fromChangeModeActivity, boolean needUpdate) {
        checkCellXAndPos();
        boolean start = checkSize(fromChangeModeActivity, needUpdate);
        if (needUpdate && !start) {
            checkHotseatItemDataAndUpdateDB();
        }
    }

    /**
     * Error checks are blocked while any mode is animating, a drag is under way or the workspace
     * is still loading.
     */
    @Override
    protected boolean canCheckErrorState() {
        return !isMoving() && !mIsDragging
                && (!mLauncher.isWorkspaceLoading());
    }

    /**
     * Resizes the icon row to exactly childCount cells and recentres it. Returns false when there
     * are no children or the row is already right, and true once the resize callback was started
     * or run, which tells dealErrorState that the DB sync is taken care of.
     */
    public boolean checkSize(boolean anim, boolean updateDb) {
        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        if (shortcutsAndWidgets == null) {
            return false;
        }
        int childCount = shortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            return false;
        }
        // Target width is one cell per child, and a container within 30 px of it counts as sized.
        // For example cellWidth 100, 3 children and width 310 give |310 - 300| = 10, under the
        // limit.
        int width = mHotseat.getCellWidth() * childCount;
        int disX = 30;
        if (Math.abs(shortcutsAndWidgets.getWidth() - width) < disX) {
            // At the right width, a highest cellX below childCount means cells 0 to childCount - 1
            // are all filled, so nothing changes. Cells 0, 1, 3 with 3 children leave a gap, and
            // the row is repacked without animation.
            if (!checkSameSizeButNoIncrease(mShortcutsAndWidgets)) {
                DebugLog.debug(TAG, " Increase ShortcutAndWidgetContainer Width: " + shortcutsAndWidgets.getWidth() +
                        " targetWidth: " + width + " childCount: " + childCount);
                return false;
            } else {
                DebugLog.debug(TAG, " NoIncrease ShortcutAndWidgetContainer Width: " + shortcutsAndWidgets.getWidth() +
                        " targetWidth: " + width + " childCount: " + childCount);
                anim = false;
            }
        }
        DebugLog.debug(TAG, " checkSize : ShortcutAndWidgetContainer Width: " + shortcutsAndWidgets.getWidth() +
                " targetWidth: " + width + " childCount: " + childCount + " needAnim: " + anim);
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        // Views packed in rising cellX order with no gaps, so each array index becomes the new
        // cellX in onAnimationEnd.
        View[] views = getViewsOrderByCellX(originalViews, getNumHotseatIcons(), shortcutsAndWidgets);
        commonAnimPositionCallBacks();
        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        // Side padding that centres the target width against the current one: hotseat 1080, target
        // 400 and container 500 give newDistance 340 and oldDistance 290.
        int newDistance = (hotseatWidth - width) / 2;
        int oldDistance = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
        // Used as the animation's target cell: views at or past it start one cell to the right and
        // slide left into place.
        int emptyPostionCellX = getEmptyCellXYInShortcutsAndWidgets(mShortcutsAndWidgets);
        mCheckSizeAnimCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, views,
                emptyPostionCellX, null, hotseatWidth, newDistance, oldDistance, width, updateDb));
        // Without animation the end callback runs synchronously, so the new cells and padding are
        // in place when checkSize returns.
        if (anim) {
            animateHotseatPadding(mCheckSizeAnimCallBacks);
        } else {
            mCheckSizeAnimCallBacks.onAnimationEnd();
        }
        return true;
    }

    /**
     * Records the vertical padding the base class computed, so later horizontal padding changes
     * keep it.
     */
    @Override
    protected void updateCommonPadding(Rect padding) {
        DebugLog.debug(TAG, "updateCommonPadding -- mDragModeType: " + mDragModeType + " mCommonTop: " + mCommonTop + " mCommonBottom: " + mCommonBottom
                + " rect.top: " + padding.top +" rect.bottom: " + padding.bottom  + " getPaddingTop: " + mHotseat.getPaddingTop()
                + " getPaddingBottom: " + mHotseat.getPaddingBottom());
        mCommonTop = padding.top;
        mCommonBottom = padding.bottom;
    }

    /**
     * Creates the check-size callback once; every checkSize call only swaps in a new AnimObject.
     */
    private void commonAnimPositionCallBacks() {
        if (mCheckSizeAnimCallBacks == null) {
            mCheckSizeAnimCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
                    // Padding moves linearly from old to new: fraction 0.5 with old 290 and new
                    // 340 gives 315.
                    int animVaule = (int) (((1 - fraction) * mAnimObjectData.mOldDistance)
                            + (mAnimObjectData.mNewDistance * fraction));
                    // The row grows or shrinks on both sides, so the total width change is twice
                    // the one-side padding change; 290 to 340 at fraction 1 gives 100, one cell
                    // when cellWidth is 100.
                    int emptyPostionDistance
                            = (int) (fraction * (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance));
                    emptyPostionDistance = Math.abs(2 * emptyPostionDistance);

                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child != null) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                            // Views at or past the target start one cell to the right and slide
                            // left by that distance, closing the gap; earlier views stay on their
                            // own cell.
                            if (i >= mAnimObjectData.mTargetCellX) {
                                lp.animX = ((i + 1) * mHotseat.getCellWidth()) - emptyPostionDistance;
                            } else {
                                lp.animX = i * mHotseat.getCellWidth();
                            }
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(animVaule, mCommonTop, animVaule, mCommonBottom);
                }

                @Override
                public void onAnimationEnd() {
                    // Writes each view's array index as its cellX, resizes the grid to childCount,
                    // then lays the container out at its final width before the optional DB sync.
                    updateViewCellXIncrease(mAnimObjectData.mViews);
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                    mAnimObjectData.mIsMoving = false;
                    if (mAnimObjectData.mNeedUpdateDB) {
                        checkHotseatItemDataAndUpdateDB();
                    }
                }

                @Override
                public void onAnimationCancel() {
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }
            };
        }
    }

    /**
     * True when the highest cellX is at least the child count, which means some lower cell is
     * empty; 3 children at 0, 1, 3 give 3 >= 3.
     */
    private boolean checkSameSizeButNoIncrease(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        int maxX = getMaxCellX(shortcutsAndWidgets);
        return maxX >= shortcutsAndWidgets.getChildCount();
    }

    /**
     * Makes each array index the view's cellX; null slots are skipped, and their index is not
     * given to any other view.
     */
    private void updateViewCellXIncrease(View[] views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view != null) {
                updateCellXYState(view, i);
            }
        }
    }

    /**
     * Derives each child's cell from its pixel x, rounded to the nearest cell, and makes cellX
     * agree with it, then places out-of-range children and splits shared cells. Returns false if
     * nothing was wrong; otherwise resizes the grid to childCount, recentres the padding, requests
     * a layout and returns true.
     */
    public boolean checkCellXAndPos() {
        ShortcutAndWidgetContainer shortcutAndWidgets = mShortcutsAndWidgets;
        if (shortcutAndWidgets == null) {
            return false;
        }
        int childCount = shortcutAndWidgets.getChildCount();
        if (childCount == 0) {
            return false;
        }
        int width = mHotseat.getCellWidth() * childCount;
        boolean[] posState = new boolean[getNumHotseatIcons()];
        View sameView = null;
        ArrayList<View> errorChild = new ArrayList<>();
        printHotseatDataState(shortcutAndWidgets, "checkCellXAndPos");
        boolean isHappenNoEquals = false;
        for (int i = 0; i < childCount; i++) {
            View child = shortcutAndWidgets.getChildAt(i);
            if (child == null) {
                continue;
            }
            ItemInfo info = (ItemInfo) child.getTag();
            CellLayout.LayoutParams cellLayoutLayoutParams = (CellLayout.LayoutParams) child.getLayoutParams();
            // Adding half a cell before dividing rounds to the nearest cell: cellWidth 100 and x
            // 160 give 210 / 100 = 2.
            int willCellx = (cellLayoutLayoutParams.x + mHotseat.getCellWidth() / 2) / mHotseat.getCellWidth();
            // A position past the last hotseat cell cannot be marked in posState, so that child is
            // placed after the loop.
            if (willCellx >= posState.length) {
                errorChild.add(child);
                continue;
            }
            if (willCellx != cellLayoutLayoutParams.cellX || willCellx != info.cellX) {
                DebugLog.debug(TAG, "checkCellXAndPos-willCellx: " + willCellx + " , cellLayoutLayoutParams : " + cellLayoutLayoutParams
                        + " , info: " + info);
                updateCellXYState(child, willCellx);
                isHappenNoEquals = true;
            }
            // A second child on an already marked cell is remembered; when several clash, only the
            // last one found is kept.
            if (posState[willCellx]) {
                sameView = child;
            }
            posState[willCellx] = true;
        }
        boolean happenLpErrorNull = false;
        // Children whose position lies outside the hotseat are moved into the free cells
        if (errorChild.size() > 0) {
            int needPostionStartIndex = 0;
            // Error children take the free cells from the left, in list order; any left over once
            // the free cells run out keep their current cells.
            for (int i = 0; i < posState.length; i++) {
                if (!posState[i] && needPostionStartIndex < errorChild.size()) {
                    posState[i] = true;
                    View errorView = errorChild.get(needPostionStartIndex);
                    updateCellXYState(errorView, i);
                    DebugLog.debug(TAG, "checkCellXAndPos lpError: " + errorChild.get(needPostionStartIndex));
                    needPostionStartIndex++;
                }
            }
            happenLpErrorNull = true;
        }

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < posState.length; i++) {
            str.append(" ").append(posState[i]);
        }
        DebugLog.debug(TAG, "checkCellXAndPos -- isHappenNoEquals : " + isHappenNoEquals + " sameView is null: " +
                (sameView == null) + " getChildCount: " + shortcutAndWidgets.getChildCount() + "posState: " + str);
        if (sameView != null) {
            ItemInfo info = (ItemInfo) sameView.getTag();
            if (info != null) {
                DebugLog.debug(TAG, "checkCellXAndPos -- isHappenNoEquals :" + "title: "
                        + info.title + " container: " + info.container + " id:  " + info.id + "screenId: " + info.screenId + " XY: " + info.cellX + info.cellY
                        + " happenLpError: " + happenLpErrorNull);
            }
        }
        // Nothing mismatched, clashed or fell outside, so the layout is left untouched.
        if (!isHappenNoEquals && sameView == null && !happenLpErrorNull) {
            return false;
        }
        printHotseatDataState(mShortcutsAndWidgets, "checkCellXAndPos - dealHappenSameView - start.");
        dealHappenSameView(sameView, posState);
        printHotseatDataState(mShortcutsAndWidgets, "checkCellXAndPos - dealHappenSameView - end.");
        View[] originalViews = getOriginalViews(shortcutAndWidgets);
        updateGridSize(originalViews, childCount);
        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        int disX = 2;
        // Centres the row with 2 px removed before halving: hotseat 1080 and width 400 give (1080
        // - 400 - 2) / 2 = 339 on each side.
        int padding = (hotseatWidth - width - disX) / 2;
        mHotseat.setPadding(padding, mCommonTop, padding, mCommonBottom);
        mShortcutsAndWidgets.requestLayout();
        return true;
    }

    /**
     * Resolves two children sharing the same cell.
     */
    private void dealHappenSameView(View sameView, boolean[] posState) {
        if (sameView == null) {
            return;
        }
        // unUseCount counts marked cells in posState; if it equals the child count, each child
        // already has its own cell and nothing moves.
        int unUseCount = 0;
        for (int i = 0; i < posState.length; i++) {
            if (posState[i]) {
                unUseCount++;
            }
        }
        if (unUseCount == mShortcutsAndWidgets.getChildCount()) {
            return;
        }
        // Exactly one child lacks a cell. sameView moves to the first free cell unless that is the
        // last child slot: 4 children at 0, 1, 1, 3 leave cell 2 free, which is not 3, so sameView
        // moves to 2.
        if (mShortcutsAndWidgets.getChildCount() - unUseCount == 1) {
            ItemInfo sameViewInfo = (ItemInfo) sameView.getTag();
            int sameViewCurInCellx = sameViewInfo.cellX;
            // A negative cellX gives no reference point for the shift, so nothing changes.
            if (sameViewCurInCellx < 0) {
                return;
            }
            int postionIndex = -1;
            for (int i = 0; i < posState.length; i++) {
                if (!posState[i]) {
                    postionIndex = i;
                    break;
                }
            }

            if (postionIndex != mShortcutsAndWidgets.getChildCount() - 1) {
                updateCellXYState(sameView, postionIndex);
                return;
            }
            // The free cell is the last one: shift the following children right by one
            for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
                View shortcutChild = mShortcutsAndWidgets.getChildAt(i);
                if (shortcutChild == null) {
                    continue;
                }
                ItemInfo info = (ItemInfo) shortcutChild.getTag();
                if (info == null) {
                    continue;
                }
                if (info.cellX > sameViewCurInCellx) {
                    updateCellXYState(shortcutChild, info.cellX + 1);
                } else if (info.cellX == sameViewCurInCellx) {
                    if (sameView != shortcutChild) {
                        updateCellXYState(shortcutChild, info.cellX + 1);
                    }
                }
            }
        } else {
            // Two or more children lack cells, so each child's cellX is reset to its child index,
            // which gives distinct cells 0 to count - 1.
            for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
                View shortcutChild = mShortcutsAndWidgets.getChildAt(i);
                if (shortcutChild == null) {
                    continue;
                }
                ItemInfo info = (ItemInfo) shortcutChild.getTag();
                if (info == null) {
                    continue;
                }
                updateCellXYState(shortcutChild, i);
            }
        }
    }

    /**
     * Sets the centring padding with the same 2 px rule as checkCellXAndPos, then lays the
     * container out directly at the hotseat x plus that padding and the given width, keeping its
     * top and bottom.
     */
    private void updateShortcutsAndWidgetsWidthAndHotSeatPadding(int resultLayoutWidth) {
        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        int disX = 2;
        int padding = (hotseatWidth - resultLayoutWidth - disX) / 2;
        mHotseat.setPadding(padding, mCommonTop, padding, mCommonBottom);
        mShortcutsAndWidgets.layout((int) mHotseat.getX() + padding, mShortcutsAndWidgets.getTop(),
                (int) mHotseat.getX() + padding + resultLayoutWidth, mShortcutsAndWidgets.getBottom());
    }

    /**
     * Non-forced resize: nothing happens when the grid already has countX columns.
     */
    private boolean updateGridSize(View[] views, int countX) {
        return updateGridSize(views, countX, false);
    }

    /**
     * Skipped when the grid already has countX columns or countX is 0, unless forceSet. Clears and
     * reuses the cached grids at index countX - 1; a countX at or above the cache length gets new
     * grids. Each view's span is marked from its ItemInfo, so cellX values must be final before
     * this runs. The grids then go to the hotseat without a layout request.
     */
    @Override
    public boolean updateGridSize(View[] views, int countX, boolean forceSet) {
        if (!forceSet && (mHotseat.getCountX() == countX || countX == 0)) {
            return false;
        }
        DebugLog.debug(TAG, "updateGridSize - mHotseat.getCountX(): " + mHotseat.getCountX() + " countX: " + countX);

        GridOccupancy mTmpOccupied;
        GridOccupancy mOccupied;
        if (countX >= mOccupieds.length) {
            mOccupied = new GridOccupancy(countX, 1);
            mTmpOccupied = new GridOccupancy(countX, 1);
        } else {
            mOccupied = mOccupieds[countX - 1];
            mTmpOccupied = mTmpOccupieds[countX - 1];
            mOccupied.clear();
            mTmpOccupied.clear();
        }
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                View view = views[i];
                if (view != null) {
                    ItemInfo info = (ItemInfo) view.getTag();
                    mOccupied.markCells(info.cellX, info.cellY, info.spanX, info.spanY, true);
                    mTmpOccupied.markCells(info.cellX, info.cellY, info.spanX, info.spanY, true);
                }
            }
        }
        printHotseatDataState(views);
        printGridOccupancy(mOccupied);
        printGridOccupancy(mTmpOccupied);
        updateScreenState(countX);
        mHotseat.updateGridSizeWithoutRequestLayout(countX, 1, mOccupied, mTmpOccupied);
        return true;
    }

    /**
     * Highest info.cellX among the children; 0 when there are none, and negative values never
     * raise it.
     */
    private int getMaxCellX(ShortcutAndWidgetContainer shortcutAndWidgets) {
        int maxX = 0;
        for (int i = 0; i < shortcutAndWidgets.getChildCount(); i++) {
            View child = shortcutAndWidgets.getChildAt(i);
            if (child != null) {
                ItemInfo info = (ItemInfo) child.getTag();
                if (maxX < info.cellX) {
                    maxX = info.cellX;
                }
            }
        }
        return maxX;
    }


    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * True while any of the five callbacks reports moving; a callback not built yet counts as
     * idle.
     */
    public boolean isMoving() {
        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            DebugLog.debug(TAG, "mTypeToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToInToOutAnimPositionCallBacks != null && mTypeToInToOutAnimPositionCallBacks.isMoving()) {
            DebugLog.debug(TAG, "mTypeToInToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()) {
            DebugLog.debug(TAG, "mTypeToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()) {
            DebugLog.debug(TAG, "mTypeToOutToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mCheckSizeAnimCallBacks != null && mCheckSizeAnimCallBacks.isMoving()) {
            DebugLog.debug(TAG, "mCheckSizeAnimCallBacks isMoving");
            return true;
        }
        DebugLog.debug(TAG, "isMoving -- false");
        return false;
    }

    /**
     * First view on cellX whose tag is not the dragged item's info, so a hotseat item being
     * dragged is left out; null if there is none.
     */
    private View getChildeViewByCellxFilterDragobject(int cellX, View[] views, DropTarget.DragObject dragObject) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] == null) {
                continue;
            }
            ItemInfo info = (ItemInfo) views[i].getTag();
            if (info.cellX == cellX && dragObject.dragInfo != info) {
                return views[i];
            }
        }
        return null;
    }


    /**
     * First view whose info.cellX equals cellX, or null, which the callers treat as an empty cell.
     */
    private View getChildeViewByCellx(int cellX, View[] views) {

        for (int i = 0; i < views.length; i++) {
            View child = views[i];
            if (child == null) {
                continue;
            }
            ItemInfo info = (ItemInfo) child.getTag();
            if (info.cellX == cellX) {
                return child;
            }
        }
        return null;
    }

    /**
     * Entering is handled as the first drag-over, so the row reshapes right away.
     */
    @Override
    public boolean onDragEnter(DropTarget.DragObject dragObject) {
        DebugLog.debug(TAG, "onDragEnter");
        return onDragOver(dragObject);
    }

    @Override
    public boolean onDragOver(DropTarget.DragObject dragObject) {
        DebugLog.debug(TAG, "onDragOver");
        // Set on every move, so onDragEnd runs the repair pass and error checks stay blocked.
        mHasDragOverHotseat = true;
        mIsDragging = true;
        // An item from outside the hotseat opens a gap (DRAG_MODE_TO_IN). A hotseat item dragged
        // within it moves its gap (DRAG_MODE_TO_OUT_TO_IN).
        if (!isDragViewOfHotseat(dragObject)) {
            return resetShortcutsLayoutWidthTypeToIn(dragObject);
        } else {
            return resetShortCutsLayoutWidthTypeToOutToIn(dragObject);
        }
    }

    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        DebugLog.debug(TAG, "onDragExit");
        // Stays true after exit, so error checks remain blocked until onDragEnd.
        mIsDragging = true;
        boolean isPointInSelfOverHotseat = isPointInSelfOverHotseat(dragObject);
        boolean isDragViewOfHotseat = isDragViewOfHotseat(dragObject);
        // Only a hotseat item whose point has left the hotseat closes its own cell (DRAG_MODE_TO_OUT).
        // An outside item leaving closes the gap it opened (DRAG_MODE_TO_IN_TO_OUT). Other cases change nothing.
        if (isDragViewOfHotseat || isPointInSelfOverHotseat) {
            if (isDragViewOfHotseat && !isPointInSelfOverHotseat) {
                resetShortCutsLayoutWidthTypeToOut(dragObject);
            }
        } else {
            resetShortCutsLayoutWidthTypeToInToOut(dragObject);
        }
    }

    /**
     * Packs views into an array of length countX in rising cellX order, one per cellX from 0 to
     * the highest. Cells 0, 2, 3 give [v0, v2, v3, null, ...]; if two views share a cellX, only
     * the first found is kept.
     */
    private View[] getViewsOrderByCellX(View[] originalViews, int countX, ShortcutAndWidgetContainer shortcutsAndWidgets) {
        int maxX = getMaxCellX(shortcutsAndWidgets);
        View[] views = new View[countX];
        int postionIndex = 0;
        for (int i = 0; i <= maxX; i++) {
            View child = getChildeViewByCellx(i, originalViews);
            if (child != null) {
                views[postionIndex] = child;
                postionIndex++;
            }

        }
        return views;
    }

    /**
     * Same packing with the dragged item left out, so the remaining views close up around its
     * cell.
     */
    private View[] getViewsOrderByCellXWithoutDragObject(View[] originalViews, int countX, ShortcutAndWidgetContainer shortcutsAndWidgets, DropTarget.DragObject dragObject) {
        int maxX = getMaxCellX(shortcutsAndWidgets);
        View[] views = new View[countX];
        int postionIndex = 0;
        for (int i = 0; i <= maxX; i++) {
            View child = getChildeViewByCellxFilterDragobject(i, originalViews, dragObject);
            if (child != null) {
                views[postionIndex] = child;
                postionIndex++;
            }

        }
        return views;
    }

    /**
     * Maps the drag view's visual centre into the hotseat's coordinates, adds the hotseat x and
     * returns only the x part.
     */
    private float getDragViewVisualCenterX(DropTarget.DragObject dragObject) {
        mDragViewVisualCenter = dragObject.getVisualCenter(mDragViewVisualCenter);
        mLauncher.getWorkspace().mapPointFromDropLayout(mHotseat, mDragViewVisualCenter);
        return mDragViewVisualCenter[0] + mHotseat.getX();
    }

    /**
     * Returns whether the drag centre is within folder-creation distance of any of the first
     * childCountWillCalculate cell centres, together with the cell index the drag centre would be
     * inserted at.
     */
    private Pair<Boolean, Integer> getTargetCellxAndCanMergeFold(ShortcutAndWidgetContainer shortcutsAndWidgets,
                                                                 int childCountWillCalculate,
                                                                 DropTarget.DragObject dragObject) {
        Boolean mergeFold = false;
        float maxDistance = mLauncher.getWorkspace().getMaxDistanceForFolderCreation(mHotseat);
        // calculate insert position
        int cellWidth = mHotseat.getCellWidth();
        float[] cellCenterXs = new float[childCountWillCalculate];
        ArrayList<Float> list = new ArrayList<>();
        float dragViewCenterVisualX = getDragViewVisualCenterX(dragObject);
        for (int i = 0; i < childCountWillCalculate; i++) {
            // Cell i's centre is the container x plus (2i + 1) half cells; with x 290 and
            // cellWidth 100 the centres are 340, 440 and 540.
            cellCenterXs[i] = shortcutsAndWidgets.getX() + (i * 2 + 1) * cellWidth / 2;
            list.add(cellCenterXs[i]);
        }
        for (int i = 0; i < childCountWillCalculate; i++) {
            float distance = cellCenterXs[i];
            boolean canCalculateMerge = (distance + maxDistance >= dragViewCenterVisualX
                    && distance - maxDistance <= dragViewCenterVisualX);
            if (canCalculateMerge) {
                mergeFold = true;
            }
        }
        // Sorting the drag centre in with the cell centres makes its index the number of centres
        // left of it: 400 among 340, 440, 540 gives 1. The value is always in the list, so the
        // index is never -1.
        list.add(dragViewCenterVisualX);
        Collections.sort(list);
        int willCellx = list.indexOf(dragViewCenterVisualX);
        return new Pair<>(mergeFold, willCellx);
    }

    /**
     * type to out
     */
    private boolean resetShortCutsLayoutWidthTypeToOut(final DropTarget.DragObject dragObject) {
        if (mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()) {
            return true;
        }
        if (mWillEndDrag) {
            return true;
        }
        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        int childCount = shortcutsAndWidgets.getChildCount();
        if (childCount == 1) {
            return true;
        }
        int resultChildCount = childCount - 1;
        int width = mHotseat.getCellWidth() * resultChildCount;
        int disX = 30;
        // Width already within 30 px of the narrower target, so the shrink has run before.
        if (Math.abs(shortcutsAndWidgets.getWidth() - width) < disX) {
            return false;
        }

        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);
        //get maxCellX find cellX View
        HashMap<Integer, View> map = new HashMap<>();
        // Keys each remaining child by the cell its pixel x rounds to, skipping the dragged item;
        // a later child on the same cell replaces an earlier one.
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (child != null && child.getTag() != dragObject.dragInfo) {
                CellLayout.LayoutParams cellLayoutLayoutParams = (CellLayout.LayoutParams) child.getLayoutParams();
                int postionIndex = (cellLayoutLayoutParams.x + mHotseat.getCellWidth() / 2) / mHotseat.getCellWidth();
                map.put(postionIndex, child);
            }
        }
        int maxCellX = 0;
        // Highest occupied cell below childCount; views keep their own cell as index, so empty
        // cells stay null in the array.
        for (int i = 0; i < childCount; i++) {
            if (map.get(i) != null) {
                maxCellX = i;
            }
        }
        View[] views = new View[getNumHotseatIcons()];
        for (int i = 0; i <= maxCellX; i++) {
            if (map.get(i) != null) {
                views[i] = map.get(i);
            }
        }
        int targetPostionIndex = -1;
        // The loop keeps overwriting, so the target is the highest free cell below childCount; 4
        // children with the others at 0, 1, 3 give 2.
        for (int i = 0; i < childCount; i++) {
            if (map.get(i) == null) {
                targetPostionIndex = i;
            }
        }
        if (targetPostionIndex == -1) {
            return false;
        }
        DebugLog.debug(TAG, "resetShortCutsLayoutWidthTypeToOut -- mDragModeType" + mDragModeType + " targetWidth: " + width +
                " ShortcutAndWidgetContainerWidth: " + shortcutsAndWidgets.getWidth() + "getCellWidth: " + mHotseat.getCellWidth() + "childCount: " + childCount);
        printHotseatDataState(views);
        initTypeToOutAnimListener();
        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        int newDistance = (hotseatWidth - width) / 2;
        int oldDistance = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
        // animateHotseatPadding keeps no animator for this mode, so finishAnimation cannot cancel
        // a TO_OUT run.
        mDragModeType = DRAG_MODE_TO_OUT;
        mTypeToOutAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount,
                originalViews, views, targetPostionIndex,
                dragObject, hotseatWidth, newDistance, oldDistance, width));
        animateHotseatPadding(mTypeToOutAnimPositionCallBacks);
        return true;
    }


    /**
     * out_to_in type
     */
    private boolean resetShortCutsLayoutWidthTypeToOutToIn(final DropTarget.DragObject dragObject) {
        if (mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()) {
            return true;
        }
        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        int childCount = shortcutsAndWidgets.getChildCount();
        int width = mHotseat.getCellWidth() * childCount;
        int disX = 30;
        if (Math.abs(shortcutsAndWidgets.getWidth() - width) < disX) {
            return false;
        }

        DebugLog.debug(TAG, "resetShortCutsLayoutWidthTypeToOutToIn -- mDragModeType" + mDragModeType);
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);
        // The insert point is computed among the childCount - 1 cells of the narrowed row, which
        // holds everything but the dragged item.
        int wichSpan = childCount - 1;
        Pair<Boolean, Integer> boolIntegerPair = getTargetCellxAndCanMergeFold(shortcutsAndWidgets, wichSpan, dragObject);
        // Near a cell centre the drop may form a folder, so no gap opens unless the drag is
        // finishing.
        if (boolIntegerPair.first && !mWillEndDrag) {
            return false;
        }
        int targetPostionIndex = boolIntegerPair.second;
        if (targetPostionIndex == -1) {
            return false;
        }
        //3 set mDragModeType TO_OUT_TO_IN,willTargetCellx
        View[] views = getViewsOrderByCellXWithoutDragObject(originalViews, childCount, shortcutsAndWidgets, dragObject);
        DebugLog.debug(TAG, "resetShortCutsLayoutWidthTypeToOutToIn -- mDragModeType" + mDragModeType + " targetWidth: " + width +
                " ShortcutAndWidgetContainerWidth: " + shortcutsAndWidgets.getWidth() + "getCellWidth: " + mHotseat.getCellWidth() + "childCount: " + childCount);
        printHotseatDataState(views);
        initTypeToOutToInAnimListener();
        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        int newDistance = (hotseatWidth - width) / 2;
        int oldDistance = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
        // Set before animateHotseatPadding, which keeps this mode's animator so that
        // finishAnimation can cancel it.
        mDragModeType = DRAG_MODE_TO_OUT_TO_IN;
        mTypeToOutToInAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount,
                originalViews, views, targetPostionIndex,
                dragObject, hotseatWidth, newDistance, oldDistance, width));
        // A completed or finishing drag skips the animation and applies the end state at once.
        if (dragObject.dragComplete || mWillEndDrag) {
            mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
        } else {
            animateHotseatPadding(mTypeToOutToInAnimPositionCallBacks);
        }
        return true;
    }

    /**
     * not dragView
     * TYPE_TO_IN_TO_OUT
     */
    private boolean resetShortCutsLayoutWidthTypeToInToOut(final DropTarget.DragObject dragObject) {
        if (mTypeToInToOutAnimPositionCallBacks != null && mTypeToInToOutAnimPositionCallBacks.isMoving()) {
            return true;
        }
        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        int childCount = shortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            return true;
        }
        int width = mHotseat.getCellWidth() * childCount;
        int disX = 30;
        if (Math.abs(shortcutsAndWidgets.getWidth() - width) < disX) {
            return false;
        }

        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);
        View[] views = new View[getNumHotseatIcons()];
        printHotseatDataState(views);
        int maxCellX = getMaxCellX(shortcutsAndWidgets);
        int targetPostionIndex = -1;
        // Views sit at their own cellX, and the last empty cell up to the highest cellX is the gap
        // to close: 3 children at 0, 2, 3 give 1.
        for (int i = 0; i <= maxCellX; i++) {
            View child = getChildeViewByCellx(i, originalViews);
            if (child != null) {
                views[i] = child;
            } else {
                views[i] = null;
                targetPostionIndex = i;
            }
        }
        // No interior gap, since the highest cellX is childCount - 1; the target lies past the
        // last view, so no view slides.
        if (maxCellX == childCount - 1) {
            targetPostionIndex = childCount;
        }
        if (targetPostionIndex == -1) {
            return false;
        }
        initTypeToInToOutAnimListener();
        DebugLog.debug(TAG, "resetShortCutsLayoutWidthTypeToInToOut -- mDragModeType" + mDragModeType + " targetWidth: " + width +
                " ShortcutAndWidgetContainerWidth: " + shortcutsAndWidgets.getWidth() + "getCellWidth: " + mHotseat.getCellWidth() + "childCount: " + childCount);
        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        int newDistance = (hotseatWidth - width) / 2;
        int oldDistance = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
        mDragModeType = DRAG_MODE_TO_IN_TO_OUT;
        mTypeToInToOutAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount,
                originalViews, views, targetPostionIndex,
                dragObject, hotseatWidth, newDistance, oldDistance, width));
        animateHotseatPadding(mTypeToInToOutAnimPositionCallBacks);
        return true;
    }

    /**
     * Widens the row by one cell and opens a gap at the drag point for an item from outside the
     * hotseat. Returns false when the hotseat is full, the row is already wide or the drag is near
     * a folder target; true once the widening ran or started.
     */
    private boolean resetShortcutsLayoutWidthTypeToIn(final DropTarget.DragObject dragObject) {
        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            return true;
        }
        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        int childCount = shortcutsAndWidgets.getChildCount();
        int numHotseatIcons = getNumHotseatIcons();
        DebugLog.debug(TAG, "resetShortCutsLayoutWidthTypeToIn -- mDragModeType" + mDragModeType + " numHotseatIcons: " + numHotseatIcons);
        if (numHotseatIcons == childCount) {
            return false;
        }
        int resultChildCount = childCount + 1;
        int width = mHotseat.getCellWidth() * resultChildCount;
        DebugLog.debug(TAG, "resetShortCutsLayoutWidthTypeToIn -- mDragModeType" + mDragModeType + " targetWidth: " + width +
                " ShortcutAndWidgetContainerWidth: " + shortcutsAndWidgets.getWidth() + "getCellWidth: " + mHotseat.getCellWidth() + "childCount: " + childCount);
        // An empty hotseat gets a one-cell row at once without animation; the 30 px test avoids
        // laying out again a row that is already one cell wide.
        if (childCount == 0) {
            int disX = 30;
            if (Math.abs(shortcutsAndWidgets.getWidth() - width) > disX) {
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(width);
            }
            updateGridSize(null, 1);
            return true;
        }
        int disX = 30;
        if (Math.abs(shortcutsAndWidgets.getWidth() - width) < disX) {
            return false;
        }

        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);

        Pair<Boolean, Integer> booleanIntegerPair = getTargetCellxAndCanMergeFold(shortcutsAndWidgets, childCount, dragObject);
        // Near a cell centre no gap is opened; the grid is set back to childCount columns and
        // relaid out only if that changed it.
        if (booleanIntegerPair.first && !mWillEndDrag) {
            if (updateGridSize(originalViews, childCount)) {
                mHotseat.requestLayout();
            }
            return false;
        }
        int targetPostionIndex = booleanIntegerPair.second;
        if (targetPostionIndex == -1) {
            return false;
        }
        // Views packed by cellX into numHotseatIcons slots, so index i holds the i-th view from
        // the left.
        View[] views = getViewsOrderByCellX(originalViews, numHotseatIcons, shortcutsAndWidgets);
        initTypeToInAnimListener();
        printHotseatDataState(views);

        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        int newDistance = (hotseatWidth - width) / 2;
        int oldDistance = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
        mDragModeType = DRAG_MODE_TO_IN;
        mTypeToInAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount,
                originalViews, views, targetPostionIndex,
                dragObject, hotseatWidth, newDistance, oldDistance, width));
        if (dragObject.dragComplete || mWillEndDrag) {
            mTypeToInAnimPositionCallBacks.onAnimationEnd();
        } else {
            animateHotseatPadding(mTypeToInAnimPositionCallBacks);
        }
        return true;
    }

    private void initTypeToOutAnimListener() {
        if (mTypeToOutAnimPositionCallBacks == null) {
            mTypeToOutAnimPositionCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
                    int animVaule = (int) (((1 - fraction) * mAnimObjectData.mOldDistance)
                            + (mAnimObjectData.mNewDistance * fraction));
                    int emptyPostionDistance
                            = (int) (fraction * (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance));
                    emptyPostionDistance = Math.abs(2 * emptyPostionDistance);

                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child != null) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                            // Views past the target start on their own cell and slide left,
                            // closing the dragged item's cell; views before it stay put, and the
                            // slot at the target is not touched.
                            if (i > mAnimObjectData.mTargetCellX) {
                                lp.animX = (i * mHotseat.getCellWidth()) - emptyPostionDistance;
                            } else if (i < mAnimObjectData.mTargetCellX) {
                                lp.animX = i * mHotseat.getCellWidth();
                            }
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(animVaule, mCommonTop, animVaule, mCommonBottom);
                    DebugLog.debug(TAG, "onAnimationUpdate -- mDragModeType" + mDragModeType + " emptyPostionDistance: " + emptyPostionDistance);
                }

                @Override
                public void onAnimationEnd() {
                    // Other views are packed from cellX 0, the dragged view goes to the last cell
                    int postionIndex = 0;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child != null) {
                            ItemInfo info = (ItemInfo) child.getTag();
                            if (mAnimObjectData.mDragObject.dragInfo != info) {
                                updateCellXState(child, postionIndex);
                                postionIndex++;
                            } else {
                                updateCellXState(child, mAnimObjectData.mViews.length - 1);
                            }
                        }
                    }
                    // The grid shrinks to one column fewer than the children, matching the row
                    // narrowed by one cell.
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount - 1);
                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationCancel() {
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }
            };
        }
    }


    private void initTypeToOutToInAnimListener() {
        if (mTypeToOutToInAnimPositionCallBacks == null) {
            mTypeToOutToInAnimPositionCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
                    mAnimObjectData.mIsMoving = true;
                    int animVaule = (int) (((1 - fraction) * mAnimObjectData.mOldDistance)
                            + (mAnimObjectData.mNewDistance * fraction));
                    int emptyPostionDistance
                            = (int) (fraction * (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance));
                    emptyPostionDistance = Math.abs(2 * emptyPostionDistance);
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        // The dragged item is skipped, so its position is left to the drag, while
                        // views at or past the target slide right to open the gap.
                        if (child != null && (ItemInfo) child.getTag() != mAnimObjectData.mDragObject.dragInfo) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                            if (i >= mAnimObjectData.mTargetCellX) {
                                lp.animX = (i * mHotseat.getCellWidth()) + emptyPostionDistance;
                            } else {
                                lp.animX = i * mHotseat.getCellWidth();
                            }
                        }
                    }
                    mHotseat.setPadding(animVaule, mCommonTop, animVaule, mCommonBottom);
                    DebugLog.debug(TAG, "onAnimationUpdate -- mDragModeType" + mDragModeType + " emptyPostionDistance: " + emptyPostionDistance);
                }

                @Override
                public void onAnimationEnd() {
                    // A second call for the same AnimObject returns at once, so the cells are not
                    // shifted twice.
                    if (mAnimObjectData.mIsHasDoneEnd) {
                        return;
                    }
                    mAnimObjectData.mIsHasDoneEnd = true;
                    //recalculate all state
                    int postionIndex = 0;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        if (i != mAnimObjectData.mTargetCellX) {
                            if (mAnimObjectData.mViews[postionIndex] != null) {
                                View child = mAnimObjectData.mViews[postionIndex];
                                if (child != null) {
                                    if (child.getTag() != mAnimObjectData.mDragObject.dragInfo) {
                                        updateCellXState(child, i);
                                        postionIndex++;
                                    }
                                }
                            }
                        }
                    }
                    // Move the dragged view into the target cell
                    if (mAnimObjectData.mTargetCellX >= 0) {
                        ItemInfo dragViewInfo = mAnimObjectData.mDragObject.dragInfo;
                        for (int i = 0; i < mAnimObjectData.mOriginalView.length; i++) {
                            View child = mAnimObjectData.mOriginalView[i];
                            if (child != null) {
                                if ((ItemInfo) child.getTag() == dragViewInfo) {
                                    updateCellXState(child, mAnimObjectData.mTargetCellX);
                                    break;
                                }
                            }
                        }
                        // Also written to the drag info, so it carries the target cell even when
                        // no child holds that info.
                        dragViewInfo.cellX = mAnimObjectData.mTargetCellX;
                    }
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                    mAnimObjectData.mIsMoving = false;
                }

                // Leaves mIsMoving set, so isMoving stays true until onAnimationEnd runs.
                @Override
                public void onAnimationCancel() {
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }
            };
        }
    }

    private void initTypeToInToOutAnimListener() {
        if (mTypeToInToOutAnimPositionCallBacks == null) {
            mTypeToInToOutAnimPositionCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
                    int animVaule = (int) (((1 - fraction) * mAnimObjectData.mOldDistance)
                            + (mAnimObjectData.mNewDistance * fraction));
                    int emptyPostionDistance
                            = (int) (fraction * (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance));
                    emptyPostionDistance = Math.abs(2 * emptyPostionDistance);
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child != null) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                            // Views at or past the gap slide left by the shrink distance while the
                            // row narrows.
                            if (i >= mAnimObjectData.mTargetCellX) {
                                lp.animX = (i * mHotseat.getCellWidth()) - emptyPostionDistance;
                            } else {
                                lp.animX = i * mHotseat.getCellWidth();
                            }
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(animVaule, mCommonTop, animVaule, mCommonBottom);
                    DebugLog.debug(TAG, "onAnimationUpdate -- mDragModeType" + mDragModeType + " emptyPostionDistance: " + emptyPostionDistance);
                }

                @Override
                public void onAnimationEnd() {
                    // Renumbers the non-null views from 0 in array order, which closes the gap.
                    int cellX = 0;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child != null) {
                            updateCellXState(child, cellX);
                            cellX++;
                        }
                    }
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                @Override
                public void onAnimationCancel() {
                }
            };
        }
    }

    /**
     * Marks the drag as finishing, then stops a running TO_IN or TO_OUT_TO_IN run by cancelling
     * the kept animator if there is one, or else by calling the end callback directly. Both
     * branches share mValueAnimator, so once the first branch clears it, the second, if that mode
     * is also moving, ends directly.
     */
    public void finishAnimation() {
        mWillEndDrag = true;
        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTypeToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
        if (mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
    }

    private void initTypeToInAnimListener() {
        if (mTypeToInAnimPositionCallBacks == null) {
            mTypeToInAnimPositionCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
                    int animVaule = (int) (((1 - fraction) * mAnimObjectData.mOldDistance)
                            + (mAnimObjectData.mNewDistance * fraction));
                    int emptyPostionDistance
                            = (int) (fraction * (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance));
                    emptyPostionDistance = Math.abs(2 * emptyPostionDistance);
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child != null) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                            // Views at or past the insert point slide right by the growth
                            // distance, opening the gap for the incoming item.
                            if (i >= mAnimObjectData.mTargetCellX) {
                                lp.animX = (i * mHotseat.getCellWidth()) + emptyPostionDistance;
                            } else {
                                lp.animX = i * mHotseat.getCellWidth();
                            }
                        }
                    }
                    mHotseat.setPadding(animVaule, mCommonTop, animVaule, mCommonBottom);
                    mAnimObjectData.mIsMoving = true;
                    DebugLog.debug(TAG, "onAnimationUpdate -- mDragModeType" + mDragModeType + " emptyPostionDistance: " + emptyPostionDistance);
                }

                @Override
                public void onAnimationEnd() {
                    // Gives each cell except the target the next view in order: [a, b, c, null,
                    // null] with target 1 puts a on 0, b on 2 and c on 3; postionIndex stops at
                    // the array length.
                    int postionIndex = 0;
                    for (int i = 0; i < getNumHotseatIcons(); i++) {
                        if (i != mAnimObjectData.mTargetCellX) {
                            if (postionIndex >= mAnimObjectData.mViews.length) {
                                continue;
                            }
                            View child = mAnimObjectData.mViews[postionIndex];
                            if (child != null) {
                                updateCellXState(child, i);
                            }
                            postionIndex++;
                        }
                    }
                    // One more column than there are children, the extra column being the gap for
                    // the incoming item.
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount + 1);
                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                @Override
                public void onAnimationCancel() {
                }
            };
        }
    }

    /**
     * Variant without a DB sync; only checkSize asks for one.
     */
    private AnimPositionCallBacks.AnimObject buildAnimObject(int childCount, View[] originalViews, View[] views, int targetPostionIndex,
                                                             final DropTarget.DragObject dragObject, int hotseatWidth, int newDistance,
                                                             int oldDistance, int shortWidgetTagetWidth) {
        return buildAnimObject(childCount, originalViews, views, targetPostionIndex,
                dragObject, hotseatWidth, newDistance, oldDistance, shortWidgetTagetWidth, false);
    }

    /**
     * hotseatWidth is stored through setSreenWidth; every other argument maps one to one onto a
     * builder setter.
     */
    private AnimPositionCallBacks.AnimObject buildAnimObject(int childCount, View[] originalViews, View[] views, int targetPostionIndex,
                                                             final DropTarget.DragObject dragObject, int hotseatWidth, int newDistance,
                                                             int oldDistance, int shortWidgetTagetWidth, boolean needUpdateDB) {
        return new AnimPositionCallBacks.AnimObject.BuildAttributes()
                .setChildCount(childCount)
                .setOriginalView(originalViews)
                .setViews(views)
                .setTargetCellX(targetPostionIndex)
                .setDragObject(dragObject)
                .setSreenWidth(hotseatWidth)
                .setNewDistance(newDistance)
                .setOldDistance(oldDistance)
                .setUpdateDB(needUpdateDB)
                .setShortWidgetTagetWidth(shortWidgetTagetWidth)
                .build();
    }
}
