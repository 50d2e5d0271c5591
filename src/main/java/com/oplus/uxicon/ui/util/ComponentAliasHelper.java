package com.oplus.uxicon.ui.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Icon packs name components by their old names. An app that renamed its launcher activity lists
 * the old names in the activity's "oldComponentName" meta-data (a string array); this maps each
 * current component to its first old name.
 */
final class ComponentAliasHelper {
    private static final String OLD_COMPONENT_NAME_KEY = "oldComponentName";
    private static Map<String, String> sAliases;

    private ComponentAliasHelper() {
    }

    static synchronized void ensureInitialized() {
        if (sAliases != null) {
            return;
        }
        sAliases = new HashMap<>();
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(main, PackageManager.GET_META_DATA);
        for (ResolveInfo info : activities) {
            ActivityInfo ai = info.activityInfo;
            Bundle meta = ai.metaData;
            if (meta == null || meta.getInt(OLD_COMPONENT_NAME_KEY) == 0) {
                continue;
            }
            try {
                Resources res = pm.getResourcesForApplication(ai.applicationInfo);
                String[] old = res.getStringArray(meta.getInt(OLD_COMPONENT_NAME_KEY));
                if (old.length > 0) {
                    sAliases.put(new ComponentName(ai.packageName, ai.name).flattenToString(), old[0]);
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                // An app without readable resources keeps no alias.
            }
        }
    }

    /** The old name of the component, or the component itself when it has none. */
    static synchronized String getAliasComponent(String componentName, String packageName) {
        String alias = sAliases == null ? null : sAliases.get(componentName);
        return alias != null ? alias : componentName;
    }
}
