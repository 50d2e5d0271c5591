/*
 * Static helpers that query AppWidgetManager for installed widget providers, limited to unlocked
 * user profiles and filtered through AppFilter. getAllProviders returns a list covering either
 * every profile or one package and user. getAllProvidersMap returns the all-profile set keyed by
 * provider and user, and isProviderInstalled checks a single component in one profile. Locked
 * profiles are logged and contribute nothing. The latter two build their manager, filter and user
 * cache from the default-display context, while getAllProviders uses the context and manager it is
 * given.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import com.android.launcher3.AppFilter;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageUserKey;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.mode.DisplayDensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorAppWidgetUtils {
    private static final String TAG = "ColorAppWidgetManagerCompatVP";

    /**
     * With a null packageUser, collects providers from every unlocked profile and drops those
     * rejected by shouldShowWidget. Otherwise it returns the package's providers for that user, or
     * an empty list when the app is filtered out or the user is locked.
     */
    public static List<AppWidgetProviderInfo> getAllProviders(Context context,
                                                              AppWidgetManager widgetManager, PackageUserKey packageUser) {
        DebugLog.d(TAG, "getAllProviders packageUser = " + packageUser);
        AppFilter appFilter = AppFilter.newInstance(context);
        UserCache userCache = UserCache.INSTANCE.get(context);
        if (packageUser == null) {
            ArrayList<AppWidgetProviderInfo> providers = new ArrayList<>();
            for (UserHandle userHandle : userCache.getUserProfiles()) {
                if (userCache.isUserUnlocked(userHandle)) {
                    providers.addAll(widgetManager.getInstalledProvidersForProfile(userHandle));
                } else {
                    DebugLog.w(TAG, "load app widget locked! " + userHandle);
                }
            }
            // Rejected entries are gathered first and removed afterwards, because removing during
            // the for-each loop would throw ConcurrentModificationException.
            ArrayList<AppWidgetProviderInfo> removeWidgets = new ArrayList<>();
            for (AppWidgetProviderInfo appWidgetProviderInfo : providers) {
                if (!appFilter.shouldShowWidget(appWidgetProviderInfo)) {
                    removeWidgets.add(appWidgetProviderInfo);
                }
            }
            providers.removeAll(removeWidgets);
            return providers;
        } else if (!appFilter.shouldShowApp(packageUser.mPackageName, packageUser.mUser)) {
            return Collections.<AppWidgetProviderInfo>emptyList();
        } else {
            if (userCache.isUserUnlocked(packageUser.mUser)) {
                return widgetManager.getInstalledProvidersForPackage(packageUser.mPackageName,
                        packageUser.mUser);
            } else {
                DebugLog.w(TAG, "getAllProviders user locked! packageUser = " + packageUser);
                return Collections.<AppWidgetProviderInfo>emptyList();
            }
        }
    }

    /**
     * Returns the shown widget providers of all unlocked user profiles,
     * keyed by provider component and user.
     */
    public static Map<ComponentKey, AppWidgetProviderInfo> getAllProvidersMap(Context context) {
        Map<ComponentKey, AppWidgetProviderInfo> result = new HashMap<>();
        Context appContext = DisplayDensityUtils.getDefaultDisplayContext(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        AppFilter appFilter = AppFilter.newInstance(appContext);
        UserCache userCache = UserCache.INSTANCE.get(appContext);
        for (UserHandle user : userCache.getUserProfiles()) {
            if (userCache.isUserUnlocked(user)) {
                List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProvidersForProfile(user);
                for (AppWidgetProviderInfo widget : widgets) {
                    if (appFilter.shouldShowWidget(widget)) {
                        // The key pairs provider and user, so one provider installed in two
                        // profiles yields two entries, while a repeated component within one
                        // profile overwrites the earlier entry.
                        result.put(new ComponentKey(widget.provider, user), widget);
                    }
                }
            } else {
                DebugLog.w(TAG, "getAllProvidersMap, oppo widget, user locked! " + user);
            }
        }
        return result;
    }

    /**
     * Expects providerName in ComponentName flattened form, package/class. Returns true at the
     * first provider in the user's profile whose class and package names both match, and false
     * when none matches or the user is locked. AppFilter is not consulted here.
     */
    public static boolean isProviderInstalled(Context context, String providerName, UserHandle userHandle) {
        ComponentName provider = ComponentName.unflattenFromString(providerName);
        Context appContext = DisplayDensityUtils.getDefaultDisplayContext(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        UserCache userCache = UserCache.INSTANCE.get(appContext);
        if (userCache.isUserUnlocked(userHandle)) {
            List<AppWidgetProviderInfo> providers =
                    appWidgetManager.getInstalledProvidersForProfile(userHandle);
            for (AppWidgetProviderInfo widget : providers) {
                if (widget.provider.getClassName().equals(provider.getClassName())
                        && widget.provider.getPackageName()
                        .equals(provider.getPackageName())) {
                    return true;
                }
            }
        } else {
            DebugLog.w(TAG, "getAllProvidersMap, oppo widget, user locked! " + userHandle);
        }
        return false;
    }
}
