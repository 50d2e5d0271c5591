package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.pageindicators.ColorPageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Issue 4, jobs 1 to 3, from the start: the loaded home screen with its icons, dock and page
 * indicator, a tap that starts an app, a drag to another cell that is written to the database, a
 * drop on an icon that makes a folder, and the default folder opening and being renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    private com.oppo.launcher.Launcher mLauncher;
    private ColorWorkspace mWorkspace;

    @Before
    public void setUp() {
        mLauncher = LauncherStarter.start();
        mWorkspace = mLauncher.getWorkspace();
    }

    /** The folder with the label, or the icon of the app's package, under the view, or null. */
    static View find(View view, String name) {
        if (view instanceof FolderIcon
                && name.equals(((FolderIcon) view).getFolderName().getText().toString())) {
            return view;
        }
        if (view instanceof BubbleTextView && view.getTag() instanceof ItemInfo
                && ((ItemInfo) view.getTag()).getTargetComponent() != null
                && name.equals(((ItemInfo) view.getTag()).getTargetComponent().getPackageName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Drags the item's view with the drag controller to the point, in drag layer coordinates. */
    private void drag(View view, int toX, int toY) {
        DragController dc = mLauncher.getDragController();
        int[] loc = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(view, loc);
        int x = loc[0] + view.getWidth() / 2;
        int y = loc[1] + view.getHeight() / 2;
        dc.onControllerInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        mWorkspace.startDrag(new CellLayout.CellInfo(view, (ItemInfo) view.getTag()),
                new DragOptions());
        assertTrue(dc.isDragging());
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        // The reorder and folder feedback wait on alarms.
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int[] centerOfCell(CellLayout page, int cellX, int cellY) {
        int[] pt = new int[2];
        page.regionToCenterPoint(cellX, cellY, 1, 1, pt);
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(page, pt);
        return pt;
    }

    /** The cell of the item's row in the launcher's database. */
    private int[] cellInDatabase(ItemInfo info) {
        try (Cursor c = mLauncher.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(info.id)}, null)) {
            assertTrue(c.moveToFirst());
            return new int[] {c.getInt(c.getColumnIndexOrThrow("cellX")),
                    c.getInt(c.getColumnIndexOrThrow("cellY"))};
        }
    }

    @Test
    public void homeScreenShowsItsPagesAndDockAndATapStartsTheApp() {
        assertTrue(mWorkspace.getPageIndicator() instanceof ColorPageIndicator);
        assertEquals(View.VISIBLE, mWorkspace.getPageIndicator().getVisibility());
        assertNotNull(find(mLauncher.getHotseat(), "com.example.camera"));

        View clock = find(mWorkspace, "com.example.clock");
        assertTrue(clock instanceof ColorBubbleTextView);
        clock.performClick();

        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.MainActivity"),
                started.getComponent());
    }

    @Test
    public void dragMovesAnIconToAnotherCellAndWritesIt() {
        View clock = find(mWorkspace, "com.example.clock");
        CellLayout page = (CellLayout) clock.getParent().getParent();
        int[] target = centerOfCell(page, 2, 3);

        drag(clock, target[0], target[1]);

        WorkspaceItemInfo info = (WorkspaceItemInfo) clock.getTag();
        assertEquals(2, info.cellX);
        assertEquals(3, info.cellY);
        assertTrue(page.isOccupied(2, 3));
        assertFalse(mLauncher.getDragController().isDragging());
        shadowOf(Looper.getMainLooper()).idle();
        int[] stored = cellInDatabase(info);
        assertEquals(2, stored[0]);
        assertEquals(3, stored[1]);
    }

    @Test
    public void dropOnAnIconMakesAFolderWithBoth() {
        View clock = find(mWorkspace, "com.example.clock");
        int cellX = ((ItemInfo) clock.getTag()).cellX;
        int cellY = ((ItemInfo) clock.getTag()).cellY;
        CellLayout page = (CellLayout) clock.getParent().getParent();
        // Camera comes from the dock onto Clock.
        View camera = find(mLauncher.getHotseat(), "com.example.camera");
        int[] target = centerOfCell(page, cellX, cellY);

        drag(camera, target[0], target[1]);

        View atTarget = page.getChildAt(cellX, cellY);
        assertTrue(atTarget instanceof FolderIcon);
        FolderInfo folderInfo = (FolderInfo) atTarget.getTag();
        assertEquals(2, folderInfo.contents.size());
        assertEquals(folderInfo.id, ((ItemInfo) camera.getTag()).container);
    }

    @Test
    public void folderOpensWithItsItemsAndIsRenamed() {
        FolderIcon tools = (FolderIcon) find(mWorkspace, "Tools");
        FolderInfo folderInfo = tools.getFolderInfo();

        tools.performClick();
        Folder open = Folder.getOpen(mLauncher);
        assertSame(tools.getFolder(), open);
        assertNotNull(find(open, "com.example.notes"));
        assertNotNull(find(open, "com.example.weather"));

        // Renaming the open folder renames its icon.
        open.startEditingFolderName();
        open.mFolderName.setText("Work");
        open.doneEditingFolderName(true);
        assertEquals("Work", folderInfo.title.toString());
        assertEquals("Work", tools.getFolderName().getText().toString());

        open.close(false);
        assertNull(Folder.getOpen(mLauncher));
    }
}
