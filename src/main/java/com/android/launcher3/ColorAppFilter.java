package com.android.launcher3;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.filter.GameAccelerationBoxHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The launcher's app filter: hides the launcher itself, the apps that the app store asked to
 * hide (a comma separated list of packages in the global setting {@link #HIDE_APP_LIST_KEY}, read
 * again when the store tells that it changed), the apps that the privacy settings hide and the
 * game icons that the game space hides.
 */
public class ColorAppFilter extends AppFilter {

    /** The global setting that holds the packages to hide, separated by commas. */
    public static final String HIDE_APP_LIST_KEY = "launcher_hide_app_list";

    private static ColorAppFilter sInstance;

    private final Context mContext;
    private volatile Set<String> mHidePackages = Collections.emptySet();

    public static synchronized ColorAppFilter newInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ColorAppFilter(context.getApplicationContext());
            sInstance.init();
        }
        return sInstance;
    }

    private ColorAppFilter(Context context) {
        mContext = context;
    }

    /** Reads the lists that the filter uses. */
    public void init() {
        getDownloadHideAppList(mContext);
    }

    /** Reads the lists again before a load, so that a load sees the current lists. */
    public void initFilteredAppsList() {
        getDownloadHideAppList(mContext);
        DeepProtectedAppsManager.getInstance(mContext).initProtectedAppList();
        GameAccelerationBoxHelper.getInstance(mContext).initGameSpaceAppList();
    }

    @Override
    public void getDownloadHideAppList(Context context) {
        String list = Settings.Global.getString(context.getContentResolver(), HIDE_APP_LIST_KEY);
        HashSet<String> packages = new HashSet<>();
        if (!TextUtils.isEmpty(list)) {
            for (String pkg : list.split(",")) {
                if (!TextUtils.isEmpty(pkg.trim())) {
                    packages.add(pkg.trim());
                }
            }
        }
        mHidePackages = packages;
    }

    /** The number of hidden packages. */
    public int getHidePackageSize() {
        return mHidePackages.size();
    }

    @Override
    public boolean shouldShowApp(ComponentName app) {
        return shouldShowApp(app, Process.myUserHandle());
    }

    public boolean shouldShowApp(ComponentName app, UserHandle user) {
        return app != null && shouldShowApp(app.getPackageName(), user);
    }

    @Override
    public boolean shouldShowApp(String packageName, UserHandle user) {
        return !mContext.getPackageName().equals(packageName)
                && !mHidePackages.contains(packageName)
                && !DeepProtectedAppsManager.getInstance(mContext).isPackageProtected(packageName, user)
                && !GameAccelerationBoxHelper.getInstance(mContext).isGamePackageHide(packageName, user);
    }

    /** Whether the store asked to hide the app, so that its download shows no promise icon. */
    public boolean isHideDownloadApp(String packageName) {
        return mHidePackages.contains(packageName);
    }

    /** Widgets of hidden apps are hidden too. */
    @Override
    public boolean shouldShowWidget(AppWidgetProviderInfo info) {
        return info != null && info.provider != null
                && !mHidePackages.contains(info.provider.getPackageName());
    }

    /** Whether the dot (badge) of the component is hidden: hidden apps show no dot. */
    public static boolean isHideDot(Context context, ComponentName cn) {
        return cn == null || !newInstance(context).shouldShowApp(cn.getPackageName(),
                Process.myUserHandle());
    }
}
