/*
 * Handles a user-unlock event on the model side: it queues the onUserUnlocked callback, then walks
 * every user profile to reconcile deep-shortcut items on the workspace with the pinned shortcuts
 * the shortcut manager reports, and finally re-checks bound app widgets against their providers.
 * Shortcut items are refreshed and re-enabled, marked disabled for a locked user, or deleted when
 * no longer pinned, and each profile's shortcut counts are rebuilt. Widgets with a found provider
 * get status flags cleared and are rebound, while the others are deleted unless both restore flags
 * are set. execute stores the all-apps list that the per-profile step reads, so it must run first.
 */
package com.android.launcher3.model;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.icons.LauncherIcons;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.appwidget.GlobalSearchWidgetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ColorUserUnlockedTask extends BaseModelUpdateTask {
    private static final String TAG = "ColorUserUnlockedTask";

    /**
     * User whose unlock created this task; only the unlock callback and the global search check
     * use it, while shortcuts are refreshed for every profile.
     */
    private UserHandle mUser;
    /**
     * Stored by execute so updateDeepShortcutAsUser can set its flags; it is null until execute
     * runs.
     */
    private AllAppsList mBgAllAppsList;

    public ColorUserUnlockedTask(UserHandle user) {
        mUser = user;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel,
                        AllAppsList apps) {
        mBgAllAppsList = apps;

        notifyUserUnlocked();

        Context context = app.getContext();
        DeepShortcutManager shortcutManager = DeepShortcutManager.getInstance(context);
        UserCache userCache = UserCache.INSTANCE.get(context);
        // This value is only logged, because each profile checks its own unlock state below.
        boolean isUnlocked = userCache.isUserUnlocked(mUser);
        DebugLog.d(TAG, "user = " + mUser + ", isUnlocked = " + isUnlocked);

        // Every profile, not only mUser, is refreshed, so one unlock also refreshes shortcut state
        // for the other profiles.
        final List<UserHandle> userProfiles = UserCache.INSTANCE.get(context).getUserProfiles();
        for (final UserHandle user : userProfiles) {
            updateDeepShortcutAsUser(context, dataModel, userCache, shortcutManager, user);
        }

        updateWidget(context, app, dataModel);

        //check and add Globalsearch widget
        GlobalSearchWidgetHelper.getInstance(context)
                .checkAndAddGlobalSearch(mUser);
    }

    private void notifyUserUnlocked() {
        scheduleCallbackTask(callbacks -> callbacks.onUserUnlocked(mUser));
    }

    private void updateDeepShortcutAsUser(Context context, BgDataModel dataModel,
                                          UserCache userCache, DeepShortcutManager sm, UserHandle user) {
        HashMap<ShortcutKey, ShortcutInfo> pinnedShortcutMaps = new HashMap<>();
        boolean isUnlocked = userCache.isUserUnlocked(user);
        if (isUnlocked) {
            // Query for the set of pinned shortcuts
            List<ShortcutInfo> pinnedShortcuts = sm.queryForPinnedShortcuts(null, user);

            // A failed query is treated as still locked, so items are marked disabled instead of
            // deleted; otherwise the empty map would make every shortcut of this profile look
            // unpinned.
            if (sm.wasLastCallSuccess()) {
                for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
                    pinnedShortcutMaps.put(ShortcutKey.fromInfo(shortcutInfo), shortcutInfo);
                }
            } else {
                DebugLog.w(TAG, "last call fail, set unlocked to false!");
                isUnlocked = false;
            }
        }

        DebugLog.d(TAG, "updateDeepShortcutAsUser -- pinnedShortcutMaps = "
                + pinnedShortcutMaps.size() + ", user = " + user);

        // Update the workspace to reflect the changes to updated shortcuts residing on it.
        ArrayList<WorkspaceItemInfo> updatedWorkspaceItems = new ArrayList<>();
        HashSet<ShortcutKey> removedKeys = new HashSet<>();
        for (ItemInfo info : dataModel.itemsIdMap) {
            if (info.itemType != LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT || !user.equals(info.user)) {
                continue;
            }
            // The cast relies on every deep shortcut item being a WorkspaceItemInfo.
            WorkspaceItemInfo si = (WorkspaceItemInfo) info;
            // Example: unlocked with 3 shortcut items of which 2 are pinned gives 2 refreshed
            // items and 1 key in removedKeys; locked gives 3 items flagged as disabled.
            if (isUnlocked) {
                ShortcutKey shortcutKey = ShortcutKey.fromItemInfo(si);
                ShortcutInfo pinnedShortcut = pinnedShortcutMaps.get(shortcutKey);
                if (pinnedShortcut == null) {
                    removedKeys.add(shortcutKey);
                    continue;
                }
                // The locked-user flag is cleared before the refresh so the rebound item shows as
                // enabled.
                si.runtimeStatusFlags &= ~ItemInfoWithIcon.FLAG_DISABLED_LOCKED_USER;
                // Update the workspace item info.
                si.updateFromDeepShortcutInfo(pinnedShortcut, context);
                // A LauncherIcons instance is obtained for each item and recycled right after its
                // icon is built.
                LauncherIcons li = LauncherIcons.obtain(context);
                si.bitmap = li.createShortcutIcon(pinnedShortcut, /* badged */ true,
                        () -> si);
                li.recycle();
            } else {
                si.runtimeStatusFlags |= ItemInfoWithIcon.FLAG_DISABLED_LOCKED_USER;
            }
            // Items from both branches are collected, so every kept item of this profile is
            // rebound in one call.
            updatedWorkspaceItems.add(si);
        }
        bindUpdatedWorkspaceItems(updatedWorkspaceItems);

        // Deletion is batched after the loop, not done while iterating itemsIdMap.
        if (!removedKeys.isEmpty()) {
            deleteAndBindComponentsRemoved(ItemInfoMatcher.ofShortcutKeys(removedKeys));
        }

        // Clear this user's shortcut counts; they are rebuilt below when unlocked.
        for (Iterator<ComponentKey> it = dataModel.deepShortcutMap.keySet().iterator();
             it.hasNext(); ) {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the key set.
            ComponentKey next = it.next();
            if (next.user.equals(user)) {
                it.remove();
            }
        }

        // flag 1: has shortcut permission
        mBgAllAppsList.setFlags(1,
                sm.hasHostPermission());
        DebugLog.d(TAG, "data mode short permission = " + sm.hasHostPermission() + ", user = " + user);
        // When the profile is locked or the query failed, its counts stay cleared and
        // bindDeepShortcuts binds the map without them.
        if (isUnlocked) {
            // Add new active shortcuts
            dataModel.updateDeepShortcutCounts(null, user,
                    sm.queryForAllShortcuts(user));
        }
        bindDeepShortcuts(dataModel);
    }

    private void updateWidget(Context context, LauncherAppState app, BgDataModel dataModel) {
        dataModel.widgetsModel.update(app, null);
        bindUpdatedWidgets(dataModel);

        DebugLog.d(TAG, "updateWidget, dataModel appWidgets size = " + dataModel.appWidgets.size());

        ArrayList<LauncherAppWidgetInfo> updateList = new ArrayList<>();
        ArrayList<LauncherAppWidgetInfo> removeList = new ArrayList<>();

        WidgetManagerHelper widgetManagerHelper = new WidgetManagerHelper(app.getContext());

        // Captured before the loop, because the check below must reflect the state before any
        // widget is deleted.
        final boolean hasNoWidgetBeforeUpdate = dataModel.appWidgets.isEmpty();

        for (LauncherAppWidgetInfo appWidget : dataModel.appWidgets) {
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.d(TAG, "updateWidget, appWidget = " + appWidget);
            }

            // A provider was found, so the widget is kept and rebound only when clearing a flag
            // changed it.
            if (widgetManagerHelper.findProvider(appWidget.providerName, appWidget.user) != null) {
                boolean needUpdate = false;
                if (appWidget.hasRuntimeFlag(1)) {
                    appWidget.runtimeStatusFlags &= ~1;
                    needUpdate = true;
                }
                if (appWidget.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY)) {
                    appWidget.restoreStatus &= ~LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY;
                    needUpdate = true;
                }

                if (needUpdate) {
                    updateList.add(appWidget);
                }
            } else {
                // Without a provider, a widget with both restore flags is kept and rebound; any
                // other widget is deleted.
                if (appWidget.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY)
                        && appWidget.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_ID_NOT_VALID)) {
                    DebugLog.w(TAG, "updateWidget, widget maybe a auto install widget, can't delete it! " + appWidget);
                    updateList.add(appWidget);
                } else {
                    removeList.add(appWidget);
                }
            }
        }

        DebugLog.d(TAG, "updateWidget, updateWidget, update size = "
                + updateList.size() + ", remove size = " + removeList.size());

        if (!removeList.isEmpty()) {
            deleteAndBindComponentsRemoved(ofAppWidgetInfo(removeList));
        }

        // With no widgets before the update, query the installed providers.
        if (hasNoWidgetBeforeUpdate) {
            AppWidgetManager.getInstance(context).
                    getInstalledProvidersForProfile(android.os.Process.myUserHandle());
            DebugLog.d(TAG, "updateWidget, getInstalledProvidersForProfile when no widget");
        }

        // The list passed here holds both the widgets whose flags were cleared and those kept
        // despite a missing provider.
        scheduleCallbackTask(callbacks -> callbacks.rebindWidgetsWhenUserUnlocked(updateList));
    }

    private static ItemInfoMatcher ofAppWidgetInfo(List<LauncherAppWidgetInfo> infos) {
        // The component name is ignored; an item matches when the list contains it, which uses the
        // item's equals.
        return (itemInfo, cn) -> infos.contains(itemInfo);
    }
}
