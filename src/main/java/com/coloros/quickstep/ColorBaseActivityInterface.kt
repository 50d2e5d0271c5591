/*
 * Supplies task card sizing for recents. It chooses horizontal and vertical padding and a
 * thumbnail top margin from the device profile's layout mode, then hands them to
 * calculateTaskSizeInternal, which fills outRect. Dimension lookups are cached per resource id for
 * the object's lifetime. A one-shot flag limits the size log to the first calculation until
 * resetCalculateLogState clears it. Top insets are reported as ignored during the calculation.
 */
package com.coloros.quickstep

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Trace
import android.util.SparseArray
import com.android.launcher3.DeviceProfile
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.util.LayoutUtils
import com.oplus.common.utils.LogUtil
import com.oppo.launcher.R

abstract class ColorBaseActivityInterface<STATE_TYPE : BaseState<STATE_TYPE>, ACTIVITY_TYPE : StatefulActivity<STATE_TYPE>> constructor(
    rotationSupportedByActivity: Boolean,
    overviewState: STATE_TYPE,
    backgroundState: STATE_TYPE
) : BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE>(
    rotationSupportedByActivity,
    overviewState,
    backgroundState
) {

    companion object {
        private const val TAG = "ColorBaseActivityInterface"
    }

    /**
     * Filled on the first lookup of each id and never cleared, so each dimension keeps the value
     * it had when first read.
     */
    private val mCacheMap = SparseArray<Float>()
    private var mCalculateLogShown: Boolean = false

    override fun calculateTaskSize(
        context: Context,
        dp: DeviceProfile,
        extraVerticalSpace: Float,
        outRect: Rect,
        orientationHandler: PagedOrientationHandler
    ) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorBaseActivityInterface#calculateTaskSize")
        val res = LayoutUtils.getDefaultResources(context)
        val paddingH: Float
        val paddingV: Float
        val margin: Float
        // Vertical-bar layout takes priority over multi-window for horizontal padding; for
        // example, a profile that is both uses the landscape spacing.
        if (dp.isVerticalBarLayout) {
            paddingH = getDimension(res, R.dimen.color_landscape_task_card_horz_space)
        } else if (dp.isMultiWindowMode) {
            paddingH = getDimension(res, R.dimen.multi_window_task_card_horz_space)
        } else {
            paddingH = getDimension(res, R.dimen.color_portrait_task_card_horz_space)
        }
        // The multi-window vertical spacing applies only when multi-window and vertical-bar layout
        // both hold; every other case uses the default vertical spacing.
        paddingV = if (dp.isMultiWindowMode && dp.isVerticalBarLayout) {
            getDimension(res, R.dimen.multi_window_task_card_vart_space)
        } else {
            getDimension(res, R.dimen.task_card_vert_space)
        }
        margin = getDimension(res, R.dimen.color_task_thumbnail_top_margin)

        calculateTaskSizeInternal(context, dp, extraVerticalSpace, paddingH, paddingV, margin, outRect)

        // Only the first calculation after construction or after resetCalculateLogState is logged,
        // which keeps repeated layout passes out of the log.
        if (!mCalculateLogShown) {
            mCalculateLogShown = true
            LogUtil.d(
                "QuickStep",
                TAG,
                "calculateTaskSize(), outRect=" + outRect.toShortString() + ", " + dp.toShortString() +
                        ", margin=" + margin
                        + ", space=" + extraVerticalSpace + ", paddingH=" + paddingH + ", paddingV=" + paddingV
            )
        }
        // No return or throw sits between traceBegin and here in the normal path, so each trace
        // section is closed.
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    override fun resetCalculateLogState() {
        mCalculateLogShown = false
    }

    private fun getDimension(res: Resources, id: Int): Float {
        // SparseArray.get returns null for a missing key, which marks a cache miss.
        var v = mCacheMap.get(id)
        if (v == null) {
            v = res.getDimension(id)
            mCacheMap.put(id, v)
        }
        return v
    }

    override fun IgnoreTopInsetsWhenCalculateTaskSize(): Boolean {
        return true
    }

}
