// Stand-in for the vendor framework's linear motor vibrator ("linearmotor" service): plays a
// waveform as the platform vibrator's click. This host registers no such service.
package com.oplus.os;

import android.os.VibrationEffect;
import android.os.Vibrator;

public class LinearmotorVibrator {
    private final Vibrator mVibrator;

    public LinearmotorVibrator(Vibrator vibrator) {
        mVibrator = vibrator;
    }

    public void vibrate(WaveformEffect effect) {
        if (mVibrator != null && effect != null) {
            mVibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
        }
    }
}
