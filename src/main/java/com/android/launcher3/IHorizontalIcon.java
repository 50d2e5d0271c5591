package com.android.launcher3;

import android.graphics.Rect;

/**
 * An icon view that may lay out its icon beside its label instead of above it.
 */
public interface IHorizontalIcon {

    boolean isLayoutHorizontal();

    /** The icon's bounds in the view's coordinates. */
    void getIconRect(Rect rect);
}
