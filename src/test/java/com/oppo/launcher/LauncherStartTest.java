package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 5, job 1: the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void startShowsTheInstalledAppsOnTheWorkspaceAndTheDock() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        Launcher launcher = LauncherStarter.start();

        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Clock"));
        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Tools"));
        assertEquals(java.util.Arrays.asList("Camera", "Gallery", "Music"),
                LauncherStarter.labels(launcher.getHotseat()));
    }
}
