/*
 * Aligns icons on the workspace's current page through a single shared instance, and provides
 * toast helpers that limit how often hints appear. The instance is bound to the first workspace
 * passed to getInstance until resetInstance clears it. Toasts are throttled either by a repeat
 * window or by a countdown stored in preferences.
 */
package com.android.launcher3.util

import android.content.Context
import android.widget.Toast
import com.android.launcher3.ColorCellLayout
import com.android.launcher3.ColorWorkspace
import com.android.launcher3.R
import com.oppo.launcher.guide.GuidePrefUtils
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager

class SinglePageAlignManager private constructor(val mWorkspace: ColorWorkspace) {
    /**
     * Only the layout that matches the current page is changed: its first empty cell is found and
     * filled, with isReverse passed to both the search and the fill.
     */
    fun animateToAlign(isReverse: Boolean) {
        synchronized(this) {
            val currentCellLayout = mWorkspace.getPageAt(mWorkspace.currentPage)
            for (cellLayout in mWorkspace.workspaceAndHotseatCellLayouts) {
                if (cellLayout == currentCellLayout) {
                    val fromCellLayout = cellLayout as ColorCellLayout
                    val firstEmptyCell = fromCellLayout.findFirstEmptyCell(isReverse)
                    fromCellLayout.fillUpEmptyCell(firstEmptyCell, null, true, isReverse)
                }
            }
        }
    }

    companion object {
        private const val TOAST_INVALID_DURATION = 4000
        private var sInstance: SinglePageAlignManager? = null
        private var time = 0L
        private var oldMsgId = 0
        /**
         * Later calls return the existing instance even when a different workspace is passed, so
         * resetInstance is needed to bind a new one.
         */
        fun getInstance(workspace: ColorWorkspace): SinglePageAlignManager? {
            return sInstance ?: synchronized(this) {
                sInstance ?: SinglePageAlignManager(workspace).also { sInstance = it }
            }
        }

        fun resetInstance() {
            sInstance = null
        }

        fun hintUserToAlignSinglePage(context: Context?) {
            if (LayoutUtilsManager.isCompactArrangement()) {
                return
            }
            showToast(context)
        }

        /**
         * A repeat of the same text id within 4000 ms of the last shown toast is suppressed, and
         * suppressed calls do not restart the timer. For example, a toast shown at 0 and then
         * requested at 3000 and 4500 is suppressed at 3000 and shown at 4500.
         */
        fun showToast(context: Context?, textId: Int, duration: Int) {
            if (textId != oldMsgId) {
                Toast.makeText(context, textId, duration).show()
                time = System.currentTimeMillis()
            } else {
                if ((System.currentTimeMillis() - time) > TOAST_INVALID_DURATION) {
                    Toast.makeText(context, textId, duration).show()
                    time = System.currentTimeMillis()
                }
            }
            oldMsgId = textId
        }

        /**
         * The hint appears only while the batch-icons guide is not pending and the stored count is
         * positive, and each showing decrements that stored count.
         */
        private fun showToast(context: Context?) {
            context?.let {
                var toastTime = GuidePrefUtils.getNeedShowSinglePageAlignToastTime(context)
                if (!GuidePrefUtils.getShowBatchProcessIconsGuide(context) && toastTime > 0) {
                    Toast.makeText(context, R.string.launcher_single_page_align, Toast.LENGTH_SHORT).show()
                    GuidePrefUtils.setNeedShowSinglePageAlignToastTime(context, --toastTime)
                }
            }
        }
    }
}
