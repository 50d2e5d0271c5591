package com.android.launcher3.model;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.MutableInt;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.ViewOnDrawExecutor;
import com.android.launcher3.widget.WidgetListRowEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All the data that the loader reads from the database and the package manager, kept in the
 * background thread. Access is synchronized on the instance.
 */
public class BgDataModel {

    private static final String TAG = "BgDataModel";

    /** Map of all the ItemInfos (shortcuts, folders, and widgets) created by the loader. */
    public final IntSparseArrayMap<ItemInfo> itemsIdMap = new IntSparseArrayMap<>();

    /** The apps, shortcuts and folders on the workspace and hotseat (not in folders). */
    public final ArrayList<ItemInfo> workspaceItems = new ArrayList<>();

    /** All the widgets on the workspace. */
    public final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<>();

    /** All the folders, by id. */
    public final IntSparseArrayMap<FolderInfo> folders = new IntSparseArrayMap<>();

    /** The ids of the workspace pages, in their order. */
    public final IntArray workspaceScreens = new IntArray();

    /** How many workspace items pin each deep shortcut. */
    public final Map<ShortcutKey, MutableInt> pinnedShortcutCounts = new HashMap<>();

    /** The number of deep shortcuts of each activity. */
    public final HashMap<ComponentKey, Integer> deepShortcutMap = new HashMap<>();

    /** The widget providers, for the widget picker. */
    public final WidgetsModel widgetsModel = new WidgetsModel();

    /** Apps that have no place on the workspace yet; the loader places them after the pages. */
    public final ArrayList<ItemInfo> mNoPositionList = new ArrayList<>();

    /** Pinned shortcuts that have no workspace item yet; the loader places them. */
    public final ArrayList<ItemInfo> mExtraWorkspaceItemList = new ArrayList<>();

    /** The id of the last bind; results of an older bind are dropped. */
    public int lastBindId = 0;

    /** Clears all the data. */
    public synchronized void clear() {
        workspaceItems.clear();
        appWidgets.clear();
        folders.clear();
        itemsIdMap.clear();
        workspaceScreens.clear();
        pinnedShortcutCounts.clear();
        deepShortcutMap.clear();
        mNoPositionList.clear();
        mExtraWorkspaceItemList.clear();
    }

    /** Forgets the items, and counts down the shortcuts that they pinned. */
    public synchronized void removeItem(Context context, Iterable<? extends ItemInfo> items) {
        for (ItemInfo item : items) {
            switch (item.itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                    folders.remove(item.id);
                    workspaceItems.remove(item);
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT: {
                    // Decrement pinned shortcut count
                    ShortcutKey pinnedShortcut = ShortcutKey.fromItemInfo(item);
                    MutableInt count = pinnedShortcutCounts.get(pinnedShortcut);
                    if ((count == null || --count.value == 0)
                            && !InstallShortcutReceiver.getPendingShortcuts(context)
                                .contains(pinnedShortcut)) {
                        unpinShortcut(context, pinnedShortcut);
                    }
                    // Fall through.
                }
                case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                    workspaceItems.remove(item);
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
                case LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET:
                    appWidgets.remove(item);
                    break;
                default:
                    break;
            }
            itemsIdMap.remove(item.id);
        }
    }

    public synchronized void removeItem(Context context, ItemInfo... items) {
        removeItem(context, Arrays.asList(items));
    }

