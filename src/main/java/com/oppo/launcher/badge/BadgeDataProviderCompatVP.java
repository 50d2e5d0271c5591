/*
 * Keeps the inherited badge map mPackageUserToBadgeInfos in step with posted, removed and fully
 * refreshed notifications, asking mNotificationCenterService for each app's badge option, fold
 * state and number-badge package list. Most notification callbacks post to mWorker and then change
 * the map inside a synchronized block on it. A full refresh builds a fresh map and passes both
 * maps to BadgeInfoDiffReporter, which edits the live map in place and returns the changed entries
 * for number reloads and dot updates. Settings-change intents are dispatched by their type extra
 * to a list reload, a fold recomputation or re-registration as the notifications-changed listener.
 */
package com.oppo.launcher.badge;

import android.app.NotificationChannel;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.dot.ColorDotInfo;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.notification.NotificationKeyData;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.PackageUserKey;
import com.heytap.compat.b.a;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.MultiAppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BadgeDataProviderCompatVP extends BadgeDataProviderCompat {

    private static final String TAG = "BadgeDataProviderCompatVP";

    public static final String UPDATE_NOTIFICATION_INFO =
        "com.coloros.notificationmanager.action.UPDATE_NOTIFICATION_INFO";

    /**
     * Extra keys and values of the settings-change intent; only these four type values are acted
     * on, and any other type is logged.
     */
    private static final String EXTRA_UPDATE_TYPE = "type";
    private static final String EXTRA_UPDATE_TYPE_VALUE_BADGE = "badge";
    private static final String EXTRA_UPDATE_TYPE_VALUE_FOLD = "fold";
    private static final String EXTRA_UPDATE_TYPE_VALUE_ALL = "all";
    private static final String EXTRA_UPDATE_TYPE_VALUE_ZENMODE = "zenmode";

    private static final String EXTRA_UPDATE_VALUE = "value";
    private static final String EXTRA_UPDATE_PACKAGE_NAME = "pkg";
    private static final String EXTRA_UPDATE_UID = "uid";

    /**
     * Assigned in the constructor; each use is null-checked and falls back to the asset list path,
     * option 0 or not folded.
     */
    private NotificationCenterServiceClient mNotificationCenterService;

    /**
     * Reusable Ranking that getNotificationChannel overwrites on each call and reads right after.
     */
    private NotificationListenerService.Ranking mTempRanking = new NotificationListenerService.Ranking();

    BadgeDataProviderCompatVP(Context context) {
        super(context);
        mNotificationCenterService = new NotificationCenterServiceClient(context);
    }

    @Override
    public void initBadgeNumTypeSupportAppList() {
        // An empty list from the service counts as a failure, so it is never stored;
        // DotUtils.onBadgeSupportPackagesUpdated is called instead.
        List<String> numberSupportAppList = null;
        boolean enableNumberTypeApp = false;
        if (mNotificationCenterService != null) {
            numberSupportAppList = mNotificationCenterService.getSupportNumberBadgePackages();
            if (numberSupportAppList != null && !numberSupportAppList.isEmpty()) {
                enableNumberTypeApp = true;
            } else {
                DebugLog.w(TAG, "get list from service fail!");
            }
        } else {
            DebugLog.w(TAG, "service is null, get list from asset!");
        }

        if (enableNumberTypeApp) {
            DotUtils.setBadgeSupportPackageList(mContext, numberSupportAppList);
        } else {
            DotUtils.onBadgeSupportPackagesUpdated(mContext);
        }
    }

    /**
     * Both switch hooks are left empty in this class: no observer is registered and switch updates
     * are ignored.
     */
    @Override
    public void registerBadgeSwitchContentObserver() {
    }

    @Override
    public void updateBadgeSwitch(boolean enable, int userId) {
    }

    @Override
    public void onNotificationCenterSettingChange(Intent intent) {
        // A null intent is logged and ignored.
        if (intent == null) {
            DebugLog.w(TAG, "onNotificationCenterSettingChange, intent is null!");
            return;
        }

        String type = intent.getStringExtra(EXTRA_UPDATE_TYPE);
        // The value extra is only logged; a missing uid becomes -1, which
        // onNotificationFoldChanged rejects.
        boolean value = intent.getBooleanExtra(EXTRA_UPDATE_VALUE, false);

        String pkg = intent.getStringExtra(EXTRA_UPDATE_PACKAGE_NAME);
        int uid = intent.getIntExtra(EXTRA_UPDATE_UID, -1);

        DebugLog.debugBadge(TAG, "onNotificationCenterSettingChange, t = " + type + ", v = "
            + value + ", p = " + pkg + ", u = " + uid);

        // "all" reloads the number-badge list on mWorker, "fold" recomputes fold state for one
        // package and uid, and "zenmode" re-registers this provider as the notifications-changed
        // listener.
        if (EXTRA_UPDATE_TYPE_VALUE_ALL.equals(type)) {
            onBadgeNumberSupportListUpdate();
        } else if (EXTRA_UPDATE_TYPE_VALUE_BADGE.equals(type)) {
            // Nothing to do for badge changes.
        } else if (EXTRA_UPDATE_TYPE_VALUE_FOLD.equals(type)) {
            onNotificationFoldChanged(pkg, uid);
        } else if (EXTRA_UPDATE_TYPE_VALUE_ZENMODE.equals(type)) {
            NotificationListener.setNotificationsChangedListener(this);
        } else {
            DebugLog.w(TAG, "onNotificationCenterSettingChange, un-support type, type = " + type);
        }
    }

    @Override
    public boolean isFold(String pkg, int uid, String channelId) {
        // Without a service, every notification counts as unfolded.
        if (mNotificationCenterService != null) {
            boolean isFold =  mNotificationCenterService.isFold(pkg, uid, channelId);
            if (isFold) {
                DebugLog.debugBadge(TAG, "Notification is fold. pkg = " + pkg + ", uid = "
                    + uid + ", channelId = " + channelId);
            }
            return isFold;
        }
        DebugLog.w(TAG, "isFold, service is null!, pkg = " + pkg);
        return false;
    }

    @Override
    public void onPackageUpdate(String pkg, UserHandle user) {
        if (TextUtils.isEmpty(pkg) || user == null) {
            return;
        }

        DebugLog.d(TAG, "onPackageUpdate, pkg = " + pkg + ", user = " + user);
        if (mPackageManager == null) {
            return;
        }

        // The probe key has uid -1. The first stored key that equals it has its uid rewritten in
        // place, so the entry keeps its badge value. A looked-up uid of 0 or less leaves the old
        // uid unchanged. This runs on the caller's thread under the map lock, not on mWorker.
        DotUtils.PackageUserUidKey updateKey = new DotUtils.PackageUserUidKey(pkg, user, -1);
        // Update the app uid of the matching key.
        synchronized (mPackageUserToBadgeInfos) {
            Iterator<PackageUserKey> iterator = mPackageUserToBadgeInfos.keySet().iterator();
            while (iterator.hasNext()) {
                PackageUserKey key = iterator.next();
                if (key.equals(updateKey)) {
                    int appUid = getAppUid(mPackageManager, pkg, user.getIdentifier());
                    if (appUid > 0) {
                        key.updatePackageAndAppUid(pkg, appUid);
                    }
                    DebugLog.debugBadge(TAG, "onPackageUpdate "
                        + "find in all badge info, update uid = " + appUid);
                    break;
                }
            }
        }
    }

    @Override
    public void onNotificationPosted(final PackageUserKey packageUserKey,
            final NotificationKeyData notificationKey) {
        DebugLog.debugBadge(TAG, "onNotificationPosted -- packageUserKey = " + packageUserKey);
        // The service is bound on the worker before anything else, so that getBadgeOption below
        // can query it.
        mWorker.post(() -> {
            if (mNotificationCenterService != null) {
                mNotificationCenterService.bindNotificationCenter(mContext);
            }

            synchronized (mPackageUserToBadgeInfos) {
                boolean shouldFresh = false;
                ColorDotInfo badge = mPackageUserToBadgeInfos.get(packageUserKey);
                if (badge != null) {
                    shouldFresh = badge.addOrUpdateNotificationKey(notificationKey);
                    // If a dot-style entry has no keys even after the add, it is dropped from the
                    // map. The local badge still refers to it, so the check below can still post a
                    // change for this key.
                    if (badge.getNotificationKeys().size() == 0 && badge.showBadgeDot()) {
                        DebugLog.debugBadge(TAG, "onNotificationPosted, remove badge info!");
                        mPackageUserToBadgeInfos.remove(packageUserKey);
                    }
                } else { // new incoming notification
                    DebugLog.debugBadge(TAG, "onNotificationPosted, add new badgeInfo!"
                        + " packageUserKey = " + packageUserKey);
                    // A first notification for a key creates the entry with the service's badge
                    // option and always counts as a change.
                    int badgeOption = getBadgeOption(packageUserKey);
                    badge = new ColorDotInfo(badgeOption, 0);
                    badge.addOrUpdateNotificationKey(notificationKey);
                    mPackageUserToBadgeInfos.put(packageUserKey, badge);
                    shouldFresh = true;
                }

                if (DEBUG_BADGE) {
                    DebugLog.debugBadge(TAG, "onNotificationPosted, fresh = "
                        + shouldFresh + ", badgeInfo = " + badge);
                }

                // A change is posted only when something changed and the badge uses the dot style.
                if (shouldFresh && badge.showBadgeDot()) {
                    postOnBadgeInfoChanged(packageUserKey);
                }
            }
        });
    }

    @Override
    public void onNotificationRemoved(final PackageUserKey packageUserKey,
            final NotificationKeyData notificationKey) {
        mWorker.post(() -> {
            synchronized (mPackageUserToBadgeInfos) {
                boolean shouldFresh = false;
                ColorDotInfo badge = mPackageUserToBadgeInfos.get(packageUserKey);

                DebugLog.debugBadge(TAG, "onNotificationRemoved, key = "
                    + packageUserKey + ", badge = " + badge);

                // Example: a dot badge has two keys. The first removal leaves one key and posts
                // nothing. The second leaves zero, drops the entry and posts a change.
                boolean removeSuccess = false;
                if (badge != null) {
                    removeSuccess = badge.removeNotificationKey(notificationKey);
                    if (removeSuccess) {
                        DebugLog.debugBadge(TAG, "onNotificationRemoved, Notification key size = "
                            + badge.getNotificationKeys().size());
                        if (badge.getNotificationKeys().size() == 0) {
                            // A number-style badge stays in the map with no keys; any other style
                            // is removed once its last key goes.
                            if (!badge.showBadgeNumber()) {
                                mPackageUserToBadgeInfos.remove(packageUserKey);
                            }
                            shouldFresh = true;
                        }
                    }
                }

                if (removeSuccess) {
                    DebugLog.debugBadge(TAG, "onNotificationRemoved "
                        + "-- shouldFresh = " + shouldFresh + ", packageUserKey = " + packageUserKey);
                    // badge is non-null here, because removeSuccess can only be true after a
                    // remove call on it.
                    if (shouldFresh && badge.showBadgeDot()) {
                        postOnBadgeInfoChanged(packageUserKey);
                    }
                } else {
                    DebugLog.debugBadge(TAG, "onNotificationRemoved, "
                        + "badge is null or remove fail!, badgeInfo = " + badge);
                }
            }
        });
    }

    @Override
    public void onNotificationFullRefresh(final List<StatusBarNotification> activeNotifications) {
        // A null list is ignored. The list is read later on mWorker, not copied, so the caller
        // must leave it unchanged.
        if (activeNotifications == null) {
            DebugLog.debugBadge(TAG, "onNotificationFullRefresh, null notifications");
            return;
        }

        mWorker.post(new Runnable() {
            @Override
            public void run() {
                onNotificationFullRefreshInner(activeNotifications);
            }
        });
    }

    /**
     * Rebuilds the whole badge state in tempLists, creating one ColorDotInfo per key from the
     * active notifications. Entries with no keys are then added for packages that support number
     * badges. Finally the rebuilt state is diffed against the live map under its lock.
     */
    private void onNotificationFullRefreshInner(List<StatusBarNotification> activeNotifications) {
        DebugLog.d(TAG, "onNotificationFullRefreshInner, activeNotifications size = "
                        + activeNotifications.size());

        ConcurrentHashMap<PackageUserKey, ColorDotInfo> tempLists =
            new ConcurrentHashMap<PackageUserKey, ColorDotInfo>();

        // Bind the notification center service.
        if (mNotificationCenterService != null) {
            mNotificationCenterService.bindNotificationCenter(mContext);
        }

        for (StatusBarNotification sbn : activeNotifications) {
            DotUtils.PackageUserUidKey packageUserKey = DotUtils.PackageUserUidKey.fromNotification(sbn);
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.d(TAG, "onNotificationFullRefreshInner -- packageUserKey: "
                        + packageUserKey);
            }
            boolean isFold = false;
            ColorDotInfo badge = tempLists.get(packageUserKey);
            if (badge == null) {
                // An unresolved uid is looked up. Even a failed, negative result is written back
                // into the key, and that value is then used for the option and fold queries.
                if (packageUserKey.mAppUid < 0) {
                    // Resolve the app uid from the package manager.
                    int appUid = getAppUid(mPackageManager, packageUserKey.mPackageName,
                        packageUserKey.mUser.getIdentifier());
                    if (appUid < 0) {
                        DebugLog.debugBadge(TAG, "onNotificationFullRefreshInner "
                            + "get app uid fail! key = " + packageUserKey);
                    }
                    packageUserKey.updatePackageAndAppUid(packageUserKey.mPackageName, appUid);
                }

                // The badge option is fetched once per key; fold state is checked for every
                // notification, in both branches.
                int badgeOption = getBadgeOption(packageUserKey);
                badge = new ColorDotInfo(badgeOption, 0);
                String channelId = getNotificationChannel(sbn);
                if (channelId != null) {
                    isFold = isFold(packageUserKey.mPackageName, packageUserKey.getAppUid(),
                        channelId);
                } else {
                    DebugLog.w(TAG, "onNotificationFullRefreshInner, can not get "
                        + "channel id. key = " + packageUserKey);
                }
                tempLists.put(packageUserKey, badge);
            } else {
                String channelId = getNotificationChannel(sbn);
                if (channelId != null) {
                    isFold = isFold(packageUserKey.mPackageName, packageUserKey.getAppUid(),
                        channelId);
                } else {
                    DebugLog.w(TAG, "onNotificationFullRefreshInner2, can not get channel id. key = "
                        + packageUserKey);
                }
            }
            // Each notification key carries its own fold flag, so one badge can mix folded and
            // unfolded notifications.
            NotificationKeyData notificationKey =
                NotificationKeyData.fromNotification(sbn, isFold);
            badge.addOrUpdateNotificationKey(notificationKey);
        }

        // Add support number info
        ArrayList<String> packageList = (ArrayList<String>) DotUtils
            .getNumberBadgeSupportPackageList().clone();
        List<UserHandle> userList =
            UserCache.INSTANCE.get(mContext).getUserProfiles();
        if (packageList.size() > 0) {
            for (String packageName : packageList) {
                for (UserHandle user : userList) {
                    // For MultiAppManager.MULTI_USER_HANDLE, a package is considered only when
                    // isMultiAppAdded reports it.
                    if (MultiAppManager.MULTI_USER_HANDLE.equals(user)) {
                        if (!MultiAppManager.getInstance().isMultiAppAdded(packageName)) {
                            continue;
                        }
                    }
                    // Packages with no uid for this user are skipped.
                    int appUid = getAppUid(mPackageManager, packageName, user.getIdentifier());
                    if (appUid < 0) {
                        continue;
                    }
                    DotUtils.PackageUserUidKey packageUserKey =
                        new DotUtils.PackageUserUidKey(packageName, user, appUid);
                    ColorDotInfo badge = tempLists.get(packageUserKey);
                    // A supporting app with no notifications still gets an empty entry so that its
                    // number can be reloaded, unless its option gives showBadgeNone. Entries
                    // already built from notifications are left as they are.
                    if (badge == null) {
                        int badgeOption = getBadgeOption(packageUserKey);
                        badge = new ColorDotInfo(badgeOption, 0);
                        if (!badge.showBadgeNone()) {
                            tempLists.put(packageUserKey, badge);
                        }
                    }
                }
            }
        }

        // The reporter changes mPackageUserToBadgeInfos in place. The callback reloads database
        // counts for number-style entries among the changed ones, including removed ones, and
        // updates dots only for keys in that changed set.
        synchronized (mPackageUserToBadgeInfos) {
           // refresh user data
            new BadgeInfoDiffReporter((updatedLists) -> {
                DebugLog.debugBadge(TAG, "onNotificationFullRefreshInner, update size = "
                    + updatedLists.size());
                updatedLists.forEach((key, badge) -> {
                    // Reload the number count from the database.
                    if (badge.showBadgeNumber()) {
                        badge.setNumberCount(getBadgeNumberFromDataBase(key));
                    }
                });
                if (!updatedLists.isEmpty()) {
                    updateNotificationDots(updatedLists.keySet()::contains);
                }
            }).process(mPackageUserToBadgeInfos, tempLists);
        }
    }

    private int getBadgeOption(PackageUserKey packageUserKey) {
        // The service's option is taken first. In zen mode it is forced to 0 unless the user's
        // zen_suppressed_effect_badge setting is 1. Negative values are clamped to 0, and without
        // a service the method returns 0 early.
        int badgeOption = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        if (mNotificationCenterService != null) {
            badgeOption = mNotificationCenterService.getBadgeOption(packageUserKey);
            if (DEBUG_BADGE) {
                DebugLog.d(TAG, "getBadgeOption, option = " + badgeOption + ", key = " + packageUserKey);
            }
        } else {
            DebugLog.w(TAG, "getBadgeOption, service is null! key = " +  packageUserKey);
            return 0;
        }
        try {
            // Example: the service returns 2, zen_mode is 1 and the secure setting is 0, so 0 is
            // returned. With the setting at 1, 2 is kept.
            boolean isZenMode = Settings.Global.getInt(contentResolver, "zen_mode", 0) == 1;
            if (isZenMode && Settings.Secure.getIntForUser(contentResolver,
                "zen_suppressed_effect_badge",
                0, a.myUserId()) != 1){
                badgeOption = 0;
            }
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "get myUserId e:" + e.getMessage());
            e.printStackTrace();
        }
        return badgeOption < 0 ? 0 : badgeOption;
    }

    /**
     * Returns null when the listener is not connected, has no ranking map, or the ranking has no
     * channel. Callers then skip the fold check and treat the notification as unfolded.
     */
    private String getNotificationChannel(StatusBarNotification sbn) {
        NotificationListener listener = NotificationListener.getInstanceIfConnected();
        if (listener == null)
            return null;
        NotificationListenerService.RankingMap ranking = listener.getCurrentRanking();
        if (ranking == null)
            return null;
        ranking.getRanking(sbn.getKey(), mTempRanking);
        NotificationChannel nc = mTempRanking.getChannel();
        return nc == null ? null : nc.getId();
    }

    private void onBadgeNumberSupportListUpdate() {
        // The list reload runs before the listener is re-registered, both on mWorker.
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                initBadgeNumTypeSupportAppList();
                NotificationListener.setNotificationsChangedListener(
                        BadgeDataProviderCompatVP.this);
            }
        });
    }

    private void onNotificationFoldChanged(final String pkg, final int uid) {
        // An empty package or negative uid is rejected before any work is posted.
        if (TextUtils.isEmpty(pkg) || uid < 0) {
            DebugLog.w(TAG, "notificationFoldChanged, invalid parameter! pkg = " + pkg);
            return;
        }

        mWorker.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debugBadge(TAG, "notificationFoldChanged, pkg = " + pkg
                    + ", uid = " + uid);

                HashMap<PackageUserKey, ColorDotInfo> updateLists =
                    new HashMap<PackageUserKey, ColorDotInfo>();

                NotificationListener listener = NotificationListener.getInstanceIfConnected();
                if (listener == null) {
                    return;
                }
                StatusBarNotification[] activeNotifications = null;
                // Nothing is done when the listener is disconnected, has no active notifications
                // or refuses access with a SecurityException.
                try {
                    activeNotifications = listener.getActiveNotifications();
                    if (activeNotifications == null) {
                        return;
                    }
                    if (activeNotifications.length > 0) {
                        //Do nothing
                    } else {
                        return;
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "SecurityException: failed to fetch notifications");
                    return;
                }

                // Bind the notification center service.
                if (mNotificationCenterService != null) {
                    mNotificationCenterService.bindNotificationCenter(mContext);
                }

                // Update the fold state of the matching notification keys.
                synchronized (mPackageUserToBadgeInfos) {
                    boolean findNotification = false;
                    for (StatusBarNotification sbn : activeNotifications) {
                        // Only notifications matching both the package name and the uid are
                        // updated.
                        if (pkg.equals(sbn.getPackageName()) && uid == sbn.getUid()) {
                            DotUtils.PackageUserUidKey key = DotUtils.PackageUserUidKey.fromNotification(sbn);

                            boolean isFold = false;
                            String channelId = getNotificationChannel(sbn);
                            if (channelId != null) {
                                isFold = isFold(pkg, uid, channelId);
                            } else {
                                // A match without a channel counts as found, so no warning is
                                // logged, but its fold state is left unchanged.
                                findNotification = true;
                                continue;
                            }

                            boolean preIsFold = false;
                            boolean newIsFold = false;
                            ColorDotInfo badge = mPackageUserToBadgeInfos.get(key);
                            DebugLog.debugBadge(TAG, "onNotificationFoldChanged, badgeInfo = "
                                + badge + ", isFold = " + isFold);
                            // A key missing from the map is created here as in
                            // onNotificationPosted. It is queued for a refresh only if it uses the
                            // dot style.
                            if (badge == null) {
                                DebugLog.debugBadge(TAG, "notificationFoldChanged, can not find "
                                    + "badge info in list! key = " + key + ", sbn = " + sbn);
                                int badgeOption = getBadgeOption(key);
                                badge = new ColorDotInfo(badgeOption, 0);
                                NotificationKeyData notificationKey =
                                    NotificationKeyData.fromNotification(sbn, isFold);
                                badge.addOrUpdateNotificationKey(notificationKey);
                                mPackageUserToBadgeInfos.put(key, badge);
                                if (badge.showBadgeDot()) {
                                    updateLists.put(key, badge);
                                }
                            } else {
                                preIsFold = badge.isAllNotificationFold();
                                NotificationKeyData notificationKey =
                                    NotificationKeyData.fromNotification(sbn, isFold);
                                badge.addOrUpdateNotificationKey(notificationKey);
                                newIsFold = badge.isAllNotificationFold();

                                if (DEBUG_BADGE) {
                                    DebugLog.debugBadge(TAG, "onNotificationFoldChanged, "
                                        + "preIsFold = " + preIsFold + ", newIsFold = "
                                        + newIsFold + ", updated badge = " + badge);
                                }

                                // A refresh is queued only when isAllNotificationFold differs
                                // before and after this update and the badge uses the dot style;
                                // updates that leave it unchanged post nothing.
                                if (preIsFold != newIsFold && badge.showBadgeDot()) {
                                    updateLists.put(key, badge);
                                }
                            }
                            findNotification = true;
                        }
                    }
                    if (!findNotification) {
                        DebugLog.w(TAG, "notificationFoldChanged, "
                            + "can not find the notification! pkg = " + pkg + ", uid = " + uid);
                    }

                    DebugLog.debugBadge(TAG, "notificationFoldChanged, update size = "
                        + updateLists.size());
                    if (!updateLists.isEmpty()) {
                        // Collecting keys in a HashMap posts one change per key, even when several
                        // of its notifications changed.
                        for (PackageUserKey key : updateLists.keySet()) {
                            postOnBadgeInfoChanged(key);
                        }
                    }
                }
            }
        });
    }
}
