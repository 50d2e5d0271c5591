package com.android.quickstep.util;

import android.view.Surface;

import com.android.launcher3.util.DefaultDisplay;
import com.android.quickstep.SysUINavigationMode;

/**
 * Where the navigation bar stands: at the bottom, or, with buttons on a display turned to
 * landscape, at its right or left edge, where a swipe from it goes sideways.
 */
public class NavBarPosition {

    private final boolean mIsSwipeUpOnly;
    private final int mDisplayRotation;

    public NavBarPosition(SysUINavigationMode.Mode mode, DefaultDisplay.Info info) {
        mIsSwipeUpOnly = mode == SysUINavigationMode.Mode.NO_BUTTON;
        mDisplayRotation = info.rotation;
    }

    public boolean isRightEdge() {
        return !mIsSwipeUpOnly && mDisplayRotation == Surface.ROTATION_90;
    }

    public boolean isLeftEdge() {
        return !mIsSwipeUpOnly && mDisplayRotation == Surface.ROTATION_270;
    }
}
