package com.android.launcher3.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.PendingRequestArgs;

/**
 * The steps of adding a widget after its id is bound: its configuration activity, when its
 * provider has one, and the provider's sizes for placing it.
 */
public class WidgetAddFlowHandler {

    private final AppWidgetProviderInfo mProviderInfo;

    public WidgetAddFlowHandler(AppWidgetProviderInfo providerInfo) {
        mProviderInfo = providerInfo;
    }

    /**
     * Starts the widget's configuration activity, when it has one; the launcher keeps the item
     * until the result comes back.
     * @return whether the activity was started.
     */
    public boolean startConfigActivity(Launcher launcher, int appWidgetId, ItemInfo info,
            int requestCode) {
        if (!needsConfigure()) {
            return false;
        }
        launcher.setWaitingForResult(
                new PendingRequestArgs(info, appWidgetId, mProviderInfo.provider));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(mProviderInfo.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        launcher.startActivityForResult(intent, requestCode);
        return true;
    }

    public boolean needsConfigure() {
        return mProviderInfo.configure != null;
    }

    public LauncherAppWidgetProviderInfo getProviderInfo(Context context) {
        return LauncherAppWidgetProviderInfo.fromProviderInfo(context, mProviderInfo);
    }
}
