/*
 * Relative layout cell that adds only debugging aids over its screen-rotation-aware parent: it
 * sets a green background when DebugLog.DEBUG_DRAW_BACKGROUND is set, and it logs the changed flag
 * on each layout pass when DebugLog.DEBUG_LAYOUT is set.
 */
package com.oppo.launcher.toggleBar.views;

import android.content.Context;
import android.util.AttributeSet;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.views.AdaptiveScreenRotateRelativeLayout;

public class ToggleMainCell extends AdaptiveScreenRotateRelativeLayout {

    private static final String TAG = "ToggleMainCell";

    public ToggleMainCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleMainCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (DebugLog.DEBUG_DRAW_BACKGROUND) {
            setBackgroundResource(R.drawable.debug_draw_background_green);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (DebugLog.DEBUG_LAYOUT) {
            DebugLog.debugLayout(TAG, "changed = " + changed);
        }
    }

}
