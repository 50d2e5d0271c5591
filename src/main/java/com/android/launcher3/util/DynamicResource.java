/*
 * Answers resource requests by id with the launcher's application resources, reading the current
 * Resources on each call.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.content.res.Resources;

import com.android.systemui.plugins.ResourceProvider;

/**
 * Gives the launcher's values (integers, dimensions and floats) by resource id.
 */
public class DynamicResource implements ResourceProvider {

    private final Context mContext;

    private DynamicResource(Context context) {
        // Keeps the application context rather than the caller's, so a provider that outlives an
        // activity does not hold on to it.
        mContext = context.getApplicationContext();
    }

    /** The provider of the app's resources. */
    public static ResourceProvider provider(Context context) {
        return new DynamicResource(context);
    }

    @Override
    public int getInt(int resId) {
        return mContext.getResources().getInteger(resId);
    }

    @Override
    public float getDimension(int resId) {
        return mContext.getResources().getDimension(resId);
    }

    @Override
    public float getFloat(int resId) {
        return mContext.getResources().getFloat(resId);
    }
}
