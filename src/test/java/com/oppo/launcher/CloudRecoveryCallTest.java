package com.oppo.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.oppo.launcher.backup.CloudAppStandIn;
import com.oppo.launcher.backup.LauncherCloudSyncAgent;
import com.oppo.launcher.downloadApp.AppStoreStandIn;
import com.oppo.launcher.util.PackageChangeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The cloud app's recovery reaches the settings provider's
 * cloudRecoveryStatusChanged through the launcher's sync agent; while it runs, an app that the
 * package installer starts to install gets no icon of its own (the recovered layout places it),
 * and after it one does. Own class: package events reach only a process's first launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudRecoveryCallTest {

    /** The package installer starts to install the app of the apk built from src/test/installing-app. */
    private static void installStarted(Launcher launcher, String app) {
        launcher.sendBroadcast(new Intent(PackageUpdateReceiver.ACTION_OPPO_START_INSTALL)
                .putExtra("packageName", "com.example." + app)
                .putExtra("installerPackageName", PackageChangeUtil.getMarketPackage())
                .putExtra("isFromPackageInstaller", true)
                .putExtra("apkPath", CloudRecoveryCallTest.class.getClassLoader()
                        .getResource(app + ".apk").getPath()));
        LauncherStarter.settle(launcher);
    }

    @Test
    public void anInstallDuringACloudRecoveryGetsNoIconOfItsOwn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStoreStandIn.install();
        Launcher launcher = LauncherStarter.start();
        CloudAppStandIn cloud = new CloudAppStandIn(app, LauncherCloudSyncAgent.class);

        cloud.call(6, null);
        installStarted(launcher, "chess");
        assertEquals(Arrays.asList("Clock", "Tools"), LauncherStarter.labels(launcher.getWorkspace()));

        cloud.call(8, new Bundle());
        installStarted(launcher, "maps");
        assertEquals(Arrays.asList("Clock", "Tools", "Installing"),
                LauncherStarter.labels(launcher.getWorkspace()));
    }
}
