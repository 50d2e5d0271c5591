// Stand-in for SystemUI's shared library QuickStepContract: the gesture constants the launcher reads.
package com.android.systemui.shared.system;

import android.content.res.Resources;

public class QuickStepContract {
    public static final int SYSUI_STATE_SCREEN_PINNING = 1 << 0;
    public static final int SYSUI_STATE_NAV_BAR_HIDDEN = 1 << 1;
    public static final int SYSUI_STATE_NOTIFICATION_PANEL_EXPANDED = 1 << 2;
    public static final int SYSUI_STATE_BOUNCER_SHOWING = 1 << 3;
    public static final int SYSUI_STATE_A11Y_BUTTON_CLICKABLE = 1 << 4;
    public static final int SYSUI_STATE_HOME_DISABLED = 1 << 8;
    public static final int SYSUI_STATE_OVERVIEW_DISABLED = 1 << 7;
    public static final int SYSUI_STATE_STATUS_BAR_KEYGUARD_SHOWING = 1 << 6;

    /** Drag slop of the quick step gesture: twice the touch slop, in pixels. */
    public static float getQuickStepDragSlopPx() {
        return 2 * getTouchSlopPx();
    }

    public static int getQuickStepTouchSlopPx() {
        return getTouchSlopPx();
    }

    private static int getTouchSlopPx() {
        return Math.round(8 * Resources.getSystem().getDisplayMetrics().density);
    }
}
