// Stand-in for the vendor UI library's draggable panel: a vertical LinearLayout, dragged by the
// ColorGuideBehavior that its CoordinatorLayout gives it.
package com.color.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ColorDraggableVerticalLinearLayout extends LinearLayout {

    public ColorDraggableVerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
