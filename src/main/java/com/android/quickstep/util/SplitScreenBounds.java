package com.android.quickstep.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.android.launcher3.util.WindowBounds;

/**
 * Where the secondary window of split screen is, the one that the launcher shows in: as the system
 * tells it, or else the half of the display below (or, wider than high, beside) the primary one.
 */
public class SplitScreenBounds {

    public static final SplitScreenBounds INSTANCE = new SplitScreenBounds();

    private WindowBounds mBounds;

    private SplitScreenBounds() { }

    public void setSecondaryWindowBounds(WindowBounds bounds) {
        mBounds = bounds;
    }

    public WindowBounds getSecondaryWindowBounds(Context context) {
        if (mBounds != null) {
            return mBounds;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Rect bounds = dm.heightPixels >= dm.widthPixels
                ? new Rect(0, dm.heightPixels / 2, dm.widthPixels, dm.heightPixels)
                : new Rect(dm.widthPixels / 2, 0, dm.widthPixels, dm.heightPixels);
        return new WindowBounds(bounds, new Rect());
    }
}
