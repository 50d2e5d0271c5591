package com.android.launcher3.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;

/**
 * A row of the widget list: the app's title and the cells of its widgets.
 */
public class WidgetsRowViewHolder extends RecyclerView.ViewHolder {

    public final ViewGroup cellContainer;
    public final BubbleTextView title;

    public WidgetsRowViewHolder(ViewGroup v) {
        super(v);
        cellContainer = v.findViewById(R.id.widgets_cell_list);
        title = v.findViewById(R.id.section);
    }
}
