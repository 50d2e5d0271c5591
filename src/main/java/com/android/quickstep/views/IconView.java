/*
 * Draws one drawable stretched over the whole view. setDrawable moves the drawable's callback from
 * the old drawable to the new one and sizes it to the current bounds, and onSizeChanged keeps
 * those bounds in step. verifyDrawable accepts the drawable, so its own invalidations redraw this
 * view.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a task's icon, scaled to the view's bounds.
 */
public class IconView extends View {
    private Drawable mDrawable;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawable(Drawable d) {
        // Unhooking the old drawable stops it from invalidating this view once it is replaced.
        if (mDrawable != null) {
            mDrawable.setCallback(null);
        }
        mDrawable = d;
        if (mDrawable != null) {
            mDrawable.setCallback(this);
            // Before the first layout the width and height are 0, so the bounds stay empty until
            // onSizeChanged sets them.
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
        }
        invalidate();
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }
}
