// Stand-in for the vendor UI library's ColorMarkPreference, a row checked with a mark:
// AndroidX's CheckBoxPreference.
package com.color.support.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class ColorMarkPreference extends CheckBoxPreference {

    public ColorMarkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
