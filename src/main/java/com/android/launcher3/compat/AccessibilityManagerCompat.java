package com.android.launcher3.compat;

import android.content.Context;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility events of the launcher.
 */
public class AccessibilityManagerCompat {

    /** The key of the state that the launcher moved to, in the event's parcelable data. */
    public static final String STATE_ORDINAL = "state";

    /**
     * Tells the accessibility services (the instrumentation of UI tests) which state the launcher
     * moved to; nothing is sent while accessibility is off.
     */
    public static void sendStateEventToTest(Context context, int stateOrdinal) {
        AccessibilityManager accessibilityManager =
                context.getSystemService(AccessibilityManager.class);
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
            return;
        }
        Bundle parcel = new Bundle();
        parcel.putInt(STATE_ORDINAL, stateOrdinal);
        AccessibilityEvent e = AccessibilityEvent.obtain(
                AccessibilityEvent.TYPE_ANNOUNCEMENT);
        e.setClassName(AccessibilityManagerCompat.class.getName());
        e.setParcelableData(parcel);
        e.setPackageName(context.getApplicationContext().getPackageName());
        accessibilityManager.sendAccessibilityEvent(e);
    }
}
