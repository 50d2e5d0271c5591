/*
 * Defines a predicate over an item and the component it resolves to, with default methods that
 * apply it to single items or collections and combine predicates. The default methods extract the
 * component first and skip items without one, so the factory lambdas get it non-null; ofPackages,
 * for one, calls getPackageName on it.
 */
package com.android.launcher3.util;

import android.content.ComponentName;
import android.os.UserHandle;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.ShortcutKey;

import java.util.HashSet;
import java.util.Set;

/**
 * A filter on items: tells whether an item (or, for folders, one of its contents) matches.
 */
public interface ItemInfoMatcher {

    boolean matches(ItemInfo info, ComponentName cn);

    /** Filters the items, looking into folders. */
    default HashSet<ItemInfo> filterItemInfos(Iterable<ItemInfo> infos) {
        HashSet<ItemInfo> filtered = new HashSet<>();
        // Shortcut-like items are tested by their target component, each folder's contents one by
        // one while the folder itself is never added, and widgets by provider name; any other item
        // type is skipped.
        for (ItemInfo i : infos) {
            if (i instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo info = (WorkspaceItemInfo) i;
                ComponentName cn = info.getTargetComponent();
                if (cn != null && matches(info, cn)) {
                    filtered.add(info);
                }
            } else if (i instanceof FolderInfo) {
                FolderInfo info = (FolderInfo) i;
                for (WorkspaceItemInfo s : info.contents) {
                    ComponentName cn = s.getTargetComponent();
                    if (cn != null && matches(s, cn)) {
                        filtered.add(s);
                    }
                }
            } else if (i instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) i;
                ComponentName cn = info.providerName;
                if (cn != null && matches(info, cn)) {
                    filtered.add(info);
                }
            }
        }
        return filtered;
    }

    /** Returns whether the item, or for a folder any of its items, matches. */
    default boolean matchesInfo(ItemInfo info) {
        if (info != null) {
            // Tests the item with its own target component; a null item or a null component gives
            // false.
            ComponentName cn = info.getTargetComponent();
            return cn != null && matches(info, cn);
        }
        return false;
    }

    default ItemInfoMatcher or(ItemInfoMatcher matcher) {
        // Short-circuits: the second matcher runs only when this one fails, while and() runs it
        // only when this one matches.
        return (info, cn) -> matches(info, cn) || matcher.matches(info, cn);
    }

    default ItemInfoMatcher and(ItemInfoMatcher matcher) {
        return (info, cn) -> matches(info, cn) && matcher.matches(info, cn);
    }

    static ItemInfoMatcher not(ItemInfoMatcher matcher) {
        return (info, cn) -> !matcher.matches(info, cn);
    }

    static ItemInfoMatcher ofUser(UserHandle user) {
        // Ignores the component and compares only the item's user.
        return (info, cn) -> info.user.equals(user);
    }

    static ItemInfoMatcher ofComponents(HashSet<ComponentName> components, UserHandle user) {
        return (info, cn) -> components.contains(cn) && info.user.equals(user);
    }

    static ItemInfoMatcher ofPackages(Set<String> packageNames, UserHandle user) {
        return (info, cn) -> packageNames.contains(cn.getPackageName()) && info.user.equals(user);
    }

    static ItemInfoMatcher ofShortcutKeys(Set<ShortcutKey> keys) {
        // Only deep shortcuts pass, and only when the key built from the item is in the set.
        return (info, cn) -> info.itemType == Favorites.ITEM_TYPE_DEEP_SHORTCUT
                && keys.contains(ShortcutKey.fromItemInfo(info));
    }

    static ItemInfoMatcher ofItemIds(IntSet ids) {
        // Tests the item id with the set's binary search.
        return (info, cn) -> ids.contains(info.id);
    }
}
