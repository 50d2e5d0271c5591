/*
 * Shows the widget picker as one row per app, built from the WidgetListRowEntry list given to
 * setWidgets. Each bind sets the row's app title, loading it from the icon cache first when it is
 * empty, and then makes the row hold exactly as many WidgetCell children as the entry has widgets.
 * It removes spare cells from the end and inflates missing ones, then rebinds every cell. Cells
 * are reused between rows, so the click listeners are attached once, at inflation.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.WidgetPreviewLoader;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.WidgetItem;

import java.util.ArrayList;

/**
 * The rows of the widget list: for each app its title, then a cell for each of its widgets. A
 * cell's tag is the widget to add, for the click and long-click listeners.
 */
public class WidgetsListAdapter extends RecyclerView.Adapter<WidgetsRowViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private final WidgetPreviewLoader mWidgetPreviewLoader;
    private final IconCache mIconCache;
    private final View.OnClickListener mIconClickListener;
    private final View.OnLongClickListener mIconLongClickListener;

    /**
     * Replaced as a whole by setWidgets; it starts empty, so the count is 0 until the first call.
     */
    private ArrayList<WidgetListRowEntry> mEntries = new ArrayList<>();

    public WidgetsListAdapter(Context context, LayoutInflater layoutInflater,
            WidgetPreviewLoader widgetPreviewLoader, IconCache iconCache,
            View.OnClickListener iconClickListener,
            View.OnLongClickListener iconLongClickListener) {
        mLayoutInflater = layoutInflater;
        mWidgetPreviewLoader = widgetPreviewLoader;
        mIconCache = iconCache;
        mIconClickListener = iconClickListener;
        mIconLongClickListener = iconLongClickListener;
    }

    public void setWidgets(ArrayList<WidgetListRowEntry> entries) {
        // The list is copied, so later changes to the caller's list show only after another
        // setWidgets; notifyDataSetChanged then rebinds every row.
        mEntries = new ArrayList<>(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    @Override
    public WidgetsRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup container = (ViewGroup) mLayoutInflater.inflate(
                R.layout.widgets_list_row_view, parent, false);
        return new WidgetsRowViewHolder(container);
    }

    @Override
    public void onBindViewHolder(WidgetsRowViewHolder holder, int pos) {
        WidgetListRowEntry entry = mEntries.get(pos);
        if (TextUtils.isEmpty(entry.pkgItem.title)) {
            mIconCache.getTitleAndIconForApp(entry.pkgItem, false);
        }
        holder.title.applyFromPackageItemInfo(entry.pkgItem);

        ViewGroup row = holder.cellContainer;
        // A recycled row may hold another app's cell count: with 5 cells and 3 widgets, the last
        // two are removed and the first three are rebound below.
        while (row.getChildCount() > entry.widgets.size()) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        while (row.getChildCount() < entry.widgets.size()) {
            // Listeners are set only on new cells; reused cells keep theirs, and each click reads
            // the widget from the cell's tag.
            WidgetCell cell = (WidgetCell) mLayoutInflater.inflate(R.layout.widget_cell, row, false);
            cell.setOnClickListener(mIconClickListener);
            cell.setOnLongClickListener(mIconLongClickListener);
            row.addView(cell);
        }
        for (int i = 0; i < entry.widgets.size(); i++) {
            WidgetItem item = entry.widgets.get(i);
            WidgetCell cell = (WidgetCell) row.getChildAt(i);
            // The cell is cleared before it takes the new tag and item, so nothing of the widget
            // it showed before stays on it.
            cell.clear();
            cell.setTag(new PendingAddWidgetInfo(item.widgetInfo));
            cell.applyFromCellItem(item, mWidgetPreviewLoader);
        }
    }

    @Override
    public void onViewRecycled(WidgetsRowViewHolder holder) {
        // Clears every cell when the row leaves the screen; the next bind clears each kept cell
        // again before filling it.
        for (int i = 0; i < holder.cellContainer.getChildCount(); i++) {
            ((WidgetCell) holder.cellContainer.getChildAt(i)).clear();
        }
    }
}
