package com.oppo.launcher.pagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.DropTarget;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * From the start: the page preview shows the pages as thumbnails, an icon dropped
 * on a page's thumbnail moves to that page, a tap there selects icons, and the folder button makes
 * a folder of the selected icons; an icon dragged onto the new page that a drag offers adds a page,
 * and a page that the preview's moves left empty goes when the preview ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PagePreviewTest {

    @Test
    public void pagePreviewShowsThePagesAndMakesAFolderOfTheSelectedIcons() {
        Launcher launcher = LauncherStarter.start();
        launcher.getStateManager().goToState(ColorBaseLauncherState.PAGE_PREVIEW, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isInState(ColorBaseLauncherState.PAGE_PREVIEW));
        PagePreviewRoot root = launcher.getPagePreviewManager().getPagePreviewLayout();
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(WorkspaceTest.find(root, PagePreviewItemView.class) != null);

        // An icon dropped on the thumbnail of another page moves to that page.
        View clock = WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock");
        launcher.getWorkspace().insertNewWorkspaceScreen(1);
        CellLayout secondPage = launcher.getWorkspace().getScreenWithId(1);
        PagePreviewItemView thumbnail = new PagePreviewItemView(launcher);
        thumbnail.setCellLayout(secondPage, 1);
        DropTarget.DragObject drag = new DropTarget.DragObject(launcher);
        drag.dragInfo = (ItemInfo) clock.getTag();
        drag.originalView = clock;
        thumbnail.onDrop(drag, null);
        assertSame(secondPage, clock.getParent().getParent());
        assertEquals(1, drag.dragInfo.screenId);

        // The selected icons make a folder on the page of the first.
        View camera = WorkspaceTest.find(launcher.getHotseat(), "com.example.camera");
        clock.performClick();
        camera.performClick();
        assertEquals(2, launcher.getBatchDragViewManager().getSelectedViewList().size());
        root.findViewById(R.id.btn_form_folder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FolderIcon folder = (FolderIcon) launcher.getWorkspace().getHomescreenIconByItemId(
                ((ItemInfo) clock.getTag()).container);
        assertEquals(2, folder.getFolderInfo().contents.size());
        assertSame(camera.getTag(), folder.getFolderInfo().contents.get(1));
    }

    @Test
    public void aDropOnTheDragsNewPageAddsAPageAndAnEmptiedPageGoesWithThePreview() {
        Launcher launcher = LauncherStarter.start();
        ColorWorkspace workspace = launcher.getWorkspace();
        launcher.getStateManager().goToState(ColorBaseLauncherState.PAGE_PREVIEW, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View clock = WorkspaceTest.find(workspace, "com.example.clock");
        ItemInfo info = (ItemInfo) clock.getTag();
        assertEquals(1, workspace.getChildCount());

        // The drag offers an empty page after the last, shown as a thumbnail; the icon dropped
        // there makes it a page of its own.
        dragToThumbnail(launcher, clock, 1);
        assertEquals(2, workspace.getChildCount());
        CellLayout added = (CellLayout) workspace.getChildAt(1);
        assertSame(added, clock.getParent().getParent());
        assertEquals(workspace.getIdForScreen(added), info.screenId);
        assertTrue(info.screenId > 0);
        LauncherStarter.finishModelTasks();
        assertEquals(info.screenId, stored(launcher, info)[0]);

        // Moved back, it leaves the new page empty; the page goes when the preview ends.
        dragToThumbnail(launcher, clock, 0);
        assertEquals(0, info.screenId);
        launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, workspace.getChildCount());
    }

    /** The screen, cellX and cellY of the item's row in the launcher's database. */
    public static int[] stored(Launcher launcher, ItemInfo info) {
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "_id=?", new String[] {String.valueOf(info.id)}, null)) {
            assertTrue(c.moveToFirst());
            return new int[] {c.getInt(c.getColumnIndexOrThrow("screen")),
                    c.getInt(c.getColumnIndexOrThrow("cellX")),
                    c.getInt(c.getColumnIndexOrThrow("cellY"))};
        }
    }

    /** Drags the icon with the drag controller onto the preview's thumbnail of that page. */
    private static void dragToThumbnail(Launcher launcher, View icon, int page) {
        DragController dc = launcher.getDragController();
        int[] at = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(icon, at);
        dc.onControllerInterceptTouchEvent(event(MotionEvent.ACTION_DOWN,
                at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
        launcher.getWorkspace().startDrag(
                new CellLayout.CellInfo(icon, (ItemInfo) icon.getTag()), new DragOptions());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View thumbnail = thumbnail(launcher.getPagePreviewManager().getPagePreviewLayout(), page);
        launcher.getDragLayer().getLocationInDragLayer(thumbnail, at);
        at[0] += thumbnail.getWidth() / 2;
        at[1] += thumbnail.getHeight() / 2;
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, at[0], at[1]));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_UP, at[0], at[1]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PagePreviewItemView thumbnail(View view, int page) {
        if (view instanceof PagePreviewItemView && view.getVisibility() == View.VISIBLE
                && ((PagePreviewItemView) view).getScreenIndex() == page) {
            return (PagePreviewItemView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PagePreviewItemView found = thumbnail(((ViewGroup) view).getChildAt(i), page);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