    /** Adds the item to the maps; newItem counts a new deep shortcut's pin. */
    public synchronized void addItem(Context context, ItemInfo item, boolean newItem) {
        itemsIdMap.put(item.id, item);
        switch (item.itemType) {
            case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                folders.put(item.id, (FolderInfo) item);
                workspaceItems.add(item);
                break;
            case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT: {
                // Increment the count for the given shortcut
                ShortcutKey pinnedShortcut = ShortcutKey.fromItemInfo(item);
                MutableInt count = pinnedShortcutCounts.get(pinnedShortcut);
                if (count == null) {
                    count = new MutableInt(1);
                    pinnedShortcutCounts.put(pinnedShortcut, count);
                } else {
                    count.value++;
                }

                // Since this is a new item, pin the shortcut in the system server.
                if (newItem && count.value == 1) {
                    DeepShortcutManager.getInstance(context).pinShortcut(pinnedShortcut);
                }
                // Fall through
            }
            case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
            case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                        || item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    workspaceItems.add(item);
                } else {
                    if (newItem) {
                        if (!folders.containsKey(item.container)) {
                            // Adding an item to a folder that doesn't exist.
                            Log.e(TAG, "adding item: " + item + " to a folder that "
                                    + " doesn't exist");
                        }
                    } else {
                        findOrMakeFolder(item.container).add((WorkspaceItemInfo) item, false);
                    }
                }
                break;
            case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
            case LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET:
                appWidgets.add((LauncherAppWidgetInfo) item);
                break;
            default:
                break;
        }
    }

    /** Unpins the shortcut in the system. */
    public void unpinShortcut(Context context, ShortcutKey key) {
        DeepShortcutManager.getInstance(context).unpinShortcut(key);
    }

    /**
     * Return an existing FolderInfo object if we have encountered this ID previously,
     * or make a new one.
     */
    public synchronized FolderInfo findOrMakeFolder(int id) {
        // See if a placeholder was created for us already
        FolderInfo folderInfo = folders.get(id);
        if (folderInfo == null) {
            // No placeholder -- create a new blank folder instance. At this point, we don't know
            // if the desired container is supposed to be a folder or not.
            folderInfo = new FolderInfo();
            folders.put(id, folderInfo);
        }
        return folderInfo;
    }

    /** The first folder with the title, or null. */
    public synchronized FolderInfo findFolderByTitle(String title) {
        for (FolderInfo folder : folders) {
            if (folder.title != null && TextUtils.equals(folder.title.toString(), title)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Clear all the deep shortcut counts for the given package, and re-add the new shortcut counts.
     */
    public synchronized void updateDeepShortcutCounts(
            String packageName, UserHandle user, List<ShortcutInfo> shortcuts) {
        if (packageName != null) {
            Iterator<ComponentKey> keysIter = deepShortcutMap.keySet().iterator();
            while (keysIter.hasNext()) {
                ComponentKey next = keysIter.next();
                if (next.componentName.getPackageName().equals(packageName)
                        && next.user.equals(user)) {
                    keysIter.remove();
                }
            }
        }

        // Now add the new shortcuts to the map.
        for (ShortcutInfo shortcut : shortcuts) {
            boolean shouldShowInContainer = shortcut.isEnabled()
                    && (shortcut.isDeclaredInManifest() || shortcut.isDynamic())
                    && shortcut.getActivity() != null;
            if (shouldShowInContainer) {
                ComponentKey targetComponent
                        = new ComponentKey(shortcut.getActivity(), shortcut.getUserHandle());

                Integer previousCount = deepShortcutMap.get(targetComponent);
                deepShortcutMap.put(targetComponent, previousCount == null ? 1 : previousCount + 1);
            }
        }
    }

    /**
     * The launcher's UI, told what the model loaded and what changed.
     */
    public interface Callbacks {
        // If the launcher has permission to access deep shortcuts.
        int FLAG_HAS_SHORTCUT_PERMISSION = 1 << 0;
        // If quiet mode is enabled for any user
        int FLAG_QUIET_MODE_ENABLED = 1 << 1;
        // If launcher can change quiet mode
        int FLAG_QUIET_MODE_CHANGE_PERMISSION = 1 << 2;

        int INVALID_PAGE = -1;

        /** The page to bind first, or INVALID_PAGE when the current page is. */
        default int getPageToBindSynchronously() {
            return INVALID_PAGE;
        }

        void clearPendingBinds();
        void startBinding();
        void bindItems(List<ItemInfo> shortcuts, boolean forceAnimateIcons);
        void bindScreens(IntArray orderedScreenIds);
        void finishFirstPageBind(ViewOnDrawExecutor executor);
        void finishBindingItems(int currentPage);
        void preAddApps();
        void bindAppsAdded(IntArray newScreens,
                ArrayList<ItemInfo> addNotAnimated, ArrayList<ItemInfo> addAnimated);
        void bindWorkspaceItemsChanged(ArrayList<WorkspaceItemInfo> updated);
        void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> widgets);
        void bindRestoreItemsChange(HashSet<ItemInfo> updates);
        void bindWorkspaceComponentsRemoved(ItemInfoMatcher matcher);
        void onPageBoundSynchronously(int page);
        void executeOnNextDraw(ViewOnDrawExecutor executor);
        void bindDeepShortcutMap(HashMap<ComponentKey, Integer> deepShortcutMap);
        void bindAllApplications(AppInfo[] apps, int flags);

        /** The widgets of the picker, by package. */
        default void bindAllWidgets(ArrayList<WidgetListRowEntry> widgets) { }

        /** The predicted apps and their ranks. */
        default void bindPredictedItems(List<AppInfo> appInfos, IntArray ranks) { }

        /** Apps were added to or updated in all apps. */
        void bindAppsAddedOrUpdated(ArrayList<AppInfo> apps);

        /** Apps were removed from all apps. */
        void bindAppInfosRemoved(ArrayList<AppInfo> appInfos);

        /** New apps to place on the workspace (when the mode adds new apps there). */
        default void bindAppsAddedToWorkspace(ArrayList<AppInfo> apps) { }

        /** The user was unlocked: its items may be enabled. */
        default void onUserUnlocked(UserHandle user) { }

        /** The widgets of a user that was just unlocked, to inflate again. */
        default void rebindWidgetsWhenUserUnlocked(ArrayList<LauncherAppWidgetInfo> widgets) { }

        /** Removes the widget of the provider; returns whether one was removed. */
        default boolean bindAppWidgetRemove(String provider) {
            return false;
        }

        /** Adds the widget on the page; returns whether it was added. */
        default boolean bindAppWidgetAdd(IntArray newScreens, LauncherAppWidgetInfo info,
                boolean needSnapToPage) {
            return false;
        }

        /** The apps shown on the super power save desktop. */
        default void bindSuperPowerDesktopApps(ArrayList<AppInfo> desktopAppsList) { }

        default void bindPromiseAppProgressUpdated(PromiseAppInfo app) { }

        /** An uninstall that the launcher started has ended. */
        default void notifyUninstallEndAction(String packageName, UserHandle user) { }
    }
}
