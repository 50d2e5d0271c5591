/*
 * Starts the launcher, then takes one package through install, replacement, and removal. After
 * each step it runs LauncherStarter.settle, so the model's thread and the main looper finish. The
 * label is then checked both in the all-apps store and among the workspace icons.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.net.Uri;

import com.android.launcher3.model.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;

/**
 * An app installed while the launcher runs gets its icon on the workspace and in
 * all apps; updated with a new label, both show it; removed, it leaves both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackageEventsTest {

    /**
     * Collects the titles of the apps that the all-apps view's store holds. String.valueOf turns a
     * null title into "null" rather than throwing.
     */
    private static List<String> allApps(Launcher launcher) {
        List<String> titles = new ArrayList<>();
        for (AppInfo app : launcher.getAppsView().getAppsStore().getApps()) {
            titles.add(String.valueOf(app.title));
        }
        return titles;
    }

    @Test
    public void anInstalledAppIsPlacedAnUpdatedOneRefreshedAndARemovedOneLeaves() {
        Launcher launcher = LauncherStarter.start();
        ShadowLauncherApps launcherApps = Shadow.extract(launcher.getSystemService(LauncherApps.class));

        LauncherStarter.install("com.example.maps", "Maps");
        // install only registers the app with the package manager. notifyPackageAdded is what
        // tells the launcher's LauncherApps callbacks.
        launcherApps.notifyPackageAdded("com.example.maps");
        LauncherStarter.settle(launcher);
        assertTrue(allApps(launcher).contains("Maps"));
        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Maps"));

        // The same package installed again, with a new label: the system says it was replaced.
        LauncherStarter.install("com.example.maps", "Maps Go");
        // install uses addActivityIfNotPresent, so the second install changes the label on the
        // existing activity. The replaced broadcast carries a package: URI naming the app.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.fromParts("package", "com.example.maps", null)));
        LauncherStarter.settle(launcher);
        assertTrue(allApps(launcher).contains("Maps Go"));
        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Maps Go"));

        // The package leaves the package manager before the removal is announced, so any lookup
        // the launcher makes finds it gone.
        org.robolectric.Shadows.shadowOf(launcher.getPackageManager())
                .removePackage("com.example.maps");
        launcherApps.notifyPackageRemoved("com.example.maps");
        LauncherStarter.settle(launcher);
        assertFalse(allApps(launcher).contains("Maps Go"));
        assertFalse(LauncherStarter.labels(launcher.getWorkspace()).contains("Maps Go"));
    }
}
