/*
 * Paged recycler adapter for the page-preview grid. Each item wraps a workspace CellLayout and its
 * index and is bound into a PagePreviewItemView. Items are selectable through that inner view,
 * long press is off, and recycle empties the data.
 */
package com.oppo.launcher.pagepreview;

import android.content.Context;
import android.view.View;

import com.oppo.launcher.R;
import com.oppo.launcher.views.VHBasePageRecyclerAdapter;

import java.util.ArrayList;

public class PagePreviewAdapter extends VHBasePageRecyclerAdapter<PagePreviewItem> {
    private static final String TAG = "PagePreviewAdapter";

    public PagePreviewAdapter(Context context, int pageNum,
            VHBasePageRecyclerAdapter.OnItemClickListener listener) {
        // Starts with an empty list that the base class holds as mData, the list recycle later
        // clears.
        super(context, new ArrayList<>(), pageNum);
    }

    @Override
    public void bindData(View view, PagePreviewItem item) {
        PagePreviewItemView contentView = view.findViewById(R.id.page_preview_item);
        contentView.setCellLayout(item.getLayout(), item.getIndex());
    }

    @Override
    public View getSelectableView(View v) {
        // A null row view yields null instead of a lookup.
        if (v != null) {
            return v.findViewById(R.id.page_preview_item);
        }
        return null;
    }

    @Override
    public void recycle() {
        super.recycle();

        // The items are cleared after the base cleanup, and the notify makes the grid drop its
        // previews.
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.page_preview_item;
    }

    @Override
    public int getPageItemLayoutId() {
        return R.layout.page_preview_page_item;
    }

    @Override
    public boolean supportLongPressed() {
        return false;
    }
}
