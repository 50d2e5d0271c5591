package com.android.quickstep.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Layout helpers of the recents and gesture code. The default context is the launcher's context as
 * of the last insets dispatch; sizes that must not follow a transient configuration are read from
 * its resources.
 */
public class LayoutUtils {

    private static Context sDefaultContext;

    /** Keeps the context whose resources later size the task cards. */
    public static void updateDefaultContext(Context context) {
        sDefaultContext = context.createConfigurationContext(
                context.getResources().getConfiguration());
    }

    /** The resources of the default context, or the given context's own before it was set. */
    public static Resources getDefaultResources(Context context) {
        return sDefaultContext != null ? sDefaultContext.getResources() : context.getResources();
    }
}
