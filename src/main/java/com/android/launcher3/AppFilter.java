package com.android.launcher3;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

/**
 * Decides which apps the launcher shows. The launcher's filter is {@link ColorAppFilter}.
 */
public class AppFilter {

    public static ColorAppFilter newInstance(Context context) {
        return ColorAppFilter.newInstance(context);
    }

    public boolean shouldShowApp(ComponentName app) {
        return true;
    }

    public boolean shouldShowApp(String packageName, UserHandle user) {
        return true;
    }

    public boolean shouldShowWidget(AppWidgetProviderInfo info) {
        return true;
    }

    /** Reads the list of apps that the app store asked to hide. */
    public void getDownloadHideAppList(Context context) {
    }
}
