package com.android.launcher3.dragndrop;

import android.graphics.Point;

/**
 * Set of options to control the drag and drop behavior.
 */
public class DragOptions {

    /** Whether or not an accessible drag operation is in progress. */
    public boolean isAccessibleDrag = false;

    /** Specifies the start location for a simulated DnD (like system drag or accessibility). */
    public Point simulatedDndStartPoint = null;

    /** Whether the drag is a batch drag of several selected icons. */
    public boolean isBatchDrag = false;
}
