package com.android.launcher3;

/**
 * The frame around a widget that the user resizes by dragging its edges. It tells whether an
 * edge is being dragged now, as the page commits a reorder at once then.
 */
public class AppWidgetResizeFrame {

    private static boolean sStartDragging;

    private AppWidgetResizeFrame() {
    }

    /** Whether the user drags an edge of a widget now. */
    public static boolean isStartDragging() {
        return sStartDragging;
    }

    /** Called as the user starts, and ends, dragging an edge. */
    public static void setStartDragging(boolean startDragging) {
        sStartDragging = startDragging;
    }
}
