/*
 * requestHighlight finds the key's adapter position, scrolls there and calls notifyItemChanged.
 * The rebind that follows reaches updateBackground, which paints the row for a second and then
 * puts back its own background. mHighlightRequested starts from the caller's saved flag, so a
 * recreated screen that already flashed does not flash again.
 */
package com.coloros.quickstep.locksetting.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A preference list adapter that flashes the row whose key the Settings search asked for, once.
 */
public class HighlightablePreferenceGroupAdapter extends PreferenceGroupAdapter {
    private static final int HIGHLIGHT_COLOR = Color.argb(0x40, 0x2D, 0x40, 0xE9);
    private static final long HIGHLIGHT_DURATION = 1000L;

    private final String mHighlightKey;
    private boolean mHighlightRequested;
    private int mHighlightPosition = RecyclerView.NO_POSITION;

    public HighlightablePreferenceGroupAdapter(PreferenceGroup preferenceGroup,
            String highlightKey, boolean highlightRequested) {
        super(preferenceGroup);
        mHighlightKey = highlightKey;
        mHighlightRequested = highlightRequested;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        updateBackground(holder, position);
    }

    /** Flashes the row at the highlighted position; other rows keep their own background. */
    void updateBackground(PreferenceViewHolder holder, int position) {
        View v = holder.itemView;
        if (position == mHighlightPosition) {
            // Cleared before painting, so a later rebind of this position does not flash it again.
            mHighlightPosition = RecyclerView.NO_POSITION;
            final Drawable original = v.getBackground();
            v.setBackground(new ColorDrawable(HIGHLIGHT_COLOR));
            // After HIGHLIGHT_DURATION (1000 ms), the background captured before painting is put
            // back on this same view.
            v.postDelayed(() -> v.setBackground(original), HIGHLIGHT_DURATION);
        }
    }

    /** Scrolls to the requested row and marks it for the flash; only the first request counts. */
    public void requestHighlight(RecyclerView list) {
        if (mHighlightRequested || list == null || TextUtils.isEmpty(mHighlightKey)) {
            return;
        }
        int position = getPreferenceAdapterPosition(mHighlightKey);
        // A key with no row returns without setting the flag, so a later call can still try.
        if (position < 0) {
            return;
        }
        mHighlightRequested = true;
        mHighlightPosition = position;
        list.scrollToPosition(position);
        notifyItemChanged(position);
    }

    public boolean isHighlightRequested() {
        return mHighlightRequested;
    }
}
