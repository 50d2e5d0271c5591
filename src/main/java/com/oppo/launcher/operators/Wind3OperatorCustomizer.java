/*
 * Places the WindTre app (package it.wind.myWind) on the first home screen when the device passes
 * the Google RSA3 check and a stored reset flag is still false. When a Launcher activity is
 * created, a listener is added to the all-apps store. On each update the listener looks up the
 * app's splash component for the current user and hands it to FindSpaceHelper through onAddApp.
 * isFirstWindTreAppsAvailable reads the same flag and sets it the first time it sees an item of
 * that package, which ends both the check and later listener setup. onApplicationCreated must run
 * first, because every preference read uses mContext.
 */
package com.oppo.launcher.operators;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.model.FindSpaceHelper;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.Utilities;

import java.util.ArrayList;
import java.util.List;

public class Wind3OperatorCustomizer extends Customizer {
    private static final String TAG = "Wind3OperatorCustomizer";
    private static final String WIND3_RESET_KEY = "wind3_reset";
    private static final String PACKAGE_WIND3_WINDTRE = "it.wind.myWind";

    private Context mContext;
    /**
     * Key of the WindTre splash activity under this process's own user, used to find the app in
     * the all-apps store.
     */
    private static final ComponentKey mWindTreAppsComponent = new ComponentKey(
            ComponentName.unflattenFromString("it.wind.myWind/it.wind.myWind.SplashActivity"),
            android.os.Process.myUserHandle());

    public static final Customizer INSTANCE = new Wind3OperatorCustomizer();

    @Override
    public void onApplicationCreated(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        if (!Utilities.isGoogleRsa3()) {
            return;
        }

        // The flag becomes true once isFirstWindTreAppsAvailable has matched a WindTre item, and
        // from then on no listener is added.
        final boolean isFirst = LauncherSharedPrefs.getBoolean(mContext, WIND3_RESET_KEY, false);
        if (isFirst) {
            return;
        }

        if (!(activity instanceof Launcher)) {
            return;
        }

        DebugLog.d(TAG, "Wind3 customize");
        final Launcher launcher = (Launcher) activity;
        launcher.getModel();
        final AllAppsStore allAppsStore = launcher.getAppsView().getAppsStore();
        // The listener never removes itself, so every update that finds the app passes it to
        // placement again.
        allAppsStore.addUpdateListener(() -> {
            DebugLog.d(TAG, "on all apps update");
            final AppInfo windtre = allAppsStore.getApp(mWindTreAppsComponent);
            if (windtre == null) {
                DebugLog.d(TAG, "no Windtre app");
                return;
            }
            ArrayList<AppInfo> apps = new ArrayList<>();
            apps.add(windtre);
            onAddApp(launcher, apps);
        });

    }

    /**
     * Returns true at most once while the flag stays set: the first call whose target package is
     * WindTre stores true, and every later call returns false before the item is looked at.
     */
    public boolean isFirstWindTreAppsAvailable(ItemInfo info) {
        final boolean isFirst = LauncherSharedPrefs.getBoolean(mContext, WIND3_RESET_KEY, false);
        if (isFirst) {
            return false;
        }
        ComponentName componentName = info.getTargetComponent();
        if (componentName != null && PACKAGE_WIND3_WINDTRE.equals(componentName.getPackageName())) {
            DebugLog.d(TAG, "isFirstWindTreAppsAvailable");
            LauncherSharedPrefs.putBoolean(mContext, WIND3_RESET_KEY, true);
            return true;
        }

        return false;
    }

    @Override
    public void onAddApp(Launcher launcher, List<AppInfo> apps) {
        // Passes the WindTre package to the helper as the app that should end up on the first
        // screen.
        FindSpaceHelper.placeTargetAppOnFirstScreenIfNeeded(launcher, apps, PACKAGE_WIND3_WINDTRE);
    }
}
