/*
 * Writes drawer mode to the launcher's preferences and initialises LauncherModeManager before the
 * launcher starts. It then removes the clock through its long-press menu, and camera and music
 * through the page preview's remove button once the panel is confirmed. Each removed item must be
 * gone from its view and from the favorites table, and the clock must still be installed.
 * inDatabase looks an item up by its id.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.states.ColorBaseLauncherState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * From the start in drawer mode: the long-press menu of an icon removes it from
 * the home screen, and the page preview's remove button does so for the selected icons once
 * DeleteAppPanel is confirmed; the apps stay installed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveIconTest {

    @Test
    public void removeTakesIconsOffTheHomeScreenInDrawerMode() {
        // The user chose drawer mode before.
        LauncherSharedPrefs.getLauncherPrefs(RuntimeEnvironment.getApplication()).edit()
                .putInt(LauncherModeManager.LAUNCHER_MODE, 2).commit();
        // commit returns only once the write is done, and init runs before start, so the launcher
        // starts in the stored mode.
        LauncherModeManager.getInstance().init(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherStarter.start();
        View clock = WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock");
        ItemInfo clockInfo = (ItemInfo) clock.getTag();

        PopupContainerWithArrow menu = LongPressMenuTest.openMenu(launcher, clock);
        UninstallTest.findClickable(menu, launcher.getString(R.string.remove_action)).performClick();
        // Waits for the model's thread to finish the database work and for the main looper to run
        // what that posts back, before the views and rows are checked.
        LauncherStarter.finishModelTasks();
        assertNull(WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock"));
        assertFalse(inDatabase(launcher, clockInfo));
        // The app is still installed, because the package manager still gives its launch intent.
        assertNotNull(launcher.getPackageManager().getLaunchIntentForPackage("com.example.clock"));

        // In the page preview the remove button takes the selected icons off, once the panel
        // that shows them is confirmed.
        launcher.getStateManager().goToState(ColorBaseLauncherState.PAGE_PREVIEW, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View camera = WorkspaceTest.find(launcher.getHotseat(), "com.example.camera");
        View music = WorkspaceTest.find(launcher.getHotseat(), "com.example.music");
        // In the page preview, a click on a hotseat icon selects it.
        camera.performClick();
        music.performClick();
        View root = launcher.getPagePreviewManager().getPagePreviewLayout();
        root.findViewById(R.id.btn_remove).performClick();
        // Half a second of looper time lets the panel open. Its message view in the drag layer
        // shows that it is open before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(launcher.getDragLayer().findViewById(R.id.txt_delete_msg));
        launcher.getDragLayer().findViewById(R.id.btn_positive).performClick();
        LauncherStarter.finishModelTasks();
        assertNull(WorkspaceTest.find(launcher.getHotseat(), "com.example.camera"));
        assertNull(WorkspaceTest.find(launcher.getHotseat(), "com.example.music"));
        // The tags come from views captured before the removal, so their ids still name the
        // deleted rows.
        assertFalse(inDatabase(launcher, (ItemInfo) camera.getTag()));
        assertFalse(inDatabase(launcher, (ItemInfo) music.getTag()));
    }

    private static boolean inDatabase(Launcher launcher, ItemInfo info) {
        try (Cursor c = launcher.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(info.id)}, null)) {
            // moveToFirst is true only when some row has the item's id. The try-with-resources
            // closes the cursor in either case.
            return c.moveToFirst();
        }
    }
}
