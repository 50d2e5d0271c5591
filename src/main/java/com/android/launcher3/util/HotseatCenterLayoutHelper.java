/*
 * Keeps the hotseat's item positions, screen ids and cell size in step while items are dragged
 * over it, and holds the shared pieces that concrete helpers build on. Subclasses supply the drag
 * lifecycle (initDragState, onDragEnter, onDragOver, onDragExit, onDragEnd, resetLayout) and
 * updateGridSize(views, position, isInsertDB); this class gives them setters that write a cell
 * into both the layout params and the ItemInfo, screen id renumbering, cell size recalculation,
 * empty slot search, database writes and a short 0-to-1 animator reported through
 * AnimPositionCallBacks. State shared across these calls is mDragModeType, mDropTarget,
 * mNeedForceRunOnDragEnd and the icon count, which is mirrored into the IDP field
 * currentStandardModeNumHotseatIcons. When the animator ends with mNeedForceRunOnDragEnd set, it
 * calls onDragEnd(true) itself.
 */
package com.android.launcher3.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorHotseat;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.operators.VersionInfo;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class HotseatCenterLayoutHelper {

    private static final String TAG = "HotseatCenterLayoutHelper";

    /**
     * Copied from DebugLog.ASSERT_DEBUG when the class loads; it gates the print helpers and the
     * logging in checkHotseatHeightAndWidth.
     */
    protected static final boolean DEBUG = DebugLog.ASSERT_DEBUG;

    /**
     * Values for mDragModeType. Apart from its initial value, this class only reads the field for
     * log output, so moving between modes is up to subclasses.
     */
    protected static final int DRAG_MODE_NONE = -1;

    protected static final int DRAG_MODE_TO_IN = 1;

    protected static final int DRAG_MODE_TO_IN_TO_OUT = 2;

    protected static final int DRAG_MODE_TO_OUT = 3;

    protected static final int DRAG_MODE_TO_OUT_TO_IN = 4;

    protected static final int MIN_RELAYOUT_DISTANCE = 2;

    protected static final int MAX_DISTANCE_DIFF_POSTION = 30;

    /**
     * Delay in milliseconds before printDBHotseatData reloads the hotseat rows.
     */
    protected static final int DELAY_LOAD_DB_DURATION = 3000;

    /**
     * Length in milliseconds of each animator started by animateHotseatPadding.
     */
    protected static final int DEFUALT_ANIM_DURATION = 150;

    protected Launcher mLauncher;
    protected Context mContext;
    /**
     * Child container of the hotseat, read once in the constructor; every child walk in this class
     * goes through it.
     */
    protected ShortcutAndWidgetContainer mShortcutsAndWidgets;
    protected ColorHotseat mHotseat;
    protected int mDragModeType = DRAG_MODE_NONE;
    /**
     * While set, the item of this drag object keeps its screenId in updateScreenState; when null,
     * every item is renumbered.
     */
    protected DropTarget.DragObject mDropTarget;
    protected ValueAnimator mValueAnimator;
    /**
     * Read when an animation ends: if true at that moment, the listener calls onDragEnd(true)
     * after the callbacks.
     */
    protected boolean mNeedForceRunOnDragEnd = false;
    protected AnimPositionCallBacks mCheckSizeAnimCallBacks;
    /**
     * Slot count used to derive screen ids on a vertical hotseat. It starts at the profile's
     * numHotseatIcons and changes only through updateScreenState with a positive count.
     */
    protected int mCurrentNumHotseatIcons;

    /**
     * Receives the progress and lifecycle of an animator from animateHotseatPadding; factor runs
     * from 0 to 1 over the animation.
     */
    protected static interface AnimPositionCallBacks {
        void onAnimationUpdate(float factor, ValueAnimator animator);
        void onAnimationStart();
        void onAnimationEnd();
        void onAnimationCancel();
        void setAnimObjectData(AnimObject data);
        boolean isMoving();

        /**
         * Data for one animation run. It can only be made through BuildAttributes because the
         * constructor is private, and mIsCancel and mIsHasDoneEnd are not set by the builder, so
         * they start false.
         */
        public static class AnimObject {

            /**
             * Chained builder: each setter returns this, and build() copies the values held at
             * that moment into a new AnimObject, so changing the builder afterwards leaves built
             * objects alone.
             */
            protected static class BuildAttributes{
                private boolean mIsMoving = false;

                private boolean mNeedUpdateDB = false;

                private View[] mOriginalView;

                private View[] mViews;

                private int mTargetCellX;

                private int mTargetCellY;

                private int mChildCount;

                private DropTarget.DragObject mDragObject;

                private int mHotseatWidth;

                private int mHotseatHeight;

                private int mNewDistance;

                private int mOldDistance;

                private int mShortWidgetTagetWidth;

                private int mShortWidgetTagetHeight;

                public BuildAttributes setChildCount(int childCount) {
                    this.mChildCount = childCount;
                    return this;
                }

                protected BuildAttributes setHotseatHeight(int hotseatHeight) {
                    this.mHotseatHeight = hotseatHeight;
                    return this;
                }

                protected BuildAttributes setOriginalView(View[] originalView) {
                    this.mOriginalView = originalView;
                    return this;
                }

                protected BuildAttributes setUpdateDB(boolean update) {
                    this.mNeedUpdateDB = update;
                    return this;
                }

                protected BuildAttributes setTargetCellX(int targetCellX) {
                    this.mTargetCellX = targetCellX;
                    return this;
                }

                protected BuildAttributes setTargetCellY(int targetCellY) {
                    this.mTargetCellY = targetCellY;
                    return this;
                }

                protected BuildAttributes setViews(View[] views) {
                    this.mViews = views;
                    return this;
                }

                protected BuildAttributes setDragObject(DropTarget.DragObject dragObject) {
                    this.mDragObject = dragObject;
                    return this;
                }

                protected BuildAttributes setNewDistance(int newDistance) {
                    this.mNewDistance = newDistance;
                    return this;
                }

                protected BuildAttributes setOldDistance(int oldDistance) {
                    this.mOldDistance = oldDistance;
                    return this;
                }

                /**
                 * Despite its name, this stores into the hotseat width field.
                 */
                protected BuildAttributes setSreenWidth(int widthPixels) {
                    this.mHotseatWidth = widthPixels;
                    return this;
                }

                protected BuildAttributes setShortWidgetTagetWidth(int shotWidgetTagetWidth) {
                    this.mShortWidgetTagetWidth = shotWidgetTagetWidth;
                    return this;
                }

                protected BuildAttributes setShortWidgetTagetHeight(int shortWidgetTagetHeight) {
                    this.mShortWidgetTagetHeight = shortWidgetTagetHeight;
                    return this;
                }

                public AnimObject build() {
                    return new AnimObject(this);
                }

            }

            protected boolean mIsMoving;

            protected boolean mNeedUpdateDB = false;

            protected boolean mIsCancel;

            protected View[] mOriginalView;

            protected View[] mViews;

            protected int mTargetCellX;

            protected int mTargetCellY;

            protected int mChildCount;

            protected DropTarget.DragObject mDragObject;

            protected int mHotseatWidth;

            protected int mHotseatHeight;

            protected int mNewDistance;

            protected int mOldDistance;

            protected int mShortWidgetTagetWidth;

            protected int mShortWidgetTagetHeight;

            protected boolean mIsHasDoneEnd = false;

            /**
             * Copies each field; the View arrays are shared by reference, so writes into those
             * arrays show through both the builder and the built object.
             */
            private AnimObject(BuildAttributes attributes) {
                this.mIsMoving = attributes.mIsMoving;
                this.mNeedUpdateDB = attributes.mNeedUpdateDB;
                this.mOriginalView = attributes.mOriginalView;
                this.mViews = attributes.mViews;
                this.mTargetCellX = attributes.mTargetCellX;
                this.mTargetCellY = attributes.mTargetCellY;
                this.mChildCount = attributes.mChildCount;
                this.mDragObject = attributes.mDragObject;
                this.mHotseatWidth = attributes.mHotseatWidth;
                this.mHotseatHeight = attributes.mHotseatHeight;
                this.mNewDistance = attributes.mNewDistance;
                this.mOldDistance = attributes.mOldDistance;
                this.mShortWidgetTagetWidth = attributes.mShortWidgetTagetWidth;
                this.mShortWidgetTagetHeight = attributes.mShortWidgetTagetHeight;
            }


            /**
             * Uses Arrays.toString so the entries of both view arrays are printed; printAnimData
             * logs this string.
             */
            @Override
            public String toString() {
                return "AnimObject{" +
                        "mIsMoving=" + mIsMoving +
                        ", mNeedUpdateDB=" + mNeedUpdateDB +
                        ", mIsCancel=" + mIsCancel +
                        ", mOriginalView=" + Arrays.toString(mOriginalView) +
                        ", mViews=" + Arrays.toString(mViews) +
                        ", mTargetCellX=" + mTargetCellX +
                        ", mTargetCellY=" + mTargetCellY +
                        ", mChildCount=" + mChildCount +
                        ", mDragObject=" + mDragObject +
                        ", mHotseatWidth=" + mHotseatWidth +
                        ", mHotseatHeight=" + mHotseatHeight +
                        ", mNewDistance=" + mNewDistance +
                        ", mOldDistance=" + mOldDistance +
                        ", mShortWidgetTagetWidth=" + mShortWidgetTagetWidth +
                        ", mShortWidgetTagetHeight=" + mShortWidgetTagetHeight +
                        ", mIsHasDoneEnd=" + mIsHasDoneEnd +
                        '}';
            }
        }
    }

    /**
     * The hotseat must already have its container, and the context must resolve to a Launcher. The
     * profile's icon count is published to the IDP field at once, so that shared value matches
     * mCurrentNumHotseatIcons from the start.
     */
    public HotseatCenterLayoutHelper(Context context, ColorHotseat hotseat) {
        mHotseat = hotseat;
        mShortcutsAndWidgets = mHotseat.getShortcutsAndWidgets();
        mLauncher = Launcher.getLauncher(context);
        mContext = context;

        mCurrentNumHotseatIcons = getNumHotseatIcons();
        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons = mCurrentNumHotseatIcons;
    }


    /**
     * Moves a view to row currentCellY by writing the cell, the temporary cell, the pixel offset
     * and the animation offset in its layout params, plus the cell on its ItemInfo, so layout, any
     * pending reorder and the model agree. Example: row 2 with a cell height of 100 gives y and
     * animY of 200.
     */
    protected void updateCellYState(View originalView, int currentCellY) {
        ItemInfo info = (ItemInfo) originalView.getTag();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) originalView.getLayoutParams();
        lp.cellY = currentCellY;
        lp.tmpCellY = lp.cellY;
        lp.y = lp.cellY * mHotseat.getCellHeight();
        lp.animY = lp.y;
        info.cellY = lp.cellY;
    }

    /**
     * Records the new slot count, mirrors it to the IDP field, then derives each item's screenId
     * from its cell; a count of zero or less changes nothing. Children without a tag are skipped.
     */
    protected void updateScreenState(int currentNumHotseatIcons) {
        if (currentNumHotseatIcons > 0) {
            mCurrentNumHotseatIcons = currentNumHotseatIcons;
            LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons = mCurrentNumHotseatIcons;
            for (int j = 0; j < mShortcutsAndWidgets.getChildCount(); j++) {
                View childViewTemp = mShortcutsAndWidgets.getChildAt(j);
                ItemInfo info = (ItemInfo)childViewTemp.getTag();
                if (info != null) {
                    // The item currently being dragged keeps its screen id
                    if (mDropTarget == null || (info != mDropTarget.dragInfo)) {
                        // A vertical hotseat counts from the far end: with 5 slots, cellY 0 gets
                        // screenId 4. A right-to-left horizontal hotseat does the same with cellX,
                        // using the IDP value just set, so with 4 slots cellX 1 gets 2;
                        // left-to-right uses cellX as is.
                        if (mHotseat.hasVerticalHotseat()) {
                            info.screenId = mCurrentNumHotseatIcons - info.cellY - 1;
                        } else {
                            if (Utilities.isRtl(mHotseat.getResources())) {
                                info.screenId = LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons - info.cellX - 1;
                            } else {
                                info.screenId = info.cellX;
                            }
                        }
                        DebugLog.d(TAG, "updateScreenState, info.screenId: " + info.screenId + " info.cellY: " + info.cellY + " info.cellX: " + info.cellX);
                    }
                }
            }

        }
    }

    /**
     * Column counterpart of updateCellYState: cellX 3 with a cell width of 80 gives x and animX of
     * 240, and the ItemInfo gets the same column.
     */
    protected void updateCellXState(View originalView,int nextCellX) {
        ItemInfo info = (ItemInfo) originalView.getTag();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) originalView.getLayoutParams();
        lp.cellX = nextCellX;
        lp.tmpCellX = lp.cellX;
        lp.x = lp.cellX * mHotseat.getCellWidth();
        lp.animX = lp.x;
        info.cellX = lp.cellX;
    }

    /**
     * Puts a view in slot position along the hotseat's axis and zeroes the other axis in both
     * layout params and ItemInfo. Only the animation offset along the axis is set here; with
     * isLockedToGrid true, lp.setup then works out the layout geometry from the current cell size
     * and child count.
     */
    protected void updateCellXYState(View v, int position) {
        ItemInfo info = (ItemInfo) v.getTag();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        if (isPortrait()) {
            lp.cellX = position;
            lp.cellY = 0;
            lp.tmpCellX = lp.cellX;
            lp.tmpCellY = 0;
            lp.animX = lp.cellX * mHotseat.getCellWidth();
            info.cellX = lp.cellX;
            info.cellY = 0;
        } else {
            lp.cellX = 0;
            lp.cellY = position;
            lp.tmpCellX = 0;
            lp.tmpCellY = lp.cellY;
            lp.animY = lp.cellY * mHotseat.getCellHeight();
            info.cellX = 0;
            info.cellY = lp.cellY;
        }
        lp.isLockedToGrid = true;
        lp.setup(mHotseat.getCellWidth(), mHotseat.getCellHeight(),
                mShortcutsAndWidgets.invertLayoutHorizontally(),
                mShortcutsAndWidgets.getChildCount());
    }


    /**
     * Logs nothing unless DEBUG is on and data is non-null.
     */
    protected void printAnimData(HotseatCenterLayoutHelper.AnimPositionCallBacks.AnimObject data) {
        if (DEBUG) {
            if (data != null) {
                DebugLog.d(TAG, "type: " + mDragModeType + " animObject- data: " + data.toString());
            }
        }
    }


    /**
     * Logs the occupancy grid with the current drag mode; nothing when DEBUG is off or grid is
     * null.
     */
    protected void printGridOccupancy(GridOccupancy grid) {
        if (DEBUG) {
            if (grid != null) {
                DebugLog.d(TAG, "type: " + mDragModeType + " occupied: " + grid.toString());
            }
        }
    }

    /**
     * One log line per child, prefixed by action, covering model cell, screen id, layout position
     * and the position, alpha and visibility of hotseat, container and child. Nothing is logged
     * when DEBUG is off or the container is null or empty, and children with no view or no tag are
     * skipped.
     */
    protected void printHotseatDataState(ShortcutAndWidgetContainer shortcutsAndWidgets, String action) {
        if (!DEBUG) return;

        if (shortcutsAndWidgets == null || shortcutsAndWidgets.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View childViewTemp = shortcutsAndWidgets.getChildAt(i);
            if (childViewTemp != null) {
                ItemInfo info = (ItemInfo)childViewTemp.getTag();
                CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) childViewTemp.getLayoutParams();
                if (info != null) {
                    DebugLog.d(TAG, action + " printHotseatDataState"
                            + " - type: " + mDragModeType + " count: " + shortcutsAndWidgets.getChildCount()
                            + " i: " + i
                            + " pos:(" + layoutParams.x + "," + layoutParams.y + ")"
                            + " info: "
                            + " title: " + info.title
                            + " container: " + info.container
                            + " id:  " + info.id
                            + " screenId: " + info.screenId
                            + " cellXY: " + info.cellX + "," + info.cellY
                            + " info hashcode: " + info.hashCode()
                            + " childView.hashCode: " + childViewTemp.hashCode()
                            + " mShortcutsAndWidgets: " + mShortcutsAndWidgets.hashCode()

                            + " hotseat X: " + mHotseat.getX()
                            + " Y: " + mHotseat.getY()

                            + " shortWidgetContainer X: " + mShortcutsAndWidgets.getX()
                            + " Y: " + mShortcutsAndWidgets.getY()

                            + " child X: " + childViewTemp.getX()
                            + " child Y: " + childViewTemp.getY()

                            + " hotseat alpha: " + mHotseat.getAlpha() + " v: " + mHotseat.getVisibility()
                            + " mShortcutsAndWidgets alpha: " + mShortcutsAndWidgets.getAlpha() + " v: " + mShortcutsAndWidgets.getVisibility()
                            + " child alpha: " + childViewTemp.getAlpha() + " v: " + childViewTemp.getVisibility()
                            + " cellLayoutLayoutParams: " + layoutParams);
                }
            }
        }
    }

    /**
     * Same dump with an empty action prefix.
     */
    protected void printHotseatDataState(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        printHotseatDataState(shortcutsAndWidgets, "");

    }

    /**
     * Drag lifecycle supplied by subclasses. Besides the drag framework, onDragEnd(true) is also
     * called from the animator's end listener when mNeedForceRunOnDragEnd is set.
     */
    public abstract boolean onDragOver(DropTarget.DragObject d);

    public abstract boolean onDragEnter(DropTarget.DragObject d);

    public abstract void onDragExit(DropTarget.DragObject d);

    public abstract void onDragEnd(boolean d);

    public abstract void resetLayout();

    /**
     * Recomputes the cell size from the hotseat size minus the profile's hotseat padding. On a
     * horizontal hotseat the width is split across numHotseatIcons columns with one full-height
     * row, and on a vertical one the height is split instead; for example a width of 1080 with 40
     * px side padding leaves 1000 px for 5 columns. setCellDimensions runs only if a fixed or
     * current dimension differs, and the updateCommonPadding hook runs every time.
     */
    public void checkHotseatHeightAndWidth() {
        boolean isPortrait = isPortrait();
        Rect padding = mLauncher.getDeviceProfile().getHotseatLayoutPadding();
        int widthTemp = mHotseat.getWidth() - (padding.left + padding.right);
        int heightTemp = mHotseat.getHeight() - (padding.top + padding.bottom);
        // When the search box is shown and this brand flag is set, the box height is taken out of
        // the space left for rows.
        if (mHotseat.isShowSearchBox() && VersionInfo.IS_REALME_BRAND) {
            heightTemp -= mContext.getResources().getDimensionPixelSize(R.dimen.search_box_view_height);
        }

        int cw = DeviceProfile.calculateCellWidth(widthTemp, isPortrait ? mLauncher.getDeviceProfile().inv.numHotseatIcons : 1);
        int ch = DeviceProfile.calculateCellHeight(heightTemp, !isPortrait ? mLauncher.getDeviceProfile().inv.numHotseatIcons : 1);
        if (HotseatCenterLayoutHelper.DEBUG) {
            DebugLog.d(TAG, "checkHotseatHeightAndWidth -- mDragModeType = " + mDragModeType + " isPortrait: " + isPortrait
                    + " CellWidth: " + mHotseat.getCellWidth() + " CellHeight: " + mHotseat.getCellHeight() +
                    " cw: " + cw + " ch: " + ch
                    + " FixedCellWidth: " + mHotseat.getFixedCellWidth() + " FixedCellHeight: " + mHotseat.getFixedCellHeight()
            );
        }

        if(mHotseat.getFixedCellWidth() != cw
                || mHotseat.getCellWidth() != cw
                || mHotseat.getFixedCellHeight() != ch
                || mHotseat.getCellHeight() != ch) {
            if(HotseatCenterLayoutHelper.DEBUG) {
                DebugLog.d(TAG, "checkHotseatHeightAndWidth: " + mDragModeType + " isPortrait: " + isPortrait
                        + " setCellDimensions: true"
                );
            }
            mHotseat.setCellDimensions(cw, ch);
        }
        updateCommonPadding(padding);
    }

    /**
     * Empty hook that subclasses may override; it gets the same padding rect used for the cell
     * size.
     */
    protected void updateCommonPadding(Rect paddings) {

    }


    /**
     * Logs each non-null tagged view of the array with its index and layout position; nothing when
     * DEBUG is off or the array is null or empty.
     */
    protected void printHotseatDataState(View [] views) {
        if (!DEBUG) {
            return;
        }

        if (views == null || views.length == 0) {
            return;
        }
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            if (v != null) {
                ItemInfo info = (ItemInfo) v.getTag();
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                if (info != null) {
                    DebugLog.d(TAG, "type: " + mDragModeType + " count: " + views.length + " i: " + i + " pos:(" + lp.x + "," + lp.y + ") info: " + info.toString());
                }
            }
        }
    }

    /**
     * Resizes the grid for the given views. The no-argument overload passes the child count as
     * position and true for isInsertDB.
     */
    public abstract boolean updateGridSize(View[] views, int position, boolean isInsertDB);

    /**
     * Means the hotseat runs horizontally, not the device orientation; the slot helpers use it to
     * choose between the x and y axes.
     */
    protected boolean isPortrait() {
        return !mHotseat.hasVerticalHotseat();
    }

    public abstract void initDragState(DropTarget.DragObject dragObject);

    /**
     * Hands a snapshot of the current children to the subclass resize, then publishes the real
     * child count to the IDP field and the debug log.
     */
    public void updateGridSize() {
        if (mShortcutsAndWidgets == null) {
            return;
        }
        int childCount = mShortcutsAndWidgets.getChildCount();
        // An empty hotseat still asks for a grid of 1, while the count published afterwards stays
        // 0.
        childCount = (childCount == 0 ? 1 : mShortcutsAndWidgets.getChildCount());
        updateGridSize(getOriginalViews(mShortcutsAndWidgets), childCount, true);
        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons = mShortcutsAndWidgets.getChildCount();
        DebugLog.debugHotseat(TAG + " currentStandardModeNumHotseatIcons - updateGridSize", " currentStandardModeNumHotseatIcons: " + mShortcutsAndWidgets.getChildCount());
    }

    /**
     * Writes every child's ItemInfo to the database under the hotseat container, passing 0 as the
     * screen argument. It does nothing without a container or children, or while the workspace is
     * loading. Each child is expected to carry an ItemInfo tag.
     */
    protected void checkHotseatItemDataAndUpdateDB() {
        if (mShortcutsAndWidgets == null
                || mShortcutsAndWidgets.getChildCount() == 0 || mLauncher.isWorkspaceLoading()) {
            return;
        }
        ArrayList<ItemInfo> infos = new ArrayList<>();
        for(int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            ItemInfo info = (ItemInfo) mShortcutsAndWidgets.getChildAt(i).getTag();
            infos.add(info);
        }
        DebugLog.debug(TAG,"checkHotseatItemDataAndUpdateDB = " +infos);
        mLauncher.getModelWriter().moveItemsInDatabase(infos,
                LauncherSettings.Favorites.CONTAINER_HOTSEAT, 0);
    }

    /**
     * True when the dragged item's container is the hotseat; dragInfo must be non-null.
     */
    protected boolean isDragViewOfHotseat(DropTarget.DragObject dragObject) {
        ItemInfo itemInfo = dragObject.dragInfo;
        return itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    /**
     * Delegates to the workspace hit test with the drag's current x and y.
     */
    protected boolean isPointInSelfOverHotseat(DropTarget.DragObject dragObject) {
        return mLauncher.getWorkspace().isPointInSelfOverHotseat(dragObject.x,dragObject.y);
    }


    /**
     * Default answer is false; subclasses may override it.
     */
    protected boolean canCheckErrorState() {
        return false;
    }

    /**
     * Works out each child's slot from its pixel offset rounded to the nearest cell: with a cell
     * width of 200, x 390 gives (390 + 100) / 200 = 2. Slots at or beyond numHotseatIcons are
     * ignored. Returns the first free slot, or -1 when all are taken or the container is null.
     */
    protected int getEmptyCellXYInShortcutsAndWidgets(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        if (shortcutsAndWidgets == null) {
            return -1;
        }
        boolean[] occupied = new boolean[getNumHotseatIcons()];
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View childViewTemp = shortcutsAndWidgets.getChildAt(i);
            if (childViewTemp != null) {
                CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) childViewTemp.getLayoutParams();
                if(isPortrait()) {
                    int x = (layoutParams.x + mHotseat.getCellWidth() / 2) / mHotseat.getCellWidth();
                    if (x < occupied.length) {
                        occupied[x] = true;
                    }
                } else {
                    int y = (layoutParams.y + mHotseat.getCellHeight() / 2) / mHotseat.getCellHeight();
                    if (y < occupied.length) {
                        occupied[y] = true;
                    }
                }

            }
        }
        int nexPos = -1;
        for (int j = 0; j < occupied.length; j++) {
            if(!occupied[j]) {
                nexPos = j;
                break;
            }
        }
        return nexPos;
    }

    /**
     * Starts at once a 0-to-1 animator of DEFUALT_ANIM_DURATION, forwards each value and lifecycle
     * event to callBacks (which may be null), and returns it so the caller can cancel it. Android
     * delivers onAnimationEnd after onAnimationCancel too, so a cancelled run still reaches
     * callBacks.onAnimationEnd and the forced onDragEnd check.
     */
    protected ValueAnimator animateHotseatPadding(final AnimPositionCallBacks callBacks) {
        final ValueAnimator va = ValueAnimator.ofFloat(0, 1f);
        va.setDuration(DEFUALT_ANIM_DURATION);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                if (callBacks != null) {
                    callBacks.onAnimationUpdate(value,animation);
                }
            }
        });

        va.addListener(new AnimatorListenerAdapter() {

            boolean mCancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (callBacks != null) {
                    callBacks.onAnimationStart();
                }
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                if (callBacks != null) {
                    callBacks.onAnimationEnd();
                }
                // The flag is read when the animation ends, not when it starts, so setting it
                // during the run still triggers onDragEnd(true).
                if (HotseatCenterLayoutHelper.this.mNeedForceRunOnDragEnd) {
                    DebugLog.debug(TAG,"onAnimationEnd - mNeedForceRunOnDragEnd: " + mNeedForceRunOnDragEnd);
                    onDragEnd(true);
                }

            }


            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
                if (callBacks != null) {
                    callBacks.onAnimationCancel();
                }
            }
        });
        va.start();
        return va;
    }

    /**
     * In debug builds only, posts a task on the hotseat that reloads the hotseat rows from the
     * model after DELAY_LOAD_DB_DURATION.
     */
    protected void printDBHotseatData() {
        if (DebugLog.ASSERT_DEBUG) {
            mHotseat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.d(TAG,"printDBHotseatData - loadHotseatData");
                    mLauncher.getModelWriter().loadHotseatData(mContext);
                }
            }, HotseatCenterLayoutHelper.DELAY_LOAD_DB_DURATION);
        }
    }

    /**
     * Read from the device profile on each call, so it can differ from mCurrentNumHotseatIcons
     * once updateScreenState has changed that.
     */
    public int getNumHotseatIcons() {
        return mLauncher.getDeviceProfile().inv.numHotseatIcons;
    }

    /**
     * Snapshot of the children in container order; adding or removing children later does not
     * change the returned array.
     */
    protected View[] getOriginalViews(ShortcutAndWidgetContainer container) {
        View[] views = new View[container.getChildCount()];
        for(int i = 0; i < container.getChildCount(); i++) {
            views[i] = container.getChildAt(i);
        }
        return views;
    }
}
