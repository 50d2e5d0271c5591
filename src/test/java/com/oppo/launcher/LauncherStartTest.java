package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Issue 5, job 1: the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

    @Test
    public void startShowsTheInstalledAppsOnTheWorkspaceAndTheDock() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        Launcher launcher = LauncherStarter.start();

        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Clock"));
        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Tools"));
        // The dock shows its apps' icons without labels.
        List<CharSequence> dock = new ArrayList<>();
        for (int i = 0; i < launcher.getHotseat().getShortcutsAndWidgets().getChildCount(); i++) {
            dock.add(((ItemInfo) launcher.getHotseat().getShortcutsAndWidgets().getChildAt(i)
                    .getTag()).title.toString());
        }
        assertEquals(Arrays.asList("Camera", "Gallery", "Music"), dock);
    }
}
