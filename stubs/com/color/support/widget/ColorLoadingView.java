// Stand-in for the vendor UI library's loading view: an indeterminate ProgressBar.
package com.color.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ColorLoadingView extends ProgressBar {

    public ColorLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
