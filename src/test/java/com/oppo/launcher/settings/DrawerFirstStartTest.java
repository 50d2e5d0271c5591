/*
 * Checks that a launcher mode applied before the home activity has ever started is used on that
 * first start, and that a later mode change still reloads the running launcher. Both changes go
 * through the mode screen via LauncherModeSwitchTest.apply, and assertHome from the same class
 * checks each result.
 */
package com.oppo.launcher.settings;

import android.content.Intent;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The drawer mode chosen before the first start shows the default
 * layout's dock on the first start; the standard mode applied then shows its home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerFirstStartTest {

    @Test
    public void theDrawerChosenFirstShowsTheDockAndStandardFollowsWhileTheLauncherRuns()
            throws Exception {
        // Each APPS entry is a package name and label pair, installed before the launcher starts
        // so its model loads them.
        for (String[] app : LauncherStarter.APPS) {
            LauncherStarter.install(app[0], app[1]);
        }
        // Kite and Oar are among the workspace labels that assertHome requires.
        LauncherStarter.install("com.example.kite", "Kite");
        LauncherStarter.install("com.example.oar", "Oar");
        // The HOME intent returned here is dropped, so only the stored mode carries into the first
        // start.
        LauncherModeSwitchTest.apply("key_launcher_mode_drawer");
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();
        LauncherModeSwitchTest.assertHome(launcher, LauncherMode.Drawer);

        // The running activity receives the HOME intent as the system would deliver it, and settle
        // lets the reload finish before the checks.
        controller.newIntent(LauncherModeSwitchTest.apply("key_launcher_mode_standard"));
        LauncherStarter.settle(launcher);
        LauncherModeSwitchTest.assertHome(launcher, LauncherMode.Standard);
    }
}
