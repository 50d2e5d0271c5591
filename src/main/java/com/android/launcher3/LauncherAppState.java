/*
 * Creates and holds, for the whole process, one set of shared launcher services: the model, the
 * icon cache, the widget preview loader and the device profile. The constructor builds them in
 * dependency order. The profile feeds the icon cache, and the cache feeds both the preview loader
 * and the model. It then routes LauncherApps package callbacks and a fixed set of broadcasts into
 * the model, so later changes reach the model without any caller polling.
 */
package com.android.launcher3;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.oppo.launcher.superPowerSave.SuperPowerSaveModeLauncher;

public class LauncherAppState {
    /**
     * Every getInstance call returns this one instance, built through the private constructor.
     */
    public static final MainThreadInitializedObject<LauncherAppState> INSTANCE =
            new MainThreadInitializedObject<>(LauncherAppState::new);
    private final Context mContext;
    private final ColorLauncherModel mModel;
    private final IconCache mIconCache;
    private final InvariantDeviceProfile mInvariantDeviceProfile;
    private final WidgetPreviewLoader mWidgetCache;
    public static LauncherAppState getInstance(Context context) { return INSTANCE.get(context); }
    /**
     * Does not build the instance. LauncherModel.checkItemInfo and updateWorkspaceScreenOrder test
     * its result for null before use.
     */
    public static LauncherAppState getInstanceNoCreate() { return INSTANCE.getNoCreate(); }
    public static InvariantDeviceProfile getIDP(Context context) { return InvariantDeviceProfile.INSTANCE.get(context); }
    private LauncherAppState(Context context) {
        mContext = context;
        // The launcher mode (standard, drawer, simple) decides the model's tables and loader.
        com.oppo.launcher.LauncherModeManager.getInstance().init(context);
        // The icon cache on the next line needs this profile, so it must be read first.
        mInvariantDeviceProfile = InvariantDeviceProfile.INSTANCE.get(context);
        mIconCache = new IconCache(context, mInvariantDeviceProfile);
        mWidgetCache = new ColorWidgetPreviewLoader(mContext, mIconCache);
        // Built last because it takes the icon cache and this object. The model's constructor
        // receives a LauncherAppState whose mModel field is still unset.
        mModel = new ColorLauncherModel(this, mIconCache, AppFilter.newInstance(context));

        // Package events of every profile reach the model.
        mContext.getSystemService(LauncherApps.class).registerCallback(mModel);

        // The broadcasts that the model handles.
        IntentFilter filter = new IntentFilter();
        // Every action listed below arrives at the one receiver, which forwards it unchanged to
        // the model.
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNLOCKED);
        filter.addAction(Intent.ACTION_USER_UNLOCKED);
        filter.addAction(ColorLauncherModel.MULTI_APP_USER_UNLOCKED);
        filter.addAction(ColorLauncherModel.ROM_UPDATE_CONFIG_SUCCESS);
        filter.addAction("oppo.intent.action.MULTI_APP_RENAME");
        filter.addAction("oppo.intent.action.HIDE_LAUNCHER_APP_CLOUD_LIST_CHANGE");
        filter.addAction("com.coloros.notificationmanager.action.UPDATE_NOTIFICATION_INFO");
        filter.addAction("com.oppo.backuprestore.restore_app_start");
        filter.addAction("com.oppo.backuprestore.restore_app_end");
        filter.addAction(com.oppo.launcher.Utilities.UXDESIGN_ACTION_ICON_UPDATED);
        filter.addAction(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL);
        filter.addAction(DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED);
        filter.addAction(com.oppo.launcher.Utilities.ACTION_COTA_MOUNT_COMPLETED);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread, since registerReceiver is given no handler. Each action
                // is sorted out inside the model.
                mModel.onBroadcastIntent(intent);
            }
        }, filter);
    }
    public Context getContext() { return mContext; }
    public ColorLauncherModel getModel() { return mModel; }
    /** Makes the super power save home a callback of the model, which it then loads and binds. */
    public ColorLauncherModel setSuperPowerSaveLauncher(SuperPowerSaveModeLauncher launcher) {
        // Adds only when the model's current power save callback differs. A second call with the
        // same launcher finds it in the callbacks and skips it, so it is never added twice. A
        // different launcher is added beside any earlier one rather than replacing it.
        if (mModel.getSuperPowerSaveModeLauncher() != launcher) {
            mModel.addCallbacks(launcher);
        }
        // Returned in both cases, whether or not a callback was added.
        return mModel;
    }
    public IconCache getIconCache() { return mIconCache; }
    public WidgetPreviewLoader getWidgetCache() { return mWidgetCache; }
    public InvariantDeviceProfile getInvariantDeviceProfile() { return mInvariantDeviceProfile; }
}
