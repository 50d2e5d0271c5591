package com.oppo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
 * there is one that the launcher sees: its launcher activities, and whether it is enabled.
 */
@Implements(value = LauncherApps.class, isInAndroidSdk = false)
public class ShadowPackageLauncherApps extends ShadowLauncherApps {

    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    @Implementation
    @Override
    protected List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        List<LauncherActivityInfo> result = new ArrayList<>(super.getActivityList(packageName, user));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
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
        ResolveInfo info = pm().resolveActivity(intent, 0);
        return info == null ? null : launcherActivityInfo(info.activityInfo, user);
    }

    private static LauncherActivityInfo launcherActivityInfo(ActivityInfo activity,
            UserHandle user) {
        Context context = RuntimeEnvironment.getApplication();
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), user);
        return ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, internal));
    }

    @Implementation
    @Override
    protected boolean isPackageEnabled(String packageName, UserHandle user) {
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
        if (super.isActivityEnabled(component, user)) {
            return true;
        }
        try {
            return pm().getActivityInfo(component, 0).isEnabled();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
