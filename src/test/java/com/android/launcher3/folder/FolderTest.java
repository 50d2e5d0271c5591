/*
 * Starts a new launcher before each test, opens the default Tools folder, and checks its items. It
 * checks by pixels that each item's icon and label are drawn over the folder's panel, then renames
 * the folder and closes it. The static helpers render the activity into a bitmap, move view-local
 * rects into window coordinates, and count pixels by colour. FolderIconTest reuses these helpers,
 * so changing their rules affects both classes. Native graphics mode is set so drawing produces
 * real pixels.
 */
package com.android.launcher3.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.model.data.FolderInfo;
import com.oppo.launcher.LauncherStarter;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the start: the default folder opens with its items, is renamed, and closes.
 * The open folder draws its items' icons and labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {

    private com.oppo.launcher.Launcher mLauncher;
    private ColorWorkspace mWorkspace;

    @Before
    public void setUp() {
        mLauncher = LauncherStarter.start();
        mWorkspace = mLauncher.getWorkspace();
    }

    @Test
    public void folderOpensWithItsItemsAndIsRenamed() {
        FolderIcon tools = (FolderIcon) WorkspaceTest.find(mWorkspace, "Tools");
        FolderInfo folderInfo = tools.getFolderInfo();

        tools.performClick();
        // getOpen finds the folder now open, which must be the icon's own folder.
        Folder open = Folder.getOpen(mLauncher);
        assertSame(tools.getFolder(), open);
        assertNotNull(WorkspaceTest.find(open, "com.example.notes"));
        assertNotNull(WorkspaceTest.find(open, "com.example.weather"));

        // The screen shows each item's icon and, under it, its label on the folder's panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap screen = screen(mLauncher);
        // The colour found most often across the whole open folder is taken as the panel's colour.
        int panel = commonest(screen, rectOnScreen(open, 0, 0, open.getWidth(), open.getHeight()));
        for (View item : open.getItemsInReadingOrder()) {
            Rect icon = new Rect();
            ((BubbleTextView) item).getIconBounds(icon);
            // More than half the icon's pixels must differ from the panel. For a 48x48 icon, that
            // means over 1,152 of 2,304.
            assertTrue(drawn(screen, rectOnScreen(item, icon.left, icon.top, icon.right,
                    icon.bottom), panel) > icon.width() * icon.height() / 2);
            // The label strip, from the icon's bottom to the item's bottom, needs at least one
            // non-panel pixel.
            assertTrue(drawn(screen, rectOnScreen(item, 0, icon.bottom, item.getWidth(),
                    item.getHeight()), panel) > 0);
        }

        // Renaming the open folder renames its icon.
        open.startEditingFolderName();
        // The text is set between the start and end of editing; doneEditingFolderName(true) then
        // commits it to the info and the icon.
        open.mFolderName.setText("Work");
        open.doneEditingFolderName(true);
        assertEquals("Work", folderInfo.title.toString());
        assertEquals("Work", tools.getFolderName().getText().toString());

        // Closing without animation makes getOpen return null at once.
        open.close(false);
        assertNull(Folder.getOpen(mLauncher));
    }

    /** The activity's screen as drawn over a white wallpaper. */
    public static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Uses the root's laid-out size; an unlaid root has zero size, and createBitmap rejects
        // that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first, so transparent parts of the window come out white.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        return bitmap;
    }

    /** The rect, in the view's own coordinates, on the screen. */
    public static Rect rectOnScreen(View view, int left, int top, int right, int bottom) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect rect = new Rect(left, top, right, bottom);
        // Moves the rect by the view's window location. For example, (0,0,10,10) in a view at
        // (100,200) becomes (100,200,110,210).
        rect.offset(at[0], at[1]);
        return rect;
    }

    /** The colour of most pixels in the rect. */
    public static int commonest(Bitmap bitmap, Rect rect) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                // Counts each pixel's colour over the rect, with right and bottom exclusive.
                counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
            }
        }
        // An empty rect leaves the map empty, and get() then throws. On a tie, which colour wins
        // depends on the map's order.
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
    }

    /** How many pixels of the rect are not of the colour. */
    public static int drawn(Bitmap bitmap, Rect rect, int colour) {
        int count = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                // A pixel counts only when its colour differs exactly; nearly matching colours
                // still count as drawn.
                count += bitmap.getPixel(x, y) != colour ? 1 : 0;
            }
        }
        return count;
    }
}
