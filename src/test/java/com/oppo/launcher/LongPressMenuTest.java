/*
 * Each test starts the launcher through LauncherStarter and works its long-press menu. openMenu
 * long-presses an icon, gives the main looper half a second, and cancels the drag that the press
 * began, which leaves the icon's menu open. The share test gives the clock app a package file in
 * the launcher's cache, taps the share item, and reads the chooser's stream back through the
 * content resolver. The second test taps another icon while the menu is open. The folder test
 * sends its own touch events to the drag controller before it taps the disband item.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * From the start: the long-press menu of an app shares its package file; the menu
 * of a folder disbands it, its apps taking its place on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LongPressMenuTest {

    /**
     * Builds a one-pointer event at drag-layer point at[0], at[1], with down time and event time
     * both now and no meta state, so the same helper serves for both down and up.
     */
    private static MotionEvent event(int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, at[0], at[1], 0);
    }

    /** Long-presses the icon, and the drag that this starts ends unmoved: the icon's menu shows. */
    static PopupContainerWithArrow openMenu(Launcher launcher, View icon) {
        // The assert fails unless a listener took the long press. The half second of looper time
        // lets the drag that the press starts run its posted work before it is cancelled in place.
        assertTrue(icon.performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        launcher.getDragController().cancelDrag();
        // getOpen gives null when no menu is open, and the assert turns that into a failure here
        // rather than later.
        PopupContainerWithArrow menu = PopupContainerWithArrow.getOpen(launcher);
        assertNotNull(menu);
        return menu;
    }

    @Test
    public void shareSendsTheAppsPackageFile() throws Exception {
        Launcher launcher = LauncherStarter.start();
        // The phone keeps an app's package file under /data/app, which the host lacks: the
        // clock's lies in a folder that the launcher's file provider serves.
        File apk = new File(launcher.getCacheDir(), "image/base.apk");
        apk.getParentFile().mkdirs();
        // The package file is a zip with one empty AndroidManifest.xml entry. Its bytes are kept
        // so that the stream read back at the end can be compared with them byte for byte.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
        }
        Files.write(apk.toPath(), bytes.toByteArray());
        // The source directory is set on the shadow package manager's own package info for the
        // clock. A launcher that asks for the clock's package file is therefore given the file
        // written above.
        shadowOf(launcher.getPackageManager()).getInternalMutablePackageInfo("com.example.clock")
                .applicationInfo.sourceDir = apk.getPath();

        PopupContainerWithArrow menu = openMenu(launcher,
                WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock"));
        UninstallTest.findClickable(menu, launcher.getString(R.string.share_action)).performClick();

        // The share item starts a chooser whose EXTRA_INTENT is the SEND intent. The stream that
        // the SEND intent carries must open through the launcher's content resolver and hold
        // exactly the written bytes.
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = launcher.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(bytes.toByteArray(), in.readAllBytes());
        }
    }

    @Test
    public void tappingAnotherIconOnlyClosesTheMenu() {
        Launcher launcher = LauncherStarter.start();
        openMenu(launcher, WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock"));
        View camera = WorkspaceTest.find(launcher.getHotseat(), "com.example.camera");
        // The tap point is the camera icon's centre in drag-layer coordinates: the icon's top-left
        // corner plus half its width and half its height. For example, an 80 by 90 icon at
        // 100,1800 is tapped at 140,1845.
        int[] at = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(camera, at);
        at[0] += camera.getWidth() / 2;
        at[1] += camera.getHeight() / 2;
        // Down and up go through the drag layer's dispatch, as a finger's touch would. A second of
        // looper time then lets the close and any click run before the asserts.
        launcher.getDragLayer().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at));
        launcher.getDragLayer().dispatchTouchEvent(event(MotionEvent.ACTION_UP, at));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(PopupContainerWithArrow.getOpen(launcher));
        // No activity was started, so the tap closed the menu without opening the camera.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void disbandPutsTheFolderAppsOnThePage() {
        Launcher launcher = LauncherStarter.start();
        FolderIcon tools = (FolderIcon) WorkspaceTest.find(launcher.getWorkspace(), "Tools");

        // The finger goes down on the folder, holds, and lifts where it was.
        int[] at = new int[2];
        // The same centre is computed for the folder. The events go straight to the drag
        // controller's intercept and touch handlers, so the controller holds the down point when
        // the long press starts the drag, and the up at that same point ends the drag with no
        // movement.
        launcher.getDragLayer().getLocationInDragLayer(tools, at);
        at[0] += tools.getWidth() / 2;
        at[1] += tools.getHeight() / 2;
        launcher.getDragController().onControllerInterceptTouchEvent(
                event(MotionEvent.ACTION_DOWN, at));
        assertTrue(tools.performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        launcher.getDragController().onControllerTouchEvent(event(MotionEvent.ACTION_UP, at));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupContainerWithArrow menu = PopupContainerWithArrow.getOpen(launcher);
        assertNotNull(menu);
        UninstallTest.findClickable(menu, launcher.getString(R.string.disband_action)).performClick();
        // Two seconds of looper time let what the disband posts to the main looper run before the
        // folder and its apps are looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The folder's label no longer finds a view. Each of the folder's two apps is found on the
        // workspace, and its item's container is now the desktop.
        assertNull(WorkspaceTest.find(launcher.getWorkspace(), "Tools"));
        for (String app : new String[] {"com.example.notes", "com.example.weather"}) {
            View icon = WorkspaceTest.find(launcher.getWorkspace(), app);
            assertNotNull(icon);
            assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP,
                    ((ItemInfo) icon.getTag()).container);
        }
    }
}
