/*
 * Adds only the layout manager: the three-argument constructor sets a vertical
 * LinearLayoutManager, and the other two constructors reach it with a null attribute set and a
 * zero style.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The vertical list of the widget sheet, one row an app.
 */
public class WidgetsRecyclerView extends RecyclerView {

    public WidgetsRecyclerView(Context context) {
        this(context, null);
    }

    public WidgetsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
