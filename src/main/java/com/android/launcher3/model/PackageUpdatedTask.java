/*
 * Applies one package or user change to the launcher model in three stages. First the switch
 * updates the all-apps list for each package: it adds, updates or removes the package, changes
 * disabled flags, or sets the new/updated mark, and chooses a FlagOp. Next the apps list's added,
 * modified and removed buffers are drained and bound to the callbacks. Then, holding the data
 * model's lock, the user's workspace shortcuts get new intents, icons, marks or flags, and the
 * changed ones are bound and, for an add or update, written back. Last, removed or hidden packages
 * have their items deleted, and widgets are refreshed for the process's own user.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.FlagOp;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.PackageManagerHelper;
import com.oppo.launcher.downloadApp.DownloadAppsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Handles updates due to changes in package manager (app installed/updated/removed)
 * or when a user availability changes. The apps are updated in all apps, and the workspace items
 * of the packages get their new icons and labels, or are removed.
 */
public class PackageUpdatedTask extends BaseModelUpdateTask {

    private static final String TAG = "PackageUpdatedTask";

    /**
     * Op codes for the constructor. A value with no case, OP_NONE included, leaves flagOp as
     * NO_OP, so execute only binds whatever the apps list's buffers already hold and may refresh
     * widgets.
     */
    public static final int OP_NONE = 0;
    public static final int OP_ADD = 1;
    public static final int OP_UPDATE = 2;
    public static final int OP_REMOVE = 3; // uninstalled
    public static final int OP_UNAVAILABLE = 4; // external media unmounted
    public static final int OP_SUSPEND = 5; // package suspended
    public static final int OP_UNSUSPEND = 6; // package unsuspended
    public static final int OP_USER_AVAILABILITY_CHANGE = 7; // user available/unavailable
    /** The privacy settings hid the apps: they leave the launcher until they are shown again. */
    public static final int OP_HIDE_PROTECTED = 14;
    /** The apps' "new or updated" marks were cleared (the user opened them). */
    public static final int OP_REMOVE_NEW_UPDATED = 15;
    /** The apps were marked as new or updated. */
    public static final int OP_ADD_NEW_UPDATED = 16;
    /** The game space hid the game icons: they leave the launcher until they are shown again. */
    public static final int OP_HIDE_GAME = 17;

    private final int mOp;
    private final UserHandle mUser;
    private final String[] mPackages;

