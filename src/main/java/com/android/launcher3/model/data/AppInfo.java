/*
 * Describes an app for the all apps list: its component, the launch intent built from it, and
 * runtime flags for quiet profile, suspension and system status. Instances are built from a
 * LauncherActivityInfo, copied, or refreshed in place by onAppUpdated, and can become workspace
 * items.
 */
package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.PackageManagerHelper;

import java.util.Comparator;

/**
 * An app in all apps.
 */
public class AppInfo extends ItemInfoWithIcon {

    public static final AppInfo[] EMPTY_ARRAY = new AppInfo[0];
    /**
     * Orders by the difference of user hash codes, then by component name; e.g. users hashing to
     * 10 and 0 put b first.
     */
    public static final Comparator<AppInfo> COMPONENT_KEY_COMPARATOR = (a, b) -> {
        int uc = a.user.hashCode() - b.user.hashCode();
        return uc != 0 ? uc : a.componentName.compareTo(b.componentName);
    };

    /** The intent used to start the application. */
    public Intent intent;

    public ComponentName componentName;

    /** The section of the all apps list that holds the app, usually its first letter. */
    public String sectionName = "";

    public AppInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** Must not hold the Context. */
    public AppInfo(Context context, LauncherActivityInfo info, UserHandle user) {
        // Asks UserManager for the user's quiet mode, so the Context is used only here and not
        // kept.
        this(info, user, context.getSystemService(UserManager.class).isQuietModeEnabled(user));
    }

    public AppInfo(LauncherActivityInfo info, UserHandle user, boolean quietModeEnabled) {
        this.componentName = info.getComponentName();
        this.container = LauncherSettings.Favorites.CONTAINER_ALL_APPS;
        this.user = user;
        intent = makeLaunchIntent(info);

        // Quiet mode is set before the activity flags, which only OR more bits in.
        if (quietModeEnabled) {
            runtimeStatusFlags |= FLAG_DISABLED_QUIET_USER;
        }
        updateRuntimeFlagsForActivityTarget(this, info);
    }

    public AppInfo(AppInfo info) {
        super(info);
        componentName = info.componentName;
        // The title is stored as a plain String; a null title stays null.
        title = info.title == null ? null : info.title.toString();
        // A new Intent, so changing the copy's intent leaves the original's alone.
        intent = new Intent(info.intent);
        sectionName = info.sectionName;
    }

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " componentName=" + componentName;
    }

    /** A workspace item for this app. */
    public WorkspaceItemInfo makeWorkspaceItem() {
        return new WorkspaceItemInfo(this);
    }

    public static Intent makeLaunchIntent(LauncherActivityInfo info) {
        return makeLaunchIntent(info.getComponentName());
    }

    public static Intent makeLaunchIntent(ComponentName cn) {
        // Standard launcher start: MAIN action with LAUNCHER category, run in a new task that is
        // reset when brought back to the front.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Copies the app's runtime state (suspended, system app) onto the item. */
    public static void updateRuntimeFlagsForActivityTarget(
            ItemInfoWithIcon info, LauncherActivityInfo lai) {
        ApplicationInfo appInfo = lai.getApplicationInfo();
        if (PackageManagerHelper.isAppSuspended(appInfo)) {
            info.runtimeStatusFlags |= FLAG_DISABLED_SUSPENDED;
        }
        // Exactly one of the two system flags is added, chosen by the FLAG_SYSTEM bit; flags are
        // only added here, never cleared.
        info.runtimeStatusFlags |= (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                ? FLAG_SYSTEM_NO : FLAG_SYSTEM_YES;
    }

    /** Called when the app that this info stands for was updated: takes over the new state. */
    public void onAppUpdated(AppInfo app) {
        title = app.title;
        bitmap = app.bitmap;
        // Flags are replaced as a whole, so quiet, suspended and system bits follow the new app;
        // intent, component and section stay as they were.
        runtimeStatusFlags = app.runtimeStatusFlags;
        contentDescription = app.contentDescription;
    }

    @Override
    public AppInfo clone() {
        return new AppInfo(this);
    }
}
