/*
 * Each override first takes the answer of Robolectric's own LauncherApps lists and then adds or
 * falls back to what the application's package manager holds. Activities found there are turned
 * into LauncherActivityInfo objects through a reflected constructor, so they look like the ones
 * the real service returns. getShortcuts widens the caller's query for the superclass call,
 * restores it, and then filters the shortcuts by the flags the caller asked for.
 */
package com.oppo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.ShortcutQuery;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's LauncherApps keeps lists of its own; on the phone it answers from the installed
 * packages. This one also answers from Robolectric's package manager, so that an app installed
 * there is one that the launcher sees: its launcher activities, and whether it is enabled. Its
 * shortcut query answers only for dynamic and pinned together; this one answers each kind alone.
 */
@Implements(value = LauncherApps.class, isInAndroidSdk = false)
public class ShadowPackageLauncherApps extends ShadowLauncherApps {

    /**
     * Every lookup goes to the application's package manager, where tests install their apps.
     */
    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    @Implementation
    @Override
    protected List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        // The superclass list is copied, so adding the package manager's activities leaves the
        // superclass's own list as it was.
        List<LauncherActivityInfo> result = new ArrayList<>(super.getActivityList(packageName, user));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // With no package the intent matches the launcher activities of every installed package.
        if (packageName != null) {
            main.setPackage(packageName);
        }
        for (ResolveInfo info : pm().queryIntentActivities(main, 0)) {
            result.add(launcherActivityInfo(info.activityInfo, user));
        }
        return result;
    }

    @Implementation
    protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        // An intent that resolves to nothing gives null, as the real call does for an unknown
        // activity.
        ResolveInfo info = pm().resolveActivity(intent, 0);
        return info == null ? null : launcherActivityInfo(info.activityInfo, user);
    }

    private static LauncherActivityInfo launcherActivityInfo(ActivityInfo activity,
            UserHandle user) {
        Context context = RuntimeEnvironment.getApplication();
        // Reports the app as not loading, with progress 1f.
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), user);
        // LauncherActivityInfo has no public constructor, so it is called through reflection with
        // the context and the internal info.
        return ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, internal));
    }

    @Implementation
    @Override
    protected boolean isPackageEnabled(String packageName, UserHandle user) {
        // A package enabled in the superclass's lists counts first; otherwise the package
        // manager's enabled flag decides, and an unknown package is not enabled.
        if (super.isPackageEnabled(packageName, user)) {
            return true;
        }
        try {
            return pm().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Implementation
    @Override
    protected boolean isActivityEnabled(ComponentName component, UserHandle user) {
        // Same order as for packages: the superclass's answer, then the package manager's activity
        // info, with an unknown activity counted as disabled.
        if (super.isActivityEnabled(component, user)) {
            return true;
        }
        try {
            return pm().getActivityInfo(component, 0).isEnabled();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Implementation
    @Override
    protected List<ShortcutInfo> getShortcuts(ShortcutQuery query, UserHandle user) {
        // The query has no getter for its flags, so they are read from the private field and kept
        // to filter with below.
        int flags = ReflectionHelpers.getField(query, "mQueryFlags");
        // The superclass answers only for dynamic and pinned together, so the flags are set to
        // that for the call.
        query.setQueryFlags(ShortcutQuery.FLAG_MATCH_DYNAMIC | ShortcutQuery.FLAG_MATCH_PINNED);
        List<ShortcutInfo> shortcuts;
        try {
            shortcuts = super.getShortcuts(query, user);
        } finally {
            // Restored in finally, so the caller's query object keeps its own flags even if the
            // superclass throws.
            query.setQueryFlags(flags);
        }
        List<ShortcutInfo> result = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts) {
            // A shortcut is kept when any asked kind matches it: a query with only
            // FLAG_MATCH_PINNED keeps a shortcut built with FLAG_PINNED and drops one that is only
            // dynamic.
            if (((flags & ShortcutQuery.FLAG_MATCH_DYNAMIC) != 0 && shortcut.isDynamic())
                    || ((flags & ShortcutQuery.FLAG_MATCH_PINNED) != 0 && shortcut.isPinned())
                    || ((flags & ShortcutQuery.FLAG_MATCH_MANIFEST) != 0
                            && shortcut.isDeclaredInManifest())) {
                result.add(shortcut);
            }
        }
        return result;
    }
}
