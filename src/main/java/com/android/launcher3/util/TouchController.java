package com.android.launcher3.util;

import android.view.MotionEvent;

/**
 * Takes touches that a drag layer hands on: it may intercept a gesture, then gets its events.
 */
public interface TouchController {

    /**
     * Called when the draglayer receives touch event.
     */
    boolean onControllerTouchEvent(MotionEvent ev);

    /**
     * Called when the draglayer receives a intercept touch event.
     */
    boolean onControllerInterceptTouchEvent(MotionEvent ev);
}
