package com.oppo.launcher.backup;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
 * The restore plugin leaves the layout alone when the backup's layout needs a newer database than
 * the launcher's. (In its own class: the launcher's singletons live for the whole test JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class NewerLayoutRestoreTest {

    @Test
    public void aLayoutFromANewerDatabaseIsNotRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStarter.start();
        BackupAppStandIn backupApp = new BackupAppStandIn(app);
        String root = Files.createTempDirectory("br").toString();
        backupApp.run(app, 0, root);
        File layout = new File(root, "Layout/" + LauncherBackupPlugin.LAUNCHER_LAYOUT_XML);
        String xml = new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8);
        Files.write(layout.toPath(), xml.replaceFirst("minDowngradeVersion=\"\\d+\"",
                "minDowngradeVersion=\"39\"").getBytes(StandardCharsets.UTF_8));

        LauncherBackupRestoreTest.moveClock(app, launcher);

        backupApp.run(app, 1, root);
        LauncherStarter.settle(launcher);
        assertEquals("com.example.clock", LauncherBackupRestoreTest.packageAt(launcher, 3, 3));
    }
}
