// Stand-in for the vendor compat SDK's Vibrator wrapper: its effect constants and vibrate call.
package com.heytap.compat.b;

import android.os.VibrationEffect;
import android.os.Vibrator;

public class b {
    public static final long RAPID_MIDDLE_ONESHOT_TIME = 20;
    public static final int MIDDLE_AMPLITUDE = 128;

    public static void a(Vibrator vibrator, VibrationEffect effect) {
        if (vibrator != null && effect != null) {
            vibrator.vibrate(effect);
        }
    }
}
