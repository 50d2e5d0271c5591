/*
 * Extends the drop-target drag object with batch-drag state: whether the drag is a batch and is
 * its head, the views being dragged, and their starting source; getDragViewCount treats a null
 * list as zero.
 */
package com.oppo.launcher.batchdrag;

import android.content.Context;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;

import java.util.List;

public class BatchDragObject extends DropTarget.DragObject {
    public boolean batchDrag;
    public boolean batchDragHead;
    public List<BatchDragView> batchDragViewList;
    public DragSource batchStartSource;

    public BatchDragObject(Context context) {
        super(context);
    }

    public int getDragViewCount() {
        if (this.batchDragViewList == null) {
            return 0;
        }
        return this.batchDragViewList.size();
    }
}
