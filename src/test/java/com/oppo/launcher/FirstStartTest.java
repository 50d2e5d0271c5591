/*
 * Starts the launcher, counts the favorites table's rows by container, and checks that the dock
 * and first page show matching numbers of icons. It then deletes the dock row in slot 0, forces a
 * model reload, and reads back the slots and cells of the remaining dock rows.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.android.launcher3.LauncherSettings.Favorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A first start creates the database, loads the default home screen into it and
 * binds its items to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartLoadsTheDefaultLayoutIntoTheDatabaseAndBindsIt() {
        Launcher launcher = LauncherStarter.start();

        int dock = 0;
        int desktop = 0;
        int inFolders = 0;
        // Only the container column is read; each row counts once, as dock, desktop or anything
        // else, which the test takes to be folder contents.
        try (Cursor c = launcher.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.CONTAINER}, null, null, null)) {
            while (c.moveToNext()) {
                int container = c.getInt(0);
                // Any container id other than the dock's or the desktop's, such as a folder's id,
                // falls into the last branch.
                if (container == Favorites.CONTAINER_HOTSEAT) {
                    dock++;
                } else if (container == Favorites.CONTAINER_DESKTOP) {
                    desktop++;
                } else {
                    inFolders++;
                }
            }
        }
        // Three in the dock, two on the desktop and two in folders: seven rows in all.
        assertEquals(3, dock);
        assertEquals(2, desktop);
        assertEquals(2, inFolders);

        // The bound views must match the rows: three icons in the dock and two on screen 0.
        assertEquals(3, launcher.getHotseat().getShortcutsAndWidgets().getChildCount());
        assertEquals(2, launcher.getWorkspace().getScreenWithId(0).getShortcutsAndWidgets()
                .getChildCount());

        // With the dock's first app gone, the next load moves the others left and
        // stores each one's new slot (its screen) with its cell.
        launcher.getContentResolver().delete(Favorites.CONTENT_URI, Favorites.CONTAINER
                + "=? AND " + Favorites.SCREEN + "=?", new String[] {"-101", "0"});
        // settle follows so that the reload has run before the rows are read back.
        launcher.getModel().forceReload();
        LauncherStarter.settle(launcher);
        List<String> slots = new ArrayList<>();
        // Sorting by SCREEN returns the dock rows in slot order.
        try (Cursor c = launcher.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.SCREEN, Favorites.CELLX}, Favorites.CONTAINER + "=?",
                new String[] {"-101"}, Favorites.SCREEN)) {
            while (c.moveToNext()) {
                slots.add(c.getInt(0) + ":" + c.getInt(1));
            }
        }
        // With the slot-0 item gone from three, the two left move from slots 1 and 2 to slots 0
        // and 1, and their cells read 0 and 1 as well.
        assertEquals(List.of("0:0", "1:1"), slots);
    }
}
