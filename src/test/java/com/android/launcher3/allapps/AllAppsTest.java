/*
 * Opens the all-apps drawer on a started launcher with an immediate state move. It then uses the
 * drawer's AlphabeticalAppsList to check its contents, launching on a click, and frequency
 * sorting. packages reduces an app list to its package names in order, so the checks compare lists
 * of strings.
 */
package com.android.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.launcher3.LauncherState;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the start: the all-apps drawer lists the installed apps by name, starts
 * an app on a tap, and sorted by frequency of use puts that app first.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {

    /** The apps' package names, in their order. */
    static List<String> packages(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.componentName.getPackageName());
        }
        return names;
    }

    @Test
    public void drawerListsStartsAndSortsTheApps() {
        Launcher launcher = LauncherStarter.start();
        // false skips the animation; idling then lets the posted work run before the apps view is
        // read.
        launcher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ColorAllAppsContainerView appsView = (ColorAllAppsContainerView) launcher.getAppsView();
        AlphabeticalAppsList apps = appsView.getApps();
        assertTrue(packages(apps.getApps()).contains("com.example.weather"));

        View music = WorkspaceTest.find(appsView, "com.example.music");
        music.performClick();
        assertEquals("com.example.music",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        // Music was just started from the drawer, so sorting by use frequency is expected to put
        // it at index 0.
        apps.drawAppSortUpdate(AlphabeticalAppsList.SORT_BY_USE_FREQUENCY);
        assertEquals("com.example.music", packages(apps.getApps()).get(0));
    }
}
