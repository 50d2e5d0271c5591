package com.android.launcher3.views;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.model.data.ItemInfo;

/**
 * What an activity that hosts launcher views offers them: its drag layer and device profile.
 */
public interface ActivityContext {

    BaseDragLayer getDragLayer();

    DeviceProfile getDeviceProfile();

    /** The notification dot of {@code info}'s app; none by default. */
    default DotInfo getDotInfoForItem(ItemInfo info) {
        return null;
    }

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
