/*
 * Reacts to handler invalidation by hiding the rapid-reaction window and then setting its preview
 * window animation; the boolean argument is ignored.
 */
package com.coloros.quickstep.gesture

import com.coloros.quickstep.rapidreaction.RapidReactionWindowHelper
import com.coloros.quickstep.utils.LogUtils
import java.util.function.Consumer

internal object GestureStartedConsumer : Consumer<Boolean> {

    override fun accept(invalidated: Boolean) {
        LogUtils.d("ColorBaseSwipeUpHandler", "STATE_HANDLER_INVALIDATED: hide rapid window")
        RapidReactionWindowHelper.get().hide()
        RapidReactionWindowHelper.get().setPreviewWindowAnimation()
    }
}
