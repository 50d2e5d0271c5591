/*
 * Holds a CellLayout and its page index, both set once in the constructor, for PagePreviewAdapter
 * to bind into a preview view.
 */
package com.oppo.launcher.pagepreview;

import com.android.launcher3.CellLayout;

public class PagePreviewItem {
    private CellLayout mLayout;
    private int mIndex;

    public PagePreviewItem(CellLayout layout, int index) {
        mLayout = layout;
        mIndex = index;
    }

    public CellLayout getLayout() {
        return mLayout;
    }

    public int getIndex() {
        return mIndex;
    }
}
