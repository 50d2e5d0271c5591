// Stand-in for the vendor UI library's ColorSwitchPreference: AndroidX's SwitchPreferenceCompat,
// which keeps its state in the default shared preferences under its key.
package com.color.support.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class ColorSwitchPreference extends SwitchPreferenceCompat {

    public ColorSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSwitchPreference(Context context) {
        super(context);
    }
}
