/*
 * Lays out the launcher dock (hotseat) and, when the launcher mode manager allows center mode,
 * shrinks its icon strip to the occupied cells and centers it. A HotseatCenterLayoutStrategy does
 * the drag handling and resizing. Outside center mode, measuring, layout and cell ordering fall
 * through to the parent Hotseat. A hierarchy listener on the shortcuts container asks the strategy
 * to re-check its size whenever an icon is removed outside a drag, move or workspace load. A
 * removed folder gets a delayed check keyed by its cell, which a view added at that cell soon
 * after cancels. Drag enter registers this view as a DragController listener so that drag end can
 * finish the strategy's drag and unregister it.
 */
package com.android.launcher3;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.HotseatCenterLayoutStrategy;
import com.android.quickstep.SysUINavigationMode;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.operators.VersionInfo;

import java.util.HashMap;

public class ColorHotseat extends Hotseat implements SystemWindowInsettable, DragController.DragListener {

    /**
     * Only cancelAnimation touches this; nulling it there makes later calls do nothing.
     */
    private ValueAnimator mDockBarTranslationAnimator = null;
    public static final String TAG = "ColorHotseat";
    private HotseatCenterLayoutStrategy mHotseatCenterLayoutStrategy;
    /**
     * How long a removed folder's size check waits; a view added at the same cell within this time
     * cancels the check.
     */
    public static final int CHECK_REPLACE_FOLDER_FINAL_ITEM_HAPPEN_DELAY_TIME = 50; // 50ms

    /**
     * Pending delayed size checks, keyed by "cellX_cellY" of the removed folder; an entry leaves
     * the map when its runnable runs or when an add at that cell cancels it.
     */
    private HashMap<String, Runnable> mReplaceIconsMap = new HashMap<>();

    /**
     * Gives the listener and measuring code the main handler, the workspace-loading state and the
     * device profile.
     */
    private Launcher mLauncher;
    public ColorHotseat(Context context) {
        this(context, null);
    }

