/*
 * Extends the page grid with sequence-style reordering: a dragged icon pushes other icons along
 * reading order into an empty cell, with a nearest-vacant-cell fallback, and the same machinery
 * serves batch drags of several selected icons and widget resizes. Working moves are built in
 * mTmpOccupied and temp layout coordinates, and are copied into mOccupied, the layout params and
 * the database only on drop or commit. A full page can lift out its last icon into mLastChild,
 * animating a bitmap copy in the drag layer, and later hand it to the workspace or put it back.
 * Gap-filling methods pull later icons forward and persist the changed cells.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.oplus.screenshot.OplusLongshotUnsupported;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.batchdrag.BatchDragObject;
import com.oppo.launcher.batchdrag.BatchDragView;
import com.oppo.launcher.layoutArrangement.ColorAbstractViewCluster;
import com.oppo.launcher.layoutArrangement.LayoutUtilsInterface;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;
import com.oppo.launcher.toggleBar.state.ToggleBarLayoutState;
import com.oppo.launcher.util.BitmapUtil;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * isLongshotUnsupported at the end reports true in every launcher state except all apps, and also
 * when no launcher can be found from the context.
 */
public class ColorCellLayout extends CellLayout implements OplusLongshotUnsupported {
    private final static String TAG = "ColorCellLayout";
    /**
     * Passed as the duration to animateChildToPosition when fillUpEmptyCell slides an icon forward
     * into a vacated cell.
     */
    public static final int REORDER_ANIMATION_DURATION = 150;
    // The scale rate of the Visual View to the origin view.
    private final static float VISUAL_VIEW_SCALE_RATE = 1f;
    /**
     * Icon taken out of a full page by saveLastAppChild, or handed in by
     * addLastChildFromPreviousPageToFirst when this page stays full; it is held until
     * addLastChildToNextScreen passes it to the workspace or addLastHiddenAppChild puts it back,
     * and isLastChildSaved just tests it for null.
     */
    private View mLastChild;
    /**
     * One animator shared by the remove and add animations of the floating copy: each new
     * animation cancels the running one first, and onDropChild cancels it too.
     */
    private ValueAnimator mLastChildAnimator = null;
    /**
     * Bitmap copy of mLastChild shown in the drag layer; reused while non-null, and set back to
     * null when an uncancelled animation removes it from the drag layer or onDropChild removes it.
     */
    private ImageView mTmpLastChild = null;
    /**
     * Snapshot taken by the latest getLastVisualView call; each call overwrites it.
     */
    private Bitmap mVisualViewBitmap = null;
    // Indicate whether the reorder operation has been done in compact arrangement.
    private boolean mItemCompactReordered = false;
    /**
     * Backup of the last push that actually shifted icons in pushViewsToTempLocation; with free
     * icon ordering, a repeated target and direction reuse mLastEmptyCell instead of searching
     * again. revertTempState resets all three arrays to -1.
     */
    private int[] mLastTargetCell = new int[2];
    private int[] mLastEmptyCell = new int[2];
    private int[] mLastDirection = new int[2];
    /**
     * Style, stroke width and color are set again on every grid draw, so only the instance is kept
     * between draws.
     */
    private Paint mVisualizeColorGridPaint = new Paint();

    /**
     * Constructor used for creating cell layouts
     */
    public ColorCellLayout(Context context) {
        super(context);
        // Both constructors install the hover listener, so pages built in code and pages inflated
        // from XML get the same mouse focus behavior.
        setMouseMoveListener();
    }

