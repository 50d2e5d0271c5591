package com.android.launcher3.logging;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Logs the user's actions on the launcher (taps, swipes, long presses) with the time since the
 * previous one.
 */
public class UserEventDispatcher {

    private static final String TAG = "UserEvent";

    private long mLastEventElapsedMillis = SystemClock.elapsedRealtime();

    public static UserEventDispatcher newInstance(Context context) {
        return new UserEventDispatcher();
    }

    /** Logs {@code action} (with direction {@code dir}) on an item of type {@code itemType}. */
    public void logActionOnItem(int action, int dir, int itemType) {
        dispatch("action=" + action + " dir=" + dir + " item=" + itemType);
    }

    /** Logs {@code action} on a control of type {@code controlType}. */
    public void logActionOnControl(int action, int controlType) {
        dispatch("action=" + action + " control=" + controlType);
    }

    /** Logs a tap outside of {@code target}, which dismisses it. */
    public void logActionTapOutside(LoggerUtils.Target target) {
        dispatch("action=tap_outside target=" + target);
    }

    private void dispatch(String event) {
        long now = SystemClock.elapsedRealtime();
        Log.d(TAG, event + " elapsedSinceLast=" + (now - mLastEventElapsedMillis));
        mLastEventElapsedMillis = now;
    }
}
