package com.oppo.launcher.toggleBar.views;

import android.view.View;

/**
 * Tap callback for a toggle bar item, giving its position in the bar.
 */
public interface OnToggleItemClickListener {
    /**
     * 点击toggle栏中的某一个item
     * @param view 当前item的view
     * @param index 当前item在toggle栏中index
     * @param itemInfo item内容
     */
    void onItemClick(View view, int index, Object itemInfo);
}
