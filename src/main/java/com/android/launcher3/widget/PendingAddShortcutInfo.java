package com.android.launcher3.widget;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.PendingAddItemInfo;
import com.android.launcher3.pm.ShortcutConfigActivityInfo;

/**
 * A shortcut picked from the widget list, before it is placed: the app's activity that
 * configures it. It takes one cell, like an app's icon.
 */
public class PendingAddShortcutInfo extends PendingAddItemInfo {

    public final ShortcutConfigActivityInfo activityInfo;

    public PendingAddShortcutInfo(ShortcutConfigActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
        componentName = activityInfo.componentName;
        user = activityInfo.user;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        spanX = 1;
        spanY = 1;
    }
}
