package com.oppo.launcher;

import android.view.View;

import com.android.launcher3.DropTarget;

/**
 * Represents a drag source in batch.
 */
public interface ColorBatchDragSource {

    /**
     * Reports the outcome of dropping one item of a batch drag.
     */
    void onDropOneItemCompleted(View target, DropTarget.DragObject targetDragObject, boolean success);
}
