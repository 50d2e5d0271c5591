/*
 * Writes a hand-made old-format layout over a fresh backup's file and restores it, then checks
 * that the clock lands on page id 1 at cell 2,2. The backup run comes first so that the Layout
 * folder and file exist where the restore looks.
 */
package com.oppo.launcher.backup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A layout backed up by an older launcher names its pages by their old ids (1000 and up) and its
 * apps by package and class only: the restore puts each app on the page that the id names.
 */
@RunWith(RobolectricTestRunner.class)
public class OldLayoutRestoreTest {

    /**
     * Two pages, with ids 1000 and 1001 and screenNum 0 and 1. The clock sits on 1001 at 2,2 and
     * is named only by packageName and className.
     */
    private static final String OLD_LAYOUT = "<?xml version='1.0' encoding='UTF-8' standalone='no' ?>\n"
            + "<LAYOUT dbVersion=\"30\" minDowngradeVersion=\"28\" isExpVersion=\"true\">\n"
            + "<MODE_PARAMETERS cellCountX=\"4\" cellCountY=\"6\" />\n"
            + "<SCREENS>\n"
            + "<screen _id=\"1\" screenId=\"1000\" screenNum=\"0\" />\n"
            + "<screen _id=\"2\" screenId=\"1001\" screenNum=\"1\" />\n"
            + "</SCREENS>\n"
            + "<APPLICATIONS>\n"
            + "<application _id=\"1\" title=\"Clock\" packageName=\"com.example.clock\""
            + " className=\"com.example.clock.MainActivity\" container=\"-100\" screenId=\"1001\""
            + " cellX=\"2\" cellY=\"2\" />\n"
            + "</APPLICATIONS>\n"
            + "</LAYOUT>\n";

    @Test
    public void anOldLayoutsAppsGoToThePagesThatTheirOldIdsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStarter.start();
        BackupAppStandIn backupApp = new BackupAppStandIn(app);
        String root = Files.createTempDirectory("br").toString();
        backupApp.run(app, 0, root);
        File layout = new File(root, "Layout/" + LauncherBackupPlugin.LAUNCHER_LAYOUT_XML);
        // Only the layout file is replaced; anything else the backup wrote in the root stays as it
        // was.
        Files.write(layout.toPath(), OLD_LAYOUT.getBytes(StandardCharsets.UTF_8));

        backupApp.run(app, 1, root);
        LauncherStarter.settle(launcher);
        // Old id 1001, the page with screenNum 1, must have become page id 1.
        View icon = launcher.getWorkspace().getScreenWithId(1).getChildAt(2, 2);
        assertEquals("com.example.clock",
                ((ItemInfo) icon.getTag()).getTargetComponent().getPackageName());
    }
}
