package com.android.launcher3.states;

import android.content.Context;

import com.android.launcher3.ColorLauncherAnimUtils;

/**
 * The icons of the current page dropped down within the thumb's reach; a tap launches one.
 */
public class IconFallenDownState extends ColorBaseLauncherState {

    public IconFallenDownState(int id) {
        super(id, 0);
    }

    @Override
    public int getTransitionDuration(Context context) {
        return ColorLauncherAnimUtils.ICON_FALLEN_TRANSITION_MS;
    }
}
