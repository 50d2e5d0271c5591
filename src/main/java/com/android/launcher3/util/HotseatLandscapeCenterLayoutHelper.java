/*
 * Keeps the landscape hotseat's icons in one column and animates that column growing or shrinking
 * by one row as an item is dragged into, over or out of it. The drag callbacks (initDragState,
 * onDragEnter, onDragOver, onDragExit, finishAnimation, onDragEnd) pick one of four transitions.
 * Each transition builds an AnimObject holding the old and new padding, the views in row order and
 * the row to open or close, and hands it to a callback object that is created on first use and
 * driven by the inherited padding animator. Each callback's update step interpolates the padding
 * and shifts the views' animY; its end step rewrites cellY values, resizes the grid occupancy and
 * lays the container out again. The shared flags mIsDragging, mWillEndDrag and
 * mHasDragOverHotseat, together with each callback's moving state, decide which transitions may
 * start, and onDragEnd runs checkCellYAndPos and then checkSize before saving the result.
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
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lays out the landscape hotseat as a single column, 1 wide and childCount tall, kept centred by
 * equal top and bottom padding. Drag transitions grow or shrink it by one row with animated
 * padding. mDragModeType records the last one started: DRAG_MODE_TO_IN entering from outside,
 * DRAG_MODE_TO_IN_TO_OUT an outside item leaving again, DRAG_MODE_TO_OUT a hotseat item leaving,
 * DRAG_MODE_TO_OUT_TO_IN a hotseat item returning, DRAG_MODE_NONE none.
 */
public class HotseatLandscapeCenterLayoutHelper extends HotseatCenterLayoutHelper {
    private static final String TAG = "HotseatLandscapeCenterLayoutHelper";

    /**
     * Preallocated occupancy grids, one per possible row count. Entry i is 1 column by i+1 rows,
     * so updateGridSize reuses entry childCount-1 instead of allocating a new grid. mTmpOccupieds
     * mirrors it for the second grid that updateGridSizeWithoutRequestLayout takes.
     */
    private GridOccupancy mOccupieds[];
    private GridOccupancy mTmpOccupieds[];
    /**
     * Hotseat icon count the arrays were last sized for. It starts at 0, so the first
     * initGridOccupancyArray call builds them whenever the profile has at least one hotseat icon.
     */
    private int mPreNumHotseatIcons;

    /**
     * Callbacks for the four drag transitions, each created on first use by the matching
     * init...AnimListener method and reused afterwards. Each keeps the AnimObject of the latest
     * transition of its kind, so its isMoving reflects only that one.
     */
    private HotseatLandscapeCenterLayoutHelper.AnimPositionCallBacks mTypeToInAnimPositionCallBacks;
    private HotseatLandscapeCenterLayoutHelper.AnimPositionCallBacks mTypeToOutAnimPositionCallBacks;
    private HotseatLandscapeCenterLayoutHelper.AnimPositionCallBacks mTypeToOutToInAnimPositionCallBacks;
    private HotseatLandscapeCenterLayoutHelper.AnimPositionCallBacks mTypeToInToOutAnimPositionCallBacks;


    /**
     * Set by finishAnimation and cleared by initDragState and onDragEnd. While it is set, the
     * to-in and out-to-in transitions apply their end state at once and skip the folder-merge
     * check, and resetShortCutsLayoutHeightTypeToOut returns without acting.
     */
    private boolean mWillEndDrag = false;
    /**
     * True from initDragState or any onDragOver until onDragEnd completes; canCheckErrorState
     * refuses repairs while it is set.
     */
    private boolean mIsDragging = false;
    /**
     * Lets onDragEnd skip the repair and the database write when the drag never reached the
     * hotseat.
     */
    private boolean mHasDragOverHotseat = false;
    /**
     * Reused buffer for the drag view's visual centre; after getDragViewVisualCenterY it holds
     * that point mapped into the hotseat's coordinates.
     */
    private float mDragViewVisualCenter[] = new float[2];



    /**
     * Side padding reapplied on every setPadding call, so only the vertical padding changes during
     * transitions. It is taken from the hotseat in the constructor and replaced by
     * updateCommonPadding.
     */
    private int mCommonLeft;
    private int mCommonRight;

    public HotseatLandscapeCenterLayoutHelper(Context context, ColorHotseat hotseat) {
        super(context,hotseat);
        // Read before any padding animation can run, so the first setPadding keeps the hotseat's
        // initial side padding.
        mCommonLeft = mHotseat.getPaddingLeft();
        mCommonRight = mHotseat.getPaddingRight();
        initGridOccupancyArray();
    }

    /**
     * Rebuilds both grid arrays only when the device profile's hotseat icon count has changed;
     * otherwise the existing grids are kept and cleared later when they are reused.
     */
    private void initGridOccupancyArray(){
        InvariantDeviceProfile idp = mLauncher.getDeviceProfile().inv;
        if(mPreNumHotseatIcons != idp.numHotseatIcons){
            mPreNumHotseatIcons = idp.numHotseatIcons;
            mOccupieds = new GridOccupancy[idp.numHotseatIcons];
            mTmpOccupieds = new GridOccupancy[idp.numHotseatIcons];
            for (int index = 0;index < idp.numHotseatIcons; index ++){
                // Entry index covers index+1 rows; with 5 icons the arrays hold grids 1 to 5 rows
                // tall.
                mOccupieds[index] = new GridOccupancy(1,index+1);
                mTmpOccupieds[index] = new GridOccupancy(1,index+1);
            }
        }

    }

    @Override
    protected void updateCommonPadding(Rect rect) {
        // A null rect keeps the previous side padding.
        if(rect == null) return;
        DebugLog.debug(TAG,"updateCommonPadding -- mDragModeType: "+mDragModeType+" mCommonLeft: "+mCommonLeft +" mCommonRight: "+mCommonRight +" rect.left: "+rect.left+" rect.right: "+rect.right);
        mCommonLeft = rect.left;
        mCommonRight = rect.right;
    }

    /**
     * Repairs are allowed only when no transition callback reports moving, no drag is active and
     * the workspace is not loading.
     */
    @Override
    protected boolean canCheckErrorState(){
        if(!isMoving() && !mIsDragging && !mLauncher.isWorkspaceLoading()){
            return true;
        }
        return false;
    }

    /**
     * Only resyncs the grid arrays with a possibly changed hotseat icon count; the current layout
     * and padding are left as they are.
     */
    @Override
    public void resetLayout() {
        DebugLog.d(TAG,"resetLayout");
        initGridOccupancyArray();
    }

    @Override
    protected ValueAnimator animateHotseatPadding(HotseatCenterLayoutHelper.AnimPositionCallBacks callBacks) {
        ValueAnimator valueAnimator = super.animateHotseatPadding(callBacks);
        // Only the to-in and out-to-in animators are kept, because
        // finishAnimation cancels only those two. The other transitions run to completion.
        if(callBacks == mTypeToInAnimPositionCallBacks && mDragModeType == DRAG_MODE_TO_IN){
            mValueAnimator = valueAnimator;
        }
        if(callBacks == mTypeToOutToInAnimPositionCallBacks && mDragModeType == DRAG_MODE_TO_OUT_TO_IN){
            mValueAnimator = valueAnimator;
        }
        return valueAnimator;
    }

    /**
     * Starts a drag session. It clears the end flag and the mode, marks the hotseat as touched so
     * onDragEnd will check it, stores the drag object and then checks the hotseat size through the
     * inherited checkHotseatHeightAndWidth.
     */
    @Override
    public void initDragState(DropTarget.DragObject dropTarget) {
        if(dropTarget != null) {
            DebugLog.debug(TAG, "initDragState: "+dropTarget.dragInfo);
        }
        mIsDragging = true;
        mWillEndDrag = false;
        mDragModeType = DRAG_MODE_NONE;
        mHasDragOverHotseat = true;
        mDropTarget = dropTarget;
        checkHotseatHeightAndWidth();
        printHotseatDataState(mShortcutsAndWidgets);
    }

