/*
 * Keeps one shared, lock-guarded map from package-and-user keys to badge dot state, and keeps it
 * in step with badge counts stored in a content provider and a local badge database. Writes arrive
 * through updateAppBadgeNum, the multi-app callbacks and the clear methods. Refresh work runs on a
 * private "badge_loader" thread, and redraws are sent to the main executor, where the Launcher
 * given by setLauncher repaints the matching dots. getInstance creates one
 * BadgeDataProviderCompatVP, and the abstract hooks let that subclass supply the support list,
 * switch observers and per-package rules.
 */
package com.oppo.launcher.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.Utilities;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.dot.ColorDotInfo;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.PackageUserKey;
import com.heytap.compat.c.a.a;
import com.heytap.compat.c.a.b;
import com.heytap.epona.Epona;
import com.heytap.epona.Request;
import com.oppo.launcher.BadgeProvider;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.MultiAppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import libcore.io.IoUtils;

public abstract class BadgeDataProviderCompat implements
        NotificationListener.NotificationsChangedListener, MultiAppManager.MultiAppCallbacks {
    private static final String TAG = "BadgeDataProviderCompat";

    protected static final boolean DEBUG = false;

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile BadgeDataProviderCompat sInstance;

    /**
     * Stays null until setLauncher is called; every main-thread redraw checks for null, so updates
     * before then change data but draw nothing.
     */
    private Launcher mLauncher;
    protected Context mContext;
    protected PackageManager mPackageManager;
    /**
     * Looper of the "badge_loader" thread: database refreshes and debounced redraw requests are
     * queued here so they stay off the UI thread.
     */
    Handler mWorker = null;

    /**
     * Shared by every instance and by the static getters. Each reader and writer here also locks
     * on the map itself, so a full scan such as refreshAllBadgeInfos sees no puts or removals from
     * the other methods in this class halfway through. Only packages with an entry here can get a
     * badge number.
     */
    static final ConcurrentHashMap<PackageUserKey, ColorDotInfo> mPackageUserToBadgeInfos = new ConcurrentHashMap();
    static final boolean DEBUG_BADGE = DebugLog.ASSERT_DEBUG;

    public abstract void initBadgeNumTypeSupportAppList();

    public abstract void onNotificationCenterSettingChange(Intent intent);

    public abstract boolean isFold(String packageName, int notificationID, String category);

    public abstract void updateBadgeSwitch(boolean enabled, int userId);

    public abstract void registerBadgeSwitchContentObserver();

    public abstract void onPackageUpdate(String packageName, UserHandle user);

    /**
     * Uses the application context so the singleton does not hold on to an Activity. The worker
     * thread is started before the handler is built, because getLooper needs a running thread.
     */
    public BadgeDataProviderCompat(Context context) {
        mContext = context.getApplicationContext();
        mPackageManager = context.getPackageManager();
        HandlerThread handlerThread = new HandlerThread("badge_loader");
        handlerThread.start();
        mWorker = new Handler(handlerThread.getLooper());
        registerNotificationListener();
    }

    /**
     * Always builds the BadgeDataProviderCompatVP subclass. The second null check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static BadgeDataProviderCompat getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BadgeDataProviderCompat.class) {
                if (sInstance == null) {
                    sInstance = new BadgeDataProviderCompatVP(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks the system to grant notification listener access to the launcher's own
     * NotificationListener component by a remote call. When b.fj() is false it throws instead, and
     * that exception, like any failure of the call, is only logged, so construction always goes
     * on.
     */
    private void registerNotificationListener() {
        DebugLog.debugBadge(TAG, "registerNotificationListener start...");
        try {
            if (b.fj()) {
                Request request = new Request.Builder()
                        .setComponentName("android.app.INotificationManager")
                        .setActionName("setNotificationListenerAccessGranted")
                        .withString("packageName", "com.oppo.launcher")
                        .withString("className", "com.android.launcher3.notification.NotificationListener")
                        .withBoolean("granted", true)
                        .build();
                Epona.newCall(request).execute();
                return;
            }
            throw new a("Not Supported Before R");
        } catch (Exception e) {
            DebugLog.e(TAG, "registerNotificationListener error = " + e.getMessage());
        }
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * The order matters: the support list and the switch observer are set up first, so the refresh
     * that follows reads counts under the new rules.
     */
    public void onBadgeSupportPackagesUpdated() {
        initBadgeNumTypeSupportAppList();
        registerBadgeSwitchContentObserver();
        refreshAllBadgeInfos();
    }

    /**
     * Runs on the worker thread. For each tracked key it reloads the count from the provider when
     * the dot shows a number, or sets it to zero when it does not. It then queues one main-thread
     * redraw per key, so with N entries it makes N provider queries and N redraw posts.
     */
    void refreshAllBadgeInfos() {
        if (mWorker == null) {
            DebugLog.w(TAG, "refreshBadgeNumberInfo mWorker = null");
            return;
        }
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debugBadge(TAG, "refreshAllBadgeInfos, size = " + mPackageUserToBadgeInfos.size());
                synchronized (mPackageUserToBadgeInfos) {
                    for (Map.Entry<PackageUserKey, ColorDotInfo> item : mPackageUserToBadgeInfos.entrySet()) {
                        PackageUserKey key = item.getKey();
                        ColorDotInfo badgeInfo = item.getValue();
                        if (badgeInfo.showBadgeNumber()) {
                            int newCount = getBadgeNumberFromDataBase(key);
                            badgeInfo.setNumberCount(newCount);
                        } else {
                            badgeInfo.setNumberCount(0);
                        }
                        postOnBadgeInfoChanged(key);
                    }
                }
            }
        });
    }

    /**
     * Sends the predicate to the main executor, because the Launcher must update its views on the
     * UI thread.
     */
    void updateNotificationDots(final Predicate<PackageUserKey> updatedBadges) {
        Executors.MAIN_EXECUTOR.submit(() -> {
            if (mLauncher != null) {
                mLauncher.updateNotificationDots(updatedBadges);
            }
        });
    }

    /**
     * Redraws only the dots whose key equals this one. The null check runs on the main thread and
     * drops the post there.
     */
    void postOnBadgeInfoChanged(final PackageUserKey packageUserKey) {
        Executors.MAIN_EXECUTOR.submit(() -> {
            if (packageUserKey == null) {
                DebugLog.w(TAG, "postOnBadgeInfoChanged. packageUserKey = null");
                return;
            }
            if (mLauncher != null) {
                mLauncher.updateNotificationDots(packageUserKey::equals);
            }
        });
    }

    /**
     * Static so callers without the instance can read state. Gives null both for a null key and
     * for a package that has no badge entry.
     */
    public static ColorDotInfo getDotInfo(PackageUserKey packageUserKey) {
        if (packageUserKey == null) {
            DebugLog.debugBadge(TAG, "getDotInfo -- packageUserKey is null!");
            return null;
        }
        synchronized (mPackageUserToBadgeInfos) {
            return mPackageUserToBadgeInfos.get(packageUserKey);
        }
    }

    /**
     * Gives null for items that DeepShortcutManager.supportsDotInfo rejects, or for which no key
     * can be made from the item.
     */
    public ColorDotInfo getDotInfoForItem(ItemInfo info) {
        if (DeepShortcutManager.supportsDotInfo(info)) {
            synchronized (mPackageUserToBadgeInfos) {
                PackageUserKey key = PackageUserKey.fromItemInfo(info);
                if (key != null) {
                    return mPackageUserToBadgeInfos.get(key);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Matches on package name alone, so it collects the entries of every user, cloned profiles
     * included. Gives null for an empty name and an empty list when nothing matches.
     */
    protected static ArrayList<ColorDotInfo> getBadgeInfoList(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DebugLog.w(TAG, "getBadgeInfoList. packageName = null");
            return null;
        }
        synchronized (mPackageUserToBadgeInfos) {
            ArrayList<ColorDotInfo> resultList = new ArrayList<>();
            for (ConcurrentHashMap.Entry<PackageUserKey, ColorDotInfo> entry : mPackageUserToBadgeInfos.entrySet()) {
                if (packageName.equals(entry.getKey().mPackageName)) {
                    resultList.add(entry.getValue());
                }
            }
            return resultList;
        }
    }

    private static void dumpAllBadgeInfoPackages() {
        synchronized (mPackageUserToBadgeInfos) {
            DebugLog.debugBadge(TAG, "dumpAllBadgeInfoPackages, badge info package total size = " + mPackageUserToBadgeInfos.size());
            for (ConcurrentHashMap.Entry<PackageUserKey, ColorDotInfo> item : mPackageUserToBadgeInfos.entrySet()) {
                PackageUserKey key = item.getKey();
                ColorDotInfo badgeInfo = item.getValue();
                DebugLog.debugBadge(TAG, "key: " + key + ", " + badgeInfo.toString());
            }
        }
    }

    /**
     * Reads app_badge_count from the first row that matches package name and user id. With no
     * match, a bad key or any exception it gives 0. For example, user 10 and package "x" query
     * with the arguments {"x", "10"}. The cursor is closed in every case.
     */
    int getBadgeNumberFromDataBase(PackageUserKey packageUserKey) {
        int newCount = 0;
        if (mContext == null || packageUserKey == null || TextUtils.isEmpty(packageUserKey.mPackageName)) {
            DebugLog.w(TAG, "getBadgeNumberFromDataBase  mContext = " + mContext + ", packageUserKey = " + packageUserKey);
            return newCount;
        }
        Cursor cursor = null;
        try {
            String packageName = packageUserKey.mPackageName;
            String user = packageUserKey.mUser.getIdentifier() + "";
            String[] selectionArgs = {packageName, user};
            cursor = mContext.getContentResolver().query(BadgeProvider.BadgeItems.CONTENT_URI, new String[]{"app_badge_count"}, "app_package_name=? AND user_id=?", selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                final int index = cursor.getColumnIndex("app_badge_count");
                if (cursor.moveToNext()) {
                    newCount = cursor.getInt(index);
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            DebugLog.w(TAG, "Got CursorIndexOutOfBoundsException while getBadgeNumberFromDataBase.");
        } catch (Exception e) {
            DebugLog.e(TAG, "getBadgeNumberFromDataBase --- e = " + e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        DebugLog.debugBadge(TAG, "getBadgeNumberFromDataBase, key = " + packageUserKey + ", count = " + newCount);
        return newCount;
    }

    // 999 is the user id of cloned (multi-app) packages
    @Override
    public void onMultiPackageAdded(String packageName) {
        // Only packages on the badge support list get an entry for their clone.
        if (!DotUtils.isPackageInBadgeSupportList(packageName)) {
            return;
        }
        // The uid can be -1 (see getAppUid). It is stored in the key as it is.
        int uid = getAppUid(mPackageManager, packageName, 999);
        DotUtils.PackageUserUidKey key = new DotUtils.PackageUserUidKey(packageName, new UserHandle(999), uid);
        DebugLog.debugBadge(TAG, "onMultiPackageAdded -- add multiApp packageName = " + packageName + ", multiUid = " + uid);
        // The new clone entry starts with a count of 0 and shows nothing until updateAppBadgeNum
        // changes it.
        final ColorDotInfo badgeInfo = new ColorDotInfo(1, 0);
        synchronized (mPackageUserToBadgeInfos) {
            mPackageUserToBadgeInfos.put(key, badgeInfo);
        }
    }

    @Override
    public void onMultiPackageRemoved(String packageName) {
        // Removes at most one entry: the first key whose user is a multi-app user and whose
        // package name matches. Then the stored count for user 999 is cleared without a redraw.
        synchronized (mPackageUserToBadgeInfos) {
            Iterator<PackageUserKey> iterator = mPackageUserToBadgeInfos.keySet().iterator();
            while (iterator.hasNext()) {
                PackageUserKey key = iterator.next();
                if (key != null && MultiAppManager.getInstance().isMultiAppUserId(key.mUser.getIdentifier()) && TextUtils.equals(key.mPackageName, packageName)) {
                    iterator.remove();
                    break;
                }
            }
        }
        PackageUserKey packageUserKey = new PackageUserKey(packageName, new UserHandle(999));
        clearBadgeNumberForPackageUser(mContext, packageUserKey, false);
    }

    /**
     * Gives -1 on platforms before P, for a null manager or empty name, and when the package is
     * not installed for that user.
     */
    int getAppUid(PackageManager mPackageManager, String packageName, int userId) {
        if (!Utilities.ATLEAST_P) {
            return -1;
        }
        if (mPackageManager == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            return mPackageManager.getPackageUidAsUser(packageName, userId);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Changes only packages that already have an entry. A missing entry means the package has no
     * supported badge type, and the call is ignored.
     */
    public void updateAppBadgeNum(String packageName, int badgeNumber, UserHandle user, int uid) {
        if (TextUtils.isEmpty(packageName)) {
            DebugLog.w(TAG, "updateAppBadgeNum packageName = null");
            return;
        }
        final DotUtils.PackageUserUidKey key = new DotUtils.PackageUserUidKey(packageName, user, uid);
        ColorDotInfo badgeInfo = getDotInfo(key);
        DebugLog.debugBadge(TAG, "updateAppBadgeNum -- dotInfo = " + badgeInfo);
        if (badgeInfo == null) {
            DebugLog.w(TAG, "no supported badge number type! key = " + key);
            return;
        }
        int oldBadgeNumber = badgeInfo.getNumberCount();
        final int newCount;
        // Number badges are capped at 100, so 250 is stored as 100 and 7 stays 7. Dots that do not
        // show numbers always store 0.
        if (badgeInfo.showBadgeNumber()) {
            newCount = Math.min(badgeNumber, 100);
        } else {
            DebugLog.debugBadge(TAG, "updateAppBadgeNum --- shortcut don't show number badge, packageName = " + packageName + ", badgeType = " + badgeInfo.getBadgeType());
            newCount = 0;
        }
        // Nothing is redrawn when the count is unchanged, so repeated identical updates cost no UI
        // work.
        if (oldBadgeNumber != newCount) {
            badgeInfo.setNumberCount(newCount);
            Object token = badgeInfo.getObject();
            if (badgeInfo.getObject() == null) {
                DebugLog.w(TAG, "updateAppBadgeNum. obj = null, So return. packageName = " + packageName);
                return;
            }
            // The entry's object is used as the token, so removing earlier callbacks cancels a
            // redraw for this entry that is still waiting. A burst of updates then ends in one
            // redraw.
            mWorker.removeCallbacksAndMessages(token);
            final long time = System.currentTimeMillis();
            // Delay the refresh when updates arrive in quick succession
            final int delay;
            // If the previous change was 300 ms ago, the redraw waits 800 ms. If it was 2 s ago,
            // the redraw is posted with no delay.
            if (time - badgeInfo.getLastUpdateNumberCountTime() < 800) {
                delay = 800;
            } else {
                delay = 0;
            }
            mWorker.postDelayed(() -> {
                DebugLog.debugBadge(BadgeDataProviderCompat.TAG, "updateAppBadgeNum: newCount = " + newCount);
                updateNotificationDots(key::equals);
            }, token, delay);
            // The time is saved after posting, so the next call measures from this change.
            badgeInfo.setLastUpdateNumberCountTime(time);
        }
    }

    /**
     * Clears only removed apps that LauncherAppsCompat no longer reports as enabled for that user,
     * so an app that is still enabled for the same profile keeps its count. No redraw is
     * requested.
     */
    public void clearBadgeNumberForAppInfo(Context context, ArrayList<AppInfo> removedApps) {
        DebugLog.debug(TAG, "clearBadgeNumberForAppInfo removedApps = " + removedApps);
        if (removedApps == null) {
            return;
        }
        for (AppInfo appInfo : removedApps) {
            String packageName = appInfo.componentName.getPackageName();
            if (!TextUtils.isEmpty(packageName) && !LauncherAppsCompat.getInstance(mContext).isPackageEnabledForProfile(packageName, appInfo.user)) {
                PackageUserKey key = PackageUserKey.fromItemInfo(appInfo);
                clearBadgeNumberForPackageUser(context, key, false);
            }
        }
    }

    /**
     * The in-memory count is reset first, under the map lock. When context is null it stops after
     * that step and leaves the badge database unchanged.
     */
    public void clearBadgeNumberForPackageUser(Context context, PackageUserKey packageUserKey, boolean needUpdate) {
        DebugLog.debug(TAG, "clearBadgeNumberForPackageUser -- packageUser = " + packageUserKey);
        if (packageUserKey == null) {
            return;
        }
        synchronized (mPackageUserToBadgeInfos) {
            ColorDotInfo badgeInfo = mPackageUserToBadgeInfos.get(packageUserKey);
            if (badgeInfo != null) {
                badgeInfo.setNumberCount(0);
            }
        }
        if (context == null) {
            return;
        }
        String packageName = packageUserKey.mPackageName;
        UserHandle packageUser = packageUserKey.mUser;
        SQLiteDatabase db = null;
        try {
            String databasePath = context.getDatabasePath("badge.db").getPath();
            String user = packageUser.getIdentifier() + "";
            String[] whereArgs = {packageName, user};
            // Deletes the rows for this package and user directly from the "badge" table of
            // badge.db, inside a transaction. If delete throws, the transaction ends without being
            // marked successful, so nothing is written.
            db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            db.beginTransaction();
            db.delete("badge", "app_package_name=? AND user_id=?", whereArgs);
            db.setTransactionSuccessful();
            DebugLog.debug(TAG, "clearBadgeNumberForPackageUser --  success packageUser = " + packageUserKey + ", needUpdate = " + needUpdate);
            // The redraw is only queued to the main thread here. The commit happens in the finally
            // block, and the transaction is ended and the database closed there even after a
            // failure.
            if (needUpdate) {
                postOnBadgeInfoChanged(packageUserKey);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "clearBadgeNumberForPackageUser --- e = " + e);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    DebugLog.w(TAG, "clearBadgeNumberForPackageUser e = " + e);
                }
            }
        }
    }

    public interface BadgeDataCallbacks {
        long generateNewId();
    }
}
