/*
 * Holds the launcher's in-memory list of app entries and batches changes to it. Mutators insert
 * into or drop from data, record each affected entry in the added, removed or modified lists, and
 * set a change flag that getAndResetChangeFlag reads and clears. Regular entries must pass the app
 * filter and a component-and-user duplicate check. They then get their title and icon from the
 * icon cache and a section name from an alphabetic index. Promise entries stand in for packages
 * being downloaded, installed or upgraded, and are swapped for real entries as package updates
 * arrive. One optional listener hears removals made through removeApp.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.os.LocaleList;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.AppFilter;
import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.compat.AlphabeticIndexCompat;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.pm.PackageInstallInfo;
import com.android.launcher3.util.FlagOp;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.SafeCloseable;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.NewUpdatedAppsManager;
import com.oppo.launcher.downloadApp.ColorPackageInstallInfo;
import com.oppo.launcher.downloadApp.DownloadAppUtil;
import com.oppo.launcher.downloadApp.DownloadAppsManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

/**
 * The list of apps known to the launcher.
 */
public class AllAppsList {
    /**
     * The total list of applications.
     */
    public final ArrayList<AppInfo> data;

    /**
     * Apps added to {@link #data}.
     */
    public ArrayList<AppInfo> added = new ArrayList<>(DEFAULT_APPLICATIONS_NUMBER);
    /**
     * Entries dropped from data by removeApp, updatePackage, removePackageForHide and the upgrade
     * path; no method of this class clears this list.
     */
    public ArrayList<AppInfo> removed = new ArrayList<>();
    /**
     * Only updateNewUpdatedAppFlag appends here, and it appends a matching entry again on every
     * call, so the same entry can appear more than once.
     */
    public ArrayList<AppInfo> modified = new ArrayList<>();

    /**
     * Must be a ColorAppFilter at runtime: both add overloads cast it and would throw
     * ClassCastException otherwise.
     */
    private AppFilter mAppFilter;
    private IconCache mIconCache;
    /**
     * Set by most mutators and cleared only by getAndResetChangeFlag and clear.
     */
    private boolean mDataChanged = false;

    /**
     * Shared do-nothing listener, so mRemoveListener is never null and removeApp can call it
     * without a check.
     */
    private static final Consumer<AppInfo> NO_OP_CONSUMER = info -> { };
    private Consumer<AppInfo> mRemoveListener = NO_OP_CONSUMER;
    /**
     * Bit set maintained by setFlags; bit 0 is the one read by hasShortcutHostPermission.
     */
    private int mFlags;
    /**
     * Initial capacity for data and added; it does not cap how many entries the lists can hold.
     */
    public static final int DEFAULT_APPLICATIONS_NUMBER = 42;
    private static final String TAG = "AllAppsList";

    public AllAppsList(IconCache iconCache, AppFilter appFilter) {
        data = new ArrayList<>(DEFAULT_APPLICATIONS_NUMBER);
        mIconCache = iconCache;
        mAppFilter = appFilter;
        // Section names use the default locale captured here; clear builds a new index, so a
        // locale change takes effect only after the next clear.
        mIndex = new AlphabeticIndexCompat(LocaleList.getDefault());
    }

    /**
     * Returns whether the data changed since the last time this function was called,
     * and resets the flag.
     */
    public boolean getAndResetChangeFlag() {
        // Read-then-clear: a second call with no mutation in between returns false.
        boolean oldValue = mDataChanged;
        mDataChanged = false;
        return oldValue;
    }

    /**
     * Returns whether the launcher has a shortcut permission.
     */
    public boolean hasShortcutHostPermission() {
        // Bit 0 of the flags marks the shortcut host permission.
        return (mFlags & 1) != 0;
    }

    /**
     * Sets or clears the given flags.
     */
    public void setFlags(int flagMask, boolean enabled) {
        // Example: with mFlags = 0b01, setFlags(0b10, true) gives 0b11, then setFlags(0b01, false)
        // gives 0b10; the change flag is raised even when the bits already had that value.
        if (enabled) {
            mFlags |= flagMask;
        } else {
            mFlags &= ~flagMask;
        }
        mDataChanged = true;
    }

    public int getFlags() {
        return mFlags;
    }

