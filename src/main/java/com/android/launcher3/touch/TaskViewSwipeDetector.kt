/*
 * Restricts scrolling so that a direction is allowed only when its bit is set in mScrollDirections
 * and the RecentsView orientation handler, given the RTL flag, agrees with the sign of the
 * displacement.
 */
package com.android.launcher3.touch

import android.content.Context
import com.android.quickstep.views.RecentsView

/**
 * 任务界面的SwipeDetector，按RecentsView的方向判断是否可滚动
 */
class TaskViewSwipeDetector(
    context: Context,
    l: SingleAxisSwipeDetector.Listener,
    dir: SingleAxisSwipeDetector.Direction,
    private val rv: RecentsView<*>
) :
    SingleAxisSwipeDetector(context, l, dir) {

    override fun canScrollNegative(displacement: Float): Boolean {
        val oh = rv.pagedOrientationHandler
        // Mask 2 gates the negative direction here, and mask 1 gates the positive one below.
        return mScrollDirections and 2 > 0
                && displacement.let { oh.isNegative(it, mIsRtl) }
    }

    override fun canScrollPositive(displacement: Float): Boolean {
        val oh = rv.pagedOrientationHandler
        return mScrollDirections and 1 > 0
                && displacement.let { oh.isPositive(it, mIsRtl) }
    }
}
