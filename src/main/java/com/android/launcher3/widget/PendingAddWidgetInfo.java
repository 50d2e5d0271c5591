package com.android.launcher3.widget;

import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.PendingAddItemInfo;

/**
 * A widget picked from the widget list, before it is placed: its provider and its sizes.
 */
public class PendingAddWidgetInfo extends PendingAddItemInfo {

    public final LauncherAppWidgetProviderInfo info;

    public PendingAddWidgetInfo(LauncherAppWidgetProviderInfo i) {
        itemType = i.isCustomWidget() ? LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET
                : LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        info = i;
        user = i.getUser();
        componentName = i.provider;
        spanX = i.spanX;
        spanY = i.spanY;
        minSpanX = i.minSpanX;
        minSpanY = i.minSpanY;
    }
}
