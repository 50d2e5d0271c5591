/*
 * Runs the launcher's backup plugin through BackupAppStandIn, moves the clock icon by editing the
 * database, then restores from the same folder and checks that the icon is back. The static
 * helpers packageAt and moveClock are shared with the cloud sync and other restore tests, which
 * follow the same move-then-restore order.
 */
package com.oppo.launcher.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.ItemInfo;
import com.coloros.backup.sdk.v2.host.listener.BRListener;
import com.coloros.backup.sdk.v2.host.process.BREngine;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The backup app binds the launcher's plugin service, whose
 * backup plugin writes the layout XML from the database; its restore plugin puts the layout back
 * and the launcher shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherBackupRestoreTest {

    /** The package of the app whose icon is at a cell of the first page, or null. */
    static String packageAt(Launcher launcher, int cellX, int cellY) {
        View icon = launcher.getWorkspace().getScreenWithId(0).getChildAt(cellX, cellY);
        // An empty cell gives null, and so does an item with no target component, so callers can
        // assert that a cell holds no app.
        if (icon == null || ((ItemInfo) icon.getTag()).getTargetComponent() == null) {
            return null;
        }
        return ((ItemInfo) icon.getTag()).getTargetComponent().getPackageName();
    }

    /** Moves the clock's icon to another cell in the database, and the launcher loads it there. */
    static void moveClock(Application app, Launcher launcher) {
        ContentValues values = new ContentValues();
        values.put(Favorites.CELLX, 3);
        values.put(Favorites.CELLY, 3);
        // The LIKE pattern finds the clock's row by its stored intent. Exactly one row must
        // change, or the later cell checks would not prove that the icon moved.
        assertEquals(1, app.getContentResolver().update(
                LauncherModeManager.getItemContentUri(app, LauncherMode.Standard), values,
                "intent LIKE ?", new String[] {"%com.example.clock%"}));
        // The database was edited behind the model's back, so the model is reloaded and the
        // launcher settled before the workspace is read.
        launcher.getModel().forceReload();
        LauncherStarter.settle(launcher);
        assertNull(packageAt(launcher, 0, 1));
        assertEquals("com.example.clock", packageAt(launcher, 3, 3));
    }

    @Test
    public void backupWritesTheLayoutFilesAndRestorePutsTheLayoutBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStarter.start();
        assertEquals("com.example.clock", packageAt(launcher, 0, 1));
        BackupAppStandIn backupApp = new BackupAppStandIn(app);
        String root = Files.createTempDirectory("br").toString();

        // A preview run comes first, and its first preview bundle must give 1 as MAX_COUNT.
        backupApp.run(app, 0, root, BREngine.RUN_TYPE_PREVIEW);
        assertEquals(1, backupApp.previews.get(0).getInt(BRListener.ProgressConstants.MAX_COUNT));
        backupApp.run(app, 0, root);
        // The backup writes the layout XML under a Layout folder inside the root.
        File layout = new File(root, "Layout/" + LauncherBackupPlugin.LAUNCHER_LAYOUT_XML);
        assertTrue(new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8)
                .contains("com.example.clock"));

        moveClock(app, launcher);

        backupApp.run(app, 1, root);
        // The last end bundle belongs to the restore. A missing BR_RESULT reads as 0 and fails the
        // check against 1.
        assertEquals(1, backupApp.ends.get(backupApp.ends.size() - 1)
                .getInt(BRListener.ProgressConstants.BR_RESULT, 0));
        LauncherStarter.settle(launcher);
        assertEquals("com.example.clock", packageAt(launcher, 0, 1));
        assertNull(packageAt(launcher, 3, 3));
    }
}
