// Stand-in for the vendor framework's view pager: AndroidX's ViewPager does its work (its
// OnPageChangeListener is this class's too).
package com.oplus.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class OplusViewPager extends ViewPager {
    public OplusViewPager(Context context) {
        super(context);
    }

    public OplusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
