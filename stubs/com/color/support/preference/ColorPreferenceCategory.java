// Stand-in for the vendor UI library's ColorPreferenceCategory: AndroidX's PreferenceCategory.
package com.color.support.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

public class ColorPreferenceCategory extends PreferenceCategory {

    public ColorPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPreferenceCategory(Context context) {
        super(context);
    }
}
