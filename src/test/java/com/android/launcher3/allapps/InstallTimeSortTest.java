/*
 * Installs six packages with install times one day apart, opens the all-apps drawer, and picks
 * install-time sorting through the manage menu's popup and the dialog it opens. It checks both the
 * drawer's model order and the first label shown. It then removes the oldest package, reinstalls
 * it with a later install time, and checks that it moves to the front. Each step idles the main
 * looper so the launcher's posted work runs before the next lookup. The clicks must come in this
 * order, because the popup and the dialog are found as the latest ones shown.
 */
package com.android.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.launcher3.LauncherState;
import com.android.launcher3.WorkspaceTest;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.List;

/**
 * From the start: the drawer's menu sorts the apps by install time, newest first,
 * and an app installed again comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTimeSortTest {

    @Test
    public void theDrawersMenuSortsTheAppsByInstallTime() {
        // The apps came one a day, the gallery last.
        String[] installed = {"com.example.music", "com.example.clock", "com.example.weather",
                "com.example.camera", "com.example.notes", "com.example.gallery"};
        // Index 0..5 gives install times of 1..6 days in milliseconds. For example, gallery at
        // index 5 gets 6 * 86,400,000 = 518,400,000. The package info is edited after each
        // install, so the launcher reads these times when it loads.
        for (int day = 0; day < installed.length; day++) {
            LauncherStarter.install(installed[day], installed[day]);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(installed[day]).firstInstallTime =
                    (day + 1) * 86_400_000L;
        }
        // The launcher starts only after every install, so it loads all six apps with their set
        // times.
        Launcher launcher = LauncherStarter.start();
        launcher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        // A second of idling lets the state change finish before the drawer's views are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ColorAllAppsContainerView appsView = (ColorAllAppsContainerView) launcher.getAppsView();

        // The manage menu's "sort" opens the sort options; the user picks install time.
        appsView.findViewById(R.id.float_apps_divider_manager_title).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        // Position 0 of the popup list is the sort entry. Its click posts the dialog, so the
        // looper is idled before the latest dialog is read.
        items.performItemClick(items.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) WorkspaceTest.find(dialog.getWindow().getDecorView(),
                ListView.class);
        // Option 1 is install time. Half a second of idling lets the dialog close and the drawer
        // re-sort before the asserts.
        options.performItemClick(options.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        List<String> newestFirst = List.of("com.example.gallery", "com.example.notes",
                "com.example.camera", "com.example.weather", "com.example.clock",
                "com.example.music");
        // Checks the model's app list and the first shown label separately, so both the data and
        // the view must follow the sort.
        assertEquals(newestFirst, AllAppsTest.packages(appsView.getApps().getApps()));
        assertEquals("com.example.gallery", LauncherStarter.labels(appsView).get(0));
        assertFalse(dialog.isShowing());

        // The oldest app, uninstalled and installed again, is the newest.
        ShadowPackageManager pm = shadowOf(launcher.getPackageManager());
        ShadowLauncherApps launcherApps =
                Shadow.extract(launcher.getSystemService(LauncherApps.class));
        // The package is dropped from the package manager and the removal is announced through
        // LauncherApps. The launcher then settles so the drawer handles the removal before the
        // same package comes back.
        pm.removePackage("com.example.music");
        launcherApps.notifyPackageRemoved("com.example.music");
        LauncherStarter.settle(launcher);
        LauncherStarter.install("com.example.music", "com.example.music");
        // Day 8 is later than gallery's day 6, so in newest-first order the reinstalled app must
        // lead.
        pm.getInternalMutablePackageInfo("com.example.music").firstInstallTime = 8 * 86_400_000L;
        launcherApps.notifyPackageAdded("com.example.music");
        LauncherStarter.settle(launcher);
        assertEquals("com.example.music", AllAppsTest.packages(appsView.getApps().getApps()).get(0));
    }
}
