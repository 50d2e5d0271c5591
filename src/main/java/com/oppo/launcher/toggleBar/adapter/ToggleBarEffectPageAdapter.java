/*
 * Binds workspace transition effect items into the toggle bar's paged menu, three per page.
 * bindData fills each item's thumbnail and title and compares the item's class name with the
 * effect currently stored by EffectSetting, tinting the match and recording it as the last
 * selected view. getSelectableView points selection handling at the thumbnail image.
 */
package com.oppo.launcher.toggleBar.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.color.support.util.ColorContextUtil;
import com.color.support.util.ColorTintUtil;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.effect.EffectSetting;
import com.oppo.launcher.toggleBar.item.ToggleBarEffectItem;

import java.util.ArrayList;

public class ToggleBarEffectPageAdapter extends ToggleBarBasePageAdapter<ToggleBarEffectItem> {

    private static final int ITEM_COUNT_ONE_PAGE = 3;

    public ToggleBarEffectPageAdapter(Launcher launcher, ArrayList<ToggleBarEffectItem> items) {
        super(launcher, items, ITEM_COUNT_ONE_PAGE);
    }

    @Override
    public View getSelectableView(View pageMenuItem) {
        if (pageMenuItem == null) {
            return null;
        }
        return pageMenuItem.findViewById(R.id.img_thumbnail);
    }


    @Override
    public void bindData(View view, ToggleBarEffectItem item) {
        ImageView thumbnailView = view.findViewById(R.id.img_thumbnail);
        TextView titleView = view.findViewById(R.id.txt_title);
        // The item's own drawable takes priority and its resource id is the fallback; -1 means it
        // has neither, so the error is logged and the reused view keeps whatever image it showed
        // before.
        if (item.getThumbnail() == null) {
            int resId = item.getThumbnailResId();
            if (resId != -1) {
                thumbnailView.setImageDrawable(mContext.getDrawable(resId));
            } else {
                DebugLog.e("ToggleBarEffectPageAdapter",
                        "No thumbnail and no resource id for item: " + item);
            }
        } else {
            thumbnailView.setImageDrawable(item.getThumbnail());
        }
        titleView.setText(item.getTitle(mContext));

        String effectName = EffectSetting.getWorkSpaceEffectClassName();
        // An empty stored name matches no item, so nothing is highlighted.
        if (!TextUtils.isEmpty(effectName) && effectName.equals(item.getClassName())) {
            setLastSelectedView(view);
            // Tints both the drawable and the title with the theme's colorTintControlNormal
            // attribute, falling back to 0 when the attribute is missing.
            ColorTintUtil.tintDrawable(thumbnailView.getDrawable(),
                    ColorContextUtil.getAttrColor(mContext,
                            R.attr.colorTintControlNormal, 0));
            titleView.setTextColor(ColorContextUtil.getAttrColor(mContext,
                            R.attr.colorTintControlNormal, 0));
        } else {
            // Views are reused across items, so a non-selected item must clear its thumbnail tint
            // and set its normal text colour.
            if (thumbnailView.getDrawable() != null) {
                thumbnailView.getDrawable().setTintList(null);
            }
            titleView.setTextColor(
                    mContext.getColor(R.color.launcher_toggle_bar_item_primary_text_color_new));
        }
    }


    @Override
    public boolean supportLongPressed() {
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.toggle_bar_effect_item;
    }

    @Override
    public int getPageItemLayoutId() {
        return R.layout.toggle_bar_effect_page_item;
    }

    @Override
    public void recycle() {
        // Only delegates to the parent adapter.
        super.recycle();
    }

}
