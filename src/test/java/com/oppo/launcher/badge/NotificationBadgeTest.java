package com.oppo.launcher.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.dot.ColorDotInfo;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.notification.NotificationListener;
import com.oppo.launcher.BadgeProvider;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * From the start: the notification centre's stand-in tells which
 * apps show a dot and which a number; the system's notification listener hands the launcher the
 * apps' notifications, and the badge provider holds the numbers that the apps post. An icon shows
 * its app's dot or number; a folder shows a dot while an app inside has one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBadgeTest {

    private Launcher mLauncher;

    /** Runs the main looper while the badge thread works, until the dots are drawn. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private StatusBarNotification post(NotificationListener listener, String packageName, int id)
            throws PackageManager.NameNotFoundException {
        int uid = mLauncher.getPackageManager().getPackageUid(packageName, 0);
        Notification notification = new Notification.Builder(mLauncher, "messages")
                .setContentTitle("New message").build();
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, id, null,
                uid, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    private ColorDotInfo dotOf(String packageName) {
        BubbleTextView icon = (BubbleTextView) WorkspaceTest.find(mLauncher.getDragLayer(),
                packageName);
        return mLauncher.getDotInfoForItem((ItemInfo) icon.getTag());
    }

    @Test
    public void iconsAndFoldersShowTheirAppsBadges() throws Exception {
        NotificationCenterStandIn center = NotificationCenterStandIn.serve();
        center.setBadgeOption("com.example.clock", ColorDotInfo.BADGE_DOT);
        center.setBadgeOption("com.example.notes", ColorDotInfo.BADGE_DOT);
        center.setBadgeOption("com.example.music", ColorDotInfo.BADGE_NUMBER);
        mLauncher = LauncherStarter.start();
        // The music app posted 3 to the badge provider.
        ContentValues values = new ContentValues();
        values.put(BadgeProvider.BadgeItems.APP_PACKAGE_NAME, "com.example.music");
        values.put(BadgeProvider.BadgeItems.APP_BADGE_COUNT, 3);
        values.put(BadgeProvider.BadgeItems.USER_ID, 0);
        mLauncher.getContentResolver().insert(BadgeProvider.BadgeItems.CONTENT_URI, values);

        // The system connects the launcher's notification listener: the number shows.
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        listener.onListenerConnected();
        settle();
        assertTrue(dotOf("com.example.music").canShowBadgeNumber());
        assertEquals(3, dotOf("com.example.music").getNumberCount());
        // A new count that the app posts shows at once.
        values.put(BadgeProvider.BadgeItems.APP_BADGE_COUNT, 5);
        mLauncher.getContentResolver().insert(BadgeProvider.BadgeItems.CONTENT_URI, values);
        settle();
        assertEquals(5, dotOf("com.example.music").getNumberCount());

        // A message of the clock app dots its icon; one of the notes app dots its folder.
        StatusBarNotification clockMessage = post(listener, "com.example.clock", 1);
        StatusBarNotification notesMessage = post(listener, "com.example.notes", 2);
        settle();
        assertTrue(dotOf("com.example.clock").canShowDot());
        assertTrue(((BubbleTextView) WorkspaceTest.find(mLauncher.getWorkspace(),
                "com.example.clock")).hasDot());
        FolderIcon folder = (FolderIcon) WorkspaceTest.find(mLauncher.getWorkspace(), "Tools");
        assertTrue(folder.hasDot());

        // Once read, the dots go.
        listener.onNotificationRemoved(clockMessage);
        listener.onNotificationRemoved(notesMessage);
        settle();
        assertEquals(null, dotOf("com.example.clock"));
        assertFalse(folder.hasDot());
    }
}
