// Stand-in for the vendor UI library's ColorContextUtil: reads theme attributes.
package com.color.support.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ColorContextUtil {

    /** The colour that the context's theme gives the attribute, or defaultColor. */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }
}
