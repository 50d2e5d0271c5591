package com.android.quickstep.util;

/**
 * The shelf of recent tasks that peeks in while a swipe up pauses.
 */
public class ShelfPeekAnim {

    /** Where the shelf goes. */
    public enum ShelfAnimState {
        HIDE(true), PEEK(true), OVERVIEW(false), CANCEL(false);

        /** Whether moving to this state is felt, with a haptic tick. */
        public final boolean shouldPreformHaptic;

        ShelfAnimState(boolean shouldPreformHaptic) {
            this.shouldPreformHaptic = shouldPreformHaptic;
        }
    }
}
