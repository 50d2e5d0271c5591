package com.oppo.launcher.model;

import android.content.Context;
import android.provider.Settings;

import com.coloros.quickstep.common.settingsvalue.CommonSettingsValueProxy;

/**
 * Tells whether the device is in children mode (the global setting that the children space app
 * turns on), in which the launcher loads and shows only the children's apps.
 */
public class ChildrenModeManager {

    private static volatile ChildrenModeManager sInstance;

    private final Context mContext;

    public static ChildrenModeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChildrenModeManager.class) {
                if (sInstance == null) {
                    sInstance = new ChildrenModeManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private ChildrenModeManager(Context context) {
        mContext = context;
    }

    /** Leaves children mode: the setting is turned off, which the mode's observers follow. */
    public void exitChildrenMode() {
        Settings.Global.putInt(mContext.getContentResolver(),
                CommonSettingsValueProxy.KEY_CHILD_MODE_STATE,
                CommonSettingsValueProxy.CHILD_MODE_STATE_OFF);
    }

    public boolean isInChildrenMode() {
        return CommonSettingsValueProxy.Companion.inChildMode(mContext);
    }
}
