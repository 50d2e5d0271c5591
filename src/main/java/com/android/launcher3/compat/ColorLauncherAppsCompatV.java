/*
 * Adjusts the launcher's app and activity queries on top of LauncherAppsCompatVO, for the
 * multi-app user handle and for frozen packages. For MultiAppManager.MULTI_USER_HANDLE, answers
 * come from MultiAppManager's list of added packages when multi-app support is on and the current
 * user is the system user, and are false or empty otherwise. For other users, failed enabled
 * checks fall back to the freeze state read through getOppoFreezePackageState, and a package
 * counts as available when that state equals c.xs. getActivityList also drops activities whose
 * package resolves no launcher activity through PackageManager for that user.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.Utilities;
import com.android.launcher3.pm.ShortcutConfigActivityInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.PackageUserKey;
import com.heytap.compat.a.a.c;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.MultiAppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ColorLauncherAppsCompatV extends LauncherAppsCompatVO {
    private static final String TAG = "ColorLauncherAppsCompatVO";

    /**
     * Used only to read package freeze states in getOppoFreezePackageState; one instance is
     * created per compat object.
     */
    private OplusPackageManager mOplusPackageManager;
    /**
     * Taken from the context at construction; used for explicit component enabled settings and for
     * the launcher-intent query in getActivityList.
     */
    private PackageManager mPackageManager;

    ColorLauncherAppsCompatV(Context context) {
        super(context);
        mPackageManager = context.getPackageManager();
        mOplusPackageManager = new OplusPackageManager();
    }

    @Override
    public boolean isPackageEnabledForProfile(String pkg, UserHandle user) {
        // For the multi-app handle, MultiAppManager's added list decides the answer; an empty pkg
        // skips that and falls through to the normal checks below, while unsupported multi-app or
        // a non-system user gives false.
        if (MultiAppManager.MULTI_USER_HANDLE.equals(user)) {
            if (FeatureOption.isSupportMultiApp() && UserCache.INSTANCE.get(mContext).isSystemUser()) {
                if (!TextUtils.isEmpty(pkg)) {
                    return MultiAppManager.getInstance().isMultiAppAdded(pkg);
                }
            } else {
                return false;
            }
        }
        boolean result = super.isPackageEnabledForProfile(pkg, user);
        // A package the base class reports as disabled still counts as enabled when its freeze
        // state equals c.xs; an enabled result skips the freeze lookup entirely.
        if (!result && FeatureOption.isSupportFreezeApp()) {
            int freezeState = getOppoFreezePackageState(pkg, user.getIdentifier());
            DebugLog.d(TAG, "isPackageEnabledForProfile, freezeState = " + freezeState);
            if (freezeState == c.xs) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isActivityEnabledForProfile(ComponentName component, UserHandle user) {
        // Same multi-app rule as isPackageEnabledForProfile, keyed on the component's package
        // name.
        if (MultiAppManager.MULTI_USER_HANDLE.equals(user)) {
            if (FeatureOption.isSupportMultiApp() && UserCache.INSTANCE.get(mContext).isSystemUser()) {
                String pkg = component.getPackageName();
                if (!TextUtils.isEmpty(pkg)) {
                    return MultiAppManager.getInstance().isMultiAppAdded(pkg);
                }
            } else {
                return false;
            }
        }
        boolean result = false;
        // An IllegalArgumentException from the base check is logged as an unknown component and
        // leaves result false instead of propagating.
        try {
            result = super.isActivityEnabledForProfile(component, user);
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, "unknown component:" + e.getMessage());
        }

        // The result is ORed with the explicit enabled setting, so either source can make the
        // component enabled; any exception here resets result to false, even when the base check
        // returned true.
        try {
            result |= mPackageManager.getComponentEnabledSetting(component)
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        // The freeze state is consulted only when both checks above came out false, using the
        // component's package.
        if (!result && FeatureOption.isSupportFreezeApp()) {
            int freezeState = getOppoFreezePackageState(component.getPackageName(), user.getIdentifier());
            DebugLog.d(TAG, "isActivityEnabledForProfile, freezeState = " + freezeState);
            if (freezeState == c.xs) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            ApplicationInfo info = mLauncherApps.getApplicationInfo(packageName, flags, user);
            if (info == null) {
                Log.w(TAG, "getApplicationInfo:  info is null! pkg = " + packageName);
                return null;
            }

            // Info is returned unchanged when the installed flag is clear or the package is
            // enabled; only an installed but disabled package reaches the freeze check, and it
            // yields null unless its freeze state equals c.xs.
            if ((info.flags & ApplicationInfo.FLAG_INSTALLED) == 0 || info.enabled) {
                return info;
            }
            // A disabled package may still count as available when it is only frozen
            if (!info.enabled && FeatureOption.isSupportFreezeApp()) {
                int freezeState = getOppoFreezePackageState(packageName, user.getIdentifier());
                DebugLog.d(TAG, "getApplicationInfo, freezeState = " + freezeState);
                if (freezeState == c.xs) {
                    return info;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return null;
    }

    @Override
    public List<ShortcutConfigActivityInfo> getCustomShortcutActivityList(PackageUserKey packageUser) {
        return Collections.emptyList();
    }

    /**
     * Reads the package's freeze state for userId; any exception is logged and the default 0 is
     * returned instead.
     */
    public int getOppoFreezePackageState(String pkg, int userId) {
        int freezeState = 0;
        try {
            freezeState = mOplusPackageManager.getOplusFreezePackageState(pkg, userId);
        } catch (Exception e) {
            DebugLog.e(TAG, "getOppoFreezePackageState, e = " + e);
        }
        return freezeState;
    }

    @Override
    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        if (MultiAppManager.MULTI_USER_HANDLE.equals(user)) {
            if (FeatureOption.isSupportMultiApp() && UserCache.INSTANCE.get(mContext).isSystemUser()) {
                // A null packageName means every package MultiAppManager has added, and each one's
                // activities under the multi-app handle are appended in iteration order.
                if (packageName == null) {
                    List<LauncherActivityInfo> retList = new ArrayList<LauncherActivityInfo>();
                    Iterator<String> iterator = MultiAppManager.getInstance().getAddedMultiApp().iterator();
                    while (iterator.hasNext()) {
                        List<LauncherActivityInfo> tmpList = super.getActivityList(iterator.next(), MultiAppManager.MULTI_USER_HANDLE);
                        retList.addAll(tmpList);
                    }
                    return retList;
                } else {
                    // A named package that was not added yields an empty list rather than null.
                    boolean bIsAdded = MultiAppManager.getInstance().isMultiAppAdded(packageName);
                    DebugLog.d(TAG, "isMultiAppAdded: " + bIsAdded + ", packageName: " +packageName);
                    if (bIsAdded) {
                        List<LauncherActivityInfo> rList = super.getActivityList(packageName, MultiAppManager.MULTI_USER_HANDLE);
                        DebugLog.d(TAG, "list count: " + (rList != null ? rList.size() : "0"));
                        return rList;
                    } else {
                        return Collections.emptyList();
                    }
                }
            } else {
                return Collections.emptyList();
            }
        }

        // Resolves MAIN/LAUNCHER activities for this user with both direct-boot match flags, so
        // activities are found whether or not they are direct-boot aware; a null packageName
        // queries all packages.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName);

        List<ResolveInfo> ris = mPackageManager.queryIntentActivitiesAsUser(mainIntent,
                PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE,
                user.getIdentifier());

        // Distinct package names from the resolve results; for example, two activities in package
        // a and one in b give [a, b].
        List<String> pks = new ArrayList<>();
        for (ResolveInfo info : ris) {
            String pkgName = info.activityInfo.packageName;
            if (!pks.contains(pkgName)) {
                pks.add(pkgName);
            }
        }
        // The base list is filtered in place against pks: with pks [a, b], entries from package a
        // stay and entries from package c are removed.
        List<LauncherActivityInfo> lais = super.getActivityList(packageName, user);
        DebugLog.d(TAG, "getActivityList, ri size = " + ris.size()
                + ", lai size = " + lais.size() + ", user = " + user);
        // Drop activities whose package has no resolvable launcher activity for this user
        Iterator<LauncherActivityInfo> ite = lais.iterator();
        while (ite.hasNext()) {
            LauncherActivityInfo lai = ite.next();
            String pkgName = lai.getComponentName().getPackageName();
            if (!pks.contains(pkgName)) {
                ite.remove();
                DebugLog.w(TAG, "remove invalid lai: " + lai.getComponentName());
            }
        }

        return lais;
    }

    @Override
    public List<PackageInstaller.SessionInfo> getAllPackageInstallerSessions() {
        // From Q on, sessions come from LauncherApps; earlier releases read them from this
        // context's PackageInstaller.
        if (Utilities.ATLEAST_Q) {
            return mLauncherApps.getAllPackageInstallerSessions();
        } else {
            return mContext.getPackageManager().getPackageInstaller().getAllSessions();
        }
    }
}
