package com.android.launcher3.states;

import android.content.Context;

/**
 * The icons of the current page dropped down within the thumb's reach; a tap launches one.
 */
public class IconFallenDownState extends ColorBaseLauncherState {

    private static final int DURATION = 330;

    public IconFallenDownState(int id) {
        super(id, 0);
    }

    @Override
    public int getTransitionDuration(Context context) {
        return DURATION;
    }
}
