/*
 * Starts a drag of the clock icon, moves it away and cancels it, then checks that the drag has
 * ended and that the icon's recorded cell on its page is still occupied. The events go straight to
 * the drag controller: a down at the icon's centre, a long click, a move and a cancel. Looper
 * idles between them let the delayed parts of the drag run.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.model.data.ItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * From the start: a drag started by a long press and then cancelled leaves the
 * icon's cell taken, so that no later placement puts another item on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelledDragTest {

    /**
     * Down time and event time are both now, so each event stands alone rather than continuing one
     * gesture.
     */
    private static MotionEvent event(int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, at[0], at[1], 0);
    }

    @Test
    public void cancelledDragKeepsTheCellOccupied() {
        Launcher launcher = LauncherStarter.start();
        View clock = WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock");
        // The icon sits two parents below its CellLayout page, which the cast requires.
        CellLayout page = (CellLayout) clock.getParent().getParent();
        ItemInfo info = (ItemInfo) clock.getTag();

        int[] at = new int[2];
        // The location is in drag-layer coordinates; the next two lines shift it by half the
        // icon's size to its centre.
        launcher.getDragLayer().getLocationInDragLayer(clock, at);
        at[0] += clock.getWidth() / 2;
        at[1] += clock.getHeight() / 2;
        launcher.getDragController().onControllerInterceptTouchEvent(
                event(MotionEvent.ACTION_DOWN, at));
        assertTrue(clock.performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(launcher.getDragController().isDragging());
        // Two icon widths right and one icon height down from the centre, so the move leaves the
        // icon's cell.
        int[] away = {at[0] + clock.getWidth() * 2, at[1] + clock.getHeight()};
        launcher.getDragController().onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, away));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        launcher.getDragController().onControllerTouchEvent(event(MotionEvent.ACTION_CANCEL, away));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(launcher.getDragController().isDragging());
        // info.cellX and cellY still hold the item's cell from before the drag; the cancel must
        // leave that cell marked occupied.
        assertTrue(page.isOccupied(info.cellX, info.cellY));
    }
}
