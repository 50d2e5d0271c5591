/*
 * Groups one task's zoom window: task id, type, bounds, orientation and extra options, compared by
 * value.
 */
package com.coloros.quickstep.rapidreaction

import android.graphics.Rect
import android.os.Bundle

data class ZoomWindowData(
    val taskId: Int,
    val type: Int,
    val rect: Rect,
    val orientation: Int,
    val option: Bundle
)
