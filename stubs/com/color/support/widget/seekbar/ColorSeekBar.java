// Stand-in for the vendor UI library's seek bar: the framework SeekBar, reporting to a listener
// that receives this ColorSeekBar.
package com.color.support.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(ColorSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(ColorSeekBar seekBar);

        void onStopTrackingTouch(ColorSeekBar seekBar);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(ColorSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(ColorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(ColorSeekBar.this);
            }
        });
    }
}
