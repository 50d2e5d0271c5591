package com.android.launcher3.dragndrop;

import android.graphics.Rect;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.batchdrag.BatchDragObject;
import com.oppo.launcher.batchdrag.BatchDragView;

import java.util.List;

/**
 * Drag controller that can also carry a batch of selected icons: the head's drag view follows
 * the finger, and the drag object carries the other views so that the drop target places them
 * all. It remembers whether the last drag was cancelled.
 */
public class ColorDragController extends DragController {

    private boolean mDragCancelled;

    public ColorDragController(Launcher launcher) {
        super(launcher);
    }

    @Override
    protected DropTarget.DragObject newDragObject() {
        mDragCancelled = false;
        return super.newDragObject();
    }

    /**
     * Starts a drag whose view is the batch head; the list holds every selected icon's view. The
     * finger is at (touchX, touchY), at (registrationX, registrationY) inside the head's view.
     */
    public void startBatchDrag(BatchDragView headView, List<BatchDragView> dragViewList,
            Rect dragRegion, int touchX, int touchY, int registrationX, int registrationY,
            DragSource source, ItemInfo dragInfo, DragOptions options) {
        mOptions = options == null ? new DragOptions() : options;
        mOptions.isBatchDrag = true;
        mDragCancelled = false;
        mMotionDownX = mLastTouchX = touchX;
        mMotionDownY = mLastTouchY = touchY;
        BatchDragObject dragObject = new BatchDragObject(mLauncher.getApplicationContext());
        dragObject.batchDrag = true;
        dragObject.batchDragHead = true;
        dragObject.batchDragViewList = dragViewList;
        dragObject.batchStartSource = source;
        dragObject.dragSource = source;
        dragObject.dragInfo = dragInfo;
        dragObject.originalDragInfo = dragInfo;
        dragObject.dragView = headView;
        dragObject.xOffset = registrationX - (dragRegion != null ? dragRegion.left : 0);
        dragObject.yOffset = registrationY - (dragRegion != null ? dragRegion.top : 0);
        mDragObject = dragObject;
        mLastDropTarget = null;
        if (dragRegion != null) {
            headView.setDragRegion(new Rect(dragRegion));
        }
        headView.show(touchX, touchY);
        callOnDragStart();
        handleMoveEvent(touchX, touchY);
    }

    @Override
    public void cancelDrag() {
        if (isDragging()) {
            mDragCancelled = true;
        }
        super.cancelDrag();
    }

    public boolean isDragCancelled() {
        return mDragCancelled;
    }
}
