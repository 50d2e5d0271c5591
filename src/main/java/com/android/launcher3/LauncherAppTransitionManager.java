package com.android.launcher3;

import android.app.ActivityOptions;
import android.view.View;

/**
 * How the launcher opens apps: by default the app's window grows out of the tapped icon.
 */
public class LauncherAppTransitionManager {

    /** The options that make {@code v}'s app open out of {@code v}, or null without a view. */
    public ActivityOptions getActivityLaunchOptions(Launcher launcher, View v) {
        if (v == null) {
            return null;
        }
        return ActivityOptions.makeClipRevealAnimation(v, 0, 0, v.getMeasuredWidth(),
                v.getMeasuredHeight());
    }

    /** Takes the launcher's new device profile. */
    public void onDeviceProfileChanged(DeviceProfile dp) { }

    /** Lets go of what the transitions hold when the launcher is destroyed. */
    public void onDestroy() { }
}
