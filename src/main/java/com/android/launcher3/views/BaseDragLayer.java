package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The top view of a launcher activity, above which dragged views and floating views are shown.
 */
public abstract class BaseDragLayer<T extends Context & ActivityContext> extends FrameLayout {

    protected final T mActivity;

    public BaseDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = ActivityContext.lookupContext(context);
    }

    /** Layout params that may place a child at a custom position instead of by gravity. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x, y;
        public boolean customPosition = false;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }
}
