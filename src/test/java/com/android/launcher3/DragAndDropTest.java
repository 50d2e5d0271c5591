/*
 * Starts the launcher with LauncherStarter.start and drives real drags through its DragController
 * with hand-made MotionEvents. It then checks both the in-memory ItemInfo and the item's row in
 * LauncherSettings.Favorites. The single test chains two drags that share state: the clock icon
 * first moves to cell (2, 3), and then the camera icon from the hotseat is dropped onto that same
 * cell. So the folder step relies on the first move. Database rows are read only after
 * LauncherStarter.finishModelTasks returns.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.LauncherStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * From the start: an icon dragged to another cell moves there and its new place
 * is written to the database; an icon dragged from the dock onto another makes a folder, stored
 * under the name that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DragAndDropTest {

    private com.oppo.launcher.Launcher mLauncher;
    private ColorWorkspace mWorkspace;

    @Before
    public void setUp() {
        mLauncher = LauncherStarter.start();
        mWorkspace = mLauncher.getWorkspace();
    }

    /**
     * Down time and event time are both the current uptime; the final 0 is the meta state.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Drags the item's view with the drag controller to the point, in drag layer coordinates. */
    private void drag(View view, int toX, int toY) {
        DragController dc = mLauncher.getDragController();
        int[] loc = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(view, loc);
        // The drag grabs the view at its center in drag layer coordinates; a 100x120 view at (40,
        // 200) gives (90, 260).
        int x = loc[0] + view.getWidth() / 2;
        int y = loc[1] + view.getHeight() / 2;
        // The DOWN reaches the controller first, then the workspace starts the drag on the item's
        // cell info; the assertion checks that the drag took.
        dc.onControllerInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        mWorkspace.startDrag(new CellLayout.CellInfo(view, (ItemInfo) view.getTag()),
                new DragOptions());
        assertTrue(dc.isDragging());
        // The move is sent twice to the same point: once to reach the target, and again after time
        // has passed so the feedback that waited can act.
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        // The reorder and folder feedback wait on alarms.
        SystemClock.sleep(1000);
        // Idling the main looper for a second runs the work that was posted while the clock moved
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
        // Idles again so the drop's follow-up work finishes before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * regionToCenterPoint gives the center of the 1x1 region in the page's own coordinates. The
     * drag layer then maps it into its coordinates, the space that drag takes.
     */
    private int[] centerOfCell(CellLayout page, int cellX, int cellY) {
        int[] pt = new int[2];
        page.regionToCenterPoint(cellX, cellY, 1, 1, pt);
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(page, pt);
        return pt;
    }

    /** The cell of the item's row in the launcher's database. */
    private int[] cellInDatabase(ItemInfo info) {
        // Looks the row up by _id; moveToFirst fails the test if the row is absent, and
        // try-with-resources closes the cursor.
        try (Cursor c = mLauncher.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(info.id)}, null)) {
            assertTrue(c.moveToFirst());
            return new int[] {c.getInt(c.getColumnIndexOrThrow("cellX")),
                    c.getInt(c.getColumnIndexOrThrow("cellY"))};
        }
    }

    @Test
    public void dragMovesAnIconAndADropOnAnotherMakesAFolder() {
        View clock = WorkspaceTest.find(mWorkspace, "com.example.clock");
        // The icon's grandparent is the page it sits on, which the cast requires.
        CellLayout page = (CellLayout) clock.getParent().getParent();
        int[] target = centerOfCell(page, 2, 3);

        drag(clock, target[0], target[1]);

        WorkspaceItemInfo info = (WorkspaceItemInfo) clock.getTag();
        assertEquals(2, info.cellX);
        assertEquals(3, info.cellY);
        assertTrue(page.isOccupied(2, 3));
        assertFalse(mLauncher.getDragController().isDragging());
        // Pending model tasks finish before the row is read, so the stored cell can be compared
        // with the one shown.
        LauncherStarter.finishModelTasks();
        int[] stored = cellInDatabase(info);
        assertEquals(2, stored[0]);
        assertEquals(3, stored[1]);

        // Camera comes from the dock onto Clock.
        View camera = WorkspaceTest.find(mLauncher.getHotseat(), "com.example.camera");
        // The camera is dropped on the cell that now holds the clock, so the two icons merge into
        // a folder.
        drag(camera, target[0], target[1]);

        View atTarget = page.getChildAt(2, 3);
        assertTrue(atTarget instanceof FolderIcon);
        FolderInfo folderInfo = (FolderInfo) atTarget.getTag();
        assertEquals(2, folderInfo.contents.size());
        // The camera's container is now the folder's id, so it has left the hotseat.
        assertEquals(folderInfo.id, ((ItemInfo) camera.getTag()).container);
        // The new folder is stored under the name that it shows.
        LauncherStarter.finishModelTasks();
        // Same lookup as cellInDatabase, this time for the folder's row and its title column.
        try (Cursor c = mLauncher.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(folderInfo.id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(((FolderIcon) atTarget).getFolderName().getText().toString(),
                    c.getString(c.getColumnIndexOrThrow("title")));
        }
    }
}
