package com.android.quickstep.fallback;

import android.content.Context;

import com.android.launcher3.statemanager.BaseState;

/**
 * The states of the fallback recents activity: showing the recent tasks, or behind an app that a
 * gesture brings in.
 */
public class RecentsState implements BaseState<RecentsState> {
    private static final int TRANSITION_DURATION = 250;

    public static final RecentsState DEFAULT = new RecentsState(0, 0);
    public static final RecentsState BACKGROUND_APP = new RecentsState(1, FLAG_DISABLE_RESTORE
            | FLAG_NON_INTERACTIVE);

    public final int ordinal;
    private final int mFlags;

    public RecentsState(int id, int flags) {
        this.ordinal = id;
        this.mFlags = flags;
    }

    @Override
    public int getTransitionDuration(Context context) {
        return TRANSITION_DURATION;
    }

    @Override
    public RecentsState getHistoryForState(RecentsState previousState) {
        return DEFAULT;
    }

    @Override
    public boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }
}
