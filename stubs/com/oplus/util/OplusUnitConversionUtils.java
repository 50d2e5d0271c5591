// Stand-in for the vendor framework's unit conversion: a byte size as short readable text,
// handed on to the platform's Formatter.
package com.oplus.util;

import android.content.Context;
import android.text.format.Formatter;

public class OplusUnitConversionUtils {
    private final Context mContext;

    public OplusUnitConversionUtils(Context context) {
        mContext = context;
    }

    public String getUnitValue(long size) {
        return Formatter.formatShortFileSize(mContext, size);
    }
}
