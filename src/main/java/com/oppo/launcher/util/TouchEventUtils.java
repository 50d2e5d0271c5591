/*
 * Reads a pointer's coordinates without throwing when the pointer index is invalid for the event.
 */
package com.oppo.launcher.util;

import android.view.MotionEvent;

import com.oppo.launcher.DebugLog;

public class TouchEventUtils {
    private static final String TAG = "TouchEventUtils";

    public static float safeGetX(MotionEvent event, int pointerIndex) {
        try {
            return event.getX(pointerIndex);
        } catch (IllegalArgumentException e) {
            DebugLog.debug(TAG, "safeGetX is IllegalArgumentException " + e);
            // 0 is also a real coordinate, so callers can't tell a failed read from a touch at the
            // view's edge.
            return 0.0f;
        }
    }

    public static float safeGetY(MotionEvent event, int pointerIndex) {
        try {
            return event.getY(pointerIndex);
        } catch (IllegalArgumentException e) {
            DebugLog.debug(TAG, "safeGetY is IllegalArgumentException " + e);
            return 0.0f;
        }
    }
}
