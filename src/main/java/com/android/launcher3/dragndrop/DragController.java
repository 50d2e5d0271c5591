package com.android.launcher3.dragndrop;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.TouchController;

import java.util.ArrayList;

/**
 * Carries an item from its drag source to a drop target: it shows the drag view, moves it with
 * the touch, tells the drop targets under the touch that the drag enters, moves over and leaves
 * them, and on release drops the item on the target that accepts it and tells the source.
 */
public class DragController implements TouchController {

    /** Listener that is told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DropTarget.DragObject dragObject, DragOptions options);

        void onDragEnd();
    }

    protected final Launcher mLauncher;
    protected DropTarget.DragObject mDragObject;
    protected DragOptions mOptions;
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<>();
    private final ArrayList<DragListener> mListeners = new ArrayList<>();
    protected DropTarget mLastDropTarget;
    private DragScroller mDragScroller;
    private final Rect mRectTemp = new Rect();
    private final int[] mCoordinatesTemp = new int[2];
    protected int mMotionDownX;
    protected int mMotionDownY;
    protected int mLastTouchX;
    protected int mLastTouchY;

    private final int mTouchSlop;

    public DragController(Launcher launcher) {
        mLauncher = launcher;
        mTouchSlop = android.view.ViewConfiguration.get(launcher).getScaledTouchSlop();
    }

    /**
     * Starts a drag.
     *
     * @param b the bitmap to drag
     * @param dragLayerX x of the bitmap's left edge in drag layer coordinates
     * @param dragLayerY y of the bitmap's top edge in drag layer coordinates
     * @param source an object representing where the drag originated
     * @param dragInfo the data associated with the object that is being dragged
     * @param dragOffset the offset of the drag region inside the bitmap, may be null
     * @param dragRegion the area of the bitmap that is the item, may be null
     * @param initialDragViewScale the initial scale of the drag view
     */
    public DragView startDrag(Bitmap b, int dragLayerX, int dragLayerY, DragSource source,
            ItemInfo dragInfo, Point dragOffset, Rect dragRegion, float initialDragViewScale,
            float dragViewScaleOnDrop, DragOptions options) {
        mOptions = options == null ? new DragOptions() : options;
        if (mOptions.simulatedDndStartPoint != null) {
            mLastTouchX = mMotionDownX = mOptions.simulatedDndStartPoint.x;
            mLastTouchY = mMotionDownY = mOptions.simulatedDndStartPoint.y;
        }
        final int registrationX = mMotionDownX - dragLayerX;
        final int registrationY = mMotionDownY - dragLayerY;

        mLastDropTarget = null;
        mDragObject = newDragObject();
        mDragObject.dragComplete = false;
        mDragObject.xOffset = mMotionDownX - (dragLayerX + (dragRegion != null ? dragRegion.left : 0));
        mDragObject.yOffset = mMotionDownY - (dragLayerY + (dragRegion != null ? dragRegion.top : 0));
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;
        mDragObject.originalDragInfo = dragInfo;

        final DragView dragView = mDragObject.dragView = new DragView(mLauncher, b, registrationX,
                registrationY, initialDragViewScale, dragViewScaleOnDrop, 0f);
        if (dragOffset != null) {
            dragView.setDragVisualizeOffset(new Point(dragOffset));
        }
        if (dragRegion != null) {
            dragView.setDragRegion(new Rect(dragRegion));
        }
        dragView.show(mLastTouchX, mLastTouchY);
        callOnDragStart();
        handleMoveEvent(mLastTouchX, mLastTouchY);
        return dragView;
    }

    protected DropTarget.DragObject newDragObject() {
        return new DropTarget.DragObject(mLauncher.getApplicationContext());
    }

    protected void callOnDragStart() {
        for (DragListener listener : new ArrayList<>(mListeners)) {
            listener.onDragStart(mDragObject, mOptions);
        }
    }

    public boolean isDragging() {
        return mDragObject != null;
    }

    public DropTarget.DragObject getDragObject() {
        return mDragObject;
    }

    public DragView getDragView() {
        return mDragObject == null ? null : mDragObject.dragView;
    }

