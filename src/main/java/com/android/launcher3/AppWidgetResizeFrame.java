/*
 * Draws a white frame over a widget with a touch band straddling each edge, and resizes the widget
 * in whole cells as an edge is dragged. A down inside the band records the widget's starting cell
 * and span and arms the touched edges. Each move recomputes the size from that start as a preview.
 * Up or cancel commits the placement, saves it when it changed, clears the static dragging flag
 * and re-snaps the frame. A down outside the band closes the frame. The dragging flag is static,
 * so it is one value shared by all frames.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.widget.LauncherAppWidgetHostView;

/**
 * The frame around a widget that the user resizes by dragging its edges. Dragging an edge by a
 * cell's size grows or shrinks the widget by a cell, pushing the page's other items aside; the
 * new size is written to the database when the frame closes. It also tells whether an edge is
 * being dragged now, as the page commits a reorder at once then.
 */
public class AppWidgetResizeFrame extends AbstractFloatingView {

    /**
     * Set true when an edge is armed; set false on up or cancel and in handleClose.
     */
    private static boolean sStartDragging;

    private final Launcher mLauncher;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 24 dp in pixels; at density 2.0 that is 48 px. It is the width of the edge hit band and also
     * the frame's total margin around the widget.
     */
    private final int mTouchTargetWidth;
    /**
     * Reused per move: x is -1 for the left edge, 1 for the right and 0 for neither; y is the same
     * for top and bottom.
     */
    private final int[] mDirectionVector = new int[2];
    private final Rect mWidgetRect = new Rect();

    private LauncherAppWidgetHostView mWidgetView;
    private CellLayout mCellLayout;
    private DragLayer mDragLayer;
    private boolean mLeftActive, mRightActive, mTopActive, mBottomActive;
    private int mDownX, mDownY;
    private int mStartCellX, mStartCellY, mStartSpanX, mStartSpanY;

    public AppWidgetResizeFrame(Context context) {
        super(context, null);
        mLauncher = Launcher.getLauncher(context);
        setWillNotDraw(false);
        mTouchTargetWidth = (int) (24 * getResources().getDisplayMetrics().density);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        mFramePaint.setColor(Color.WHITE);
    }

    /** Whether the user drags an edge of a widget now. */
    public static boolean isStartDragging() {
        return sStartDragging;
    }

    /** Called as the user starts, and ends, dragging an edge. */
    public static void setStartDragging(boolean startDragging) {
        sStartDragging = startDragging;
    }

    /** Shows the frame around the widget on the page, closing any other floating view. */
    public static void showForWidget(LauncherAppWidgetHostView widget, CellLayout cellLayout) {
        Launcher launcher = Launcher.getLauncher(cellLayout.getContext());
        // Closes every floating view, any earlier resize frame included, before this one is added.
        AbstractFloatingView.closeAllOpenViews(launcher);

        DragLayer dl = launcher.getDragLayer();
        AppWidgetResizeFrame frame = new AppWidgetResizeFrame(launcher);
        frame.mWidgetView = widget;
        frame.mCellLayout = cellLayout;
        frame.mDragLayer = dl;
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(-1, -1);
        lp.customPosition = true;
        dl.addView(frame, lp);
        // Marked open so getOpenView finds the frame and close() logs for it.
        frame.mIsOpen = true;
        // Must come after addView, because snapToWidget casts getLayoutParams(), which is set only
        // once the frame is attached.
        frame.snapToWidget();
    }

