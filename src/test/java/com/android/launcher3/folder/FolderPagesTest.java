/*
 * Installs 24 apps before the first launcher start and gathers them into one folder through the
 * page preview's selection and its form-folder button. It drops one more icon onto the folder with
 * a simulated drag, then checks that the opened folder spreads its 25 items over two pages, with
 * the dropped one on the second. FolderIconTest reuses dropOnto. It drives the DragController with
 * synthetic touch events around a workspace drag, and each step idles the main looper so posted
 * work finishes.
 */
package com.android.launcher3.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.LauncherState;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * From the start: a folder of more items than a page holds shows them across
 * pages. Its own class: apps installed before the start reach the pages only for the first
 * launcher of a test process.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPagesTest {

    private com.oppo.launcher.Launcher mLauncher;
    private ColorWorkspace mWorkspace;

    @Test
    public void aFolderOfMoreItemsThanAPageShowsThemAcrossPages() {
        // The apps are installed before the launcher starts so they reach the workspace pages.
        for (int i = 0; i < 24; i++) {
            LauncherStarter.install("com.example.app" + i, "App " + i);
        }
        mLauncher = LauncherStarter.start();
        mWorkspace = mLauncher.getWorkspace();
        // The page preview makes a folder of a page's worth of selected icons.
        mLauncher.getStateManager().goToState(ColorBaseLauncherState.PAGE_PREVIEW, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // app0's view is kept so that, after the folder forms, its tag's container gives the new
        // folder's id.
        View app0 = WorkspaceTest.find(mWorkspace, "com.example.app0");
        // In page preview, a click selects the icon; all 24 are selected before the form-folder
        // button is pressed.
        for (int i = 0; i < 24; i++) {
            WorkspaceTest.find(mWorkspace, "com.example.app" + i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mLauncher.getPagePreviewManager().getPagePreviewLayout()
                .findViewById(R.id.btn_form_folder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The item's container is the folder's item id, which finds the folder icon on the home
        // screen.
        FolderIcon folderIcon = (FolderIcon) mWorkspace.getHomescreenIconByItemId(
                ((ItemInfo) app0.getTag()).container);
        FolderInfo folderInfo = folderIcon.getFolderInfo();
        assertEquals(24, folderInfo.contents.size());

        // One more icon dropped on it goes to a second page of the open folder.
        dropOnto(mLauncher, WorkspaceTest.find(mWorkspace, "com.example.clock"), folderIcon);
        // The drop added exactly one item to the folder's contents.
        assertEquals(25, folderInfo.contents.size());

        folderIcon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Folder open = Folder.getOpen(mLauncher);
        assertEquals(2, open.mContent.getPageCount());
        // The dropped icon's parent's parent is the folder's second page, index 1.
        assertSame(open.mContent.getChildAt(1), WorkspaceTest.find(open, "com.example.clock")
                .getParent().getParent());
    }

    /** Drags {@code icon} by touches onto {@code target}, waits for the folder feedback, drops. */
    static void dropOnto(com.oppo.launcher.Launcher launcher, View icon, View target) {
        DragController dc = launcher.getDragController();
        int[] at = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(icon, at);
        // ACTION_DOWN at the icon's centre comes first, so the controller has a touch start before
        // startDrag.
        dc.onControllerInterceptTouchEvent(event(MotionEvent.ACTION_DOWN,
                at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
        // The drag starts from the icon's cell info with default options.
        launcher.getWorkspace().startDrag(new CellLayout.CellInfo(icon, (ItemInfo) icon.getTag()),
                new DragOptions());
        launcher.getDragLayer().getLocationInDragLayer(target, at);
        // at becomes the target's centre. For example, a 100x120 target at (40, 300) gives (90,
        // 360).
        at[0] += target.getWidth() / 2;
        at[1] += target.getHeight() / 2;
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, at[0], at[1]));
        // The folder feedback waits on an alarm.
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second move at the same point, then the up, drops the icon while the feedback is
        // active.
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, at[0], at[1]));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_UP, at[0], at[1]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; each event is newly
        // obtained.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
