// Stand-in for the vendor UI library's ColorPreferenceFragment: AndroidX's PreferenceFragmentCompat.
// Its layout (app bar, toolbar, list) comes from the activity theme's preferenceTheme.
package com.color.support.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class ColorPreferenceFragment extends PreferenceFragmentCompat {
}