    @Override
    public void onDragEnd(boolean force) {
        // While any transition is still animating and the call is not forced, this only sets
        // mNeedForceRunOnDragEnd and returns, leaving every drag flag and mDragModeType unchanged.
        if(isMoving() && !force){
            mNeedForceRunOnDragEnd = true;
            DebugLog.debug(TAG, "onDragEnd : return!");
            return;
        }
        // From here on the drag counts as finished: the end flag and the stored animator are
        // dropped whether or not the hotseat was involved.
        mWillEndDrag = false;
        mValueAnimator = null;
        mNeedForceRunOnDragEnd = false;
        // If the drag never passed over the hotseat, only mIsDragging is cleared; mDragModeType
        // and mDropTarget keep their values.
        if(!mHasDragOverHotseat){
            mIsDragging = false;
            return;
        }
        DebugLog.debug(TAG, "onDragEnd -- orderIconsFree: "+" "+LayoutUtilsManager.getLayoutUtils().orderIconsFree());
        mHasDragOverHotseat = false;
        printDBHotseatData();
        // Animated check with a database write, run before mDragModeType, mIsDragging and
        // mDropTarget are cleared.
        dealErrorState(true,true);
        mDragModeType = DRAG_MODE_NONE;
        mIsDragging = false;
        mDropTarget = null;
    }


    /**
     * Row indices are repaired before the size check, because checkSize orders views by cellY and
     * finds the first empty row from them. When checkSize has nothing to resize, the database is
     * written here. When it starts a resize, updateDB travels in the AnimObject and the write
     * happens in its onAnimationEnd, so with updateDB set the items are written once on either
     * path.
     */
    public void dealErrorState(boolean animation,boolean updateDB){
        // check CellY isEqual
        checkCellYAndPos();
        // check size
        boolean resultSize = checkSize(animation,updateDB);
        if(updateDB && !resultSize){
            checkHotseatItemDataAndUpdateDB();
        }
    }

