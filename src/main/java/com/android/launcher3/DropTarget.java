package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;

import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.model.data.ItemInfo;

/**
 * Interface defining an object that can receive a drag.
 */
public interface DropTarget {

    class DragObject {
        public int x = -1;
        public int y = -1;

        /** X offset from the upper-left corner of the cell to where we touched.  */
        public int xOffset = -1;

        /** Y offset from the upper-left corner of the cell to where we touched.  */
        public int yOffset = -1;

        /** This indicates whether a drag is in final stages, either drop or cancel. */
        public boolean dragComplete = false;

        /** The view that moves around while you drag.  */
        public DragView dragView = null;

        /** The data associated with the object, after item is dropped. */
        public ItemInfo dragInfo = null;

        /** The item information before the drag started. */
        public ItemInfo originalDragInfo = null;

        /** The view that was dragged. */
        public android.view.View originalView = null;

        /** Where the drag originated */
        public DragSource dragSource = null;

        /** Indicates that the drag operation was cancelled */
        public boolean cancelled = false;

        /** Defers removing the DragView from the DragLayer until after the drop animation. */
        public boolean deferDragViewCleanupPostAnimation = true;

        public boolean accessibleDrag;

        public DragObject(Context context) {
        }

        /**
         * This is used to compute the visual center of the dragView. This point is then
         * used to visualize drop locations and determine where to drop an item.
         */
        public final float[] getVisualCenter(float[] recycle) {
            final float[] res = (recycle == null) ? new float[2] : recycle;
            // Unless a DragView is given, the point under the finger is the center.
            int left = x - xOffset;
            int top = y - yOffset;
            if (dragView == null) {
                res[0] = x;
                res[1] = y;
                return res;
            }
            // In order to find the visual center, we shift by half the dragRect
            res[0] = left + dragView.getDragRegion().width() / 2f;
            res[1] = top + dragView.getDragRegion().height() / 2f;
            return res;
        }
    }

    /**
     * Used to temporarily disable certain drop targets
     *
     * @return boolean specifying whether this drop target is currently enabled
     */
    boolean isDropEnabled();

    /**
     * Handle an object being dropped on the DropTarget.
     */
    void onDrop(DragObject dragObject, DragOptions options);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    /**
     * Check if a drop action can occur at, or near, the requested location.
     */
    boolean acceptDrop(DragObject dragObject);

    default void prepareAccessibilityDrop() {
    }

    // These methods are implemented in Views
    void getHitRectRelativeToDragLayer(Rect outRect);
}
