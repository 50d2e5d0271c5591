package com.oppo.launcher.views;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of one page of a paged list: its view is the page, which holds a row of item views.
 */
public class BasePageItemViewHolder extends RecyclerView.ViewHolder {

    private final int mItemCountOnePage;

    public BasePageItemViewHolder(View itemView, int itemCountOnePage) {
        super(itemView);
        mItemCountOnePage = itemCountOnePage;
    }

    public int getItemCountOnePage() {
        return mItemCountOnePage;
    }

    /** The view of the page's item at the index; null past the page's last item. */
    public View getItem(int index) {
        if (itemView instanceof ViewGroup && index >= 0
                && index < ((ViewGroup) itemView).getChildCount()) {
            return ((ViewGroup) itemView).getChildAt(index);
        }
        return null;
    }
}
