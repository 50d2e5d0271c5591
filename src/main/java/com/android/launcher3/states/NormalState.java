package com.android.launcher3.states;

/**
 * The home screen: workspace and hotseat in place.
 */
public class NormalState extends ColorBaseLauncherState {

    public NormalState(int id) {
        super(id, 0);
    }
}