    /** Stop dragging without dropping. */
    public void cancelDrag() {
        if (isDragging()) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            mDragObject.deferDragViewCleanupPostAnimation = false;
            mDragObject.cancelled = true;
            mDragObject.dragComplete = true;
            mDragObject.dragSource.onDropCompleted(null, mDragObject, false);
        }
        endDrag();
    }

    public void onAppsRemoved(ItemInfoMatcher matcher) {
        // Cancel the current drag if we are removing an app that we are dragging
        if (mDragObject != null) {
            ItemInfo dragInfo = mDragObject.dragInfo;
            if (dragInfo != null && dragInfo.getTargetComponent() != null
                    && matcher.matchesInfo(dragInfo)) {
                cancelDrag();
            }
        }
    }

    protected void endDrag() {
        if (isDragging()) {
            boolean isDeferred = false;
            if (mDragObject.dragView != null) {
                isDeferred = mDragObject.deferDragViewCleanupPostAnimation;
                if (!isDeferred) {
                    mDragObject.dragView.remove();
                }
            }
            mDragObject = null;
            // Only end the drag if we are not deferred
            if (!isDeferred) {
                callOnDragEnd();
            }
        }
    }

    /** Ends a drag whose drag view was kept for a drop animation. */
    public void onDeferredEndDrag(DragView dragView) {
        dragView.remove();
        if (mDragObject == null || mDragObject.deferDragViewCleanupPostAnimation) {
            // If we skipped calling onDragEnd() before, do it now
            callOnDragEnd();
        }
    }

    protected void callOnDragEnd() {
        for (DragListener listener : new ArrayList<>(mListeners)) {
            listener.onDragEnd();
        }
    }

    /** Call this from a drag source view. */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int dragLayerX = (int) ev.getX();
        final int dragLayerY = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = mLastTouchX = dragLayerX;
                mMotionDownY = mLastTouchY = dragLayerY;
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging()) {
                    drop(dragLayerX, dragLayerY);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return isDragging();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return false;
        }
        final int action = ev.getActionMasked();
        final int dragLayerX = (int) ev.getX();
        final int dragLayerY = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = dragLayerX;
                mMotionDownY = dragLayerY;
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(dragLayerX, dragLayerY);
                break;
            case MotionEvent.ACTION_UP:
                handleMoveEvent(dragLayerX, dragLayerY);
                drop(dragLayerX, dragLayerY);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger pages the view under the drag.
                if (mDragScroller != null) {
                    mDragScroller.handleMotionEvent(ev);
                }
                break;
            default:
                break;
        }
        return true;
    }

    protected void handleMoveEvent(int x, int y) {
        mLastTouchX = x;
        mLastTouchY = y;
        // Once the item moved away from where it was picked up, its menu closes.
        if (Math.hypot(x - mMotionDownX, y - mMotionDownY) > mTouchSlop) {
            AbstractFloatingView.closeOpenViews(mLauncher, true,
                    AbstractFloatingView.TYPE_ACTION_POPUP);
        }
        mDragObject.dragView.move(x, y);
        final int[] coordinates = mCoordinatesTemp;
        DropTarget dropTarget = findDropTarget(x, y, coordinates);
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        checkTouchMove(dropTarget);
    }

    private void checkTouchMove(DropTarget dropTarget) {
        if (dropTarget != null) {
            if (mLastDropTarget != dropTarget) {
                if (mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragObject);
                }
                dropTarget.onDragEnter(mDragObject);
            }
            dropTarget.onDragOver(mDragObject);
        } else if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObject);
        }
        mLastDropTarget = dropTarget;
    }

    /** Drops the item at the given drag layer point on the target under it. */
    protected void drop(float x, float y) {
        final int[] coordinates = mCoordinatesTemp;
        DropTarget dropTarget = findDropTarget((int) x, (int) y, coordinates);
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        drop(dropTarget);
    }

    protected void drop(DropTarget dropTarget) {
        // Move dragging to the final target.
        if (dropTarget != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            mLastDropTarget = dropTarget;
            if (dropTarget != null) {
                dropTarget.onDragEnter(mDragObject);
            }
        }
        mDragObject.dragComplete = true;
        // Drop onto the target.
        boolean accepted = false;
        if (dropTarget != null) {
            dropTarget.onDragExit(mDragObject);
            if (dropTarget.acceptDrop(mDragObject)) {
                dropTarget.onDrop(mDragObject, mOptions);
                accepted = true;
            }
        }
        final View dropTargetAsView = dropTarget instanceof View ? (View) dropTarget : null;
        mDragObject.dragSource.onDropCompleted(dropTargetAsView, mDragObject, accepted);
    }

    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        mDragObject.x = x;
        mDragObject.y = y;
        final Rect r = mRectTemp;
        final ArrayList<DropTarget> dropTargets = mDropTargets;
        final int count = dropTargets.size();
        for (int i = count - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }
            target.getHitRectRelativeToDragLayer(r);
            if (r.contains(x, y)) {
                dropCoordinates[0] = x;
                dropCoordinates[1] = y;
                mLauncher.getDragLayer().mapCoordInSelfToDescendant((View) target,
                        dropCoordinates);
                return target;
            }
        }
        dropCoordinates[0] = x;
        dropCoordinates[1] = y;
        return null;
    }

    /**
     * Told that the pages under the drag start to move: the drop target under the finger is
     * found again once they stopped.
     */
    public void onPageBeginTransition() {
        if (isDragging() && mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObject);
            mLastDropTarget = null;
        }
    }

    public void setDragScroller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    /** Sets the drag listener which will be notified when a drag starts or ends. */
    public void addDragListener(DragListener l) {
        mListeners.add(l);
    }

    public boolean hasDragListener(DragListener l) {
        return mListeners.contains(l);
    }

    public void removeDragListener(DragListener l) {
        mListeners.remove(l);
    }

    /** Add a DropTarget to the list of potential places to receive drop events. */
    public void addDropTarget(DropTarget target) {
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    public int[] getLastTouch() {
        return new int[] {mLastTouchX, mLastTouchY};
    }
}
