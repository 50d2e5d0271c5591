package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;

/**
 * The bar of drop targets over the pages: it shows while an item is dragged and hides when the
 * drag ends.
 */
public class DropTargetBar extends FrameLayout implements DragController.DragListener {

    public DropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the drags of {@code dragController}. */
    public void setup(DragController dragController) {
        dragController.addDragListener(this);
        setVisibility(GONE);
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onDragEnd() {
        setVisibility(GONE);
    }
}
