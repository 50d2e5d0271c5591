package com.oppo.launcher.util;

import android.icu.text.AlphabeticIndex;

import java.util.Locale;

/**
 * Puts names into the sections of the alphabetic index of the device's language (and of English),
 * the way the lists of apps are sectioned: a name's bucket index is the section it is listed under.
 */
public class ComplexSortUtils {
    private static ComplexSortUtils sInstance;

    private final Locale mLocale;
    private final AlphabeticIndex.ImmutableIndex mIndex;

    private ComplexSortUtils(Locale locale) {
        mLocale = locale;
        mIndex = new AlphabeticIndex(locale).addLabels(Locale.ENGLISH).buildImmutableIndex();
    }

    public static synchronized ComplexSortUtils getInstance() {
        Locale locale = Locale.getDefault();
        if (sInstance == null || !locale.equals(sInstance.mLocale)) {
            sInstance = new ComplexSortUtils(locale);
        }
        return sInstance;
    }

    /** The index of the section that the name is listed under. */
    public int getBucketIndex(String name) {
        return mIndex.getBucketIndex(name);
    }
}
