package com.android.launcher3.util;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.shortcuts.ShortcutKey;

/**
 * Helpers of deep shortcut items.
 */
public class ShortcutUtil {

    /** The id of the pinned deep shortcut that the item shows, or null for other items. */
    public static String getShortcutIdIfPinnedShortcut(ItemInfo info) {
        return info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT
                && info.getIntent() != null
                ? info.getIntent().getStringExtra(ShortcutKey.EXTRA_SHORTCUT_ID) : null;
    }
}
