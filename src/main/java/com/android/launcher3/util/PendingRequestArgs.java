package com.android.launcher3.util;

import android.content.ComponentName;

import com.android.launcher3.model.data.ItemInfo;

/**
 * An item that waits for the result of a request (such as a widget's configuration): it keeps
 * the item's place and the widget provider that the request is for.
 */
public class PendingRequestArgs extends ItemInfo {

    private final ComponentName mPendingWidgetProvider;
    private final int mWidgetId;

    public PendingRequestArgs(ItemInfo info, ComponentName pendingWidgetProvider) {
        this(info, -1, pendingWidgetProvider);
    }

    public PendingRequestArgs(ItemInfo info, int widgetId, ComponentName pendingWidgetProvider) {
        copyFrom(info);
        mWidgetId = widgetId;
        mPendingWidgetProvider = pendingWidgetProvider;
    }

    /** The id of the widget that the request configures, or -1. */
    public int getWidgetId() {
        return mWidgetId;
    }

    /** The provider of the widget that the request adds, or null. */
    public ComponentName getPendingWidgetProvider() {
        return mPendingWidgetProvider;
    }
}