    /**
     * Constructor used for inflating from xml
     */
    public ColorCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setMouseMoveListener();
    }

    /**
     * Add mouse status monitor to support focus highlight which triggered by mouse.
     */
    private void setMouseMoveListener() {
        // Returning false leaves the hover event unconsumed, so the view's own hover handling
        // still runs after the hovered state and focus are set.
        setOnHoverListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    setHovered(true);
                    // Focus is requested on enter so the highlight tied to focus follows the
                    // pointer; exit clears the hovered state but leaves focus where it is.
                    requestFocus();
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    setHovered(false);
                    break;
                default:
                    break;
            }

            return false;
        });
    }

    @Override
    public void removeViewInLayout(View view) {
        // The super call detaches the view first; its layout params still hold the old cell, which
        // in compact arrangement becomes the gap that fillUpEmptyCell closes by pulling later
        // icons forward with animation. A null view or a non-compact arrangement only removes.
        super.removeViewInLayout(view);
        if (view != null && LayoutUtilsManager.isCompactArrangement()) {
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            final int[] cellXY = new int[] { lp.cellX, lp.cellY };
            fillUpEmptyCell(cellXY, null, true, false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Pages for which shouldDrawCellLayout is false draw nothing: this method, draw and
        // dispatchGetDisplayList all skip their super calls under the same test.
        if (shouldDrawCellLayout()) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (shouldDrawCellLayout()) {
            super.draw(canvas);
        }
    }

    @Override
    protected void dispatchGetDisplayList() {
        // Gated by the same test, so a hidden page also skips rebuilding its children's display
        // lists.
        if (shouldDrawCellLayout()) {
            super.dispatchGetDisplayList();
        }
    }

    /**
     * Toggle bar and page preview states draw every page. Otherwise a page draws when the launcher
     * is in the normal state and it is page index 0. Any other page draws only if it is the
     * current page while no page transition runs; during a transition it draws unless the state
     * manager reports overview. Example: normal state, idle, current page 1: pages 0 and 1 draw,
     * page 2 does not.
     */
    private boolean shouldDrawCellLayout() {
        final Launcher launcher = Launcher.cast(mActivity);
        if (launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR)
            || launcher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            return true;
        }
        if (!launcher.isInState(ColorBaseLauncherState.NORMAL)
                || launcher.getWorkspace().getPageIndexForScreenId(mScreenId) != 0) {
            if (!launcher.getWorkspace().isPageInTransition()) {
                if (launcher.getWorkspace().getPageIndexForScreenId(mScreenId) !=
                        launcher.getWorkspace().getCurrentPage()) {
                    return false;
                }
            } else {
                if (launcher.getStateManager().getState() == LauncherState.OVERVIEW) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Always -1; addLastHiddenAppChild passes it as the child index when putting mLastChild back.
     */
    private int getLastHiddenAppIndex() {
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid outline is drawn over the normal content only when the launcher is the subclass
        // that owns a toggle bar manager and that manager's top state is the layout toggle bar
        // state.
        super.onDraw(canvas);
        Launcher launcher = Launcher.cast(mActivity);
        if (launcher instanceof com.oppo.launcher.Launcher) {
            if (((com.oppo.launcher.Launcher) launcher).getToggleBarManager().getTopState()
                    instanceof ToggleBarLayoutState) {
                visualizeGridOnLayoutSetting(canvas);
            }
        }
    }

    /**
     * Draws mCountX + 1 vertical and mCountY + 1 horizontal lines from the top-left padding
     * corner, each spanning the whole grid, so every cell gets a closed outline. Example: a 4 by 6
     * grid with 200 by 250 px cells gets 5 verticals 1500 px long and 7 horizontals 800 px long.
     * Stroke width comes from a dimension and the color depends on wallpaper brightness.
     */
    protected void visualizeGridOnLayoutSetting(Canvas canvas) {
        mVisualizeColorGridPaint.setStyle(Paint.Style.STROKE);
        mVisualizeColorGridPaint.setStrokeWidth(getContext().getResources().
                getDimensionPixelSize(R.dimen.celllayout_grid_line_size));
        mVisualizeColorGridPaint.setColor(WallpaperBitmapManager.isWallpaperBright() ?
                getContext().getColor(R.color_2.celllayout_grid_line_color_bright) :
                getContext().getColor(R.color_2.celllayout_grid_line_color_dark));
        int startX = getPaddingLeft();
        int startY = getPaddingTop();
        // Draw the grid lines
        for (int col = 0; col <= mCountX; col++) {
            // Each line saves, translates to its own offset and restores, so translations do not
            // add up from one line to the next.
            canvas.save();
            int x = col * mCellWidth;
            canvas.translate(startX + x, startY);
            canvas.drawLine(0, 0, 0, mCellHeight * mCountY, mVisualizeColorGridPaint);
            canvas.restore();
        }

        for (int row = 0; row <= mCountY; row++) {
            canvas.save();
            int y = row * mCellHeight;
            canvas.translate(startX, startY + y);
            canvas.drawLine(0, 0, mCellWidth * mCountX, 0, mVisualizeColorGridPaint);
            canvas.restore();
        }
    }

    /**
     * Widget drags outside compact arrangement fall back to the base reorder. Everything else runs
     * a sequence push, possibly retried in the opposite direction, plus a no-shuffle placement,
     * keeps the better result, applies it to temp positions with animation for drag-over and drop
     * modes, and commits on drop. Returns the chosen cell, with resultSpan receiving the chosen
     * span; both become -1 when nothing fits.
     */
    @Override
    int[] performReorder(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            View dragView, int[] result, int[] resultSpan, int mode) {
        ItemInfo dragInfo = null;
        Launcher launcher = Launcher.cast(mActivity);
        // Drag info comes from the drag controller's current drag object; with no drag object it
        // stays null and the item is treated as a non-widget.
        DropTarget.DragObject dragObject = launcher.getDragController().getDragObject();
        if (dragObject != null) {
            dragInfo = dragObject.dragInfo;
        }
        boolean widget = (dragInfo instanceof LauncherAppWidgetInfo) ||
            (dragInfo instanceof PendingAddWidgetInfo);

        if (widget && !LayoutUtilsManager.isCompactArrangement())
            return super.performReorder(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, dragView,
                    result, resultSpan, mode);
        // cellXY starts as the nearest cell to the touch point and is overwritten with the final
        // cell or -1 before it is returned.
        final int[] cellXY = findNearestArea(pixelX, pixelY, spanX, spanY, result);
        final int[] savedCellXY;
        // Callers that pass no resultSpan still get a scratch array, so the span writes below need
        // no null checks.
        if (resultSpan == null) {
            savedCellXY = new int[2];
        } else {
            savedCellXY = resultSpan;
        }
        boolean resized = false;
        // Mode 8 is the batch drag over mode.
        if (mode == 8) {
            int dragViewCount = ((com.oppo.launcher.Launcher)mActivity).getBatchDragViewManager().getSelectedViewCount();
            int emptyCells = getEmptyCells().size();
            DebugLog.d(TAG, "performReorder -- MODE_BATCH_DRAG_OVER, dragViewCount = " +
                    dragViewCount + ", emptyCells = " + emptyCells);
            // Example: three selected icons but only two empty cells make the page reject the
            // batch at once, before any temp state or direction is touched.
            if (emptyCells < dragViewCount) {
                cellXY[0] = -1;
                cellXY[1] = -1;
                return cellXY;
            }
        }
        // On drop and accept-drop, the direction saved by the last drag-over is reused when one
        // exists, so the final placement follows the preview; -100 marks that no direction is
        // saved. Only the two drop modes clear it, so accept-drop leaves it for the drop that
        // follows.
        if ((mode == CellLayout.MODE_ON_DROP ||
                mode == CellLayout.MODE_ON_DROP_EXTERNAL || mode == CellLayout.MODE_ACCEPT_DROP) &&
                mPreviousReorderDirection[0] != -100) {
            mDirectionVector[0] = mPreviousReorderDirection[0];
            mDirectionVector[1] = mPreviousReorderDirection[1];
            // We reset this vector after drop
            if (mode == CellLayout.MODE_ON_DROP ||
                mode == CellLayout.MODE_ON_DROP_EXTERNAL) {
                mPreviousReorderDirection[0] = -100;
                mPreviousReorderDirection[1] = -100;
            }
        } else {
            // Drag-over, and a drop with no saved direction, compute a fresh left-or-right vector
            // and save it for the next drop.
            getLeftOrRightDirectionVectorForDrop(pixelX, pixelY, spanX, spanY,
                    dragView, mDirectionVector);
            mPreviousReorderDirection[0] = mDirectionVector[0];
            mPreviousReorderDirection[1] = mDirectionVector[1];
        }

        // decX starts true and invert false; the widget flag travels as increaseSpanHWidget.
        ItemConfiguration swapSolution = findSequenceReorderSolution(pixelX, pixelY, minSpanX,
                minSpanY, spanX, spanY, mDirectionVector, dragView, true, widget, false,
                new CellLayout.ItemConfiguration());

        // Try the opposite direction when no solution was found and the target cell is occupied.
        if (!swapSolution.isSolution && isOccupied(cellXY[0], cellXY[1])) {
            // The inverted attempt starts one column against the direction.
            // findSequenceReorderSolution with invert negates mDirectionVector[0] in place each
            // time its shifted start column lies inside the grid, including in its span-reducing
            // retries, so the vector's sign afterwards depends on how many calls ran. Its result
            // replaces the first only when it succeeds.
            ItemConfiguration invertSolution = findSequenceReorderSolution(pixelX, pixelY, minSpanX,
                    minSpanY, spanX, spanY, mDirectionVector, dragView, true, widget, true,
                    new CellLayout.ItemConfiguration());
            if (invertSolution.isSolution) {
                swapSolution = invertSolution;
            }
        }

        ItemConfiguration noShuffleSolution = null;
        // The batch form asks for as many consecutive empty cells as there are selected icons;
        // outside compact arrangement the single form may also shrink the span down to the
        // minimum.
        if (mode == 8) {
            noShuffleSolution = findConfigurationNoShuffle(pixelX, pixelY, spanX, spanY,
                ((com.oppo.launcher.Launcher)mActivity).getBatchDragViewManager().getSelectedViewCount(), new CellLayout.ItemConfiguration());
        } else {
            noShuffleSolution = findConfigurationNoShuffle(pixelX, pixelY, minSpanX, minSpanY,
                spanX, spanY, dragInfo, new CellLayout.ItemConfiguration());
        }
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.debugDrag(TAG, "performReorder -- swapSolution: " + swapSolution.isSolution + "," +
                            "[" + swapSolution.cellX + ", " + swapSolution.cellY + "]" +
                            ", noShuffleSolution: " + noShuffleSolution.isSolution + "," +
                            "[" + noShuffleSolution.cellX + ", " + noShuffleSolution.cellY + "]");
        }

        ItemConfiguration finalSolution = null;
        // The push solution wins when it succeeds and covers at least the no-shuffle area;
        // otherwise the no-shuffle result is used only if it succeeded itself. If neither branch
        // matches, the cell and span below come back as -1.
        if (swapSolution.isSolution && swapSolution.area() >= noShuffleSolution.area()) {
            finalSolution = swapSolution;
        } else if (noShuffleSolution.isSolution) {
            finalSolution = noShuffleSolution;
        }
        // Temp coordinates go on before any placement and are turned off below on drop or when
        // nothing was chosen, so during drag-over children keep showing their temp positions.
        setUseTempCoords(true);
        if (finalSolution != null) {
            cellXY[0] = finalSolution.cellX;
            cellXY[1] = finalSolution.cellY;
            savedCellXY[0] = finalSolution.spanX;
            savedCellXY[1] = finalSolution.spanY;
            resized = true;

            // Check if we're animating the visual shift.
            boolean animate = mode == CellLayout.MODE_DRAG_OVER
                    || mode == 8
                    || mode == CellLayout.MODE_ON_DROP
                    || mode == CellLayout.MODE_ON_DROP_EXTERNAL;

            // Animate if needed.
            if (animate) {
                // Step 1. Shift
                copySolutionToTempState(finalSolution, dragView);
                // Only drag-over, batch drag-over and the two drop modes reach this animation;
                // MODE_ACCEPT_DROP just reports the cell without moving anything.
                setItemPlacementDirty(true);
                // The last argument is true only for MODE_ON_DROP; external drops still commit in
                // the next step.
                animateItemsToSolution(finalSolution, dragView, mode == CellLayout.MODE_ON_DROP);

                // Step 2. When dropping, commit the shift and clear the temp positions.
                // Otherwise, we keep the temp coords around.
                if (mode == CellLayout.MODE_ON_DROP || mode == CellLayout.MODE_ON_DROP_EXTERNAL) {
                    commitTempPlacement();
                    setItemPlacementDirty(false);
                }
            }
        } else {
            cellXY[0] = -1;
            cellXY[1] = -1;
            savedCellXY[0] = -1;
            savedCellXY[1] = -1;
        }
        if (mode == CellLayout.MODE_ON_DROP || mode == CellLayout.MODE_ON_DROP_EXTERNAL
                || !resized) {
            setUseTempCoords(false);
        }
        // Layout is requested in every case, so temp positions, cleared temp coordinates or
        // committed cells take effect on the next pass.
        mShortcutsAndWidgets.requestLayout();
        return cellXY;
    }

    /**
     * Finds the nearest area for the dragged span, collects the views it overlaps into
     * mIntersectingViews along with their bounding region, and compares that region's pixel center
     * with the touch point, divided by the span. A positive x delta means right; a zero x delta
     * with a nonzero y delta falls into the else branch as left; both zero default to right. The y
     * component is always 0. Example: collision center x 300, touch x 240, spanX 1: deltaX 60
     * gives [1, 0]; touch x 360 gives -60 and [-1, 0].
     */
    protected void getLeftOrRightDirectionVectorForDrop(int pixelX, int pixelY, int spanX,
            int spanY, View dragView, int[] resultDirection) {
        int[] targetDestination = new int[2];

        findNearestArea(pixelX, pixelY, spanX, spanY, targetDestination);
        Rect dropRect = new Rect();
        regionToRect(targetDestination[0], targetDestination[1], spanX, spanY, dropRect);
        dropRect.offset(pixelX - dropRect.centerX(), pixelY - dropRect.centerY());

        Rect collisionRect = new Rect();
        getViewsIntersectingRegion(targetDestination[0], targetDestination[1], spanX, spanY,
                dragView, collisionRect, mIntersectingViews);
        // Width and height are read while collisionRect is still in cell units; regionToRect then
        // overwrites it with pixel bounds.
        int collisionCellXSpan = collisionRect.width();
        int collisionCellYSpan = collisionRect.height();
        regionToRect(collisionRect.left, collisionRect.top,
                collisionRect.width(), collisionRect.height(), collisionRect);

        // Integer division by the span can turn a small offset into 0; example: an offset of 1 px
        // with spanX 2 gives 0. After this only the sign and the zero test matter.
        int deltaX = (collisionRect.centerX() - pixelX) / spanX;
        int deltaY = (collisionRect.centerY() - pixelY) / spanY;

        // When the collision region or the dragged item spans the full width, a horizontal offset
        // cannot tell a side, so it is zeroed; rows are handled the same way below.
        if (collisionCellXSpan == mCountX || spanX == mCountX) {
            deltaX = 0;
        }

        if (collisionCellYSpan == mCountY || spanY == mCountY) {
            deltaY = 0;
        }

        if (deltaX == 0 && deltaY == 0) {
            // No clear direction, default to the right
            resultDirection[0] = 1;
            resultDirection[1] = 0;
        } else {
            // We want the direction to go either right or left
            if (deltaX > 0) {
                resultDirection[0] = 1;
            } else {
                resultDirection[0] = -1;
            }
            resultDirection[1] = 0;
        }
    }

    // Finds a solution which shifts the items in sequence, reducing the span when needed.
    protected ItemConfiguration findSequenceReorderSolution(int pixelX, int pixelY,
            int minSpanX, int minSpanY, int spanX, int spanY, int[] direction,
            View dragView, boolean decX, boolean increaseSpanHWidget, boolean invert,
            ItemConfiguration solution) {
        // Copy the current state into the solution. This solution will be manipulated as necessary.
        copyCurrentStateToSolution(solution, false);
        // Copy the current occupied array into the temporary occupied array. This array will be
        // manipulated as necessary to find a solution.
        mOccupied.copyTo(mTmpOccupied);

        // We find the nearest cell into which we would place the dragged item, assuming there's
        // nothing in its way.
        int result[] = new int[2];
        result = findNearestArea(pixelX, pixelY, spanX, spanY, result);

        // With invert the search begins one column against the direction, and the direction array,
        // owned by the caller, is negated. Example: direction [1, 0] and nearest column 2 start at
        // column 1 with [-1, 0]; nearest column 0 would need column -1, so there is no solution.
        if (invert) {
            int openXPos = result[0] - direction[0];
            if (openXPos < 0 || openXPos >= mCountX) {
                solution.isSolution = false;
                return solution;
            }
            result[0] = openXPos;
            direction[0] = -direction[0];
        }

        DebugLog.debugDrag(TAG, "findSequenceReorderSolution -- begin, result = " + Arrays.toString(result));
        if (DebugLog.ASSERT_DEBUG) {
            printCellOccupy(false);
        }
        // The value handed to the invert parameter of sequenceRearrangementExists is
        // increaseSpanHWidget, the widget flag from performReorder; this method's own invert only
        // moves the start column and flips the direction. The push may rewrite result in place.
        boolean foundSolution = sequenceRearrangementExists(result, spanX, spanY, direction,
                dragView, increaseSpanHWidget, solution);

        // Spans shrink one step per retry, alternating axes through decX, and each retry recopies
        // the current state into the same solution object and resets mTmpOccupied. Example: span
        // 2x2, minimum 1x1, decX true: try 1x2 with decX false, then 1x1 with decX true, then give
        // up.
        if (!foundSolution) {
            // If we can't find a solution with this span, we try to reduce the span
            if (spanX > minSpanX && (minSpanY == spanY || decX)) {
                decX = false;
                return findSequenceReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX - 1,
                        spanY, direction, dragView, decX, increaseSpanHWidget, invert, solution);
            } else if (spanY > minSpanY) {
                decX = true;
                return findSequenceReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX,
                        spanY - 1, direction, dragView, decX, increaseSpanHWidget, invert, solution);
            } else {
                // If we can't find a solution even when the span is the minimum, return early
                solution.isSolution = false;
                return solution;
            }
        }
        // cellX and cellY come from result after the push, which in compact arrangement may have
        // pulled the target back to the emptied cell.
        solution.isSolution = foundSolution;
        solution.cellX = result[0];
        solution.cellY = result[1];
        solution.spanX = spanX;
        solution.spanY = spanY;

        return solution;
    }

    /**
     * Create the needed space for the child who is resized.
     */
    @Override
    boolean createAreaForResize(int cellX, int cellY, int spanX, int spanY,
                                View dragView, int[] direction, boolean commit) {
        // Outside compact arrangement the base class makes room for the resize.
        if (!LayoutUtilsManager.isCompactArrangement()) {
            return super.createAreaForResize(cellX, cellY, spanX, spanY,
                    dragView, direction, commit);
        }

        DebugLog.debugDrag(TAG, "createAreaForResize -- cell:[" + cellX
                + ", "  + cellY + "], span:[" + spanX + ", " + spanY + "]," +
                " commit = " + commit);
        // A solution is applied to temp positions and animated; it is committed either when the
        // caller asks or when the resize frame reports that dragging has started. Returns whether
        // a solution was found, so a null and a failed solution both give false.
        ItemConfiguration solution =
            findSequenceReorderSolutionForResize(cellX, cellY, spanX, spanY, dragView, direction);
        if (solution != null && solution.isSolution) {
            setUseTempCoords(true);
            copySolutionToTempState(solution, dragView);
            setItemPlacementDirty(true);
            animateItemsToSolution(solution, dragView, commit);

            // Commit data when needed.
            if (commit || AppWidgetResizeFrame.isStartDragging()) {
                // commitResizedWidget runs before commitTempPlacement; turning the dirty flag off
                // also clears mItemCompactReordered, and temp coordinates go off last.
                commitResizedWidget(dragView, solution);
                commitTempPlacement();
                setItemPlacementDirty(false);
                setUseTempCoords(false);
            }
            mShortcutsAndWidgets.requestLayout();
        }
        return solution != null && solution.isSolution;
    }

    /**
     *
     * @param cellX the X coordinate of the resized widget
     * @param cellY the Y coordinate of the resized widget
     * @param spanX the X span of the resized widget
     * @param spanY the Y span of the resized widget
     * @param dragView the resized widget
     * @param direction the resize direction
     * @return the solution of the resize, or null if there is none.
     */
    private ItemConfiguration findSequenceReorderSolutionForResize(int cellX, int cellY,
            int spanX, int spanY, View dragView, int[] direction) {
        // Works on a new solution and a fresh copy of mOccupied in mTmpOccupied, so nothing below
        // changes mOccupied itself.
        ItemConfiguration solution = new ItemConfiguration();
        copyCurrentStateToSolution(solution, false);
        mOccupied.copyTo(mTmpOccupied);

        // Get the current left-top position of the resized widgets.
        CellAndSpan left_top = solution.map.get(dragView);
        // A resized view missing from the solution map gives null, which createAreaForResize
        // reports as no area.
        if (left_top == null) {
            DebugLog.w(TAG, "findSequenceReorderSolutionForResize: CellAndSpan is null," +
                    "dragView = " + dragView);
            return null;
        }
        int[] startPos = new int[2];
        // startPos is whichever of the widget's current top-left and the requested top-left comes
        // first in reading order. Example: current (2, 1) and requested (1, 1) start at (1, 1);
        // current (0, 2) and requested (3, 1) start at (3, 1).
        if (left_top.cellY > cellY ||
                (left_top.cellY == cellY &&
                        left_top.cellX > cellX)) {
            startPos[0] = cellX;
            startPos[1] = cellY;
        } else {
            startPos[0] = left_top.cellX;
            startPos[1] = left_top.cellY;
        }
        DebugLog.debugDrag(TAG, "findSequenceReorderSolutionForResize -- startCell = "
                + Arrays.toString(startPos));

        // Try to push items away from the widget that is resized.
        // Get all view clusters for shift operation.
        final ArrayList<View> views = new ArrayList<View>();
        int[] endPos = new int[] { cellX, cellY };
        // The cluster gets invert true and the resize direction, with startPos and the requested
        // cell as its range.
        ColorAbstractViewCluster vc = LayoutUtilsManager.getLayoutUtils()
                .getViewCluster(this, views, solution, startPos,
                        endPos, spanX, spanY, true, direction);
        vc.sortConfigurationByCellXY();

        // Get the rect of the widget that is resized.
        GridOccupancy occupied = mTmpOccupied;
        final Rect targetRect = new Rect(cellX, cellY, cellX + spanX, cellY + spanY);
        final Rect rect = new Rect();

        // Each reorderable view except the resized one is sorted by reading order relative to
        // startPos. Before it, only a widget that also reaches startPos and overlaps the target
        // rectangle aborts the resize. At or after it, an overlapping widget aborts, and every
        // non-widget joins the cluster with its cells cleared in the temp occupancy so the shift
        // can mark them again.
        for (final View iconView : solution.sortedViews) {
            if (iconView == dragView) {
                continue;
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) iconView.getLayoutParams();
            if (!lp.canReorder) {
                continue;
            }

            final CellAndSpan c = solution.map.get(iconView);
            // Both rect and targetRect are in cell units, so Rect.intersects tests cell overlap,
            // not pixel overlap.
            rect.set(c.cellX, c.cellY, c.cellX + c.spanX, c.cellY + c.spanY);
            // Tests if iconView is before the start position.
            if (c.cellY <= startPos[1] &&
                        (c.cellY != startPos[1] || c.cellX < startPos[0])) {
                // Only a widget reaching the start position and the resized area blocks the resize.
                boolean reachesStart = c.cellY + c.spanY > startPos[1] ||
                        (c.cellY + c.spanY == startPos[1] && c.cellX + c.spanX >= startPos[0]);
                // Example: a widget at (0, 0) spanning 2x2 with startPos (1, 1) lies before the
                // start, but its bottom edge at row 2 passes row 1, so it reaches the start and
                // blocks the resize when it overlaps the target.
                if (reachesStart && iconView instanceof AppWidgetHostView
                        && Rect.intersects(targetRect, rect)) {
                    return null;
                }
            } else {
                if (iconView instanceof AppWidgetHostView) {
                    if (Rect.intersects(targetRect, rect)) {
                        // there has widget behind the resized widget. not handle this scene.
                        return null;
                    }
                } else {
                    // Adding view to the other intersecting views
                    vc.addView(iconView);
                    occupied.markCells(solution.map.get(iconView), false);
                }
            }
        }
        DebugLog.debugDrag(TAG, "createAreaForResize -- mIntersectingViews.size = " +
                vc.mIntersectingViews.size());

        // Shift the cell size.
        if (!vc.mIntersectingViews.isEmpty()) {
            // The shift moves one step, with true in the slot that pushViewsToTempLocation fills
            // with its leftward flag, and marks the moved cells in the temp occupancy.
            vc.shiftAndMarkCells(true, 1, occupied);
        }

        // The solution is successful, get the result.
        if (endPos[0] >= 0 && endPos[1] >= 0) {
            // A successful result records the requested cell and span as given, not a position
            // taken from the cluster.
            solution.isSolution = true;
            solution.cellX = cellX;
            solution.cellY = cellY;
            solution.spanX = spanX;
            solution.spanY = spanY;
            return solution;
        }

        return solution;
    }

    /**
     * In compact arrangement a non-widget goes to the first empty cell in reading order with its
     * requested span, whatever the touch point; otherwise the nearest vacant area may shrink the
     * span down to the minimum. A negative cell means no solution, and the current layout is
     * copied into the solution only on success.
     */
    private ItemConfiguration findConfigurationNoShuffle(int pixelX, int pixelY,
            int minSpanX, int minSpanY, int spanX, int spanY,
            ItemInfo dragInfo, ItemConfiguration solution) {
        int[] result = new int[2];
        int[] resultSpan = new int[2];
        if (LayoutUtilsManager.isCompactArrangement() &&
                !(dragInfo instanceof LauncherAppWidgetInfo) &&
                !(dragInfo instanceof PendingAddWidgetInfo)) {
            result = findFirstEmptyCell(false);
            resultSpan[0] = spanX;
            resultSpan[1] = spanY;
        } else {
            findNearestVacantArea(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY,
                    result, resultSpan);
        }
        int savedX = result[0];
        int savedY = result[1];
        if (savedX >= 0 && savedY >= 0) {
            copyCurrentStateToSolution(solution, false);
            solution.cellX = result[0];
            solution.cellY = result[1];
            solution.spanX = resultSpan[0];
            solution.spanY = resultSpan[1];
            solution.isSolution = true;
        } else {
            solution.isSolution = false;
        }
        return solution;
    }

    /**
     * Rejects a negative target and a target whose top-left cell holds a widget other than the
     * dragged view. It then moves the dragged view's cached span to the target in the solution,
     * collects the views its rectangle overlaps and passes them to the push. Any overlapping view
     * that cannot be reordered fails at once, and with invert set so does any overlapping widget.
     */
    private boolean sequenceRearrangementExists(int[] targetCell, int spanX, int spanY,
                                                int[] direction, View dragView,
                                                boolean invert, ItemConfiguration solution) {
        // Return early if get invalid cell positions
        if (targetCell[0] < 0 || targetCell[1] < 0) {
            DebugLog.w(TAG, "sequenceRearrangementExists targetCell is invalid!");
            return false;
        }

        // Start accessing cell, if it's occupied by an AppWidgetHostView, return false for now.
        View child = getChildAt(targetCell[0], targetCell[1]);
        // Only the target's top-left cell is tested here; overlaps elsewhere in the span are
        // handled by the loop below.
        if (child instanceof LauncherAppWidgetHostView && child != dragView) {
            return false;
        }

        // we'll put all the views that intersect the target cell, excluding the dragView
        mIntersectingViews.clear();

        // First update the cached copy of the old target CellAndSpan to be new one by
        // setting its cellXY to the new target CellXY(targetCell).
        if (dragView != null) {
            // With the dragged view's cached entry at the target, later steps reading the solution
            // see it at its destination rather than its origin.
            CellAndSpan cs = solution.map.get(dragView);
            if (cs != null) {
                cs.cellX = targetCell[0];
                cs.cellY = targetCell[1];
            }
        }

        LayoutUtilsInterface layoutUtils = LayoutUtilsManager.getLayoutUtils();
        Rect searchRect = new Rect(targetCell[0], targetCell[1],
                targetCell[0] + spanX, targetCell[1] + spanY);
        Rect otherRect = new Rect();
        for (final View other: solution.map.keySet()) {
            if (other == dragView) {
                continue;
            }

            // After evaluating the operation, add all views who can be reordered.
            CellAndSpan c = solution.map.get(other);
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) other.getLayoutParams();
            otherRect.set(c.cellX, c.cellY, c.cellX + c.spanX, c.cellY + c.spanY);
            if (Rect.intersects(searchRect, otherRect)) {
                if (!lp.canReorder) {
                    // One intersecting view can not be reordered, keep solution false
                    return false;
                } else if (invert && other instanceof AppWidgetHostView) {
                    // There has widget behind the drop target.
                    return false;
                }

                // Unless icons are ordered freely, skip the view when the direction is
                // not rightward.
                if (invert || layoutUtils.orderIconsFree() || direction[0] > 0) {
                    // Example: moving left without free icon ordering and without invert adds
                    // nothing here, but pushViewsToTempLocation still picks up the views the
                    // cluster touches in its second pass.
                    mIntersectingViews.add(other);
                }
            }
        }

        DebugLog.debug(TAG, "sequenceRearrangementExists -- targetCell = "
                + Arrays.toString(targetCell) + ", direction = " + Arrays.toString(direction) +
                ", mIntersectingViews.size = " + mIntersectingViews.size());
        // A separate copy is stored because the push below removes entries from mIntersectingViews
        // itself.
        solution.intersectingViews = new ArrayList<>(mIntersectingViews);

        return pushViewsToTempLocation(layoutUtils, mIntersectingViews, targetCell,
                direction, spanX, spanY, dragView, invert, solution);
    }

    /**
     * Finds an empty cell to push toward, builds a cluster from the target to that cell, clears
     * the pushed views from the temp occupancy, drops views the cluster does not touch, adds ones
     * it newly touches, and shifts the cluster one step. Without free icon ordering the empty-cell
     * search and the shift both get leftward false. Returns true only when something was shifted;
     * otherwise the solution and occupancy are rolled back.
     */
    private boolean pushViewsToTempLocation(LayoutUtilsInterface layoutUtils,
        ArrayList<View> views, int[] pushTargetCell, int[] direction, int spanX,
        int spanY, View dragView, boolean invert, ItemConfiguration solution) {
        int[] emptyCell;
        boolean leftward = direction[0] < 0;
        int[] targetCell = pushTargetCell;
        if (layoutUtils.orderIconsFree()) {
            if (targetCell[0] == mLastTargetCell[0] &&
                    targetCell[1] == mLastTargetCell[1] &&
                    direction[0] == mLastDirection[0]) {
                // A repeat of the previous shift's target and direction reuses its saved empty
                // cell and direction instead of searching again.
                leftward = mLastDirection[0] < 0;
                // Use backup to find out the empty cell.
                emptyCell = mLastEmptyCell;
            } else {
                emptyCell = layoutUtils.findEmptyCellForReorder(this, pushTargetCell, spanX,
                        spanY, leftward, views);
            }
        } else {
            emptyCell = layoutUtils.findEmptyCellForReorder(this, pushTargetCell, spanX,
                    spanY, false, views);
            leftward = false;
        }
        // A failed search returns before solution.save, so nothing needs rolling back.
        if (emptyCell[0] < 0 || emptyCell[1] < 0) {
            DebugLog.w(TAG, "pushViewsToTempLocation, emptyCell cell invalid! " +
                    Arrays.toString(emptyCell));
            return false;
        }
        DebugLog.debugDrag(TAG, "pushViewsToTempLocation -- emptyCell = "
                + Arrays.toString(emptyCell));

        // Firstly, we clear the original state and fetch a new view cluster.
        // Next, every single view will be added to the occupied array.
        final GridOccupancy tmpOccupied = mTmpOccupied;
        // The save comes before any change to the solution or the occupancy so the no-shift branch
        // at the end can roll back.
        solution.save();
        for (View v: views) {
            tmpOccupied.markCells(solution.map.get(v), false);
        }
        final ColorAbstractViewCluster vc = layoutUtils.getViewCluster(
                this, views, solution, emptyCell, pushTargetCell, spanX,
                spanY, invert, direction);
        vc.sortConfigurationByCellXY();
        // Remove the views which are not intersected by the cluster, and keep them in
        // their places in the solution.
        // After this operation, you need to find out the intersect views again.
        List<View> needRemove = new ArrayList<>();
        // Views the cluster does not touch get their cells back in the temp occupancy and leave
        // both the cluster and the views list, which is the caller's mIntersectingViews.
        for (View v : views) {
            if (!vc.isIntersectedView(v)) {
                needRemove.add(v);
                // Update the occupied array when the view is removed.
                tmpOccupied.markCells(solution.map.get(v), true);
            }
        }
        if (!needRemove.isEmpty()) {
            vc.removeInterestsViews(needRemove);
            views.removeAll(needRemove);
            needRemove.clear();
        }
        //Find out the intersect views again.
        for (View v : solution.sortedViews) {
            // Second pass over all laid-out views, skipping the dragged view, widgets, views
            // already listed and views that cannot be reordered.
            if (!views.contains(v) && v != dragView && !(v instanceof AppWidgetHostView)) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                if (lp.canReorder) {
                    if (vc.isIntersectedView(v)) {
                        // Adding view to the intersect views.
                        vc.addView(v);
                        // we need to remove that cell from that occupied array.
                        tmpOccupied.markCells(solution.map.get(v), false);
                    } else if (vc.mIntersectingViews.contains(v)) {
                        // This view is no longer intersected.
                        needRemove.add(v);
                        // We need to revert the occupied array.
                        tmpOccupied.markCells(solution.map.get(v), true);
                    }
                }
            }
        }
        if (!needRemove.isEmpty()) {
            vc.removeInterestsViews(needRemove);
            views.removeAll(needRemove);
            needRemove.clear();
        }

        boolean hasViewToShift = false;
        // An empty cluster means nothing is in the way: the target array moves to the empty cell,
        // but hasViewToShift stays false, so the method still rolls back and returns false.
        if (vc.mIntersectingViews.isEmpty()) {
            targetCell[0] = emptyCell[0];
            targetCell[1] = emptyCell[1];
        } else {
            // A cluster whose target already equals the empty cell needs no shift either.
            hasViewToShift = targetCell[0] != emptyCell[0] || targetCell[1] != emptyCell[1];
        }

        // Do shift only when the shift target and the empty cell are not the same one.
        if (hasViewToShift) {
            // The backup is written only when a shift happens; it is the data the free-ordering
            // branch above reuses.
            mLastEmptyCell[0] = emptyCell[0];
            mLastEmptyCell[1] = emptyCell[1];
            mLastDirection[0] = direction[0];
            mLastDirection[1] = direction[1];
            mLastTargetCell[0] = targetCell[0];
            mLastTargetCell[1] = targetCell[1];
            vc.shiftAndMarkCells(leftward, 1, tmpOccupied);
            printCellOccupy(true);
            DebugLog.d(TAG, "pushViewsToTempLocation after shift -- targetCell = " + Arrays.toString(targetCell) +
                    ", emptyCell = " + Arrays.toString(emptyCell));
            // over means the target comes after the empty cell in reading order. Example: target
            // (3, 1) and empty (1, 1): after the shift, compact arrangement without invert drops
            // at (1, 1) instead, leaving no gap before the dropped item.
            boolean over = (targetCell[1] > emptyCell[1] ||
                    (targetCell[1] == emptyCell[1] && targetCell[0] > emptyCell[0]));
            if (LayoutUtilsManager.isCompactArrangement() && !invert && over) {
                targetCell[0] = emptyCell[0];
                targetCell[1] = emptyCell[1];
            }
        } else {
            // Rollback restores the saved solution and marks the cluster views' cells in the temp
            // occupancy again.
            solution.restore();
            for (View v: vc.mIntersectingViews) {
                tmpOccupied.markCells(solution.map.get(v), true);
            }
        }
        return hasViewToShift;
    }

    /**
     * Batch counterpart of performReorder: direction handling is the same, using the first dragged
     * view. The batch push solution wins whenever it succeeds, with no area comparison, else the
     * consecutive-cell placement is used. Temp positions are applied, animated and committed only
     * for MODE_ON_DROP; other modes just report the cell.
     */
    @Override
    public int[] performBatchDragReorder(int pixelX, int pixelY, int spanX, int spanY,
            View firstDragView, List<BatchDragView> selectedViews, int[] result, int mode) {
        int[] cellXY = findNearestArea(pixelX, pixelY, spanX, spanY, result);
        boolean resized = false;
        if ((mode == CellLayout.MODE_ON_DROP ||
                mode == CellLayout.MODE_ON_DROP_EXTERNAL ||
                mode == CellLayout.MODE_ACCEPT_DROP) &&
                mPreviousReorderDirection[0] != -100) {
            mDirectionVector[0] = mPreviousReorderDirection[0];
            mDirectionVector[1] = mPreviousReorderDirection[1];
            // We reset this vector after drop
            if (mode == CellLayout.MODE_ON_DROP
                    || mode == CellLayout.MODE_ON_DROP_EXTERNAL) {
                mPreviousReorderDirection[0] = -100;
                mPreviousReorderDirection[1] = -100;
            }
        } else {
            getLeftOrRightDirectionVectorForDrop(pixelX, pixelY, spanX, spanY,
                    firstDragView, mDirectionVector);
            mPreviousReorderDirection[0] = mDirectionVector[0];
            mPreviousReorderDirection[1] = mDirectionVector[1];
        }
        ItemConfiguration swapSolution = findBatchReorderSolution(
                pixelX, pixelY, spanX, spanY, mDirectionVector, firstDragView,
                selectedViews, new CellLayout.ItemConfiguration());
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "performBatchDragReorder -- swapSolution = " + swapSolution.isSolution +
                ", cellX = " + swapSolution.cellX + ", cellY = " + swapSolution.cellY +
                ", result = " + Arrays.toString(cellXY));
        }
        ItemConfiguration noShuffleSolution = findConfigurationNoShuffle(pixelX, pixelY,
                spanX, spanY, selectedViews.size(), new CellLayout.ItemConfiguration());
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "performBatchDragReorder -- noShuffleSolution = " + noShuffleSolution.isSolution +
                ", cellX = " + noShuffleSolution.cellX + ", cellY = " + noShuffleSolution.cellY);
        }
        ItemConfiguration solution = null;
        if (swapSolution.isSolution) {
            solution = swapSolution;
        } else if (noShuffleSolution.isSolution) {
            solution = noShuffleSolution;
        }
        setUseTempCoords(true);
        if (solution != null) {
            cellXY[0] = solution.cellX;
            cellXY[1] = solution.cellY;
            resized = true;

            // Shift and commit the items only on drop.
            if (mode == CellLayout.MODE_ON_DROP) {
                // The returned cell is already in cellXY; cellX and cellY are set to -1 before the
                // solution is copied to the temp state.
                solution.cellX = -1;
                solution.cellY = -1;
                copySolutionToTempState(solution, firstDragView);
                setItemPlacementDirty(true);
                animateItemsToSolution(solution, firstDragView, true);
                // This commit skips every selected original view, so the dragged icons keep their
                // layout params and database rows here.
                commitTempPlacement(selectedViews);
                setItemPlacementDirty(false);
            }
        } else {
            cellXY[0] = -1;
            cellXY[1] = -1;
            resized = false;
        }
        // Temp coordinates stay on after any mode other than MODE_ON_DROP that found a solution,
        // external drops included.
        if (mode == CellLayout.MODE_ON_DROP || !resized) {
            setUseTempCoords(false);
        }
        mShortcutsAndWidgets.requestLayout();
        return cellXY;
    }

    /**
     * No span reduction and no inverted retry here: one push attempt at the nearest cell, whose
     * result the push may move in compact arrangement.
     */
    private ItemConfiguration findBatchReorderSolution(int pixelX, int pixelY,
            int spanX, int spanY, int[] direction,
            View firstDragView, List<BatchDragView> selectedViews,
            ItemConfiguration solution) {
        copyCurrentStateToSolution(solution, false);
        mOccupied.copyTo(mTmpOccupied);

        int[] result = new int[2];
        result = findNearestArea(pixelX, pixelY, spanX, spanY, result);
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "findBatchReorderSolution -- result = " + Arrays.toString(result) +
                    ", direction = " + direction[0]);
        }
        boolean foundSolution = rearrangementExistsForBatchIcon(result, spanX, spanY,
                direction, firstDragView, selectedViews, solution);
        if (!foundSolution) {
            solution.isSolution = false;
        } else {
            solution.isSolution = foundSolution;
            solution.cellX = result[0];
            solution.cellY = result[1];
        }
        return solution;
    }

    /**
     * Needs totalCount consecutive empty cells counted from a start cell; in compact arrangement
     * the start is the first empty cell, otherwise the nearest area to the touch point, even if
     * occupied. The solution cell is the first cell found.
     */
    private ItemConfiguration findConfigurationNoShuffle(int pixelX, int pixelY,
            int spanX, int spanY, int totalCount, ItemConfiguration solution) {
        int[] result = new int[2];
        if (LayoutUtilsManager.isCompactArrangement()) {
            result = findFirstEmptyCell(false);
        } else {
            result = findNearestArea(pixelX, pixelY, spanX, spanY, result);
        }
        if (result[0] < 0 || result[1] < 0) {
            solution.isSolution = false;
            return solution;
        }
        ArrayList<Point> resultList = new ArrayList<>();
        boolean foundSolution = findConsecutiveEmptyCells(result, totalCount, resultList);
        if (foundSolution) {
            copyCurrentStateToSolution(solution, false);
            solution.cellX = resultList.get(0).x;
            solution.cellY = resultList.get(0).y;
            solution.isSolution = true;
        } else {
            solution.isSolution = false;
        }
        return solution;
    }

    /**
     * The list handed on is the cleared mIntersectingViews, so the batch push starts with no views
     * and gathers the cluster itself; solution.intersectingViews is an empty copy.
     */
    private boolean rearrangementExistsForBatchIcon(int[] cellXY, int spanX,
        int spanY, int[] direction, View firstDragView, List<BatchDragView> selectedViews,
        ItemConfiguration solution) {
        if (cellXY[0] < 0 || cellXY[1] < 0) {
            DebugLog.w(TAG, "rearrangementExistsForBatchIcon targetCell is invalid!");
            return false;
        }
        // Start accessing cell, if it's occupied by an AppWidgetHostView, return false for now.
        View child = getChildAt(cellXY[0], cellXY[1]);
        // Any widget at the target's top-left rejects, with no exemption for a dragged view.
        if (child instanceof LauncherAppWidgetHostView) {
            return false;
        }
        mIntersectingViews.clear();
        solution.intersectingViews = new ArrayList<>(mIntersectingViews);
        return pushViewsToTempLocationForBatchIcons(mIntersectingViews, cellXY,
            direction, firstDragView, selectedViews, solution);
    }

    /**
     * Copies the temp occupancy into the real one, then moves every child except the batch-dragged
     * originals to its temp cell in both layout params and item info. Only items whose cell or
     * span changed are written to the database, on this page's screen.
     */
    public void commitTempPlacement(List<BatchDragView> selectedViews) {
        mTmpOccupied.copyTo(mOccupied);
        Launcher launcher = Launcher.cast(mActivity);
        int screenId = launcher.getWorkspace().getIdForScreen(this);
        int childCount = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (isDragView(child, selectedViews)) {
                continue;
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            ItemInfo info = (ItemInfo) child.getTag();
            if (info != null) {
                // moved compares against the old info before the assignments below overwrite it.
                boolean moved = info.cellX != lp.tmpCellX || info.cellY != lp.tmpCellY ||
                        info.spanX != lp.cellHSpan || info.spanY != lp.cellVSpan;
                info.cellX = lp.cellX = lp.tmpCellX;
                info.cellY = lp.cellY = lp.tmpCellY;
                info.spanX = lp.cellHSpan;
                info.spanY = lp.cellVSpan;
                if (moved) {
                    launcher.getModelWriter().modifyItemInDatabase(info,
                            LauncherSettings.Favorites.CONTAINER_DESKTOP,
                            screenId, info.cellX, info.cellY, info.spanX, info.spanY);
                }
            }
        }
    }

    /**
     * Matches by identity against each selection's original view.
     */
    private boolean isDragView(View child, List<BatchDragView> selectedViews) {
        ListIterator<BatchDragView> iterator = selectedViews.listIterator();
        while (iterator.hasNext()) {
            if (child == iterator.next().getOriginalView()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the layout utilities for room for selectedViews.size() icons around the target, getting
     * the first cell to move into and the last empty cell. A cluster over that range gathers every
     * reorderable non-widget view it touches and clears their temp cells; the push succeeds only
     * when that cluster is non-empty, then shifts it and, in compact arrangement, may pull the
     * target back to the leftover empty cell.
     */
    private boolean pushViewsToTempLocationForBatchIcons(ArrayList<View> views,
            int[] pushTargetCell, int[] direction, View firstDragView,
            List<BatchDragView> selectedViews, ItemConfiguration solution) {
        final GridOccupancy occupied = mTmpOccupied;
        int[] firstMoveEmptyCell = { -1, -1 };
        int[] lastEmptyCell = { -1, -1 };
        if (!LayoutUtilsManager.getLayoutUtils().findEmptyCells(this, pushTargetCell,
                direction, selectedViews.size(), firstMoveEmptyCell, lastEmptyCell)) {
            DebugLog.w(TAG, "pushViewsToTempLocationForBatchIcons -- can not find space!");
            return false;
        }
        DebugLog.d(TAG, "pushViewsToTempLocationForBatchIcons -- firstEmpty = " +
                Arrays.toString(firstMoveEmptyCell) + ", lastEmpty = " + Arrays.toString(lastEmptyCell));

        solution.save();
        final ColorAbstractViewCluster vc = LayoutUtilsManager.getLayoutUtils().getViewCluster(
                this, views, solution, firstMoveEmptyCell, lastEmptyCell, pushTargetCell,
                direction);
        vc.sortConfigurationByCellXY();
        for (View v : solution.sortedViews) {
            if (v instanceof AppWidgetHostView) {
                continue;
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            if (lp.canReorder) {
                if (vc.isIntersectedView(v)) {
                    vc.addView(v);
                    // we need to remove that cell from that occupied array.
                    occupied.markCells(solution.map.get(v), false);
                }
            }
        }
        boolean reorderSuccess = !vc.mIntersectingViews.isEmpty();
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "pushViewsToTempLocationForBatchIcons -- reorderSuccess = "
                + reorderSuccess + ", mIntersectingViews.size = " + vc.mIntersectingViews.size());
        }
        if (!reorderSuccess) {
            solution.restore();
            for (View v: vc.mIntersectingViews) {
                occupied.markCells(solution.map.get(v), true);
            }
        } else {
            vc.shiftAndMarkCells(occupied);
            printCellOccupy(true);
            if (LayoutUtilsManager.isCompactArrangement()) {
                int[] leftEmptyCellAfterShift = vc.getEmptyCellOverShift();
                // over needs a real leftover cell and the target after it in reading order.
                // Example: leftover (0, 2) and target (2, 2) move the target to (0, 2); a leftover
                // of (-1, -1) never moves it.
                boolean over = ((leftEmptyCellAfterShift[0] >= 0) && (pushTargetCell[1] >
                        leftEmptyCellAfterShift[1] || (pushTargetCell[1] == leftEmptyCellAfterShift[1] &&
                        pushTargetCell[0] > leftEmptyCellAfterShift[0])));
                if (over) {
                    pushTargetCell[0] = leftEmptyCellAfterShift[0];
                    pushTargetCell[1] = leftEmptyCellAfterShift[1];
                }
            }
            DebugLog.w(TAG, "pushViewsToTempLocationForBatchIcons, targetCell: " + Arrays.toString(pushTargetCell));
        }
        return reorderSuccess;
    }

    /**
     * Cells are numbered x + y * mCountX. Scans forward from the start counting empty cells,
     * stepping over cells held by a widget and stopping at any other occupied cell; if still
     * short, scans backward from the cell before the start under the same rules. Points are listed
     * in visit order. Example with 4 columns, start (2, 1) = 6, count 3: 6 and 7 are empty, 8
     * holds an icon so the forward scan stops; 5 is empty, giving (2, 1), (3, 1), (1, 1).
     */
    public boolean findConsecutiveEmptyCells(int[] startCell, int totalCount,
            ArrayList<Point> resultList) {
        int currentCount = 0;
        int maxXY = mCountX * mCountY;
        final int startIndex = startCell[0] + startCell[1] * getCountX();
        // A start outside 0 to mCountX * mCountY - 1 is rejected before any cell is read.
        if (startIndex < 0 || startIndex >= maxXY) {
            DebugLog.w(TAG, "findConsecutiveEmptyCells -- invalid param!!" +
                ", searchIndex = " + startIndex + ", maxIndex = " + maxXY);
            return false;
        }
        DebugLog.w(TAG, "findConsecutiveEmptyCells -- targetCell = " + Arrays.toString(startCell)
                + ", count = " + totalCount);
        for (int searchIndex = startIndex; searchIndex < maxXY; searchIndex++) {
            final int startX = searchIndex % mCountX;
            final int startY = searchIndex / mCountX;
            if (!mOccupied.cells[startX][startY]) {
                ++currentCount;
                if (resultList != null) {
                    resultList.add(new Point(startX, startY));
                }
                DebugLog.debugDrag(TAG, "findConsecutiveEmptyCells 11 -- find:["
                        + startX + ", " + startY + "]");
                // A totalCount of 0 or less never matches, because the count is compared only
                // after being incremented; resultList may hold partial results whenever false is
                // returned.
                if (currentCount == totalCount) {
                    return true;
                }
                continue;
            }
            View view = getChildAt(startX, startY);
            if (view instanceof LauncherAppWidgetHostView) {
                continue;
            } else {
                break;
            }
        }

        for (int searchIndex = startIndex - 1; searchIndex >= 0; searchIndex--) {
            final int startX = searchIndex % mCountX;
            final int startY = searchIndex / mCountX;
            if (!mOccupied.cells[startX][startY]) {
                ++currentCount;
                if (resultList != null) {
                    resultList.add(new Point(startX, startY));
                }
                DebugLog.debugDrag(TAG, "findConsecutiveEmptyCells 22 -- find:["
                        + startX + ", " + startY + "]");
                if (currentCount == totalCount) {
                    return true;
                }
            } else {
                View view = getChildAt(startX, startY);
                if (view instanceof LauncherAppWidgetHostView) {
                    continue;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Places dragView at targetCell on this page: a valid cell adds or moves the view here, sets
     * both real and temp coordinates, locks it to the grid, measures it and writes the position. A
     * negative cell leaves the view where its layout params say, copies that cell back into
     * targetCell and marks its cells occupied again.
     */
    public void onDropViewToCell(Launcher launcher, int[] targetCell, View dragView, int container) {
        ColorWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            DebugLog.w(TAG, "onDrop, workspace is null!");
            return;
        }

        if (DebugLog.ASSERT_DEBUG) {
            ItemInfo info = (ItemInfo) dragView.getTag();
            DebugLog.d(TAG, "onDropViewToCell -- view:" + info.title + ", to " + Arrays.toString(targetCell));
        }

        boolean isValidDropForView = targetCell[0] >= 0 && targetCell[1] >= 0;
        if (isValidDropForView) {
            // Save drop data.
            int screenId = workspace.getIdForScreen(this);
            final ItemInfo info = (ItemInfo) dragView.getTag();
            DebugLog.d(TAG, "onDropViewToCell, tag info: " + info);
            // A desktop item already in this layout is not added again; one in another layout is
            // removed from it first. Items from any other container are added to this screen.
            if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                // Adding this view to the workspace.
                CellLayout cellLayout = workspace.getParentCellLayoutForView(dragView);
                if (cellLayout != this) {
                    if (cellLayout != null) {
                        cellLayout.removeView(dragView);
                    }
                    workspace.addInScreen(dragView, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                            screenId, targetCell[0], targetCell[1], info.spanX, info.spanY);
                }
            } else {
                // Adding this view to the workspace.
                workspace.addInScreen(dragView, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                        screenId, targetCell[0], targetCell[1], info.spanX, info.spanY);
            }
            // The parent is read after addInScreen, so it is the container the view now sits in.
            ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) dragView.getParent();
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getLayoutParams();
            lp.cellX = targetCell[0];
            lp.tmpCellX = targetCell[0];
            lp.cellY = targetCell[1];
            lp.tmpCellY = targetCell[1];
            lp.cellHSpan = info.spanX;
            lp.cellVSpan = info.spanY;
            lp.isLockedToGrid = true;

            parent.measureChild(dragView);
            launcher.getModelWriter().modifyItemInDatabase(info,
                    LauncherSettings.Favorites.CONTAINER_DESKTOP,
                    screenId, lp.cellX, lp.cellY, info.spanX, info.spanY);
        } else {
            final LayoutParams lp = (CellLayout.LayoutParams) dragView.getLayoutParams();
            targetCell[0] = lp.cellX;
            targetCell[1] = lp.cellY;
            markCellsAsOccupiedForView(dragView);
        }
    }

    /**
     * Only a single, non-batch drag of an item that is neither a pending add nor a widget can push
     * this page's last icon out, and that push is animated.
     */
    public boolean saveLastAppChildIfNeeded(DropTarget.DragObject d, Object dragInfo) {
        boolean result = false;
        if (!(d instanceof BatchDragObject) && dragInfo instanceof ItemInfo &&
                    !(dragInfo instanceof PendingAddItemInfo) &&
                        !(dragInfo instanceof LauncherAppWidgetInfo)) {
            result = saveLastAppChild(true);
        }
        return result;
    }

    /**
     * Runs only when the page has no empty cell, the workspace exists and isAfterPageFull returns
     * false. Scans from the bottom-right cell backward in reading order for the first non-widget
     * child, removes it into mLastChild and returns true; a page holding only widgets returns
     * false.
     */
    public boolean saveLastAppChild(boolean isAnimate) {
        if (existsEmptyCell())
            return false;

        final ColorWorkspace workspace = Launcher.cast(mActivity).getWorkspace();
        if (workspace == null) {
            return false;
        }

        if (workspace.isAfterPageFull(this)) {
            return false;
        }

        for (int y = mCountY - 1; y >= 0; y--) {
            for (int x = mCountX - 1; x >= 0; x--) {
                View view = mShortcutsAndWidgets.getChildAt(x, y);
                if (view != null && !(view instanceof AppWidgetHostView)) {
                    mLastChild = view;
                    int screen = workspace.getPageIndexForScreenId(mScreenId);
                    int current = workspace.getCurrentPage();
                    // The floating copy is animated out only when asked, with no page transition
                    // running and this page current; otherwise an animated request just clears
                    // useTmpCoords on the view's params.
                    if (isAnimate && !workspace.isPageInTransition() && screen == current) {
                        if (mTmpLastChild == null) {
                            mTmpLastChild = getLastVisualView(mLastChild, true);
                        }
                        if (mTmpLastChild != null) {
                            animateLastChildToRemove(mLastChild, mTmpLastChild);
                        }
                    } else {
                        if (isAnimate && mLastChild != null) {
                            DebugLog.i(TAG, "saveLastAppChild. set mUseTmpCoords false");
                            ((LayoutParams) mLastChild.getLayoutParams()).useTmpCoords = false;
                        }
                    }
                    removeView(mLastChild);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDropChild(View child) {
        // Cancelling first stops a running remove or add animation from removing the copy later;
        // the copy is removed here only if it is still in the drag layer, otherwise mTmpLastChild
        // keeps its value. The held last child is then offered to the next screen.
        super.onDropChild(child);
        if (mLastChildAnimator != null) {
            mLastChildAnimator.cancel();
        }
        if (mTmpLastChild != null) {
            Launcher launcher = Launcher.cast(mActivity);
            // Remove the temporary view if it is still in the drag layer.
            if (launcher.getDragLayer().indexOfChild(mTmpLastChild) != -1) {
                launcher.getDragLayer().removeView(mTmpLastChild);
                mTmpLastChild = null;
            }
        }
        addLastChildToNextScreen();
    }

    /**
     * While a compact reorder is marked as done, reverting is skipped entirely so the reordered
     * positions survive. Otherwise the base revert runs, the held last child returns to this page,
     * temp coordinates go off, and the push backup is reset so the next push searches for a fresh
     * empty cell.
     */
    @Override
    public void revertTempState() {
        if (mItemCompactReordered) {
            return;
        }
        super.revertTempState();
        addLastHiddenAppChild();
        setUseTempCoords(false);

        // Clear this backup info when the operations are finish.
        mLastEmptyCell[0] = -1;
        mLastEmptyCell[1] = -1;
        mLastDirection[0] = -1;
        mLastDirection[1] = -1;
        mLastTargetCell[0] = -1;
        mLastTargetCell[1] = -1;
    }

    /**
     * Clears the compact-reordered flag and reverts; with the flag already clear it does nothing
     * at all.
     */
    public void revertTempStateCompletely() {
        DebugLog.d(TAG, "revertTempStateCompletely -- mItemCompactReordered = " +
            mItemCompactReordered + ", screenId = " + getScreenId());
        if (mItemCompactReordered) {
            mItemCompactReordered = false;
            revertTempState();
        }
    }

    @Override
    void setItemPlacementDirty(boolean dirty) {
        // Turning placement dirtiness off also ends the compact-reordered state, so each commit
        // path that calls this with false lets revertTempState run again.
        super.setItemPlacementDirty(dirty);
        if (!dirty) {
            mItemCompactReordered = false;
        }
    }

    /**
     * Set true, this makes revertTempState a no-op until setItemPlacementDirty(false) or
     * revertTempStateCompletely clears it.
     */
    public void setItemCompactReordered(boolean reordered) {
        mItemCompactReordered = reordered;
    }

    /**
     * Snapshots view at scale 1 into an ImageView in the drag layer, sized by the current state's
     * workspace scale. With skipXTranslation it sits over the view's present position; otherwise
     * it is placed in the view's row at column mCountX, one past the last column, shifted half a
     * cell outward, ready for the add animation. Returns null when view, bitmap or launcher is
     * null.
     */
    private ImageView getLastVisualView(View view, boolean skipXTranslation) {
        ImageView child = null;
        if (view != null) {
            Launcher launcher = Launcher.cast(mActivity);
            mVisualViewBitmap = BitmapUtil.viewToBitmap(view, VISUAL_VIEW_SCALE_RATE);
            if (mVisualViewBitmap != null && launcher != null) {
                boolean isOneHandDragMode = mShortcutsAndWidgets.invertLayoutHorizontally();
                float scaleFactor = launcher.getStateManager().getState()
                        .getWorkspaceScaleAndTranslation(launcher).scale;
                child = new ImageView(launcher);
                child.setImageBitmap(mVisualViewBitmap);
                BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(0, 0);
                lp.width = (int) (view.getWidth() * scaleFactor);
                lp.height = (int) (view.getHeight() * scaleFactor);
                lp.ignoreInsets = true;
                if (skipXTranslation) {
                    launcher.getDragLayer().getLocationInDragLayer(view, mTempLocation);
                    lp.x = mTempLocation[0];
                    lp.y = mTempLocation[1];
                } else {
                    LayoutParams originalLp = (LayoutParams) view.getLayoutParams();
                    // A one-cell params object at column mCountX gives the position just past the
                    // grid's last column in this row.
                    LayoutParams fakeLp = new LayoutParams(mCountX, originalLp.cellY, 1, 1);
                    fakeLp.setup(mCellWidth, mCellHeight, isOneHandDragMode, mCountX);
                    launcher.getDragLayer().getLocationInDragLayer(this, mTempLocation);
                    if (isOneHandDragMode) {
                        lp.x = fakeLp.x + mTempLocation[0] - mCellWidth / 2;
                    } else {
                        lp.x = fakeLp.x + mTempLocation[0] + mCellWidth / 2;
                    }
                    lp.y = fakeLp.y;
                }
                launcher.getDragLayer().addView(child, lp);
                // In normal layout the X translation comes out as 0; in inverted layout it is the
                // drag layer width minus the scaled view width. Example: 1080 px layer, 200 px
                // view, scale 0.9: 1080 - 180 = 900.
                int fetXTranslation = isOneHandDragMode ?
                        (int) (lp.x - (launcher.getDragLayer().getWidth() -
                                view.getWidth() * scaleFactor)) : lp.x;
                child.setTranslationX(lp.x - fetXTranslation);
                child.setTranslationY(lp.y);
                View dragView = launcher.getDragController().getDragView();
                if (dragView != null) {
                    // The dragged icon is raised above the new copy so the copy stays underneath
                    // it.
                    dragView.bringToFront();
                }
            }
        }
        return child;
    }

    /**
     * Slides the copy from its current drag-layer position to just past the last column of the
     * child's row plus half a cell, over 200 ms, updating translation and the copy's params each
     * frame. The child's useTmpCoords is cleared first. At the end the copy is removed on a later
     * message unless the run was cancelled.
     */
    private void animateLastChildToRemove(View lastChild, final ImageView child) {
        final Launcher launcher = Launcher.cast(mActivity);
        boolean isOneHandDragMode = mShortcutsAndWidgets.invertLayoutHorizontally();
        final BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) child.getLayoutParams();
        final int originalXPosition = lp.x;
        final int originalYPosition = lp.y;
        LayoutParams originalLp = (LayoutParams)lastChild.getLayoutParams();
        originalLp.useTmpCoords = false;
        LayoutParams fakeLp = new LayoutParams(mCountX, originalLp.cellY, 1, 1);
        fakeLp.setup(mCellWidth, mCellHeight, isOneHandDragMode, mCountX);
        launcher.getDragLayer().getLocationInDragLayer(this, mTempLocation);
        // The destination is the fake cell's position offset by this layout's drag-layer location;
        // X gets an extra half cell.
        final int destinationXPosition = fakeLp.x + mTempLocation[0];
        final int destinationXOnTranslation = destinationXPosition + mCellWidth / 2;
        final int destinationYPosition = fakeLp.y + mTempLocation[1];

        if (mLastChildAnimator != null) {
            mLastChildAnimator.cancel();
        }
        // Offset of the translation when the layout is inverted horizontally.
        final int fetXPosition = isOneHandDragMode ?
                launcher.getDragLayer().getWidth() - lastChild.getWidth() : 0;

        mLastChildAnimator = ValueAnimator.ofFloat(0f, 1f);
        mLastChildAnimator.setDuration(200);
        mLastChildAnimator.addUpdateListener(animation -> {
            if (child == null) {
                DebugLog.w(TAG, "animateLastChildToRemove :onAnimationUpdate--- child == null ");
                return;
            }
            final float value = (Float) animation.getAnimatedValue();
            float invertedValue = 1f - value;
            // Linear blend of start and end. Example: start x 500, end x 1100, value 0.25: 500 *
            // 0.75 + 1100 * 0.25 = 650.
            int interpolatedXPosition = (int) (originalXPosition * invertedValue + destinationXOnTranslation * value);
            int interpolatedYPosition = (int) (originalYPosition * invertedValue + destinationYPosition * value);
            child.setTranslationX(interpolatedXPosition - fetXPosition);
            child.setTranslationY(interpolatedYPosition);
            lp.x = interpolatedXPosition;
            lp.y = interpolatedYPosition;
            child.requestLayout();
        });

        mLastChildAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator also calls onAnimationEnd after a cancel, so this flag keeps a
            // cancelled run from removing the copy and clearing mTmpLastChild.
            boolean mIsCancel = false;
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal is posted to a Handler made on the current thread and rechecks that the
                // copy is still a child of the drag layer.
                new Handler().post(() -> {
                    if (launcher.getDragLayer().indexOfChild(child) != -1 && !mIsCancel) {
                        launcher.getDragLayer().removeView(child);
                        mTmpLastChild = null;
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancel = true;
            }
        });
        mLastChildAnimator.start();
    }

    /**
     * Animate the image view, the last child icon view, to the desired location.
     * @param lastChild the last icon view which intend to translate to that location
     * @param child the image view
     */
    private void animateLastChildToAdd(View lastChild, final ImageView child) {
        // Slides the copy from its params position, offset by this layout's drag-layer location,
        // to lastChild's cell plus padding over 200 ms. lastChild is hidden when the animation
        // starts and made visible at its end, which also runs after a cancel, so it reappears
        // either way.
        if (child == null) {
            DebugLog.w(TAG, "animateLastChildToAdd, child is null!");
            return;
        }
        final Launcher launcher = Launcher.cast(mActivity);
        BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) child.getLayoutParams();
        launcher.getDragLayer().getLocationInDragLayer(this, mTempLocation);
        final int originalXPosition = lp.x + mTempLocation[0];
        final int originalYPosition = lp.y + mTempLocation[1];
        boolean isOneHandDragMode = mShortcutsAndWidgets.invertLayoutHorizontally();
        LayoutParams lastChildLp = (LayoutParams) lastChild.getLayoutParams();
        LayoutParams fakeLp = new LayoutParams(lastChildLp.cellX, lastChildLp.cellY, 1, 1);
        fakeLp.setup(mCellWidth, mCellHeight, isOneHandDragMode, mCountX);
        final int destinationXPosition = fakeLp.x + mTempLocation[0] + getPaddingStart();
        final int destinationYPosition = fakeLp.y + mTempLocation[1] + getPaddingTop();
        // We assume the cellLayout will remain the same scale factor with workspace when animating.
        final float scaleFactor = launcher.getStateManager().getState()
                .getWorkspaceScaleAndTranslation(launcher).scale;
        // Offset of the translation when the layout is inverted horizontally.
        final int lastChildXOnTranslation = isOneHandDragMode ?
                (int) (launcher.getDragLayer().getWidth() - lastChild.getWidth() * scaleFactor) : 0;

        if (mLastChildAnimator != null) {
            mLastChildAnimator.cancel();
        }
        mLastChildAnimator = ValueAnimator.ofFloat(0f, 1f);
        mLastChildAnimator.setDuration(200);

        mLastChildAnimator.addUpdateListener(animation -> {
            if (child == null) {
                DebugLog.w(TAG, "animateLastChildToAdd :onAnimationUpdate--- child == null ");
                return;
            }
            final float value = (Float) animation.getAnimatedValue();
            final float invertedValue = 1f - value;
            int interpolatedXPosition = (int) (originalXPosition * invertedValue + destinationXPosition * value);
            int interpolatedYPosition = (int) (originalYPosition * invertedValue + destinationYPosition * value);
            child.setTranslationX(interpolatedXPosition - lastChildXOnTranslation);
            child.setTranslationY(interpolatedYPosition);
            child.requestLayout();
        });

        mLastChildAnimator.addListener(new AnimatorListenerAdapter() {
            boolean mIsCancel = false;
            @Override
            public void onAnimationStart(Animator animation) {
                lastChild.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lastChild.setVisibility(View.VISIBLE);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Remove the temporary view unless the animation was cancelled.
                        if (launcher.getDragLayer().indexOfChild(child) != -1 && !mIsCancel) {
                            launcher.getDragLayer().removeView(child);
                            mTmpLastChild = null;
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancel = true;
            }
        });
        mLastChildAnimator.start();
    }

    @Override
    public boolean isLastChildSaved() {
        return mLastChild != null;
    }

    /**
     * Offers mLastChild to the workspace for the next screen; success drops the reference, failure
     * puts the child back on this page through addLastHiddenAppChild.
     */
    public void addLastChildToNextScreen() {
        ColorWorkspace workspace = Launcher.cast(mActivity).getWorkspace();
        if (mLastChild != null && workspace != null) {
            boolean isAddLastChildToNextScreenSuccess =
                workspace.addLastChildToNextScreen(this, mLastChild);
            DebugLog.debugDrag(TAG, "addLastChildToNextScreen -- " +
                "isAddLastChildToNextScreenSuccess = " + isAddLastChildToNextScreenSuccess);
            if (isAddLastChildToNextScreenSuccess) {
                mLastChild = null;
            } else {
                addLastHiddenAppChild();
            }
        }
    }

    /**
     * Puts mLastChild back into this layout with its existing params and clears the reference. On
     * the current page with no page transition and no open folder, the child is added invisible
     * and a copy starting just past the last column slides into its cell, where the add animation
     * shows it; otherwise it is added at once.
     */
    @Override
    public void addLastHiddenAppChild() {
        Launcher launcher = Launcher.cast(mActivity);
        ColorWorkspace workspace = launcher.getWorkspace();
        if (mLastChild != null) {
            final int lastHiddenAppIndex = getLastHiddenAppIndex();
            final View tmpChild = mLastChild;
            int screen = workspace.getPageIndexForScreenId(mScreenId);
            int current = workspace.getCurrentPage();
            boolean isOpen = (AbstractFloatingView.getOpenView(mActivity,
                    AbstractFloatingView.TYPE_FOLDER) != null);
            if (!workspace.isPageInTransition() && screen == current && !isOpen) {
                tmpChild.setVisibility(View.INVISIBLE);
                addViewToCellLayout(tmpChild, lastHiddenAppIndex, -1,
                    (CellLayout.LayoutParams) tmpChild.getLayoutParams(), true);

                if (mTmpLastChild == null) {
                    mTmpLastChild = getLastVisualView(mLastChild, false);
                }
                if (mTmpLastChild != null) {
                    // The animation animate the mTmpLastChild to the position of the tmpChild.
                    animateLastChildToAdd(tmpChild, mTmpLastChild);
                }
            } else {
                addViewToCellLayout(tmpChild, lastHiddenAppIndex, -1,
                    (CellLayout.LayoutParams) tmpChild.getLayoutParams(), true);
            }
            DebugLog.debugDrag(TAG, "addLastHiddenAppChild -- add to page " + mScreenId);
            mLastChild = null;
        }
    }

    /**
     *  Add lastChild to the head of the cell layout, and add views in previous screen at the tail.
     */
    public boolean addLastChildFromPreviousPageToFirst(View lastChild, int prevScreenId) {
        // Cancel the action while the lastChild is null.
        if (lastChild == null) return false;
        // Frees a cell with an unanimated saveLastAppChild. If the page is still full, lastChild
        // itself becomes the held child; otherwise updateDatabases shifts icons to open the head
        // cell, and lastChild goes into the first empty cell of screen prevScreenId as a 1x1 item
        // and is moved in the database. Any held child is then offered to the next screen. Returns
        // false for a null lastChild or a missing model writer.
        Launcher launcher = Launcher.cast(mActivity);
        ColorWorkspace workspace = launcher.getWorkspace();
        boolean isSaved = saveLastAppChild(false);
        boolean isWillBeFull = false;
        if (!existsEmptyCell() && !isSaved) {
            mLastChild = lastChild;
            isWillBeFull = true;
        }
        ModelWriter modelWriter = launcher.getModelWriter();
        if (modelWriter == null) {
            DebugLog.e(TAG, "addLastChildFromPreviousPageToFirst -- modelWriter is null, " +
                "can't modify data in memory, return!");
            return false;
        }
        ItemInfo info = (ItemInfo)lastChild.getTag();
        if (!isWillBeFull) {
            // add space and save databases.
            updateDatabases(prevScreenId);
            int[] cellXY = findFirstEmptyCell(false);
            workspace.addInScreen(lastChild, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                prevScreenId, cellXY[0], cellXY[1], 1, 1);
            modelWriter.moveItemInDatabase(info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                    prevScreenId, cellXY[0], cellXY[1]);
        }
        addLastChildToNextScreen();
        return true;
    }

    /**
     * Shifts each non-widget icon before the first empty cell one step later in reading order,
     * scanning backward from the cell just before it, so the earliest icon's cell becomes free;
     * params, screen and container change in memory, then updateItemLocationsInDatabase writes the
     * new cells. Example with 4 columns and first empty (1, 1): (0, 1) moves to (1, 1), (3, 0) to
     * (0, 1), and so on until (0, 0) is freed. A screen id of -1 does nothing.
     */
    public void updateDatabases(int screenId) {
        if (-1 == screenId) {
            return;
        }
        int[] emptyCell = findFirstEmptyCell(false);
        int targetX = emptyCell[0];
        int targetY = emptyCell[1];
        if (emptyCell[0] != -1 && emptyCell[1] != -1) {
            // Pull items forward in memory, then write them to the database.
            int startX;
            // The scan begins at the cell just before the first empty one, wrapping to the end of
            // the previous row when that cell is in column 0.
            int startY = (emptyCell[0] == 0) ? (emptyCell[1] - 1) : emptyCell[1];
            for (; startY >= 0; startY--) {
                startX = (startY == (emptyCell[0] != 0 ? emptyCell[1] : emptyCell[1] - 1))
                    ? (emptyCell[0] != 0 ? emptyCell[0] - 1 : mCountX - 1) : (mCountX - 1);
                for (; startX >= 0; startX--) {
                    View child = getChildAt(startX, startY);
                    if (child == null) {
                        // Invalid item, this may happen if all are empty.
                        continue;
                    }
                    if (child instanceof AppWidgetHostView) {
                        // Ignore widget item.
                        continue;
                    }
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    ItemInfo info = (ItemInfo) child.getTag();
                    boolean isSamePos = (info.screenId == screenId) &&
                            (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) &&
                            (lp.cellX == targetX) && (lp.cellY == targetY);
                    if (!isSamePos) {
                        // Write modification in memory here.
                        lp.cellX = targetX;
                        lp.cellY = targetY;
                        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                        info.screenId = screenId;
                        // Only the new cell is marked here; each old cell is either filled by the
                        // next icon moved into it or freed by the final unmark.
                        markCellsAsOccupiedForView(child);
                    }
                    targetX = startX;
                    targetY = startY;
                }
            }
            // The last target is the earliest moved icon's old cell; clearing it leaves the gap
            // that findFirstEmptyCell finds next.
            mOccupied.markCells(targetX, targetY, 1, 1, false);
        }

        updateItemLocationsInDatabase();
    }

    /**
     * Update the order of the workspace icons in the database
     */
    @Override
    public void updateItemLocationsInDatabase() {
        // Collects every child whose params hold a valid cell different from its item info, copies
        // cell and span into the info, and moves them all in one database call on this page's
        // screen. Children with a negative cell are only logged, and nothing is written when no
        // cell changed.
        final int count = mShortcutsAndWidgets.getChildCount();

        ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
        DebugLog.d(TAG, "updateItemLocationsInDatabase -- screen id = " + mScreenId + ", count = " + count);
        for (int j = 0; j < count; j++) {
            View v = mShortcutsAndWidgets.getChildAt(j);
            if (v == null) continue;
            ItemInfo info = (ItemInfo) v.getTag();

            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (lp.cellX >= 0 && lp.cellY >= 0) {
                if (info.cellX != lp.cellX || info.cellY != lp.cellY) {
                    info.cellX = lp.cellX;
                    info.cellY = lp.cellY;
                    info.spanX = lp.cellHSpan;
                    info.spanY = lp.cellVSpan;
                    list.add(info);
                }
            } else {
                DebugLog.d(TAG, "updateItemLocationsInDatabase -- ignore invalid pos for " + info
                        + ", lp.CellXY = [" + lp.cellX + ", " + lp.cellY + "]");
            }
        }

        if (list.size() > 0) {
            Launcher launcher = Launcher.cast(mActivity);
            if (launcher != null) {
                // The order has changed for the data so writes the order out to the database.
                ModelWriter modelWriter = launcher.getModelWriter();
                modelWriter.moveItemsInDatabase(list, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                        mScreenId);
            }
        }
    }

    /**
     * When a item inserts or moves to an empty cell in workspace, it's mean that the icons behind,
     * include them, should shift forward to fill up the vacancy position.
     * @param animate : boolean value indicate whether need animation when reordering.
     */
    public void fillEmptyAfterCreateOrAddToFolder(boolean animate) {
        // Fills the first gap in reading order by scanning forward; a cell outside the grid stops
        // at fillUpEmptyCell's bounds check.
        int[] dstPos = findFirstEmptyCell(false);
        fillUpEmptyCell(dstPos, null, animate, false);
    }

    /**
     * Try to pull icons forward to fill up the vacancy, then write the new positions to the
     * database.
     * @param emptyCell : the cell need to be fill up. Scan from the cell position forward.
     *                  Usually emptyCell is equals to passCell.
     * @param passCell : the pass cell where the data has been modified in memory
     *                 (ie. pull items from).
     * @param animate : boolean indicate whether need animation when reordering.
     * @param isReverse : whether to scan backwards.
     */
    public void fillUpEmptyCell(int[] emptyCell, int[] passCell, boolean animate, boolean isReverse) {
        // Uses the emptyCell array as a write cursor: each icon met in the scan, from the cell
        // after the start (before it when reversed), moves to the cursor once the cursor has
        // skipped occupied cells, so icons close up in reading order; the caller's array is
        // modified. Example with 4 columns, gap (1, 0), icons at (2, 0), (3, 0), (0, 1): they end
        // at (1, 0), (2, 0), (3, 0).
        DebugLog.d(TAG, "fillUpEmptyCell -- emptyCell = " +
            Arrays.toString(emptyCell) + ", passCell = " + Arrays.toString(passCell) +
            ", screenId = " + mScreenId + ", isReverse = " + isReverse);
        if (emptyCell[0] < 0 || emptyCell[0] >= mCountX
                || emptyCell[1] < 0 || emptyCell[1] >= mCountY) {
            DebugLog.d(TAG, "fillUpEmptyCell -- improper empty cell value!");
            return;
        }
        if (mOccupied.cells[emptyCell[0]][emptyCell[1]]) {
            DebugLog.d(TAG, "fillUpEmptyCell -- emptyCell is occupied!");
            return;
        }
        // Positions are reading-order indices x + y * mCountX, compared with the pass index.
        int newPos = emptyCell[0] + emptyCell[1] * mCountX;
        int passNewPos = -1;
        int[] startCell = emptyCell;
        if (passCell != null) {
            passNewPos = passCell[0] + passCell[1] * mCountX;
            // The passed cell is the first pos after last operation, if we use this cell as the
            // start pos this time, then this cell needs to be dealt with twice, it will cause
            // the items sort wrong, so we need to update the start pos to next cell pos.
            if (newPos == passNewPos) {
                updateCellToNextPos(emptyCell, isReverse);
                // The replacement start is searched forward whatever isReverse says; none found
                // gives (-1, -1), index -1 - mCountX, and the method returns.
                startCell = findFirstEmptyCellWithStart(emptyCell[0], emptyCell[1]);
                newPos = startCell[0] + startCell[1] * mCountX;
                // Illegal first empty cell value.
                if (newPos < 0) {
                    return;
                }
            }
        }
        int searchStartY = startCell[1];
        int searchStartX;
        // The scan starts one cell past the start in the scan direction, wrapping across rows; a
        // reverse start at (0, 0) gives row -1, and a forward start at the last cell gives row
        // mCountY, so the loops do nothing.
        if (isReverse) {
            searchStartX = startCell[0] - 1;
            if (searchStartX < 0) {
                searchStartX = mCountX - 1;
                searchStartY--;
            }
        } else {
            searchStartX = startCell[0] + 1;
            if (searchStartX == mCountX) {
                searchStartX = 0;
                searchStartY++;
            }
        }

        int startX, startY;
        if (isReverse) {
            startX = searchStartX;
            for (startY = searchStartY; startY >= 0; startY--) {
                for (; startX >= 0; startX--) {
                    findCellAndMoveItToPosition(startCell, startX, startY, newPos,
                            passNewPos, animate, true);
                }
                startX = mCountX - 1;
            }
        } else {
            startX = searchStartX;
            for (startY = searchStartY; startY < mCountY; startY++) {
                for (; startX < mCountX; startX++) {
                    findCellAndMoveItToPosition(startCell, startX, startY, newPos,
                            passNewPos, animate, false);
                }
                startX = 0;
            }
        }
        // Each call that passes the checks ends by returning the held last child to this page and
        // writing moved cells, even when no icon moved.
        addLastHiddenAppChild();
        updateItemLocationsInDatabase();
    }

    /**
     * Moves the non-widget child at (startX, startY), if any, to the cursor cell after advancing
     * the cursor past occupied cells and the pass position; a cursor that leaves the grid means no
     * room, and the child stays.
     */
    private void findCellAndMoveItToPosition(int[] emptyCell, int startX, int startY,
            int newPos, int passNewPos, boolean animate, boolean isReverse) {
        View child = getChildAt(startX, startY);
        if (child == null) {
            // Invalid item, this may happen if all are empty.
            return;
        }
        if (child instanceof AppWidgetHostView) {
            // Ignore widget item.
            return;
        }

        // We have a valid icon view at present.
        while (mOccupied.cells[emptyCell[0]][emptyCell[1]] || newPos == passNewPos) {
            updateCellToNextPos(emptyCell, isReverse);
            if ((isReverse && emptyCell[1] >= 0) || (!isReverse && emptyCell[1] < mCountY)) {
                newPos = emptyCell[0] + emptyCell[1] * mCountX;
            } else {
                // There is no space left.
                break;
            }
        }
        // Fall if there is no space left.
        if ((isReverse && emptyCell[1] < 0) || (!isReverse && emptyCell[1] >= mCountY)) {
            return;
        }
        // Move that item to the position of  emptyCell.
        final ItemInfo info = (ItemInfo) child.getTag();
        DebugLog.d(TAG, "fillUpEmptyCell -- move child = " + info.title +
                ", from =[" + info.cellX + ", " + info.cellY + "]" +
                ", to " + Arrays.toString(emptyCell));
        // The old cells are cleared through item info, which still holds the old position, so the
        // cursor can later land there.
        mOccupied.markCells(info, false);
        if (animate) {
            final ItemInfo childInfo = (ItemInfo) child.getTag();
            LayoutParams clp = (LayoutParams) child.getLayoutParams();
            clp.useTmpCoords = false;
            int oldCellX = childInfo.cellX;
            int oldCellY = childInfo.cellY;
            animateChildToPosition(child, emptyCell[0], emptyCell[1],
                    REORDER_ANIMATION_DURATION, 0, true, true);
            // Restore the old cell in the item info, so that updateItemLocationsInDatabase
            // detects the move and writes it.
            childInfo.cellX = oldCellX;
            childInfo.cellY = oldCellY;
        } else {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Without animation the params are set directly and setupLp recomputes the child's
            // position; the item info keeps the old cell, so the database update still sees the
            // move.
            lp.isLockedToGrid = true;
            lp.cellX = emptyCell[0];
            lp.cellY = emptyCell[1];
            lp.useTmpCoords = false;
            getShortcutsAndWidgets().setupLp(child);
            child.requestLayout();
        }
        mOccupied.markCells(emptyCell[0], emptyCell[1], 1, 1, true);
        return;
    }

    /**
     * Steps the cursor one cell in reading order, forward or backward, wrapping rows. It may leave
     * the grid at row -1 or row mCountY, which callers test.
     */
    private void updateCellToNextPos(int[] emptyCell, boolean isReverse) {
        if (isReverse) {
            emptyCell[0]--;
            if (emptyCell[0] < 0) {
                emptyCell[0] = mCountX - 1;
                emptyCell[1]--;
            }
        } else {
            emptyCell[0]++;
            if (emptyCell[0] >= mCountX) {
                emptyCell[0] = 0;
                emptyCell[1]++;
            }
        }
    }

    /**
     * Finds the last visible non-widget icon and the cell right after it in reading order; the
     * target counts as behind when it is on a later row, or on that row at or past that cell. With
     * snapXY the target moves to that cell, or to the first empty cell from there when it is
     * occupied. Example with 4 columns and last icon at (3, 1): the next cell is (0, 2), so (2, 2)
     * is behind and (3, 1) is not.
     */
    public boolean isTargetCellBehindAllIcons(int[] cellXY, boolean snapXY) {
        int[] lastIconCellXY = new int[2];
        View child = findLastIconView(lastIconCellXY);
        if (child == null) {
            // There has no icon in this cell layout,
            // we get the first cell and update the drop point.
            int[] firstEmptyCell = findFirstEmptyCell(false);
            // With no icon the target may snap to the first empty cell, but false is still
            // returned.
            if (snapXY) {
                cellXY[0] = firstEmptyCell[0];
                cellXY[1] = firstEmptyCell[1];
            }
            return false;
        }

        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // The params cell replaces the scan cell that findLastIconView wrote.
        lastIconCellXY[0] = lp.cellX;
        lastIconCellXY[1] = lp.cellY;
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "isTargetCellBehindAllIcons -- last child: " +
                   ((ItemInfo)child.getTag()).title + ", position: " +
                    lastIconCellXY[0] + "/" + lastIconCellXY[1]);
        }
        // Try to get next cell xy after last icon view.
        int newCellX = lastIconCellXY[0] + 1;
        int newCellY = lastIconCellXY[1];
        // When the last icon ends a row, the next cell wraps to column 0 of the following row;
        // after the bottom-right cell that row is mCountY, no in-grid target can be behind, and
        // false returns before any cell lookup.
        if (newCellX > mCountX - 1) {
            newCellX = 0;
            newCellY = newCellY + 1;
        }

        // If the target cell position x/y is greater than the coordinate of last cell,
        // it means the drop point is the rest of the last icon.
        boolean isBehind = (cellXY[1] > newCellY) ||
                           (cellXY[0] >= newCellX && cellXY[1] == newCellY);
        if (!isBehind) {
            return false;
        }
        if (!snapXY) {
            return true;
        }
        if (mOccupied.cells[newCellX][newCellY]) {
            int[] firstEmptyPos = findFirstEmptyCellWithStart(newCellX, newCellY);
            cellXY[0] = firstEmptyPos[0];
            cellXY[1] = firstEmptyPos[1];
        } else {
            cellXY[0] = newCellX;
            cellXY[1] = newCellY;
        }
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "isTargetCellBehindAllIcons -- target at last, " +
                    "adjusted targetCell: " + cellXY[0] + "/" + cellXY[1]);
        }
        return true;
    }

    /**
     * Try to get the first empty cell of the cell layout from the start cell.
     * @param startX the searching start cell x
     * @param startY the searching start cell y
     * @return the cell xy of the first empty cell.
     * Return -1 while there has no empty cell .
     */
    private int[] findFirstEmptyCellWithStart(int startX, int startY) {
        // The first row is scanned from startX, every later row from column 0; (-1, -1) means no
        // empty cell at or after the start.
        int[] firstEmptyPos = new int[2];
        firstEmptyPos[0] = -1;
        firstEmptyPos[1] = -1;

        for (int y = startY; y < mCountY; y++) {
            for (int x = startX; x < mCountX; x++) {
                if (!mOccupied.cells[x][y]) {
                    firstEmptyPos[0] = x;
                    firstEmptyPos[1] = y;
                    return firstEmptyPos;
                }
            }
            startX = 0;
        }
        return firstEmptyPos;
    }

    /**
     * For an icon laid out horizontally, distance is measured to the center of its icon rectangle
     * inside the cell instead of the base class's point, with the column mirrored when the layout
     * is right-to-left. Example: left padding 20, cell width 200, column 1, icon rect center x 50:
     * the point's x is 20 + 200 + 50 = 270.
     */
    @Override
    public float getDistanceFromCell(float x, float y, int[] cell) {
        View target = getChildAt(cell[0], cell[1]);
        if (target != null && target instanceof IHorizontalIcon) {
            IHorizontalIcon icon = (IHorizontalIcon) target;
            if (icon.isLayoutHorizontal()) {
                icon.getIconRect(mTempRect);
                int cX = getPaddingLeft();
                int cY = getPaddingTop();

                int cellX = cell[0];
                if (mInvertRtl) {
                    cellX = invertCell(cell[0], 1, mCountX);
                }
                mTmpPoint[0] = cX + cellX * mCellWidth + mTempRect.centerX();
                mTmpPoint[1] = cY + cell[1] * mCellHeight + mTempRect.centerY();
                return (float) Math
                        .hypot(x - mTmpPoint[0], y - mTmpPoint[1]);
            }
        }
        return super.getDistanceFromCell(x, y, cell);
    }

    public boolean isLongshotUnsupported() {
        Launcher launcher = (Launcher) Launcher.fromContext(getContext());
        // True when no launcher is found from the context, or in any state other than all apps.
        return launcher == null || !launcher.isInState(LauncherState.ALL_APPS);
    }

    /**
     * Returns the last visible non-widget child in reading order, scanning backward from the
     * bottom-right cell, and writes its cell into cell; null with no children or no such child.
     */
    public View findLastIconView(int[] cell) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }

        for (int y = mCountY - 1; y >= 0; y--) {
            for (int x = mCountX - 1; x >= 0; x--) {
                View iconView = getChildAt(x, y);
                if (isViewCanReorder(iconView)) {
                    cell[0] = x;
                    cell[1] = y;
                    return iconView;
                }
            }
        }
        return null;
    }

    /**
     * Same scan from the top-left forward, returning the first reorderable child.
     */
    public View findFirtIconView(int[] cell) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }

        for (int y = 0; y < mCountY; y++) {
            for (int x = 0; x < mCountX; x++) {
                View iconView = getChildAt(x, y);
                if (isViewCanReorder(iconView)) {
                    cell[0] = x;
                    cell[1] = y;
                    return iconView;
                }
            }
        }
        return null;
    }

    /**
     * Reads the real occupancy, not the temp one, so temporary drag positions are not seen.
     */
    public boolean isEmptyLine(int y) {
        for (int x = 0; x < mCountX; x++) {
            if (mOccupied.cells[x][y]) {
                return false;
            }
        }
        return true;
    }

    /**
     * If the view can be reordered, return true.
     */
    protected boolean isViewCanReorder(View iconView) {
        // Visibility and widget type alone decide; the params' canReorder flag is not read, so an
        // invisible icon, such as one hidden while the add animation runs, is skipped.
        return (iconView != null && iconView.getVisibility() == View.VISIBLE
                && !(iconView instanceof AppWidgetHostView));
    }

    /**
     * Lists the item info of every child with a non-negative cell, in child order; a child whose
     * tag is null adds a null entry.
     */
    public List<ItemInfo> getItemInfoList() {
        int count = mShortcutsAndWidgets.getChildCount();
        List<ItemInfo> infoList = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            View v = mShortcutsAndWidgets.getChildAt(j);
            if (v == null) continue;
            ItemInfo info = (ItemInfo) v.getTag();

            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (lp.cellX >= 0 && lp.cellY >= 0) {
                infoList.add(info);
            }
        }
        return infoList;
    }

    /**
     * Adds only a log line with the screen id before the base handling.
     */
    @Override
    void onDragEnter(DropTarget.DragObject d) {
        DebugLog.debugDrag(TAG, "onDragEnter -- screenId = " + getScreenId());
        super.onDragEnter(d);
    }

    /**
     * Logs whether item placement is still dirty when the drag leaves, then defers to the base
     * class.
     */
    @Override
    public void onDragExit(DropTarget.DragObject d) {
        DebugLog.debugDrag(TAG, "onDragExit -- screenId = " + getScreenId() +
            ", isItemPlacementDirty = " + isItemPlacementDirty());
        super.onDragExit(d);
    }

    @Override
    public String toString() {
        // Appends the screen id to the base description for logs.
        return super.toString() + ", screenId=" + getScreenId();
    }
}
