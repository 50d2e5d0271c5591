package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.oppo.launcher.superPowerSave.SuperPowerSaveModeLauncher;

public class LauncherAppState {
    public static final MainThreadInitializedObject<LauncherAppState> INSTANCE =
            new MainThreadInitializedObject<>(LauncherAppState::new);
    private final Context mContext;
    private final ColorLauncherModel mModel;
    private final IconCache mIconCache;
    private final InvariantDeviceProfile mInvariantDeviceProfile;
    private final WidgetPreviewLoader mWidgetCache;
    public static LauncherAppState getInstance(Context context) { return INSTANCE.get(context); }
    public static LauncherAppState getInstanceNoCreate() { return INSTANCE.getNoCreate(); }
    public static InvariantDeviceProfile getIDP(Context context) { return InvariantDeviceProfile.INSTANCE.get(context); }
    private LauncherAppState(Context context) {
        mContext = context;
        mInvariantDeviceProfile = InvariantDeviceProfile.INSTANCE.get(context);
        mIconCache = new IconCache(context, mInvariantDeviceProfile);
        mWidgetCache = new ColorWidgetPreviewLoader(mContext, mIconCache);
        mModel = new ColorLauncherModel(this, mIconCache, AppFilter.newInstance(context));
    }
    public Context getContext() { return mContext; }
    public ColorLauncherModel getModel() { return mModel; }
    /** Makes the super power save home a callback of the model, which it then loads and binds. */
    public ColorLauncherModel setSuperPowerSaveLauncher(SuperPowerSaveModeLauncher launcher) {
        if (mModel.getSuperPowerSaveModeLauncher() != launcher) {
            mModel.addCallbacks(launcher);
        }
        return mModel;
    }
    public IconCache getIconCache() { return mIconCache; }
    public WidgetPreviewLoader getWidgetCache() { return mWidgetCache; }
    public InvariantDeviceProfile getInvariantDeviceProfile() { return mInvariantDeviceProfile; }
}
