package com.oppo.launcher.pagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.WorkspaceTest;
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
 * Issue 5, job 3, from the start: the page preview shows the pages as thumbnails, an icon dropped
 * on a page's thumbnail moves to that page, a tap there selects icons, and the folder button makes
 * a folder of the selected icons.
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
}
