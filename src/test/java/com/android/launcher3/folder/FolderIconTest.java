package com.android.launcher3.folder;

import static com.android.launcher3.folder.FolderTest.commonest;
import static com.android.launcher3.folder.FolderTest.drawn;
import static com.android.launcher3.folder.FolderTest.rectOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the start: a folder icon draws a mini icon of each of its first items and
 * its name, on the first start, after a drop made it, and after the launcher is recreated. Its own
 * class: only a test process's first launcher loads the default layout's "Tools" folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderIconTest {

    @Test
    public void folderIconDrawsAMiniIconOfEachItemAndItsName() {
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();
        assertDrawsItsItemsAndName(launcher,
                (FolderIcon) WorkspaceTest.find(launcher.getWorkspace(), "Tools"));

        // Camera, dragged from the dock onto Clock, makes a folder of the two.
        ColorWorkspace workspace = launcher.getWorkspace();
        View clock = WorkspaceTest.find(workspace, "com.example.clock");
        View camera = WorkspaceTest.find(launcher.getHotseat(), "com.example.camera");
        FolderPagesTest.dropOnto(launcher, camera, clock);
        int folderId = ((ItemInfo) camera.getTag()).container;
        assertDrawsItsItemsAndName(launcher,
                (FolderIcon) workspace.getHomescreenIconByItemId(folderId));

        controller.recreate();
        launcher = controller.get();
        LauncherStarter.settle(launcher);
        assertDrawsItsItemsAndName(launcher,
                (FolderIcon) WorkspaceTest.find(launcher.getWorkspace(), "Tools"));
        assertDrawsItsItemsAndName(launcher,
                (FolderIcon) launcher.getWorkspace().getHomescreenIconByItemId(folderId));
    }

    /**
     * The icon's square on the screen shows a separate mini icon of each of the folder's two
     * items, and its name is drawn under the square.
     */
    private static void assertDrawsItsItemsAndName(Launcher launcher, FolderIcon folderIcon) {
        Bitmap screen = FolderTest.screen(launcher);
        Rect square = new Rect();
        ((ColorFolderIcon) folderIcon).getFolderIconBounds(square);
        square = rectOnScreen(folderIcon, square.left, square.top, square.right, square.bottom);
        assertEquals(2, folderIcon.getFolderInfo().contents.size());
        assertEquals(2, shapes(screen, square, commonest(screen, square)));
        View name = folderIcon.getFolderName();
        Rect under = rectOnScreen(folderIcon, 0, 0, name.getWidth(), name.getBottom());
        under.top = square.bottom;
        assertTrue(drawn(screen, under, Color.WHITE) > 0);
    }

    /** How many separate shapes of more than a few pixels are drawn over the colour in the rect. */
    private static int shapes(Bitmap bitmap, Rect rect, int colour) {
        boolean[][] seen = new boolean[rect.height()][rect.width()];
        int shapes = 0;
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                if (seen[y][x] || bitmap.getPixel(rect.left + x, rect.top + y) == colour) {
                    continue;
                }
                int size = 0;
                ArrayDeque<int[]> todo = new ArrayDeque<>();
                todo.add(new int[] {x, y});
                seen[y][x] = true;
                while (!todo.isEmpty()) {
                    int[] p = todo.poll();
                    size++;
                    for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                        int nx = p[0] + d[0];
                        int ny = p[1] + d[1];
                        if (nx >= 0 && ny >= 0 && nx < rect.width() && ny < rect.height()
                                && !seen[ny][nx]
                                && bitmap.getPixel(rect.left + nx, rect.top + ny) != colour) {
                            seen[ny][nx] = true;
                            todo.add(new int[] {nx, ny});
                        }
                    }
                }
                shapes += size > 8 ? 1 : 0;
            }
        }
        return shapes;
    }
}
