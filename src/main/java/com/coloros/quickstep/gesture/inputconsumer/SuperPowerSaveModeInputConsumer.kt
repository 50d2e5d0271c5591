/*
 * Reuses all of NonGestureInputConsumer's touch handling, with a no-op swipe action by default. It
 * differs only in the type value and name it reports.
 */
package com.coloros.quickstep.gesture.inputconsumer

import android.content.Context
import java.util.function.Consumer

class SuperPowerSaveModeInputConsumer(context: Context,
                                      swipeAction: Consumer<Boolean> = Consumer {})
    : NonGestureInputConsumer(context, swipeAction) {

    companion object {
        private const val TAG = "SuperPowerSaveModeInputConsumer"
    }

    override fun getType() = 4194304

    override fun getName() = "TYPE_SUPER_POWER_SAVE_MODE"

}
