package com.oppo.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHostView;

/**
 * Completes Robolectric's widget view, the phone's stand-in: a widget whose provider gave no views
 * yet shows the provider's initial layout, as on the phone, where Robolectric fails.
 */
@Implements(AppWidgetHostView.class)
public class ShadowInitialLayoutAppWidgetHostView extends ShadowAppWidgetHostView {

    @Implementation
    @Override
    protected void updateAppWidget(RemoteViews remoteViews) {
        AppWidgetProviderInfo info = getAppWidgetInfo();
        if (remoteViews == null && info != null) {
            remoteViews = new RemoteViews(info.provider.getPackageName(), info.initialLayout);
        }
        if (remoteViews != null) {
            super.updateAppWidget(remoteViews);
        }
    }
}
