package com.oppo.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

/**
 * Completes Robolectric's widget host, the phone's stand-in, where it lacks what the phone does:
 * each allocation gives a new widget id, and a new widget's view shows what its provider gave, or
 * the provider's initial layout while it gave nothing yet.
 */
@Implements(AppWidgetHost.class)
public class ShadowUpdatingAppWidgetHost extends ShadowAppWidgetHost {

    private static int sNextAppWidgetId = 1;

    @Implementation
    @Override
    protected int allocateAppWidgetId() {
        return sNextAppWidgetId++;
    }

    @Implementation
    @Override
    protected AppWidgetHostView createView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        AppWidgetHostView view = super.createView(context, appWidgetId, appWidget);
        view.updateAppWidget(null);
        return view;
    }
}
