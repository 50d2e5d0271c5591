/*
 * Provides default customization hooks that layout loading and app startup call. Every hook here
 * is a no-op or an accept-all default, so behaviour changes only where a subclass overrides it.
 */
package com.oppo.launcher.operators;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.Launcher;

import java.util.List;

public class Customizer {

    public Customizer() {

    }

    public String getSpecialPackageName() {
        return null;
    }


    public void onAddApp(Launcher launcher, List<AppInfo> allApps) {

    }

    /**
     * Returning true lets the widget be added during initial layout; this base class allows every
     * component, as onInitAddAutoInstallApp does for apps.
     */
    public boolean onInitAddWidget(Context context, ComponentName componentName) {
        return true;
    }

    public boolean onInitAddAutoInstallApp(Context context, ComponentName componentName) {
        return true;
    }

    public int getWorkspaceXmlResId(Context context) {
        return DefaultWorkspaceConfig.getWorkspaceXmlResId(context);
    }

    public void onPreBindNoPositionItems(Context context, List<ItemInfo> noPositionItems) {

    }

    public void onApplicationCreated(Context context) {
    }

    public void onActivityCreated(Activity activity) {

    }
}
