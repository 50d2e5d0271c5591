package com.oppo.launcher.batchdrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.pagepreview.PagePreviewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Issue 4, job 2, from the start: in the page preview, a long press on one of the selected icons
 * drags them all (BatchDragViewManager); they land side by side where it is dropped, and their
 * new cells are written to the database. Its own class: apps installed before the start reach
 * the pages only for the first launcher of a test process.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDragTest {

    @Test
    public void aBatchDragMovesTheSelectedIconsTogether() {
        LauncherStarter.install("com.example.maps", "Maps");
        Launcher launcher = LauncherStarter.start();
        launcher.getStateManager().goToState(ColorBaseLauncherState.PAGE_PREVIEW, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View clock = WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock");
        View maps = WorkspaceTest.find(launcher.getWorkspace(), "com.example.maps");
        clock.performClick();
        maps.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CellLayout page = (CellLayout) clock.getParent().getParent();
        Rect cell = new Rect();
        page.cellToRect(2, 3, 1, 1, cell);
        int[] target = {cell.centerX(), cell.centerY()};
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(page, target);

        // The batch's tail follows the finger frame by frame, so frames come only as time passes.
        ShadowChoreographer.setPaused(true);
        DragController dc = launcher.getDragController();
        int[] at = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(clock, at);
        dc.onControllerInterceptTouchEvent(PagePreviewTest.event(MotionEvent.ACTION_DOWN,
                at[0] + clock.getWidth() / 2, at[1] + clock.getHeight() / 2));
        launcher.getWorkspace().startDrag(
                new CellLayout.CellInfo(clock, (ItemInfo) clock.getTag()), new DragOptions());
        // The selected icons gather under the finger before the drag begins.
        frames(30);
        assertTrue(dc.isDragging());
        MotionEvent move = PagePreviewTest.event(MotionEvent.ACTION_MOVE, target[0], target[1]);
        dc.onControllerTouchEvent(move);
        frames(60);
        dc.onControllerTouchEvent(move);
        dc.onControllerTouchEvent(
                PagePreviewTest.event(MotionEvent.ACTION_UP, target[0], target[1]));
        frames(60);

        ItemInfo clockInfo = (ItemInfo) clock.getTag();
        ItemInfo mapsInfo = (ItemInfo) maps.getTag();
        assertSame(page, clock.getParent().getParent());
        assertSame(page, maps.getParent().getParent());
        assertEquals(2, clockInfo.cellX);
        assertEquals(3, clockInfo.cellY);
        assertEquals(3, mapsInfo.cellX);
        assertEquals(3, mapsInfo.cellY);
        LauncherStarter.finishModelTasks();
        assertEquals(3, PagePreviewTest.stored(launcher, clockInfo)[2]);
        assertEquals(3, PagePreviewTest.stored(launcher, mapsInfo)[1]);
        assertEquals(3, PagePreviewTest.stored(launcher, mapsInfo)[2]);
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
