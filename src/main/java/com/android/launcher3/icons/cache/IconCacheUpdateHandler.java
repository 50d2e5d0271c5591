package com.android.launcher3.icons.cache;

import android.os.UserHandle;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.util.Executors;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Refreshes the icon cache's entries of the given objects on the model thread, and tells which
 * packages got new entries.
 */
public class IconCacheUpdateHandler {

    private final IconCache mIconCache;
    private final HashSet<String> mPackagesToIgnore = new HashSet<>();
    private boolean mFinished;

    public IconCacheUpdateHandler(IconCache cache) {
        mIconCache = cache;
    }

    /** Packages whose entries are left as they are. */
    public void setPackagesToIgnore(HashSet<String> packages) {
        mPackagesToIgnore.clear();
        mPackagesToIgnore.addAll(packages);
    }

    /**
     * Reloads the entries of the objects, then calls the callback once per user with the packages
     * that were reloaded.
     */
    public <T> void updateIcons(List<T> objects, CachingLogic<T> cachingLogic,
            OnUpdateCallback onUpdateCallback) {
        final List<T> toUpdate = new java.util.ArrayList<>(objects);
        Executors.MODEL_EXECUTOR.execute(() -> {
            if (mFinished) {
                return;
            }
            HashMap<UserHandle, HashSet<String>> updated = new HashMap<>();
            for (T object : toUpdate) {
                String pkg = cachingLogic.getComponent(object).getPackageName();
                if (mPackagesToIgnore.contains(pkg)) {
                    continue;
                }
                mIconCache.addIconToCacheForUpdate(object, cachingLogic);
                updated.computeIfAbsent(cachingLogic.getUser(object), u -> new HashSet<>())
                        .add(pkg);
            }
            for (UserHandle user : updated.keySet()) {
                onUpdateCallback.onPackageIconsUpdated(updated.get(user), user);
            }
        });
    }

    /** Ends the update: later updateIcons calls do nothing. */
    public void finish() {
        Executors.MODEL_EXECUTOR.execute(() -> mFinished = true);
    }

    /** Told which packages of a user got new entries. */
    public interface OnUpdateCallback {
        void onPackageIconsUpdated(HashSet<String> updatedPackages, UserHandle user);
    }
}
