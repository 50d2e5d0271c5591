package com.oppo.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Completes Robolectric's widget manager, the phone's stand-in, with the per-user calls that the
 * launcher makes and Robolectric lacks: for its one user they answer as the plain calls do.
 */
@Implements(AppWidgetManager.class)
public class ShadowUserAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected List<AppWidgetProviderInfo> getInstalledProvidersForProfile(UserHandle profile) {
        return getInstalledProviders();
    }

    @Implementation
    protected boolean bindAppWidgetIdIfAllowed(int appWidgetId, UserHandle user,
            ComponentName provider, Bundle options) {
        return bindAppWidgetIdIfAllowed(appWidgetId, provider, options);
    }
}
