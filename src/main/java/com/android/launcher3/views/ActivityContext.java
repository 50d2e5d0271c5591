package com.android.launcher3.views;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.launcher3.DeviceProfile;

/**
 * What an activity that hosts launcher views offers them: its drag layer and device profile.
 */
public interface ActivityContext {

    BaseDragLayer getDragLayer();

    DeviceProfile getDeviceProfile();

    /** Finds the activity context behind {@code context}, unwrapping context wrappers. */
    static <T extends Context & ActivityContext> T lookupContext(Context context) {
        if (context instanceof ActivityContext) {
            return (T) context;
        } else if (context instanceof ContextWrapper) {
            return lookupContext(((ContextWrapper) context).getBaseContext());
        } else {
            throw new IllegalArgumentException("Cannot find ActivityContext in parent tree");
        }
    }
}
