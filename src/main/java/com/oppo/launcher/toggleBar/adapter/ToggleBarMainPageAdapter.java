/*
 * Fills the toggle bar's first-level menu pages, three items each, giving every item an icon, a
 * title and a matching content description. It marks itself as the first-level menu, so the base
 * adapter builds entry animators for that level, and it exposes no selectable view.
 */
package com.oppo.launcher.toggleBar.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.toggleBar.item.ToggleBarItem;

import java.util.ArrayList;

public class ToggleBarMainPageAdapter extends ToggleBarBasePageAdapter<ToggleBarItem> {

    private static final int ITEM_COUNT_ONE_PAGE = 3;

    private static final String TAG = "ToggleBarMainPageAdapter";

    public ToggleBarMainPageAdapter(Launcher launcher, ArrayList<ToggleBarItem> data) {
        super(launcher, data, ITEM_COUNT_ONE_PAGE);
    }

    @Override
    public View getSelectableView(View pageMenuItem) {
        return null;
    }

    @Override
    public void bindData(View view, ToggleBarItem item) {
        // A view id of 0 leaves the layout's own id unchanged.
        if (item.getViewId() != 0) {
            view.setId(item.getViewId());
        }
        ImageView thumbnailView = view.findViewById(R.id.img_thumbnail);
        TextView titleView = view.findViewById(R.id.txt_title);
        thumbnailView.setImageDrawable(item.getThumbnail());
        titleView.setText(item.getTitle());
        // The title doubles as the accessibility label.
        view.setContentDescription(item.getTitle());
    }

    @Override
    public boolean supportLongPressed() {
        return false;
    }

    @Override
    public boolean isBelongFirstLevelMenu() {
        return true;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.toggle_bar_main_item;
    }

    @Override
    public int getPageItemLayoutId() {
        return R.layout.toggle_bar_main_page_item;
    }

}
