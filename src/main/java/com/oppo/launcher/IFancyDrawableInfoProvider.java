/*
 * Reports a fancy drawable's raw size for a given context.
 */
package com.oppo.launcher;

import android.content.Context;

public interface IFancyDrawableInfoProvider {
    public int getFancyDrawableRawSize(Context context);
}
