package com.android.launcher3.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The installed widget providers, read from the system's widget manager.
 */
public class WidgetManagerHelper {

    final AppWidgetManager mAppWidgetManager;
    final Context mContext;

    public WidgetManagerHelper(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }

    /** The provider of the bound widget; null when it has none. */
    public LauncherAppWidgetProviderInfo getLauncherAppWidgetInfo(int appWidgetId) {
        AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        return info == null ? null : LauncherAppWidgetProviderInfo.fromProviderInfo(mContext, info);
    }

    /**
     * The providers of the user, or of every profile when the user is null.
     */
    public List<AppWidgetProviderInfo> getAllProviders(UserHandle user) {
        if (user != null) {
            return mAppWidgetManager.getInstalledProvidersForProfile(user);
        }
        List<AppWidgetProviderInfo> providers = new ArrayList<>();
        for (UserHandle profile : UserCache.INSTANCE.get(mContext).getUserProfiles()) {
            providers.addAll(mAppWidgetManager.getInstalledProvidersForProfile(profile));
        }
        return providers;
    }

    public LauncherAppWidgetProviderInfo findProvider(ComponentName provider, UserHandle user) {
        for (AppWidgetProviderInfo info : mAppWidgetManager.getInstalledProvidersForPackage(
                provider.getPackageName(), user)) {
            if (info.provider.equals(provider)) {
                return LauncherAppWidgetProviderInfo.fromProviderInfo(mContext, info);
            }
        }
        return null;
    }

    /** Binds the widget to the provider; false when the user must allow it first. */
    public boolean bindAppWidgetIdIfAllowed(int appWidgetId, AppWidgetProviderInfo info) {
        return mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.getProfile(),
                info.provider, null);
    }

    /** Every provider of every profile, by component and user. */
    public static HashMap<ComponentKey, AppWidgetProviderInfo> getAllProvidersMap(
            Context context) {
        HashMap<ComponentKey, AppWidgetProviderInfo> result = new HashMap<>();
        for (AppWidgetProviderInfo info : new WidgetManagerHelper(context).getAllProviders(null)) {
            result.put(new ComponentKey(info.provider, info.getProfile()), info);
        }
        return result;
    }
}
