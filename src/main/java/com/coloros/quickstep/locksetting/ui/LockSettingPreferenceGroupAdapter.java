/*
 * Pads each row of the lock setting list on its end side by a dimension: the right side in
 * left-to-right layouts and the left side in right-to-left layouts, then applies the base
 * highlight background. The padding is added only once per item view, which is marked with a tag
 * so recycled views are not padded again.
 */
package com.coloros.quickstep.locksetting.ui;

import android.content.res.Resources;
import android.view.View;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.android.launcher3.Utilities;
import com.oppo.launcher.R;

/**
 * Adapter for lock setting.
 */
public class LockSettingPreferenceGroupAdapter extends HighlightablePreferenceGroupAdapter {
    // Marks item views that already got the extra end padding.
    private static final String TAG_RIGHT = "right";
    private final int mDimensionPixelSize;
    private final boolean mRtl;

    public LockSettingPreferenceGroupAdapter(PreferenceGroup preferenceGroup,
                                             String highlightKey, boolean highlightRequested) {
        super(preferenceGroup, highlightKey, highlightRequested);
        Resources resources = preferenceGroup.getContext().getResources();
        mDimensionPixelSize = resources.getDimensionPixelSize(R.dimen.color_lock_setting_right_padding);
        mRtl = Utilities.isRtl(resources);
    }

    @Override
    void updateBackground(PreferenceViewHolder holder, int position) {
        View v = holder.itemView;
        Object tag = v.getTag();
        // Without the tag, each rebind of a recycled view would add the padding again, so 24 px
        // plus a 16 px dimension would become 40, then 56.
        if (!TAG_RIGHT.equals(tag)) {
            v.setTag(TAG_RIGHT);
            v.setPadding(v.getPaddingLeft() + (mRtl ? mDimensionPixelSize : 0), v.getPaddingTop(),
                    v.getPaddingRight() + (mRtl ? 0 : mDimensionPixelSize), v.getPaddingBottom());
        }
        super.updateBackground(holder, position);
    }
}
