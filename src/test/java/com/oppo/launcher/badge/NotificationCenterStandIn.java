/*
 * Plays the notification-centre binder service in memory for Robolectric tests, so the app's
 * client gets this object when it binds. serve() builds an instance and registers it with the
 * shadow application as the service for the centre's intent. Tests then set per-package state:
 * setBadgeOption fills the badge map and the number-badge list, and setFold changes the
 * folded-channel set. The binder queries read that state, and most of them answer only when the
 * uid passed in is the uid that the package manager holds for the package. Most methods are
 * synchronized on the instance, so binder threads and the test thread see one state.
 */
package com.oppo.launcher.badge;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.coloros.notification.INotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the notification centre (com.coloros.notificationmanager) for tests: it keeps each app's
 * badge option (0 none, 1 number, 2 dot), whether its notifications are on and its folded
 * channels, by package and uid as the phone's does, and serves them on the binder that the
 * launcher's NotificationCenterServiceClient binds.
 */
public class NotificationCenterStandIn extends INotificationCenter.Stub {

    /**
     * Badge option per package; a package with no entry reads as 0 in getBadgeOption.
     */
    private final Map<String, Integer> mBadgeOptions = new HashMap<>();
    private final Set<String> mDisabled = new HashSet<>();
    private final Set<String> mFolded = new HashSet<>();
    /**
     * Packages in the order they were first given option 1; setBadgeOption never removes an entry,
     * so a package stays here after its option changes.
     */
    private final List<String> mNumberPackages = new ArrayList<>();

    /** Makes the stand-in the service that the launcher binds. */
    public static NotificationCenterStandIn serve() {
        NotificationCenterStandIn center = new NotificationCenterStandIn();
        Intent intent = new Intent("com.coloros.notificationmanager.NOTIFICATION_CENTER_SERVICE")
                .setPackage("com.coloros.notificationmanager");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.coloros.notificationmanager",
                        "com.coloros.notificationmanager.NotificationCenterService"), center);
        return center;
    }

    public synchronized void setBadgeOption(String packageName, int option) {
        mBadgeOptions.put(packageName, option);
        // The contains check keeps the list free of duplicates: calling setBadgeOption("a", 1)
        // twice adds "a" once, and a later call with option 2 leaves it listed.
        if (option == 1 && !mNumberPackages.contains(packageName)) {
            mNumberPackages.add(packageName);
        }
    }

    /** Whether the uid is the app's own: the centre answers nothing for another. */
    private static boolean isAppUid(String packageName, int uid) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // A package not installed in the shadow package manager throws NameNotFoundException
            // and counts as a mismatch.
            return context.getPackageManager().getPackageUid(packageName, 0) == uid;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean areNotificationsEnabledForPackage(String packageName, int uid) {
        // False for a wrong uid or an unknown package, even when the package is not in mDisabled.
        return isAppUid(packageName, uid) && !mDisabled.contains(packageName);
    }

    @Override
    public boolean canShowBanner(String packageName, int uid, String channelId) {
        return areNotificationsEnabledForPackage(packageName, uid);
    }

    @Override
    public synchronized int getBadgeOption(String packageName, int uid) {
        // Three outcomes: -1 when the uid does not match, the stored option when one is set, and 0
        // for a matching app that was never set.
        return isAppUid(packageName, uid) ? mBadgeOptions.getOrDefault(packageName, 0) : -1;
    }

    @Override
    public String getChannelName(String packageName, int uid, String channelId) {
        return channelId;
    }

    @Override
    public int getLockscreenVisibility(String packageName, int uid, String channelId) {
        return 0;
    }

    @Override
    public synchronized List<String> getSupportNumberBadgePackages() {
        // Returns a copy taken under the lock, so callers can neither change the list nor see it
        // change while a test calls setBadgeOption.
        return new ArrayList<>(mNumberPackages);
    }

    @Override
    public boolean isChangeableFold(String packageName, int uid, String channelId) {
        return isAppUid(packageName, uid);
    }

    @Override
    public synchronized boolean isFold(String packageName, int uid, String channelId) {
        // The key joins package, uid and channel with "/", for example "a/10001/ch". No uid check
        // is made here, so a fold set under one uid is seen only under that same uid.
        return mFolded.contains(packageName + "/" + uid + "/" + channelId);
    }

    @Override
    public synchronized void setFold(String packageName, int uid, String channelId, boolean fold) {
        if (fold) {
            // The key format must match the one isFold builds, or a set fold is never found.
            mFolded.add(packageName + "/" + uid + "/" + channelId);
        } else {
            mFolded.remove(packageName + "/" + uid + "/" + channelId);
        }
    }
}
