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
 * From the start: in the page preview, a long press on one of the selected icons
 * drags them all (BatchDragViewManager), through touches on the drag layer; the others trail the
 * one under the finger, they land side by side where it is lifted, and their new cells are
 * written to the database. Its own class: apps installed before the start reach
 * the pages only for the first launcher of a test process.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDragTest {

    @Test
    public void aBatchDragMovesTheSelectedIconsTogether() {
        LauncherStarter.install("com.example.maps", "Maps");
        Launcher launcher = LauncherStarter.start();
        View[] icons = select(launcher, "com.example.clock", "com.example.maps");
        View clock = icons[0];
        View maps = icons[1];
        CellLayout page = (CellLayout) clock.getParent().getParent();
        Rect cell = new Rect();
        page.cellToRect(2, 3, 1, 1, cell);
        int[] target = {cell.centerX(), cell.centerY()};
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(page, target);

        int[] finger = longPress(launcher, clock);
        // The selected icons gather under the finger before the drag begins.
        frames(30);
        DragController dc = launcher.getDragController();
        assertTrue(dc.isDragging());
        // The finger, held on the clock's centre, moves it onto the centre of cell (2, 3).
        int[] at = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(clock, at);
        int[] from = finger.clone();
        float scale = launcher.getWorkspace().getScaleX();
        finger[0] += target[0] - (at[0] + (int) (clock.getWidth() * scale / 2));
        finger[1] += target[1] - (at[1] + (int) (clock.getHeight() * scale / 2));
        for (int step = 1; step <= 2; step++) {
            launcher.getDragLayer().dispatchTouchEvent(PagePreviewTest.event(MotionEvent.ACTION_MOVE,
                    from[0] + (finger[0] - from[0]) * step / 2f,
                    from[1] + (finger[1] - from[1]) * step / 2f));
            frames(30);
        }
        // The head holds the clock centred over the cell, and the tail has caught up with it.
        BatchDragObject d = (BatchDragObject) dc.getDragObject();
        assertEquals(target[0], d.dragView.getTranslationX() + d.dragView.getWidth() / 2f, 2);
        for (BatchDragView view : d.batchDragViewList) {
            assertEquals(d.dragView.getTranslationX(), view.getTranslationX(), 1);
            assertEquals(d.dragView.getTranslationY(), view.getTranslationY(), 1);
        }
        launcher.getDragLayer().dispatchTouchEvent(
                PagePreviewTest.event(MotionEvent.ACTION_UP, finger[0], finger[1]));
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

    /** Takes the launcher to the page preview and selects the apps' icons there by taps. */
    static View[] select(Launcher launcher, String... packages) {
        launcher.getStateManager().goToState(ColorBaseLauncherState.PAGE_PREVIEW, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View[] icons = new View[packages.length];
        for (int i = 0; i < packages.length; i++) {
            icons[i] = WorkspaceTest.find(launcher.getWorkspace(), packages[i]);
            icons[i].performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return icons;
    }

    /**
     * Presses a finger on the icon's centre through the drag layer until the long press starts
     * the batch drag; the selected icons are then gathering under it. Returns where the finger is.
     */
    static int[] longPress(Launcher launcher, View icon) {
        // The batch's tail follows the finger frame by frame, so frames come only as time passes.
        ShadowChoreographer.setPaused(true);
        int[] at = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(icon, at);
        // The icon's centre, on the page preview's shrunk workspace.
        float scale = launcher.getWorkspace().getScaleX();
        int[] finger = {at[0] + (int) (icon.getWidth() * scale / 2),
                at[1] + (int) (icon.getHeight() * scale / 2)};
        launcher.getDragLayer().dispatchTouchEvent(
                PagePreviewTest.event(MotionEvent.ACTION_DOWN, finger[0], finger[1]));
        frames(40);
        return finger;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
