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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen with the launcher's own views: icons on a page, a tap that starts the app,
 * a drag from one cell to another, a drop that makes a folder, and the folder opening.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    private Launcher mLauncher;
    private Workspace mWorkspace;

    @Before
    public void setUp() {
        mLauncher = Robolectric.buildActivity(com.oppo.launcher.Launcher.class).setup().get();
        mWorkspace = mLauncher.getWorkspace();
        mWorkspace.insertNewWorkspaceScreen(0);
        mLauncher.setWorkspaceLoading(false);
    }

    private View addApp(String pkg, int cellX, int cellY) {
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.title = pkg;
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        info.screenId = 0;
        info.cellX = cellX;
        info.cellY = cellY;
        info.id = 10 + cellY * 10 + cellX;
        info.intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(pkg, pkg + ".Main"));
        View view = mLauncher.createShortcut(mWorkspace.getScreenWithId(0), info);
        mWorkspace.addInScreen(view, info);
        layout();
        return view;
    }

    private void layout() {
        View root = mLauncher.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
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
        mWorkspace.startDrag(new CellLayout.CellInfo(view, (WorkspaceItemInfo) view.getTag()),
                new DragOptions());
        assertTrue(dc.isDragging());
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        // The reorder and folder feedback wait on alarms.
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int[] centerOfCell(int cellX, int cellY) {
        CellLayout page = mWorkspace.getScreenWithId(0);
        int[] pt = new int[2];
        page.regionToCenterPoint(cellX, cellY, 1, 1, pt);
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(
                page, pt);
        return pt;
    }

    @Test
    public void tapOnIconStartsItsApp() {
        View icon = addApp("com.example.clock", 0, 0);
        assertTrue(icon instanceof BubbleTextView);
        assertEquals("com.example.clock", ((BubbleTextView) icon).getText().toString());

        icon.performClick();

        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"),
                started.getComponent());
    }

    @Test
    public void longPressOpensMenuWhoseEntryRuns() {
        View icon = addApp("com.example.clock", 0, 0);

        assertTrue(icon.performLongClick());

        PopupContainerWithArrow menu = PopupContainerWithArrow.getOpen(mLauncher);
        assertNotNull(menu);
        assertTrue(mLauncher.getDragController().isDragging());
        // The app info entry opens the system's page of the app.
        menu.getChildAt(0).performClick();
        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                started.getAction());
        assertEquals("com.example.clock", started.getData().getSchemeSpecificPart());
        assertNull(PopupContainerWithArrow.getOpen(mLauncher));
    }

    @Test
    public void dragMovesIconToAnotherCell() {
        View icon = addApp("com.example.clock", 0, 0);
        int[] target = centerOfCell(2, 3);

        drag(icon, target[0], target[1]);

        WorkspaceItemInfo info = (WorkspaceItemInfo) icon.getTag();
        assertEquals(2, info.cellX);
        assertEquals(3, info.cellY);
        CellLayout page = mWorkspace.getScreenWithId(0);
        assertTrue(page.isOccupied(2, 3));
        assertFalse(page.isOccupied(0, 0));
        assertFalse(mLauncher.getDragController().isDragging());
    }

    @Test
    public void dropOnIconMakesFolderThatOpensWithBothItems() {
        View first = addApp("com.example.clock", 0, 0);
        View second = addApp("com.example.camera", 1, 0);
        int[] target = centerOfCell(1, 0);

        drag(first, target[0], target[1]);

        View atTarget = mWorkspace.getScreenWithId(0).getChildAt(1, 0);
        assertTrue(atTarget instanceof FolderIcon);
        FolderIcon folderIcon = (FolderIcon) atTarget;
        FolderInfo folderInfo = (FolderInfo) folderIcon.getTag();
        assertEquals(2, folderInfo.contents.size());

        folderIcon.performClick();
        Folder open = Folder.getOpen(mLauncher);
        assertSame(folderIcon.getFolder(), open);
        assertEquals(2, open.getItemCount());

        // Renaming the open folder renames its icon.
        open.mFolderName.setText("Tools");
        open.doneEditingFolderName(true);
        assertEquals("Tools", folderInfo.title.toString());
        assertEquals("Tools", folderIcon.getFolderName().getText().toString());

        open.close(false);
        assertNull(Folder.getOpen(mLauncher));
    }

    @Test
    public void folderLeftWithOneItemBecomesThatItem() {
        View first = addApp("com.example.clock", 0, 0);
        addApp("com.example.camera", 1, 0);
        int[] target = centerOfCell(1, 0);
        drag(first, target[0], target[1]);
        FolderIcon folderIcon = (FolderIcon) mWorkspace.getScreenWithId(0).getChildAt(1, 0);
        FolderInfo folderInfo = (FolderInfo) folderIcon.getTag();

        WorkspaceItemInfo last = folderInfo.contents.get(1);
        folderInfo.remove(folderInfo.contents.get(0), false);

        View atCell = mWorkspace.getScreenWithId(0).getChildAt(1, 0);
        assertTrue(atCell instanceof BubbleTextView);
        assertSame(last, atCell.getTag());
        assertTrue(folderInfo.contents.isEmpty());
    }
}