    /** Puts the frame over the widget's current bounds. */
    private void snapToWidget() {
        mDragLayer.getDescendantRectRelativeToSelf(mWidgetView, mWidgetRect);
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        // Half the band lies outside the widget. With a widget left of 100 and a band of 48, x is
        // 76 and the width is the widget's width plus 48.
        lp.x = mWidgetRect.left - mTouchTargetWidth / 2;
        lp.y = mWidgetRect.top - mTouchTargetWidth / 2;
        lp.width = mWidgetRect.width() + mTouchTargetWidth;
        lp.height = mWidgetRect.height() + mTouchTargetWidth;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mTouchTargetWidth / 2f;
        // The half-band inset puts the stroke on the widget's own bounds.
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFramePaint);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Subtracting getLeft and getTop makes the point frame-local for the band tests
            // against 0..getWidth(). The raw values are kept because moves use only differences
            // from them.
            if (beginResizeIfPointInRegion(x - getLeft(), y - getTop())) {
                mDownX = x;
                mDownY = y;
                return true;
            }
            // A touch anywhere else ends the resize.
            close(false);
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                resizeWidgetIfNeeded((int) ev.getX() - mDownX, (int) ev.getY() - mDownY, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resizeWidgetIfNeeded((int) ev.getX() - mDownX, (int) ev.getY() - mDownY, true);
                setStartDragging(false);
                // Posted so the frame re-snaps after the widget's requested layout has applied its
                // new size.
                mWidgetView.post(this::snapToWidget);
                break;
        }
        return true;
    }

    private boolean beginResizeIfPointInRegion(int x, int y) {
        // A corner arms two edges, such as left and top. If left and right are both armed,
        // resizeWidgetIfNeeded uses only left, and likewise top over bottom.
        mLeftActive = x < mTouchTargetWidth && y >= 0 && y <= getHeight();
        mRightActive = x > getWidth() - mTouchTargetWidth && y >= 0 && y <= getHeight();
        mTopActive = y < mTouchTargetWidth && x >= 0 && x <= getWidth();
        mBottomActive = y > getHeight() - mTouchTargetWidth && x >= 0 && x <= getWidth();
        boolean anyActive = mLeftActive || mRightActive || mTopActive || mBottomActive;
        if (anyActive) {
            // Captured once per gesture, so every move is measured from these values, not from the
            // last preview.
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mWidgetView.getLayoutParams();
            mStartCellX = lp.cellX;
            mStartCellY = lp.cellY;
            mStartSpanX = lp.cellHSpan;
            mStartSpanY = lp.cellVSpan;
            setStartDragging(true);
        }
        return anyActive;
    }

    /**
     * Turns the edge's travel into whole cells and, when that changes the widget's cells, makes
     * room for them on the page; on commit the page keeps its new placement.
     */
    private void resizeWidgetIfNeeded(int deltaX, int deltaY, boolean commit) {
        // The floor of 1 keeps the divisions below from dividing by zero.
        int cellWidth = Math.max(1, mCellLayout.getCellWidth());
        int cellHeight = Math.max(1, mCellLayout.getCellHeight());
        // Rounds to the nearest cell: with a 200 px cell, 250 px gives round(1.25) = 1 and 90 px
        // gives 0.
        int hCells = Math.round((float) deltaX / cellWidth);
        int vCells = Math.round((float) deltaY / cellHeight);

        int cellX = mStartCellX;
        int cellY = mStartCellY;
        int spanX = mStartSpanX;
        int spanY = mStartSpanY;
        if (mLeftActive) {
            // Keeps cellX at 0 or more and the span at 1 or more. With cellX 1 and span 2, the
            // range is -1..1, so a drag of -3 cells becomes -1, giving cellX 0 and span 3.
            hCells = Math.max(-cellX, Math.min(hCells, spanX - 1));
            cellX += hCells;
            spanX -= hCells;
        } else if (mRightActive) {
            // Keeps the span between 1 and the columns left from cellX. With 4 columns, cellX 1
            // and span 2, +5 cells gives min(7, 3) = 3.
            spanX = Math.max(1, Math.min(spanX + hCells, mCellLayout.getCountX() - cellX));
        }
        if (mTopActive) {
            vCells = Math.max(-cellY, Math.min(vCells, spanY - 1));
            cellY += vCells;
            spanY -= vCells;
        } else if (mBottomActive) {
            spanY = Math.max(1, Math.min(spanY + vCells, mCellLayout.getCountY() - cellY));
        }

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mWidgetView.getLayoutParams();
        // Moves that change nothing return early; a commit always goes on so the page finalizes
        // the placement.
        if (!commit && cellX == lp.cellX && cellY == lp.cellY
                && spanX == lp.cellHSpan && spanY == lp.cellVSpan) {
            return;
        }
        mDirectionVector[0] = mLeftActive ? -1 : (mRightActive ? 1 : 0);
        mDirectionVector[1] = mTopActive ? -1 : (mBottomActive ? 1 : 0);

        // The widget's own cells are freed so they don't block its new area, then re-marked at
        // whatever placement lp holds after the attempt.
        mCellLayout.markCellsAsUnoccupiedForView(mWidgetView);
        if (mCellLayout.createAreaForResize(cellX, cellY, spanX, spanY, mWidgetView,
                mDirectionVector, commit)) {
            // Applied only when the area was made; otherwise the widget keeps its previous cells
            // and span.
            lp.tmpCellX = lp.cellX = cellX;
            lp.tmpCellY = lp.cellY = cellY;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        }
        mCellLayout.markCellsAsOccupiedForView(mWidgetView);
        mWidgetView.requestLayout();

        if (commit) {
            // Written only on commit, and only when the item's stored cells or spans differ from
            // the final layout params.
            ItemInfo info = (ItemInfo) mWidgetView.getTag();
            if (info != null && (info.cellX != lp.cellX || info.cellY != lp.cellY
                    || info.spanX != lp.cellHSpan || info.spanY != lp.cellVSpan)) {
                mLauncher.getModelWriter().modifyItemInDatabase(info, info.container,
                        info.screenId, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan);
            }
        }
    }

    @Override
    protected void handleClose(boolean animate) {
        setStartDragging(false);
        // Removed at once; the animate flag is not used.
        mDragLayer.removeView(this);
    }

    @Override
    public void logActionCommand(int command) {
    }

    @Override
    protected boolean isOfType(int type) {
        // Matches any mask that has the resize-frame bit set, TYPE_ALL included.
        return (type & TYPE_WIDGET_RESIZE_FRAME) != 0;
    }
}
