/*
 * Reuses all of NonGestureInputConsumer's touch handling, with a no-op swipe action by default,
 * and reports its own type and name.
 */
package com.coloros.quickstep.gesture.inputconsumer

import android.content.Context
import java.util.function.Consumer

class FocusModeInputConsumer(context: Context,
                             swipeAction: Consumer<Boolean> = Consumer {})
    : NonGestureInputConsumer(context, swipeAction) {

    companion object {
        private const val TAG = "FocusModeInputConsumer"
    }

    override fun getType() = 8388608

    override fun getName() = "TYPE_FOCUS_MODE"

}
