// Stand-in for the vendor UI library's ColorPreference: AndroidX's Preference.
package com.color.support.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class ColorPreference extends Preference {

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPreference(Context context) {
        super(context);
    }
}
