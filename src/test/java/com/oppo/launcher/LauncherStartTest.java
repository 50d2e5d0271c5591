/*
 * Two start tests. One checks the application class and the labels of workspace and dock items.
 * The other checks the dock's geometry after the first start: it compares the screen positions of
 * the first and last dock icons with the decor view's width, then checks that each icon's drawn
 * bounds lie inside both the dock and the screen.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

    @Test
    public void startShowsTheInstalledAppsOnTheWorkspaceAndTheDock() {
        // Fails early when the application in use is not LauncherApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        Launcher launcher = LauncherStarter.start();

        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Clock"));
        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Tools"));
        // The dock shows its apps' icons without labels.
        List<CharSequence> dock = new ArrayList<>();
        // Titles are read from each dock icon's ItemInfo tag, because the dock views show no
        // labels.
        for (int i = 0; i < launcher.getHotseat().getShortcutsAndWidgets().getChildCount(); i++) {
            dock.add(((ItemInfo) launcher.getHotseat().getShortcutsAndWidgets().getChildAt(i)
                    .getTag()).title.toString());
        }
        // The expected order follows the dock's child order.
        assertEquals(Arrays.asList("Camera", "Gallery", "Music"), dock);
    }

    @Test
    public void theFirstStartDrawsTheDockCentredInsideTheScreen() {
        Launcher launcher = LauncherStarter.start();

        // Each dock icon lies on the screen, side by side, the row centred.
        ViewGroup dock = launcher.getHotseat().getShortcutsAndWidgets();
        int screenWidth = launcher.getWindow().getDecorView().getWidth();
        int[] first = new int[2];
        int[] last = new int[2];
        dock.getChildAt(0).getLocationOnScreen(first);
        View lastIcon = dock.getChildAt(dock.getChildCount() - 1);
        lastIcon.getLocationOnScreen(last);
        // A contiguous row: from the first icon's left edge to the last icon's right edge spans
        // the icon count times one icon's width, for example 3 icons of 200 px span 600 px, so
        // there are no gaps.
        assertEquals(dock.getChildCount() * lastIcon.getWidth(),
                last[0] + lastIcon.getWidth() - first[0]);
        // The left margin must equal the right margin, which is the screen width minus the last
        // icon's right edge.
        assertEquals(first[0], screenWidth - last[0] - lastIcon.getWidth());
        // Both ends of the row must lie between 0 and the screen width.
        assertTrue(first[0] >= 0 && last[0] + lastIcon.getWidth() <= screenWidth);
        // Each icon is drawn whole: inside the dock and on the screen.
        int[] at = new int[2];
        dock.getLocationOnScreen(at);
        Rect dockOnScreen = new Rect(at[0], at[1], at[0] + dock.getWidth(), at[1] + dock.getHeight());
        Rect screen = new Rect(0, 0, screenWidth, launcher.getWindow().getDecorView().getHeight());
        for (int i = 0; i < dock.getChildCount(); i++) {
            BubbleTextView icon = (BubbleTextView) dock.getChildAt(i);
            Rect drawn = new Rect();
            // getIconBounds gives the icon's bounds in its own coordinates; offsetting them by its
            // screen location makes them comparable with the dock rectangle.
            icon.getIconBounds(drawn);
            icon.getLocationOnScreen(at);
            drawn.offset(at[0], at[1]);
            // On failure the message prints both rectangles, showing where the icon spills over
            // the dock.
            assertTrue(drawn + " in " + dockOnScreen, dockOnScreen.contains(drawn));
            assertTrue(screen.contains(drawn));
        }
    }
}
