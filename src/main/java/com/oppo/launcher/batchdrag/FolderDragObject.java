/*
 * Drag object that also carries the list of batch drag views for a multi-item drag; the getter
 * returns the stored list reference, which is null until set.
 */
package com.oppo.launcher.batchdrag;

import android.content.Context;

import com.android.launcher3.DropTarget;

import java.util.List;

public class FolderDragObject extends DropTarget.DragObject {
    private List<BatchDragView> mBatchDragViewList;

    public FolderDragObject(Context context) {
        super(context);
    }

    public List<BatchDragView> getBatchDragViewList() {
        return mBatchDragViewList;
    }

    public void setBatchDragViewList(List<BatchDragView> batchDragViewList) {
        this.mBatchDragViewList = batchDragViewList;
    }
}
