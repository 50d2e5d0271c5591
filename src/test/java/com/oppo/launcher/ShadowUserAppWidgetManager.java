/*
 * Per-user calls ignore the user and answer from the installed providers and bindings of the
 * application's manager. service() finds that manager's shadow; a manager of another context
 * forwards its widget info and bind calls there, so widgets bound through any context are seen by
 * all.
 */
package com.oppo.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Completes Robolectric's widget manager, the phone's stand-in, with the per-user calls that the
 * launcher makes and Robolectric lacks: for its one user they answer as the plain calls do. The
 * phone has one widget service, so each context's manager answers from the application's.
 */
@Implements(AppWidgetManager.class)
public class ShadowUserAppWidgetManager extends ShadowAppWidgetManager {

    /**
     * The shadow of the application's manager, which holds the installed providers and the bound
     * widgets.
     */
    private static ShadowUserAppWidgetManager service() {
        return Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Implementation
    @Override
    protected List<AppWidgetProviderInfo> getInstalledProvidersForProfile(UserHandle profile) {
        // The profile is ignored: with one user every installed provider belongs to it.
        return service().getInstalledProviders();
    }

    @Implementation
    @Override
    protected List<AppWidgetProviderInfo> getInstalledProvidersForPackage(String packageName,
            UserHandle profile) {
        List<AppWidgetProviderInfo> providers = new ArrayList<>();
        for (AppWidgetProviderInfo info : service().getInstalledProviders()) {
            // Only providers whose component is in exactly this package are kept.
            if (info.provider.getPackageName().equals(packageName)) {
                providers.add(info);
            }
        }
        return providers;
    }

    @Implementation
    @Override
    protected AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
        // When this is the application's shadow it answers itself; forwarding here would call
        // itself again without end.
        return service() == this ? super.getAppWidgetInfo(appWidgetId)
                : service().getAppWidgetInfo(appWidgetId);
    }

    @Implementation
    @Override
    protected boolean bindAppWidgetIdIfAllowed(int appWidgetId, ComponentName provider,
            Bundle options) {
        return service() == this ? super.bindAppWidgetIdIfAllowed(appWidgetId, provider, options)
                : service().bindAppWidgetIdIfAllowed(appWidgetId, provider, options);
    }

    @Implementation
    protected boolean bindAppWidgetIdIfAllowed(int appWidgetId, UserHandle user,
            ComponentName provider, Bundle options) {
        // The user is dropped and the call goes through the plain bind, with its forwarding to the
        // application's manager.
        return bindAppWidgetIdIfAllowed(appWidgetId, provider, options);
    }
}