    public ColorHotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorHotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        mLauncher  = Launcher.getLauncher(mContext);
        // In center mode the parent's RTL inversion is turned off, because getCellXFromOrder
        // mirrors the cells itself.
        setInvertIfRtl(!ColorHotseat.needHotseatShowCenterMode(this));
    }

    private void init(Context context) {
        mHotseatCenterLayoutStrategy = new HotseatCenterLayoutStrategy(context, this);
        initViewAddAndRemoveListener();
    }

    private void initViewAddAndRemoveListener() {
        mShortcutsAndWidgets.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

            @Override
            public void onChildViewAdded(View parent, View child) {
                // Outside center mode additions need no bookkeeping.
                if (!ColorHotseat.needHotseatShowCenterMode(ColorHotseat.this)) {
                    return;
                }
                DebugLog.debugHotseat(TAG, "onChildViewAdded: "
                        + " isDragging: " + isDragging()
                        + "  isMoving: " + isMoving()
                        + " isWorkspaceLoading: " + mLauncher.isWorkspaceLoading());
                if (child != null) {
                    ItemInfo itemInfo = (ItemInfo) child.getTag();
                    if (itemInfo != null) {
                        DebugLog.debugHotseat(TAG, "onChildViewAdded: child - title: " + itemInfo + " , layout: " + child
                                .getLayoutParams());
                        // During a drag, a strategy move or a workspace load, additions are not
                        // matched against pending folder checks.
                        if (!isDragging() &&
                                !isMoving() && !mLauncher.isWorkspaceLoading()) {
                            // A view arriving at the cell a folder just left cancels that folder's
                            // delayed size check, so the dock is not resized in between.
                            String posKey = getItemInfoKeyForCheckSize(itemInfo);
                            if (mReplaceIconsMap.get(posKey) != null) {
                                mLauncher.mHandler
                                        .removeCallbacks(mReplaceIconsMap.get(posKey));
                                mReplaceIconsMap.remove(posKey);
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (!ColorHotseat.needHotseatShowCenterMode(ColorHotseat.this)) {
                    return;
                }
                DebugLog.debugHotseat(TAG, "onChildViewRemoved: "
                        + " isDragging: " + isDragging()
                        + "  isMoving: " + isMoving()
                        + " isWorkspaceLoading: " + mLauncher.isWorkspaceLoading());
                // Removals during a drag, a move or a workspace load trigger no size check from
                // here.
                if (!isDragging() &&
                        !isMoving() && !mLauncher.isWorkspaceLoading()) {
                    if (child != null ){
                        ItemInfo itemInfo = (ItemInfo) child.getTag();
                        if (itemInfo != null) {
                            DebugLog.debugHotseat(TAG, "onChildViewRemoved: child - title: " + itemInfo + " LayoutParams: " + child
                                    .getLayoutParams());
                            // A folder's check is delayed by
                            // CHECK_REPLACE_FOLDER_FINAL_ITEM_HAPPEN_DELAY_TIME so that an add at
                            // the same cell can cancel it; other items are checked at once.
                            if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                                Runnable removeBadIconRunable = initUpdateSizeRunable(itemInfo);
                                mLauncher.mHandler.postDelayed(removeBadIconRunable, CHECK_REPLACE_FOLDER_FINAL_ITEM_HAPPEN_DELAY_TIME);
                                DebugLog.debugHotseat(TAG, "onChildViewRemoved: child is ITEM_TYPE_FOLDER.");
                            } else {
                                updateSizeAfterDeleteView();
                            }
                        } else {
                            DebugLog.debugHotseat(TAG, "onChildViewRemoved: child - itemInfo: null.");
                        }
                    }
                }
            }
        });
    }

    private String getItemInfoKeyForCheckSize(ItemInfo itemInfo) {
        // Builds the position key, for example cellX 2 and cellY 0 give "2_0"; any two items at
        // the same cell share a key.
        return itemInfo.cellX+"_"+itemInfo.cellY;
    }

    /**
     * Stores the runnable in mReplaceIconsMap before returning it, so onChildViewAdded can find
     * and cancel it by position; when it runs it checks the size and removes its own entry.
     */
    private Runnable initUpdateSizeRunable(ItemInfo itemInfo){
        final String posKey = getItemInfoKeyForCheckSize(itemInfo);
        Runnable removeFolderRunable = new Runnable() {
            @Override
            public void run() {
                DebugLog.debugHotseat(TAG, "updateSizeAfterDeleteView.");
                updateSizeAfterDeleteView();
                mReplaceIconsMap.remove(posKey);
            }
        };
        mReplaceIconsMap.put(posKey, removeFolderRunable);
        return removeFolderRunable;
    }

    @Override
    public int getCellYFromOrder(int rank) {
        if(!ColorHotseat.needHotseatShowCenterMode(this)){
            return super.getCellYFromOrder(rank);
        }
        // Uses the standard-mode icon count, not the possibly smaller live count, to convert rank
        // into a cell.
        int cells = LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons;
        // A vertical dock fills from the bottom: with 5 cells, rank 0 maps to cellY 4 and rank 4
        // to cellY 0; a horizontal dock always uses row 0.
        if (mHasVerticalHotseat) {
            return (cells - (rank + 1));
        } else {
            return 0;
        }
    }

    @Override
    public int getCellXFromOrder(int rank) {
        if(!ColorHotseat.needHotseatShowCenterMode(this)){
            return super.getCellXFromOrder(rank);
        }
        // Only RTL in center mode differs from the parent; LTR keeps the parent's mapping.
        boolean isRTL = Utilities.isRtl(getResources());
        if (!isRTL) {
            return super.getCellXFromOrder(rank);
        }
        if (mHasVerticalHotseat) {
            return 0;
        } else {
            // Mirrors ranks: with 5 cells, rank 0 maps to cellX 4; a vertical dock keeps every
            // item in column 0.
            int cells = LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons;
            return (cells - (rank + 1));
        }
    }

    private void addDragListener(Context context) {
        Launcher launcher = Launcher.getLauncher(context);
        DragController dragController = launcher.getDragController();
        // onDragEnter can fire many times per drag, so the check keeps the listener registered
        // once.
        if (!dragController.hasDragListener(this)) {
            dragController.addDragListener(this);
        }
    }

    public boolean hasVerticalHotseat() {
        return mHasVerticalHotseat;
    }

    private void removeDragListener(Context context) {
        Launcher launcher = Launcher.getLauncher(context);
        DragController dragController = launcher.getDragController();
        // Removal only when present, so onDragEnd does nothing harmful if drag enter never
        // registered it.
        if (dragController.hasDragListener(this)) {
            dragController.removeDragListener(this);
        }
    }

    /**
     * Left empty: the view listens to drag events only to get onDragEnd.
     */
    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
    }

    public void cancelAnimation() {
        if (mDockBarTranslationAnimator != null) {
            mDockBarTranslationAnimator.cancel();
            mDockBarTranslationAnimator = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Outside center mode the parent's layout is used unchanged.
        if(!ColorHotseat.needHotseatShowCenterMode(this)) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Expand the background drawing bounds to the size of the container.
        int l = getPaddingLeft() + (int) Math.ceil(getUnusedHorizontalSpace() / 2f);
        // l and r first center the content within the unused horizontal space; the background is
        // then widened by its own drawable padding and the view padding so it covers the whole
        // container.
        int r = right - left - getPaddingRight() - (int) Math.ceil(getUnusedHorizontalSpace() / 2f);
        int t = getPaddingTop();
        int b = bottom - top - getPaddingBottom();
        mBackground.getPadding(mTempRect);
        mBackground.setBounds(l - mTempRect.left - getPaddingLeft(),
                t - mTempRect.top - getPaddingTop(),
                r + mTempRect.right + getPaddingRight(),
                b + mTempRect.bottom + getPaddingBottom());

        // Center the icon visually
        if (!mHasVerticalHotseat) {
            // The strip is centered on (right - left) / 2. For a 600 px strip with left 0 and
            // right 1080, this gives l = 240 and r = 840.
            int width = mShortcutsAndWidgets.getMeasuredWidth();
            int center = (right - left) / 2;
            r = center + (width / 2);
            l = center - (width / 2);
        }
        // In a vertical dock l and r keep the unused-space values; only the horizontal strip is
        // narrowed to its measured width.
        mShortcutsAndWidgets.layout(l, t, r, b);
        // The search box sits below the icon strip, offset by its top margin, and spans the screen
        // width minus the left margin on both sides.
        if (isShowSearchBox() && VersionInfo.IS_REALME_BRAND) {
            int searchL;
            int searchR;
            int searchT;
            int searchB;
            searchT = mShortcutsAndWidgets.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.search_box_view_margin_top);
            searchL = getResources().getDimensionPixelSize(R.dimen.search_box_view_margin_left);
            searchR = com.oppo.launcher.Utilities.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.search_box_view_margin_left);
            searchB = getResources().getDimensionPixelSize(R.dimen.search_box_height) + searchT;
            mColorLauncherBottomSearchView.layout(searchL, searchT, searchR, searchB);
        }
    }

    public void finishAnimation(){
        if(mHotseatCenterLayoutStrategy != null){
            mHotseatCenterLayoutStrategy.finishAnimation();
        }
    }

    public static boolean needHotseatShowCenterMode(CellLayout cellLayout){
        // Re-evaluated on every call, with no caching; any CellLayout that is not a ColorHotseat
        // always gets false, whatever the mode manager says.
        if(cellLayout instanceof ColorHotseat && LauncherModeManager.getInstance().canShowHotseatCenterMode()){
            return true;
        }else{
            return false;
        }
    }

    public void updateSizeAfterDeleteView(){
        if(mHotseatCenterLayoutStrategy != null){
            mHotseatCenterLayoutStrategy.checkSize();
        }
    }

    /**
     * The parent runs first on every drag enter; in center mode the strategy's drag state is
     * initialised before it handles the enter.
     */
    @Override
    void onDragEnter(DropTarget.DragObject dragObject) {
        super.onDragEnter(dragObject);
        if (!ColorHotseat.needHotseatShowCenterMode(this)) {
            return;
        }
        if(mHotseatCenterLayoutStrategy != null){
            addDragListener(mContext);
            mHotseatCenterLayoutStrategy.initDragState(dragObject);
            mHotseatCenterLayoutStrategy.onDragEnter(dragObject);
        }
    }

    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        super.onDragExit(dragObject);
        if (!ColorHotseat.needHotseatShowCenterMode(this)) {
            return;
        }
        if(mHotseatCenterLayoutStrategy != null){
            mHotseatCenterLayoutStrategy.onDragExit(dragObject);
        }
    }

    /**
     * Reports false without a strategy; onMeasure and the hierarchy listener use this and
     * isDragging to decide whether to resize.
     */
    public boolean isMoving(){
        if(mHotseatCenterLayoutStrategy != null){
            return mHotseatCenterLayoutStrategy.isMoving();
        }
        return false;
    }

    public boolean isDragging() {
        if (mHotseatCenterLayoutStrategy != null) {
            return mHotseatCenterLayoutStrategy.isDragging();
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Outside center mode the parent measures as usual.
        if(!ColorHotseat.needHotseatShowCenterMode(this)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthPadding = getPaddingLeft() + getPaddingRight();
        int heightPadding = getPaddingTop() + getPaddingBottom();
        int childWidthSize = widthSpecSize - widthPadding;
        int childHeightSize = heightSpecSize - heightPadding;
        DeviceProfile grid = mLauncher.getDeviceProfile();
        int hotseatCount = grid.inv.numHotseatIcons;
        Rect hotseatPadding = grid.getHotseatLayoutPadding();
        // Without a fixed cell size, each cell is recomputed from the spec size minus hotseat
        // padding, with numHotseatIcons cells along the dock's axis and one across it; child cell
        // sizes are pushed only when they change.
        if (mFixedCellWidth < 0 || mFixedCellHeight < 0) {
            int cw = DeviceProfile.calculateCellWidth((widthSpecSize - (hotseatPadding.left + hotseatPadding.right)),
                    (!mHasVerticalHotseat ? hotseatCount : 1));
            int ch = DeviceProfile.calculateCellHeight((heightSpecSize - (hotseatPadding.top + hotseatPadding.bottom)),
                    (!mHasVerticalHotseat ? 1 : hotseatCount));
            if (cw != mCellWidth || ch != mCellHeight) {
                mCellWidth = cw;
                mCellHeight = ch;
                mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mCountX, mCountY);
            }
        }
        // While icons move or are dragged (and not during a workspace load) the children get the
        // full width and height minus padding, so icons can shift anywhere along the strip;
        // padding is reset only across the dock's axis.
        boolean needNewConfig = isMoving() || isDragging();
        if (needNewConfig && !mLauncher.isWorkspaceLoading()) {
            int cellWidth;
            int cellHeight;

            if (mHasVerticalHotseat) {
                setPadding(hotseatPadding.left, getPaddingTop(), hotseatPadding.right, getPaddingBottom());
            } else {
                setPadding(getPaddingLeft(), hotseatPadding.top, getPaddingRight(), hotseatPadding.bottom);
            }

            // Initial values correspond to width and height modes AT_MOST and EXACTLY
            if (mFixedWidth > 0 && mFixedHeight > 0) {
                cellWidth = mFixedWidth;
                cellHeight = mFixedHeight;
            } else if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
                // An UNSPECIFIED mode in either dimension is rejected unless a fixed width and
                // height are set.
                throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
            } else {
                cellWidth = childWidthSize;
                cellHeight = childHeightSize;
            }

            mShortcutsAndWidgets.measure(
                    MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            int length = mShortcutsAndWidgets.getMeasuredWidth();
            int height = mShortcutsAndWidgets.getMeasuredHeight();

            // With the brand flag set and a visible search box, the reported height and the height
            // spec grow by the box height, and the box is measured to the full width and that
            // larger height.
            if (VersionInfo.IS_REALME_BRAND) {
                if (isShowSearchBox() && mColorLauncherBottomSearchView != null) {
                    height += getResources().getDimensionPixelSize(R.dimen.search_box_view_height);
                    heightSpecSize += getResources().getDimensionPixelSize(R.dimen.search_box_view_height);
                    mColorLauncherBottomSearchView.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
                }
            }

            // With a fixed size set, this view reports its children's measured size; otherwise it
            // reports the spec size, including any search box height added.
            if (mFixedWidth > 0 && mFixedHeight > 0) {
                setMeasuredDimension(length, height);
            } else {
                setMeasuredDimension(widthSpecSize, heightSpecSize);
            }
            return;
        }

        // Counts child views, one cell each, not cell spans; an empty dock still gets one cell so
        // it is never measured to zero width.
        int cellSpans = mShortcutsAndWidgets.getChildCount();
        if (cellSpans == 0) {
            cellSpans = 1;
        }

        // Size the children to the occupied cells and center them with padding
        int cellWidth;
        int cellHeight;
        if (mHasVerticalHotseat) {
            cellHeight = cellSpans * mCellHeight;
            int hotseatHShift = (heightSpecSize - cellHeight) / 2;
            cellWidth = (widthSpecSize - hotseatPadding.left - hotseatPadding.right);
            setPadding(hotseatPadding.left, hotseatHShift, hotseatPadding.right, hotseatHShift);


        } else {
            // For a 1080 px spec, 200 px cells and 3 children, cellWidth is 600 and each side gets
            // 240 px padding, which centers the strip.
            cellWidth = cellSpans * mCellWidth;
            int hotseatWShift = (widthSpecSize - cellWidth) / 2;
            cellHeight = (heightSpecSize - hotseatPadding.top - hotseatPadding.bottom);
            setPadding(hotseatWShift, hotseatPadding.top, hotseatWShift, hotseatPadding.bottom);
        }

        // A fixed width and height override the occupied-cell size computed above.
        if (mFixedWidth > 0 && mFixedHeight > 0) {
            cellWidth = mFixedWidth;
            cellHeight = mFixedHeight;
        } else if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }

        mShortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        int length = mShortcutsAndWidgets.getMeasuredWidth();
        int height = mShortcutsAndWidgets.getMeasuredHeight();

        if (VersionInfo.IS_REALME_BRAND) {
            if (isShowSearchBox() && mColorLauncherBottomSearchView != null) {
                height += getResources().getDimensionPixelSize(R.dimen.search_box_view_height);
                heightSpecSize += getResources().getDimensionPixelSize(R.dimen.search_box_view_height);
                mColorLauncherBottomSearchView.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
            }
        }

        if (mFixedWidth > 0 && mFixedHeight > 0) {
            setMeasuredDimension(length, height);
        } else {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }
    }

    /**
     * Re-evaluates center mode, because it may have changed since construction, and keeps the RTL
     * inversion in step before the strategy and fixed sizes are reset and the parent clears its
     * items.
     */
    @Override
    public void resetLayout(boolean animate) {
        boolean showHotseatCenterMode = ColorHotseat.needHotseatShowCenterMode(this);
        setInvertIfRtl(!showHotseatCenterMode);
        if(showHotseatCenterMode && mHotseatCenterLayoutStrategy != null){
            mHotseatCenterLayoutStrategy.resetLayout();
        }
        revertFixedWidthAndHeight();
        super.resetLayout(animate);
    }

    public void updateHotseatDataState(){
        if(!ColorHotseat.needHotseatShowCenterMode(this)) {
            return;
        }
        if (getCellWidth() == 0) {
            // Before the first layout the cells have no width, so the icons' cells can't be told
            // from their positions yet: the check runs once the dock is laid out.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first so it runs once per wait; if the width is
                    // still zero, the recursive call adds a new one.
                    removeOnLayoutChangeListener(this);
                    updateHotseatDataState();
                }
            });
            return;
        }
        if(mHotseatCenterLayoutStrategy != null){
            // Order matters here: the strategy is reset, its error state is handled, then the grid
            // size is recomputed from the current items.
            mHotseatCenterLayoutStrategy.resetLayout();
            mHotseatCenterLayoutStrategy.dealErrorState();
            mHotseatCenterLayoutStrategy.updateGridSize();
        }
    }

    @Override
    public boolean onDragOver(DropTarget.DragObject dragObject) {
        // Returns the strategy's result directly and never calls the parent's onDragOver.
        return handlerDragOverEvent(dragObject);
    }

    public boolean handlerDragOverEvent(DropTarget.DragObject dragObject){
        // Outside center mode, or without a strategy, drag-over reports false.
        if(!ColorHotseat.needHotseatShowCenterMode(this)) {
            return false;
        }
        if(mHotseatCenterLayoutStrategy != null){
            return mHotseatCenterLayoutStrategy.onDragOver(dragObject);
        }
        return false;
    }

    @Override
    public void onDragEnd() {
        // Only in center mode does the strategy finish its drag; the listener is then unregistered
        // until the next drag enter.
        if(!ColorHotseat.needHotseatShowCenterMode(this)) {
            return;
        }
        if(mHotseatCenterLayoutStrategy != null){
            mHotseatCenterLayoutStrategy.onDragEnd();
        }
        removeDragListener(mContext);
    }

    /**
     * Left empty: inset handling happens in setWindowInsets instead.
     */
    @Override
    public void setInsets(Rect insets) {
    }

    @Override
    public void setWindowInsets(Rect insets) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        DeviceProfile grid = mActivity.getDeviceProfile();
        // A side bar spans the full height, sits at the left in seascape and at the right
        // otherwise, and takes its top and bottom margins from the insets.
        if (grid.isVerticalBarLayout()) {
            lp.height = LayoutParams.MATCH_PARENT;
            if (grid.isSeascape()) {
                lp.gravity = Gravity.LEFT;
                lp.width = grid.hotseatBarSizePx;
            } else {
                lp.gravity = Gravity.RIGHT;
                lp.width = grid.hotseatBarSizePx;
            }
            lp.topMargin = insets.top;
            lp.bottomMargin = insets.bottom;
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = grid.hotseatBarSizePx;
            int bottomMargin = insets.bottom;
            // With button navigation in multi-window mode and no bottom inset, the navigation bar
            // height becomes the bottom margin.
            if ((SysUINavigationMode.INSTANCE.get(getContext()).getMode() != SysUINavigationMode.Mode.NO_BUTTON)
                    && grid.isMultiWindowMode && bottomMargin == 0) {
                bottomMargin = com.oppo.launcher.Utilities.getNavigationBarHeight(mLauncher, true);
            }
            // The two margin cases exclude each other by navigation mode: gesture navigation, no
            // bottom inset, the brand flag, full-window mode and a visible search box give the
            // search-box bottom margin.
            if ((SysUINavigationMode.INSTANCE.get(getContext()).getMode() == SysUINavigationMode.Mode.NO_BUTTON)
                    && bottomMargin == 0 && VersionInfo.IS_REALME_BRAND && !grid.isMultiWindowMode
                    && mLauncher.getHotseat().isShowSearchBox()) {
                bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_bottom_with_search_box);
            }
            lp.topMargin = 0;
            lp.bottomMargin = bottomMargin;
        }
        lp.leftMargin = insets.left;
        lp.rightMargin = insets.right;
        Rect padding = grid.getHotseatLayoutPaddingWindowInsets();
        // This padding is set for every window inset change; in center mode onMeasure later
        // overwrites it with its own centering padding.
        setPadding(padding.left, padding.top, padding.right, padding.bottom);
        setLayoutParams(lp);
    }

}
