package com.android.launcher3.util;

import android.os.Looper;

/**
 * Checks of the launcher's assumptions: they throw when one does not hold.
 */
public class Preconditions {

    public static void assertNotNull(Object o) {
        if (o == null) {
            throw new IllegalStateException();
        }
    }

    public static void assertUIThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException();
        }
    }
}
