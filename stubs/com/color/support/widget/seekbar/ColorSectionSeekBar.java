// Stand-in for the vendor UI library's section seek bar: a framework SeekBar with a fixed number
// of positions (setNumber) whose thumb sits on one of them (setThumbIndex).
package com.color.support.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorSectionSeekBar extends SeekBar {

    public interface OnSectionSeekBarChangeListener {
        void onPositionChanged(ColorSectionSeekBar seekBar, int position);

        void onStartTrackingTouch(ColorSectionSeekBar seekBar);

        void onStopTrackingTouch(ColorSectionSeekBar seekBar);
    }

    public ColorSectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The number of positions; the thumb moves between 0 and number - 1. */
    public void setNumber(int number) {
        setMax(Math.max(0, number - 1));
    }

    public void setThumbIndex(int index) {
        setProgress(index);
    }

    public void setOnSectionSeekBarChangeListener(final OnSectionSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    listener.onPositionChanged(ColorSectionSeekBar.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(ColorSectionSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(ColorSectionSeekBar.this);
            }
        });
    }
}
