/*
 * A Robolectric test checks that lifting the finger in the page preview before the drag starts
 * returns the selected icon to its cell. It reuses BatchDragTest's selection, long press and frame
 * helpers.
 */
package com.oppo.launcher.batchdrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.pagepreview.PagePreviewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: a finger lifted while the selected icons still gather under it
 * sends them back to their cells, and no drag begins.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDragGoBackTest {

    @Test
    public void liftingTheFingerWhileTheIconsGatherSendsThemBack() {
        Launcher launcher = LauncherStarter.start();
        View clock = BatchDragTest.select(launcher, "com.example.clock")[0];
        ItemInfo info = (ItemInfo) clock.getTag();
        int[] finger = BatchDragTest.longPress(launcher, clock);
        // The long press hides the original icon while its copy gathers under the finger.
        assertEquals(View.GONE, clock.getVisibility());

        launcher.getDragLayer().dispatchTouchEvent(
                PagePreviewTest.event(MotionEvent.ACTION_UP, finger[0], finger[1]));
        // Sixty frames of 16 ms on the paused choreographer give the return animation time to
        // finish.
        BatchDragTest.frames(60);

        assertFalse(launcher.getDragController().isDragging());
        assertEquals(View.VISIBLE, clock.getVisibility());
        // The icon's parent's parent is the page's CellLayout, and its cell from the tag must
        // still be occupied.
        assertTrue(((CellLayout) clock.getParent().getParent()).isOccupied(info.cellX, info.cellY));
    }
}
