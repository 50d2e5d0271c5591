package com.android.launcher3.allapps;

import android.graphics.Rect;
import android.view.animation.Interpolator;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.anim.PropertySetter;

/** A row that floats above the all-apps list inside the {@link FloatingHeaderView}. */
public interface FloatingHeaderRow {

    FloatingHeaderRow[] NO_ROWS = new FloatingHeaderRow[0];

    void setup(FloatingHeaderView parent, FloatingHeaderRow[] allRows, boolean tabsHidden);

    void setInsets(Rect insets, DeviceProfile grid);

    int getExpectedHeight();

    /** Whether the row is drawn at all. */
    boolean shouldDraw();

    /** Whether the row has something to show. */
    boolean hasVisibleContent();

    void setContentVisibility(boolean hasHeaderExtra, boolean hasAllAppsContent,
            PropertySetter setter, Interpolator headerFade, Interpolator allAppsFade);

    /** Moves the row with the list's scroll. */
    void setVerticalScroll(int scroll, boolean isScrolledOut);

    /** The class that {@link FloatingHeaderView#findFixedRowByType} looks the row up by. */
    Class<? extends FloatingHeaderRow> getTypeClass();
}
