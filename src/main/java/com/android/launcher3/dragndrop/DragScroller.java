package com.android.launcher3.dragndrop;

import android.view.MotionEvent;

/**
 * Pages a view while an item is dragged over it: the drag controller hands it the motion events
 * of a second finger.
 */
public interface DragScroller {

    boolean handleMotionEvent(MotionEvent event);
}
