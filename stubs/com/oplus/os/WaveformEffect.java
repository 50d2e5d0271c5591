// Stand-in for the vendor framework's linear motor waveform: one of the motor's effect types.
package com.oplus.os;

public class WaveformEffect {
    private final int mEffectType;

    private WaveformEffect(int effectType) {
        mEffectType = effectType;
    }

    public int getEffectType() {
        return mEffectType;
    }

    public static class Builder {
        private int mEffectType;

        public Builder setEffectType(int effectType) {
            mEffectType = effectType;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(mEffectType);
        }
    }
}
