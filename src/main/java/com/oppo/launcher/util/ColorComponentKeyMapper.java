package com.oppo.launcher.util;

import android.content.ComponentName;
import android.os.UserHandle;

import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;

/**
 * A suggested app of all apps, by its component and user; the store resolves it to the app.
 */
public class ColorComponentKeyMapper {

    private final ComponentKey mComponentKey;

    public ColorComponentKeyMapper(ComponentName componentName, UserHandle user) {
        mComponentKey = new ComponentKey(componentName, user);
    }

    public ComponentKey getComponentKey() {
        return mComponentKey;
    }

    /** The app that {@code store} holds for this component, or null. */
    public AppInfo getApp(AllAppsStore store) {
        return store.getApp(mComponentKey);
    }

    @Override
    public String toString() {
        return mComponentKey.toString();
    }
}
