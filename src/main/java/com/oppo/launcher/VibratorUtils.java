package com.oppo.launcher;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * The launcher's haptic feedback: a short vibration for a touch event of the given kind (the
 * vendor's effect id), if the device has a vibrator.
 */
public class VibratorUtils {

    private static final int DEFAULT_DURATION_MS = 20;

    private VibratorUtils() {
    }

    public static void vibrate(Context context, int effectId) {
        vibrate(context, effectId, DEFAULT_DURATION_MS);
    }

    public static void vibrate(Context context, int effectId, int durationMs) {
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        vibrator.vibrate(VibrationEffect.createOneShot(Math.max(1, durationMs),
                VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
