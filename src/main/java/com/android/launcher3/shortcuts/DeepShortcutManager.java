package com.android.launcher3.shortcuts;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.ShortcutQuery;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Log;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Performs operations related to deep shortcuts, such as querying for them, pinning them, etc.
 */
public class DeepShortcutManager {

    private static final String TAG = "DeepShortcutManager";

    /** The category of the intents that deep shortcut items store. */
    public static final String INTENT_CATEGORY = "com.android.launcher3.DEEP_SHORTCUT";


    private static DeepShortcutManager sInstance;

    public static DeepShortcutManager getInstance(Context context) {
        synchronized (DeepShortcutManager.class) {
            if (sInstance == null) {
                sInstance = new DeepShortcutManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private final LauncherApps mLauncherApps;
    private boolean mWasLastCallSuccess;

    private DeepShortcutManager(Context context) {
        mLauncherApps = context.getSystemService(LauncherApps.class);
    }

    /** Only apps and deep shortcuts carry dots. */
    public static boolean supportsDotInfo(ItemInfo info) {
        return info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
    }

    public boolean wasLastCallSuccess() {
        return mWasLastCallSuccess;
    }

    /** Removes the given shortcut from the current list of pinned shortcuts. */
    public void unpinShortcut(final ShortcutKey key) {
        String packageName = key.componentName.getPackageName();
        String id = key.getId();
        UserHandle user = key.user;
        List<String> pinnedIds = extractIds(queryForPinnedShortcuts(packageName, user));
        pinnedIds.remove(id);
        try {
            mLauncherApps.pinShortcuts(packageName, pinnedIds, user);
            mWasLastCallSuccess = true;
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "Failed to unpin shortcut", e);
            mWasLastCallSuccess = false;
        }
    }

    /** Adds the given shortcut to the current list of pinned shortcuts. */
    public void pinShortcut(final ShortcutKey key) {
        String packageName = key.componentName.getPackageName();
        String id = key.getId();
        UserHandle user = key.user;
        List<String> pinnedIds = extractIds(queryForPinnedShortcuts(packageName, user));
        pinnedIds.add(id);
        try {
            mLauncherApps.pinShortcuts(packageName, pinnedIds, user);
            mWasLastCallSuccess = true;
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "Failed to pin shortcut", e);
            mWasLastCallSuccess = false;
        }
    }

    /** Whether the launcher may read and pin other apps' shortcuts. */
    public boolean hasHostPermission() {
        try {
            return mLauncherApps.hasShortcutHostPermission();
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "Failed to make shortcut manager call", e);
        }
        return false;
    }

    /** Returns all the shortcuts (dynamic, manifest and pinned) of the user's apps. */
    public List<ShortcutInfo> queryForAllShortcuts(UserHandle user) {
        return query(ShortcutQuery.FLAG_MATCH_DYNAMIC | ShortcutQuery.FLAG_MATCH_MANIFEST
                | ShortcutQuery.FLAG_MATCH_PINNED, null, null, null, user);
    }

    /** Returns the pinned shortcuts of the package, or of every package when it is null. */
    public List<ShortcutInfo> queryForPinnedShortcuts(String packageName, UserHandle user) {
        return queryForPinnedShortcuts(packageName, null, user);
    }

    public List<ShortcutInfo> queryForPinnedShortcuts(String packageName, List<String> shortcutIds,
            UserHandle user) {
        return query(ShortcutQuery.FLAG_MATCH_PINNED, packageName, null, shortcutIds, user);
    }

    /** The shortcut's own icon at the given density, or null when it can't be read. */
    public Drawable getShortcutIconDrawable(ShortcutInfo shortcutInfo, int density) {
        try {
            Drawable icon = mLauncherApps.getShortcutIconDrawable(shortcutInfo, density);
            mWasLastCallSuccess = true;
            return icon;
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "Failed to get shortcut icon", e);
            mWasLastCallSuccess = false;
        }
        return null;
    }

    private static List<String> extractIds(List<ShortcutInfo> shortcuts) {
        List<String> shortcutIds = new ArrayList<>(shortcuts.size());
        for (ShortcutInfo shortcut : shortcuts) {
            shortcutIds.add(shortcut.getId());
        }
        return shortcutIds;
    }

    /**
     * Query the system server for all the shortcuts matching the given parameters.
     * If packageName == null, we query for all shortcuts with the passed flags, regardless of app.
     */
    private List<ShortcutInfo> query(int flags, String packageName,
            android.content.ComponentName activity, List<String> shortcutIds, UserHandle user) {
        ShortcutQuery q = new ShortcutQuery();
        q.setQueryFlags(flags);
        if (packageName != null) {
            q.setPackage(packageName);
            q.setActivity(activity);
            q.setShortcutIds(shortcutIds);
        }
        List<ShortcutInfo> shortcutInfos = null;
        try {
            shortcutInfos = mLauncherApps.getShortcuts(q, user);
            mWasLastCallSuccess = true;
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "Failed to query for shortcuts", e);
            mWasLastCallSuccess = false;
        }
        if (shortcutInfos == null) {
            return Collections.emptyList();
        }
        return shortcutInfos;
    }
}
