// Stand-in for the vendor common library's SoundPlayerUtil: a SoundPool for the caller's own
// sounds, and the system's delete and drop sounds, played as the platform's sound effects.
package com.oplus.common.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayerUtil {
    private static SoundPlayerUtil sInstance;

    private SoundPool mSoundPool;

    public static synchronized SoundPlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SoundPlayerUtil();
        }
        return sInstance;
    }

    private synchronized SoundPool getSoundPool() {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(2)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                    .build();
        }
        return mSoundPool;
    }

    public int loadFile(Context context, int resId, int priority) {
        return getSoundPool().load(context, resId, priority);
    }

    public void setCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        getSoundPool().setOnLoadCompleteListener(listener);
    }

    public int play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        return getSoundPool().play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }

    public void playDeleteSound(Context context) {
        playEffect(context, AudioManager.FX_KEYPRESS_DELETE);
    }

    public void playDropSound(Context context) {
        playEffect(context, AudioManager.FX_KEY_CLICK);
    }

    private void playEffect(Context context, int effect) {
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        if (audioManager != null) {
            audioManager.playSoundEffect(effect);
        }
    }

    public synchronized void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