    /**
     * The packages array is kept as given and read by execute. A package listed twice is handled
     * twice in the per-package loops but counts once in packageSet and the matchers.
     */
    public PackageUpdatedTask(int op, UserHandle user, String... packages) {
        mOp = op;
        mUser = user;
        mPackages = packages;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList appsList) {
        final Context context = app.getContext();
        final IconCache iconCache = app.getIconCache();

        final String[] packages = mPackages;
        final int N = packages.length;
        // Stays NO_OP unless a case below sets it. A non-NO_OP value is one of the triggers for
        // the walk over workspace items.
        FlagOp flagOp = FlagOp.NO_OP;
        final HashSet<String> packageSet = new HashSet<>(Arrays.asList(packages));
        // Used by the suspend cases. The user-availability case swaps it for a matcher that covers
        // every package of the user.
        ItemInfoMatcher matcher = ItemInfoMatcher.ofPackages(packageSet, mUser);
        switch (mOp) {
            case OP_ADD: {
                for (int i = 0; i < N; i++) {
                    // The cached icons are dropped before the package is re-read, so the apps list
                    // and later getTitleAndIcon calls load fresh ones rather than the old entries.
                    iconCache.removeIconsForPkg(packages[i], mUser);
                    appsList.addPackage(context, packages[i], mUser);
                }
                flagOp = FlagOp.removeFlag(ItemInfoWithIcon.FLAG_DISABLED_NOT_AVAILABLE);
                break;
            }
            case OP_UPDATE:
                for (int i = 0; i < N; i++) {
                    iconCache.removeIconsForPkg(packages[i], mUser);
                    appsList.updatePackage(context, packages[i], mUser);
                }
                // Since package was just updated, the target must be available now.
                flagOp = FlagOp.removeFlag(ItemInfoWithIcon.FLAG_DISABLED_NOT_AVAILABLE);
                break;
            // Only an uninstall clears the icon cache. It then falls through to the hide and
            // unavailable cases, which keep cached icons but take the apps out of the list and
            // mark workspace items unavailable.
            case OP_REMOVE: {
                for (int i = 0; i < N; i++) {
                    iconCache.removeIconsForPkg(packages[i], mUser);
                }
                // Fall through
            }
            case OP_HIDE_PROTECTED:
            case OP_HIDE_GAME:
            case OP_UNAVAILABLE:
                for (int i = 0; i < N; i++) {
                    appsList.removePackage(packages[i], mUser);
                }
                flagOp = FlagOp.addFlag(ItemInfoWithIcon.FLAG_DISABLED_NOT_AVAILABLE);
                break;
            case OP_SUSPEND:
            case OP_UNSUSPEND:
                flagOp = mOp == OP_SUSPEND
                        ? FlagOp.addFlag(ItemInfoWithIcon.FLAG_DISABLED_SUSPENDED)
                        : FlagOp.removeFlag(ItemInfoWithIcon.FLAG_DISABLED_SUSPENDED);
                // Suspension only changes flags. Nothing leaves the apps list, so the suspended
                // apps reach the callbacks through the modified buffer, not through removedApps.
                appsList.updateDisabledFlags(matcher, flagOp);
                break;
            case OP_USER_AVAILABILITY_CHANGE: {
                UserManager um = context.getSystemService(UserManager.class);
                // Quiet mode on means the work profile is paused: every item of that user gets the
                // quiet-user flag, and it is cleared again when the profile is resumed.
                flagOp = um.isQuietModeEnabled(mUser)
                        ? FlagOp.addFlag(ItemInfoWithIcon.FLAG_DISABLED_QUIET_USER)
                        : FlagOp.removeFlag(ItemInfoWithIcon.FLAG_DISABLED_QUIET_USER);
                // We want to update all packages for this user.
                matcher = ItemInfoMatcher.ofUser(mUser);
                appsList.updateDisabledFlags(matcher, flagOp);
                break;
            }
            case OP_REMOVE_NEW_UPDATED:
            case OP_ADD_NEW_UPDATED:
                for (int i = 0; i < N; i++) {
                    // flagOp stays NO_OP here, but these two ops are named again in the condition
                    // that starts the workspace walk, so shortcuts still get the mark.
                    appsList.updateNewUpdatedAppFlag(packages[i], mOp == OP_ADD_NEW_UPDATED);
                }
                break;
            default:
                break;
        }

        // The apps list collects changes in shared buffers. Clearing them after the copy stops a
        // later task from binding the same apps again. For example, an update of one package with
        // two launchable activities leaves both in modified, and they are bound together in one
        // call.
        final ArrayList<AppInfo> addedOrModified = new ArrayList<>();
        addedOrModified.addAll(appsList.added);
        appsList.added.clear();
        addedOrModified.addAll(appsList.modified);
        appsList.modified.clear();

        // The copy is taken before the clear so that the scheduled callback keeps its own list.
        final ArrayList<AppInfo> removedApps = new ArrayList<>(appsList.removed);
        appsList.removed.clear();

        if (!addedOrModified.isEmpty()) {
            scheduleCallbackTask(c -> c.bindAppsAddedOrUpdated(addedOrModified));
        }
        if (mOp == OP_ADD) {
            // The new apps are offered to the workspace: the launcher places them when its mode
            // adds new apps there.
            final ArrayList<AppInfo> added = new ArrayList<>();
            // Only apps whose package is in this task's set are offered to the workspace. Anything
            // else left in the buffers is bound as added or updated but is not placed.
            for (AppInfo info : addedOrModified) {
                if (packageSet.contains(info.componentName.getPackageName())) {
                    added.add(info);
                }
            }
            if (!added.isEmpty()) {
                scheduleCallbackTask(c -> c.bindAppsAddedToWorkspace(added));
            }
        }

        // Update shortcut infos
        if (mOp == OP_ADD || flagOp != FlagOp.NO_OP || mOp == OP_REMOVE_NEW_UPDATED
                || mOp == OP_ADD_NEW_UPDATED) {
            final ArrayList<WorkspaceItemInfo> updatedWorkspaceItems = new ArrayList<>();
            // The lock keeps itemsIdMap from changing while it is iterated and while the
            // shortcuts' fields are changed.
            synchronized (dataModel) {
                for (ItemInfo info : dataModel.itemsIdMap) {
                    if (info instanceof WorkspaceItemInfo && mUser.equals(info.user)) {
                        WorkspaceItemInfo si = (WorkspaceItemInfo) info;
                        ComponentName cn = si.getTargetComponent();
                        // Shortcuts with no target component are skipped. For a user availability
                        // change, every shortcut of the user is kept whatever its package,
                        // matching the user-wide matcher above.
                        if (cn == null || (mOp != OP_USER_AVAILABILITY_CHANGE
                                && !packageSet.contains(cn.getPackageName()))) {
                            continue;
                        }
                        boolean infoUpdated = false;
                        if (mOp == OP_REMOVE_NEW_UPDATED || mOp == OP_ADD_NEW_UPDATED) {
                            si.mIsNewUpdated = mOp == OP_ADD_NEW_UPDATED;
                            infoUpdated = true;
                        } else if (mOp == OP_ADD || mOp == OP_UPDATE) {
                            if (si.itemType == Favorites.ITEM_TYPE_APPLICATION) {
                                // A promise item is a placeholder for an app that is still being
                                // installed. It takes the app's launch intent only when one
                                // resolves, and only then is the package removed from the download
                                // manager.
                                if (si.isPromise()) {
                                    // A placeholder takes the launch activity of the app that
                                    // has come; the app's download is done.
                                    Intent launchIntent = new PackageManagerHelper(context)
                                            .getAppLaunchIntent(cn.getPackageName(), mUser);
                                    if (launchIntent != null) {
                                        si.intent = launchIntent;
                                        DownloadAppsManager.getInstance(context)
                                                .removePackage(cn.getPackageName());
                                    }
                                }
                                Intent intent = si.getIntent();
                                LauncherActivityInfo activity = context
                                        .getSystemService(LauncherApps.class)
                                        .resolveActivity(intent, mUser);
                                // If the intent resolves to no activity, the title and icon stay
                                // as they are, and only a flag change below can mark the item as
                                // updated.
                                if (activity != null) {
                                    iconCache.getTitleAndIcon(si, activity, si.usingLowResIcon());
                                    // The app is there: it is no longer a placeholder.
                                    si.status = WorkspaceItemInfo.DEFAULT;
                                    si.mInstallState.markInstalled();
                                    infoUpdated = true;
                                }
                            }
                        }
                        // An item is rebound only when something really changed. For example,
                        // OP_UNAVAILABLE on a shortcut that already has
                        // FLAG_DISABLED_NOT_AVAILABLE leaves the flags equal, so it is skipped.
                        int oldRuntimeFlags = si.runtimeStatusFlags;
                        si.runtimeStatusFlags = flagOp.apply(si.runtimeStatusFlags);
                        if (infoUpdated || si.runtimeStatusFlags != oldRuntimeFlags) {
                            updatedWorkspaceItems.add(si);
                        }
                    }
                }
            }
            // Called even when the list is empty.
            bindUpdatedWorkspaceItems(updatedWorkspaceItems);
            // Only add and update write rows, because their intent, title, icon and status are
            // stored. Flag changes and new/updated marks stay in memory.
            if (mOp == OP_ADD || mOp == OP_UPDATE) {
                for (WorkspaceItemInfo si : updatedWorkspaceItems) {
                    getModelWriter().updateItemInDatabase(si);
                }
            }
        }

        final HashSet<String> removedPackages = new HashSet<>();
        // OP_UNAVAILABLE is left out, so items on unmounted media stay on the workspace, only
        // flagged unavailable.
        if (mOp == OP_REMOVE || mOp == OP_HIDE_PROTECTED || mOp == OP_HIDE_GAME) {
            // Mark all packages in the broadcast to be removed
            removedPackages.addAll(packageSet);
        }
        if (!removedPackages.isEmpty()) {
            ItemInfoMatcher removeMatch = ItemInfoMatcher.ofPackages(removedPackages, mUser);
            // Removes the matching items from the model and the database and tells the callbacks
            // which components went away.
            deleteAndBindComponentsRemoved(removeMatch);
        }

        if (!removedApps.isEmpty()) {
            scheduleCallbackTask(c -> c.bindAppInfosRemoved(removedApps));
        }

        // Widgets are refreshed only for the process's own user, and not for the two mark-only
        // ops, which leave packages unchanged.
        if (Process.myUserHandle().equals(mUser) && mOp != OP_REMOVE_NEW_UPDATED
                && mOp != OP_ADD_NEW_UPDATED) {
            // The widgets of the packages may have changed too.
            dataModel.widgetsModel.update(app, null);
            bindUpdatedWidgets(dataModel);
        }
        // The counts come from the drained buffers, so they can include apps that were buffered by
        // earlier calls.
        Log.d(TAG, "op=" + mOp + " packages=" + Arrays.toString(packages)
                + " added/updated=" + addedOrModified.size() + " removed=" + removedApps.size());
    }
}
