/*
 * Divider decoration for RecyclerViews whose gap size comes from the constructor rather than from
 * a theme drawable. It also leaves no gap after the item at the trailing edge, taking
 * right-to-left horizontal lists into account.
 */
package com.oppo.launcher.toggleBar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ToggleBarDividerItemDecoration extends DividerItemDecoration {
    /**
     * A negative width or height falls back to ColorDrawable's own intrinsic size. The drawable
     * has no color set; DividerItemDecoration uses its width for horizontal lists and its height
     * for vertical ones as the gap.
     */
    public ToggleBarDividerItemDecoration(Context context, int orientation, final int width, final int height) {
        super(context, orientation);
        setDrawable(
                new ColorDrawable() {
                    @Override
                    public int getIntrinsicWidth() {
                        return width >= 0 ? width : super.getIntrinsicWidth();
                    }

                    @Override
                    public int getIntrinsicHeight() {
                        return height >= 0 ? height : super.getIntrinsicHeight();
                    }
                });
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // hide the divider for the last child, or the first one in horizontal RTL layouts
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        LinearLayoutManager recyclerView = (LinearLayoutManager) layoutManager;
        if (position >= state.getItemCount() - 1 &&
                (!parent.isLayoutRtl() || recyclerView.getOrientation() != HORIZONTAL)) {
            outRect.setEmpty();
        } else if (position == 0 && parent.isLayoutRtl() &&
                layoutManager instanceof LinearLayoutManager &&
                recyclerView.getOrientation() == HORIZONTAL) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    public static ToggleBarDividerItemDecoration createHorizontalDivider(Context context, int width) {
        // The height of -1 keeps the drawable's default height; only the width sets the gap in
        // horizontal lists.
        return new ToggleBarDividerItemDecoration(context, HORIZONTAL, width, -1);
    }

    public static ToggleBarDividerItemDecoration createVerticalDivider(Context context, int height) {
        return new ToggleBarDividerItemDecoration(context, VERTICAL, -1, height);
    }
}
