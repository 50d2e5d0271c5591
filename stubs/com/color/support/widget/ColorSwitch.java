// Stand-in for the vendor UI library's switch: AndroidX's SwitchCompat without on/off text, with
// haptic feedback on toggle when enabled.
package com.color.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;

import androidx.appcompat.widget.SwitchCompat;

public class ColorSwitch extends SwitchCompat {
    private boolean mTactileFeedbackEnabled;

    public ColorSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowText(false);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedbackEnabled = enabled;
    }

    @Override
    public void toggle() {
        super.toggle();
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
