package com.android.quickstep.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Where the recents layout reads its sizes: the resources of the launcher's current configuration,
 * which the root view updates when it changes.
 */
public class LayoutUtils {

    private static Context sDefaultContext;

    /** Called by the launcher's root view when its configuration changed. */
    public static void updateDefaultContext(Context context) {
        sDefaultContext = context;
    }

    /** The resources that the task sizes come from. */
    public static Resources getDefaultResources(Context context) {
        return (sDefaultContext != null ? sDefaultContext : context).getResources();
    }
}