    /**
     * Returns false without acting when the container is missing or empty, or when its height is
     * within 30 px of cellHeight*childCount and the rows have no gap. A matching height with a gap
     * (highest cellY at or past childCount) is still compacted, but without animation. Otherwise
     * it returns true after starting or directly completing a resize.
     */
    public boolean checkSize(boolean animation,boolean isUpdateDb) {
        if( mShortcutsAndWidgets == null) return false;
        int childCount = mShortcutsAndWidgets.getChildCount();
        if(childCount == 0) return false;
        int targetHeight = mHotseat.getCellHeight()*childCount;
        // With cell height 100 and 3 children the target is 300, so a height of 310 counts as
        // matching and 400 does not.
        if (Math.abs(mShortcutsAndWidgets.getHeight() - targetHeight) < 30) {
            if(checkSameSizeButNoIncrease(mShortcutsAndWidgets)){
                animation = false;
            }else{
                return false;
            }
        }

        DebugLog.debug(TAG, "checkSize : ShortcutAndWidgetContainer Height: " + mShortcutsAndWidgets.getHeight() + " targetHeight: " + targetHeight + " childCount: " + childCount + " needAnim: "+animation);
        // get and order by cellY view
        View[] originalViews = getOriginalViews(mShortcutsAndWidgets);
        // Views are compacted in row order into an array sized for the maximum icon count, so each
        // view's array index becomes its new cellY when the resize ends.
        View[] newViews = getViewsOrderByCellY(originalViews,getNumHotseatIcons(),mShortcutsAndWidgets);
        commonAnimPositionCallBacks();
        int hotseatHeight = mHotseat.getBottom() - mHotseat.getTop();
        // This padding centres the column: with hotseat height 1000 and target 300 the new top and
        // bottom padding is 350, and a current height of 400 gives an old padding of 300.
        int newHotSeatDistance = (hotseatHeight - targetHeight) / 2;
        int oldHotSeatDistance = (hotseatHeight - mShortcutsAndWidgets.getHeight()) / 2;
        // Becomes the AnimObject's target row; the update step slides views at or after it up.
        int firstEmptyCellY = getEmptyCellXYInShortcutsAndWidgets(mShortcutsAndWidgets);
        mCheckSizeAnimCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, newViews,firstEmptyCellY,null, hotseatHeight, newHotSeatDistance, oldHotSeatDistance, targetHeight,isUpdateDb));
        // With animation off, onAnimationEnd runs synchronously, so rows, grid and layout are
        // updated before checkSize returns.
        if(animation) {
            animateHotseatPadding(mCheckSizeAnimCallBacks);
        }else{
            mCheckSizeAnimCallBacks.onAnimationEnd();
        }

        return true;
    }

    /**
     * True when the highest cellY is at or beyond the child count, which means some row below it
     * is empty; children at rows 0, 1 and 3 give 3 >= 3.
     */
    private boolean checkSameSizeButNoIncrease(ShortcutAndWidgetContainer mShortcutAndWidgetContainer){
        int maxCellY = getMaxCellY(mShortcutAndWidgetContainer);
        if(maxCellY >= mShortcutAndWidgetContainer.getChildCount()){
            return true;
        }
        return false;
    }


    /**
     * Creates the resize callback only once; later calls reuse it, and setAnimObjectData replaces
     * its AnimObject.
     */
    private void commonAnimPositionCallBacks(){
        if(mCheckSizeAnimCallBacks == null) {
            mCheckSizeAnimCallBacks = new HotseatCenterLayoutHelper.AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationUpdate(float delte, ValueAnimator

                        animator) {
                    // Top and bottom padding move linearly from the old distance to the new one.
                    int shortCutPosition = (int)(delte*mAnimObjectData.mNewDistance+(1 -delte)*mAnimObjectData.mOldDistance);
                    // Twice the padding change so far, as a positive offset. When the column
                    // shrinks by one 100 px cell the padding grows by 50, so at the end the offset
                    // is 100, one full row.
                    int emptyPositionDistance = Math.abs((int)(delte*(mAnimObjectData.mNewDistance -
                            mAnimObjectData.mOldDistance))*2);

                    for (int childIndex = 0; childIndex < mAnimObjectData.mViews.length; childIndex++) {
                        View v = mAnimObjectData.mViews[childIndex];
                        if (v != null) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                            // Views at or after the empty row start one row lower and rise by the
                            // offset, ending at their compacted row; with cell height 100, index 2
                            // moves from 300 to 200.
                            if(childIndex >= mAnimObjectData.mTargetCellY){
                                lp.animY = (childIndex+1)*mHotseat.getCellHeight() - emptyPositionDistance;
                            }else{
                                lp.animY = mHotseat.getCellHeight()*childIndex;
                            }

                        }
                    }
                    // Setting the flag on every frame too means a frame that arrives before
                    // onAnimationStart still counts as moving.
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(mCommonLeft, shortCutPosition, mCommonRight, shortCutPosition);
                }

                @Override
                public void onAnimationEnd() {
                    // A zero child count keeps the previous icon count; otherwise the count goes
                    // both to this helper and to the app's invariant profile.
                    if(mAnimObjectData.mChildCount >0) {
                        mCurrentNumHotseatIcons = mAnimObjectData.mChildCount;
                        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons = mAnimObjectData.mChildCount;
                    }
                    // cellY values are rewritten from array positions before the grid is rebuilt
                    // from the items' cellY values.
                    updateViewCellYIncrease(mAnimObjectData.mViews);
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                    // Final padding and container bounds are set directly, replacing the
                    // interpolated padding of the last frame.
                    updateShortcutsAndWidgetsHeightAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                    // Only resizes started with isUpdateDb set, as dealErrorState does when
                    // updateDB is true, save here.
                    if(mAnimObjectData.mNeedUpdateDB){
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
     * Gives each non-null view the row equal to its array index; a null entry leaves that row
     * unused and does not shift later views.
     */
    private void updateViewCellYIncrease(View[] views){
        for (int index = 0; index<views.length; index++) {
            View v = views[index];
            if (v != null) {
                updateCellXYState(v, index);
            }
        }
    }

    /*
    * return : is Happened error state.
    * */
    public boolean checkCellYAndPos(){
        // Without a container or children there is nothing to check, and the result is false.
        if(mShortcutsAndWidgets == null) return false;
        int childCount = mShortcutsAndWidgets.getChildCount();
        if(childCount == 0) return false;
        // Taken before any repair and used to lay the container out again when something was
        // repaired.
        int targetHeight = mHotseat.getCellHeight()*childCount;
        // One slot per possible row; a view whose measured row falls outside this range is set
        // aside instead of marked.
        boolean posState[] = new boolean[getNumHotseatIcons()];
        printHotseatDataState(mShortcutsAndWidgets,"checkCellYAndPos");
        View sameView = null;
        boolean isHappenNoEquals = false;
        // first, check CellY and Realy Hotseat Position.
        ArrayList<View> lpIsError = new ArrayList<>();
        for(int childIndex = 0; childIndex<childCount; childIndex++) {
            View v = mShortcutsAndWidgets.getChildAt(childIndex);
            if (v != null) {
                ItemInfo itemInfo = (ItemInfo) v.getTag();
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                int realyCellY = 0;
                if(mHotseat.getCellHeight() > 0) {
                    // The row comes from the laid-out Y rounded to the nearest cell: with cell
                    // height 100, y 148 gives row 1 and y 160 gives row 2.
                    realyCellY = (lp.y + mHotseat.getCellHeight() / 2) / mHotseat.getCellHeight();
                    if(realyCellY >= posState.length){
                        lpIsError.add(v);
                        continue;
                    }
                    // The layout params and the item data are both set to match the row where the
                    // view is actually laid out.
                    if((realyCellY != lp.cellY) || (realyCellY != itemInfo.cellY)){
                        updateCellXYState(v,realyCellY);
                        isHappenNoEquals = true;
                    }
                    // check Is SamView in Hotseat
                    if (posState[realyCellY]) {
                        sameView = v;
                    }
                    posState[realyCellY] = true;
                }else{
                    DebugLog.debug(TAG,"checkCellYAndPos error: CellHeight = " + mHotseat.getCellHeight());
                }
            }
        }
        boolean happenLpError = false;
        // Out-of-range views take the lowest unmarked rows in the order they were found; once free
        // rows run out, the remaining views keep their cells.
        if(lpIsError.size() > 0){
            int index = 0;
            for (int i = 0;i<posState.length;i++){
                if(!posState[i] && index < lpIsError.size()){
                    posState[i] = true;
                    // update cellXY
                    updateCellXYState(lpIsError.get(index), i);
                    DebugLog.debug(TAG,"checkCellYAndPos lpError: "+lpIsError.get(index));
                    index++;
                }
            }
            happenLpError = true;
        }
        StringBuilder posStateStr = new StringBuilder();
        for (int index = 0;index < posState.length; index ++){
            posStateStr.append(" ").append(posState[index]);
        }

        DebugLog.debug(TAG, "checkCellYAndPos -- isHappenNoEquals: " + isHappenNoEquals + " sameView is null: " + (sameView == null)+" getChildCount: "+mShortcutsAndWidgets.getChildCount()+"posState: "+posStateStr);
        if(sameView != null) {
            ItemInfo itemInfo = (ItemInfo) sameView.getTag();
            if(itemInfo != null) {
                DebugLog.debug(TAG, "checkCellYAndPos -- isHappenNoEquals:" + "title: "+itemInfo.title+" container: " + itemInfo.container + " id:  " + itemInfo.id + "screenId: " + itemInfo.screenId + " XY: " + itemInfo.cellX + itemInfo.cellY+" happenLpError: "+happenLpError);
            }
        }
        // Any repair ends with the duplicate resolved, the grid rebuilt for childCount rows and a
        // layout pass requested rather than an immediate layout.
        if(isHappenNoEquals || sameView != null || happenLpError){
            printHotseatDataState(mShortcutsAndWidgets,"checkCellYAndPos - dealHappenSameView - start.");
            dealHappenSameView(sameView,posState);
            printHotseatDataState(mShortcutsAndWidgets,"checkCellYAndPos - dealHappenSameView - end.");
            updateGridSize(getOriginalViews(mShortcutsAndWidgets),childCount);
            updateShortcutsAndWidgetsHeightAndHotSeatPadding(targetHeight,true);
            return true;
        }
        return false;
    }


    /**
     * Resolves one duplicated row using posState from checkCellYAndPos. Nothing happens without a
     * duplicate or when the marked rows already equal the child count. With exactly one row
     * missing, the duplicate either moves into the free row or, if that row is the last one, the
     * views from the duplicate down shift by one row. With more than one row missing, every child
     * is renumbered.
     */
    private void dealHappenSameView(View sameView,boolean[] posState){
        if(sameView == null) return;
        int fullPos = 0;
        for (boolean ps:posState){
            if(ps) fullPos++;
        }

        // not exist empty position for insert view
        if(fullPos == mShortcutsAndWidgets.getChildCount() ){
            return;
        }
        // exist only one empty position
        if((mShortcutsAndWidgets.getChildCount() - fullPos) == 1){
            // Uses the duplicate's stored cellY, which checkCellYAndPos has already set to its
            // measured row.
            int sameCellY = ((ItemInfo)sameView.getTag()).cellY;
            if(sameCellY >= 0){
                // set empty index
                int needMergeViewEmptyCellY = -1;
                for (int index = 0; index < posState.length; index++){
                    if(!posState[index]){
                        needMergeViewEmptyCellY = index;
                        break;
                    }
                }

                // Rows 1, 1, 2 leave row 0 free, so the recorded duplicate moves to row 0. Rows 0,
                // 1, 1 leave row 2 free, which is the last row, so the shifting branch runs
                // instead.
                if(needMergeViewEmptyCellY != (mShortcutsAndWidgets.getChildCount() - 1)) {
                    // move the duplicated view into the empty position
                    updateCellXYState(sameView,needMergeViewEmptyCellY);
                }else{
                    // empty position is the last one: shift the other views down
                    for (int cellIndex = 0; cellIndex < mShortcutsAndWidgets.getChildCount(); cellIndex++){
                        View childView = mShortcutsAndWidgets.getChildAt(cellIndex);
                        if(childView != null){
                            ItemInfo itemInfo = (ItemInfo)childView.getTag();
                            if(itemInfo != null){
                                // Views below the duplicate move down one row, and so does the
                                // other view sharing its row; the recorded duplicate keeps its
                                // row, so 0, 1, 1 becomes 0, 1, 2.
                                if(itemInfo.cellY > sameCellY){
                                    updateCellXYState(childView,itemInfo.cellY+1);
                                }else if(itemInfo.cellY == sameCellY && childView != sameView){
                                    updateCellXYState(childView,itemInfo.cellY+1);
                                }
                            }
                        }
                    }
                }
            }
        }else {
            // more than one empty position
            int childCount = mShortcutsAndWidgets.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View v = mShortcutsAndWidgets.getChildAt(index);
                if (v != null) {
                    ItemInfo itemInfo = (ItemInfo) v.getTag();
                    if(itemInfo != null) {
                        // Rows are assigned in reverse child order: with 3 children, child 0 gets
                        // row 2 and child 2 gets row 0.
                        updateCellXYState(v,  childCount - index-1);
                    }
                }
            }
        }
    }



    /**
     * Sets the padding and lays the container out immediately instead of waiting for a layout
     * pass.
     */
    private void updateShortcutsAndWidgetsHeightAndHotSeatPadding(int targetHeight){
        updateShortcutsAndWidgetsHeightAndHotSeatPadding(targetHeight,false);
    }

    /**
     * With onlyUpdateRequestLayout the container waits for the next layout pass. Otherwise it is
     * laid out at once from the hotseat's Y plus the top padding, spanning the target height.
     */
    private void updateShortcutsAndWidgetsHeightAndHotSeatPadding(int shortWidgetTagetHeight,boolean onlyUpdateRequestLayout){
        int hotseatHeight = mHotseat.getBottom() - mHotseat.getTop();
        // The padding centres a column two pixels taller than the target: hotseat 1000 and target
        // 300 give (1000 - 302) / 2 = 349.
        int newDistance = (hotseatHeight - (shortWidgetTagetHeight+2)) / 2;
        mHotseat.setPadding(mCommonLeft, newDistance, mCommonRight, newDistance);
        if(onlyUpdateRequestLayout){
            mShortcutsAndWidgets.requestLayout();
        }else{
            mShortcutsAndWidgets.layout(mShortcutsAndWidgets.getLeft(),(int) mHotseat.getY() + newDistance, mShortcutsAndWidgets.getRight(),(int) mHotseat.getY() + newDistance + shortWidgetTagetHeight);
        }
    }

    /**
     * Rebuilds the grid only when childCount is non-zero and differs from the hotseat's row count.
     */
    private boolean updateGridSize(View[] views, int childCount){
        return updateGridSize(views,childCount,false);
    }

    /**
     * Rebuilds the occupancy when forced, or when childCount is non-zero and differs from the
     * hotseat's row count; && binds tighter than ||, so a forced call skips both tests. Returns
     * whether the hotseat received a new grid.
     */
    @Override
    public boolean updateGridSize(View[] views, int childCount,boolean hasNotRequestLayout) {
        if(hasNotRequestLayout || mHotseat.getCountY() != childCount && childCount != 0) {
            GridOccupancy occupied;
            GridOccupancy tmpOccupied;
            // Counts at or past the preallocated range get new grids; smaller counts reuse the
            // matching entry after clearing it, so childCount 3 uses index 2.
            if (childCount >= mOccupieds.length) {
                occupied = new GridOccupancy(1, childCount);
                tmpOccupied = new GridOccupancy(1, childCount);
            } else {
                occupied = mOccupieds[childCount - 1];
                tmpOccupied = mTmpOccupieds[childCount - 1];
                occupied.clear();
                tmpOccupied.clear();
            }
            if (views != null) {
                for (int index = 0; index < views.length; index++) {
                    View v = views[index];
                    if (v != null) {
                        ItemInfo itemInfo = (ItemInfo) v.getTag();
                        // Each item marks its own cellX, cellY and span from its ItemInfo, so the
                        // occupancy reflects whatever cellY the items hold at this moment.
                        occupied.markCells(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, true);
                        tmpOccupied.markCells(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, true);
                    }
                }
            }
            printHotseatDataState(views);
            printGridOccupancy(occupied);
            printGridOccupancy(tmpOccupied);
            // The screen state is updated for the new count before the hotseat takes the
            // one-column grid; no layout is requested here, so callers request or run layout
            // themselves.
            updateScreenState(childCount);
            mHotseat.updateGridSizeWithoutRequestLayout(1, childCount, occupied, tmpOccupied);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 both for an empty container and for one whose items all sit in row 0.
     */
    private int getMaxCellY(ShortcutAndWidgetContainer mShortcutAndWidgetContainer){
        int maxCellY = 0;
        for (int index = 0; index < mShortcutAndWidgetContainer.getChildCount(); index++){
            View childView = mShortcutAndWidgetContainer.getChildAt(index);
            if(childView != null){
                ItemInfo itemInfo = (ItemInfo) childView.getTag();
                if(maxCellY < itemInfo.cellY){
                    maxCellY = itemInfo.cellY;
                }
            }
        }
        return maxCellY;
    }

    public boolean isDragging(){
        return mIsDragging;
    }
    /**
     * True if any of the five callbacks (four drag transitions and the resize) reports moving;
     * callbacks not yet created count as idle.
     */
    public boolean isMoving() {
        if(mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()){
            DebugLog.debug(TAG, "mTypeToInAnimPositionCallBacks isMoving");
            return true;
        }
        if(mTypeToInToOutAnimPositionCallBacks != null && mTypeToInToOutAnimPositionCallBacks.isMoving()){
            DebugLog.debug(TAG, "mTypeToInToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if(mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()){
            DebugLog.debug(TAG, "mTypeToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if(mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()){
            DebugLog.debug(TAG, "mTypeToOutToInAnimPositionCallBacks isMoving");
            return true;
        }
        if(mCheckSizeAnimCallBacks != null && mCheckSizeAnimCallBacks.isMoving()){
            DebugLog.debug(TAG, "mCheckSizeAnimCallBacks isMoving");
            return true;
        }
        DebugLog.debug(TAG, "isMoving : false");
        return false;
    }


    /**
     * Returns the first view, in array order, whose item is in the row, skipping the dragged item
     * by identity; null if there is none.
     */
    private View getChildeViewByCellYFilterDragobject(int cellY,View[] views,DropTarget.DragObject dragObject){
        for (int i = 0; i < views.length; i++){
            View view = views[i];
            if(view != null){
                ItemInfo itemInfo = (ItemInfo) view.getTag();
                if(itemInfo.cellY == cellY && dragObject.dragInfo != itemInfo){
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first view, in array order, whose item is in the row, or null.
     */
    private View getChildeViewByCellY(int cellY , View[] views){
        for (int i = 0; i < views.length; i++){
            View view = views[i];
            if(view != null){
                ItemInfo itemInfo = (ItemInfo) view.getTag();
                if(itemInfo.cellY == cellY){
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Entering is handled exactly like a move over the hotseat.
     */
    @Override
    public boolean onDragEnter(DropTarget.DragObject dragObject) {
        DebugLog.debug(TAG,"onDragEnter");
        return onDragOver(dragObject);
    }

    /**
     * Marks the drag as active and over the hotseat, then picks the transition by where the
     * dragged item came from: an outside item opens a new row, and a hotseat item reopens its own
     * row. The return value is the transition's result.
     */
    @Override
    public boolean onDragOver(DropTarget.DragObject dragObject) {
        DebugLog.debug(TAG,"onDragOver");
        mIsDragging = true;
        mHasDragOverHotseat = true;
        boolean result;
        // when dragView is out
        if(!isDragViewOfHotseat(dragObject)) {
            result = resetShortCutsLayoutHeightTypeToIn(dragObject);
        } else {
            result = resetShortCutsLayoutHeightTypeToOutToIn(dragObject);
        }
        return result;
    }

    /**
     * Nothing changes while the drag point is still over the hotseat. Otherwise an outside item
     * closes the row it had opened, and a hotseat item closes its own row.
     */
    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        DebugLog.debug(TAG,"onDragExit");
        boolean isPointInSelf = isPointInSelfOverHotseat(dragObject);
        boolean isDragViewOfHotseat = isDragViewOfHotseat(dragObject);
        if(!isDragViewOfHotseat && !isPointInSelf){
            resetShortCutsLayoutHeightTypeToInToOut(dragObject);
        }else if(isDragViewOfHotseat && !isPointInSelf){
            resetShortCutsLayoutHeightTypeToOut(dragObject);
        }
    }

    /**
     * Compacts views into row order. Rows 0 up to the highest cellY are scanned and the first view
     * in each row is appended, so gaps vanish and extra views sharing a row are dropped; rows 0,
     * 2, 3 become indices 0, 1, 2.
     */
    private View[] getViewsOrderByCellY(View views[],int outViewSize,ShortcutAndWidgetContainer shortcutAndWidgetContainer){
        int maxCellY = getMaxCellY(shortcutAndWidgetContainer);
        View newViews[] = new View[outViewSize];
        int index = 0;
        for (int cellY = 0; cellY <= maxCellY;cellY++){
            View view = getChildeViewByCellY(cellY,views);
            if(view != null){
                newViews[index] = view;
                index++;
            }
        }
        return newViews;
    }

    /**
     * Same compaction, but without the dragged item, so the array holds only the other icons.
     */
    private View[] getViewsOrderByCellYWithoutDragObject(View views[],int outViewSize, ShortcutAndWidgetContainer shortcutAndWidgetContainer,DropTarget.DragObject dragObject){
        int maxCellY = getMaxCellY(shortcutAndWidgetContainer);
        View newViews[] = new View[outViewSize];
        int index = 0;
        for (int cellY = 0; cellY <= maxCellY;cellY++){
            View view = getChildeViewByCellYFilterDragobject(cellY,views,dragObject);
            if(view != null){
                newViews[index] = view;
                index++;
            }
        }
        return newViews;
    }

    /**
     * Returns the Y of the drag view's visual centre after mapping it into the hotseat, plus the
     * hotseat's own Y.
     */
    private float getDragViewVisualCenterY(DropTarget.DragObject dragObject){
        // Get the center of the dragView
        mDragViewVisualCenter = dragObject.getVisualCenter(mDragViewVisualCenter);
        mLauncher.getWorkspace().mapPointFromDropLayout(mHotseat,mDragViewVisualCenter);
        return mDragViewVisualCenter[1] + mHotseat.getY();
    }

    /**
     * Compares the drag centre with the centres of the first childCount rows. first is true when
     * the drag centre lies within the folder-creation distance of any row centre. second is the
     * number of row centres with a smaller Y, which is the row the dragged item would be inserted
     * at.
     */
    private Pair<Boolean,Integer> getTargetCellYAndCanMergeFold(ShortcutAndWidgetContainer shortcutAndWidgetContainer,int childCount,DropTarget.DragObject dragObject){
        float maxDistanceForFolderCreation = mLauncher.getWorkspace().getMaxDistanceForFolderCreation(mHotseat);
        // Get the center of the dragView
        float dragViewVisualCenterY = getDragViewVisualCenterY(dragObject);
        // Calculate center point of each icon
        float[] iconDistanceY = new float[childCount];
        boolean canMergeFold = false;
        ArrayList<Float> comContainer = new ArrayList<>();
        for(int cellY = 0;cellY < childCount; cellY++){
            // Row centre: with container Y 0 and cell height 100, rows 0 to 2 sit at 50, 150 and
            // 250; the product is computed in integer arithmetic before it is added to the float
            // Y.
            iconDistanceY[cellY] = shortcutAndWidgetContainer.getY() + ((2*cellY + 1) * mHotseat.getCellHeight() / 2);
            comContainer.add(iconDistanceY[cellY]);
        }
        // check can Merge or exit empty position
        for (int index = 0;index < iconDistanceY.length; index++){
            if((iconDistanceY[index] + maxDistanceForFolderCreation>= dragViewVisualCenterY) && (iconDistanceY[index] - maxDistanceForFolderCreation <= dragViewVisualCenterY)){
                canMergeFold = true;
            }
        }
        comContainer.add(dragViewVisualCenterY);
        Collections.sort(comContainer);
        // A drag centre of 180 sorts into [50, 150, 180, 250] and gives index 2, so the item goes
        // between rows 1 and 2. On a tie, indexOf finds the equal row centre first, which still
        // yields the count of strictly smaller centres.
        int index = comContainer.indexOf(dragViewVisualCenterY);
        return new Pair<>(canMergeFold,index);
    }

    /**
     * Shrinks the column by one row after a hotseat item is dragged out. Returns true without
     * acting while this transition animates, after finishAnimation, or with a single child;
     * returns false when the height already fits childCount-1 rows or no row is empty.
     */
    private boolean resetShortCutsLayoutHeightTypeToOut(DropTarget.DragObject dragObject){
        if(mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()){
            return true;
        }
        if (mWillEndDrag){
            return true;
        }
        final ShortcutAndWidgetContainer shortcutAndWidgetContainer = mShortcutsAndWidgets;
        final int childCount = shortcutAndWidgetContainer.getChildCount();
        if(childCount == 1){
            return true;
        }
        // The dragged item is still a child, so the new height counts one row fewer than
        // childCount.
        int targetHeight = mHotseat.getCellHeight()*(childCount - 1);
        if (Math.abs(shortcutAndWidgetContainer.getHeight() - targetHeight) < 30) {
            return false;
        }
        View[] originalViews = getOriginalViews(shortcutAndWidgetContainer);
        printHotseatDataState(originalViews);
        HashMap<Integer, View> allViewsOrderByCellYFilterDragObjectAndAfterAnimation = new HashMap<>();
        for (int index = 0; index < shortcutAndWidgetContainer.getChildCount(); index++){
            View view = shortcutAndWidgetContainer.getChildAt(index);
            if(view != null && view.getTag() != dragObject.dragInfo){
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                // Rows come from the laid-out Y rounded to the nearest cell, as in
                // checkCellYAndPos; when two views share a row, only the later child stays in the
                // map.
                int cellY = ((lp.y+mHotseat.getCellHeight()/2)/mHotseat.getCellHeight());
                allViewsOrderByCellYFilterDragObjectAndAfterAnimation.put(cellY,view);
            }
        }
        int lastFullCellY = 0;
        for(int cellY = 0; cellY < childCount; cellY++){
             View view = allViewsOrderByCellYFilterDragObjectAndAfterAnimation.get(cellY);
             if(view != null){
                 lastFullCellY = cellY;
             }
        }

        // Views keep their row as their array index, so the dragged item's row stays a null gap
        // for the animation to close.
        View[] newViews = new View[getNumHotseatIcons()];
        for(int cellY = 0; cellY <= lastFullCellY; cellY++){
            View view = allViewsOrderByCellYFilterDragObjectAndAfterAnimation.get(cellY);
            if(view != null){
                newViews[cellY] = allViewsOrderByCellYFilterDragObjectAndAfterAnimation.get(cellY);
            }
        }
        // last empty cellY
        int firstEmptyCellY = -1;
        // The loop keeps overwriting, so the result is the highest empty row below childCount; 4
        // children with the dragged item at row 1 give 1.
        for(int cellY = 0;cellY < childCount; cellY++){
            View view = allViewsOrderByCellYFilterDragObjectAndAfterAnimation.get(cellY);
            if(view == null){
                firstEmptyCellY = cellY;
            }
        }
        // Without an empty row there is nothing to close, and the column is left unchanged.
        if(firstEmptyCellY == -1){
            return false;
        }
        DebugLog.debug(TAG,"resetShortCutsLayoutHeightTypeToOut -- mDragModeType"+mDragModeType+" targetHeight: "+targetHeight + " ShortcutAndWidgetContainerHeight: "+ shortcutAndWidgetContainer.getHeight()+"getCellHeight: "+mHotseat.getCellHeight()+"childCount: "+childCount);
        printHotseatDataState(newViews);
        initTypeToOutAnimListener();
        // With hotseat 1000, cell height 100 and 4 children at 400 px, the padding goes from 300
        // to (1000 - 300) / 2 = 350.
        int HotseatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int newHotSeatDistance = (HotseatHeight - targetHeight) / 2;
        int oldHotSeatDistance = (HotseatHeight - shortcutAndWidgetContainer.getHeight())/2;
        mDragModeType = DRAG_MODE_TO_OUT;
        mTypeToOutAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews,newViews,firstEmptyCellY,dragObject, HotseatHeight, newHotSeatDistance, oldHotSeatDistance, targetHeight));
        // This animator is not stored in mValueAnimator, so finishAnimation neither cancels nor
        // completes it.
        animateHotseatPadding(mTypeToOutAnimPositionCallBacks);
        return true;
    }

    /**
     * Reopens a row for a hotseat item dragged back over the hotseat. The dragged item is still a
     * child, so the target height is childCount rows, and the drop row is computed against the
     * childCount-1 other rows.
     */
    private boolean resetShortCutsLayoutHeightTypeToOutToIn(DropTarget.DragObject dragObject){
        if(mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()){
            return true;
        }
        final ShortcutAndWidgetContainer shortcutAndWidgetContainer = mShortcutsAndWidgets;
        final int childCount = shortcutAndWidgetContainer.getChildCount();
        int targetHeight = mHotseat.getCellHeight()*(childCount);
        DebugLog.debug(TAG,"resetShortCutsLayoutHeightTypeToOutToIn -- mDragModeType"+mDragModeType);
        // The container already spans childCount rows, so the row is already open.
        if (Math.abs(shortcutAndWidgetContainer.getHeight() - targetHeight) < 30) {
            return false;
        }
        View[] originalViews = getOriginalViews(shortcutAndWidgetContainer);
        printHotseatDataState(originalViews);
        Pair<Boolean,Integer> result =  getTargetCellYAndCanMergeFold(shortcutAndWidgetContainer,childCount-1,dragObject);
        // if canMergeFold, may be not need animator.
        if(result.first) {
            // Near an icon the column is left as it is so a folder can form, unless the drag is
            // ending, in which case the row opens anyway.
            if (!mWillEndDrag) {
                return false;
            }
        }
        // there's no empty Y.
        if(result.second == -1){
            return false;
        }
        DebugLog.debug(TAG,"resetShortCutsLayoutHeightTypeToOutToIn -- mDragModeType"+mDragModeType+" targetHeight: "+targetHeight + " ShortcutAndWidgetContainerHeight: "+ shortcutAndWidgetContainer.getHeight()+"getCellHeight: "+mHotseat.getCellHeight()+"childCount: "+childCount);
        // order by CellY And Not Include DragObject , Because in this AnimaState dragObject still is shortcutAndWidgetContainer's child view...
        View[] allViewsOrderByCellYFilterDragObject =  getViewsOrderByCellYWithoutDragObject(originalViews,childCount, shortcutAndWidgetContainer,dragObject);
        printHotseatDataState(allViewsOrderByCellYFilterDragObject);
        initTypeToOutToInAnimListener();
        int HotseatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int newHotSeatDistance = (HotseatHeight - targetHeight) / 2;
        int oldHotSeatDistance = (HotseatHeight - shortcutAndWidgetContainer.getHeight())/2;
        // Set before animating, so the animateHotseatPadding override keeps this animator in
        // mValueAnimator for finishAnimation.
        mDragModeType = DRAG_MODE_TO_OUT_TO_IN;
        mTypeToOutToInAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews,allViewsOrderByCellYFilterDragObject,result.second,dragObject, HotseatHeight, newHotSeatDistance, oldHotSeatDistance, targetHeight));
        // A finished drag or a pending end skips the animation and applies rows, grid and layout
        // synchronously.
        if(dragObject.dragComplete || mWillEndDrag){
            mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
        }else {
            animateHotseatPadding(mTypeToOutToInAnimPositionCallBacks);
        }
        return true;
    }
    /**
     * Closes the row an outside item opened when it leaves again without dropping. The target
     * height is childCount rows because the item never became a child; an empty hotseat returns
     * true at once.
     */
    private boolean resetShortCutsLayoutHeightTypeToInToOut(DropTarget.DragObject dragObject){
        if(mTypeToInToOutAnimPositionCallBacks != null && mTypeToInToOutAnimPositionCallBacks.isMoving()){
            return true;
        }
        final ShortcutAndWidgetContainer shortcutAndWidgetContainer = mShortcutsAndWidgets;
        final int childCount = shortcutAndWidgetContainer.getChildCount();
        if(childCount == 0){
            return true;
        }
        final int numHotseatIcons = getNumHotseatIcons();
        int targetHeight = mHotseat.getCellHeight()*(childCount);
        DebugLog.debug(TAG,"resetShortCutsLayoutHeightTypeToInToOut -- mDragModeType"+mDragModeType+" numHotseatIcons: "+numHotseatIcons);
        // Already at childCount rows, so there is no extra row to close.
        if (Math.abs(shortcutAndWidgetContainer.getHeight() - targetHeight) < 30) {
            return false;
        }
        View[] originalViews = getOriginalViews(shortcutAndWidgetContainer);
        printHotseatDataState(originalViews);
        // set empty position index.
        View[] newViews = new View[numHotseatIcons];
        // check empty cellY pos or full pos.
        int emptyPos = -1;

        // check empty existed.. if existed empty pos ,  we need this pos for dragobject.
        int endCellY = getMaxCellY(shortcutAndWidgetContainer);
        // Views are placed at their own row index; each empty row overwrites emptyPos, so it ends
        // as the highest gap up to the largest cellY.
        for (int i = 0;i <= endCellY;i++){
            View view = getChildeViewByCellY(i,originalViews);
            if(view != null){
                newViews[i] = view;
            }else{
                newViews[i] = null;
                emptyPos = i;
            }
        }
        printHotseatDataState(newViews);
        // With no gap up to childCount-1, the opened row lies past the last child, so the gap
        // index becomes childCount; rows 0 to 2 with 3 children give 3.
        if(endCellY == childCount -1){
            emptyPos = childCount;
        }
        DebugLog.debug(TAG,"resetShortCutsLayoutHeightTypeToInToOut -- mDragModeType"+mDragModeType+" targetHeight: "+targetHeight + " ShortcutAndWidgetContainerHeight: "+ shortcutAndWidgetContainer.getHeight()+"getCellHeight: "+mHotseat.getCellHeight()+"childCount: "+childCount);
        // not exist empty position
        if(emptyPos == -1){
            return false;
        }
        initTypeToInToOutAnimListener();
        int HotseatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int newHotSeatDistance = (HotseatHeight - targetHeight) / 2;
        int oldHotSeatDistance = (HotseatHeight - shortcutAndWidgetContainer.getHeight())/2;
        mDragModeType = DRAG_MODE_TO_IN_TO_OUT;
        mTypeToInToOutAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, newViews, emptyPos, dragObject, HotseatHeight, newHotSeatDistance, oldHotSeatDistance, targetHeight));
        animateHotseatPadding(mTypeToInToOutAnimPositionCallBacks);
        return true;
    }

    /**
     * Opens a row for an item dragged in from outside. Returns false when the hotseat is full,
     * when the height already fits one extra row, or when the drag is near an icon and not ending.
     * Returns true once the row is opened, while its animation runs, or while an earlier to-in
     * transition is still animating.
     */
    private boolean resetShortCutsLayoutHeightTypeToIn(DropTarget.DragObject dragObject){
        if(mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()){
            return true;
        }
        final ShortcutAndWidgetContainer shortcutAndWidgetContainer = mShortcutsAndWidgets;
        final int childCount = shortcutAndWidgetContainer.getChildCount();
        final int numHotseatIcons = getNumHotseatIcons();
        DebugLog.debug(TAG,"resetShortCutsLayoutHeightTypeToIn -- mDragModeType"+mDragModeType+" numHotseatIcons: "+numHotseatIcons);
        if(numHotseatIcons == childCount){
            return false;
        }
        // One row more than the current children, for the incoming item.
        int targetHeight = mHotseat.getCellHeight()*(childCount + 1);
        DebugLog.debug(TAG,"resetShortCutsLayoutHeightTypeToIn -- mDragModeType"+mDragModeType+" targetHeight: "+targetHeight + " ShortcutAndWidgetContainerHeight: "+ shortcutAndWidgetContainer.getHeight()+"getCellHeight: "+mHotseat.getCellHeight()+"childCount: "+childCount);
        // An empty hotseat becomes one empty row without animation. Padding is reset only when the
        // container is not already about one cell tall.
        if(childCount == 0){
            if (Math.abs(shortcutAndWidgetContainer.getHeight() - targetHeight) >= 30) {
                updateShortcutsAndWidgetsHeightAndHotSeatPadding(targetHeight);
            }
            updateGridSize(null,1);
            return true;
        }
        // If the container already has the extra row, the call reports no change.
        if (Math.abs(shortcutAndWidgetContainer.getHeight() - targetHeight) < 30) {
            return false;
        }
        View[] originalViews = getOriginalViews(shortcutAndWidgetContainer);
        printHotseatDataState(originalViews);
        Pair<Boolean,Integer> result =  getTargetCellYAndCanMergeFold(shortcutAndWidgetContainer,childCount,dragObject);
        // if canMergeFold, may be not need animator.
        if(result.first) {
            if (!mWillEndDrag) {
                // can merge into a folder: keep the grid at the current child count
                if(updateGridSize(originalViews, childCount)){
                    mHotseat.requestLayout();
                }
                return false;
            }
        }
        if(result.second == -1){
            return false;
        }
        // Compacted in row order, so each view's array index is its position before the gap is
        // inserted.
        View[] allViewsOrderByCellY =  getViewsOrderByCellY(originalViews,numHotseatIcons, shortcutAndWidgetContainer);
        printHotseatDataState(allViewsOrderByCellY);
        initTypeToInAnimListener();
        int HotseatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int newHotSeatDistance = (HotseatHeight - targetHeight) / 2;
        int oldHotSeatDistance = (HotseatHeight - shortcutAndWidgetContainer.getHeight())/2;
        // Must be set before animateHotseatPadding, which keeps the animator for finishAnimation
        // only when the mode is DRAG_MODE_TO_IN.
        mDragModeType = DRAG_MODE_TO_IN;
        mTypeToInAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews,allViewsOrderByCellY, result.second, dragObject, HotseatHeight, newHotSeatDistance, oldHotSeatDistance, targetHeight));

        // As in the out-to-in case, a finished drag or a pending end applies the end state
        // synchronously.
        if(dragObject.dragComplete || mWillEndDrag){
            mTypeToInAnimPositionCallBacks.onAnimationEnd();
        }else {
            animateHotseatPadding(mTypeToInAnimPositionCallBacks);
        }
        return true;
    }


    /**
     * Creates the to-out callback only once. It slides the views below the gap up by one row while
     * the padding grows, then renumbers the remaining views from row 0 and shrinks the grid by one
     * row.
     */
    private void initTypeToOutAnimListener(){
        if(mTypeToOutAnimPositionCallBacks == null) {
            mTypeToOutAnimPositionCallBacks = new HotseatCenterLayoutHelper.AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animator) {
                    // The offset reaches one cell at the end when the column shrinks by exactly
                    // one row, so views below the gap move from index*cellHeight to the row above.
                    int hotSeatTop = (int)(fraction*mAnimObjectData.mNewDistance+(1 - fraction)*mAnimObjectData.mOldDistance);
                    int emptyPositionDistance = Math.abs((int)(fraction*(mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance))*2);
                    for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                        View v = mAnimObjectData.mViews[index];
                        if (v != null) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                            // the view at the target (empty) position is left unchanged
                            if(index > mAnimObjectData.mTargetCellY){
                                lp.animY = mHotseat.getCellHeight()*index - emptyPositionDistance;
                            }else if(index < mAnimObjectData.mTargetCellY){
                                lp.animY = mHotseat.getCellHeight()*index;
                            }
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(mCommonLeft, hotSeatTop, mCommonRight, hotSeatTop);
                    DebugLog.debug(TAG,"onAnimationUpdate -- mDragModeType"+ mDragModeType+" emptyPostionDistance: "+emptyPositionDistance);
                }

                @Override
                public void onAnimationEnd() {
                    // Non-dragged views get consecutive rows in array order, which closes the gap;
                    // a view carrying the dragged item, if present, is put on the last array
                    // index.
                    int afterAnimIndex = 0;
                    for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                        View v = mAnimObjectData.mViews[index];
                        if (v != null) {
                            ItemInfo itemInfo = (ItemInfo)v.getTag();
                            if(mAnimObjectData.mDragObject.dragInfo != itemInfo){
                                updateCellYState(v,afterAnimIndex);
                                afterAnimIndex++;
                            }else{
                                updateCellYState(v,mAnimObjectData.mViews.length - 1);
                            }
                        }
                    }
                    // The grid shrinks to childCount-1 rows, and only a layout pass is requested.
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount-1);
                    updateShortcutsAndWidgetsHeightAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetHeight,true);
                    mAnimObjectData.mIsMoving = false;
                }

                // Cancelling only clears the moving flag; rows, grid and padding stay where the
                // last frame left them.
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
     * Creates the out-to-in callback only once. It pushes the other views at or after the drop row
     * down by one row, then gives every row except the drop row to those views in order, and puts
     * the dragged item's view on the drop row.
     */
    private void initTypeToOutToInAnimListener(){
        if(mTypeToOutToInAnimPositionCallBacks == null) {
            mTypeToOutToInAnimPositionCallBacks = new HotseatCenterLayoutHelper.AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationStart() {
                    // Re-arms the end guard, so each started animation can finish once.
                    mAnimObjectData.mIsMoving = true;
                    mAnimObjectData.mIsCancel = false;
                    mAnimObjectData.mIsHasDoneEnd = false;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animator) {
                    mAnimObjectData.mIsMoving = true;
                    int hotSeatPadding = (int)(fraction*mAnimObjectData.mNewDistance+(1 - fraction)*mAnimObjectData.mOldDistance);
                    int emptyPositionDistance = Math.abs((int)(fraction*(mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance))*2);
                    for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                        View v = mAnimObjectData.mViews[index];
                        if (v != null) {
                            ItemInfo itemInfo = (ItemInfo) v.getTag();
                            // The dragged item's own view is not moved.
                            if (itemInfo != mAnimObjectData.mDragObject.dragInfo) {
                                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                                // Growing by one row makes the offset reach one cell, so views
                                // from the drop row down end one row lower.
                                if (index >= mAnimObjectData.mTargetCellY) {
                                    lp.animY = mHotseat.getCellHeight() * index + emptyPositionDistance;
                                } else {
                                    lp.animY = mHotseat.getCellHeight() * index;
                                }
                            }
                        }
                    }
                    mHotseat.setPadding(mCommonLeft, hotSeatPadding, mCommonRight, hotSeatPadding);
                    DebugLog.debug(TAG,"onAnimationUpdate -- mDragModeType"+ mDragModeType+" emptyPostionDistance: "+emptyPositionDistance);
                }

                @Override
                public void onAnimationEnd() {
                    // Repeated calls return at once until onAnimationStart clears the flag, so the
                    // end state is applied at most once per start.
                    if(mAnimObjectData.mIsHasDoneEnd) return;
                    mAnimObjectData.mIsHasDoneEnd = true;
                    int afterAnimIndex = 0;
                    for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                        // Other views [A, B, C] with drop row 1 end in rows 0, 2 and 3.
                        // afterAnimIndex advances only when a view is placed, so a null entry
                        // blocks all later assignments.
                        if (index != mAnimObjectData.mTargetCellY) {
                            View v = mAnimObjectData.mViews[afterAnimIndex];
                            if (v != null && (v.getTag() != mAnimObjectData.mDragObject.dragInfo)) {
                                updateCellYState(v,index);
                                afterAnimIndex++;
                            }
                        }
                    }

                    // The dragged item's view is found among the original children by tag identity
                    // and given the drop row; its ItemInfo cellY is also set directly.
                    if(mAnimObjectData.mTargetCellY >= 0) {
                        ItemInfo itemInfo = (ItemInfo) mAnimObjectData.mDragObject.dragInfo;
                        for (int index = 0;index < mAnimObjectData.mOriginalView.length; index++){
                            View v = mAnimObjectData.mOriginalView[index];
                            if(v != null) {
                                if ((ItemInfo) v.getTag() == itemInfo) {
                                    updateCellYState(v, mAnimObjectData.mTargetCellY);
                                    break;
                                }
                            }
                        }
                        itemInfo.cellY = mAnimObjectData.mTargetCellY;
                    }

                    // The grid keeps childCount rows because the dragged item is still counted
                    // among the children.
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                    updateShortcutsAndWidgetsHeightAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                }

                // Cancelling changes nothing; mIsMoving stays true until onAnimationEnd runs.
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

    /**
     * Creates the in-to-out callback only once. It lifts the views at or after the gap by one row
     * while the padding grows, then packs all views into consecutive rows from 0.
     */
    private void initTypeToInToOutAnimListener(){
        if(mTypeToInToOutAnimPositionCallBacks == null) {
            mTypeToInToOutAnimPositionCallBacks = new HotseatCenterLayoutHelper.AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animator) {
                    int hotSeatPadding = (int)(fraction*mAnimObjectData.mNewDistance+(1 - fraction)*mAnimObjectData.mOldDistance);
                    int emptyPositionDistance = Math.abs((int)(fraction*(mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance))*2);
                    for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                        View v = mAnimObjectData.mViews[index];
                        if (v != null) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                            // The array entry at the gap index is null, so only the views after it
                            // actually move.
                            if(index >= mAnimObjectData.mTargetCellY){
                                lp.animY = mHotseat.getCellHeight()*index - emptyPositionDistance;
                            }else{
                                lp.animY = mHotseat.getCellHeight()*index;
                            }
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(mCommonLeft, hotSeatPadding, mCommonRight, hotSeatPadding);
                    DebugLog.debug(TAG,"onAnimationUpdate -- mDragModeType"+ mDragModeType+" emptyPostionDistance: "+emptyPositionDistance);
                }

                @Override
                public void onAnimationEnd() {
                    // Packing ignores the gap: each non-null view gets the next row, so views at
                    // 0, 2, 3 become 0, 1, 2.
                    int afterAnimIndex = 0;
                    for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                        View v = mAnimObjectData.mViews[index];
                        if (v != null) {
                            updateCellYState(v,afterAnimIndex);
                            afterAnimIndex++;
                        }
                    }
                    // The grid returns to childCount rows, since the outside item never became a
                    // child.
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                    updateShortcutsAndWidgetsHeightAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                }

                // Cancelling changes nothing; the moving flag remains set until onAnimationEnd.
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


    /**
     * Called when the drag is about to end. It sets mWillEndDrag, so to-in and out-to-in
     * transitions started later complete at once and to-out is skipped. It then brings a running
     * to-in or out-to-in transition to its end: a stored animator is cancelled and dropped, and
     * otherwise the callback's onAnimationEnd is called directly. The to-out and in-to-out
     * transitions are not touched.
     */
    public void finishAnimation(){
        mWillEndDrag = true;
        if(mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()){
            if(mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            }else {
                mTypeToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
        // Both checks share the single mValueAnimator, so if the first branch already cancelled
        // it, this branch calls onAnimationEnd directly.
        if(mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()){
            if(mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            }else {
                mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
        return ;
    }

    /**
     * Creates the to-in callback only once. It pushes the views at or after the drop row down one
     * row while the padding shrinks, then assigns rows to the compacted views, skipping the drop
     * row and leaving it empty for the incoming item, and grows the grid by one row.
     */
    private void initTypeToInAnimListener(){
        if(mTypeToInAnimPositionCallBacks == null) {
            mTypeToInAnimPositionCallBacks = new HotseatCenterLayoutHelper.AnimPositionCallBacks() {

                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                    mAnimObjectData.mIsCancel = false;
                    mAnimObjectData.mIsHasDoneEnd = false;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animator) {
                    // With hotseat 1000, cell height 100 and 3 children, the padding goes from 350
                    // to (1000 - 400) / 2 = 300 and the offset goes from 0 to 100.
                    int hotSeatPadding = (int)(fraction*mAnimObjectData.mNewDistance+(1 - fraction)*mAnimObjectData.mOldDistance);
                    int emptyPositionDistance = Math.abs((int)(fraction*(mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance))*2);
                    for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                        View v = mAnimObjectData.mViews[index];
                        if (v != null) {
                            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                            if (index >= mAnimObjectData.mTargetCellY) {
                                lp.animY = mHotseat.getCellHeight() * index + emptyPositionDistance;
                            } else {
                                lp.animY = mHotseat.getCellHeight() * index;
                            }
                        }
                    }
                    mHotseat.setPadding(mCommonLeft, hotSeatPadding, mCommonRight, hotSeatPadding);
                    mAnimObjectData.mIsMoving = true;
                    DebugLog.debug(TAG,"onAnimationUpdate -- mDragModeType"+ mDragModeType+" emptyPostionDistance: "+emptyPositionDistance);
                }

                @Override
                public void onAnimationEnd() {
                    // Repeated calls return at once until onAnimationStart clears the flag, so the
                    // end state is applied at most once per start.
                    if(mAnimObjectData.mIsHasDoneEnd) return;
                    mAnimObjectData.mIsHasDoneEnd = true;
                    int afterAnimIndex = 0;
                    // Rows run up to the maximum icon count, afterAnimIndex stays within the views
                    // array, and a null entry still uses up its row; views [A, B, C, null, null]
                    // with drop row 0 end in rows 1, 2 and 3.
                    for (int index = 0; index < getNumHotseatIcons(); index++) {
                        if (index != mAnimObjectData.mTargetCellY) {
                            if(afterAnimIndex >= mAnimObjectData.mViews.length) continue;
                            View v = mAnimObjectData.mViews[afterAnimIndex];
                            if (v != null) {
                                updateCellYState(v,index);
                            }
                            afterAnimIndex++;
                        }
                    }
                    // The grid grows to childCount + 1 rows, one of them the empty drop row.
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount+1);
                    updateShortcutsAndWidgetsHeightAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                }

                // Cancelling changes nothing; the moving flag and end guard stay as they are until
                // onAnimationEnd.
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


    /**
     * Builds an AnimObject with no database write; every drag transition uses this form.
     */
    private HotseatCenterLayoutHelper.AnimPositionCallBacks.AnimObject buildAnimObject(int childCount,
                                                 View originalViews[],
                                                 View views[],
                                                 int targetCellY,
                                                 DropTarget.DragObject dragObject,
                                                 int HotseatHeight,
                                                 int newHotSeatDistance,
                                                 int oldHotSeatDistance,
                                                 int shortWidgetTagetHeight){
        return buildAnimObject(childCount, originalViews, views, targetCellY, dragObject, HotseatHeight, newHotSeatDistance, oldHotSeatDistance, shortWidgetTagetHeight, false);
    }
    /**
     * Packs a transition's inputs into an AnimObject: the child count, the original children, the
     * views in transition order, the row to open or close, the drag object, the hotseat height,
     * the new and old padding, the final container height, and whether onAnimationEnd should write
     * the database.
     */
    private HotseatCenterLayoutHelper.AnimPositionCallBacks.AnimObject buildAnimObject(int childCount,
                                       View originalViews[],
                                       View views[],
                                       int targetCellY,
                                       DropTarget.DragObject dragObject,
                                       int HotseatHeight,
                                       int newHotSeatDistance,
                                       int oldHotSeatDistance,
                                       int shortWidgetTagetHeight,
                                       boolean isUpdateDb){
        HotseatCenterLayoutHelper.AnimPositionCallBacks.AnimObject animObject = new HotseatCenterLayoutHelper.AnimPositionCallBacks.AnimObject
                .BuildAttributes()
                .setChildCount(childCount)
                .setOriginalView(originalViews)
                .setViews(views)
                .setTargetCellY(targetCellY)
                .setDragObject(dragObject)
                .setHotseatHeight(HotseatHeight)
                .setNewDistance(newHotSeatDistance)
                .setOldDistance(oldHotSeatDistance)
                .setUpdateDB(isUpdateDb)
                .setShortWidgetTagetHeight(shortWidgetTagetHeight)
                .build();
        return animObject;
    }

}
