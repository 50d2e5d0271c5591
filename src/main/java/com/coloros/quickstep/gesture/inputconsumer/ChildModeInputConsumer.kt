/*
 * Subclasses NonGestureInputConsumer for child mode, passing context and swipe callback to the
 * parent and returning a fixed type code and name.
 */
package com.coloros.quickstep.gesture.inputconsumer

import android.content.Context
import java.util.function.Consumer

/**
 * Without a swipe callback, the default Consumer ignores its Boolean argument.
 */
class ChildModeInputConsumer(context: Context, swipeAction: Consumer<Boolean> = Consumer { }) :
    NonGestureInputConsumer(context, swipeAction) {
    override fun getType(): Int {
        return 1048576
    }

    override fun getName(): String {
        return "TYPE_CHILD_MODE"
    }

    companion object {
        private const val TAG = "ChildModeInputConsumer"
    }
}
