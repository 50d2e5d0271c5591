/*
 * Each test sends a broadcast and runs the main looper, then checks the handler's effect through a
 * singleton or the launcher. The hidden-apps test needs no launcher. The app-store test sends
 * PACKAGE_CHANGED with COMPONENT_SAFE as the receiver permission. The game-center test waits for
 * the badge option to reach the icon before it sends the unsettled-events broadcast.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.dot.ColorDotInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.notification.NotificationListener;
import com.oplus.app.OPlusAccessControlManager;
import com.oppo.launcher.badge.NotificationCenterStandIn;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.util.PackageChangeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The broadcasts that other programs send reach the launcher's handlers, through
 * the receivers that the manifest declares and the one that the application registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /** What the system's senders hold, which the run-time receiver asks of them. */
    private static final String COMPONENT_SAFE = "oppo.permission.OPPO_COMPONENT_SAFE";

    @Test
    public void dataClearedReloadsTheHiddenApps() {
        Application app = RuntimeEnvironment.getApplication();
        // The user hides an app in the system's privacy settings.
        OPlusAccessControlManager.getInstance().setAccessControlEnabled(
                OPlusAccessControlManager.TYPE_HIDE, true, OPlusAccessControlManager.USER_CURRENT);
        // Notes is marked hidden. The assert right after checks that the protected-apps manager
        // does not yet report it before the broadcast.
        OPlusAccessControlManager.getInstance().setAccessControlAppInfo(
                OPlusAccessControlManager.TYPE_HIDE, "com.example.notes", 1,
                OPlusAccessControlManager.USER_CURRENT);
        assertFalse(DeepProtectedAppsManager.getInstance(app).isPackageProtected("com.example.notes"));

        // Idling the main looper runs the receiver for the data-cleared broadcast. Afterwards the
        // manager must report notes as protected.
        app.sendBroadcast(new Intent(LauncherDataClearedReceiver.OPPO_LAUNCHER_DATA_CLEARED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DeepProtectedAppsManager.getInstance(app).isPackageProtected("com.example.notes"));
    }

    @Test
    public void disablingTheAppStoreTurnsTheDownloadProgressOffAndEnablingItOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The market's package name comes from PackageChangeUtil and is installed, so the package
        // manager knows the package whose setting changes.
        String store = PackageChangeUtil.getMarketPackage();
        LauncherStarter.install(store, "App Market");
        DownloadAppsManager downloads = DownloadAppsManager.getInstance(app);

        // The user disables the store in the system settings, which tells the launcher.
        app.getPackageManager().setApplicationEnabledSetting(store,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Each change is followed by PACKAGE_CHANGED for the store's package URI, with
        // COMPONENT_SAFE passed as the second argument. Idling then lets the receiver run before
        // download progress is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED,
                Uri.fromParts("package", store, null)), COMPONENT_SAFE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(downloads.isDownloadProgressSupported());

        app.getPackageManager().setApplicationEnabledSetting(store,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED,
                Uri.fromParts("package", store, null)), COMPONENT_SAFE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(downloads.isDownloadProgressSupported());
    }

    @Test
    public void theGameCentersUnsettledEventsBecomeItsIconsNumber() throws InterruptedException {
        NotificationCenterStandIn center = NotificationCenterStandIn.serve();
        center.setBadgeOption("com.nearme.gamecenter", ColorDotInfo.BADGE_NUMBER);
        LauncherStarter.install("com.nearme.gamecenter", "Game Center");
        Launcher launcher = LauncherStarter.start();
        // The system connects the launcher's notification listener, which learns from the
        // notification centre that the game center's icon shows a number.
        Robolectric.setupService(NotificationListener.class).onListenerConnected();
        // Searching the drag layer covers the workspace and the hotseat alike.
        BubbleTextView icon = (BubbleTextView) WorkspaceTest.find(launcher.getDragLayer(),
                "com.nearme.gamecenter");
        ItemInfo info = (ItemInfo) icon.getTag();
        // The loop polls up to 100 times. Each turn advances the looper 100 ms and sleeps 50 ms of
        // real time, and the loop stops once the dot info exists and shows a number. If it ends
        // without that, the final assert fails.
        for (int i = 0; i < 100 && (launcher.getDotInfoForItem(info) == null
                || !launcher.getDotInfoForItem(info).showBadgeNumber()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // The game center tells of four unsettled events.
        launcher.sendBroadcast(new Intent(UnsettleEventReceiver.ACTION_UNSETTLEDEVENT)
                .putExtra(UnsettleEventReceiver.PACKAGE_NAME, "com.nearme.gamecenter")
                .putExtra(UnsettleEventReceiver.NUMBER, 4));
        // Idling runs the unsettled-events receiver, which must set the icon's count to 4.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, launcher.getDotInfoForItem(info).getNumberCount());
    }
}
