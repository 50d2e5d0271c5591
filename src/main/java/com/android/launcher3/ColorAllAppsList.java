/*
 * Extends the all-apps list with a bounded cache of recently clicked items, keyed by package and
 * user. The cache holds at most 15 entries, and LruCache evicts the least recently used one when a
 * sixteenth distinct key is added. Every read and write locks on the cache itself, so callers on
 * different threads see consistent contents.
 */
package com.android.launcher3;

import android.text.TextUtils;
import android.util.LruCache;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;

public class ColorAllAppsList extends AllAppsList {
    private static final int RECENT_TASK_COUNT = 15;
    private final LruCache<PackageUserKey, ItemInfo> mRecentClickItemInfoCache;

    /* package */
    ColorAllAppsList(IconCache iconCache, AppFilter appFilter) {
        super(iconCache, appFilter);
        mRecentClickItemInfoCache = new LruCache<>(RECENT_TASK_COUNT);
    }

    @Override
    public void addRecentClickedAppInfo(ItemInfo info) {
        // Items with no target component or an empty package name are dropped, so they never enter
        // the cache.
        if (info == null || info.getTargetComponent() == null || TextUtils.isEmpty(info.getTargetComponent().getPackageName())) {
            return;
        }
        synchronized (mRecentClickItemInfoCache) {
            // Putting an existing key replaces the old item and makes that entry the most recently
            // used.
            mRecentClickItemInfoCache.put(PackageUserKey.fromItemInfo(info), info);
        }
    }

    @Override
    public void removeRecentClickedAppInfo(ArrayList<AppInfo> removed) {
        // An empty removal list returns before the lock is taken.
        if (removed.size() == 0) {
            return;
        }

        synchronized (mRecentClickItemInfoCache) {
            for (AppInfo info : removed) {
                mRecentClickItemInfoCache.remove(PackageUserKey.fromItemInfo(info));
            }
        }
    }

    @Override
    protected void clearRecentClickedAppInfo() {
        synchronized (mRecentClickItemInfoCache) {
            mRecentClickItemInfoCache.evictAll();
        }
    }

    @Override
    public ItemInfo getRecentClickedAppInfo(PackageUserKey key) {
        synchronized (mRecentClickItemInfoCache) {
            // Returns null for an unknown key, and a hit counts as a use for eviction order.
            return mRecentClickItemInfoCache.get(key);
        }
    }
}
