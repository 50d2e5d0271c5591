package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children can be made to ignore touches: while they are not touchable, the
 * layout takes every touch itself and does nothing with it.
 */
public class MyLinearLayout extends LinearLayout {
    private boolean mChildViewTouchable = true;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildViewTouchable(boolean touchable) {
        mChildViewTouchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mChildViewTouchable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mChildViewTouchable || super.onTouchEvent(event);
    }
}
