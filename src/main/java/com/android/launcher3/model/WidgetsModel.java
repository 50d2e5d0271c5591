/*
 * Keeps the installed widget providers grouped per package and user, and turns them into sorted
 * picker rows. update reads providers from AppWidgetManager outside any lock. The synchronized
 * setWidgetsAndShortcuts then rebuilds either the whole map or only one package's entries.
 * getWidgetsList is also synchronized, so readers never see a half-built group. The providers
 * found are returned so the icon cache can refresh their labels and icons.
 */
package com.android.launcher3.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.icons.ComponentWithLabelAndIcon;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.widget.WidgetListRowEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The widgets of the installed packages, grouped by package, for the widget picker.
 */
public class WidgetsModel {

    /**
     * One key per package and user; each value holds that package's widgets in the order the
     * providers were read.
     */
    private final HashMap<PackageItemInfo, ArrayList<WidgetItem>> mWidgetsList = new HashMap<>();

    /** The rows of the picker: each package with its widgets, with titles and icons. */
    public synchronized ArrayList<WidgetListRowEntry> getWidgetsList(Context context) {
        ArrayList<WidgetListRowEntry> result = new ArrayList<>();
        for (Map.Entry<PackageItemInfo, ArrayList<WidgetItem>> entry : mWidgetsList.entrySet()) {
            PackageItemInfo pkgItem = entry.getKey();
            LauncherAppState.getInstance(context).getIconCache()
                    .getTitleAndIconForApp(pkgItem, true);
            // The list is copied, so later updates to the model don't change rows already handed
            // out.
            result.add(new WidgetListRowEntry(pkgItem, new ArrayList<>(entry.getValue())));
        }
        // HashMap order is arbitrary, so rows are sorted by title ignoring case, e.g. "camera"
        // before "Clock"; a null title sorts as the text "null".
        result.sort((a, b) -> String.valueOf(a.pkgItem.title)
                .compareToIgnoreCase(String.valueOf(b.pkgItem.title)));
        return result;
    }

    /**
     * Reads the widget providers again, of one package or of all (when packageUser is null), and
     * returns them for the icon cache's update.
     */
    public List<ComponentWithLabelAndIcon> update(LauncherAppState app, PackageUserKey packageUser) {
        Context context = app.getContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ArrayList<LauncherAppWidgetProviderInfo> providers = new ArrayList<>();
        // With no package given, every profile is scanned; otherwise only the package's own user.
        List<UserHandle> users = packageUser == null
                ? UserCache.INSTANCE.get(context).getUserProfiles()
                : java.util.Collections.singletonList(packageUser.mUser);
        for (UserHandle user : users) {
            List<AppWidgetProviderInfo> infos = widgetManager.getInstalledProvidersForProfile(user);
            // A profile with no provider list is skipped.
            if (infos == null) {
                continue;
            }
            for (AppWidgetProviderInfo info : infos) {
                if (packageUser == null
                        || info.provider.getPackageName().equals(packageUser.mPackageName)) {
                    providers.add(LauncherAppWidgetProviderInfo.fromProviderInfo(context, info));
                }
            }
        }
        setWidgetsAndShortcuts(providers, context, packageUser);
        return new ArrayList<>(providers);
    }

    private synchronized void setWidgetsAndShortcuts(
            ArrayList<LauncherAppWidgetProviderInfo> providers, Context context,
            PackageUserKey packageUser) {
        // A full update drops every group; a package update removes only the entries whose package
        // and user both match, leaving the same package under other users intact.
        if (packageUser == null) {
            mWidgetsList.clear();
        } else {
            Iterator<PackageItemInfo> keys = mWidgetsList.keySet().iterator();
            while (keys.hasNext()) {
                PackageItemInfo key = keys.next();
                if (key.packageName.equals(packageUser.mPackageName)
                        && key.user.equals(packageUser.mUser)) {
                    keys.remove();
                }
            }
        }
        PackageManager pm = context.getPackageManager();
        // Ensures all providers of one package and user share one PackageItemInfo, so the
        // mWidgetsList.get below finds the list just put there. For example, two clock widgets of
        // one app make one key with a two-item list.
        HashMap<PackageUserKey, PackageItemInfo> tmpPackageItemInfos = new HashMap<>();
        for (LauncherAppWidgetProviderInfo info : providers) {
            PackageUserKey key = new PackageUserKey(info.provider.getPackageName(),
                    info.getProfile());
            PackageItemInfo pkgItem = tmpPackageItemInfos.get(key);
            if (pkgItem == null) {
                pkgItem = new PackageItemInfo(key.mPackageName, key.mUser);
                tmpPackageItemInfos.put(key, pkgItem);
                mWidgetsList.put(pkgItem, new ArrayList<>());
            }
            mWidgetsList.get(pkgItem).add(new WidgetItem(info, pm));
        }
    }
}
