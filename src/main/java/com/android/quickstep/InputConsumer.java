package com.android.quickstep;

import android.view.MotionEvent;

/**
 * Takes the touches of one gesture from the navigation area; its type tells which one it is.
 */
public interface InputConsumer {

    int TYPE_NO_OP = 1 << 0;
    int TYPE_OVERVIEW = 1 << 1;
    int TYPE_OTHER_ACTIVITY = 1 << 2;
    int TYPE_RESET_GESTURE = 1 << 3;

    InputConsumer NO_OP = () -> TYPE_NO_OP;

    int getType();

    default String getName() {
        return "TYPE_" + Integer.toBinaryString(getType());
    }

    /** Handles one touch event of the gesture. */
    default void onMotionEvent(MotionEvent ev) { }

    /** Called before another consumer takes over the touches. */
    default void onConsumerAboutToBeSwitched() { }
}
