package com.android.launcher3.util;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * The scroller that pages use: the platform's over-scroller, read along one axis.
 */
public class OverScroller extends android.widget.OverScroller {

    public OverScroller(Context context) {
        super(context);
    }

    public OverScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /** The current position along the scroll axis. */
    public int getCurrPos() {
        return getCurrX();
    }

    /** Where the scroll will end along the scroll axis. */
    public int getFinalPos() {
        return getFinalX();
    }

    /** Whether the scroll is springing back into bounds. */
    public boolean isSpringing() {
        return isOverScrolled() && !isFinished();
    }
}
