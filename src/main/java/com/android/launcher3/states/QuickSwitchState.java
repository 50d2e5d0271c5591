package com.android.launcher3.states;

/**
 * The launcher behind a quick switch between two apps.
 */
public class QuickSwitchState extends BackgroundAppState {

    public QuickSwitchState(int id) {
        super(id);
    }
}