    /**
     * Add the supplied ApplicationInfo objects to the list, and enqueue it into the
     * list to broadcast when notify() is called.
     *
     * If the app is already in the list, doesn't add it.
     */
    public void add(AppInfo info, LauncherActivityInfo activityInfo) {
        // Entries the filter rejects are dropped silently, before any lookup or icon work.
        if (!((ColorAppFilter) mAppFilter).shouldShowApp(info.componentName, info.user)) {
            return;
        }
        // Duplicates are matched by component plus user, so the same activity under another user
        // profile becomes a separate entry.
        if (findAppInfo(info.componentName, info.user) != null) {
            return;
        }
        // A null component or empty package name leaves mIsNewUpdated at whatever value the entry
        // already had.
        if (info.componentName != null) {
            String packageName = info.componentName.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                info.mIsNewUpdated = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(packageName);
            }
        }
        // Title and icon must be loaded first, because the section name is computed from the
        // title.
        mIconCache.getTitleAndIcon(info, activityInfo, true);
        info.sectionName = mIndex.computeSectionName(info.title);
        data.add(info);
        added.add(info);
        mDataChanged = true;
    }

    /**
     * Adds a promise entry only if the package manager has no ApplicationInfo for the package and
     * user, that is, the package is not installed yet. Unlike the other promise paths, the entry
     * is not recorded in added.
     */
    public void addPromiseApp(Context context, PackageInstallInfo info) {
        PackageManagerHelper pmHelper = new PackageManagerHelper(context);
        ApplicationInfo appInfo = pmHelper.getApplicationInfo(info.packageName, info.user, 0);
        if (appInfo == null) {
            PromiseAppInfo promiseAppInfo = new PromiseAppInfo(info);
            mIconCache.getTitleAndIcon(promiseAppInfo, promiseAppInfo.usingLowResIcon());
            promiseAppInfo.sectionName = mIndex.computeSectionName(
                    promiseAppInfo.title);
            data.add(promiseAppInfo);
            mDataChanged = true;
        }
    }

    /**
     * Scans data for a promise entry of the package under the calling process's user, not
     * info.user. State 1 copies progress into level and returns that entry. State 2 removes it
     * through removeApp, so both the removed list and the listener see it. Any other state, or no
     * match, returns null.
     */
    public PromiseAppInfo updatePromiseInstallInfo(PackageInstallInfo info) {
        final UserHandle user = Process.myUserHandle();
        for (int i = 0; i < data.size(); i++) {
            AppInfo applicationInfo = data.get(i);
            ComponentName component = applicationInfo.getTargetComponent();
            // Entries without a target component are skipped rather than dereferenced; non-promise
            // entries of the package fall through the instanceof check below.
            if (component == null || !component.getPackageName().equals(info.packageName)
                    || !applicationInfo.user.equals(user)) {
                continue;
            }
            if (applicationInfo instanceof PromiseAppInfo) {
                PromiseAppInfo promiseApp = (PromiseAppInfo) applicationInfo;
                // State 1: installing
                if (info.state == 1) {
                    promiseApp.level = info.progress;
                    return promiseApp;
                } else if (info.state == 2) {
                    // State 2: installation failed, remove the promise app.
                    removeApp(i);
                }
            }
        }
        return null;
    }

    /**
     * Removes the app at the given index and notifies the remove listener.
     */
    private void removeApp(int i) {
        // ArrayList.remove(int) throws on an out-of-range index rather than returning null, so the
        // null check only guards against null entries stored in data.
        AppInfo appInfo = data.remove(i);
        if (appInfo != null) {
            removed.add(appInfo);
            mDataChanged = true;
            // The listener runs after removed and the flag are updated, and it sees the entry
            // already gone from data.
            mRemoveListener.accept(appInfo);
        }
    }

    /**
     * Adds the app to the list, optionally loading its title and icon.
     */
    public void add(AppInfo info, LauncherActivityInfo activityInfo, boolean loadIcon) {
        // Applies the same filter and duplicate checks as the two-argument add. When loadIcon is
        // false the icon cache is skipped. This overload sets neither sectionName nor the change
        // flag.
        if (!((ColorAppFilter) mAppFilter).shouldShowApp(info.componentName, info.user)) {
            return;
        }
        if (findAppInfo(info.componentName, info.user) != null) {
            return;
        }
        if (info.componentName != null) {
            String packageName = info.componentName.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                info.mIsNewUpdated = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(packageName);
            }
        }
        if (loadIcon) {
            mIconCache.getTitleAndIcon(info, activityInfo, true);
        }

        data.add(info);
        added.add(info);
    }

    /**
     * Removes by equals and touches none of removed, the change flag or the remove listener.
     */
    public void removePromiseApp(AppInfo info) {
        data.remove(info);
    }

    /**
     * Clear all the state.
     */
    public void clear() {
        // Only data is emptied; added, removed, modified and the mFlags bits keep their contents.
        data.clear();
        mDataChanged = false;
        mIndex = new AlphabeticIndexCompat(LocaleList.getDefault());
        clearRecentClickedAppInfo();
    }

    /**
     * Add the icons for the supplied package name.
     */
    public void addPackage(Context context, String packageName, UserHandle user) {
        // Each activity goes through add, so components the filter rejects or that are already
        // present are skipped.
        final LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        final List<LauncherActivityInfo> matches =
                launcherApps.getActivityList(packageName, user);
        for (LauncherActivityInfo info : matches) {
            add(new AppInfo(context, info, user), info);
        }
    }

    /**
     * Remove the apps for the given package and user {@param user}.
     */
    public void removePackage(String packageName, UserHandle user) {
        final List<AppInfo> data = this.data;
        // Walks backwards so that removeApp shifting later elements down never skips an unvisited
        // entry.
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo applicationInfo = data.get(i);
            // Requires every entry to have a non-null componentName, since getPackageName is
            // called on it directly.
            if (applicationInfo.user.equals(user) &&
                    packageName.equals(applicationInfo.componentName.getPackageName())) {
                removeApp(i);
            }
        }
    }

    /**
     * Set the flags for all the matching application in the list
     */
    public void updateDisabledFlags(ItemInfoMatcher matcher, FlagOp op) {
        final List<AppInfo> data = this.data;
        // op maps each matching entry's old runtimeStatusFlags to new ones; the change flag is
        // raised only if at least one entry matches.
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo info = data.get(i);
            if (matcher.matches(info, info.componentName)) {
                info.runtimeStatusFlags = op.apply(info.runtimeStatusFlags);
                mDataChanged = true;
            }
        }
    }

    /**
     * Updates the icon and label of all applications with the given package names.
     */
    public void updateIconsAndLabels(HashSet<String> packages, UserHandle user) {
        for (AppInfo info : data) {
            // Section names are recomputed because a new label can fall under a different letter.
            if (info.user.equals(user) && packages.contains(info.componentName.getPackageName())) {
                mIconCache.updateTitleAndIcon(info);
                info.sectionName = mIndex.computeSectionName(info.title);
                mDataChanged = true;
            }
        }
    }

    /**
     * Updates applications for the given package name
     */
    public void updatePackage(Context context, String packageName, UserHandle user) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        final List<LauncherActivityInfo> apps = launcherApps.getActivityList(packageName, user);

        // getActivityList returns the package's launcher activities for this user; an empty result
        // sends control to the else branch, which removes the package's entries and icon-cache
        // records.
        if (apps.size() > 0) {
            // Component switch applies only when exactly one entry targets the package. A single
            // remaining activity with a new name is then moved onto that entry instead of being
            // removed and re-added. Example: an entry for A exists and the package now lists only
            // B, so the entry's component and intent become B, and the second loop finds and
            // refreshes it under B.
            final ArrayList<AppInfo> existing = findAppInfoByPackageName(packageName, user);
            // Check if we can handle the current update as component name switch
            boolean supportComponentSwitch = existing != null && existing.size() == 1;

            // Find disabled/removed activities and remove them from data and add them
            // to the removed list.
            for (int i = data.size() - 1; i >= 0; i--) {
                final AppInfo applicationInfo = data.get(i);
                if (user.equals(applicationInfo.user) &&
                        packageName.equals(applicationInfo.componentName.getPackageName())) {
                    // An entry whose component is no longer listed is stale.
                    if (!findActivity(apps, applicationInfo.componentName)) {
                        // Rewrites existing.get(0), the one entry found by target package, and
                        // keeps the same object in data.
                        if (apps.size() == 1 && supportComponentSwitch) {
                            AppInfo info = existing.get(0);
                            ComponentName oldComponent = info.componentName;
                            ComponentName newComponent = apps.get(0).getComponentName();

                            info.componentName = newComponent;
                            info.intent.setComponent(newComponent);

                            Log.w(TAG, "Changing launch component: [" + oldComponent + "] -> ["
                                    + newComponent + "]");
                        } else {
                            Log.w(TAG, "Changing shortcut target due to app component name "
                                    + "change.");
                            // Removed directly rather than through removeApp, so the remove
                            // listener is not called on this path.
                            removed.add(applicationInfo);
                            data.remove(i);
                        }
                    }
                }
            }

            // Find updated activities and add them to the list.
            for (LauncherActivityInfo info : apps) {
                // Looked up after the first loop has run, so an entry that was switched there is
                // found under its new component.
                final AppInfo applicationInfo = findAppInfo(info.getComponentName(), user);
                if (DebugLog.ASSERT_DEBUG) {
                    DebugLog.d(TAG, "findAppInfo: applicationInfo: " + applicationInfo);
                }
                // Upgrading entries are replaced by new ones; other existing entries are updated in place.
                if (applicationInfo == null) {
                    add(new AppInfo(context, info, user), info);
                } else if (applicationInfo.mInstallState.isUpgradingType()) {
                    removed.add(applicationInfo);
                    data.remove(applicationInfo);
                    AppInfo appInfo = new AppInfo(context, info, user);
                    appInfo.mIsNewUpdated = applicationInfo.mIsNewUpdated;
                    add(appInfo, info);
                } else {
                    // Any other existing entry is refreshed in place, so the same object stays in
                    // data.
                    mIconCache.getTitleAndIcon(applicationInfo, info, true);
                    applicationInfo.sectionName = mIndex.computeSectionName(applicationInfo.title);
                    mDataChanged = true;
                }
            }
        } else {
            // Remove all data for this package.
            for (int i = data.size() - 1; i >= 0; i--) {
                final AppInfo applicationInfo = data.get(i);

                if (user.equals(applicationInfo.user) &&
                        packageName.equals(applicationInfo.componentName.getPackageName())) {
                    // The icon-cache record for the component is dropped along with the entry.
                    mIconCache.remove(applicationInfo.componentName, user);
                    removeApp(i);
                }
            }
        }
    }

    /**
     * Linear scan comparing ComponentName with equals; returns false for an empty list.
     */
    public static boolean findActivity(List<LauncherActivityInfo> apps,
            ComponentName component) {
        for (LauncherActivityInfo info : apps) {
            if (info.getComponentName().equals(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the {@link AppInfo} object for the provided component name, null if not found
     */
    private AppInfo findAppInfo(ComponentName component, UserHandle user) {
        // equals is called on the argument, so component must be non-null, while entries with a
        // null component simply fail to match.
        for (AppInfo info : data) {
            if (component.equals(info.componentName) && user.equals(info.user)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns a copy of list of all the apps
     */
    public AppInfo[] copyData() {
        // toArray gives a fresh array of the same entry objects, so sorting it leaves the order of
        // data unchanged.
        AppInfo[] result = data.toArray(AppInfo.EMPTY_ARRAY);
        Arrays.sort(result, AppInfo.COMPONENT_KEY_COMPARATOR);
        return result;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one. Closing any returned
     * handle restores the no-op listener, including a handle returned before a later call.
     */
    public SafeCloseable trackRemoves(final Consumer<AppInfo> removeListener) {
        mRemoveListener = removeListener;
        return () -> mRemoveListener = NO_OP_CONSUMER;
    }

    /**
     * The recent-click hooks below do nothing in this class, and getRecentClickedAppInfo always
     * returns null.
     */
    protected void clearRecentClickedAppInfo() {
    }

    public void addRecentClickedAppInfo(ItemInfo info) {
    }

    public ItemInfo getRecentClickedAppInfo(PackageUserKey key) {
        return null;
    }

    public void removeRecentClickedAppInfo(ArrayList<AppInfo> removedApps) {
    }

    /**
     * Removes every entry of the package for the given user through the iterator, which avoids
     * ConcurrentModificationException. Entries go to removed, but the remove listener is not
     * called.
     */
    public synchronized void removePackageForHide(
            String notificationItem, UserHandle user) {
        if (TextUtils.isEmpty(notificationItem)) {
            return;
        }
        DebugLog.debug(TAG, "removePackageForHide: " + notificationItem + " is protected.");
        // Remove all data for this package.
        AppInfo applicationInfo;
        String packageName;
        Iterator<AppInfo> it = data.iterator();
        while (it.hasNext()) {
            applicationInfo = it.next();
            // Null entries and entries without a component are skipped.
            if ((null == applicationInfo) || (null == applicationInfo.componentName)) {
                continue;
            }
            packageName = applicationInfo.componentName.getPackageName();
            if (applicationInfo.user.equals(user) && notificationItem.equals(packageName)) {
                removed.add(applicationInfo);
                mDataChanged = true;
                it.remove();
            }
        }
    }

    /**
     * Builds a promise entry only when the package is not installed for the calling process's
     * user. Returns the entry, or null when the package already exists.
     */
    public PromiseAppInfo addPromiseApp(Context context, ColorPackageInstallInfo installInfo) {
        ApplicationInfo appInfo = new PackageManagerHelper(context)
                .getApplicationInfo(installInfo.mPackageName, Process.myUserHandle(), 0);
        if (appInfo == null) {
            Bitmap icon = null;
            PromiseAppInfo promiseAppInfo =
                    PromiseAppInfo.from(installInfo);
            // Icon sources are tried in order: the stored icon path when it is non-empty, then the
            // icon carried by installInfo. If neither yields a bitmap, the path is loaded once
            // more.
            if (!TextUtils.isEmpty(promiseAppInfo.mIconPath)) {
                icon = DownloadAppUtil.loadIconFromIconPath(context, promiseAppInfo.mIconPath, true);
            } else if (installInfo.mIcon != null) {
                icon = installInfo.mIcon;
            }
            if (icon != null) {
                promiseAppInfo.bitmap = BitmapInfo.fromBitmap(icon);
            } else {
                promiseAppInfo.bitmap = BitmapInfo
                        .fromBitmap(DownloadAppUtil.loadIconFromIconPath(context, promiseAppInfo.mIconPath, true));
            }
            data.add(promiseAppInfo);
            added.add(promiseAppInfo);
            mDataChanged = true;
            return promiseAppInfo;
        }
        return null;
    }

    /**
     * Creates a promise entry only when the package is already installed for user, to stand for it
     * during an update; returns null otherwise. The title from installInfo is set before the icon
     * cache is consulted.
     */
    public PromiseAppInfo addPromiseAppForUpdatingApp(Context context,
                                                      ColorPackageInstallInfo installInfo,
                                                      UserHandle user) {
        PackageManagerHelper pmHelper = new PackageManagerHelper(context);
        ApplicationInfo appInfo = pmHelper.getApplicationInfo(installInfo.mPackageName, user, 0);
        PromiseAppInfo promiseAppInfo = null;
        if (appInfo != null) {
            promiseAppInfo = PromiseAppInfo.from(installInfo);
            promiseAppInfo.user = user;
            promiseAppInfo.title = installInfo.mTitle;
            mIconCache.getTitleAndIcon(promiseAppInfo, promiseAppInfo.usingLowResIcon());
            data.add(promiseAppInfo);
            added.add(promiseAppInfo);
            mDataChanged = true;
        }
        return promiseAppInfo;
    }

    /**
     * Only an upgrading promise replaces an entry. Scanning from the end, the first entry with the
     * same component and user lends its bitmap and is removed from both data and
     * originWorkspaceItems. The promise is then appended in every case, and originWorkspaceItems
     * is re-sorted with comparator.
     */
    public void tryToReplaceAppInfoWithPromiseAppInfo(PromiseAppInfo promiseAppInfo,
                                                      List<ItemInfo> originWorkspaceItems, Comparator comparator) {
        // For an upgrading promise app, remove the existing entry with the same component and
        // user so only one entry is shown.
        ListIterator<AppInfo> iter = data.listIterator(data.size());
        while (iter.hasPrevious()) {
            AppInfo appInfo = iter.previous();
            if (promiseAppInfo.mInstallState.isUpgradingType()
                    && appInfo.componentName.equals(promiseAppInfo.componentName)
                    && appInfo.user.equals(promiseAppInfo.user)) {
                DebugLog.d(TAG, "tryToReplaceAppInfoWithPromiseAppInfo remove info = " + appInfo);
                // Reuse the icon of the replaced entry.
                promiseAppInfo.bitmap = appInfo.bitmap;
                iter.remove();
                originWorkspaceItems.remove(appInfo);
                break;
            }
        }
        data.add(promiseAppInfo);
        originWorkspaceItems.add(promiseAppInfo);
        Collections.sort(originWorkspaceItems, comparator);
    }

    /**
     * The parameter added shadows the field. Promise entries created here go into the caller's
     * list, and the field is cleared after each addPromiseApp so it does not keep them.
     */
    public void addExtraPromissAppInfo(Context context, ArrayList<AppInfo> added) {
        DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);
        ArrayList<ColorPackageInstallInfo> installInfos = downloadAppsManager.getDownloadApps();
        if (installInfos == null || installInfos.isEmpty()) {
            DebugLog.debugLoader("AllAppsList", "addExtraPromissAppInfo: No download apps.");
            return;
        }

        HashMap<String, ColorPackageInstallInfo> packages = new HashMap<>();
        for (ColorPackageInstallInfo installInfo : installInfos) {
            // Downloads still in an installing state are dropped from the manager and get no
            // promise entry.
            if (installInfo.mState.isInstallingState()) {
                downloadAppsManager.removePackage(installInfo.mPackageName);
                continue;
            }
            boolean hasLoaded = false;
            for (AppInfo appInfo : data) {
                // A download counts as loaded when some entry's target component equals its
                // component; such packages are collected and passed to notifyDownloadAppsUpdated
                // at the end.
                if (installInfo.mComponentName != null
                        && installInfo.mComponentName.equals(appInfo.getTargetComponent())) {
                    hasLoaded = true;
                    packages.put(installInfo.mPackageName, installInfo);
                    break;
                }
            }
            DebugLog.d(TAG, "addExtraPromissAppInfo: hasLoaded: " + hasLoaded + ", installInfo" + installInfo);
            if (!hasLoaded) {
                // Add a promise app info when app has not been installed or updated.
                PromiseAppInfo promiseAppInfo = addPromiseApp(context, installInfo);
                this.added.clear();
                DebugLog.d(TAG, "addExtraPromissAppInfo promiseAppInfo" + promiseAppInfo);
                if (promiseAppInfo != null) {
                    added.add(promiseAppInfo);
                }
            }
        }
        downloadAppsManager.notifyDownloadAppsUpdated(packages);
        DebugLog.d(TAG, "addExtraPromissAppInfo end");
    }

    /**
     * Applies to every user's entries of the package and appends each match to modified.
     */
    public synchronized void updateNewUpdatedAppFlag(String packageName, boolean isNewUpdatedApp) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        DebugLog.d(TAG, "updateNewUpdatedAppFlag packageName = " + packageName);
        for (AppInfo info : data) {
            if ((null != info) && (null != info.componentName)) {
                if (packageName.equals(info.componentName.getPackageName())) {
                    info.mIsNewUpdated = isNewUpdatedApp;
                    modified.add(info);
                }
            }
        }
    }

    /**
     * Returns null for an empty name; otherwise returns a possibly empty list of the user's
     * entries whose target package matches.
     */
    public ArrayList<AppInfo> findAppInfoByPackageName(String packageName, UserHandle user) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        ArrayList<AppInfo> existing = new ArrayList<>();
        for (AppInfo app : data) {
            // An entry without a target component maps to an empty package, which never equals the
            // non-empty packageName.
            String targetPackage = app.getTargetComponent() == null ? "" :
                    app.getTargetComponent().getPackageName();
            if (app.user.equals(user) && targetPackage.equals(packageName)) {
                existing.add(app);
            }
        }
        return existing;
    }

    /**
     * Written only by the constructor and clear.
     */
    private AlphabeticIndexCompat mIndex;

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + "=== dump AllAppsList.data start===");
        for (AppInfo app : data) {
            writer.println(prefix + "app = " + app);
        }
        writer.println(prefix + "=== dump AllAppsList.data end===");
    }

    /**
     * Returns the live index; clear later replaces the field, so a caller holding the old index
     * keeps the old locale.
     */
    public AlphabeticIndexCompat getAlphabeticIndex() {
        return mIndex;
    }
}
