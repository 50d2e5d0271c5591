/*
 * Shows the store's predicted apps as a horizontal row inside the floating all-apps header.
 * setAppsStore subscribes to the store and rebuilds the icons at once, and each later store update
 * rebuilds them again. Whether the row takes up space follows its child count: setup and
 * setVerticalScroll make it GONE when it has no icons, which makes its expected height 0 and stops
 * it from being drawn.
 */
package com.android.launcher3.appprediction;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.FloatingHeaderRow;
import com.android.launcher3.allapps.FloatingHeaderView;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.model.data.AppInfo;

import java.util.List;

/**
 * The row of predicted apps at the top of all apps: one icon for each app that the store
 * predicts, tagged with its AppInfo so that it launches and drags like the list's icons.
 */
public class PredictionRowView extends LinearLayout implements FloatingHeaderRow,
        AllAppsStore.OnUpdateListener {

    private AllAppsStore mAppsStore;

    public PredictionRowView(Context context) {
        this(context, null);
    }

    public PredictionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the store's predicted apps and follows their changes. */
    public void setAppsStore(AllAppsStore appsStore) {
        // Unsubscribing from the old store first keeps the row from being notified by two stores.
        if (mAppsStore != null) {
            mAppsStore.removeUpdateListener(this);
        }
        mAppsStore = appsStore;
        if (mAppsStore != null) {
            mAppsStore.addUpdateListener(this);
        }
        onAppsUpdated();
    }

    @Override
    public void onAppsUpdated() {
        removeAllViews();
        // A missing store or a null prediction list leaves the row empty, so later visibility
        // checks treat it as having no content.
        List<AppInfo> apps = mAppsStore == null ? null : mAppsStore.getPredictedApps();
        if (apps == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AppInfo app : apps) {
            BubbleTextView icon = (BubbleTextView) inflater.inflate(R.layout.app_icon, this, false);
            icon.applyFromApplicationInfo(app);
            icon.setTag(app);
            // Zero width with weight 1 splits the row evenly, e.g. four icons each get a quarter
            // of the width left after padding.
            addView(icon, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void setup(FloatingHeaderView parent, FloatingHeaderRow[] allRows, boolean tabsHidden) {
        setVisibility(hasVisibleContent() ? VISIBLE : GONE);
    }

    @Override
    public void setInsets(Rect insets, DeviceProfile grid) {
        // Only the side insets become padding; the top and bottom padding are kept.
        setPadding(insets.left, getPaddingTop(), insets.right, getPaddingBottom());
    }

    @Override
    public int getExpectedHeight() {
        return getVisibility() == GONE ? 0 : getMeasuredHeight();
    }

    @Override
    public boolean shouldDraw() {
        return getVisibility() != GONE;
    }

    @Override
    public boolean hasVisibleContent() {
        return getChildCount() > 0;
    }

    @Override
    public void setContentVisibility(boolean hasHeaderExtra, boolean hasAllAppsContent,
            PropertySetter setter, Interpolator headerFade, Interpolator allAppsFade) {
        // Opaque while the header shows its extra rows and transparent otherwise; a
        // PendingAnimation setter fades it, while a plain setter applies the alpha at once.
        setter.setViewAlpha(this, hasHeaderExtra ? 1 : 0, headerFade);
    }

    @Override
    public void setVerticalScroll(int scroll, boolean isScrolledOut) {
        // Moves up with the list, e.g. a scroll of 40 gives translationY -40; INVISIBLE keeps the
        // layout space when scrolled out, unlike GONE for an empty row.
        setTranslationY(-scroll);
        setVisibility(!hasVisibleContent() ? GONE : isScrolledOut ? INVISIBLE : VISIBLE);
    }

    @Override
    public Class<? extends FloatingHeaderRow> getTypeClass() {
        return PredictionRowView.class;
    }
}
