package com.android.launcher3.statemanager;

import android.content.Context;

/**
 * A state of a {@link StatefulActivity}.
 */
public interface BaseState<T extends BaseState> {

    /** The state ignores touches while it is shown. */
    int FLAG_NON_INTERACTIVE = 1 << 0;
    /** The activity does not come back to this state after being recreated. */
    int FLAG_DISABLE_RESTORE = 1 << 1;

    /** Duration in ms of the animation into this state. */
    int getTransitionDuration(Context context);

    /** The state that back from this state goes to, when {@code previousState} came before. */
    T getHistoryForState(T previousState);

    boolean hasFlag(int flag);

    default boolean shouldDisableRestore() {
        return hasFlag(FLAG_DISABLE_RESTORE);
    }
}
